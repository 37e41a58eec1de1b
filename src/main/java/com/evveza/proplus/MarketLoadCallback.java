/*
 * Handles the market-list response for MarketChartActivity and posts the work to the UI thread,
 * since it touches toasts and the activity's list and adapter. On success it replaces allMarkets
 * with the strings under "markets" and gives the adapter a copy. On failure it shows the error.
 * Both paths dismiss the loading indicator.
 */
package com.evveza.proplus;

import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class MarketLoadCallback implements ApiService.ApiCallback {
    private final MarketChartActivity activity;

    public MarketLoadCallback(MarketChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        activity.runOnUiThread(() -> parseMarkets(response));
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(() -> showError(error));
    }

    // Bridges named by the merged dispatchers (TargetDispatchTask 7/8).
    static void handleSuccess(MarketLoadCallback callback, JSONObject response) {
        // Unlike onSuccess and onError, these static helpers call straight through without
        // runOnUiThread, so the caller decides which thread runs the work.
        callback.parseMarkets(response);
    }

    static void handleError(MarketLoadCallback callback, String error) {
        callback.showError(error);
    }

    private void parseMarkets(JSONObject response) {
        try {
            // The list is cleared first, so a parse failure partway through leaves it holding only
            // the names read so far while the adapter keeps its old items.
            activity.getAllMarkets().clear();

            // getJSONArray throws when "markets" is missing or not an array, and that goes to the
            // catch.
            JSONArray arr = response.getJSONArray("markets");
            for (int i = 0; i < arr.length(); i++) {
                activity.getAllMarkets().add(arr.getString(i));
            }

            activity.getAdapter().updateItems(new ArrayList<>(activity.getAllMarkets()));

        } catch (Exception e) {
            Log.e("MarketChartActivity", "Parse error", e);
            Toast.makeText(activity, "Parse error", Toast.LENGTH_SHORT).show();
        }

        // Placed after the try/catch so the loader closes whether parsing succeeded or failed.
        if (activity.getLoadingHelper() != null)
            activity.getLoadingHelper().dismiss();
    }

    private void showError(String error) {
        if (activity.getLoadingHelper() != null)
            activity.getLoadingHelper().dismiss();

        Toast.makeText(activity, "Failed: " + error, Toast.LENGTH_LONG).show();
    }
}
