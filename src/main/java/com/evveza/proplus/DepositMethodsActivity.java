/*
 * Lets the user pick a deposit method for an amount received as the "amount" string extra.
 * loadDepositMethods adds one button for each method whose AppConfig flag is "1" to three section
 * containers, and reveals a section only when it gets a button; a toast reports when none are
 * enabled. Tapping a button validates the amount and returns the method type, gateway slug,
 * display name and the amount as a double to the calling activity through setResult, then
 * finishes.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class DepositMethodsActivity extends AppCompatActivity {

    private static final String TAG = "DepositMethodsActivity";
    
    private ImageView backButton;
    private LinearLayout directUpiContainer;
    private LinearLayout webGatewayContainer;
    private LinearLayout manualPaymentContainer;
    private TextView directUpiLabel;
    private TextView webGatewayLabel;
    private TextView manualPaymentLabel;
    
    private AppConfig appConfig;
    private AuthManager authManager;
    /**
     * Stays empty unless the intent carries "amount". getStringExtra can still return null, which
     * handleMethodSelection treats like empty.
     */
    private String selectedAmount = "";
    

    @Override
    public void attachBaseContext(Context newBase) {
        // Apply locale before everything else
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_methods);
        
        // Get amount from intent
        if (getIntent().hasExtra("amount")) {
            selectedAmount = getIntent().getStringExtra("amount");
        }
        
        // Initialize managers
        appConfig = AppConfig.getInstance(this);
        authManager = AuthManager.getInstance(this);
        
        // The views must be found before loadDepositMethods fills and reveals the containers.
        initializeViews();
        setupClickListeners();
        loadDepositMethods();
    }
    
    private void initializeViews() {
        backButton = findViewById(R.id.back_button);
        directUpiContainer = findViewById(R.id.direct_upi_container);
        webGatewayContainer = findViewById(R.id.web_gateway_container);
        manualPaymentContainer = findViewById(R.id.manual_payment_container);
        directUpiLabel = findViewById(R.id.direct_upi_label);
        webGatewayLabel = findViewById(R.id.web_gateway_label);
        manualPaymentLabel = findViewById(R.id.manual_payment_label);
    }
    
    private void setupClickListeners() {
        backButton.setOnClickListener(this::onBackClicked);
    }
    
    private void loadDepositMethods() {
        // Clear existing views
        directUpiContainer.removeAllViews();
        webGatewayContainer.removeAllViews();
        manualPaymentContainer.removeAllViews();
        
        // Add sections based on app configuration
        int directUpiCount = 0;
        int webGatewayCount = 0;
        int manualPaymentCount = 0;
        
        // Direct UPI Transactions
        if ("1".equals(appConfig.getDirectUpi())) {
            if ("1".equals(appConfig.getDirectPaytm())) {
                createMethodButton(directUpiContainer, "Paytm", "direct_paytm", "paytm");
                directUpiCount++;
            }
            if ("1".equals(appConfig.getDirectGpay())) {
                createMethodButton(directUpiContainer, "Google Pay", "direct_gpay", "gpay");
                directUpiCount++;
            }
            if ("1".equals(appConfig.getDirectPhonepe())) {
                createMethodButton(directUpiContainer, "PhonePe", "direct_phonepe", "phonepe");
                directUpiCount++;
            }
        }
        
        // Web Gateway Transactions
        if ("1".equals(appConfig.getImbGateway())) {
            createMethodButton(webGatewayContainer, "IMB Gateway", "web_gateway", "imbgateway");
            webGatewayCount++;
        }
        if ("1".equals(appConfig.getUpiGateway())) {
            createMethodButton(webGatewayContainer, "UPI Gateway", "web_gateway", "upigateway");
            webGatewayCount++;
        }
        if ("1".equals(appConfig.getPayKuber())) {
            createMethodButton(webGatewayContainer, "PayKuber", "web_gateway", "paykuber");
            webGatewayCount++;
        }
        if ("1".equals(appConfig.getPayminati())) {
            createMethodButton(webGatewayContainer, "PayMinati", "web_gateway", "payminati");
            webGatewayCount++;
        }
        if ("1".equals(appConfig.getWorldpayPayin())) {
            createMethodButton(webGatewayContainer, "WorldPay", "web_gateway", "worldpay");
            webGatewayCount++;
        }
        
        // Manual Payment Method
        if ("1".equals(appConfig.getManualPaymentSystem())) {
            createMethodButton(manualPaymentContainer, "Manual Payment (QR/Bank)", "manual_payment", "manual");
            manualPaymentCount++;
        }
        
        // Show/hide labels based on content
        if (directUpiCount > 0) {
            directUpiLabel.setVisibility(View.VISIBLE);
            directUpiContainer.setVisibility(View.VISIBLE);
        }
        if (webGatewayCount > 0) {
            webGatewayLabel.setVisibility(View.VISIBLE);
            webGatewayContainer.setVisibility(View.VISIBLE);
        }
        if (manualPaymentCount > 0) {
            manualPaymentLabel.setVisibility(View.VISIBLE);
            manualPaymentContainer.setVisibility(View.VISIBLE);
        }
        
        // The toast only informs the user: the screen stays open, and only the back button does
        // anything.
        if (directUpiCount == 0 && webGatewayCount == 0 && manualPaymentCount == 0) {
            Toast.makeText(this, "No deposit methods available", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Builds a clickable row with the method name on the left and an arrow on the right, adds it
     * to container, and binds its click to handleMethodSelection with this method's values.
     */
    private void createMethodButton(LinearLayout container, String methodName, String communicator, String slug) {
        LinearLayout button = new LinearLayout(this);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Density converts dp to pixels. At density 2.0 the 16 dp padding is 32 px on each side
        // and the 8 dp bottom margin below is 16 px. The int cast drops fractions, so at density
        // 1.75 the padding is 16 × 1.75 = 28 px.
        button.setPadding((int)(16 * getResources().getDisplayMetrics().density), 
                        (int)(16 * getResources().getDisplayMetrics().density), 
                        (int)(16 * getResources().getDisplayMetrics().density), 
                        (int)(16 * getResources().getDisplayMetrics().density));
        button.setBackgroundResource(R.drawable.button_round_primary);
        button.setClickable(true);
        button.setFocusable(true);
        button.setForeground(getResources().getDrawable(android.R.drawable.list_selector_background));
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.bottomMargin = (int)(8 * getResources().getDisplayMetrics().density);
        button.setLayoutParams(params);
        
        TextView methodText = new TextView(this);
        methodText.setText(methodName);
        methodText.setTextSize(16);
        methodText.setTextColor(getResources().getColor(R.color.black));
        methodText.setTypeface(methodText.getTypeface(), android.graphics.Typeface.BOLD);
        // Width 0 with weight 1 makes the name take all the width the arrow leaves, which pushes
        // the arrow to the row's end.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        methodText.setLayoutParams(textParams);
        
        TextView arrowText = new TextView(this);
        arrowText.setText("→");
        arrowText.setTextSize(20);
        arrowText.setTextColor(getResources().getColor(R.color.black));
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        arrowText.setLayoutParams(arrowParams);
        
        button.addView(methodText);
        button.addView(arrowText);
        
        // The lambda captures this call's arguments, so each row reports its own method.
        button.setOnClickListener(v -> handleMethodSelection(communicator, slug, methodName));
        
        container.addView(button);
    }
    
    /**
     * Runs on a row tap. A missing or unparsable amount finishes without setResult, so the caller
     * gets RESULT_CANCELED. Only a parsable amount returns RESULT_OK.
     */
    private void handleMethodSelection(String communicator, String slug, String methodName) {
        // Validate amount
        if (selectedAmount == null || selectedAmount.isEmpty()) {
            Toast.makeText(this, "Please enter amount first", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        double amount;
        try {
            // Accepts any text Double.parseDouble accepts, so "250.50" becomes 250.5, and the
            // value is passed on unchanged.
            amount = Double.parseDouble(selectedAmount);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid amount", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Return result to caller activity
        android.content.Intent resultIntent = new android.content.Intent();
        resultIntent.putExtra("method_type", communicator);
        resultIntent.putExtra("gateway_type", slug);
        resultIntent.putExtra("method_name", methodName);
        resultIntent.putExtra("amount", amount);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    
    /**
     * Closes without a result, which the caller sees as RESULT_CANCELED.
     */
    private void onBackClicked(View view) {
        finish();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
