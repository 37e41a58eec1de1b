/*
 * Moves the manual payment API outcome onto the owning activity's UI thread. A success is shown as
 * raw data and a failure goes to the activity's API error handler, both titled "Manual Payment
 * Details".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for manual payment
 */
class ManualPaymentCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public ManualPaymentCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(ManualPaymentCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(ManualPaymentCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // ResponseRunnable code 6 is success and 7 is error. JackpotBetHistoryCallback passes 7
        // and 6 to CallbackDispatcher in the reverse order.
        owner.runOnUiThread(new ResponseRunnable(this, response, 6)); // 6=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 7)); // 7=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Manual Payment Details");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Manual Payment Details");
    }
}
