/*
 * Marks every notification in a fetched list as read. On success it collects the non-empty ids and
 * writes them, comma-joined, to the prefs key that BellNotificationCallback reads. It then hides
 * the bell and stops its animation on the UI thread. Failure responses and errors leave both the
 * prefs and the bell unchanged.
 */
package com.evveza.proplus;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class MarkBellSeenCallback implements ApiService.ApiCallback {
    private final HomeActivity activity;

    MarkBellSeenCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            boolean success = response.optBoolean("success", false);
            // If success is false or missing, or data is empty, nothing is stored and the bell is
            // left as it is.
            if (!success) return;

            JSONArray data = response.optJSONArray("data");
            if (data == null || data.length() == 0) return;

            // The HashSet drops duplicate ids, so the stored order does not follow the response
            // order.
            java.util.Set<String> notificationIds = new java.util.HashSet<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject notification = data.getJSONObject(i);
                String notificationId = notification.optString("id", "");
                if (!notificationId.isEmpty()) {
                    notificationIds.add(notificationId);
                }
            }

            if (!notificationIds.isEmpty()) {
                android.content.SharedPreferences prefs = activity.getSharedPreferences("bell_notifications_prefs", Context.MODE_PRIVATE);
                StringBuilder readIds = new StringBuilder();
                java.util.Iterator<String> iterator = notificationIds.iterator();
                // Joins the ids without a trailing comma, so ids 7 and 9 are stored as "7,9" or
                // "9,7".
                if (iterator.hasNext()) {
                    readIds.append(iterator.next());
                    while (iterator.hasNext()) {
                        readIds.append(",").append(iterator.next());
                    }
                }
                // Replaces the stored value instead of merging it, so ids marked read earlier but
                // missing from this response are dropped. apply() writes asynchronously.
                prefs.edit().putString("read_notification_ids", readIds.toString()).apply();

                // The bell is refreshed only when at least one id was stored.
                activity.runOnUiThread(() -> refreshBell());
            }

        } catch (Exception e) {
            Log.e("HomeActivity", "Error marking bell notifications as seen", e);
        }
    }

    @Override
    public void onError(String error) {
        Log.e("HomeActivity", "Error fetching bell notifications for marking as seen: " + error);
    }

    private void refreshBell() {
        HomeActivity.invokeHideBellNotification(activity);
        HomeActivity.invokeStopBellIconAnimation(activity);
    }

    // Bridge named by the merged dispatchers.
    static void dispatchRefreshBell(MarkBellSeenCallback cb) { cb.refreshBell(); }
}
