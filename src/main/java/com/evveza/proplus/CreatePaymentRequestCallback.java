package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Create Payment Request
 */
class CreatePaymentRequestCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public CreatePaymentRequestCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(CreatePaymentRequestCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(CreatePaymentRequestCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new ResponseRunnable(this, response, 24)); // 24=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 25)); // 25=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Create Payment Request");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Create Payment Request");
    }
}
