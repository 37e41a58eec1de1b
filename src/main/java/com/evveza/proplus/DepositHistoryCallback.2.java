package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Deposit History
 */
class DepositHistoryCallback implements ApiService.ApiCallback {
    
    /**
     * Activity both outcomes are rendered into.
     */
    private final RawDataActivity owner;
    
    public DepositHistoryCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(DepositHistoryCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(DepositHistoryCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // CallbackDispatcher code 12 is the result and 13 is the error, the lower code for
        // success. The pair is unique among its callers. Posted to the UI thread.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 12)); // 12=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 13)); // 13=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Deposit History");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Deposit History");
    }
}
