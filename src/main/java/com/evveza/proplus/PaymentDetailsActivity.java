/*
 * Loads the payout details on file, lets the user edit the bank and UPI fields, and saves them in
 * two steps: onSave validates and asks for an OTP, then onVerifyOtp sends every field with that
 * OTP. Each network answer goes to a static nested callback, which posts a TargetDispatchTask or
 * ActionDispatchTask with a numeric code to the UI thread; the callbacks' static handle methods
 * then act on the activity they hold. current keeps the last loaded record, loadFailed marks that
 * it could not be loaded, and keepEditsOnReload lets the next reload refresh current without
 * overwriting typed fields.
 */
package com.evveza.proplus;

import app.common.Bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Withdrawal payout details: bank account (holder, bank chosen in BankSelectionDialog, account
 * number, IFSC, branch) and UPI id. Saving sends an OTP to the user's mobile; the details are
 * updated with that OTP. The wallet numbers are edited in UpiWalletDetailsActivity and kept here.
 */
public class PaymentDetailsActivity extends AppCompatActivity {
    private EditText holderInput, accountInput, ifscInput, branchInput, upiInput, otpInput;
    private TextView bankNameText;
    private View otpContainer;
    private Button saveButton;
    private String bankName = "";
    /** The details on file, so the fields this screen doesn't edit are sent back unchanged. */
    private JSONObject current = new JSONObject();
    private boolean loadFailed;
    /**
     * Set before opening the wallet screen or retrying a failed load; showDetails uses it and then
     * clears it.
     */
    private boolean keepEditsOnReload;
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
        setContentView(R.layout.activity_payment_details);
        authManager = AuthManager.getInstance(this);
        apiService = ApiService.getInstance(this);
        loadingHelper = new LoadingHelper(this);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.wallet_payment_details);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        WalletBalanceHelper.refreshHeaderWallet(this);
        holderInput = findViewById(R.id.holder_name_input);
        accountInput = findViewById(R.id.account_number_input);
        ifscInput = findViewById(R.id.ifsc_input);
        branchInput = findViewById(R.id.branch_input);
        upiInput = findViewById(R.id.upi_input);
        otpInput = findViewById(R.id.otp_input);
        otpContainer = findViewById(R.id.otp_container);
        bankNameText = findViewById(R.id.bank_name_text);
        saveButton = findViewById(R.id.save_button);
        // BankSelectionDialog reports the chosen bank through onBankSelected.
        bankNameText.setOnClickListener(v -> new BankSelectionDialog(this, this::onBankSelected).show());
        saveButton.setOnClickListener(v -> onSave());
        findViewById(R.id.verify_otp_button).setOnClickListener(v -> onVerifyOtp());
        findViewById(R.id.wallet_details_button).setOnClickListener(v -> {
            // Typed edits are kept on return from the wallet screen, but current is reloaded
            // because the wallet numbers it carries may have changed there.
            keepEditsOnReload = true;
            startActivity(new Intent(this, UpiWalletDetailsActivity.class));
        });
        loadDetails();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads only when the wallet screen or a retry set the flag; other returns leave the
        // screen as it is.
        if (keepEditsOnReload) loadDetails();
    }

    private void onBankSelected(Bank bank) {
        bankName = bank.getName();
        bankNameText.setText(bankName);
        String ifsc = text(ifscInput);
        // The bank's IFSC prefix fills the field only when it is empty, so an IFSC already typed
        // is not replaced.
        if (ifsc.isEmpty()) ifscInput.setText(bank.getIfscPrefix());
    }

    static String text(EditText e) {
        return e.getText() == null ? "" : e.getText().toString().trim();
    }

    /** withdraw-details-get answers with the details at the top level or under "data". */
    static JSONObject detailsOf(JSONObject response) {
        // A "data" object wins; otherwise the whole answer is read as the record.
        JSONObject data = response.optJSONObject("data");
        return data != null ? data : response;
    }

    private void loadDetails() {
        String token = authManager.getSessionToken();
        if (token == null || token.isEmpty()) return;
        loadingHelper.showWithMessage("Loading details...", false);
        apiService.getWithdrawDetails(token, DepositActivity.userIdOf(authManager), new LoadDetailsCallback(this));
    }

    private void showDetails(JSONObject response) {
        loadingHelper.dismiss();
        // current is refreshed even when the fields keep their edits, so the wallet numbers sent
        // later are the latest on file.
        current = detailsOf(response);
        // Edits survive only when the flag was set and the last load had not failed; after a
        // failed load the fields are filled from this answer. Both flags are then reset so the
        // next load fills the fields normally.
        boolean keepEdits = keepEditsOnReload && !loadFailed;
        keepEditsOnReload = false;
        loadFailed = false;
        if (keepEdits) return;
        holderInput.setText(current.optString("name", ""));
        accountInput.setText(current.optString("acno", ""));
        ifscInput.setText(current.optString("ifsc", ""));
        branchInput.setText(current.optString("branch", ""));
        upiInput.setText(current.optString("upi", ""));
        bankName = current.optString("bank", "");
        // An empty bank leaves the picker's label as it was.
        if (!bankName.isEmpty()) bankNameText.setText(bankName);
    }

    private String validate() {
        String acno = text(accountInput);
        String upi = text(upiInput);
        // At least one payout route is required; the message of the first failing rule is
        // returned, or null when all pass.
        if (acno.isEmpty() && upi.isEmpty()) return getString(R.string.wallet_details_required);
        if (!acno.isEmpty()) {
            if (text(holderInput).isEmpty()) return getString(R.string.wallet_holder_required);
            if (bankName.isEmpty()) return getString(R.string.wallet_bank_required);
            // The account number needs six or more digits; for example "12345" fails on length and
            // "123456X" on digits.
            if (acno.length() < 6 || !acno.matches("\\d+")) return getString(R.string.wallet_account_invalid);
            // The IFSC is upper-cased first, then must be four letters, a 0 and six letters or
            // digits, so "sbin0001234" passes.
            if (!text(ifscInput).toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) return getString(R.string.wallet_ifsc_invalid);
        }
        // The UPI id is checked only for an @.
        if (!upi.isEmpty() && !upi.contains("@")) return getString(R.string.wallet_upi_invalid);
        return null;
    }

    /** Checks the fields, then asks for an OTP on the registered mobile. */
    private void onSave() {
        String problem = validate();
        if (problem != null) {
            Toast.makeText(this, problem, Toast.LENGTH_SHORT).show();
            return;
        }
        // Save stays disabled while the OTP request runs; showError is what enables it again.
        saveButton.setEnabled(false);
        loadingHelper.showWithMessage("Sending OTP...", false);
        // The OTP goes to the mobile number AuthManager holds, not to any field on this screen.
        apiService.sendWithdrawDetailsOTP(authManager.getMobileNumber(), new SaveDetailsCallback(this));
    }

    private void onVerifyOtp() {
        String otp = text(otpInput);
        // Fewer than four characters is refused; longer OTPs go to the server unchecked.
        if (otp.length() < 4) {
            Toast.makeText(this, R.string.wallet_enter_otp, Toast.LENGTH_SHORT).show();
            return;
        }
        // Blocks the update while current holds no loaded record, because the phonepe, paytm and
        // gpay values sent below come from it and would go out blank.
        if (loadFailed) {
            // Loads them again, keeping what was typed, so the next tap can save
            Toast.makeText(this, "Saved details could not be loaded", Toast.LENGTH_SHORT).show();
            keepEditsOnReload = true;
            loadFailed = false;
            loadDetails();
            return;
        }
        loadingHelper.showWithMessage("Saving details...", false);
        // The IFSC is sent upper-cased, the same form validate checked; the three wallet values
        // come from current, not from this screen.
        apiService.updateWithdrawDetails(authManager.getSessionToken(), DepositActivity.userIdOf(authManager), otp,
                text(upiInput), text(accountInput), text(holderInput), text(branchInput),
                text(ifscInput).toUpperCase(), bankName,
                current.optString("phonepe", ""), current.optString("paytm", ""), current.optString("gpay", ""),
                new UpdateDetailsCallback(this));
    }

    private void showError(String error) {
        loadingHelper.dismiss();
        // Enabling Save again lets the user retry after any failure: loading, sending the OTP or
        // updating.
        saveButton.setEnabled(true);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }

    /** Loads the details on file (TargetDispatchTask 14 / 15). */
    public static class LoadDetailsCallback implements ApiService.ApiCallback {
        private final PaymentDetailsActivity activity;

        LoadDetailsCallback(PaymentDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Called on the network thread; the answer is posted to the UI thread with code 15,
            // and the error path uses code 14.
            activity.runOnUiThread(new TargetDispatchTask(15, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new TargetDispatchTask(14, this, error));
        }

        /**
         * The static entries take the callback and reach its activity through the held field.
         */
        public static void handleResponse(LoadDetailsCallback callback, JSONObject response) {
            callback.activity.showDetails(response);
        }

        public static void handleError(LoadDetailsCallback callback, String error) {
            // The failure is marked first, so a later OTP tap reloads instead of sending blank
            // wallet numbers.
            callback.activity.loadFailed = true;
            callback.activity.showError(error);
        }
    }

    /** The OTP request of a save (TargetDispatchTask 16); its outcome goes to ResultListener. */
    public static class SaveDetailsCallback implements ApiService.ApiCallback {
        private final PaymentDetailsActivity activity;
        private final ResultListener resultListener;

        SaveDetailsCallback(PaymentDetailsActivity activity) {
            this.activity = activity;
            this.resultListener = new ResultListener(activity);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // sent comes from success, or from status when success is absent, and defaults to
            // false; this is decided before posting to the UI thread.
            boolean sent = response.optBoolean("success", response.optBoolean("status", false));
            if (sent) {
                activity.runOnUiThread(new ActionDispatchTask(resultListener, 6));
            } else {
                // The refusal reason comes from msg, then message, then a fixed text.
                String msg = response.optString("msg", response.optString("message", "Could not send OTP"));
                activity.runOnUiThread(new TargetDispatchTask(17, resultListener, msg));
            }
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new TargetDispatchTask(16, this, error));
        }

        public static void handleError(SaveDetailsCallback callback, String error) {
            callback.activity.showError(error);
        }

        /** OTP sent (ActionDispatchTask 6): ask for it; refused (TargetDispatchTask 17): say why. */
        public static class ResultListener {
            private final PaymentDetailsActivity activity;

            ResultListener(PaymentDetailsActivity activity) {
                this.activity = activity;
            }

            public static void handleSuccess(ResultListener listener) {
                PaymentDetailsActivity a = listener.activity;
                a.loadingHelper.dismiss();
                // Reveals the OTP field and focuses it; Save remains disabled from onSave.
                a.otpContainer.setVisibility(View.VISIBLE);
                a.otpInput.requestFocus();
                Toast.makeText(a, R.string.wallet_otp_sent, Toast.LENGTH_SHORT).show();
            }

            public static void handleError(ResultListener listener, String error) {
                listener.activity.showError(error);
            }
        }
    }

    /** The update with the OTP (TargetDispatchTask 18 / 19). */
    public static class UpdateDetailsCallback implements ApiService.ApiCallback {
        private final PaymentDetailsActivity activity;

        UpdateDetailsCallback(PaymentDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new TargetDispatchTask(19, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new TargetDispatchTask(18, this, error));
        }

        public static void handleResponse(UpdateDetailsCallback callback, JSONObject response) {
            PaymentDetailsActivity a = callback.activity;
            // Same success test as the OTP request: success, else status, else false.
            if (response.optBoolean("success", response.optBoolean("status", false))) {
                a.loadingHelper.dismiss();
                String msg = response.optString("msg", "");
                Toast.makeText(a, msg.isEmpty() ? a.getString(R.string.wallet_details_saved) : msg, Toast.LENGTH_SHORT).show();
                // RESULT_OK lets a caller that started this screen for a result know the details
                // were saved.
                a.setResult(RESULT_OK);
                a.finish();
            } else {
                // A refusal keeps the screen open and shows msg, then message, then the default
                // string.
                a.showError(response.optString("msg", response.optString("message", a.getString(R.string.wallet_details_failed))));
            }
        }

        public static void handleError(UpdateDetailsCallback callback, String error) {
            callback.activity.showError(error);
        }
    }
}
