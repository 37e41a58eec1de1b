/*
 * Shows a payee's QR image and UPI id for a fixed amount, lets the user open a UPI app with a
 * prefilled payment link, and then sends the typed payment reference to
 * ApiService.createPaymentRequest. onCreate reads the intent extras into fields that openUpiApp
 * and submit read later. The answer comes back through QRCodeDepositCallback, which calls
 * onRequestResult or onRequestError on the UI thread. The success path ends in showResult, a
 * static helper also used by the bank screen, which chooses between a status line and a list of
 * server errors.
 */
package com.evveza.proplus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

/**
 * Manual deposit by QR code / UPI id: shows the payee, the user pays outside the app and submits
 * the payment's reference (UTR) as a payment request, which the admin then approves.
 * Extras: amount (double), payment_detail_id (int), qr_code_url, upi_id.
 */
public class QRCodeDepositActivity extends AppCompatActivity {
    /**
     * Zero when the extra is missing; it is sent unchanged both in the UPI link and in the payment
     * request.
     */
    private double amount;
    private int paymentDetailId;
    private String upiId;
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
        setContentView(R.layout.activity_qr_code_deposit);
        amount = getIntent().getDoubleExtra("amount", 0);
        paymentDetailId = getIntent().getIntExtra("payment_detail_id", 0);
        String qrUrl = getIntent().getStringExtra("qr_code_url");
        upiId = getIntent().getStringExtra("upi_id");
        loadingHelper = new LoadingHelper(this);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.wallet_qr_deposit);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        WalletBalanceHelper.refreshHeaderWallet(this);
        ((TextView) findViewById(R.id.qr_amount_text)).setText(getString(R.string.wallet_pay_amount, String.format(java.util.Locale.US, "%.2f", amount)));

        ImageView qrImage = findViewById(R.id.qr_code_image);
        if (qrUrl != null && !qrUrl.isEmpty()) {
            // Relative paths are joined to the API host root; the startsWith("http") test also
            // passes https URLs through unchanged.
            String full = qrUrl.startsWith("http") ? qrUrl : ApiService.getHostRoot() + qrUrl;
            Glide.with(this).load(full).into(qrImage);
        } else {
            qrImage.setVisibility(View.GONE);
        }
        TextView upiText = findViewById(R.id.upi_id_text);
        Button payUpi = findViewById(R.id.pay_upi_button);
        // Without a UPI id both the label and the pay button are hidden, so openUpiApp only runs
        // with a non-empty upiId.
        if (upiId != null && !upiId.isEmpty()) {
            upiText.setText(getString(R.string.wallet_upi_id, upiId));
            payUpi.setOnClickListener(v -> openUpiApp());
        } else {
            upiText.setVisibility(View.GONE);
            payUpi.setVisibility(View.GONE);
        }
        utrInput = findViewById(R.id.utr_input);
        statusText = findViewById(R.id.status_text);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(v -> submit());
    }

    private void openUpiApp() {
        Uri uri = new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", getString(R.string.app_name))
                .appendQueryParameter("am", String.format(java.util.Locale.US, "%.2f", amount))
                .appendQueryParameter("cu", "INR")
                .build();
        try {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "Pay with"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.wallet_no_upi_app, Toast.LENGTH_LONG).show();
        }
    }

    private void submit() {
        // The text is trimmed before the length check, so " 12345 " counts as five characters and
        // is refused.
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
        // The button is disabled before the call so a second tap cannot send another request; only
        // the failure paths enable it again.
        submitButton.setEnabled(false);
        loadingHelper.showWithMessage("Submitting request...", false);
        // The method is fixed to "upi", and the chosen payee goes in as a note such as
        // "payment_detail_id:3"; the id is 0 if the extra was absent.
        ApiService.getInstance(this).createPaymentRequest(token, amount, "upi", utr, null,
                "payment_detail_id:" + paymentDetailId, new QRCodeDepositCallback(this));
    }

    /** Shows the request's status (pending until the admin approves it). */
    void onRequestResult(JSONObject response) {
        loadingHelper.dismiss();
        showResult(this, response, submitButton, statusText);
    }

    void onRequestError(String error) {
        loadingHelper.dismiss();
        submitButton.setEnabled(true);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /** Shared by the QR and bank screens: success shows the status, failure the server's reasons. */
    static void showResult(AppCompatActivity activity, JSONObject response, Button submit, TextView statusText) {
        // On success the button stays disabled from submit(). The status falls back to "pending"
        // when data or its status is missing, and the toast prefers the server's msg.
        if (response.optBoolean("success", false)) {
            JSONObject data = response.optJSONObject("data");
            String status = data != null ? data.optString("status", "pending") : "pending";
            String msg = response.optString("msg", "");
            statusText.setText(activity.getString(R.string.wallet_request_status, status));
            Toast.makeText(activity, msg.isEmpty() ? activity.getString(R.string.wallet_request_submitted) : msg, Toast.LENGTH_LONG).show();
            return;
        }
        submit.setEnabled(true);
        // The failure text starts with msg, else message, then adds every string of every array
        // under errors on its own line; e.g. msg "Invalid" with errors {"utr":["already used"]}
        // gives "Invalid\nalready used".
        StringBuilder sb = new StringBuilder(response.optString("msg", response.optString("message", "")));
        JSONObject errors = response.optJSONObject("errors");
        if (errors != null) {
            java.util.Iterator<String> keys = errors.keys();
            while (keys.hasNext()) {
                org.json.JSONArray arr = errors.optJSONArray(keys.next());
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    if (sb.length() > 0) sb.append("\n");
                    sb.append(arr.optString(i));
                }
            }
        }
        // The generic failure text appears only when neither a message nor any error entry was
        // found.
        if (sb.length() == 0) sb.append(activity.getString(R.string.wallet_request_failed));
        statusText.setText(sb.toString());
        Toast.makeText(activity, sb.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Releases the loader created in onCreate; the null check covers a destroy that happens
        // before that assignment.
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }
}
