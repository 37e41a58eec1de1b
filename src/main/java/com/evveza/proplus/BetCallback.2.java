package com.evveza.proplus;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

// Callback for API response
class BetCallback implements ApiService.ApiCallback {
    /**
     * Receives the placeBet result. All UI work is posted with runOnUiThread, so it runs on the
     * main thread whichever thread delivers the callback.
     */
    private final JodiDigitBoxActivity host;

    public BetCallback(JodiDigitBoxActivity host) {
        this.host = host;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d("JodiDigitBox", "=== API SUCCESS RESPONSE ===");
        Log.d("JodiDigitBox", "Full response: " + response.toString());
        host.runOnUiThread(() -> handleResponse(response));
    }

    @Override
    public void onError(String error) {
        Log.e("JodiDigitBox", "=== API ERROR RESPONSE ===");
        Log.e("JodiDigitBox", "Error message: " + error);
        host.runOnUiThread(() -> showError(error));
    }

    private void showError(String error) {
            host.getLoadingHelper().dismiss();
            Toast.makeText(host, "Error: " + error, Toast.LENGTH_LONG).show();
            host.getSubmitButton().setEnabled(true);
            host.getSubmitButton().setText("Submit");
    }

    private void handleResponse(JSONObject response) {
        try {
            // Check if response has error field
            if (response.has("error")) {
                String error = response.optString("error", "Unknown error occurred");
                Log.e("JodiDigitBox", "Backend error: " + error);
                host.getLoadingHelper().dismiss();
                Toast.makeText(host, "Error: " + error, Toast.LENGTH_LONG).show();
                host.getSubmitButton().setEnabled(true);
                host.getSubmitButton().setAlpha(1.0f);
                host.getSubmitButton().setText("Submit");
                return;
            }
                    
            // A missing "success" counts as failure. The default message appears only when the
            // server sends none.
            boolean success = response.optBoolean("success", false);
            String message = response.optString("message", "Bids submitted successfully!");
                    int status = response.optInt("status", 0);
                    
            Log.d("JodiDigitBox", "Response success: " + success);
            Log.d("JodiDigitBox", "Response message: " + message);
                    Log.d("JodiDigitBox", "Response status: " + status);
                    
            // On failure the button is re-enabled and made opaque so the user can retry.
            if (success) {
                Log.d("JodiDigitBox", "Bet submission successful - showing success GIF");
                host.getLoadingHelper().dismiss();
                host.getSuccessHelper().showSuccess(message);
            } else {
                Log.e("JodiDigitBox", "Bet submission failed - success=false");
                host.getLoadingHelper().dismiss();
                Toast.makeText(host, "Error: " + message, Toast.LENGTH_LONG).show();
                host.getSubmitButton().setEnabled(true);
                host.getSubmitButton().setAlpha(1.0f);
                host.getSubmitButton().setText("Submit");
                    }
                } catch (Exception e) {
                    Log.e("JodiDigitBox", "Exception in onSuccess: " + e.getMessage(), e);
            host.getLoadingHelper().dismiss();
                    Toast.makeText(host, "Error processing response", Toast.LENGTH_SHORT).show();
            host.getSubmitButton().setEnabled(true);
            host.getSubmitButton().setText("Submit");
        }
    }
}
