package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Result History
 */
class ResultHistoryCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    
    public ResultHistoryCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(ResultHistoryCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(ResultHistoryCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 17)); // 17=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 16)); // 16=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Result History");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Result History");
    }
}
