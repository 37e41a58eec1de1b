/*
 * Moves the Starline bet history API outcome onto the owning activity's UI thread. A success is
 * shown as raw data titled "Starline Bet History Data", and a failure goes to the API error
 * handler as "Starline Bet History".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Starline Bet History
 */
class StarlineBetHistoryCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public StarlineBetHistoryCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(StarlineBetHistoryCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(StarlineBetHistoryCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // CallbackDispatcher code 5 is success and 4 is error, the higher code for success. No
        // other callback here uses this pair.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 5)); // 5=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 4)); // 4=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Starline Bet History Data");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Starline Bet History");
    }
}
