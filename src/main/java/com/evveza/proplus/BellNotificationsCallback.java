/*
 * Hands the bell notifications API outcome to the owning activity's UI thread. There a success is
 * shown as raw data and a failure goes to the activity's API error handler, both under the title
 * "Bell Notifications".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for bell notifications
 */
class BellNotificationsCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public BellNotificationsCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(BellNotificationsCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(BellNotificationsCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Success takes ResponseRunnable code 17 and error takes 16, so the higher number means
        // success here. No other callback here uses this pair.
        owner.runOnUiThread(new ResponseRunnable(this, response, 17)); // 17=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 16)); // 16=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Bell Notifications");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Bell Notifications");
    }
}
