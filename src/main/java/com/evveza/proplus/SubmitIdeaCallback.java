/*
 * Moves the submit idea API outcome onto the owning activity's UI thread. A success is shown as
 * raw data and a failure goes to the activity's API error handler, both titled "Submit Idea".
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Dedicated callback for submit idea
 */
class SubmitIdeaCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public SubmitIdeaCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(SubmitIdeaCallback callback, JSONObject response) {
        callback.showResult(response);
    }
    
    public static void forwardError(SubmitIdeaCallback callback, String error) {
        callback.showError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // ResponseRunnable code 19 is success and 18 is error, the higher code for success. No
        // other callback here uses this pair.
        owner.runOnUiThread(new ResponseRunnable(this, response, 19)); // 19=showResult
    }
    
    @Override
    public void onError(String error) {
        owner.runOnUiThread(new ResponseRunnable(this, error, 18)); // 18=showError
    }
    
    private void showResult(JSONObject response) {
        RawDataActivity.invokeDisplayRawData(owner, response, "Submit Idea");
    }
    
    private void showError(String error) {
        RawDataActivity.invokeHandleApiError(owner, error, "Submit Idea");
    }
}
