/*
 * Moves the gateway limit API outcome onto the owning activity's UI thread. A success is shown as
 * raw data and a failure goes to the activity's API error handler, both titled "Gateway Limit".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for gateway limit
 */
class GatewayLimitCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public GatewayLimitCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(GatewayLimitCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(GatewayLimitCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // ResponseRunnable codes 10 for success and 11 for error, lower for success.
        // JackpotWinBetHistoryCallback passes 10 and 11 to CallbackDispatcher the other way round.
        owner.runOnUiThread(new ResponseRunnable(this, response, 10)); // 10=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 11)); // 11=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Gateway Limit");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Gateway Limit");
    }
}
