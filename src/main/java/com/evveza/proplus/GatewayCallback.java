package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for gateway deposit start
 */
class GatewayCallback implements ApiService.ApiCallback {
    
    /**
     * Activity that owns the views and supplies runOnUiThread.
     */
    private final RawDataActivity owner;
    /**
     * Gateway type the deposit was started on, named in the shown title.
     */
    private final String gatewayName;
    
    public GatewayCallback(RawDataActivity owner, String gatewayName) {
        this.owner = owner;
        this.gatewayName = gatewayName;
    }
    
    // Static forwarding methods for the dispatcher
    public static void forwardSuccess(GatewayCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(GatewayCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Posted to the UI thread because the response may arrive on a worker thread.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 29)); // 29=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 28)); // 28=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Gateway: " + gatewayName);
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Gateway: " + gatewayName);
    }
}
