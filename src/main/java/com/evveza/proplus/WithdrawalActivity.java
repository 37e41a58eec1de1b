/*
 * Runs the wallet withdrawal screen: it shows the cached wallet balance, fetches withdrawal
 * settings and history through ApiService, builds quick-amount buttons, validates an entered
 * amount against configured limits and the balance, and submits a request after a confirmation
 * dialog. onCreate reads the session, binds views and starts three loads; each API callback moves
 * to the UI thread and hands the JSON to a parse method that stores results in fields and
 * refreshes the views. The settings response decides whether the screen jumps to
 * PaymentDetailsActivity or shows a one-time info popup. AppConfig's withdraw-disable flag is
 * re-checked before navigating to payment details and before validating an amount. The popup and
 * navigation flags are shared between parsing, dialogs and onResume, and they decide whether
 * reloads and automatic navigation happen again.
 */
package com.evveza.proplus;

import androidx.core.content.ContextCompat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen state in fields; the nested static callback and task classes keep a reference
 * to this activity and call its private methods, so they read and write that state directly.
 */
public class WithdrawalActivity extends AppCompatActivity {

    /**
     * Also used as the log tag by the static nested classes.
     */
    private static final String TAG = "WithdrawalActivity";
    
    // UI Components
    private ImageView backButton;
    /**
     * Summary cards; every use is null-checked, so a layout without one of them just leaves that
     * value unshown.
     */
    private TextView withdrawableBalance, monthlyWithdrawals, pendingAmount;
    /**
     * Set to null in initializeViews and guarded at every use, so the code that writes rules,
     * timing or bank-status text does nothing on this screen.
     */
    private TextView withdrawRulesText, withdrawTimingText, bankDetailsStatusText;
    /**
     * Also null here, so setupClickListeners attaches no listener to it and the show/hide
     * bank-details helpers only change the withdraw button.
     */
    private Button addBankDetailsButton;
    /**
     * The text processWithdrawal parses; quick-amount buttons write into it and a successful
     * request clears it.
     */
    private EditText withdrawalAmountInput;
    /**
     * Parent of the rows of quick-amount buttons built by QuickAmountButtonsTask; emptied before
     * each rebuild.
     */
    private LinearLayout quickAmountsContainer;
    /**
     * Its enabled state is changed by showLoading, request submission, the request callbacks and
     * the bank-details helpers; whichever runs last decides.
     */
    private Button withdrawButton;
    /**
     * Shows at most five entries from the history response through WithdrawalHistoryAdapter.
     */
    private RecyclerView withdrawalHistoryRecycler;
    /**
     * Opens WithdrawalHistoryActivity for the full list.
     */
    private TextView viewAllWithdrawals;
    
    // Data
    private List<WithdrawalItem> recentWithdrawals;
    /**
     * Created up front because parseWithdrawInfoResponse clears it before refilling; it holds raw
     * strings that are parsed to numbers only when the buttons are built.
     */
    private List<String> quickWithdrawAmounts = new java.util.ArrayList<>();
    /**
     * Stays false until the info response arrives, so a tap on withdraw before then takes the
     * missing-details path.
     */
    private boolean bankDetailsAvailable = false;
    /**
     * These strings start empty rather than null, and optString with an empty default keeps them
     * non-null after parsing, so the isEmpty checks in the UI and dialog code need no null guard.
     */
    private String withdrawFrom = "";
    private String withdrawTo = "";
    private String withdrawRules = "";
    private String withdrawPopupInfo = "";
    /**
     * Non-null only when the info response reports details and carries a bank_details object; the
     * confirmation dialog reads the phonepe, paytm, gpay and acno keys from it.
     */
    private JSONObject bankDetails = null;
    /**
     * Parsed from AppConfig's wallet string or from a request response; 0.0 whenever the value is
     * missing or unreadable.
     */
    private double currentWalletBalance = 0.0;
    
    // API & Auth
    private ApiService apiService;
    private AuthManager authManager;
    private AppConfig appConfig;
    /**
     * Read once in getSessionData; each API entry point returns without calling out when it is
     * null or empty.
     */
    private String sessionToken;
    /**
     * Falls back to 1 when the stored ID is missing or not a number.
     */
    private int userId;
    
    // Loading Helper
    private LoadingHelper loadingHelper;
    
    // Popup dialog tracking
    private androidx.appcompat.app.AlertDialog withdrawalPopupDialog = null;
    /**
     * True from just before the popup is shown until it closes; during that time it blocks a
     * second popup and onResume reloads.
     */
    private boolean isPopupDialogShowing = false;
    private boolean hasShownPopupDialog = false;  // Track if popup dialog has been shown in current session
    private boolean hasNavigatedToPaymentDetails = false;  // Track if we've already navigated to PaymentDetailsActivity

    /**
     * Wraps the base context in the one LocaleHelper.setLocale returns before the activity
     * attaches, so resources resolve through that context from the start.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_screen);

        // Initialize API and Auth Manager
        apiService = ApiService.getInstance(this);
        // The three singletons must be set before getSessionData and the load methods, which all
        // read them.
        authManager = AuthManager.getInstance(this);
        appConfig = AppConfig.getInstance(this);

        // Initialize loading helper
        loadingHelper = new LoadingHelper(this);

        // Get session token and user ID
        getSessionData();

        // Views must be bound before listeners and the entry animation run, because both
        // dereference backButton without a null check.
        initializeViews();
        setupClickListeners();
        setupAnimations();
        
        // Check if withdrawal is disabled and prevent access
        checkWithdrawalDisabled();
        
        // These loads still run when the disabled dialog has just been shown; that dialog cannot
        // be cancelled and its OK finishes the activity. loadWalletBalance reads AppConfig at
        // once, while the other two return through callbacks in either order.
        loadWalletBalance();
        loadWithdrawInfo();
        loadWithdrawalHistory();
    }

    /**
     * When the token is missing it toasts and calls finish(), but finish() only schedules the
     * close: onCreate carries on, and the load methods then return early on the same empty-token
     * check.
     */
    private void getSessionData() {
        // Get session token
        sessionToken = authManager.getSessionToken();
        
        // Get user ID - falls back to the default ID only when it is missing or unreadable
        try {
            // Example: " 42 " trims to 42; "abc" throws NumberFormatException, which the catch
            // below turns into 1.
            String userIdStr = authManager.getUserId();
            if (userIdStr != null && !userIdStr.isEmpty()) {
                userId = Integer.parseInt(userIdStr.trim());
                Log.d(TAG, "Using user ID: " + userId);
            } else {
                userId = 1;
                Log.d(TAG, "No user ID found, using default: " + userId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting user ID", e);
            userId = 1;
        }
        
        // Validate session
        if (sessionToken == null || sessionToken.isEmpty()) {
            Log.e(TAG, "Session token is null or empty");
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Binds the summary, input and list views and gives the adapter the same list object stored in
     * recentWithdrawals, so later in-place changes to that list are what the adapter draws.
     */
    private void initializeViews() {
        backButton = findViewById(R.id.back_button);
        // Summary cards
        withdrawableBalance = findViewById(R.id.withdrawable_balance);
        monthlyWithdrawals = findViewById(R.id.monthly_withdrawals);
        pendingAmount = findViewById(R.id.pending_amount);
        
        // Withdraw rules and timing views are not used on this screen
        withdrawRulesText = null;
        withdrawTimingText = null;
        
        // Bank details
        bankDetailsStatusText = null;
        addBankDetailsButton = null;
        
        // Amount selection
        withdrawalAmountInput = findViewById(R.id.withdrawal_amount_input);
        quickAmountsContainer = findViewById(R.id.quick_amounts_container);
        
        // Withdraw button
        withdrawButton = findViewById(R.id.withdraw_button);
        
        // Recent withdrawals
        withdrawalHistoryRecycler = findViewById(R.id.withdrawal_history_recycler);
        viewAllWithdrawals = findViewById(R.id.view_all_withdrawals);
        
        // Initialize data
        recentWithdrawals = new java.util.ArrayList<>();
        
        // Initialize RecyclerView
        if (withdrawalHistoryRecycler != null) {
            // A RecyclerView lays out no items until it has a layout manager.
            withdrawalHistoryRecycler.setLayoutManager(new LinearLayoutManager(this));
            WithdrawalHistoryAdapter adapter = new WithdrawalHistoryAdapter(recentWithdrawals);
            withdrawalHistoryRecycler.setAdapter(adapter);
        }
    }

    /**
     * backButton is not null-checked, so the layout must contain back_button; the other listeners
     * are skipped when their view is absent.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(v -> onBackClick(this, v));
        
        if (withdrawButton != null) {
            withdrawButton.setOnClickListener(v -> onWithdrawClick(v));
        }
        
        if (viewAllWithdrawals != null) {
            viewAllWithdrawals.setOnClickListener(v -> onViewAllClick(v));
        }
        
        if (addBankDetailsButton != null) {
            addBankDetailsButton.setOnClickListener(v -> onAddBankDetailsClick(v));
        }
    }

    /**
     * Animation failures are logged and ignored so they cannot stop onCreate.
     */
    private void setupAnimations() {
        try {
            animateEntry();
        } catch (Exception e) {
            Log.w(TAG, "Error setting up animations", e);
        }
    }

    /**
     * Quick 80 ms press pulse that shrinks both axes to 90% and back; used by the back, withdraw,
     * view-all and quick-amount taps.
     */
    private void animateButtonClick(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(80);
        animatorSet.start();
    }
    
    /**
     * Softer variant of the press pulse: 95% over 100 ms.
     */
    private void animateCardClick(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.95f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    /**
     * Animates the view that contains the back button as the header. Alpha and offset are applied
     * before starting, so the first frame already shows it hidden and 100 px up; if the parent is
     * not a View nothing happens.
     */
    private void animateEntry() {
        // Get the header view (parent of back button)
        View header = null;
        ViewParent parent = backButton.getParent();
        if (parent instanceof View) {
            header = (View) parent;
        }
        
        if (header != null) {
            header.setAlpha(0f);
            header.setTranslationY(-100f);
            
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(header, "alpha", 0f, 1f);
            ObjectAnimator slideDown = ObjectAnimator.ofFloat(header, "translationY", -100f, 0f);
            
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(fadeIn, slideDown);
            animatorSet.setDuration(400);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
        }
    }

    /**
     * Reads the cached wallet string from AppConfig with no network call. Every failure (no
     * config, null or empty string, unparsable text) ends with 0.0 and still refreshes the card,
     * so it never keeps an older value.
     */
    private void loadWalletBalance() {
        if (appConfig != null) {
            String wallet = appConfig.getWallet();
            if (wallet != null && !wallet.isEmpty()) {
                try {
                    // Example: "1250.5" gives 1250.5 and a card reading ₹1250.50; "12,50" fails to
                    // parse and the card shows ₹0.00.
                    currentWalletBalance = Double.parseDouble(wallet);
                    updateBalanceDisplay();
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error parsing wallet balance", e);
                    currentWalletBalance = 0.0;
                    updateBalanceDisplay();
                }
            } else {
                currentWalletBalance = 0.0;
                updateBalanceDisplay();
            }
        } else {
            currentWalletBalance = 0.0;
            updateBalanceDisplay();
        }
    }

    /**
     * Starts the asynchronous info fetch. The loading overlay shown here is hidden by the callback
     * side on every outcome: inside the parse method on success, or by WithdrawalInfoCallback on a
     * parse failure or API error.
     */
    private void loadWithdrawInfo() {
        if (apiService == null || sessionToken == null || sessionToken.isEmpty()) {
            Log.e(TAG, "API service or session token not available");
            Toast.makeText(this, "Unable to load withdrawal information. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Log.d(TAG, "Loading withdrawal info for user ID: " + userId);
        
        // Show loading
        showLoading(true);
        
        // Call API
        apiService.getWithdrawInfo(sessionToken, userId, new WithdrawalInfoCallback(this));
    }

    /**
     * Two decimals, so 1250.5 shows as ₹1250.50; String.format uses the default locale, so the
     * decimal separator follows the device setting.
     */
    private void updateBalanceDisplay() {
        if (withdrawableBalance != null) {
            withdrawableBalance.setText(String.format("₹%.2f", currentWalletBalance));
        }
    }

    /**
     * Both target views are null on this screen, so neither branch runs; the rules HTML is shown
     * in the confirmation dialog.
     */
    private void updateUIWithWithdrawInfo() {
        // Update withdraw rules
        if (withdrawRulesText != null && !withdrawRules.isEmpty()) {
            // Render HTML content for withdraw rules
            withdrawRulesText.setText(android.text.Html.fromHtml(withdrawRules, 
                    android.text.Html.FROM_HTML_MODE_COMPACT));
        }
        
        // Update withdraw timing
        if (withdrawTimingText != null) {
            // Both ends of the window must be present to show the range; otherwise the generic
            // prompt is used.
            if (!withdrawFrom.isEmpty() && !withdrawTo.isEmpty()) {
                withdrawTimingText.setText("Withdrawal available from " + withdrawFrom + " to " + withdrawTo);
            } else {
                withdrawTimingText.setText("Check withdrawal timing");
            }
        }
    }

    /**
     * removeAllViews runs at once while the rebuild waits in the queue, so the container is
     * briefly empty between the two; clearing here keeps a reload after onResume from stacking a
     * second set of buttons.
     */
    private void setupQuickAmountButtons() {
        // Setup quick amount buttons - Wrap in post to ensure container is laid out
        if (quickAmountsContainer != null && quickWithdrawAmounts != null && !quickWithdrawAmounts.isEmpty()) {
            // Clear existing buttons first
            quickAmountsContainer.removeAllViews();
            
            // Use post to ensure layout is complete before creating buttons
            quickAmountsContainer.post(new QuickAmountButtonsTask(this));
        } else {
            // An info response whose quick_withdraw_amounts array is present but empty also lands
            // here, leaving the screen without quick buttons.
            Log.w(TAG, "Cannot setup quick amount buttons: container or amounts are null/empty");
        }
    }

    /**
     * With the prompt views null on this screen, only the withdraw button is affected, and a later
     * showLoading(false) enables it again.
     */
    private void showBankDetailsMissing() {
        if (bankDetailsStatusText != null) {
            bankDetailsStatusText.setVisibility(View.VISIBLE);
            bankDetailsStatusText.setText("Please add your bank or UPI details to withdraw funds");
        }
        if (addBankDetailsButton != null) {
            addBankDetailsButton.setVisibility(View.VISIBLE);
        }
        if (withdrawButton != null) {
            withdrawButton.setEnabled(false);
        }
    }

    /**
     * Counterpart of showBankDetailsMissing; called from parseWithdrawInfoResponse once the
     * response reports details.
     */
    private void hideBankDetailsMissing() {
        if (bankDetailsStatusText != null) {
            bankDetailsStatusText.setVisibility(View.GONE);
        }
        if (addBankDetailsButton != null) {
            addBankDetailsButton.setVisibility(View.GONE);
        }
        if (withdrawButton != null) {
            withdrawButton.setEnabled(true);
        }
    }

    /**
     * Single way into PaymentDetailsActivity, used by auto-navigation, the withdraw path and error
     * mapping. It re-reads the disable flag each time: any non-null value other than "0" blocks
     * navigation and shows the disabled dialog, whose OK finishes this screen, while a null flag
     * counts as enabled.
     */
    private void navigateToAddBankDetails() {
        // Check if withdrawal is disabled
        if (appConfig != null) {
            String disableFlag = appConfig.getWithdrawDisable();
            if (disableFlag != null && !disableFlag.equals("0")) {
                // Withdrawal is disabled - prevent navigation and show alert
                Log.d(TAG, "Withdrawal is disabled - preventing navigation to payment details");
                String disableMsg = appConfig.getWithdrawDisableMsg();
                showWithdrawalDisabledDialog(disableMsg);
                return;
            }
        }
        
        // Navigate directly to payment details activity
        Log.d(TAG, "Navigating to payment details screen (Bank + UPI)");
        Intent intent = new Intent(this, PaymentDetailsActivity.class);
        // No result is awaited; coming back triggers onResume, which reloads everything unless the
        // popup has already been shown.
        startActivity(intent);
    }

    private void showWithdrawalMethod(String method) {
        Toast.makeText(this, "Selected: " + method, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Fetches history without the loading overlay; failures only show up as zeroed totals. Called
     * on create, on resume and after a successful request.
     */
    private void loadWithdrawalHistory() {
        if (apiService == null || sessionToken == null || sessionToken.isEmpty()) {
            Log.e(TAG, "API service or session token not available for withdrawal history");
            return;
        }
        
        Log.d(TAG, "Loading withdrawal history for user ID: " + userId);
        
        // Call API
        apiService.getWithdrawHistory(sessionToken, userId, new WithdrawalHistoryCallback(this));
    }
    
    /**
     * Mask account number - show only last 4 digits
     * Example: "1234567890" -> "****7890"
     */
    private String maskAccountNumber(String accountNumber) {
        // Null and strings shorter than four characters come back unchanged, so "123" is shown in
        // full; any longer value becomes four stars plus its last four characters.
        if (accountNumber == null || accountNumber.length() < 4) {
            return accountNumber;
        }
        String lastFour = accountNumber.substring(accountNumber.length() - 4);
        return "****" + lastFour;
    }
    
    /**
     * Mask UPI ID - show first 2 characters and domain, hide middle part
     * Example: "abcdef@upi" -> "ab***@upi"
     */
    private String maskUpiId(String upiId) {
        // Null or under four characters: returned unmasked.
        if (upiId == null || upiId.length() < 4) {
            return upiId;
        }
        
        // Split UPI ID by @
        if (upiId.contains("@")) {
            // Exactly one @ is needed. "a@b@c" splits into three parts and falls through to the
            // last-four form, "****@b@c"; "name@" splits into one part (trailing empty strings are
            // dropped) and becomes "****ame@".
            String[] parts = upiId.split("@");
            if (parts.length == 2) {
                String prefix = parts[0];
                String domain = parts[1];
                
                // A prefix of one or two characters is hidden entirely: "ab@bank" becomes
                // "***@bank", while "abc@bank" becomes "ab***@bank".
                if (prefix.length() > 2) {
                    String visiblePrefix = prefix.substring(0, 2);
                    return visiblePrefix + "***@" + domain;
                } else {
                    return "***@" + domain;
                }
            }
        }
        
        // Otherwise show only the last 4 characters
        String lastFour = upiId.substring(upiId.length() - 4);
        // Reached for values without @ or with the wrong number of parts; the length check above
        // guarantees at least four characters here.
        return "****" + lastFour;
    }

    /**
     * Parse withdraw info response from backend
     */
    private void parseWithdrawInfoResponse(JSONObject jsonResponse) throws JSONException {
        // Runs on the UI thread through WithdrawalInfoCallback. It stores every field first, then
        // refreshes the views, rebuilds the quick buttons and hides the overlay, and only then
        // chooses between staying, navigating to payment details or showing the popup; the early
        // returns below come after the overlay is already hidden.
        Log.d(TAG, "Parsing withdraw info response: " + jsonResponse.toString());
        
        // Check success status
        boolean success = jsonResponse.optBoolean("success", false);
        
        // success=false is only logged; the fields below are still read, with the optString and
        // optBoolean defaults filling any missing keys.
        if (!success) {
            Log.w(TAG, "Withdraw info returned success: false");
        }
        
        // Extract basic info
        withdrawRules = jsonResponse.optString("content", "");
        withdrawFrom = jsonResponse.optString("withdrawFrom", "");
        withdrawTo = jsonResponse.optString("withdrawTo", "");
        withdrawPopupInfo = jsonResponse.optString("withdrawPopupInfo", "");
        bankDetailsAvailable = jsonResponse.optBoolean("bank_details_available", false);
        
        // Extract quick withdraw amounts
        quickWithdrawAmounts.clear();
        // The five default amounts are used when the key is missing, or when getJSONArray throws
        // because the value is not an array.
        if (jsonResponse.has("quick_withdraw_amounts")) {
            try {
                org.json.JSONArray quickArr = jsonResponse.getJSONArray("quick_withdraw_amounts");
                for (int i = 0; i < quickArr.length(); i++) {
                    // getString turns non-string entries into text, so a numeric 500 arrives as
                    // "500"; parsing to a number happens later, when the buttons are built.
                    quickWithdrawAmounts.add(quickArr.getString(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing quick_withdraw_amounts", e);
                // Fallback to default amounts
                quickWithdrawAmounts.add("500");
                quickWithdrawAmounts.add("1000");
                quickWithdrawAmounts.add("2000");
                quickWithdrawAmounts.add("5000");
                quickWithdrawAmounts.add("10000");
            }
        } else {
            // Fallback to default amounts
            quickWithdrawAmounts.add("500");
            quickWithdrawAmounts.add("1000");
            quickWithdrawAmounts.add("2000");
            quickWithdrawAmounts.add("5000");
            quickWithdrawAmounts.add("10000");
        }
        
        // bankDetails can still be null when the flag is true but the object is absent; the
        // confirmation dialog then shows no payment rows.
        if (bankDetailsAvailable) {
            bankDetails = jsonResponse.optJSONObject("bank_details");
            Log.d(TAG, "Bank details available: " + (bankDetails != null));
        } else {
            bankDetails = null;
            Log.d(TAG, "Bank details not available - user needs to add details");
        }
        
        // Update UI with parsed data
        updateUIWithWithdrawInfo();
        
        // Setup quick amount buttons AFTER UI is updated
        setupQuickAmountButtons();
        
        // Hide loading
        showLoading(false);
        
        // IMPORTANT: If withdrawal is disabled, do NOT navigate to payment details screen
        if (appConfig != null) {
            // Same flag rule as navigateToAddBankDetails. Returning here also skips
            // hideBankDetailsMissing and the popup, leaving the screen as it is behind the
            // disabled dialog raised in onCreate.
            String disableFlag = appConfig.getWithdrawDisable();
            if (disableFlag != null && !disableFlag.equals("0")) {
                Log.d(TAG, "Withdrawal is disabled - preventing navigation to payment details screen");
                // Dialog will be shown from checkWithdrawalDisabled, don't show popup or navigate
                return;
            }
        }
        
        // If bank details are not available, automatically navigate to PaymentDetailsActivity
        // Only do this once per screen visit - prevent multiple navigations
        if (!bankDetailsAvailable) {
            // When the flag is already set, because the user came back without adding details,
            // execution falls through to the popup check; tapping withdraw later still navigates
            // again through processWithdrawal.
            if (!hasNavigatedToPaymentDetails) {
                Log.d(TAG, "Bank details not available - automatically navigating to PaymentDetailsActivity");
                // Set before navigating; it stays set until details exist, so the reload on return
                // does not repeat this navigation.
                hasNavigatedToPaymentDetails = true;
                Toast.makeText(this, "Please add your payment details to withdraw funds", Toast.LENGTH_SHORT).show();
                navigateToAddBankDetails();
                return; // Exit early to prevent further processing
            }
        } else {
            // Bank details are available - hide the missing details prompt
            hideBankDetailsMissing();
            // Reset navigation flag when bank details are available
            hasNavigatedToPaymentDetails = false;
        }
        
        // Show popup if available and not already showing or shown
        if (!withdrawPopupInfo.isEmpty() && !hasShownPopupDialog && !isPopupDialogShowing) {
            // Reached only with details present or after navigation has happened once; once the
            // popup has closed, hasShownPopupDialog also stops onResume reloads for this activity
            // instance.
            showWithdrawalPopupDialog();
        }
    }

    /**
     * Parse withdrawal history response from backend
     */
    private void parseWithdrawalHistory(JSONObject jsonResponse) throws JSONException {
        // Derives both summary totals and the recent list in one pass over data. An entry whose
        // amount does not parse is skipped entirely: it counts in neither total and does not
        // appear in the list.
        Log.d(TAG, "Parsing withdrawal history response");
        
        // Check success status
        boolean success = jsonResponse.optBoolean("success", false);
        
        // Both failure shapes zero the totals and empty the list instead of keeping older values.
        if (!success) {
            Log.w(TAG, "Withdrawal history returned success: false");
            updateMonthlyAndPendingAmounts(0.0, 0.0);
            updateRecentWithdrawals(new java.util.ArrayList<>());
            return;
        }
        
        // Extract data array
        org.json.JSONArray dataArray = jsonResponse.optJSONArray("data");
        if (dataArray == null) {
            Log.w(TAG, "No data array in withdrawal history response");
            updateMonthlyAndPendingAmounts(0.0, 0.0);
            updateRecentWithdrawals(new java.util.ArrayList<>());
            return;
        }
        
        // Process withdrawal items
        List<WithdrawalItem> allWithdrawals = new java.util.ArrayList<>();
        
        // Get current month start timestamp (first day of current month, 00:00:00)
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Builds midnight on the first day of the current month in the device time zone; the
        // six-argument set leaves milliseconds untouched, hence the separate MILLISECOND reset.
        int currentMonth = calendar.get(java.util.Calendar.MONTH);
        int currentYear = calendar.get(java.util.Calendar.YEAR);
        calendar.set(currentYear, currentMonth, 1, 0, 0, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        long currentMonthStartTimestamp = calendar.getTimeInMillis();
        
        // Initialize amounts
        double totalMonthlyWithdrawals = 0.0;
        double totalPendingAmount = 0.0;
        
        // getJSONObject throws when an entry is not an object, which aborts the whole parse; the
        // callback logs it and the views keep their previous values.
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject withdrawalObj = dataArray.getJSONObject(i);
            
            // Parse withdrawal item data
            String amountStr = withdrawalObj.optString("amount", "₹0");
            String status = withdrawalObj.optString("status", "");
            String dateStr = withdrawalObj.optString("date", "");
            String bank = withdrawalObj.optString("bank", "");
            String accountNumber = withdrawalObj.optString("ac", "");
            String ifsc = withdrawalObj.optString("ifsc", "");
            String holderName = withdrawalObj.optString("holder", "");
            
            // Parse amount (remove currency symbol if present)
            double amountValue = 0.0;
            try {
                // Example: "₹ 1500" becomes "1500" and then 1500.0; "₹1,500" keeps the comma,
                // fails and the entry is skipped.
                amountStr = amountStr.replace("₹", "").trim();
                amountValue = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Error parsing amount: " + amountStr);
                continue;
            }
            
            // Add to all withdrawals
            String formattedAmount = withdrawalObj.optString("amount", "₹0");
            if (!formattedAmount.startsWith("₹")) {
                formattedAmount = "₹" + formattedAmount;
            }

            WithdrawalItem item = new WithdrawalItem(
                    formattedAmount,
                    accountNumber,
                    dateStr,
                    status,
                    bank,
                    holderName,
                    ifsc
            );
            allWithdrawals.add(item);
            
            // Check if status is "pending" - add to pending amount
            if (status != null && status.equalsIgnoreCase("pending")) {
                // Pending amounts count regardless of date; equalsIgnoreCase also accepts
                // "PENDING".
                totalPendingAmount += amountValue;
            }
            
            // Check if status is "successful" and date is in current month - add to monthly withdrawals
            if (status != null && status.equalsIgnoreCase("successful")) {
                // Parse date to check if it's in current month
                if (!dateStr.isEmpty()) {
                    // Only successful entries with a yyyy-MM-dd HH:mm:ss date at or after the
                    // month start add to the monthly total; there is no upper bound. A date in
                    // another format is logged and left out of that total, but the entry stays in
                    // the list.
                    try {
                        // Try parsing with format: yyyy-MM-dd HH:mm:ss
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                        java.util.Date withdrawalDate = sdf.parse(dateStr);
                        if (withdrawalDate != null && withdrawalDate.getTime() >= currentMonthStartTimestamp) {
                            totalMonthlyWithdrawals += amountValue;
                        }
                    } catch (Exception e) {
                        // Skip entries whose date cannot be parsed
                        Log.w(TAG, "Error parsing date: " + dateStr, e);
                    }
                }
            }
        }
        
        // Get only the latest 5 items for recent withdrawals list
        int maxRecentItems = Math.min(5, allWithdrawals.size());
        // Takes the first five entries in response order, so which ones are the latest depends on
        // the server's ordering; the totals above cover all entries.
        List<WithdrawalItem> recentList = new java.util.ArrayList<>();
        for (int i = 0; i < maxRecentItems; i++) {
            recentList.add(allWithdrawals.get(i));
        }
        
        Log.d(TAG, "Calculated monthly withdrawals: ₹" + totalMonthlyWithdrawals + ", pending amount: ₹" + totalPendingAmount);
        
        // Update UI
        updateMonthlyAndPendingAmounts(totalMonthlyWithdrawals, totalPendingAmount);
        updateRecentWithdrawals(recentList);
    }

    /**
     * Order: press pulse, hide the keyboard, then validation and any dialog.
     */
    private void onWithdrawClick(View view) {
        animateButtonClick(view);
        
        // Hide keyboard when withdraw button is clicked
        hideKeyboard();
        
        processWithdrawal();
    }

    /**
     * Checks run in this order and the first failure returns: disable flag, bank details, input
     * present, non-empty text, parseable number, at least 1, configured limits, balance. Only an
     * amount that passes all of them reaches the confirmation dialog, the one path into
     * createWithdrawRequest.
     */
    private void processWithdrawal() {
        // Check if withdrawal is disabled
        if (appConfig != null) {
            String disableFlag = appConfig.getWithdrawDisable();
            if (disableFlag != null && !disableFlag.equals("0")) {
                // Withdrawal is disabled
                String disableMsg = appConfig.getWithdrawDisableMsg();
                showWithdrawalDisabledDialog(disableMsg);
                return;
            }
        }
        
        // Check if bank details are available
        if (!bankDetailsAvailable) {
            // Before the info response has arrived, bankDetailsAvailable is still false, so an
            // early tap also lands here.
            Log.w(TAG, "Attempted withdrawal without bank details");
            Toast.makeText(this, "Please add your bank or UPI details first", Toast.LENGTH_LONG).show();
            navigateToAddBankDetails();
            return;
        }
        
        if (withdrawalAmountInput == null) {
            Toast.makeText(this, "Amount input not available", Toast.LENGTH_SHORT).show();
            return;
        }
        
        String amountText = withdrawalAmountInput.getText().toString().trim();
        if (amountText.isEmpty()) {
            Toast.makeText(this, "Please enter withdrawal amount", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            // parseDouble accepts forms such as "1e3" (1000.0) and rejects "1,000", which goes to
            // the outer catch.
            double amount = Double.parseDouble(amountText);
            
            // Validate minimum amount is always 1
            if (amount < 1) {
                Toast.makeText(this, "Minimum withdrawal amount is ₹1", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Validate withdraw limits only if pay_limit_button is "1"
            AppConfig appConfig = AppConfig.getInstance(this);
            // Limits apply only when this flag is exactly "1"; any other value, null included,
            // skips both and leaves just the floor of 1.
            String payLimitButton = appConfig.getPayLimitButton();
            if (payLimitButton != null && payLimitButton.equals("1")) {
                try {
                    String minWithdrawStr = appConfig.getMinWithdraw();
                    String maxWithdrawStr = appConfig.getMaxWithdraw();
                    
                    if (!minWithdrawStr.isEmpty()) {
                        // Use minimum of 1 if configured minimum is less than 1
                        double configuredMinWithdraw = Double.parseDouble(minWithdrawStr);
                        // Example: a configured "0.5" is raised to 1; a configured "100" with an
                        // entered 50 stops here with "Minimum withdrawal amount is ₹100".
                        double minWithdraw = Math.max(configuredMinWithdraw, 1);
                        if (amount < minWithdraw) {
                            Toast.makeText(this, "Minimum withdrawal amount is ₹" + String.format("%.0f", minWithdraw), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    
                    if (!maxWithdrawStr.isEmpty()) {
                        // Example: a max of "5000" rejects 5000.01 and accepts exactly 5000. %.0f
                        // rounds for display, so a max of 5000.4 reads ₹5000.
                        double maxWithdraw = Double.parseDouble(maxWithdrawStr);
                        if (amount > maxWithdraw) {
                            Toast.makeText(this, "Maximum withdrawal amount is ₹" + String.format("%.0f", maxWithdraw), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } catch (NumberFormatException e) {
                    // A limit string that does not parse ends the limit checks from that point on;
                    // a minimum already checked has still been applied, and the flow continues to
                    // the balance check.
                    Log.e(TAG, "Error parsing withdraw limits from AppConfig", e);
                    // Continue with validation even if limits parsing fails
                }
            } else {
                Log.d(TAG, "Pay limit button is disabled - skipping max withdrawal limit validation, but min 1 is enforced");
            }
            
            // Validate balance
            if (currentWalletBalance > 0 && amount > currentWalletBalance) {
                // Applies only while a positive balance is known; with 0.0, any amount that
                // reached this point goes on to the confirmation dialog.
                Toast.makeText(this, "Insufficient balance. Available: ₹" + String.format("%.2f", currentWalletBalance), Toast.LENGTH_LONG).show();
                return;
            }
            
            // Show confirmation dialog and execute withdrawal
            showWithdrawalConfirmation(amount);
            
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid amount format", e);
            Toast.makeText(this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new confirmation dialog from a custom layout on each call: amount, current and
     * remaining balance, masked payment targets from bankDetails, and the rules HTML. Only the
     * confirm button submits.
     */
    private void showWithdrawalConfirmation(double amount) {
        // Create custom dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_withdrawal_confirmation, null);
        
        // Get dialog views
        TextView withdrawalAmount = dialogView.findViewById(R.id.withdrawal_amount);
        TextView currentWalletBalanceText = dialogView.findViewById(R.id.current_wallet_balance);
        TextView balanceAfterWithdrawal = dialogView.findViewById(R.id.balance_after_withdrawal);
        TextView accountNumber = dialogView.findViewById(R.id.account_number);
        TextView upiId = dialogView.findViewById(R.id.upi_id);
        TextView additionalInfo = dialogView.findViewById(R.id.additional_info);
        View additionalInfoContainer = dialogView.findViewById(R.id.additional_info_container);
        View accountNumberRow = dialogView.findViewById(R.id.account_number_row);
        View upiIdRow = dialogView.findViewById(R.id.upi_id_row);
        Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        Button confirmButton = dialogView.findViewById(R.id.confirm_button);

        // Get UPI method containers and value TextViews
        View phonepeRow = dialogView.findViewById(R.id.phonepe_row);
        View paytmRow = dialogView.findViewById(R.id.paytm_row);
        View gpayRow = dialogView.findViewById(R.id.gpay_row);
        TextView phonepeNumber = dialogView.findViewById(R.id.phonepe_number);
        TextView paytmNumber = dialogView.findViewById(R.id.paytm_number);
        TextView gpayNumber = dialogView.findViewById(R.id.gpay_number);
        
        // Set up dialog data
        withdrawalAmount.setText("₹" + String.format("%.2f", amount));
        
        // Get current wallet balance from AppConfig
        String walletStr = appConfig != null ? appConfig.getWallet() : "0";
        // The dialog re-reads the wallet from AppConfig rather than using currentWalletBalance;
        // with no config it parses "0".
        double walletBalance;
        try {
            walletBalance = Double.parseDouble(walletStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error parsing wallet balance", e);
            walletBalance = 0.0;
        }
        
        currentWalletBalanceText.setText("₹" + String.format("%.2f", walletBalance));
        
        // Clamped at zero for display: wallet 300 and amount 500 give -200, shown as ₹0.00.
        double balanceAfter = walletBalance - amount;
        balanceAfterWithdrawal.setText("₹" + String.format("%.2f", Math.max(0, balanceAfter)));
        
        // Fill UPI methods and bank details in the dialog
        JSONObject bankDetails = this.bankDetails;

        // Extract values from bank details
        String phonepe = "";
        String paytm = "";
        String gpay = "";
        String acno  = "";

        // Without details every value stays empty and none of the payment rows below is changed.
        if (bankDetails != null) {
            phonepe = bankDetails.optString("phonepe", "");
            paytm   = bankDetails.optString("paytm", "");
            gpay    = bankDetails.optString("gpay", "");
            acno    = bankDetails.optString("acno", "");
        }

        // PhonePe row
        if (!phonepe.isEmpty() && phonepeRow != null && phonepeNumber != null) {
            // The UPI rows are only ever made visible here, never hidden, so when empty they keep
            // whatever visibility the layout gives them; each one also needs both of its views
            // present.
            phonepeRow.setVisibility(View.VISIBLE);
            phonepeNumber.setText(maskUpiId(phonepe));
        }
        // Paytm row
        if (!paytm.isEmpty() && paytmRow != null && paytmNumber != null) {
            paytmRow.setVisibility(View.VISIBLE);
            paytmNumber.setText(maskUpiId(paytm));
        }
        // GPay row
        if (!gpay.isEmpty() && gpayRow != null && gpayNumber != null) {
            gpayRow.setVisibility(View.VISIBLE);
            gpayNumber.setText(maskUpiId(gpay));
        }
        // Unlike the UPI rows, the account row is set both ways and its views are not
        // null-checked, so the layout must include account_number_row and account_number.
        if (!acno.isEmpty()) {
            accountNumberRow.setVisibility(View.VISIBLE);
            accountNumber.setText(maskAccountNumber(acno));
        } else {
            accountNumberRow.setVisibility(View.GONE);
        }
        // The separate UPI ID row is always hidden; UPI values appear only in the per-app rows
        // above.
        upiIdRow.setVisibility(View.GONE);

        // withdrawRules
        if (!withdrawRules.isEmpty()) {
            // The rules HTML is rendered with LinkMovementMethod so links in it can be tapped;
            // additionalInfo itself is used without a null check.
            if (additionalInfoContainer != null) {
                additionalInfoContainer.setVisibility(View.VISIBLE);
            }
            additionalInfo.setText(android.text.Html.fromHtml(withdrawRules, 
                    android.text.Html.FROM_HTML_MODE_LEGACY));
            additionalInfo.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        } else {
            if (additionalInfoContainer != null) {
                additionalInfoContainer.setVisibility(View.GONE);
            }
        }
        
        // Create dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Cancelable, so back or an outside tap closes it without a request, like the cancel
        // button.
        builder.setCancelable(true);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        
        // Set up button listeners
        cancelButton.setOnClickListener(v -> dismissDialog(dialog));
        
        // Dismissing first leaves only the loading overlay on screen while the request runs.
        confirmButton.setOnClickListener(v -> {
            dialog.dismiss();
            createWithdrawRequest(amount);
        });
        
        // Show dialog
        dialog.show();
    }

    /**
     * The withdraw button stays disabled until parseWithdrawRequestResponse or a
     * WithdrawRequestCallback failure path enables it again, which blocks a second submission
     * while one is in flight.
     */
    private void createWithdrawRequest(double amount) {
        if (apiService == null || sessionToken == null || sessionToken.isEmpty()) {
            Log.e(TAG, "API service or session token not available");
            Toast.makeText(this, "Unable to process withdrawal. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Log.d(TAG, "Creating withdraw request for amount: " + amount);
        
        // Show loading
        showLoading(true);
        
        // Disable withdraw button
        if (withdrawButton != null) {
            withdrawButton.setEnabled(false);
        }
        
        // Call API to request withdrawal
        apiService.createWithdrawRequest(sessionToken, userId, amount, new WithdrawRequestCallback(this));
    }

    /**
     * On success it takes the wallet value from the response, writes it back to AppConfig so
     * loadWalletBalance and the dialog see it, reloads history and clears the input; on failure it
     * maps msg through handleWithdrawError. Both branches end by hiding the overlay and enabling
     * the button.
     */
    private void parseWithdrawRequestResponse(JSONObject jsonResponse) throws JSONException {
        Log.d(TAG, "Parsing withdraw request response: " + jsonResponse.toString());
        
        boolean success = jsonResponse.optBoolean("success", false);
        String msg = jsonResponse.optString("msg", "");
        
        if (success) {
            // Update wallet balance
            String walletAmount = jsonResponse.optString("wallet", "");
            // A missing or unparsable wallet value leaves the displayed balance unchanged; the
            // request still counts as submitted.
            if (!walletAmount.isEmpty()) {
                try {
                    currentWalletBalance = Double.parseDouble(walletAmount);
                    // Update AppConfig
                    if (appConfig != null) {
                        appConfig.setWalletAmount(currentWalletBalance);
                    }
                    updateBalanceDisplay();
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error parsing wallet balance", e);
                }
            }
            
            // Reload withdrawal history to get updated items from backend (source of truth)
            // This ensures monthly withdrawals and pending amount are recalculated correctly
            loadWithdrawalHistory();

            // The server's msg is preferred; the fixed text is used only when msg is empty.
            Toast.makeText(this, msg.isEmpty() ? "WITHDRAW REQUEST SUBMITTED SUCCESSFULLY" : msg, Toast.LENGTH_LONG).show();
            
            // Clear amount input
            if (withdrawalAmountInput != null) {
                // Clearing the field means a following tap needs a new amount.
                withdrawalAmountInput.setText("");
            }
            
            // Show success animation or feedback
            showWithdrawalSuccess();
            
            Log.d(TAG, "Withdraw request created successfully. Updated wallet: ₹" + currentWalletBalance);
        } else {
            // Error - show detailed error message
            handleWithdrawError(msg);
        }
        
        // Hide loading
        showLoading(false);
        
        // Re-enable withdraw button
        if (withdrawButton != null) {
            withdrawButton.setEnabled(true);
        }
    }

    /**
     * Maps server text to clearer toasts by case-insensitive substring, first match wins:
     * "Insufficient funds, daily limit exceeded" hits the balance branch before the limit one. The
     * missing-details branch toasts and navigates; every other path ends in one toast, and
     * unmatched text is shown as received. With withdrawFrom empty, the timing message ends after
     * its first sentence.
     */
    private void handleWithdrawError(String errorMsg) {
        Log.e(TAG, "Withdraw error: " + errorMsg);
        
        // Provide user-friendly error messages based on common error scenarios
        String displayMessage = errorMsg;
        
        if (errorMsg != null) {
            String lowerMsg = errorMsg.toLowerCase();
            
            // Check for specific error patterns and provide clearer messages
            if (lowerMsg.contains("withdraw details") || lowerMsg.contains("update your withdraw")) {
                displayMessage = "Please add your bank or UPI details first";
                Toast.makeText(this, displayMessage, Toast.LENGTH_LONG).show();
                navigateToAddBankDetails();
                return;
            } else if (lowerMsg.contains("enough balance") || lowerMsg.contains("insufficient")) {
                displayMessage = "Insufficient balance to withdraw";
            } else if (lowerMsg.contains("not available now") || lowerMsg.contains("timing")) {
                // Add timing information for clarity
                displayMessage = "Withdrawal is not available at this time. " + 
                    (withdrawFrom.isEmpty() ? "" : "Available: " + withdrawFrom + " to " + withdrawTo);
            } else if (lowerMsg.contains("limit exceeded") || lowerMsg.contains("daily limit")) {
                displayMessage = "Daily withdrawal limit exceeded";
            } else if (lowerMsg.contains("should be between")) {
                // Use the original error message as it already contains min/max values
                displayMessage = errorMsg;
            } else if (lowerMsg.contains("disabled")) {
                // Checked last, so a message that also holds an earlier keyword gets that branch's
                // text instead.
                displayMessage = "Withdrawals are currently disabled. Please try again later.";
            }
        }
        
        Toast.makeText(this, displayMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Hide keyboard when withdraw button is clicked
     */
    private void hideKeyboard() {
        // Uses the focused view, or the amount field when nothing has focus, to get a window
        // token; errors are only logged, so a failure here never stops the withdrawal flow.
        try {
            View view = getCurrentFocus();
            if (view == null) {
                view = withdrawalAmountInput;
            }
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error hiding keyboard", e);
        }
    }

    private void showAllWithdrawals() {
        // Navigate to withdrawal history activity
        Intent intent = new Intent(this, WithdrawalHistoryActivity.class);
        startActivity(intent);
    }


    /**
     * Larger, slower pulse (110%, 300 ms) on the withdraw button after a successful request.
     */
    private void showWithdrawalSuccess() {
        // Show success animation
        if (withdrawButton != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(withdrawButton, "scaleX", 1f, 1.1f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(withdrawButton, "scaleY", 1f, 1.1f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    }

    /**
     * Overlay and button move together: showLoading(false) enables the withdraw button whatever
     * earlier setEnabled(false) calls did, including the one in showBankDetailsMissing.
     */
    private void showLoading(boolean show) {
        if (loadingHelper != null) {
            if (show) {
                loadingHelper.showMessage("Processing...");
            } else {
                loadingHelper.dismiss();
            }
        }
        // Disable/enable UI elements during loading
        if (withdrawButton != null) {
            withdrawButton.setEnabled(!show);
        }
    }

    /**
     * Update monthly withdrawals and pending amount via UI
     */
    private void updateMonthlyAndPendingAmounts(double monthlyWithdrawals, double pendingAmountValue) {
        // The parameters share names with the fields, so this. selects the TextViews.
        if (this.monthlyWithdrawals != null) {
            this.monthlyWithdrawals.setText(String.format("₹%.2f", monthlyWithdrawals));
        }
        
        if (this.pendingAmount != null) {
            this.pendingAmount.setText(String.format("₹%.2f", pendingAmountValue));
        }
    }
    
    /**
     * Update recent withdrawals list in UI - only latest 5 items
     */
    private void updateRecentWithdrawals(List<WithdrawalItem> recentItems) {
        // recentWithdrawals is the list the adapter already holds, so it is cleared and refilled
        // in place; updateItems then points the adapter at the same object and redraws every row.
        if (recentWithdrawals == null) {
            recentWithdrawals = new java.util.ArrayList<>();
        }
        
        // Clear and add only the latest items (already limited to 5 in parseWithdrawalHistory)
        recentWithdrawals.clear();
        recentWithdrawals.addAll(recentItems);
        
        // Update RecyclerView adapter
        if (withdrawalHistoryRecycler != null) {
            // The cast expects the adapter set by this class; it is created here if none is
            // attached.
            WithdrawalHistoryAdapter adapter = (WithdrawalHistoryAdapter) withdrawalHistoryRecycler.getAdapter();
            if (adapter != null) {
                adapter.updateItems(recentWithdrawals);
            } else {
                // Create new adapter if one doesn't exist
                adapter = new WithdrawalHistoryAdapter(recentWithdrawals);
                withdrawalHistoryRecycler.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onResume() {
        // Once the popup has closed, hasShownPopupDialog stays true for this activity instance, so
        // later resumes keep the values already shown until the activity is created again.
        super.onResume();
        
        // Only refresh data if we're not showing popup dialog
        // This prevents unnecessary API calls when popup is shown
        if (apiService != null && sessionToken != null && !sessionToken.isEmpty() && 
            !isPopupDialogShowing && !hasShownPopupDialog) {
            // Reloads only when no popup is showing or has been shown. The first onResume follows
            // onCreate directly, so these three loads are issued again at that point. Returning
            // from payment details reloads too; the navigation flag stays set until details
            // exist, so that reload does not open payment details again.
            loadWalletBalance();
            loadWithdrawInfo();
            loadWithdrawalHistory();
        }
    }

    /**
     * Display model for one history row: the formatted amount, the raw date string and the raw
     * status.
     */
    public static class WithdrawalItem {
        public final String amount;
        public final String date;
        public final String status;

        /**
         * Accepts seven values but keeps three; the account, bank, holder and IFSC arguments are
         * not stored.
         */
        public WithdrawalItem(String amount,
                       String accountNumber,
                       String date,
                       String status,
                       String bankName,
                       String holderName,
                       String ifsc) {
            this.amount = amount;
            this.date = date;
            this.status = status;
        }
        
        /**
         * Reformats a yyyy-MM-dd HH:mm:ss timestamp as day, short month name, year and a 12-hour
         * time with AM/PM, both in the default locale; empty or null gives "N/A" and anything that
         * does not parse is shown as received.
         */
        public String getFormattedDate() {
            if (date == null || date.isEmpty()) {
                return "N/A";
            }
            
            try {
                // Try to parse: yyyy-MM-dd HH:mm:ss
                java.text.SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("dd MMM yyyy, hh:mm a", java.util.Locale.getDefault());
                
                java.util.Date parsedDate = inputFormat.parse(date);
                if (parsedDate != null) {
                    return outputFormat.format(parsedDate);
                }
            } catch (Exception e) {
                // If parsing fails, return original date
            }
            
            return date;
        }
    }

    /**
     * Renders WithdrawalItem rows; a null list is replaced by an empty one so the count and bind
     * code never see null.
     */
    public static class WithdrawalHistoryAdapter extends RecyclerView.Adapter<WithdrawalHistoryAdapter.HistoryViewHolder> {
        /**
         * Public and replaced as a whole by updateItems; the activity passes its own
         * recentWithdrawals list, so both normally share one object.
         */
        public List<WithdrawalItem> items;
        
        public WithdrawalHistoryAdapter(List<WithdrawalItem> items) {
            this.items = items != null ? items : new java.util.ArrayList<>();
        }
        
        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since the RecyclerView attaches each row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdrawal_history, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            // Positions past the end of the list are left unbound.
            if (items != null && position < items.size()) {
                holder.bind(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
        
        public void updateItems(List<WithdrawalItem> newItems) {
            // A null argument swaps in a new empty list, which ends the sharing with the
            // activity's list until a non-null list is passed again.
            if (newItems == null) {
                items = new java.util.ArrayList<>();
            } else {
                items = newItems;
            }
            // Redraws every row rather than computing a diff.
            notifyDataSetChanged();
        }

        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            public final TextView amountText;
            public final TextView statusText;
            public final TextView dateText;
            public final View statusIndicator;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                // The row layout must supply all four ids; bind uses them without null checks.
                amountText = itemView.findViewById(R.id.withdrawal_amount);
                statusText = itemView.findViewById(R.id.withdrawal_status);
                dateText = itemView.findViewById(R.id.withdrawal_datetime);
                statusIndicator = itemView.findViewById(R.id.status_indicator);
            }

            /**
             * Maps the lower-cased status to a label and one color used for both the text and the
             * indicator; "SUCCESSFUL" matches the first case, and an unknown or empty status is
             * shown as received in the default color.
             */
            public void bind(WithdrawalItem item) {
                String amount = item.amount;
                amountText.setText(amount);

                String statusLabel;
                int statusColor;

                // status comes from optString with an empty default, so it is non-null for items
                // built by parseWithdrawalHistory.
                String lowerStatus = item.status.toLowerCase();
                switch (lowerStatus) {
                    case "successful":
                        statusLabel = "Successfully Processed";
                        statusColor = Color.parseColor("#4CAF50");
                        break;
                    case "pending":
                        statusLabel = "Pending Approval";
                        statusColor = Color.parseColor("#FF9800");
                        break;
                    case "cancelled":
                        statusLabel = "Cancelled";
                        statusColor = Color.parseColor("#F44336");
                        break;
                    default:
                        statusLabel = item.status;
                        statusColor = Color.parseColor("#9E9E9E");
                        break;
                }

                statusText.setText(statusLabel);
                statusText.setTextColor(statusColor);
                dateText.setText(item.getFormattedDate());
                
                // Update status indicator color
                statusIndicator.setBackgroundColor(statusColor);
            }
        }
    }

    /**
     * Show withdrawal disabled dialog
     */
    private void showWithdrawalDisabledDialog(String message) {
        // Not cancelable, so back and outside taps do nothing and OK, which also finishes the
        // activity, is the only way out. A null or empty message falls back to the fixed text.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_withdrawal_disabled, null);
        
        TextView alertTitle = dialogView.findViewById(R.id.alert_title);
        TextView alertMessage = dialogView.findViewById(R.id.alert_message);
        TextView btnOk = dialogView.findViewById(R.id.btn_ok);
        
        // Set message - use provided message or default
        String displayMessage = message != null && !message.isEmpty() ? message : "Withdrawal is currently disabled. Please try again later.";
        alertMessage.setText(displayMessage);
        
        // Create dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        
        // Setup button click - dismiss and go back
        btnOk.setOnClickListener(v -> onDisabledDialogOk(dialog));
        
        // Show dialog
        dialog.show();
    }
    
    /**
     * Static helper for the cancel button; it only dismisses, and no request is made.
     */
    private static void dismissDialog(androidx.appcompat.app.AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Check if withdrawal is disabled and show the disabled dialog
     */
    private void checkWithdrawalDisabled() {
        // Called only from onCreate; on later reloads parseWithdrawInfoResponse and
        // processWithdrawal re-check the flag on their own paths.
        if (appConfig == null) {
            return;
        }
        
        String disableFlag = appConfig.getWithdrawDisable();
        String disableMsg = appConfig.getWithdrawDisableMsg();
        
        // If flag is "0", allow normal screen flow
        // If flag is not "0", show disabled dialog
        if (disableFlag != null && !disableFlag.equals("0")) {
            // Withdrawal is disabled - show disabled alert dialog
            showWithdrawalDisabledDialog(disableMsg);
        }
        // If flag is "0" or not set, continue with normal screen flow
    }

    /**
     * Show withdrawal popup dialog with withdrawPopupInfo content
     * Sizes the dialog window to fit the screen
     */
    private void showWithdrawalPopupDialog() {
        // Prevent showing dialog if already showing or already shown
        if (isPopupDialogShowing || hasShownPopupDialog) {
            Log.w(TAG, "Popup dialog already showing or already shown, skipping...");
            return;
        }
        
        // Marks itself as showing before any view work, so another call returns at the guard
        // above. It then inflates the layout, sizes the window after show(), and posts two tasks:
        // one asks for layout when the OK button or its parent has zero height, the other only
        // logs measured sizes.
        Log.d(TAG, "=== showWithdrawalPopupDialog() - UI Debug Start ===");
        
        // Mark dialog as showing
        isPopupDialogShowing = true;
        
        // Get screen dimensions
        android.view.Display display = ((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display's reported pixel size; screenHeight drives every size below.
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        
        Log.d(TAG, "Screen dimensions - Width: " + screenWidth + "px, Height: " + screenHeight + "px");
        
        // Inflate dialog view
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_withdrawal_popup_info, null);
        
        Log.d(TAG, "Dialog view inflated successfully");
        
        // Get views
        TextView titleText = dialogView.findViewById(R.id.popup_title);
        TextView messageText = dialogView.findViewById(R.id.popup_message);
        android.widget.ScrollView scrollView = dialogView.findViewById(R.id.scroll_view_content);
        TextView btnOk = dialogView.findViewById(R.id.btn_ok);
        // The OK button's direct parent is treated as its card container; null when the button is
        // missing or its parent is not a View.
        View buttonCardView = btnOk != null && btnOk.getParent() instanceof View ? (View) btnOk.getParent() : null;
        
        Log.d(TAG, "Views found - Title: " + (titleText != null) + 
              ", Message: " + (messageText != null) + 
              ", ScrollView: " + (scrollView != null) + 
              ", Button: " + (btnOk != null));
        
        // Set content from HTML
        if (!withdrawPopupInfo.isEmpty()) {
            Log.d(TAG, "Setting popup message, content length: " + withdrawPopupInfo.length() + " characters");
            // FROM_HTML_MODE_LEGACY puts blank lines between block elements; LinkMovementMethod
            // makes links in the popup tappable.
            messageText.setText(android.text.Html.fromHtml(withdrawPopupInfo, 
                android.text.Html.FROM_HTML_MODE_LEGACY));
            messageText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        } else {
            Log.w(TAG, "withdrawPopupInfo is empty!");
        }
        
        // Calculate the ScrollView height from the screen height (logged for debugging)
        int availableHeight = screenHeight - 320;
        // Example: a 2000 px screen gives 1680 available and 900 optimal; neither value sets any
        // size.
        int optimalScrollViewHeight = (int) (screenHeight * 0.45); // 45% of screen height
        
        Log.d(TAG, "ScrollView optimal height calculation - Screen: " + screenHeight + 
              "px, Available: " + availableHeight + "px, Optimal: " + optimalScrollViewHeight + "px");
        
        // Create dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        
        // Store reference to the dialog
        withdrawalPopupDialog = dialog;
        
        Log.d(TAG, "AlertDialog created");
        
        // Setup OK button
        btnOk.setOnClickListener(v -> onPopupOkClick(dialog));
        
        // Reset flag when dialog is dismissed (safety net)
        dialog.setOnDismissListener(this::onPopupDismissed);
        
        // Measure dialog before showing to get its natural size
        dialogView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(screenWidth - 80, android.view.View.MeasureSpec.AT_MOST),
            android.view.View.MeasureSpec.makeMeasureSpec(screenHeight - 80, android.view.View.MeasureSpec.AT_MOST)
        );
        
        // The measurement above, bounded to the screen minus 80 px each way, is read only by this
        // log; the window size is set after show().
        Log.d(TAG, "Dialog measured dimensions - Width: " + dialogView.getMeasuredWidth() + 
              "px, Height: " + dialogView.getMeasuredHeight() + "px");
        
        // Show dialog
        dialog.show();
        
        Log.d(TAG, "Dialog shown");
        
        // Get dialog window after showing to adjust size dynamically
        android.view.Window dialogWindow = dialog.getWindow();
        // Height is the smaller of 85% of the screen and the screen minus 198dp. Example at
        // density 2.0 on a 2000 px screen: 396 px reserved, cap 1700, so the window is 1604 px and
        // the root layout gets 1604 - 80 = 1524 px.
        if (dialogWindow != null) {
            // Reserve 198dp for the dialog elements
            float density = getResources().getDisplayMetrics().density;
            int reservedSpacePx = (int)(198 * density);
            
            int maxDialogHeight = (int) (screenHeight * 0.85); // Max 85% of screen height
            int actualDialogHeight = Math.min(maxDialogHeight, screenHeight - reservedSpacePx);
            
            // Set dialog height with max constraint
            android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.height = actualDialogHeight;
            // Width follows the content while the height is fixed above.
            layoutParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // Auto-fit width
            dialogWindow.setAttributes(layoutParams);
            
            // Ensure the root layout inside the dialog has a matching height
            android.view.View dialogRootLayout = dialogView.findViewById(R.id.dialog_root_layout);
            // Applied only when the layout has dialog_root_layout with layout params; otherwise
            // the root keeps its XML height inside the fixed-height window.
            if (dialogRootLayout != null && dialogRootLayout.getLayoutParams() != null) {
                // Subtract 40dp of vertical padding
                int linearLayoutHeight = actualDialogHeight - (int)(40 * density);
                
                android.view.ViewGroup.LayoutParams rootLayoutParams = dialogRootLayout.getLayoutParams();
                rootLayoutParams.height = linearLayoutHeight;
                // The params object was changed in place on an attached view, so a new layout pass
                // must be requested for it to take effect.
                dialogRootLayout.requestLayout();
                Log.d(TAG, "LinearLayout height set to: " + linearLayoutHeight + "px");
            }
            
            Log.d(TAG, "Dialog window auto-fit - ScreenHeight: " + screenHeight + 
                  "px, MaxDialogHeight: " + actualDialogHeight + "px, ReservedSpace: " + reservedSpacePx + "px");
        }
        
        // Ensure button CardView container and button are properly laid out and visible after dialog is shown
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                // Ensure button CardView container wraps button properly
                if (buttonCardView != null && buttonCardView.getHeight() == 0) {
                    // A zero height after the first layout pass triggers another layout request
                    // and redraw, for the card and the button separately.
                    buttonCardView.requestLayout();
                    buttonCardView.invalidate();
                    Log.d(TAG, "Button CardView layout requested - Height was 0");
                }
                
                // Ensure button is properly laid out
                if (btnOk != null && btnOk.getHeight() == 0) {
                    btnOk.requestLayout();
                    btnOk.invalidate();
                    Log.d(TAG, "Button layout requested - Height was 0");
                }
            }
        });
        
        // Debug UI dimensions after dialog is shown - Use post to get actual measurements
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                // Diagnostics only: this second posted task reads sizes and positions and changes
                // nothing.
                Log.d(TAG, "=== Dialog Layout Info After Show ===");
                Log.d(TAG, "Dialog View - Width: " + dialogView.getWidth() + "px, Height: " + dialogView.getHeight() + "px");
                
                if (titleText != null) {
                    int titleW = titleText.getWidth();
                    int titleH = titleText.getHeight();
                    int titleTop = titleText.getTop();
                    int titleBottom = titleText.getBottom();
                    Log.d(TAG, "Title - Width: " + titleW + "px, Height: " + titleH + "px, Top: " + titleTop + "px, Bottom: " + titleBottom + "px");
                }
                
                if (scrollView != null) {
                    int scrollW = scrollView.getWidth();
                    int scrollH = scrollView.getHeight();
                    int scrollTop = scrollView.getTop();
                    int scrollBottom = scrollView.getBottom();
                    int scrollMeasuredHeight = scrollView.getMeasuredHeight();
                    Log.d(TAG, "ScrollView - Width: " + scrollW + "px, Height: " + scrollH + "px, MeasuredHeight: " + scrollMeasuredHeight + "px, MaxHeight: 350dp (from XML)");
                    Log.d(TAG, "ScrollView - Top: " + scrollTop + "px, Bottom: " + scrollBottom + "px");
                    Log.d(TAG, "ScrollView - CanScrollVertically(1): " + scrollView.canScrollVertically(1) + ", CanScrollVertically(-1): " + scrollView.canScrollVertically(-1));
                }
                
                if (messageText != null) {
                    int msgW = messageText.getWidth();
                    int msgH = messageText.getHeight();
                    int msgMeasuredHeight = messageText.getMeasuredHeight();
                    int lineCount = messageText.getLineCount();
                    Log.d(TAG, "Message TextView - Width: " + msgW + "px, Height: " + msgH + "px, MeasuredHeight: " + msgMeasuredHeight + "px, LineCount: " + lineCount);
                }
                
                if (btnOk != null) {
                    int btnW = btnOk.getWidth();
                    int btnH = btnOk.getHeight();
                    int btnTop = btnOk.getTop();
                    int btnBottom = btnOk.getBottom();
                    int btnLeft = btnOk.getLeft();
                    int btnRight = btnOk.getRight();
                    boolean isVisible = btnOk.getVisibility() == android.view.View.VISIBLE;
                    Log.d(TAG, "Button - Width: " + btnW + "px, Height: " + btnH + "px");
                    Log.d(TAG, "Button - Top: " + btnTop + "px, Bottom: " + btnBottom + "px, Left: " + btnLeft + "px, Right: " + btnRight + "px");
                    Log.d(TAG, "Button - Visible: " + isVisible + ", Visibility: " + btnOk.getVisibility());
                }
                
                if (buttonCardView != null) {
                    int cardW = buttonCardView.getWidth();
                    int cardH = buttonCardView.getHeight();
                    int cardTop = buttonCardView.getTop();
                    int cardBottom = buttonCardView.getBottom();
                    boolean cardVisible = buttonCardView.getVisibility() == android.view.View.VISIBLE;
                    Log.d(TAG, "Button CardView - Width: " + cardW + "px, Height: " + cardH + "px");
                    Log.d(TAG, "Button CardView - Top: " + cardTop + "px, Bottom: " + cardBottom + "px");
                    Log.d(TAG, "Button CardView - Visible: " + cardVisible);
                }
                
                // Calculate button position on screen
                if (btnOk != null && dialogView.getParent() != null) {
                    int[] buttonLocation = new int[2];
                    btnOk.getLocationOnScreen(buttonLocation);
                    int buttonX = buttonLocation[0];
                    int buttonY = buttonLocation[1];
                    Log.d(TAG, "Button screen location - X: " + buttonX + "px, Y: " + buttonY + "px");
                    // Tests only the top edge of the button against 0..screenHeight.
                    Log.d(TAG, "Button on screen: " + (buttonY >= 0 && buttonY <= screenHeight));
                }
                
                // Check dialog window size
                android.view.Window win = dialog.getWindow();
                if (win != null) {
                    android.view.WindowManager.LayoutParams params = win.getAttributes();
                    Log.d(TAG, "Dialog Window - Width: " + params.width + ", Height: " + params.height);
                    Log.d(TAG, "Dialog Window - X: " + params.x + ", Y: " + params.y);
                    
                    // Get window frame
                    android.graphics.Rect frame = new android.graphics.Rect();
                    win.getDecorView().getWindowVisibleDisplayFrame(frame);
                    Log.d(TAG, "Dialog Window Visible Frame - Top: " + frame.top + ", Bottom: " + frame.bottom + ", Left: " + frame.left + ", Right: " + frame.right);
                }
                
                Log.d(TAG, "=== Dialog Layout Info End ===");
            }
        });
        
        Log.d(TAG, "=== showWithdrawalPopupDialog() - UI Debug End ===");
    }
    
    /**
     * Dismiss withdrawal popup dialog
     */
    private void onPopupOkClick(androidx.appcompat.app.AlertDialog dialog) {
        // Sets the same state as onPopupDismissed before dismissing; dismiss() then fires that
        // listener, which assigns the same values again.
        Log.d(TAG, "OK button clicked");
        isPopupDialogShowing = false;
        hasShownPopupDialog = true;
        withdrawalPopupDialog = null;
        dialog.dismiss();
    }

    private void onPopupDismissed(DialogInterface dialog) {
        // Covers every way the cancelable popup closes (OK, back, outside tap). Setting
        // hasShownPopupDialog here keeps the popup from showing again and stops onResume reloads
        // for this instance.
        Log.d(TAG, "Dialog dismissed");
        isPopupDialogShowing = false;
        hasShownPopupDialog = true;  // Mark as shown in current session
        withdrawalPopupDialog = null;
    }

    /**
     * Dismiss withdrawal disabled dialog and go back
     */
    private void onDisabledDialogOk(androidx.appcompat.app.AlertDialog dialog) {
        // Finishing closes the screen, so nothing behind the disabled dialog can be used.
        dialog.dismiss();
        finish();
    }

    private void onViewAllClick(View view) {
        animateButtonClick(view);
        showAllWithdrawals();
    }

    private void onAddBankDetailsClick(View view) {
        navigateToAddBankDetails();
    }
    
    /**
     * Writes only the integer part: a quick amount of "1500.75" fills the field with "1500",
     * matching its "₹1500" label.
     */
    private void selectQuickAmount(double amount, View button) {
        animateButtonClick(button);
        if (withdrawalAmountInput != null) {
            withdrawalAmountInput.setText(String.valueOf((int) amount));
        }
    }

    /**
     * Static, so the lambda passes the activity in; the pulse starts and finish is called in the
     * same step.
     */
    private static void onBackClick(WithdrawalActivity activity, View view) {
        activity.animateButtonClick(view);
        activity.finish();
    }

    /**
     * Posts both outcomes to the UI thread with runOnUiThread, since each touches views. Every
     * path ends with the overlay hidden and the withdraw button enabled, either inside
     * parseWithdrawRequestResponse or here.
     */
    private static class WithdrawRequestCallback implements ApiService.ApiCallback {
        private final WithdrawalActivity activity;
        
        WithdrawRequestCallback(WithdrawalActivity activity) {
            this.activity = activity;
        }
        
        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(() -> handleRequestResult(response));
        }
        
        @Override
        public void onError(String error) {
            activity.runOnUiThread(() -> showRequestError(error));
        }
        
        private void handleRequestResult(JSONObject response) {
            try {
                activity.parseWithdrawRequestResponse(response);
            } catch (Exception e) {
                // A parse failure can come after part of the success branch has run, so the
                // overlay and button are reset here.
                Log.e(TAG, "Error parsing withdraw request response", e);
                Toast.makeText(activity, "Error processing withdrawal", Toast.LENGTH_SHORT).show();
                activity.showLoading(false);
                if (activity.withdrawButton != null) {
                    activity.withdrawButton.setEnabled(true);
                }
            }
        }
        
        private void showRequestError(String error) {
            Log.e(TAG, "Create withdraw request API error: " + error);
            // API errors go through the same message mapping as a success:false response, so the
            // missing-details text also navigates to payment details.
            activity.handleWithdrawError(error);
            activity.showLoading(false);
            if (activity.withdrawButton != null) {
                activity.withdrawButton.setEnabled(true);
            }
        }
    }
    
    /**
     * History failures stay quiet: an API error zeroes only the two totals, a parse error changes
     * nothing, and in both cases the recent list keeps whatever it last showed.
     */
    static class WithdrawalHistoryCallback implements ApiService.ApiCallback {
        private final WithdrawalActivity activity;
        
        WithdrawalHistoryCallback(WithdrawalActivity activity) {
            this.activity = activity;
        }

        /** ActionDispatchTask's default case: the error path's UI-thread step. */
        static void handleCompletion(WithdrawalHistoryCallback callback) {
            // Wraps resetAmounts: zeroes the two totals and leaves the list as it was.
            callback.resetAmounts();
        }
        
        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(() -> handleHistoryResult(response));
        }
        
        @Override
        public void onError(String error) {
            Log.e(TAG, "Withdrawal history API error: " + error);
            // Set default values on error
            activity.runOnUiThread(() -> resetAmounts());
        }
        
        private void handleHistoryResult(JSONObject response) {
            try {
                activity.parseWithdrawalHistory(response);
            } catch (Exception e) {
                Log.e(TAG, "Error parsing withdrawal history", e);
                // Don't show error to user as this is background data
            }
        }
        
        private void resetAmounts() {
            activity.updateMonthlyAndPendingAmounts(0.0, 0.0);
        }
    }
    
    /**
     * Every outcome hides the overlay shown by loadWithdrawInfo: the parse method does it on
     * success, and both failure paths do it here after a toast.
     */
    private static class WithdrawalInfoCallback implements ApiService.ApiCallback {
        private final WithdrawalActivity activity;
        
        WithdrawalInfoCallback(WithdrawalActivity activity) {
            this.activity = activity;
        }
        
        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(() -> showInfoResult(response));
        }
        
        @Override
        public void onError(String error) {
            activity.runOnUiThread(() -> showInfoError(error));
        }
        
        private void showInfoResult(JSONObject response) {
            try {
                activity.parseWithdrawInfoResponse(response);
            } catch (Exception e) {
                Log.e(TAG, "Error parsing withdraw info response", e);
                Toast.makeText(activity, "Error loading withdrawal information", Toast.LENGTH_SHORT).show();
                activity.showLoading(false);
            }
        }
        
        private void showInfoError(String error) {
            Log.e(TAG, "Withdraw info API error: " + error);
            // The error text from ApiService is appended to the toast as received.
            String errorMessage = "Failed to load withdrawal information: " + error;
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            activity.showLoading(false);
        }
    }
    
    /**
     * Posted from setupQuickAmountButtons, it fills quickAmountsContainer with horizontal rows of
     * up to four equal-weight buttons, one per parseable amount. With the five defaults, row one
     * holds ₹500, ₹1000, ₹2000 and ₹5000, and row two holds ₹10000 alone, stretched across the
     * full width by its weight.
     */
    private static class QuickAmountButtonsTask implements Runnable {
        private final WithdrawalActivity activity;
        
        QuickAmountButtonsTask(WithdrawalActivity activity) {
            this.activity = activity;
        }
        
        @Override
        public void run() {
            // The outer try keeps a failure in this posted task from reaching the main looper;
            // errors for a single amount are caught inside the loop instead.
            try {
                // Double-check container is still valid
                if (activity.quickAmountsContainer == null) {
                    Log.e(TAG, "quickAmountsContainer is null in post runnable");
                    return;
                }
                
                // Get container width after layout is complete
                int containerWidth = activity.quickAmountsContainer.getWidth();
                
                // If container width is 0 (not laid out yet), use screen width as fallback
                if (containerWidth <= 0) {
                    android.view.WindowManager wm = (android.view.WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        android.view.Display display = wm.getDefaultDisplay();
                        android.graphics.Point size = new android.graphics.Point();
                        display.getSize(size);
                        containerWidth = size.x;
                    }
                    if (containerWidth <= 0) {
                        float density = activity.getResources().getDisplayMetrics().density;
                    }
                }
                
                // Button spacing (4dp margin between buttons)
                int spacingPx = (int) (4 * activity.getResources().getDisplayMetrics().density);
                
                // Up to 4 buttons per row
                int buttonsPerRow = 4;
                // currentRow and buttonsInRow carry across loop passes; skipped or invalid strings
                // neither add a button nor use one of the four slots.
                LinearLayout currentRow = null;
                int buttonsInRow = 0;
                
                // Loop through amounts and distribute across multiple rows
                for (String amountStr : activity.quickWithdrawAmounts) {
                    try {
                        // Null and blank entries are skipped without a log line.
                        if (amountStr == null) {
                            continue;
                        }
                        
                        // Trim whitespace and check if empty
                        amountStr = amountStr.trim();
                        if (amountStr.isEmpty()) {
                            continue;
                        }
                        
                        // Text such as "abc" throws here and is logged by the inner catch, so it
                        // takes no slot in a row.
                        double amount = Double.parseDouble(amountStr);
                        
                        // Create new row if needed (every 4 buttons)
                        if (currentRow == null || buttonsInRow >= buttonsPerRow) {
                            currentRow = new LinearLayout(activity);
                            currentRow.setOrientation(LinearLayout.HORIZONTAL);
                            currentRow.setGravity(android.view.Gravity.FILL);
                            
                            // Set layout params for row
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            // Add spacing between rows
                            int topSpacingPx = (int) (8 * activity.getResources().getDisplayMetrics().density);
                            // Rows after the first get an 8dp top margin; the container was
                            // emptied before this task was posted, so the first row sees no
                            // children.
                            if (activity.quickAmountsContainer.getChildCount() > 0) {
                                rowParams.topMargin = topSpacingPx;
                            }
                            currentRow.setLayoutParams(rowParams);
                            activity.quickAmountsContainer.addView(currentRow);
                            buttonsInRow = 0;
                        }
                        
                        // Create button
                        Button amountButton = new Button(activity);
                        // The label drops decimals by the cast: "1500.75" shows as ₹1500.
                        amountButton.setText("₹" + (int) amount);
                        amountButton.setTextSize(14);
                        amountButton.setTypeface(amountButton.getTypeface(), android.graphics.Typeface.BOLD);
                        amountButton.setTextColor(ContextCompat.getColor(activity, R.color.black));
                        amountButton.setBackgroundResource(R.drawable.amount_button_background);
                        // Horizontal padding only
                        int horizontalPaddingPx = (int) (16 * activity.getResources().getDisplayMetrics().density);
                        int verticalPaddingPx = 0;
                        amountButton.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx);
                        
                        // Set layout params for buttons - distribute equally
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            0, // Width 0 so it uses weight
                            (int) (40 * activity.getResources().getDisplayMetrics().density), // 40dp height
                            1.0f // Equal weight for all buttons
                        );
                        // Add margins between buttons
                        if (buttonsInRow > 0) {
                            // Each inner side gets 4dp: the first button has only an end margin,
                            // the fourth only a start margin and the middle two both, so
                            // neighbours sit 8dp apart. A lone button in a short last row keeps
                            // its end margin.
                            buttonParams.setMarginStart(spacingPx);
                        }
                        if (buttonsInRow < buttonsPerRow - 1) {
                            buttonParams.setMarginEnd(spacingPx);
                        }
                        amountButton.setLayoutParams(buttonParams);
                        
                        // Set click listener
                        amountButton.setOnClickListener(v -> activity.selectQuickAmount(amount, v));
                        currentRow.addView(amountButton);
                        
                        // Counted only after the button is added, so a failed button leaves its
                        // slot to the next amount.
                        buttonsInRow++;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Invalid amount format: " + amountStr, e);
                    } catch (Exception e) {
                        Log.e(TAG, "Error creating quick amount button for: " + amountStr, e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in setupQuickAmountButtons post runnable", e);
            }
        }
    }
}
