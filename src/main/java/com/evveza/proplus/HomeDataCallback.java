/*
 * Applies the home data response on the UI thread. After a block check, it updates the wallet
 * display and logs any new-notification count. A request error is only logged, with no change to
 * the UI.
 */
package com.evveza.proplus;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class HomeDataCallback implements ApiService.ApiCallback {
    private final HomeActivity activity;

    HomeDataCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        activity.runOnUiThread(() -> processHomeData(response));
    }

    @Override
    public void onError(String error) {
        Log.e("HomeActivity", "Error loading home data: " + error);
    }

    private void processHomeData(JSONObject response) {
        try {
            if (UserBlockHelper.checkAndHandleBlockStatus(activity, response)) {
                return;
            }

            // A missing "success" key counts as true. A value getBoolean cannot read as a boolean
            // throws JSONException, which the catch below logs.
            boolean success = response.has("success") ? response.getBoolean("success") : true;

            if (success) {
                if (response.has("wallet")) {
                    // getDouble accepts a number or a numeric string, so "150.5" becomes 150.5. A
                    // non-numeric value throws and skips the notification check as well.
                    double wallet = response.getDouble("wallet");
                    HomeActivity.invokeUpdateWalletDisplay(activity, wallet);
                    Log.d("HomeActivity", "Wallet updated: " + wallet);
                }

                if (response.has("new_notification")) {
                    // The count is only logged and does not change anything on screen.
                    int newNotification = response.getInt("new_notification");
                    if (newNotification > 0) {
                        Log.d("HomeActivity", "New notifications: " + newNotification);
                    }
                }

                Log.d("HomeActivity", "Home data with M-PIN loaded successfully");
            }
        } catch (JSONException e) {
            Log.e("HomeActivity", "Error parsing home response", e);
        }
    }

    // Bridge named by the merged dispatchers.
    static void dispatchHomeData(HomeDataCallback cb, JSONObject response) { cb.processHomeData(response); }
}
