/*
 * Moves the outcome of the Deposit History2 API call onto the owning activity's UI thread. A
 * success is shown as raw data and a failure goes to the activity's API error handler, both titled
 * "Deposit History2".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Deposit History 2
 */
class DepositHistory2Callback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public DepositHistory2Callback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(DepositHistory2Callback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(DepositHistory2Callback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // This class uses CallbackDispatcher 14 for success and 15 for error.
        // UpdateProfileCallback passes 14 and 15 to ResponseRunnable in the reverse order, so a
        // code means nothing without its runnable class.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 14)); // 14=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 15)); // 15=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Deposit History2");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Deposit History2");
    }
}
