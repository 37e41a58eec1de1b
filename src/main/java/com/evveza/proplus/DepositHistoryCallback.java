/*
 * Receives the deposit history API result for one DepositHistoryActivity. On success it logs the
 * JSON and hands it to the activity's parser. On error it logs and posts displayError to the UI
 * thread, and both paths then dismiss the loading overlay.
 */
package com.evveza.proplus;

import app.common.ViewUtils;

import android.util.Log;

import org.json.JSONObject;

/**
 * Callback implementation for handling Deposit History API responses
 */
class DepositHistoryCallback implements ApiService.ApiCallback {
    private final DepositHistoryActivity activity;

    public DepositHistoryCallback(DepositHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        ViewUtils.logJson(response, new StringBuilder("Deposit History API Response: "), "DepositHistory");
        
        // Handle the response using the existing logic
        DepositHistoryActivity.handleApiResponse(activity, response);
        
        // Hide loading overlay
        if (DepositHistoryActivity.getLoadingHelper(activity) != null) {
            DepositHistoryActivity.getLoadingHelper(activity).dismiss();
        }
    }

    @Override
    public void onError(String error) {
        Log.e("DepositHistory", "Deposit History API Error: " + error);
        
        // Show error message
        activity.runOnUiThread(() -> displayError(error));
        
        // Hide loading overlay
        if (DepositHistoryActivity.getLoadingHelper(activity) != null) {
            DepositHistoryActivity.getLoadingHelper(activity).dismiss();
        }
    }

    /**
     * Changes views, so it must run on the UI thread. It shows the error text, empties the shared
     * list and refreshes the adapter so no stale rows remain.
     */
    void displayError(String error) {
        DepositHistoryActivity.getTotalDepositsText(activity).setText("Error loading data: " + error);
        DepositHistoryActivity.getDepositTransactions(activity).clear();
        DepositHistoryActivity.getDepositHistoryRecycler(activity).getAdapter().notifyDataSetChanged();
    }
}
