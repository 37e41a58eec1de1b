/*
 * Shows the amount and bank account for a manual deposit, then sends the user's transfer reference
 * to the server as a payment request. onCreate reads the extras and fills the screen. submit
 * checks the reference and the session, locks the button and calls createPaymentRequest.
 * DepositCallback keeps the answer and hands it to the main thread. There, success goes to
 * QRCodeDepositActivity.showResult, and an error unlocks the button and shows a toast.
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
 * Manual deposit by bank transfer: shows the account to pay into; the user submits the transfer's
 * reference (UTR) as a payment request. Extras: amount (double), payment_detail_id (int),
 * bank_details, upi_id.
 */
public class BankDepositActivity extends AppCompatActivity {
    private double amount;
    private int paymentDetailId;
    private EditText utrInput;
    private Button submitButton;
    private TextView statusText;
    private LoadingHelper loadingHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_deposit);
        // Missing extras read as 0, so the request would then carry amount 0 and
        // payment_detail_id:0.
        amount = getIntent().getDoubleExtra("amount", 0);
        paymentDetailId = getIntent().getIntExtra("payment_detail_id", 0);
        String bankDetails = getIntent().getStringExtra("bank_details");
        String upiId = getIntent().getStringExtra("upi_id");
        loadingHelper = new LoadingHelper(this);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.wallet_bank_deposit);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        WalletBalanceHelper.refreshHeaderWallet(this);
        ((TextView) findViewById(R.id.bank_amount_text)).setText(getString(R.string.wallet_pay_amount, String.format(java.util.Locale.US, "%.2f", amount)));
        ((TextView) findViewById(R.id.bank_details_text)).setText(bankDetails == null ? "" : bankDetails);
        // The UPI line is hidden rather than left blank when no UPI id came with the intent.
        TextView upiText = findViewById(R.id.bank_upi_text);
        if (upiId != null && !upiId.isEmpty()) {
            upiText.setText(getString(R.string.wallet_upi_id, upiId));
        } else {
            upiText.setVisibility(View.GONE);
        }
        utrInput = findViewById(R.id.utr_input);
        statusText = findViewById(R.id.status_text);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(v -> submit());
    }

    private void submit() {
        // References shorter than six characters after trimming are refused; for example, " 12345
        // " trims to 5 characters and only shows the toast.
        String utr = utrInput.getText() == null ? "" : utrInput.getText().toString().trim();
        if (utr.length() < 6) {
            Toast.makeText(this, R.string.wallet_enter_reference, Toast.LENGTH_SHORT).show();
            return;
        }
        String token = AuthManager.getInstance(this).getSessionToken();
        if (token == null || token.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before the request so repeated taps can't send a second one; only handleError
        // turns it back on.
        submitButton.setEnabled(false);
        loadingHelper.showWithMessage("Submitting request...", false);
        // Sends method "bank" with the reference and names the chosen payment option as text, for
        // example payment_detail_id:4.
        ApiService.getInstance(this).createPaymentRequest(token, amount, "bank", utr, null,
                "payment_detail_id:" + paymentDetailId, new DepositCallback(this));
    }

    /** Payment-request callback; its UI step runs through BankDepositRunnable (0 = success). */
    public static class DepositCallback implements ApiService.ApiCallback {
        private final BankDepositActivity activity;
        /**
         * response and error are set on the callback's thread before runOnUiThread posts the
         * runnable, which then reads them through handleSuccess or handleError.
         */
        private JSONObject response;
        private String error;

        DepositCallback(BankDepositActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject response) {
            this.response = response;
            activity.runOnUiThread(new BankDepositRunnable(this, 0));
        }

        @Override
        public void onError(String error) {
            this.error = error;
            activity.runOnUiThread(new BankDepositRunnable(this, 1));
        }

        /**
         * Leaves the button disabled; showResult receives the button and the status text to show
         * the outcome.
         */
        public static void handleSuccess(DepositCallback callback) {
            BankDepositActivity a = callback.activity;
            a.loadingHelper.dismiss();
            QRCodeDepositActivity.showResult(a, callback.response, a.submitButton, a.statusText);
        }

        public static void handleError(DepositCallback callback) {
            BankDepositActivity a = callback.activity;
            a.loadingHelper.dismiss();
            a.submitButton.setEnabled(true);
            Toast.makeText(a, callback.error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because the helper is still null if onCreate did not get that far.
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }
}
