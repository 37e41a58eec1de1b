/*
 * Inspects a server response for a blocked-account flag. If one is found, it picks a message, then
 * on the UI thread shows a non-cancelable dialog whose OK logs the user out and restarts at the
 * login screen with a cleared task.
 */
package com.evveza.proplus;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

/**
 * Checks a home/home2 response for a blocked account. A blocked user sees a message, is logged
 * out and sent to the login screen.
 */
public final class UserBlockHelper {
    private static final String TAG = "UserBlockHelper";

    private UserBlockHelper() {
    }

    /**
     * Returns true when the response marks the user as blocked ("blocked" or "is_blocked" true/"1",
     * or "status" "blocked"); the caller then applies nothing from it.
     */
    public static boolean checkAndHandleBlockStatus(Activity activity, JSONObject response) {
        // A null activity or response counts as not blocked, so callers go on as usual.
        if (activity == null || response == null || !isBlocked(response)) {
            return false;
        }
        // Message fallback is "message", then "msg", then a fixed English text.
        String message = response.optString("message", "");
        if (message.isEmpty()) message = response.optString("msg", "");
        if (message.isEmpty()) message = "Your account has been blocked. Please contact support.";
        Log.w(TAG, "User is blocked: " + message);
        final String text = message;
        // Returns true before the dialog appears; the dialog is posted so this may be called from
        // a network thread.
        activity.runOnUiThread(() -> showBlockedDialog(activity, text));
        return true;
    }

    private static boolean isBlocked(JSONObject response) {
        return isTrue(response.opt("blocked")) || isTrue(response.opt("is_blocked"))
                || "blocked".equalsIgnoreCase(response.optString("status", ""));
    }

    /**
     * Accepts true, any number whose int value is 1 (so 1.5 also counts), and the strings "1" or
     * "true" in any case; 2, "yes" or null give false.
     */
    private static boolean isTrue(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() == 1;
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    private static void showBlockedDialog(Activity activity, String message) {
        // A closing activity cannot host the dialog, so logout happens at once.
        if (activity.isFinishing() || activity.isDestroyed()) {
            logoutToLogin(activity);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Account blocked")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> logoutToLogin(activity))
                .show();
    }

    private static void logoutToLogin(Activity activity) {
        AuthManager.getInstance(activity).logout();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
