/*
 * Moves the payment requests API outcome onto the owning activity's UI thread. A success is shown
 * as raw data and a failure goes to the activity's API error handler, both titled "Payment
 * Requests".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for payment requests
 */
class PaymentRequestsCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public PaymentRequestsCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(PaymentRequestsCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(PaymentRequestsCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // ResponseRunnable code 8 is success and 9 is error. WinBetHistoryCallback uses the same
        // numbers in the same order, but with CallbackDispatcher.
        owner.runOnUiThread(new ResponseRunnable(this, response, 8)); // 8=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 9)); // 9=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Payment Requests");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Payment Requests");
    }
}
