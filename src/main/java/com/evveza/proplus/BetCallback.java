/*
 * Handles the reply to a bet placement request for JodiDigitActivity. It logs the reply and posts
 * the handling onto the activity's UI thread. A reply with an "error" key is shown as an error.
 * Otherwise the reply counts as a success only if its "success" flag is true, and then the success
 * helper shows the server message. Every other path dismisses the loading helper, shows a toast
 * and turns the Submit button back on so the user can retry.
 */
package com.evveza.proplus;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

class BetCallback implements ApiService.ApiCallback {
    /**
     * All UI state is reached through the activity's static accessors: the loading helper, the
     * success helper and the submit button.
     */
    private final JodiDigitActivity activity;
    
    public BetCallback(JodiDigitActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        Log.d("JodiDigit", "=== API SUCCESS RESPONSE ===");
        Log.d("JodiDigit", "Full response: " + response.toString());
        
        // Toasts and view changes must run on the UI thread, so handling is posted with
        // runOnUiThread, which runs it at once if the caller is already on that thread.
        activity.runOnUiThread(() -> handleResponse(response));
    }

    @Override
    public void onError(String error) {
        Log.e("JodiDigit", "=== API ERROR RESPONSE ===");
        Log.e("JodiDigit", "Error: " + error);
        
        activity.runOnUiThread(() -> showError(error));
    }

    /**
     * Calls the handlers directly with no thread hop, so the caller must already be on the UI
     * thread.
     */
    static void dispatchResponse(BetCallback callback, JSONObject response) {
        callback.handleResponse(response);
    }

    static void dispatchError(BetCallback callback, String error) {
        callback.showError(error);
    }

    /**
     * Handles failures reported by ApiService rather than by the server body, and restores the
     * button the same way the response-failure paths do.
     */
    private void showError(String error) {
        // Hide loading and show error
        JodiDigitActivity.getLoadingHelper(activity).dismiss();
        Toast.makeText(activity, "Error: " + error, Toast.LENGTH_LONG).show();
        JodiDigitActivity.getSubmitButton(activity).setEnabled(true);
        JodiDigitActivity.getSubmitButton(activity).setText("Submit");
    }
    
    private void handleResponse(JSONObject response) {
        try {
            // ✅ FIRST: Check for backend error field (for failed operations)
            if (response.has("error")) {
                // The key's presence decides this, not the value of "success". For example,
                // {"success":true,"error":"closed"} still shows "Error: closed".
                String errorMessage = response.optString("error", "Unknown error occurred");
                Log.e("JodiDigit", "Backend error: " + errorMessage);
                
                JodiDigitActivity.getLoadingHelper(activity).dismiss();
                Toast.makeText(activity, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                JodiDigitActivity.getSubmitButton(activity).setEnabled(true);
                JodiDigitActivity.getSubmitButton(activity).setText("Submit");
                return; // ✅ IMPORTANT: Stop execution here
            }
            
            // ✅ SECOND: Check for success field (for successful operations)
            boolean success = response.optBoolean("success", false);
            // This default is used only in the success branch; the failure branch reads "message"
            // again with its own fallback.
            String responseMessage = response.optString("message", "Bids submitted successfully!");
            
            if (success) {
                // ✅ SUCCESS: Response has "success" field
                Log.d("JodiDigit", "Bet submission successful - showing success GIF");
                JodiDigitActivity.getLoadingHelper(activity).dismiss();
                // On success the Submit button is not touched here; only the loading view is
                // replaced by the success helper.
                JodiDigitActivity.getSuccessHelper(activity).showSuccess(responseMessage);
            } else {
                // ✅ FAILURE: Response doesn't have "success" field or "success": false
                Log.e("JodiDigit", "Bet submission failed: " + responseMessage);
                JodiDigitActivity.getLoadingHelper(activity).dismiss();
                Toast.makeText(activity, "Error: " + response.optString("message", "Unknown error occurred"), Toast.LENGTH_LONG).show();
                JodiDigitActivity.getSubmitButton(activity).setEnabled(true);
                JodiDigitActivity.getSubmitButton(activity).setText("Submit");
            }
        } catch (Exception e) {
            // Any exception thrown while handling the reply still dismisses loading and re-enables
            // Submit, so the screen doesn't stay locked.
            Log.e("JodiDigit", "Error processing response: " + e.getMessage());
            JodiDigitActivity.getLoadingHelper(activity).dismiss();
            Toast.makeText(activity, "Error processing response", Toast.LENGTH_SHORT).show();
            JodiDigitActivity.getSubmitButton(activity).setEnabled(true);
            JodiDigitActivity.getSubmitButton(activity).setText("Submit");
        }
    }
}
