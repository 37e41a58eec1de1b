/*
 * Collects a deposit amount and forwards it to a QR/UPI deposit screen or a bank-transfer deposit
 * screen, together with the first payment option loaded from the server. onCreate reads an
 * optional "amount" extra, builds the helpers, binds views and listeners, and then requests
 * payment details. The response fills the shared paymentDetails list and decides which of the two
 * cards is visible. Each card listener checks the typed amount on its own and will not go on until
 * the list holds at least one entry. The wallet header text is set when the views are bound and
 * again on every resume.
 */
package com.evveza.proplus;

import app.common.PaymentDetail;
import app.common.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManualDepositActivity extends AppCompatActivity {
    private static final String TAG = "ManualDepositActivity";

    // UI Elements
    private ImageView headerBack;
    private TextView headerTitle;
    private TextView headerWallet;
    private EditText amountInput;
    private CardView qrCodeCard;
    private CardView bankTransferCard;

    // Data
    private double depositAmount = 0;
    private List<PaymentDetail> paymentDetails = new ArrayList<>();

    // Helpers
    private AuthManager authManager;
    private ApiService apiService;
    private LoadingHelper loadingHelper;
    private AppConfig appConfig;

    @Override
    public void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_deposit);

        // Get data from intent
        depositAmount = getIntent().getDoubleExtra("amount", 0);
        // A missing extra or a zero or negative value leaves the amount at 0, which keeps the
        // input field empty so the user must type it.
        if (depositAmount <= 0) {
            depositAmount = 0; // Will be entered by user
        }

        // Initialize helpers
        authManager = AuthManager.getInstance(this);
        apiService = ApiService.getInstance(this);
        loadingHelper = new LoadingHelper(this);
        appConfig = AppConfig.getInstance(this);

        WalletBalanceHelper.refreshHeaderWallet(this);

        // Initialize UI
        initViews();
        // Listeners are attached before the load starts, so a tap that comes before the response
        // lands in the "not loaded yet" branch.
        setupClickListeners();
        
        // Load payment details
        loadPaymentDetails();
    }

    private void initViews() {
        headerBack = findViewById(R.id.header_back);
        headerTitle = findViewById(R.id.header_title);
        headerWallet = findViewById(R.id.header_wallet);
        amountInput = findViewById(R.id.amount_input);
        qrCodeCard = findViewById(R.id.qr_code_card);
        bankTransferCard = findViewById(R.id.bank_transfer_card);
        
        headerTitle.setText("Manual Deposit");
        
        // Set amount
        if (depositAmount > 0) {
            // The cast truncates toward zero, so an extra of 250.75 shows as "250". The card
            // listeners later parse this text, not depositAmount.
            amountInput.setText(String.valueOf((int)depositAmount));
        }

        updateWalletBalance();
    }

    private void setupClickListeners() {
        // Back button
        headerBack.setOnClickListener(v -> finish());

        // QR Code card
        qrCodeCard.setOnClickListener(v -> {
            Log.d(TAG, "[ManualPayment] QR Code card clicked");
            String amountStr = ViewUtils.getText(amountInput);
            // An empty field is rejected before parsing is tried.
            if (amountStr.isEmpty()) {
                Toast.makeText(this, "Please enter deposit amount", Toast.LENGTH_SHORT).show();
                return;
            }

            double amount;
            try {
                // parseDouble accepts decimals and forms such as "1e3" (1000.0). Text it rejects
                // goes to the catch, and zero or negative results are refused right after parsing.
                amount = Double.parseDouble(amountStr);
                if (amount <= 0) {
                    Toast.makeText(this, "Amount must be greater than 0", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!paymentDetails.isEmpty()) {
                // Only the first loaded entry is used; any later entries in the list are ignored.
                PaymentDetail payment = paymentDetails.get(0);
                Intent intent = new Intent(this, QRCodeDepositActivity.class);
                intent.putExtra("amount", amount);
                intent.putExtra("payment_detail_id", payment.id);
                // Parsed entries get their strings from optString with a "" fallback, so for
                // loaded entries this check and the upiId check pass and both extras are added
                // even when the response lacked the field.
                if (payment.qrCodeUrl != null) {
                    intent.putExtra("qr_code_url", payment.qrCodeUrl);
                }
                if (payment.upiId != null) {
                    intent.putExtra("upi_id", payment.upiId);
                }
                startActivity(intent);
            } else {
                Toast.makeText(this, "Payment details not loaded yet", Toast.LENGTH_SHORT).show();
            }
        });

        // Bank Transfer card
        bankTransferCard.setOnClickListener(v -> {
            // Uses the same validation as the QR card, but forwards bank_details instead of
            // qr_code_url.
            Log.d(TAG, "[ManualPayment] Bank Transfer card clicked");
            String amountStr = ViewUtils.getText(amountInput);
            if (amountStr.isEmpty()) {
                Toast.makeText(this, "Please enter deposit amount", Toast.LENGTH_SHORT).show();
                return;
            }

            double amount;
            try {
                amount = Double.parseDouble(amountStr);
                if (amount <= 0) {
                    Toast.makeText(this, "Amount must be greater than 0", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!paymentDetails.isEmpty()) {
                PaymentDetail payment = paymentDetails.get(0);
                Intent intent = new Intent(this, BankDepositActivity.class);
                intent.putExtra("amount", amount);
                intent.putExtra("payment_detail_id", payment.id);
                // As in the QR listener, loaded entries are non-null here, so the extra is always
                // put.
                if (payment.bankDetails != null) {
                    intent.putExtra("bank_details", payment.bankDetails);
                }
                if (payment.upiId != null) {
                    intent.putExtra("upi_id", payment.upiId);
                }
                startActivity(intent);
            } else {
                Toast.makeText(this, "Payment details not loaded yet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateWalletBalance() {
        // findViewById returns null when the layout lacks the view, and in that case the update is
        // skipped.
        if (headerWallet != null) {
            WalletBalanceHelper.setWalletText(headerWallet, this);
        }
    }

    private void loadPaymentDetails() {
        Log.d(TAG, "[ManualPayment] loadPaymentDetails called");
        
        String sessionToken = authManager.getSessionToken();
        // Without a token the screen closes before any request is made.
        if (sessionToken == null) {
            Log.e(TAG, "[ManualPayment] Session token is null");
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String userId = authManager.getUserId();
        // A null or empty user id is replaced by the session token, so the request still carries a
        // value in that argument.
        if (userId == null || userId.isEmpty()) {
            Log.w(TAG, "[ManualPayment] User ID not found, using session token");
            userId = sessionToken;
        }

        loadingHelper.showWithMessage("Loading payment details...", false);
        
        apiService.getManualPaymentDetailsForUser(sessionToken, userId, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Dismissing first closes the loader on every parse outcome, including the catch
                // path.
                loadingHelper.dismiss();
                Log.d(TAG, "[ManualPayment] Payment details response received");
                
                try {
                    // A missing "success" key counts as failure.
                    boolean success = response.optBoolean("success", false);
                    if (success) {
                        JSONArray dataArray = response.optJSONArray("data");
                        // A missing or empty "data" array leaves the previous list and the card
                        // visibility unchanged.
                        if (dataArray != null && dataArray.length() > 0) {
                            // Clearing before refilling keeps a repeated load from adding to the
                            // earlier entries.
                            paymentDetails.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject paymentJson = dataArray.getJSONObject(i);
                                PaymentDetail payment = new PaymentDetail();
                                // An entry without "id" is given 0.
                                payment.id = paymentJson.optInt("id", 0);
                                payment.qrCodeUrl = paymentJson.optString("qr_code", "");
                                payment.upiId = paymentJson.optString("upi_id", "");
                                payment.bankDetails = paymentJson.optString("bank_details", "");
                                paymentDetails.add(payment);
                            }
                            Log.d(TAG, "[ManualPayment] Loaded " + paymentDetails.size() + " payment details");
                            displayPaymentDetails();
                        } else {
                            Log.w(TAG, "[ManualPayment] No payment details in response");
                            Toast.makeText(ManualDepositActivity.this, "No payment options available", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = response.optString("msg", "Failed to load payment details");
                        Log.w(TAG, "[ManualPayment] API error: " + msg);
                        Toast.makeText(ManualDepositActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[ManualPayment] Error parsing payment details", e);
                    Toast.makeText(ManualDepositActivity.this, "Error loading payment details", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                loadingHelper.dismiss();
                Log.e(TAG, "[ManualPayment] API error: " + error);
                Toast.makeText(ManualDepositActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows or hides each card based on the first entry only. A GONE card cannot be tapped, so its
     * listener never runs.
     */
    private void displayPaymentDetails() {
        if (paymentDetails.isEmpty()) {
            return;
        }
        
        // Use the first payment detail
        PaymentDetail payment = paymentDetails.get(0);
        
        Log.d(TAG, "[ManualPayment] Displaying payment detail - ID: " + payment.id);
        
        // Check which payment methods are available
        boolean hasQrOrUpi = (payment.qrCodeUrl != null && !payment.qrCodeUrl.isEmpty()) ||
                           (payment.upiId != null && !payment.upiId.isEmpty());
        // Example: qr_code "" and upi_id "x" make hasQrOrUpi true, so the QR card shows;
        // bank_details "" hides the bank card.
        boolean hasBankDetails = payment.bankDetails != null && !payment.bankDetails.isEmpty();
        
        if (hasQrOrUpi) {
            qrCodeCard.setVisibility(android.view.View.VISIBLE);
            Log.d(TAG, "[ManualPayment] QR/UPI method available");
        } else {
            qrCodeCard.setVisibility(android.view.View.GONE);
            Log.d(TAG, "[ManualPayment] QR/UPI method not available");
        }
        
        if (hasBankDetails) {
            bankTransferCard.setVisibility(android.view.View.VISIBLE);
            Log.d(TAG, "[ManualPayment] Bank transfer method available");
        } else {
            bankTransferCard.setVisibility(android.view.View.GONE);
            Log.d(TAG, "[ManualPayment] Bank transfer method not available");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again when the user comes back from a deposit screen, so the balance text is set
        // anew.
        updateWalletBalance();
    }
}
