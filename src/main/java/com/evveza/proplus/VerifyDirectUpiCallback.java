package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Direct UPI Verify
 */
class VerifyDirectUpiCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public VerifyDirectUpiCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(VerifyDirectUpiCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(VerifyDirectUpiCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new ResponseRunnable(this, response, 2)); // 2=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 3)); // 3=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Direct UPI Verify");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Direct UPI Verify");
    }
}
