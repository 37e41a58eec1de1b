package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for get config
 */
class GetConfigCallback implements ApiService.ApiCallback {
    
    /**
     * Activity both outcomes are rendered into.
     */
    private final RawDataActivity owner;
    
    public GetConfigCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(GetConfigCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(GetConfigCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Home2Callback also uses the numbers 22 and 23, but with TargetDispatchTask and in reverse. A
        // code only has meaning together with its runnable class.
        owner.runOnUiThread(new ResponseRunnable(this, response, 22)); // 22=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 23)); // 23=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Get Config");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Get Config");
    }
}
