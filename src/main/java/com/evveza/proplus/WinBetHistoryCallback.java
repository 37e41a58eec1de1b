/*
 * Moves the win bet history API outcome onto the owning activity's UI thread. A success is shown
 * as raw data titled "Win Bet History Data", and a failure goes to the activity's API error
 * handler as "Win Bet History".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Win Bet History
 */
class WinBetHistoryCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public WinBetHistoryCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(WinBetHistoryCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(WinBetHistoryCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // CallbackDispatcher code 8 is success and 9 is error. PaymentRequestsCallback passes the
        // same numbers in the same order to ResponseRunnable.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 8)); // 8=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 9)); // 9=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Win Bet History Data");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Win Bet History");
    }
}
