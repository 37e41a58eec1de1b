package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Create Withdrawal
 */
class WithdrawCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public WithdrawCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(WithdrawCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(WithdrawCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 27)); // 27=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 26)); // 26=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Create Withdrawal");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Create Withdrawal");
    }
}
