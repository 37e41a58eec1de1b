package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Home2
 */
class Home2Callback implements ApiService.ApiCallback {
    
    /**
     * Activity both outcomes are rendered into.
     */
    private final RawDataActivity owner;
    
    public Home2Callback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(Home2Callback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(Home2Callback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // These are TargetDispatchTask codes, separate from ResponseRunnable's. Here 23 is success and
        // 22 is error, the opposite of GetConfigCallback.
        owner.runOnUiThread(new TargetDispatchTask(23, this, response)); // 23=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new TargetDispatchTask(22, this, error)); // 22=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Home2 Data");
    }
    
    private void showError(String error) {
        // The error title is "Home2", while the success title is "Home2 Data".
        RawDataActivity.invokeHandleApiError(owner, error, "Home2");
    }
}
