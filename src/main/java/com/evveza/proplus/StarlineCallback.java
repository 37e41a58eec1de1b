/*
 * Logs the Starline API outcome and moves handling onto the owning activity's UI thread. A success
 * is checked for an "auth" flag. A false flag makes the view show a session-expired message along
 * with the full response; without one the JSON is displayed raw. An error string naming an
 * authorization problem starts the activity's session-expired handling, and every other error goes
 * to the generic API error handler under "Starline".
 */
package com.evveza.proplus;

import app.common.LogHelper;

import android.util.Log;

import org.json.JSONObject;

/**
 * Dedicated callback for Starline
 */
class StarlineCallback implements ApiService.ApiCallback {
    
    private final RawDataActivity owner;
    
    public StarlineCallback(RawDataActivity owner) {
        this.owner = owner;
    }
    
    // Static forwarding methods for synthetic accessors
    public static void forwardSuccess(StarlineCallback callback, JSONObject response) {
        callback.handleResponse(response);
    }
    
    public static void forwardError(StarlineCallback callback, String error) {
        callback.handleError(error);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        Log.d("RawDataActivity", "Starline API onSuccess called");
        // Only this class uses TargetDispatchTask codes 24 (response) and 25 (error). Parsing and view
        // updates therefore happen on the UI thread.
        owner.runOnUiThread(new TargetDispatchTask(24, this, response)); // 24=handleResponse
    }

    @Override
    public void onError(String error) {
        Log.e("RawDataActivity", "Starline API onError called with error: " + error);
        owner.runOnUiThread(new TargetDispatchTask(25, this, error)); // 25=handleError
    }
    
    private void handleResponse(JSONObject response) {
        try {
            Log.d("RawDataActivity", "Starline SUCCESS Response: " + response.toString());
            // Check if response indicates authentication failure
            if (response.has("auth")) {
                // With a default of true, only a boolean false or the text "false" in any case
                // counts as a failed check. A value such as 0, "no" or null leaves auth true, and
                // the data is displayed.
                boolean auth = response.optBoolean("auth", true);
                Log.d("RawDataActivity", "Starline auth field present: " + auth);
                if (!auth) {
                    Log.e("RawDataActivity", "Starline Authentication failed - auth=false");
                    String errorMsg = "Authentication failed for Starline API.\n\n" +
                            "Session expired. Please login again.\n\n" +
                            "Full Response:\n" + response.toString();
                    // The message replaces both the visible text and the stored raw-data content.
                    // This branch does the loading dismissal and share-button enabling itself
                    // because it returns before invokeDisplayRawData.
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
                Log.d("RawDataActivity", "Starline - No auth field in response");
            }
            RawDataActivity.invokeDisplayRawData(owner, response, "Starline Data");
        } catch (Exception e) {
            // If reading the flag or updating the views throws, the failure is logged and the
            // response is displayed as raw data instead.
            Log.e("RawDataActivity", "Error processing Starline response", e);
            e.printStackTrace();
            RawDataActivity.invokeDisplayRawData(owner, response, "Starline Data");
        }
    }
    
    private void handleError(String error) {
        LogHelper.logError("Starline ERROR Response: ", error, "RawDataActivity");
        // Each keyword is tested as a substring of the lower-cased error. "Authentication failed"
        // goes to session expiry, while "Network error" goes to invokeHandleApiError. A null error
        // also goes to invokeHandleApiError without being tested.
        if (error != null && (error.toLowerCase().contains("unauthorized") || 
                error.toLowerCase().contains("session expired") || 
                error.toLowerCase().contains("authentication"))) {
            RawDataActivity.invokeHandleSessionExpired(owner);
        } else {
            RawDataActivity.invokeHandleApiError(owner, error, "Starline");
        }
    }
}
