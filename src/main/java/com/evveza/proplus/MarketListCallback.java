/*
 * Moves the market list API outcome onto the owning activity's UI thread. A success is shown as
 * raw data and a failure goes to the activity's API error handler, both titled "Market List".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for market list
 */
class MarketListCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public MarketListCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(MarketListCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(MarketListCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // ResponseRunnable codes 20 for success and 21 for error, lower for success. No other
        // callback here uses them.
        owner.runOnUiThread(new ResponseRunnable(this, response, 20)); // 20=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 21)); // 21=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Market List");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Market List");
    }
}
