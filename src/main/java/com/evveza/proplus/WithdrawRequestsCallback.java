package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Withdrawal History
 */
class WithdrawRequestsCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public WithdrawRequestsCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(WithdrawRequestsCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(WithdrawRequestsCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 20)); // 20=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 21)); // 21=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Withdrawal History");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Withdrawal History");
    }
}
