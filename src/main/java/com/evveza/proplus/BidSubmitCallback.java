/*
 * Turns the result of a bet-placement request into feedback on the single-digit bid screen that
 * owns it. Both ApiCallback entry points log the outcome and then hand it to the UI thread. There,
 * handleResponse or showError dismisses the owner's loading overlay and then shows either the
 * success animation or an error toast. Every failure path sets the owner's submit button back to
 * enabled, full opacity and "Submit", while the success path leaves the button as the submission
 * left it. The static bridge methods call the same private handlers directly, without the logging
 * or the thread hop.
 */
package com.evveza.proplus;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Handles API callback for bet submission in SingleDigitBoxActivity.
 * Manages success/error responses and UI updates.
 */
class BidSubmitCallback implements ApiService.ApiCallback {
    /**
     * Activity whose loadingHelper, successHelper and submitButton fields are read and changed
     * directly; they are package-visible for this.
     */
    private final SingleDigitBoxActivity owner;

    public BidSubmitCallback(SingleDigitBoxActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d("SingleDigitBox", "=== API SUCCESS RESPONSE ===");
        Log.d("SingleDigitBox", "Full response: " + response.toString());
        
        // Handling is posted with runOnUiThread because it dismisses dialogs, shows toasts and
        // changes the button, and that work belongs on the main thread.
        owner.runOnUiThread(() -> handleResponse(response));
    }

    @Override
    public void onError(String error) {
        Log.e("SingleDigitBox", "=== API ERROR RESPONSE ===");
        Log.e("SingleDigitBox", "Error message: " + error);
        
        owner.runOnUiThread(() -> showError(error));
    }

    private void handleResponse(JSONObject response) {
        try {
            // Check if response contains error field (backend error)
            if (response.has("error")) {
                // Once an "error" key is present, the response takes this path even if "success"
                // is also true.
                String errorMsg = response.optString("error", "Unknown error occurred");
                Log.e("SingleDigitBox", "Backend error: " + errorMsg);
                owner.loadingHelper.dismiss();
                Toast.makeText(owner, "Error: " + errorMsg, Toast.LENGTH_LONG).show();
                owner.submitButton.setEnabled(true);
                owner.submitButton.setAlpha(1.0f);
                owner.submitButton.setText("Submit");
                return;
            }
            
            // Check if response contains success field
            boolean success = response.optBoolean("success", false);
            // A missing "success" key counts as a failure, and the status value is only logged.
            String message = response.optString("message", "Bids submitted successfully!");
            int status = response.optInt("status", 0);
            
            Log.d("SingleDigitBox", "Response success: " + success);
            Log.d("SingleDigitBox", "Response message: " + message);
            Log.d("SingleDigitBox", "Response status: " + status);
            
            if (success) {
                Log.d("SingleDigitBox", "Bet submission successful - showing success GIF");
                // Success: Show success GIF
                owner.loadingHelper.dismiss();
                owner.successHelper.show(message);
            } else {
                Log.e("SingleDigitBox", "Bet submission failed - success=false");
                // Error: Hide loading and show error message
                owner.loadingHelper.dismiss();
                // The failure toast reads "message" again, with a different default from the one
                // used for the success text.
                Toast.makeText(owner, "Error: " + response.optString("message", "Unknown error occurred"), Toast.LENGTH_LONG).show();
                owner.submitButton.setEnabled(true);
                owner.submitButton.setAlpha(1.0f);
                owner.submitButton.setText("Submit");
            }
        } catch (Exception e) {
            // An exception thrown anywhere in the handling above ends in the same overlay and
            // button reset as the error paths.
            Log.e("SingleDigitBox", "Exception in onSuccess: " + e.getMessage(), e);
            owner.loadingHelper.dismiss();
            Toast.makeText(owner, "Error processing response", Toast.LENGTH_SHORT).show();
            owner.submitButton.setEnabled(true);
            owner.submitButton.setAlpha(1.0f);
            owner.submitButton.setText("Submit");
        }
    }

    /**
     * Static entry points that skip the logging and runOnUiThread, so callers must already be on
     * the UI thread.
     */
    static void bridgeError(BidSubmitCallback callback, String errorMessage) {
        callback.showError(errorMessage);
    }

    static void bridgeSuccess(BidSubmitCallback callback, JSONObject response) {
        callback.handleResponse(response);
    }

    private void showError(String errorMessage) {
        owner.loadingHelper.dismiss();
        // Show error Toast instead of dialog
        Toast.makeText(owner, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
        
        // Re-enable submit button
        owner.submitButton.setEnabled(true);
        owner.submitButton.setAlpha(1.0f);
        owner.submitButton.setText("Submit");
    }
}
