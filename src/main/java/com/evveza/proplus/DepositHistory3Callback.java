package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Deposit History3
 */
class DepositHistory3Callback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public DepositHistory3Callback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(DepositHistory3Callback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(DepositHistory3Callback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 18)); // 18=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 19)); // 19=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Deposit History3");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Deposit History3");
    }
}
