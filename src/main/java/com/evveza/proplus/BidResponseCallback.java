/*
 * Receives the result of a bid submission made by SingleDigitBulkActivity and updates that
 * activity's screen. onSuccess and onError run on the network side, log the outcome and post a
 * CallbackRunner to the activity's UI thread. The static dispatchResponse and dispatchError
 * methods forward to the private handlers. Every failure path undoes what the activity set before
 * the call: it dismisses the loading helper, shows a toast, re-enables the submit button and
 * restores its "Submit" label.
 */
package com.evveza.proplus;

import app.common.ViewUtils;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Response callback for bid submission
 */
class BidResponseCallback implements ApiService.ApiCallback {

    /**
     * The activity whose loading helper and submit button are reached through its static
     * accessors; its runOnUiThread is used so UI work leaves the callback thread.
     */
    public final SingleDigitBulkActivity owner;

    public BidResponseCallback(SingleDigitBulkActivity owner) {
        this.owner = owner;
    }

    /**
     * Static entry point that forwards to the private showError.
     */
    public static void dispatchError(BidResponseCallback callback, String error) {
        callback.showError(error);
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d("SingleDigitBulk", ViewUtils.buildLogMessage("SingleDigitBulk", "=== API SUCCESS RESPONSE ===", "Full response: ").append(response.toString()).toString());
        // The response object and the code 8 go into the CallbackRunner, which is handed to
        // runOnUiThread.
        this.owner.runOnUiThread(new CallbackRunner(this, response, 8));
    }

    @Override
    public void onError(String error) {
        Log.e("SingleDigitBulk", "=== API ERROR RESPONSE ===");
        Log.e("SingleDigitBulk", "Error: " + error);
        // Same as onSuccess, but the error string and the code 9 go into the CallbackRunner.
        this.owner.runOnUiThread(new CallbackRunner(this, error, 9));
    }

    private void handleResponse(JSONObject response) {
        SingleDigitBulkActivity activity = this.owner;
        try {
            // An "error" key takes priority over "success": even if "success" is true, the error
            // branch runs and the method returns early.
            if (response.has("error")) {
                String errorMessage = response.optString("error", "Unknown error occurred");
                Log.e("SingleDigitBulk", "Backend error: " + errorMessage);
                SingleDigitBulkActivity.getLoadingHelper(activity).dismiss();
                Toast.makeText(activity, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                SingleDigitBulkActivity.getSubmitButton(activity).setEnabled(true);
                SingleDigitBulkActivity.getSubmitButton(activity).setText("Submit");
                return;
            }

            // A missing "success" counts as failure. On success the submit button is left disabled
            // and only the success helper is shown.
            boolean success = response.optBoolean("success", false);
            String message = response.optString("message", "Bids submitted successfully!");
            if (success) {
                Log.d("SingleDigitBulk", "Bet submission successful - showing success GIF");
                SingleDigitBulkActivity.getLoadingHelper(activity).dismiss();
                SingleDigitBulkActivity.getSuccessHelper(activity).showSuccess(message);
            } else {
                Log.e("SingleDigitBulk", "Bet submission failed: " + message);
                SingleDigitBulkActivity.getLoadingHelper(activity).dismiss();
                // The toast reads "message" again with its own default, so a missing message shows
                // "Unknown error occurred" while the log line above shows the other default.
                Toast.makeText(activity, "Error: " + response.optString("message", "Unknown error occurred"), Toast.LENGTH_LONG).show();
                SingleDigitBulkActivity.getSubmitButton(activity).setEnabled(true);
                SingleDigitBulkActivity.getSubmitButton(activity).setText("Submit");
            }
        } catch (Exception e) {
            // Any exception while reading the response, including a null response, ends up here
            // and gets the same UI reset as the other failure paths.
            Log.e("SingleDigitBulk", "Error processing response: " + e.getMessage());
            SingleDigitBulkActivity.getLoadingHelper(activity).dismiss();
            Toast.makeText(activity, "Error processing response", Toast.LENGTH_SHORT).show();
            SingleDigitBulkActivity.getSubmitButton(activity).setEnabled(true);
            SingleDigitBulkActivity.getSubmitButton(activity).setText("Submit");
        }
    }

    /**
     * Reports a transport-level error string the same way a backend "error" key is reported.
     */
    private void showError(String error) {
        SingleDigitBulkActivity activity = this.owner;
        SingleDigitBulkActivity.getLoadingHelper(activity).dismiss();
        Toast.makeText(activity, "Error: " + error, Toast.LENGTH_LONG).show();
        SingleDigitBulkActivity.getSubmitButton(activity).setEnabled(true);
        SingleDigitBulkActivity.getSubmitButton(activity).setText("Submit");
    }

    /**
     * Static entry point that forwards to the private handleResponse.
     */
    public static void dispatchResponse(BidResponseCallback callback, JSONObject response) {
        callback.handleResponse(response);
    }
}
