package app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evveza.proplus.ApiService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import firebase.standin.PushTopics;

import org.json.JSONObject;

/**
 * Push side of the session: fetches the FCM token, keeps it (FirestoreManager) and registers it
 * with the server for the session (register-fcm-token), and (un)subscribes the per-user topic.
 * The calls go to the real FirebaseMessaging; on a device without Google Play services, where its
 * Tasks never finish, they go to the PushTopics stand-in.
 */
public class SessionRefresher {

    private static final String TAG = "SessionRefresher";
    private final Context context;

    public SessionRefresher(Context context) {
        this.context = context.getApplicationContext();
        initFirebase(this.context);
    }

    /**
     * Starts the default FirebaseApp once, with options built in code (no google-services file).
     * Only the public project identifiers are given; no credentials.
     */
    public static void initFirebase(Context context) {
        try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId("1:000000000000:android:0000000000000000")
                        .setProjectId("proplus-app")
                        .setGcmSenderId("000000000000")
                        .build();
                FirebaseApp.initializeApp(context.getApplicationContext(), options);
            }
        } catch (RuntimeException | LinkageError e) {
            Log.e(TAG, "FirebaseApp not started", e);
        }
    }

    /** Topic names allow [a-zA-Z0-9-_.~%]; anything else becomes '_'. */
    static String userTopic(String key) {
        return "user_" + key.replaceAll("[^a-zA-Z0-9\\-_.~%]", "_");
    }

    /** Re-registers this device's push token for the session. */
    public void refreshSession(String sessionToken) {
        if (sessionToken == null || sessionToken.isEmpty()) {
            return;
        }
        Task<String> task = hasPushServices(context) ? FirebaseMessaging.getInstance().getToken() : PushTopics.getToken();
        task.addOnCompleteListener(t -> {
            if (t.isSuccessful() && t.getResult() != null) {
                registerToken(sessionToken, t.getResult());
            } else {
                Log.w(TAG, "Token not fetched", t.getException());
            }
        });
    }

    private void registerToken(String sessionToken, String fcmToken) {
        FirestoreManager.getInstance(context).saveFCMToken(fcmToken);
        ApiService.getInstance(context).registerFCMToken(sessionToken, fcmToken, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "Session push token registered: " + response.optBoolean("success", false));
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Session push token not registered: " + error);
            }
        });
    }

    public void subscribeToUserTopic(String key) {
        if (key == null || key.isEmpty()) return;
        subscribeToTopic(context, userTopic(key));
    }

    public void unsubscribeFromUserTopic(String key) {
        if (key == null || key.isEmpty()) return;
        unsubscribeFromTopic(context, userTopic(key));
    }

    /**
     * The real push client reaches Google's push servers through Google Play services; on a device
     * without them its Tasks never finish, so the stand-in answers instead.
     */
    static boolean hasPushServices(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Task<Void> subscribeToTopic(Context context, String topic) {
        initFirebase(context);
        return hasPushServices(context) ? FirebaseMessaging.getInstance().subscribeToTopic(topic) : PushTopics.subscribeToTopic(topic);
    }

    public static Task<Void> unsubscribeFromTopic(Context context, String topic) {
        initFirebase(context);
        return hasPushServices(context) ? FirebaseMessaging.getInstance().unsubscribeFromTopic(topic) : PushTopics.unsubscribeFromTopic(topic);
    }
}
