/*
 * Moves the withdraw details update API outcome onto the owning activity's UI thread. A success is
 * shown as raw data and a failure goes to the activity's API error handler, both titled "Withdraw
 * Details Update".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for withdraw details update
 */
class WithdrawDetailsUpdateCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public WithdrawDetailsUpdateCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(WithdrawDetailsUpdateCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(WithdrawDetailsUpdateCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // ResponseRunnable code 13 is success and 12 is error, the higher code for success. No
        // other callback here uses this pair.
        owner.runOnUiThread(new ResponseRunnable(this, response, 13)); // 13=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 12)); // 12=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Withdraw Details Update");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Withdraw Details Update");
    }
}
