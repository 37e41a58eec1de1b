/*
 * Moves the Passbook2 API outcome onto the owning activity's UI thread. A success is shown as raw
 * data titled "Passbook2 Data", and a failure goes to the activity's API error handler as
 * "Passbook2".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for Passbook2
 */
class Passbook2Callback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public Passbook2Callback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(Passbook2Callback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(Passbook2Callback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // CallbackDispatcher code 1 is success and 0 is error. This is the only pair here that
        // uses zero.
        owner.runOnUiThread(new CallbackDispatcher(this, response, 1)); // 1=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new CallbackDispatcher(this, error, 0)); // 0=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Passbook2 Data");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Passbook2");
    }
}
