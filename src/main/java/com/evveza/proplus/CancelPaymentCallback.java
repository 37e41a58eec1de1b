package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Payment Cancel
 */
class CancelPaymentCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public CancelPaymentCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(CancelPaymentCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(CancelPaymentCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new ResponseRunnable(this, response, 4)); // 4=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 5)); // 5=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Payment Cancel");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Payment Cancel");
    }
}
