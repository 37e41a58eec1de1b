/*
 * Turns the outcome of the bet request started by SinglePanaBoxActivity into feedback on that
 * activity's screen. Both callback methods log the result and then move the UI work onto the UI
 * thread with runOnUiThread. A response body is judged in a fixed order: a top-level error key
 * comes first, then the success flag, and any exception falls back to a generic error. Every
 * outcome except success dismisses the loading view and re-enables the submit button.
 */
package com.evveza.proplus;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

class ApiBetCallback implements ApiService.ApiCallback {
    private final SinglePanaBoxActivity activity;
    
    ApiBetCallback(SinglePanaBoxActivity activity) {
        this.activity = activity;
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise,
     * so it does not matter which thread delivers the error.
     */
    @Override
    public void onError(String message) {
        Log.e("SinglePanaBox", "=== API ERROR RESPONSE ===");
        Log.e("SinglePanaBox", "Error message: " + message);
        
        activity.runOnUiThread(() -> {
            showError(message);
        });
    }

    /**
     * A JSON body arriving does not mean the bet was accepted; handleResponse decides that from
     * the body's own keys.
     */
    @Override
    public void onSuccess(JSONObject response) {
        Log.d("SinglePanaBox", "=== API SUCCESS RESPONSE ===");
        Log.d("SinglePanaBox", "Full response: " + response.toString());
        
        activity.runOnUiThread(() -> {
            handleResponse(response);
        });
    }
    
    /**
     * Used for errors that come without a body. It dismisses loading, shows the message in a long
     * Toast and restores the submit button's label and enabled state.
     */
    private void showError(String message) {
        // Error: dismiss loading
        SinglePanaBoxActivity.getLoadingHelper(activity).dismiss();
        Toast.makeText(activity, "Error: " + message, Toast.LENGTH_LONG).show();
        
        // Re-enable submit button
        SinglePanaBoxActivity.getSubmitButton(activity).setEnabled(true);
        SinglePanaBoxActivity.getSubmitButton(activity).setText("Submit");
    }
    
    /**
     * These static entry points call the handlers directly, with no UI-thread hop, so the caller
     * must already be on the main thread.
     */
    static void invokeOnSuccess(ApiBetCallback callback, JSONObject response) {
        callback.handleResponse(response);
    }

    static void invokeOnError(ApiBetCallback callback, String message) {
        callback.showError(message);
    }

    /**
     * Examples: {"error":"x"} shows "Error: x". {"success":true} with no message shows the default
     * success text. {"success":false,"message":"y"} shows "Error: y".
     */
    private void handleResponse(JSONObject response) {
        try {
            // Check for backend error key first
            if (response.has("error")) {
                String errorMessage = response.optString("error", "Unknown error occurred");
                Log.e("SinglePanaBox", "Backend error: " + errorMessage);
                
                // Stop loading and show error
                SinglePanaBoxActivity.getLoadingHelper(activity).dismiss();
                Toast.makeText(activity, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                
                // Re-enable submit button
                SinglePanaBoxActivity.getSubmitButton(activity).setEnabled(true);
                SinglePanaBoxActivity.getSubmitButton(activity).setAlpha(1.0f);
                SinglePanaBoxActivity.getSubmitButton(activity).setText("Submit");
                return;
            }
            
            // Step 1: API response success
            boolean success = response.optBoolean("success", false);
            String message = response.optString("message", "Bids submitted successfully!");
            // The status value only goes to the log; it never selects a branch.
            int statusCode = response.optInt("status", 0);
            
            Log.d("SinglePanaBox", "Response success: " + success);
            Log.d("SinglePanaBox", "Response message: " + message);
            Log.d("SinglePanaBox", "Response status: " + statusCode);
            
            // On success the submit button is not restored and keeps the disabled "Submitting..."
            // state set before the request.
            if (success) {
                Log.d("SinglePanaBox", "Bet submission successful - showing success GIF");
                
                // Step 1: Success hide loading
                SinglePanaBoxActivity.getLoadingHelper(activity).dismiss();
                
                // Step 2: Show success
                SinglePanaBoxActivity.getSuccessHelper(activity).showSuccess(message);
            } else {
                Log.e("SinglePanaBox", "Bet submission failed - success=false");
                
                // Error dismiss
                SinglePanaBoxActivity.getLoadingHelper(activity).dismiss();
                String failureMessage = response.optString("message", "Unknown error occurred");
                Toast.makeText(activity, "Error: " + failureMessage, Toast.LENGTH_LONG).show();
                
                // Re-enable submit button
                SinglePanaBoxActivity.getSubmitButton(activity).setEnabled(true);
                SinglePanaBoxActivity.getSubmitButton(activity).setAlpha(1.0f);
                SinglePanaBoxActivity.getSubmitButton(activity).setText("Submit");
            }
        } catch (Exception e) {
            // An exception while reading the body or updating views restores the form like the
            // other failure paths, but with a short generic Toast.
            Log.e("SinglePanaBox", "Exception in onSuccess: " + e.getMessage(), e);
            SinglePanaBoxActivity.getLoadingHelper(activity).dismiss();
            Toast.makeText(activity, "Error processing response", Toast.LENGTH_SHORT).show();
            SinglePanaBoxActivity.getSubmitButton(activity).setEnabled(true);
            SinglePanaBoxActivity.getSubmitButton(activity).setText("Submit");
        }
    }
}
