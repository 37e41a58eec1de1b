package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Passbook
 */
class PassbookCallback implements ApiService.ApiCallback {
    
    /**
     * Activity both outcomes are rendered into.
     */
    private final RawDataActivity owner;
    
    public PassbookCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(PassbookCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(PassbookCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // The TargetDispatchTask pair is 29 for success and 28 for error, and no other caller uses it.
        // The outcome is handled on the UI thread.
        owner.runOnUiThread(new TargetDispatchTask(29, this, response)); // 29=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new TargetDispatchTask(28, this, error)); // 28=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Passbook Data");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Passbook");
    }
}
