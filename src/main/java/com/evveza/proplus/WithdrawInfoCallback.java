package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Withdrawal Info
 */
class WithdrawInfoCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public WithdrawInfoCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(WithdrawInfoCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(WithdrawInfoCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 24)); // 24=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 25)); // 25=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Withdrawal Info");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Withdrawal Info");
    }
}
