/*
 * Fills a caller-supplied TextView with the user's referral code. Both success and error move to
 * the UI thread. Any failure, whether a missing key, an empty value, a parse error or a request
 * error, shows the not_available string.
 */
package com.evveza.proplus;

import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

class ReferralCodeCallback implements ApiService.ApiCallback {
    private final HomeActivity activity;
    /**
     * Captured at construction, so each instance updates exactly one view.
     */
    private final TextView resultView;

    ReferralCodeCallback(HomeActivity homeActivity, TextView textView) {
        this.activity = homeActivity;
        this.resultView = textView;
    }

    @Override
    public void onSuccess(JSONObject response) {
        this.activity.runOnUiThread(() -> showReferralCode(response, this.resultView));
    }

    @Override
    public void onError(String error) {
        this.activity.runOnUiThread(() -> showReferralError(error, this.resultView));
    }

    private void showReferralCode(JSONObject response, TextView referralCodeTextView) {
        try {
            if (response.has("data")) {
                String referralCode = response.getString("data");
                if (referralCode != null && !referralCode.isEmpty()) {
                    // Shown in upper case, so "ab12x" is displayed as "AB12X".
                    String uppercaseCode = referralCode.toUpperCase();
                    referralCodeTextView.setText(uppercaseCode);
                    Log.d("HomeActivity", "Referral code loaded: " + uppercaseCode);
                } else {
                    referralCodeTextView.setText(this.activity.getString(R.string.not_available));
                }
            } else {
                referralCodeTextView.setText(this.activity.getString(R.string.not_available));
            }
        } catch (JSONException e) {
            Log.e("HomeActivity", "Error parsing referral response", e);
            referralCodeTextView.setText(this.activity.getString(R.string.not_available));
        }
    }

    private void showReferralError(String error, TextView referralCodeTextView) {
        Log.e("HomeActivity", "Error loading referral code: " + error);
        referralCodeTextView.setText(this.activity.getString(R.string.not_available));
    }

    // Bridges named by the merged dispatchers.
    static void dispatchSuccess(ReferralCodeCallback cb, JSONObject response, TextView view) { cb.showReferralCode(response, view); }
    /**
     * Both bridges call the private methods directly on the caller's thread, using the view they
     * are given rather than the stored resultView.
     */
    static void dispatchError(ReferralCodeCallback cb, String error, TextView view) { cb.showReferralError(error, view); }
}
