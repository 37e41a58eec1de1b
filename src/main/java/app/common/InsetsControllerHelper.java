package app.common;

import android.os.Build;
import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;

/** Immersive-mode behaviour for the system bars (API 30+). */
@RequiresApi(api = Build.VERSION_CODES.R)
public final class InsetsControllerHelper {

    private InsetsControllerHelper() {
    }

    /** Hidden bars come back briefly on a swipe from the edge. */
    public static void applyImmersiveBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
