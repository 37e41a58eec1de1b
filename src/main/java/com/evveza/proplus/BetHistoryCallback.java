/*
 * Moves the bet history API outcome onto the owning activity's UI thread. A success is shown as
 * raw data titled "Bet History Data", and a failure goes to the activity's API error handler
 * labelled "Bet History".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Bet History
 */
class BetHistoryCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public BetHistoryCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(BetHistoryCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(BetHistoryCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // CallbackDispatcher codes 2 for success and 3 for error belong to this class alone, with
        // the lower code for success.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 2)); // 2=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 3)); // 3=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Bet History Data");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Bet History");
    }
}
