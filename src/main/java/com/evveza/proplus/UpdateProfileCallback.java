/*
 * Moves the update profile API outcome onto the owning activity's UI thread. A success is shown as
 * raw data and a failure goes to the activity's API error handler, both titled "Update Profile".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for update profile
 */
class UpdateProfileCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public UpdateProfileCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(UpdateProfileCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(UpdateProfileCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // ResponseRunnable code 15 is success and 14 is error. DepositHistory2Callback passes 14
        // and 15 to CallbackDispatcher in the opposite order.
        owner.runOnUiThread(new ResponseRunnable(this, response, 15)); // 15=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 14)); // 14=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Update Profile");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Update Profile");
    }
}
