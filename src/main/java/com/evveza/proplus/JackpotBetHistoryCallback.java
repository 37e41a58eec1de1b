/*
 * Moves the jackpot bet history API outcome onto the owning activity's UI thread. A success is
 * shown as raw data titled "Jackpot Bet History Data", and a failure goes to the activity's API
 * error handler as "Jackpot Bet History".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Jackpot Bet History
 */
class JackpotBetHistoryCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public JackpotBetHistoryCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(JackpotBetHistoryCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(JackpotBetHistoryCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // CallbackDispatcher code 7 is success and 6 is error, the higher code for success.
        // ManualPaymentCallback passes 6 and 7 to ResponseRunnable in the opposite order.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 7)); // 7=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 6)); // 6=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Jackpot Bet History Data");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Jackpot Bet History");
    }
}
