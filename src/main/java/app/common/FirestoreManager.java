/*
 * Stores the device push token locally and in Firestore through one shared instance. getInstance
 * creates it on the first call. saveFCMToken writes preferences first and then the Firestore
 * document, and getSavedToken reads back only the local copy.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the device's FCM token: in the "fcm_prefs" preferences (key "fcm_token") and in the
 * Firestore document fcm_tokens/&lt;user id or "device"&gt; with the user's mobile and the time.
 */
public final class FirestoreManager {

    private static final String TAG = "FirestoreManager";
    private static FirestoreManager instance;
    private final Context context;

    private FirestoreManager(Context context) {
        // Holding the application context keeps the singleton from keeping the passed-in activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized FirestoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirestoreManager(context);
        }
        return instance;
    }

    public void saveFCMToken(String token) {
        // A null or empty token returns before anything is written, so neither the local copy nor
        // Firestore is overwritten with an empty value.
        if (token == null || token.isEmpty()) {
            return;
        }
        context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).edit().putString("fcm_token", token).apply();
        SharedPreferences session = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
        String userId = session.getString("user_id", "");
        Map<String, Object> doc = new HashMap<>();
        doc.put("token", token);
        doc.put("mobile", session.getString("user_mobile", ""));
        doc.put("updated_at", System.currentTimeMillis());
        try {
            // With no "user_id" in "user_session", the write goes to the shared document
            // fcm_tokens/device; user id "42" writes fcm_tokens/42. Merge updates these three
            // fields and keeps any others already in the document.
            FirebaseFirestore.getInstance()
                    .collection("fcm_tokens")
                    .document(userId.isEmpty() ? "device" : userId)
                    .set(doc, SetOptions.merge())
                    .addOnFailureListener(e -> Log.e(TAG, "FCM token not saved", e));
        } catch (RuntimeException e) {
            // Exceptions thrown while building the write are only logged; failures of the write
            // itself go to the failure listener above.
            Log.e(TAG, "FCM token not saved", e);
        }
    }

    /** The last token saved, or "". */
    public String getSavedToken() {
        return context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).getString("fcm_token", "");
    }
}
