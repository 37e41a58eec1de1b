/*
 * Logs the jackpot API outcome and moves all handling onto the owning activity's UI thread. A
 * success response is first checked for an "auth" flag. If the flag is false, the view gets a
 * session-expired message instead of the data; otherwise the JSON is shown raw. An error string
 * that mentions an authorization problem starts the activity's session-expired handling, and any
 * other error goes to the generic API error handler.
 */
package com.evveza.proplus;

import app.common.LogHelper;

import android.util.Log;

import org.json.JSONObject;

/**
 * Dedicated callback for Jackpot
 */
class JackpotCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public JackpotCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(JackpotCallback callback, JSONObject response) {
        callback.handleResponse(response);
    }
    
    public static void forwardError(JackpotCallback callback, String error) {
        callback.handleError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        Log.d("RawDataActivity", "Jackpot API onSuccess called");
        // TargetDispatchTask code 27 is the response and 26 is the error, with the higher code for
        // success. No other caller uses this pair. Work moves to the UI thread.
        owner.runOnUiThread(new TargetDispatchTask(27, this, response)); // 27=handleResponse
    }

    @Override
    public void onError(String error) {
        Log.e("RawDataActivity", "Jackpot API onError called with error: " + error);
        owner.runOnUiThread(new TargetDispatchTask(26, this, error)); // 26=handleError
    }
    
    private void handleResponse(JSONObject response) {
        try {
            Log.d("RawDataActivity", "Jackpot SUCCESS Response: " + response.toString());
            // Check if response indicates authentication failure
            if (response.has("auth")) {
                // The default of true means only a boolean false or the string "false" in any case
                // fails the check. For example, "auth": 0 or "auth": null falls back to true and
                // the data is shown.
                boolean auth = response.optBoolean("auth", true);
                Log.d("RawDataActivity", "Jackpot auth field present: " + auth);
                if (!auth) {
                    Log.e("RawDataActivity", "Jackpot Authentication failed - auth=false");
                    String errorMsg = "Authentication failed for Jackpot API.\n\n" +
                            "Session expired. Please login again.\n\n" +
                            "Full Response:\n" + response.toString();
                    // This branch puts the message into both the text view and the raw-data
                    // content, then dismisses loading and enables sharing itself. It returns
                    // early, so invokeDisplayRawData is skipped.
                    RawDataActivity.getRawDataTextView(owner).setText(errorMsg);
                    RawDataActivity.setRawDataContent(owner, errorMsg);
                    if (RawDataActivity.getLoadingHelper(owner) != null) {
                        RawDataActivity.getLoadingHelper(owner).dismiss();
                    }
                    RawDataActivity.getBtnShareWhatsapp(owner).setEnabled(true);
                    RawDataActivity.getBtnShareText(owner).setEnabled(true);
                    return;
                }
            } else {
                Log.d("RawDataActivity", "Jackpot - No auth field in response");
            }
            RawDataActivity.invokeDisplayRawData(owner, response, "Jackpot Data");
        } catch (Exception e) {
            // Any exception thrown while logging, reading the flag or updating the views ends
            // here, and the response is then shown as raw data.
            Log.e("RawDataActivity", "Error processing Jackpot response", e);
            e.printStackTrace();
            RawDataActivity.invokeDisplayRawData(owner, response, "Jackpot Data");
        }
    }
    
    private void handleError(String error) {
        LogHelper.logError("Jackpot ERROR Response: ", error, "RawDataActivity");
        // The matching is a case-insensitive substring test. "HTTP 401 Unauthorized" leads to
        // session expiry, while "timeout" goes to the generic handler. A null error skips the test
        // and also goes to the generic handler.
        if (error != null && (error.toLowerCase().contains("unauthorized") || 
                error.toLowerCase().contains("session expired") || 
                error.toLowerCase().contains("authentication"))) {
            RawDataActivity.invokeHandleSessionExpired(owner);
        } else {
            RawDataActivity.invokeHandleApiError(owner, error, "Jackpot");
        }
    }
}
