/*
 * Decides whether the bell icon shows, based on a notifications response. Both callbacks move to
 * the UI thread. On success, updateBellNotification compares each notification id with a
 * comma-separated list of read ids kept in SharedPreferences. It shows and animates the bell at
 * the first unread id, and otherwise hides the bell and stops the animation. The error callback,
 * success=false, empty data and parse exceptions only hide the bell. MarkBellSeenCallback writes
 * the read-id list under the same prefs file and key, so both classes depend on the same
 * comma-joined format.
 */
package com.evveza.proplus;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class BellNotificationCallback implements ApiService.ApiCallback {
    private final HomeActivity activity;

    BellNotificationCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d("HomeActivity", "[BellNotifications] API response received: " + response.toString());
        // The lambda captures the response, so all bell decisions run on the UI thread.
        activity.runOnUiThread(() -> updateBellNotification(response));
    }

    @Override
    public void onError(String error) {
        Log.e("HomeActivity", "[BellNotifications] API error: " + error);
        activity.runOnUiThread(() -> hideBellNotification());
    }

    private void updateBellNotification(JSONObject response) {
        try {
            // A missing "success" key counts as false, so the bell is hidden.
            boolean success = response.optBoolean("success", false);
            Log.d("HomeActivity", "[BellNotifications] API success: " + success);

            if (!success) {
                Log.w("HomeActivity", "[BellNotifications] API returned success=false, hiding notification");
                HomeActivity.invokeHideBellNotification(activity);
                return;
            }

            JSONArray data = response.optJSONArray("data");

            // optJSONArray gives null when "data" is missing or is not an array. Both cases are
            // handled the same as an empty list.
            if (data == null || data.length() == 0) {
                Log.d("HomeActivity", "[BellNotifications] No notifications in response, hiding notification");
                HomeActivity.invokeHideBellNotification(activity);
                return;
            }

            Log.d("HomeActivity", "[BellNotifications] Found " + data.length() + " notifications");

            android.content.SharedPreferences prefs = activity.getSharedPreferences("bell_notifications_prefs", Context.MODE_PRIVATE);
            // The empty default means nothing has been read yet, so any notification with an id
            // will show the bell.
            String readNotificationIds = prefs.getString("read_notification_ids", "");
            Log.d("HomeActivity", "[BellNotifications] Read notification IDs from prefs: " + readNotificationIds);

            java.util.Set<String> readIdsSet = new java.util.HashSet<>();
            if (!readNotificationIds.isEmpty()) {
                String[] idsArray = readNotificationIds.split(",");
                for (String id : idsArray) {
                    // Trimming and skipping blanks turns a stored value like " a1,,b2 " into the
                    // set {a1, b2}.
                    if (!id.trim().isEmpty()) {
                        readIdsSet.add(id.trim());
                    }
                }
            }
            Log.d("HomeActivity", "[BellNotifications] Parsed " + readIdsSet.size() + " read notification IDs");

            for (int i = 0; i < data.length(); i++) {
                JSONObject notification = data.getJSONObject(i);
                String notificationId = notification.optString("id", "");
                
                // Entries with no id, or an empty one, are skipped and can never trigger the bell.
                // optString turns a numeric id such as 17 into "17", which matches a stored "17".
                if (!notificationId.isEmpty()) {
                    boolean isRead = readIdsSet.contains(notificationId);
                    Log.d("HomeActivity", "[BellNotifications] Notification ID: " + notificationId + ", IsRead: " + isRead);
                    
                    // Stops at the first unread id. With ids [1, 2, 3] and stored "1", id 2 shows
                    // the bell and id 3 is never checked.
                    if (!isRead) {
                        Log.d("HomeActivity", "[BellNotifications] Found unread notification: " + notificationId);
                        Log.d("HomeActivity", "[BellNotifications] Has new notifications - showing bell icon");
                        HomeActivity.invokeShowBellNotification(activity);
                        HomeActivity.invokeStartBellIconAnimation(activity);
                        return;
                    }
                }
            }

            // Reached only when every non-empty id is in the read set, which includes a list whose
            // ids are all empty.
            Log.d("HomeActivity", "[BellNotifications] All notifications read - hiding bell icon");
            HomeActivity.invokeHideBellNotification(activity);
            HomeActivity.invokeStopBellIconAnimation(activity);

        } catch (Exception e) {
            // Any exception, such as an array element that is not an object in getJSONObject,
            // falls back to hiding the bell.
            Log.e("HomeActivity", "[BellNotifications] Error checking bell notifications", e);
            HomeActivity.invokeHideBellNotification(activity);
        }
    }

    private void hideBellNotification() {
        Log.d("HomeActivity", "[BellNotifications] Hiding notification due to API error");
        HomeActivity.invokeHideBellNotification(activity);
    }

    // Bridges named by the merged dispatchers.
    static void dispatchHideBell(BellNotificationCallback cb) { cb.hideBellNotification(); }
    /**
     * Calls updateBellNotification directly, without the runOnUiThread step that onSuccess adds,
     * so it runs on whatever thread calls it.
     */
    static void dispatchBellResponse(BellNotificationCallback cb, JSONObject response) { cb.updateBellNotification(response); }
}
