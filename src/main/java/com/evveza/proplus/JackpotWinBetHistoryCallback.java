/*
 * Moves the jackpot win bet history API outcome onto the owning activity's UI thread. A success is
 * shown as raw data titled "Jackpot Win Bet History Data", and a failure goes to the API error
 * handler as "Jackpot Win Bet History".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Jackpot Win Bet History
 */
class JackpotWinBetHistoryCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public JackpotWinBetHistoryCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(JackpotWinBetHistoryCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(JackpotWinBetHistoryCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // CallbackDispatcher code 11 is success and 10 is error. GatewayLimitCallback passes 10
        // and 11 to ResponseRunnable the other way round.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 11)); // 11=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 10)); // 10=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Jackpot Win Bet History Data");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Jackpot Win Bet History");
    }
}
