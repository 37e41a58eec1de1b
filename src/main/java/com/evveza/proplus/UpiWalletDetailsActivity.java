/*
 * Loads the user's payout details on file, lets the user pick a wallet and enter its 10-digit
 * number and/or a UPI id, then saves them in two steps: Save validates and requests an OTP for the
 * account's mobile number, and Verify sends that OTP with the full detail set. The loaded JSON in
 * current is shared state: it prefills the fields and supplies the bank fields and the numbers of
 * wallets not being edited. Network replies arrive through the nested callback classes, which move
 * to the UI thread before touching views.
 */
package com.evveza.proplus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * UPI / wallet payout details: the wallet chosen in WalletProviderDialog with its number, and the
 * UPI id. Saved with an OTP like PaymentDetailsActivity; the bank fields on file are sent back
 * unchanged.
 */
public class UpiWalletDetailsActivity extends AppCompatActivity {
    private EditText walletNumberInput, upiInput, otpInput;
    private TextView providerText;
    private View otpContainer;
    private Button saveButton;
    /**
     * Key of the chosen wallet; empty means none is chosen, which blocks saving a wallet number
     * and skips the UPI-handle fallback in onVerifyOtp.
     */
    private String providerKey = "";
    /**
     * Details on file as returned by detailsOf; starts empty so every optString lookup yields ""
     * until the load succeeds, and stays empty if the load fails or no session exists.
     */
    private JSONObject current = new JSONObject();
    private AuthManager authManager;
    private ApiService apiService;
    private LoadingHelper loadingHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_wallet_details);
        authManager = AuthManager.getInstance(this);
        apiService = ApiService.getInstance(this);
        loadingHelper = new LoadingHelper(this);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.wallet_upi_wallet_details);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        WalletBalanceHelper.refreshHeaderWallet(this);
        walletNumberInput = findViewById(R.id.wallet_number_input);
        upiInput = findViewById(R.id.upi_input);
        otpInput = findViewById(R.id.otp_input);
        otpContainer = findViewById(R.id.otp_container);
        providerText = findViewById(R.id.wallet_provider_text);
        saveButton = findViewById(R.id.save_button);
        providerText.setOnClickListener(v -> new WalletProviderDialog(this, this::onProviderSelected).show());
        saveButton.setOnClickListener(v -> onSave());
        findViewById(R.id.verify_otp_button).setOnClickListener(v -> onVerifyOtp());

        // Without a session token nothing is loaded, so current stays empty and only typed values
        // are sent.
        String token = authManager.getSessionToken();
        if (token != null && !token.isEmpty()) {
            loadingHelper.showWithMessage("Loading details...", false);
            apiService.getWithdrawDetails(token, DepositActivity.userIdOf(authManager), new UpiWalletResponseListener(this));
        }
    }

    private void onProviderSelected(WalletProviderDialog.WalletProvider provider) {
        providerKey = provider.getKey();
        providerText.setText(provider.getName());
        // A stored number for the picked wallet replaces the field; if none is stored, whatever
        // the user typed stays.
        String number = current.optString(providerKey, "");
        if (!number.isEmpty()) walletNumberInput.setText(number);
    }

    private void showDetails(JSONObject response) {
        loadingHelper.dismiss();
        current = PaymentDetailsActivity.detailsOf(response);
        upiInput.setText(current.optString("upi", ""));
        // The first of these keys with a stored number is preselected, in this order; e.g. with
        // paytm and gpay both on file, paytm is shown. The label shows the raw key, not the
        // dialog's display name.
        for (String key : new String[]{"phonepe", "paytm", "gpay"}) {
            if (!current.optString(key, "").isEmpty()) {
                providerKey = key;
                providerText.setText(key);
                walletNumberInput.setText(current.optString(key));
                break;
            }
        }
    }

    private void onSave() {
        String number = PaymentDetailsActivity.text(walletNumberInput);
        String upi = PaymentDetailsActivity.text(upiInput);
        if (number.isEmpty() && upi.isEmpty()) {
            Toast.makeText(this, R.string.wallet_details_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // A number needs a chosen wallet and exactly ten digits, and the provider check is
        // reported first. E.g. "12345" with paytm chosen gives the invalid-number toast, while
        // "1234567890" with no wallet gives the select-provider toast.
        if (!number.isEmpty() && (providerKey.isEmpty() || !number.matches("\\d{10}"))) {
            Toast.makeText(this, providerKey.isEmpty() ? R.string.wallet_select_provider : R.string.wallet_number_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // The UPI id is only checked for an "@"; either field may be left empty as long as the
        // other is set.
        if (!upi.isEmpty() && !upi.contains("@")) {
            Toast.makeText(this, R.string.wallet_upi_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Save stays disabled from here on; only showError enables it again, so a failed OTP
        // request allows another try.
        saveButton.setEnabled(false);
        loadingHelper.showWithMessage("Sending OTP...", false);
        // The OTP goes to the account's mobile number from AuthManager, not to the wallet number
        // typed above.
        apiService.sendWithdrawDetailsOTP(authManager.getMobileNumber(), new WalletDetailsCallback(this));
    }

    /** The wallet number goes into the field of its provider; other wallets keep theirs. */
    private String walletField(String key) {
        // E.g. with providerKey "paytm" and field "1234567890", walletField("paytm") returns the
        // typed number and walletField("phonepe") returns the phonepe number from current, or "".
        // An empty field keeps the stored number even for the chosen wallet.
        String number = PaymentDetailsActivity.text(walletNumberInput);
        if (key.equals(providerKey) && !number.isEmpty()) return number;
        return current.optString(key, "");
    }

    private void onVerifyOtp() {
        String otp = PaymentDetailsActivity.text(otpInput);
        // Only the length is checked here: any input of four or more characters passes.
        if (otp.length() < 4) {
            Toast.makeText(this, R.string.wallet_enter_otp, Toast.LENGTH_SHORT).show();
            return;
        }
        String upi = PaymentDetailsActivity.text(upiInput);
        // Applies only when the UPI field is empty and the chosen key is not one of the three keys
        // with their own field; e.g. key "k" and number 1234567890 give "1234567890@k".
        if (upi.isEmpty() && !providerKey.isEmpty() && !"phonepe".equals(providerKey)
                && !"paytm".equals(providerKey) && !"gpay".equals(providerKey)) {
            // Wallets without their own field are paid to the number's UPI handle.
            upi = PaymentDetailsActivity.text(walletNumberInput) + "@" + providerKey;
        }
        loadingHelper.showWithMessage("Saving details...", false);
        // Bank fields are echoed from current, so they are empty strings if the load never
        // succeeded; the three wallet values come from walletField.
        apiService.updateWithdrawDetails(authManager.getSessionToken(), DepositActivity.userIdOf(authManager), otp,
                upi, current.optString("acno", ""), current.optString("name", ""), current.optString("branch", ""),
                current.optString("ifsc", ""), current.optString("bank", ""),
                walletField("phonepe"), walletField("paytm"), walletField("gpay"),
                new UpiWalletDetailsResponseListener(this));
    }

    /**
     * Shared failure path for all three requests: it clears the loader and makes Save usable
     * again.
     */
    private void showError(String error) {
        loadingHelper.dismiss();
        saveButton.setEnabled(true);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }

    /** Loads the details on file (CallbackRunner 26 / 27). */
    public static class UpiWalletResponseListener implements ApiService.ApiCallback {
        private final UpiWalletDetailsActivity activity;

        UpiWalletResponseListener(UpiWalletDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new CallbackRunner(this, response, 27));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new CallbackRunner(this, error, 26));
        }

        public static void handleResponse(UpiWalletResponseListener listener, JSONObject response) {
            listener.activity.showDetails(response);
        }

        /**
         * After showError re-enables Save, a failed load turns it off again, so the user cannot
         * start a save until the details on file have loaded.
         */
        public static void handleError(UpiWalletResponseListener listener, String error) {
            listener.activity.showError(error);
            listener.activity.saveButton.setEnabled(false);
        }
    }

    /** The OTP request; once sent (ActionDispatchTask 8) the OTP field is shown. */
    public static class WalletDetailsCallback implements ApiService.ApiCallback {
        private final UpiWalletDetailsActivity activity;

        WalletDetailsCallback(UpiWalletDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // A "success" key wins when present, and "status" is read only when it is absent. E.g.
            // {"status":true} counts as sent, but {"success":false,"status":true} does not.
            if (response.optBoolean("success", response.optBoolean("status", false))) {
                activity.runOnUiThread(new ActionDispatchTask(new UpiWalletDetailsNestedListener(activity), 8));
            } else {
                String msg = response.optString("msg", response.optString("message", "Could not send OTP"));
                activity.runOnUiThread(() -> activity.showError(msg));
            }
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(() -> activity.showError(error));
        }

        public static class UpiWalletDetailsNestedListener {
            private final UpiWalletDetailsActivity activity;

            UpiWalletDetailsNestedListener(UpiWalletDetailsActivity activity) {
                this.activity = activity;
            }

            /**
             * Reveals the OTP entry; Save stays disabled, so the next step is the verify button.
             */
            public static void handleSuccess(UpiWalletDetailsNestedListener listener) {
                UpiWalletDetailsActivity a = listener.activity;
                a.loadingHelper.dismiss();
                a.otpContainer.setVisibility(View.VISIBLE);
                a.otpInput.requestFocus();
                Toast.makeText(a, R.string.wallet_otp_sent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The update with the OTP: a transport error is CallbackRunner 28, a refusal by the server
     * goes to the nested listener.
     */
    public static class UpiWalletDetailsResponseListener implements ApiService.ApiCallback {
        private final UpiWalletDetailsActivity activity;

        UpiWalletDetailsResponseListener(UpiWalletDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // On success the screen closes with RESULT_OK; a non-empty server "msg" is shown
            // instead of the default saved text.
            if (response.optBoolean("success", response.optBoolean("status", false))) {
                activity.runOnUiThread(() -> {
                    activity.loadingHelper.dismiss();
                    String msg = response.optString("msg", "");
                    Toast.makeText(activity, msg.isEmpty() ? activity.getString(R.string.wallet_details_saved) : msg, Toast.LENGTH_SHORT).show();
                    activity.setResult(RESULT_OK);
                    activity.finish();
                });
            } else {
                // Message fallback is "msg", then "message", then the localized failure text; it
                // is computed on the callback thread and shown on the UI thread.
                String msg = response.optString("msg", response.optString("message", activity.getString(R.string.wallet_details_failed)));
                UpiWalletDetailsNestedListener refusal = new UpiWalletDetailsNestedListener(activity);
                activity.runOnUiThread(() -> UpiWalletDetailsNestedListener.handleError(refusal, msg));
            }
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new CallbackRunner(this, error, 28));
        }

        public static void handleError(UpiWalletDetailsResponseListener listener, String error) {
            listener.activity.showError(error);
        }

        /** Shows the server's refusal of the update. */
        public static class UpiWalletDetailsNestedListener {
            private final UpiWalletDetailsActivity activity;

            UpiWalletDetailsNestedListener(UpiWalletDetailsActivity activity) {
                this.activity = activity;
            }

            public static void handleError(UpiWalletDetailsNestedListener listener, String error) {
                listener.activity.showError(error);
            }
        }
    }
}
