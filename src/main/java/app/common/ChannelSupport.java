package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

/** Notification channel set-up (API 26+). */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class ChannelSupport {

    private ChannelSupport() {
    }

    /** A high-importance channel, matching the notifications' PRIORITY_HIGH. */
    public static NotificationChannel newChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /** Lights on. */
    public static void applyChannelDefaults(NotificationChannel channel) {
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
    }

    /** Vibration, badge and full lock-screen visibility. */
    public static void applyChannelAlerts(NotificationChannel channel) {
        channel.enableVibration(true);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    /** No sound on this channel. */
    public static void muteChannel(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
