/*
 * Screen that lets a logged-in user pick one of many backend calls from a spinner, fill the shared
 * input fields that call reads, send it through ApiService, and view a locally built request
 * preview beside the pretty-printed JSON response, which can then be shared as text. Choosing an
 * endpoint runs updateFilterVisibility, which shows only the input groups that call uses. Pressing
 * Load runs loadRawData, then callSelectedApi, which first builds the preview in
 * displayRequestData and then calls an ApiService method; that method's callback ends in
 * displayRawData or handleApiError on the main thread. The selected endpoint, filter, transaction
 * type, page, per-page and user id live in fields shared by all these steps.
 */
package com.evveza.proplus;

import app.common.LogHelper;
import app.common.ViewUtils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are looked up once in initializeViews and then read by every later step, so
 * initializeViews must run before setClickListeners and before the first loadRawData, which is the
 * order onCreate uses. Most string inputs are reused by several endpoints under different
 * parameter names. Callbacks for each endpoint receive this activity and reach its private state
 * through the static accessors near the end of the class.
 */
public class RawDataActivity extends AppCompatActivity {
    private static final String TAG = "RawDataActivity";
    
    // UI Components
    private TextView rawDataTextView;
    private TextView requestDataTextView;
    private Button btnShareWhatsapp;
    private Button btnShareText;
    private Button btnLoadData;
    private Button btnClearData;
    private Spinner spinnerApiEndpoint;
    private Spinner spinnerFilterType;
    private EditText editPageNumber;
    
    // Input fields for endpoint parameters
    private EditText editMpin;
    /**
     * The Hash field stands for a different parameter depending on the endpoint. It can be hash,
     * hash_key, the selected games CSV, payment_id, transaction_id, upi, email or idea. The M-PIN
     * field is likewise read as mpin, as otp for withdraw-details-update and as name for
     * update-profile.
     */
    private EditText editHash;
    /**
     * Read as the new_notification count for home2. For starline-bet-history it is read as the
     * FRESH_DATA switch instead.
     */
    private EditText editNotifications;
    private Spinner spinnerTransactionType;
    private EditText editPerPage;
    private EditText editDateFrom;
    private EditText editDateTo;
    /**
     * One amount field serves withdraw, every gateway call, start_direct_upi and
     * create-payment-request. Only withdraw rejects an empty, zero or non-numeric amount; the
     * others send 0.0 or leave the amount out.
     */
    private EditText editWithdrawAmount;
    
    // Filter layouts
    private LinearLayout filterContainer;
    /**
     * Each of these groups is hidden or shown as a whole by updateFilterVisibility. Which inputs
     * sit inside each group is set by the layout, not by this class.
     */
    private LinearLayout additionalFilters;
    private LinearLayout notificationFilter;
    private LinearLayout passbookFilters;
    private LinearLayout dateFilters;
    private LinearLayout withdrawFilters;
    
    // Managers
    private ApiService apiService;
    private AuthManager authManager;
    /**
     * Created in onCreate and released in onDestroy. The display and error paths null-check it
     * before dismissing.
     */
    private LoadingHelper loadingHelper;
    
    // Data
    private String rawDataContent = "";
    /**
     * These two strings are what the share methods send. rawDataContent holds the response JSON
     * without the header line shown on screen, and requestDataContent holds the request preview
     * with the session removed. When both are empty, the share methods show a toast and send
     * nothing.
     */
    private String requestDataContent = "";
    /**
     * Starts as home2, so the load started from onCreate calls the home2 endpoint. After that it
     * holds the key at the selected spinner position in the endpoints array.
     */
    private String selectedApiEndpoint = "home2";
    /**
     * What this value means depends on the endpoint. It is a passbook-style type, a starline
     * status combination, a result type, a UPI app type or a deposit mode. updateFilterTypeOptions
     * resets it to the first option whenever the options are replaced.
     */
    private String selectedFilterType = "all";
    /**
     * Stays at all until the transaction type spinner reports a selection. callSelectedApi turns
     * all into null before passing it on.
     */
    private String selectedTransactionType = "all";
    /**
     * Kept between loads. An empty page field leaves the last parsed value in place, starting from
     * 1.
     */
    private int currentPage = 1;
    /**
     * Kept between loads like currentPage. It starts at 20 and is passed only by the calls that
     * take a per-page argument.
     */
    private int perPage = 20;
    /**
     * Stays 0 until onCreate resolves it. It is then sent as the user parameter by every call that
     * takes one.
     */
    private int userId = 0;

    @Override
    public void attachBaseContext(Context newBase) {
        // Apply saved language on activity context creation
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raw_data);
        
        // Initialize managers
        apiService = ApiService.getInstance(this);
        authManager = AuthManager.getInstance(this);
        loadingHelper = new LoadingHelper(this);
        
        // Initialize UI
        setupToolbar();
        initializeViews();
        setClickListeners();
        
        // Resolve user ID from the stored id
        try {
            // The stored id is parsed and used. A missing id or an exception yields 1, and the
            // resulting value goes into every user parameter below.
            String userKey = authManager.getUserId();
            // The stored text is trimmed before parsing, so " 42 " gives 42. Text that is not a
            // whole number throws NumberFormatException and ends in the catch below with the same
            // fallback.
            if (userKey != null && !userKey.isEmpty()) {
                userId = Integer.parseInt(userKey.trim());
                android.util.Log.d(TAG, "Using stored user ID: " + userId);
            } else {
                userId = 1; // Default fallback
                android.util.Log.d(TAG, "No user ID found, using default: " + userId);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error getting user ID", e);
            userId = 1; // Default fallback
        }
        
        // Load raw data
        loadRawData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadingHelper is assigned early in onCreate. This check matters only if the activity is
        // destroyed before that line ran.
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Raw API Data");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(0);
        }
    }

    /**
     * The three spinner setups run after every findViewById. The endpoint spinner's listener calls
     * updateFilterVisibility, and that method touches all six filter layouts, the filter spinner
     * and editDateFrom.
     */
    private void initializeViews() {
        rawDataTextView = findViewById(R.id.raw_data_text);
        requestDataTextView = findViewById(R.id.request_data_text);
        btnShareWhatsapp = findViewById(R.id.btn_share_whatsapp);
        btnShareText = findViewById(R.id.btn_share_text);
        btnLoadData = findViewById(R.id.btn_load_data);
        btnClearData = findViewById(R.id.btn_clear_data);
        spinnerApiEndpoint = findViewById(R.id.spinner_api_endpoint);
        spinnerFilterType = findViewById(R.id.spinner_filter_type);
        editPageNumber = findViewById(R.id.edit_page_number);
        
        // Parameter input fields
        editMpin = findViewById(R.id.edit_mpin);
        editHash = findViewById(R.id.edit_hash);
        editNotifications = findViewById(R.id.edit_notifications);
        spinnerTransactionType = findViewById(R.id.spinner_transaction_type);
        editPerPage = findViewById(R.id.edit_per_page);
        editDateFrom = findViewById(R.id.edit_date_from);
        editDateTo = findViewById(R.id.edit_date_to);
        editWithdrawAmount = findViewById(R.id.edit_withdraw_amount);
        
        // Filter containers
        filterContainer = findViewById(R.id.filter_container);
        additionalFilters = findViewById(R.id.additional_filters);
        notificationFilter = findViewById(R.id.notification_filter);
        passbookFilters = findViewById(R.id.passbook_filters);
        dateFilters = findViewById(R.id.date_filters);
        withdrawFilters = findViewById(R.id.withdraw_filters);
        
        // Setup API endpoint spinner
        setupApiEndpointSpinner();
        
        // Setup filter type spinner
        setupFilterSpinner();
        
        // Setup transaction type spinner
        setupTransactionTypeSpinner();
    }
    
    /**
     * The display names here and the endpoint keys in the listener are two parallel arrays,
     * matched only by index. Both hold 38 entries in the same order, so adding, removing or moving
     * an entry in one needs the same change at the same position in the other. For example,
     * position 18 is Gateway: UPI in this array and gateway-upigateway in the listener.
     */
    private void setupApiEndpointSpinner() {
        // API endpoints list with user-friendly names
        String[] endpointNames = {
            "Home2 Data",
            "Starline Data",
            "Jackpot Data",
            "Passbook (Basic)",
            "Passbook2 (Enhanced)",
            "Bet History",
            "Starline Bet History",
            "Jackpot Bet History",
            "Win Bet History",
            "Jackpot Win Bet History",
            "Result History",
            // Deposit & Payments
            "Deposit History",
            "Deposit History2",
            "Deposit History3 (Enhanced)",
            // Withdrawal
            "Withdrawal History",
            "Withdrawal Details",
            "Withdrawal Info",
            "Create Withdrawal",
            // Gateways
            "Gateway: UPI",
            "Gateway: IMB",
            "Gateway: PayKuber",
            "Gateway: Payminati",
            "Gateway: WorldPay",
            "Gateway: UrbanRupee",
            "Gateway: PayFocus",
            // Payments/Payment Requests
            "Direct UPI: Start",
            "Direct UPI: Verify",
            "Payment: Cancel",
            "Payment: Create Manual Request",
            "Payment: Manual Options",
            "Payment: Requests List",
            "Payment: Gateway Limit",
            "Withdraw Details Update",
            // Profile & Misc
            "Profile: Update",
            "Bell Notifications",
            "Submit Idea",
            "Market List",
            // Config
            "Get Config"
        };
        
        // Set up spinner with API endpoint names
        ArrayAdapter<String> endpointAdapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, endpointNames);
        endpointAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerApiEndpoint.setAdapter(endpointAdapter);
        
        // Set up spinner selection listener
        spinnerApiEndpoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
             // Rebuilt on every selection and indexed directly by position. If it were shorter
             // than the names array, choosing one of the last entries would throw
             // ArrayIndexOutOfBoundsException.
             String[] endpoints = {
                    // Home2: Protected App Data API
                    "home2",
                    
                    // Starline: Starline game information
                    "starline",
                    
                    // Jackpot: Jackpot game information
                    "jackpot",
                    
                    // Passbook: Basic wallet transaction history
                    "passbook",
                    "passbook2",
                    
                    // BetHistory: User betting transaction history
                    "bet-history",
                    
                    // Starline Bet History: User starline betting transaction history
                    "starline-bet-history",
                    
                    // Jackpot Bet History: User jackpot betting transaction history
                    "jackpot-bet-history",
                    
                    // WinBetHistory: User winning transaction history
                    "win-bet-history",
                    
                    // JackpotWinBetHistory: User jackpot winning transaction history
                    "jackpot-win-bet-history",
                    
                    // ResultHistory: Market result history for selected date
                    "result-history",
                    
                    // Deposit & Payments
                    "deposit-history",
                    "deposit-history2",
                    "deposit-history3",
                    
                    // Withdrawal
                    "withdraw-requests",
                    "withdraw-details-get",
                    "withdraw-info",
                    "withdraw",
                    
                    // Gateways
                    "gateway-upigateway",
                    "gateway-imbgateway",
                    "gateway-paykuber",
                    "gateway-payminati",
                    "gateway-worldpay",
                    "gateway-urbanrupee",
                    "gateway-payfocus",
                    
                    // Direct UPI & Payments
                    "start_direct_upi",
                    "verify_direct_upi",
                    "update-payment-cancel",
                    "create-payment-request",
                    "manual-payment-details",
                    "payment-requests",
                    "gateway-limit",
                    "withdraw-details-update",
                    
                    // Profile & Misc
                    "update-profile",
                    "bell-notifications",
                    "submit-idea",
                    "market-list",
                    
                    // Config
                    "get_config"
                };
                selectedApiEndpoint = endpoints[position];
                android.util.Log.d(TAG, "Selected API endpoint: " + selectedApiEndpoint);
                
                // Show/hide filters based on selected API endpoint
                updateFilterVisibility();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the endpoint falls back to the field's initial value. The
                // filter groups are then redrawn for home2.
                selectedApiEndpoint = "home2"; // Default
                updateFilterVisibility();
            }
        });
    }
    
    /**
     * Every group is set to GONE first, so no group from the previous endpoint stays visible. Each
     * case then shows its own groups and usually calls updateFilterTypeOptions, which also resets
     * selectedFilterType to the first option. The M-PIN/Hash-only case and the default case never
     * call it, so the filter spinner keeps whatever options the previous endpoint set.
     */
    private void updateFilterVisibility() {
        // Hide all filters first
        filterContainer.setVisibility(View.GONE);
        additionalFilters.setVisibility(View.GONE);
        notificationFilter.setVisibility(View.GONE);
        passbookFilters.setVisibility(View.GONE);
        dateFilters.setVisibility(View.GONE);
        withdrawFilters.setVisibility(View.GONE);
        
        // Show relevant filters based on selected API
        switch (selectedApiEndpoint) {
            // home2 reads the M-PIN, Hash and notification count, so those groups are shown, with
            // a single all option in the filter spinner.
            case "home2":
                filterContainer.setVisibility(View.VISIBLE);
                additionalFilters.setVisibility(View.VISIBLE);
                notificationFilter.setVisibility(View.VISIBLE);
                updateFilterTypeOptions(new String[]{"all"});
                break;
            // These history calls share the passbook and date groups and the all/deposit options.
            // The per-endpoint calls in callSelectedApi decide which of these inputs are actually
            // passed.
            case "passbook":
            case "passbook2":
            case "bet-history":
            case "jackpot-bet-history":
            case "win-bet-history":
            case "jackpot-win-bet-history":
                filterContainer.setVisibility(View.VISIBLE);
                passbookFilters.setVisibility(View.VISIBLE);
                dateFilters.setVisibility(View.VISIBLE);
                updateFilterTypeOptions(new String[]{"all", "deposit"});
                break;
            // These option strings become win, loss and pending flags in both callSelectedApi and
            // displayRequestData. Both compare the literal text, so renaming an option means
            // editing all three places. An option that matches none of the compared strings leaves
            // every flag off.
            case "starline-bet-history":
                filterContainer.setVisibility(View.VISIBLE);
                passbookFilters.setVisibility(View.VISIBLE);
                // Hash carries selected_games and Notifications the FRESH_DATA flag.
                additionalFilters.setVisibility(View.VISIBLE);
                notificationFilter.setVisibility(View.VISIBLE);
                // Starline bet history uses different filter options
                updateFilterTypeOptions(new String[]{"all", "win", "loss", "pending", "win+loss", "win+pending", "loss+pending"});
                break;
            // The first option here is main. So the all-to-main mapping used in both request paths
            // only matters if the filter value is still all from somewhere else.
            case "result-history":
                filterContainer.setVisibility(View.VISIBLE);
                dateFilters.setVisibility(View.VISIBLE);
                // Result history uses different filter options
                updateFilterTypeOptions(new String[]{"main", "starline", "jackpot"});
                // Hide pagination for result history (it returns all results for date)
                passbookFilters.setVisibility(View.GONE);
                // Set default date if empty
                if (editDateFrom.getText().toString().trim().isEmpty()) {
                    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                    String currentDate = dateFormat.format(new java.util.Date());
                    editDateFrom.setText(currentDate);
                }
                break;
            // Create Withdrawal reads only the amount group, so the filter spinner is reduced to
            // all.
            case "withdraw":
                filterContainer.setVisibility(View.VISIBLE);
                withdrawFilters.setVisibility(View.VISIBLE);
                updateFilterTypeOptions(new String[]{"all"});
                break;
            // Gateway filter types simple
            case "gateway-upigateway":
            // Gateways show the amount group, whose value callSelectedApi sends as the deposit
            // amount.
            case "gateway-imbgateway":
            case "gateway-paykuber":
            case "gateway-payminati":
            case "gateway-worldpay":
            case "gateway-urbanrupee":
            case "gateway-payfocus":
                filterContainer.setVisibility(View.VISIBLE);
                withdrawFilters.setVisibility(View.VISIBLE);
                updateFilterTypeOptions(new String[]{"all"});
                break;
            // The filter options become the type sent to start_direct_upi. The amount group
            // supplies the amount and the Hash field the hash_key.
            case "start_direct_upi":
                filterContainer.setVisibility(View.VISIBLE);
                withdrawFilters.setVisibility(View.VISIBLE);
                additionalFilters.setVisibility(View.VISIBLE);
                updateFilterTypeOptions(new String[]{"paytm", "gpay", "phonepe"});
                break;
            // The filter value is sent as deposit_mode and the Hash field as transaction_id, so
            // both the amount and M-PIN/Hash groups are shown.
            case "create-payment-request":
                filterContainer.setVisibility(View.VISIBLE);
                withdrawFilters.setVisibility(View.VISIBLE);
                additionalFilters.setVisibility(View.VISIBLE);
                updateFilterTypeOptions(new String[]{"upi", "bank", "manual"});
                break;
            // Only the filter spinner is shown, because its value is the one extra parameter this
            // deposit history call takes besides session and user.
            case "deposit-history3":
                filterContainer.setVisibility(View.VISIBLE);
                updateFilterTypeOptions(new String[]{"all", "deposit"});
                break;
            case "verify_direct_upi":
            case "update-payment-cancel":
            case "withdraw-details-update":
            case "update-profile":
            case "submit-idea":
            case "get_config":
                // These read only the M-PIN and Hash fields.
                additionalFilters.setVisibility(View.VISIBLE);
                break;
            default:
                // Hide all filters for other endpoints
                break;
        }
    }
    
    /**
     * Starts with all and deposit. updateFilterVisibility swaps in other option arrays for each
     * endpoint while this one listener stays attached to the spinner.
     */
    private void setupFilterSpinner() {
        String[] filterTypes = {"all", "deposit"};
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, filterTypes);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterType.setAdapter(filterAdapter);
        
        spinnerFilterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Options change per endpoint, so read the value from the current adapter
                selectedFilterType = parent.getItemAtPosition(position).toString();
                android.util.Log.d(TAG, "Selected filter type: " + selectedFilterType);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedFilterType = "all";
            }
        });
    }
    
    /**
     * Builds a fresh adapter instead of changing the existing one, then selects the first option.
     * selectedFilterType is written here directly, so it holds options[0] at once, before the
     * listener reports the new selection. An empty array would throw on options[0]; every caller
     * passes at least one option.
     */
    private void updateFilterTypeOptions(String[] options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterType.setAdapter(adapter);
        spinnerFilterType.setSelection(0);
        selectedFilterType = options[0];
    }
    
    /**
     * The listener maps a position back through a second copy of the same nine labels, so the two
     * arrays must stay identical in order and length. For example, position 4 gives bet in both.
     */
    private void setupTransactionTypeSpinner() {
        String[] transactionTypes = {"all", "credit", "debit", "win", "bet", "refund", "withdrawal", "deposit", "withdraw"};
        ArrayAdapter<String> transactionAdapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, transactionTypes);
        transactionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTransactionType.setAdapter(transactionAdapter);
        
        spinnerTransactionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] types = {"all", "credit", "debit", "win", "bet", "refund", "withdrawal", "deposit", "withdraw"};
                selectedTransactionType = types[position];
                android.util.Log.d(TAG, "Selected transaction type: " + selectedTransactionType);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedTransactionType = "all";
            }
        });
    }

    private void setClickListeners() {
        // The share buttons start disabled. displayRawData enables them after a response is
        // formatted, and clearData disables them again.
        btnShareWhatsapp.setEnabled(false);
        btnShareText.setEnabled(false);
        
        btnShareWhatsapp.setOnClickListener(v -> shareToWhatsApp());
        btnShareText.setOnClickListener(v -> shareAsText());
        btnLoadData.setOnClickListener(v -> loadRawData());
        btnClearData.setOnClickListener(v -> clearData());
        
        // Setup date picker for date from field
        editDateFrom.setOnClickListener(v -> showDatePicker(true));
        
        // Setup date picker for date to field
        editDateTo.setOnClickListener(v -> showDatePicker(false));
    }

    /**
     * Entry point for both the first load from onCreate and the Load button. A user who is not
     * logged in gets a toast and the activity closes, so no request is built and no preview is
     * shown.
     */
    private void loadRawData() {
        android.util.Log.d(TAG, "Starting loadRawData()");
        
        // Check if user is logged in
        if (!authManager.isLoggedIn()) {
            android.util.Log.e(TAG, "User not logged in");
            Toast.makeText(this, "Please login first", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Call selected API
        callSelectedApi();
    }
    
    /**
     * Reads every input, shows the loading state and the request preview, then calls the
     * ApiService method for selectedApiEndpoint with a callback built for that endpoint. The
     * session check returns before anything is shown. The preview is rendered before the call
     * starts, so it stays on screen even when the call later fails.
     */
    private void callSelectedApi() {
        // Get session token
        String sessionToken = authManager.getSessionToken();
        
        // Session token is required except for get_config
        if (!selectedApiEndpoint.equals("get_config")) {
            // get_config is the one endpoint that skips this check; its ApiService call takes no
            // session argument.
            if (sessionToken == null || sessionToken.isEmpty()) {
                android.util.Log.e(TAG, "Session token is null or empty");
                Toast.makeText(this, "Session token not available", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        // Get input values
        try {
            // Page rules: empty text keeps the previous currentPage, and a number below 1 becomes
            // 1. Text that is not an integer resets both the value and the field to 1. For
            // example, 0 or -3 give 1, and abc gives 1 and rewrites the field to 1.
            String pageText = editPageNumber.getText().toString();
            if (!pageText.isEmpty()) {
                currentPage = Integer.parseInt(pageText);
                if (currentPage < 1) currentPage = 1;
            }
        } catch (NumberFormatException e) {
            currentPage = 1;
            editPageNumber.setText("1");
        }
        
        // Get field values
        String mpin = ViewUtils.getText(editMpin);
        // These two values are used by the home2 and get_config calls. The other cases read the
        // fields they need again inside their own branch.
        String hash = ViewUtils.getText(editHash);
        
        // Get notifications value
        int newNotificationCount = 0;
        try {
            String notificationsText = editNotifications.getText().toString();
            if (!notificationsText.isEmpty()) {
                newNotificationCount = Integer.parseInt(notificationsText);
            }
        } catch (NumberFormatException e) {
            newNotificationCount = 0;
        }
        
        // Get per page value
        try {
            // Per-page rules: empty text keeps the previous perPage. A number below 1 becomes 20
            // but the field is left as typed. Non-numeric text resets both value and field to 20.
            // For example, 0 sends 20 while the field still shows 0.
            String perPageText = editPerPage.getText().toString();
            if (!perPageText.isEmpty()) {
                perPage = Integer.parseInt(perPageText);
                if (perPage < 1) perPage = 20;
            }
        } catch (NumberFormatException e) {
            perPage = 20;
            editPerPage.setText("20");
        }
        
        // Get date values
        String dateFrom = editDateFrom.getText().toString().trim();
        // Both dates are passed trimmed, exactly as typed or as the picker wrote them. An empty
        // string is passed on unchanged to the history calls that take dates.
        String dateTo = editDateTo.getText().toString().trim();
        // Sent as the preview shows it: left out when "all"
        String transactionType = selectedTransactionType.equals("all") ? null : selectedTransactionType;
        
        // Show loading
        loadingHelper.showWithMessage("Loading " + selectedApiEndpoint + " data...", true);
        // The response area shows the same loading text until displayRawData or handleApiError
        // replaces it.
        rawDataTextView.setText("Loading " + selectedApiEndpoint + " data...");
        requestDataTextView.setText("Preparing request...");
        
        // Display request data
        displayRequestData(selectedApiEndpoint, sessionToken);
        
        // Call appropriate API based on selection
        switch (selectedApiEndpoint) {
            case "starline":
                apiService.getStarline(sessionToken, new StarlineCallback(this));
                break;
            case "jackpot":
                apiService.getJackpot(sessionToken, new JackpotCallback(this));
                break;
            case "passbook":
                // passbook passes no per-page value, while passbook2, bet-history and
                // jackpot-bet-history do.
                apiService.getPassbook(sessionToken, userId, currentPage, selectedFilterType, transactionType, dateFrom, dateTo, new PassbookCallback(this));
                break;
            case "passbook2":
                // Use the separate Passbook2 API
                apiService.getPassbook2(sessionToken, userId, currentPage, perPage, selectedFilterType, transactionType, dateFrom, dateTo, new Passbook2Callback(this));
                break;
            case "bet-history":
                // Use the separate BetHistory API
                apiService.getBetHistory(sessionToken, userId, currentPage, perPage, selectedFilterType, transactionType, dateFrom, dateTo, new BetHistoryCallback(this));
                break;
            case "starline-bet-history":
                // Normalize filter flags
                boolean winFlag = false;
                boolean lossFlag = false;
                boolean pendingFlag = false;
                
                if (selectedFilterType.equals("all")) {
                    winFlag = true;
                    lossFlag = true;
                    pendingFlag = true;
                } else if (selectedFilterType.equals("win")) {
                    winFlag = true;
                } else if (selectedFilterType.equals("loss")) {
                    lossFlag = true;
                } else if (selectedFilterType.equals("pending")) {
                    pendingFlag = true;
                } else if (selectedFilterType.equals("win+loss")) {
                    winFlag = true;
                    lossFlag = true;
                } else if (selectedFilterType.equals("win+pending")) {
                    winFlag = true;
                    pendingFlag = true;
                } else if (selectedFilterType.equals("loss+pending")) {
                    lossFlag = true;
                    pendingFlag = true;
                }
                
                // Optional fields
                String selectedGamesCsv = ViewUtils.getText(editHash);
                // The Hash field is read as a games CSV here. When it is empty, null is passed
                // instead of an empty string.
                String selectedGames = selectedGamesCsv.isEmpty() ? null : selectedGamesCsv;
                // Reuse notifications EditText as FRESH_DATA flag (on unless a number other than 1 is entered)
                boolean freshData = true;
                try {
                    String notifStr = editNotifications.getText().toString();
                    if (!notifStr.isEmpty()) {
                        // For example, 1 keeps freshData on, while 0 or 2 turn it off. Text that
                        // is not an integer leaves it on, because the exception is ignored.
                        freshData = Integer.parseInt(notifStr) == 1;
                    }
                } catch (NumberFormatException ignored) { }
                
                apiService.getStarlineBidHistory(
                    sessionToken,
                    userId,
                    currentPage,
                    selectedGames,
                    winFlag,
                    lossFlag,
                    pendingFlag,
                    freshData,
                    new StarlineBetHistoryCallback(this)
                );
                break;
            case "jackpot-bet-history":
                // Use the separate JackpotBetHistory API
                apiService.getJackpotBetHistory(sessionToken, userId, currentPage, perPage, selectedFilterType, transactionType, dateFrom, dateTo, new JackpotBetHistoryCallback(this));
                break;
            case "win-bet-history":
                // Use the separate WinBetHistory API
                apiService.getWinBetHistory(sessionToken, userId, currentPage, perPage, new WinBetHistoryCallback(this));
                break;
            case "jackpot-win-bet-history":
                // Use the separate JackpotWinBetHistory API
                apiService.getJackpotWinBetHistory(sessionToken, userId, currentPage, perPage, new JackpotWinBetHistoryCallback(this));
                break;
            case "home2":
                apiService.getHome2Data(sessionToken, mpin, hash, new Home2Callback(this));
                break;
            case "result-history":
                // Use the separate ResultHistory API
                // Get date from editDateFrom field, default to current date if empty
                String resultDate = ViewUtils.getText(editDateFrom);
                // Same default as the request preview: today, in the ASCII digits the picker writes.
                if (resultDate.isEmpty()) {
                    // Set to current date in YYYY-MM-DD format
                    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                    resultDate = dateFormat.format(new java.util.Date());
                }
                // all is mapped to main, the first result type; any other filter value is passed
                // as it stands.
                String resultType = selectedFilterType.equals("all") ? "main" : selectedFilterType;
                apiService.getResultHistory(sessionToken, resultDate, resultType, new ResultHistoryCallback(this));
                break;

            case "deposit-history":
                // deposit-history, deposit-history2, the withdraw lookups and withdraw-info pass
                // only the session and the user id. deposit-history3 also passes the filter value.
                apiService.getDepositHistory(sessionToken, userId, new DepositHistoryCallback(this));
                break;
            case "deposit-history2":
                apiService.getDepositHistory2(sessionToken, userId, new DepositHistory2Callback(this));
                break;
            case "deposit-history3":
                apiService.getDepositHistory3(sessionToken, userId, selectedFilterType, new DepositHistory3Callback(this));
                break;
            case "withdraw-requests":
                apiService.getWithdrawHistory(sessionToken, userId, new WithdrawRequestsCallback(this));
                break;
            case "withdraw-details-get":
                apiService.getWithdrawDetails(sessionToken, userId, new WithdrawDetailsGetCallback(this));
                break;
            case "withdraw-info":
                apiService.getWithdrawInfo(sessionToken, userId, new WithdrawInfoCallback(this));
                break;
            case "withdraw":
                // Get withdrawal amount from input
                double withdrawAmount = 0.0;
                try {
                    String amountText = editWithdrawAmount.getText().toString();
                    if (!amountText.isEmpty()) {
                        withdrawAmount = Double.parseDouble(amountText);
                    }
                } catch (NumberFormatException e) {
                    loadingHelper.dismiss();
                    Toast.makeText(this, "Please enter a valid withdrawal amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (withdrawAmount <= 0) {
                    loadingHelper.dismiss();
                    Toast.makeText(this, "Please enter a valid withdrawal amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                apiService.createWithdrawRequest(sessionToken, userId, withdrawAmount, new WithdrawCallback(this));
                break;
            case "gateway-upigateway":
            case "gateway-imbgateway":
            case "gateway-paykuber":
            case "gateway-payminati":
            case "gateway-worldpay":
            case "gateway-urbanrupee":
            case "gateway-payfocus": {
                // Map endpoint to gateway name expected by ApiService
                String gatewayName = selectedApiEndpoint.replace("gateway-", "");
                // Empty or non-numeric amount text leaves 0.0, and that value is still sent,
                // unlike the withdraw case.
                double depositAmount = 0.0;
                try {
                    String amountText = editWithdrawAmount.getText().toString();
                    if (!amountText.isEmpty()) {
                        depositAmount = Double.parseDouble(amountText);
                    }
                } catch (NumberFormatException ignored) { }
                apiService.requestGateway(sessionToken, gatewayName, depositAmount, new GatewayCallback(this, gatewayName));
                break;
            }
            case "start_direct_upi": {
                // Start Direct UPI: amount (field), hash_key (Hash input), session (auto), type (filter spinner)
                String startHash = ViewUtils.getText(editHash);
                // Empty or non-numeric text leaves the amount at 0.0, which is passed on; the type
                // comes from the payment app options set by updateFilterVisibility.
                double upiAmount = 0.0;
                try {
                    String amountText = editWithdrawAmount.getText().toString();
                    if (!amountText.isEmpty()) {
                        upiAmount = Double.parseDouble(amountText);
                    }
                } catch (NumberFormatException ignored) { }
                String type = selectedFilterType;
                apiService.startDirectUpiSimple(sessionToken, startHash, upiAmount, type, new DirectUpiStartCallback(this));
                break;
            }
            case "verify_direct_upi": {
                // Verify Direct UPI: only the hash is passed
                String verifyHash = ViewUtils.getText(editHash);
                apiService.verifyDirectUpi(sessionToken, verifyHash, null, null, null, new VerifyDirectUpiCallback(this));
                break;
            }
            case "update-payment-cancel": {
                // payment_id: use Hash field
                String paymentId = ViewUtils.getText(editHash);
                apiService.cancelPayment(sessionToken, paymentId, new CancelPaymentCallback(this));
                break;
            }
            case "create-payment-request": {
                // Create Manual Payment Request: amount (field), deposit_mode (type spinner)
                double amount = 0.0;
                try {
                    String amountText = editWithdrawAmount.getText().toString();
                    if (!amountText.isEmpty()) {
                        amount = Double.parseDouble(amountText);
                    }
                } catch (NumberFormatException ignored) { }
                String depositMode = selectedFilterType; // upi | bank | manual
                // Hash field is used as transaction_id
                String txId = ViewUtils.getText(editHash);
                // The two trailing arguments are null. The preview lists only amount, deposit_mode
                // and a transaction_id when the Hash field has text.
                apiService.createPaymentRequest(sessionToken, amount, depositMode, txId, null, null, new CreatePaymentRequestCallback(this));
                break;
            }
            case "manual-payment-details": {
                // Manual Payment Details API
                apiService.getManualPaymentDetails(sessionToken, new ManualPaymentCallback(this));
                break;
            }
            case "payment-requests": {
                // Payment requests list
                apiService.fetchPaymentRequests(sessionToken, new PaymentRequestsCallback(this));
                break;
            }
            case "gateway-limit": {
                // Gateway Limit (Min/Max Limits)
                apiService.getGatewayLimit(sessionToken, new GatewayLimitCallback(this));
                break;
            }
            case "withdraw-details-update": {
                // withdraw_details_update: otp (mpin field), upi (Hash field)
                String otp = ViewUtils.getText(editMpin);
                String upi = ViewUtils.getText(editHash);
                // Besides the session, user id, otp and upi, the remaining eight arguments are
                // passed as null.
                apiService.updateWithdrawDetails(
                    sessionToken,
                    userId,
                    otp,
                    upi,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    new WithdrawDetailsUpdateCallback(this)
                );
                break;
            }
            case "update-profile": {
                // update_profile: name (mpin field), email (Hash field)
                String name = ViewUtils.getText(editMpin);
                String email = ViewUtils.getText(editHash);
                apiService.updateProfile(sessionToken, name, email, new UpdateProfileCallback(this));
                break;
            }
            case "bell-notifications": {
                // bell_notification: Bell Notifications
                apiService.getBellNotifications(sessionToken, new BellNotificationsCallback(this));
                break;
            }
            case "submit-idea": {
                // submit_idea: idea (Hash field)
                String idea = ViewUtils.getText(editHash);
                apiService.submitIdea(sessionToken, idea, new SubmitIdeaCallback(this));
                break;
            }
            case "market-list": {
                // Market List
                apiService.getMarketList(sessionToken, new MarketListCallback(this));
                break;
            }
            case "get_config": {
                // Get App Configuration (app_version = 1, hash = optional from Hash field)
                String hashValue = hash.isEmpty() ? null : hash;
                // The literal 1 must be kept in step with the app_version value that
                // displayRequestData writes into its own preview.
                apiService.getConfig(1, hashValue, new GetConfigCallback(this));
                break;
            }
            default:
                // Reached only for an endpoint key without a case here; each of the 38 keys in the
                // endpoints array has one.
                Toast.makeText(this, "Unknown API endpoint selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Empties both share strings and disables sharing. The inputs and spinner selections are kept,
     * so the next Load sends the same request again.
     */
    private void clearData() {
        rawDataContent = "";
        requestDataContent = "";
        rawDataTextView.setText("Data cleared. Select an API endpoint and click 'Load Data' to fetch new data.");
        requestDataTextView.setText("No request data");
        btnShareWhatsapp.setEnabled(false);
        btnShareText.setEnabled(false);
    }

    /**
     * Builds the same share text as shareAsText: the request part first, then the response part,
     * each only when non-empty. It then targets the single package set below. If no installed
     * activity resolves the intent, shareAsText opens the system chooser instead. The endpoint
     * header from displayRawData is not included, because rawDataContent stores the JSON alone.
     */
    private void shareToWhatsApp() {
        if (rawDataContent.isEmpty() && requestDataContent.isEmpty()) {
            Toast.makeText(this, "No data to share", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            // Create formatted text with both request and response data
            StringBuilder shareText = new StringBuilder();
            shareText.append("\ud83d\udcca API Data from SAMPLE BRAND\n\n");
            
            if (!requestDataContent.isEmpty()) {
                shareText.append("\ud83d\udce4 REQUEST DATA:\n");
                shareText.append(requestDataContent);
                shareText.append("\n\n");
            }
            
            if (!rawDataContent.isEmpty()) {
                shareText.append("\ud83d\udce5 RESPONSE DATA:\n");
                shareText.append(rawDataContent);
            }
            
            // Create share intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // setPackage limits resolution to that one app. That is why resolveActivity can return
            // null and send the user to the chooser fallback.
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
            
            // Check if WhatsApp is installed
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
            } else {
                // WhatsApp not installed, show generic share
                shareAsText();
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error sharing to WhatsApp", e);
            Toast.makeText(this, "Error sharing to WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same text as shareToWhatsApp, but offered through createChooser so the user picks the
     * target. A subject extra is added for targets that read one.
     */
    private void shareAsText() {
        if (rawDataContent.isEmpty() && requestDataContent.isEmpty()) {
            Toast.makeText(this, "No data to share", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            // Create formatted text with both request and response data
            StringBuilder shareText = new StringBuilder();
            shareText.append("\ud83d\udcca API Data from SAMPLE BRAND\n\n");
            
            if (!requestDataContent.isEmpty()) {
                shareText.append("\ud83d\udce4 REQUEST DATA:\n");
                shareText.append(requestDataContent);
                shareText.append("\n\n");
            }
            
            if (!rawDataContent.isEmpty()) {
                shareText.append("\ud83d\udce5 RESPONSE DATA:\n");
                shareText.append(rawDataContent);
            }
            
            // Create share intent for text
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "API Data - DEMO STUDIO");
            
            startActivity(Intent.createChooser(shareIntent, "Share API Data"));
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error sharing text", e);
            Toast.makeText(this, "Error sharing data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parse various server date formats and convert to dd-MM-yyyy
     */
    private String formatDateString(String dateString) {
        if (dateString == null || dateString.isEmpty()) {
            return dateString;
        }
        
        try {
            // Handle ISO format with a time part: keep only the date before "T"
            if (dateString.contains("T")) {
                // Takes the text before the first T. A value that starts with T leaves nothing
                // parseable, so the catch below returns the original.
                String datePart = dateString.split("T")[0];
                java.text.SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                java.util.Date date = inputFormat.parse(datePart);
                
                // Both formatters here use the device locale, unlike the Locale.US formatters used
                // for request dates.
                java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault());
                return outputFormat.format(date);
            }
            
            // Handle format: yyyy-MM-dd
            if (dateString.matches("\\d{4}-\\d{2}-\\d{2}")) {
                java.text.SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                java.util.Date date = inputFormat.parse(dateString);
                
                java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault());
                return outputFormat.format(date);
            }
            
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error formatting date: " + dateString, e);
        }
        
        return dateString; // Return original if not a known format or parsing failed
    }

    /**
     * Process JSONObject and format all date fields
     */
    private JSONObject formatDatesInObject(JSONObject obj) throws JSONException {
        JSONObject formatted = new JSONObject();
        Iterator<String> keys = obj.keys();
        
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.get(key);
            
            // Check if it's a "Date" field
            if (key.toLowerCase().contains("date") && value instanceof String) {
                formatted.put(key, formatDateString((String) value));
            } else {
                formatted.put(key, value);
            }
        }
        
        return formatted;
    }

    /**
     * Walks the top-level keys of a response. Each object element of an array goes to
     * formatDatesInObject, nested objects go to it directly, and date-named string keys are
     * reformatted in place. Formatting reaches at most one level below the root. For example, in
     * data.items[0].created_date the array sits inside an object and is copied unchanged.
     */
    private JSONObject formatDatesInResponse(JSONObject response) throws JSONException {
        JSONObject formattedResponse = new JSONObject();
        Iterator<String> keys = response.keys();
        
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = response.get(key);
            
            // Check if this is an array that might contain date fields
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                JSONArray formattedArray = new JSONArray();
                
                // Process each item in the array
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    if (item instanceof JSONObject) {
                        JSONObject itemObj = (JSONObject) item;
                        formattedArray.put(formatDatesInObject(itemObj));
                    } else {
                        formattedArray.put(item);
                    }
                }
                
                formattedResponse.put(key, formattedArray);
            }
            // Nested object: format its date fields
            else if (value instanceof JSONObject) {
                JSONObject obj = (JSONObject) value;
                formattedResponse.put(key, formatDatesInObject(obj));
            }
            else if (key.toLowerCase().contains("date") && value instanceof String) {
                // Direct date field in root response
                formattedResponse.put(key, formatDateString((String) value));
            }
            else {
                // Keep other values as-is
                formattedResponse.put(key, value);
            }
        }
        
        return formattedResponse;
    }

    /**
     * Formats dates, pretty-prints with a two-space indent and shows the result under an endpoint
     * header. It stores only the JSON for sharing, then enables both share buttons. A
     * JSONException from either step shows the message instead and stores the same text as
     * rawDataContent, leaving the share buttons as they were. The loading overlay is dismissed on
     * both paths.
     */
    private void displayRawData(JSONObject data, String endpointName) {
        try {
            // Format dates in response before displaying
            JSONObject formattedData = formatDatesInResponse(data);
            
            // Convert JSON response to formatted string
            String jsonString = formattedData.toString(2); // 2-space indentation
            
            // Add endpoint name header
            String finalText = "=== " + endpointName + " ===\n\n" + jsonString;
            
            // Store for sharing
            rawDataContent = jsonString;
            
            // Display in TextView
            rawDataTextView.setText(finalText);
            
            // Enable share buttons
            btnShareWhatsapp.setEnabled(true);
            btnShareText.setEnabled(true);
            
            android.util.Log.d(TAG, endpointName + " data displayed successfully");
            
            // Hide loading
            if (loadingHelper != null) {
                loadingHelper.dismiss();
            }
            
        } catch (JSONException e) {
            android.util.Log.e(TAG, "Error formatting JSON", e);
            rawDataTextView.setText("Error formatting " + endpointName + " data:\n" + e.getMessage());
            rawDataContent = "Error formatting " + endpointName + " data:\n" + e.getMessage();
            
            if (loadingHelper != null) {
                loadingHelper.dismiss();
            }
        }
    }

    /**
     * Builds a preview of the POST request from the current fields and selections, separately from
     * ApiService. The body shown here matches what callSelectedApi sends only as long as both are
     * edited together. It assembles the endpoint URL, fixed JSON headers, a body for the endpoint
     * and an api_info block of descriptive text. It renders the whole thing twice: with the
     * session for the screen, and without it for sharing.
     */
    private void displayRequestData(String endpoint, String sessionToken) {
        try {
            JSONObject requestData = new JSONObject();
            
            // Add endpoint info
            String baseUrl = ApiService.getBaseUrl();
            String hostRoot = ApiService.getHostRoot();
            // The default URL is the base URL with the endpoint key appended, for example the base
            // URL followed by passbook. The branches below replace it for keys whose path differs.
            // Gateways are built from the host root plus /gateway/ and the stripped name.
            String fullEndpoint = baseUrl + endpoint;
            if (endpoint.startsWith("gateway-")) {
                String extracted = endpoint.replace("gateway-", "");
                fullEndpoint = hostRoot + "/gateway/" + extracted;
            } else if (endpoint.equals("update-payment-cancel")) {
                fullEndpoint = baseUrl + "update-payment/cancel";
            } else if (endpoint.equals("get_config")) {
                fullEndpoint = baseUrl + "get_config";
            } else if (endpoint.equals("starline-bet-history")) {
                fullEndpoint = baseUrl + "games";
            }
            requestData.put("endpoint", fullEndpoint);
            requestData.put("method", "POST");
            
            // Add headers
            JSONObject headers = new JSONObject();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            requestData.put("headers", headers);
            
            // Add body parameters based on selected API
            JSONObject bodyParams = new JSONObject();
            
            // Get field values
            String mpin = editMpin.getText().toString().trim();
            String hash = editHash.getText().toString().trim();
            
            // Get notifications value
            int newNotificationCount = 0;
            // Non-numeric text keeps 0, as in callSelectedApi. This count appears only in the
            // home2 body.
            try {
                String notificationsText = editNotifications.getText().toString();
                if (!notificationsText.isEmpty()) {
                    newNotificationCount = Integer.parseInt(notificationsText);
                }
            } catch (NumberFormatException e) {
                // Use default value
            }
            
            // Get per page value
            int currentPerPage = 20;
            // Parsed here on its own, with 20 for empty or non-numeric text. A value below 1 is
            // shown as typed.
            try {
                String perPageText = editPerPage.getText().toString();
                if (!perPageText.isEmpty()) {
                    currentPerPage = Integer.parseInt(perPageText);
                }
            } catch (NumberFormatException e) {
                // Use default value
            }
            
            // Get date values
            String dateFrom = editDateFrom.getText().toString().trim();
            String dateTo = editDateTo.getText().toString().trim();
            
            switch (endpoint) {

                // session and new_notification are always present; mpin and hash appear only when
                // typed.
                case "home2":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("new_notification", newNotificationCount);
                    if (!mpin.isEmpty()) {
                        bodyParams.put("mpin", mpin);
                    }
                    if (!hash.isEmpty()) {
                        bodyParams.put("hash", hash);
                    }
                    break;
                case "starline":
                case "jackpot":
                    bodyParams.put("session", sessionToken);
                    break;
                // transaction_type, date_from and date_to are left out when unset. This mirrors
                // the null transaction type callSelectedApi sends for all.
                case "passbook":
                case "passbook2":
                case "bet-history":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    bodyParams.put("current_page", currentPage);
                    bodyParams.put("type", selectedFilterType);
                    bodyParams.put("per_page", currentPerPage); // Use user-entered per page
                    if (!selectedTransactionType.equals("all")) {
                        bodyParams.put("transaction_type", selectedTransactionType);
                    }
                    if (!dateFrom.isEmpty()) {
                        bodyParams.put("date_from", dateFrom);
                    }
                    if (!dateTo.isEmpty()) {
                        bodyParams.put("date_to", dateTo);
                    }
                    break;
                // Unlike the other history previews, this body uses page instead of current_page
                // and a fixed type of starline. The URL above is built with the games path.
                case "starline-bet-history":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    bodyParams.put("type", "starline");
                    bodyParams.put("page", currentPage);
                    // Apply status toggles based on selected spinner option
                    boolean winOn = false, lossOn = false, pendingOn = false;
                    // Same option-to-flag mapping as callSelectedApi, written with all as the else
                    // branch. For example, win+pending turns on win and pending only.
                    if (!selectedFilterType.equals("all")) {
                        if (selectedFilterType.equals("win")) {
                            winOn = true;
                        } else if (selectedFilterType.equals("loss")) {
                            lossOn = true;
                        } else if (selectedFilterType.equals("pending")) {
                            pendingOn = true;
                        } else if (selectedFilterType.equals("win+loss")) {
                            winOn = true;
                            lossOn = true;
                        } else if (selectedFilterType.equals("win+pending")) {
                            winOn = true;
                            pendingOn = true;
                        } else if (selectedFilterType.equals("loss+pending")) {
                            lossOn = true;
                            pendingOn = true;
                        }
                    } else {
                        winOn = true;
                        lossOn = true;
                        pendingOn = true;
                    }
                    // A flag appears as the string 1 only when it is on; an off flag is shown by
                    // leaving its key out.
                    if (winOn) {
                        bodyParams.put("win", "1");
                    }
                    if (lossOn) {
                        bodyParams.put("loss", "1");
                    }
                    if (pendingOn) {
                        bodyParams.put("pending", "1");
                    }
                    // Optional selected_games as CSV (reuse hash field)
                    String selectedGamesCsv = editHash.getText().toString().trim();
                    if (!selectedGamesCsv.isEmpty()) {
                        bodyParams.put("selected_games", selectedGamesCsv);
                    }
                    // FRESH_DATA flag from reused notifications field
                    boolean freshData = true;
                    try {
                        String notifStr = editNotifications.getText().toString();
                        if (!notifStr.isEmpty()) {
                            freshData = Integer.parseInt(notifStr) == 1;
                        }
                    } catch (NumberFormatException ignored) { }
                    // FRESH_DATA is the number 1, not a string, and appears only when the flag is
                    // on. The on rule matches callSelectedApi: empty or non-numeric text counts as
                    // on.
                    if (freshData) {
                        bodyParams.put("FRESH_DATA", 1);
                    }
                    break;
                case "jackpot-bet-history":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    bodyParams.put("current_page", currentPage);
                    bodyParams.put("type", selectedFilterType);
                    bodyParams.put("per_page", currentPerPage); // Use user-entered per page
                    if (!selectedTransactionType.equals("all")) {
                        bodyParams.put("transaction_type", selectedTransactionType);
                    }
                    if (!dateFrom.isEmpty()) {
                        bodyParams.put("date_from", dateFrom);
                    }
                    if (!dateTo.isEmpty()) {
                        bodyParams.put("date_to", dateTo);
                    }
                    break;
                case "win-bet-history":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    bodyParams.put("current_page", currentPage);
                    bodyParams.put("per_page", currentPerPage);
                    break;
                case "jackpot-win-bet-history":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    bodyParams.put("current_page", currentPage);
                    bodyParams.put("per_page", currentPerPage);
                    break;
                case "result-history":
                    // Uses the same today fallback as callSelectedApi, so the preview date matches
                    // the date sent when the field is empty.
                    bodyParams.put("session", sessionToken);
                    // Use the date from editDateFrom field
                    String currentDate = editDateFrom.getText().toString().trim();
                    if (currentDate.isEmpty()) {
                        // Set to current date in YYYY-MM-DD format
                        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                        currentDate = dateFormat.format(new java.util.Date());
                    }
                    bodyParams.put("date", currentDate);
                    String resultType = selectedFilterType.equals("all") ? "main" : selectedFilterType;
                    bodyParams.put("type", resultType);
                    break;

                case "deposit-history2":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);

                    break;
                case "deposit-history3":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    bodyParams.put("type", selectedFilterType);
                    break;
                case "deposit-history":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    break;
                case "withdraw-requests":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    break;
                case "withdraw-details-get":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    break;
                case "withdraw-info":
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    break;
                case "withdraw":
                    // Non-numeric text shows an amount of 0, and empty text shows no amount. In
                    // both cases callSelectedApi stops before sending.
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("user", userId);
                    // Include withdrawal amount if entered
                    try {
                        String amountText = editWithdrawAmount.getText().toString();
                        if (!amountText.isEmpty()) {
                            double amount = Double.parseDouble(amountText);
                            bodyParams.put("amount", amount);
                        }
                    } catch (NumberFormatException e) {
                        bodyParams.put("amount", 0);
                    }
                    break;
                // Gateways requests
                case "gateway-upigateway":
                case "gateway-imbgateway":
                case "gateway-paykuber":
                case "gateway-payminati":
                case "gateway-worldpay":
                case "gateway-urbanrupee":
                case "gateway-payfocus": {
                    // Only the amount goes in the body, and only when it parses; these gateway
                    // previews list no session.
                    try {
                        String amountText = editWithdrawAmount.getText().toString();
                        if (!amountText.isEmpty()) {
                            double amount = Double.parseDouble(amountText);
                            bodyParams.put("amount", amount);
                        }
                    } catch (NumberFormatException ignored) { }
                    break;
                }
                case "start_direct_upi": {
                    // amount, hash_key, session, type
                    bodyParams.put("hash_key", hash);
                    try {
                        String amountText = editWithdrawAmount.getText().toString();
                        if (!amountText.isEmpty()) {
                            double amount = Double.parseDouble(amountText);
                            bodyParams.put("amount", amount);
                        }
                    } catch (NumberFormatException ignored) { }
                    bodyParams.put("session", sessionToken);
                    bodyParams.put("type", selectedFilterType);
                    break;
                }
                // These M-PIN/Hash cases list only the fields they read, with no session entry.
                case "verify_direct_upi": {
                    bodyParams.put("hash", hash);
                    break;
                }
                case "update-payment-cancel": {
                    bodyParams.put("payment_id", hash);
                    break;
                }
                case "create-payment-request": {
                    try {
                        String amountText = editWithdrawAmount.getText().toString();
                        if (!amountText.isEmpty()) {
                            double amount = Double.parseDouble(amountText);
                            bodyParams.put("amount", amount);
                        }
                    } catch (NumberFormatException ignored) { }
                    bodyParams.put("deposit_mode", selectedFilterType);
                    if (!hash.isEmpty()) {
                        bodyParams.put("transaction_id", hash);
                    }
                    break;
                }
                case "manual-payment-details": {
                    bodyParams.put("session", sessionToken);
                    break;
                }
                case "payment-requests": {
                    bodyParams.put("session", sessionToken);
                    break;
                }
                case "gateway-limit": {
                    bodyParams.put("session", sessionToken);
                    break;
                }
                case "withdraw-details-update": {
                    // otp is always put, even when empty; upi appears only when the Hash field has
                    // text.
                    bodyParams.put("otp", mpin);
                    if (!hash.isEmpty()) {
                        bodyParams.put("upi", hash);
                    }
                    break;
                }
                case "update-profile": {
                    // update_profile: name (mpin field), email (hash field)
                    bodyParams.put("name", mpin);
                    bodyParams.put("email", hash);
                    break;
                }
                case "bell-notifications": {
                    bodyParams.put("session", sessionToken);
                    break;
                }
                case "submit-idea": {
                    bodyParams.put("idea", hash);
                    break;
                }
                case "market-list": {
                    bodyParams.put("session", sessionToken);
                    break;
                }
                case "get_config": {
                    // The one preview without a session, matching the session check that
                    // callSelectedApi skips for get_config.
                    bodyParams.put("app_version", 1);
                    String hashValue = editHash.getText().toString().trim();
                    if (!hashValue.isEmpty()) {
                        bodyParams.put("hash", hashValue);
                    }
                    break;
                }
            }
            
            requestData.put("body", bodyParams);
            
            // Add additional info based on endpoint
            JSONObject additionalInfo = new JSONObject();
            // api_info is fixed descriptive text for each endpoint. It annotates the preview and
            // the shared copy only; it is not passed to ApiService.
            switch (endpoint) {
                case "home2":
                    additionalInfo.put("description", "Home2 - Protected App Data API");
                    additionalInfo.put("features", new JSONObject()
                        .put("mpin_support", "Optional M-PIN verification")
                        .put("notification_handling", "New notification count")
                        .put("wallet_data", "User wallet information")
                        .put("game_data", "Current game states and results"));
                    break;
                case "starline":
                    additionalInfo.put("description", "Starline Data - Starline Game Information");
                    additionalInfo.put("features", new JSONObject()
                        .put("rates", "Betting rates for Single, Double Panna, Triple Panna")
                        .put("games", "List of Starline games with timings")
                        .put("market_info", "Market information (kalyan, mumbai, etc.)")
                        .put("game_status", "Open/Closed status and results")
                        .put("no_parameters", "No additional parameters required"));
                    break;
                case "jackpot":
                    additionalInfo.put("description", "Jackpot Data - Jackpot Game Information");
                    additionalInfo.put("features", new JSONObject()
                        .put("rates", "Betting rates for jackpot games")
                        .put("games", "List of jackpot games available")
                        .put("no_parameters", "No additional parameters required"));
                    break;
                case "passbook":
                    additionalInfo.put("description", "Passbook - Basic Transaction History");
                    additionalInfo.put("features", new JSONObject()
                        .put("pagination", "Supports current_page parameter")
                        .put("filtering", "Filter by transaction type")
                        .put("basic_data", "Standard transaction information"));
                    break;
                case "passbook2":
                    additionalInfo.put("description", "Passbook2 - Enhanced Transaction History");
                    additionalInfo.put("features", new JSONObject()
                        .put("pagination", "Supports current_page parameter")
                        .put("filtering", "Filter by transaction type")
                        .put("enhanced_data", "More detailed transaction information"));
                    // Add transaction type details
                    JSONObject transactionTypes = new JSONObject();
                    transactionTypes.put("credit_types", new JSONObject()
                        .put("credit", "General credit (deposits, bonuses)")
                        .put("win", "Betting winnings")
                        .put("refund", "Refunded amounts"));
                    transactionTypes.put("debit_types", new JSONObject()
                        .put("debit", "General debit")
                        .put("bet", "Betting amounts")
                        .put("withdrawal", "Withdrawal amounts"));
                    transactionTypes.put("special_types", new JSONObject()
                        .put("deposit", "Deposit transactions (is_deposit = true)")
                        .put("withdraw", "Withdrawal transactions (is_withdraw = true)"));
                    
                    JSONObject filterOptions = new JSONObject();
                    filterOptions.put("all", "Get all transactions");
                    filterOptions.put("deposit", "Get only deposit transactions");
                    
                    additionalInfo.put("transaction_types", transactionTypes);
                    additionalInfo.put("filter_options", filterOptions);
                    break;
                case "bet-history":
                    additionalInfo.put("description", "Bet History - User Betting Transaction History");
                    additionalInfo.put("features", new JSONObject()
                        .put("pagination", "Supports current_page parameter")
                        .put("filtering", "Filter by transaction type")
                        .put("betting_data", "Detailed betting transaction information")
                        .put("date_filtering", "Filter by date range"));
                    // Add bet-specific transaction types
                    JSONObject betTransactionTypes = new JSONObject();
                    betTransactionTypes.put("bet_types", new JSONObject()
                        .put("bet", "Betting transactions")
                        .put("win", "Winning transactions")
                        .put("refund", "Refunded bets"));
                    betTransactionTypes.put("filter_options", new JSONObject()
                        .put("all", "Get all betting transactions")
                        .put("deposit", "Get only deposit-related transactions"));
                    
                    additionalInfo.put("bet_transaction_types", betTransactionTypes);
                    break;
                case "starline-bet-history":
                    additionalInfo.put("description", "Starline Bet History - User Starline Betting Transaction History");
                    additionalInfo.put("features", new JSONObject()
                        .put("pagination", "Supports page parameter")
                        .put("status_filtering", "Filter by win/loss/pending status")
                        .put("betting_data", "Detailed starline betting transaction information")
                        .put("game_selection", "Optional selected games CSV filter")
                        .put("fresh_markets", "Request fresh markets list with FRESH_DATA flag"));
                    // Status options summary
                    JSONObject statusOptions = new JSONObject();
                    statusOptions.put("all", "Get all transactions (win, loss, pending)");
                    statusOptions.put("win", "Only winning transactions");
                    statusOptions.put("loss", "Only losing transactions");
                    statusOptions.put("pending", "Only pending transactions");
                    statusOptions.put("win+loss", "Win and loss transactions");
                    statusOptions.put("win+pending", "Win and pending transactions");
                    statusOptions.put("loss+pending", "Loss and pending transactions");
                    
                    JSONObject starlineFeatures = new JSONObject();
                    starlineFeatures.put("status_options", statusOptions);
                    starlineFeatures.put("optional_params", new JSONObject()
                        .put("selected_games", "CSV of selected games (use Hash field)")
                        .put("FRESH_DATA", "Set to 1 to include fresh markets list (use Notifications field: 1=true, 0=false)"));
                    
                    additionalInfo.put("starline_bet_features", starlineFeatures);
                    break;
                case "jackpot-bet-history":
                    additionalInfo.put("description", "Jackpot Bet History - User Jackpot Betting Transaction History");
                    additionalInfo.put("features", new JSONObject()
                        .put("pagination", "Supports current_page parameter")
                        .put("filtering", "Filter by transaction type")
                        .put("betting_data", "Detailed jackpot betting transaction information")
                        .put("date_filtering", "Filter by date range"));
                    // Add jackpot-specific transaction types
                    JSONObject jackpotBetTransactionTypes = new JSONObject();
                    jackpotBetTransactionTypes.put("bet_types", new JSONObject()
                        .put("bet", "Betting transactions")
                        .put("win", "Winning transactions")
                        .put("refund", "Refunded bets"));
                    jackpotBetTransactionTypes.put("filter_options", new JSONObject()
                        .put("all", "Get all jackpot betting transactions")
                        .put("deposit", "Get only deposit-related transactions"));
                    
                    additionalInfo.put("bet_transaction_types", jackpotBetTransactionTypes);
                    break;
                case "result-history":
                    additionalInfo.put("description", "Result History - Market Result History for Selected Date");
                    additionalInfo.put("features", new JSONObject()
                        .put("date_based", "Returns results for a specific date")
                        .put("type_filtering", "Filter by game type (main/starline/jackpot)")
                        .put("market_results", "Shows all market results for the selected date")
                        .put("no_pagination", "Returns all results for the date"));
                    JSONObject resultTypes = new JSONObject();
                    resultTypes.put("main", "Main game market results");
                    resultTypes.put("starline", "Starline game market results");
                    resultTypes.put("jackpot", "Jackpot game market results");
                    
                    additionalInfo.put("result_history_features", new JSONObject()
                        .put("date_format", "Date format: yyyy-MM-dd (e.g., 2025-01-15)")
                        .put("type_options", resultTypes)
                        .put("response_structure", "Returns array of results with market name and result number")
                        .put("markets", "Shows all markets with their results for the selected date"));
                    break;
                case "win-bet-history":
                    additionalInfo.put("description", "Win Bet History - User Winning Transaction History");
                    additionalInfo.put("features", new JSONObject()
                        .put("pagination", "Supports current_page parameter")
                        .put("winning_data", "Only winning transactions")
                        .put("detailed_info", "Detailed winning transaction information"));
                    // Add win-bet-history specific features
                    JSONObject winBetFeatures = new JSONObject();
                    winBetFeatures.put("status", "Only returns Won transactions");
                    winBetFeatures.put("win_amount", "Shows win amount for each transaction");
                    winBetFeatures.put("bid_amount", "Shows original bid amount");
                    winBetFeatures.put("market_info", "Includes market and timing information");
                    
                    additionalInfo.put("win_transaction_features", winBetFeatures);
                    break;
                case "jackpot-win-bet-history":
                    additionalInfo.put("description", "Jackpot Win Bet History - User Jackpot Winning Transaction History");
                    additionalInfo.put("features", new JSONObject()
                        .put("pagination", "Supports current_page parameter")
                        .put("winning_data", "Only jackpot winning transactions")
                        .put("detailed_info", "Detailed jackpot winning transaction information"));
                    // Add jackpot-win-bet-history specific features
                    JSONObject jackpotWinBetFeatures = new JSONObject();
                    jackpotWinBetFeatures.put("status", "Only returns Won jackpot transactions");
                    jackpotWinBetFeatures.put("win_amount", "Shows win amount for each jackpot transaction");
                    jackpotWinBetFeatures.put("bid_amount", "Shows original bid amount");
                    jackpotWinBetFeatures.put("market_info", "Includes market and timing information");
                    jackpotWinBetFeatures.put("game_types", "JODI, Single Pana, Double Pana, Triple Pana, etc.");
                    
                    additionalInfo.put("jackpot_win_transaction_features", jackpotWinBetFeatures);
                    break;
                case "deposit-history":
                    additionalInfo.put("description", "Deposit History - Payment Gateway Data");
                    additionalInfo.put("features", new JSONObject()
                        .put("gateway_data", "Payment gateway transaction records")
                        .put("no_pagination", "Returns all records")
                        .put("payment_status", "Transaction status information"));
                    break;
                case "deposit-history2":
                    additionalInfo.put("description", "Deposit History2 - Alternative Payment Data");
                    additionalInfo.put("features", new JSONObject()
                        .put("alternative_view", "Different data source")
                        .put("no_pagination", "Returns all records")
                        .put("payment_details", "Enhanced payment information"));
                    break;
                case "deposit-history3":
                    additionalInfo.put("description", "Deposit History3 - Enhanced Deposit Data");
                    additionalInfo.put("features", new JSONObject()
                        .put("combined_data", "Transaction + History tables")
                        .put("type_filtering", "Filter by deposit type")
                        .put("enhanced_info", "Before/after wallet amounts"));
                    break;
                case "withdraw-requests":
                    additionalInfo.put("description", "Withdrawal History - User Withdrawal Requests");
                    additionalInfo.put("features", new JSONObject()
                        .put("withdrawal_data", "All withdrawal requests for user")
                        .put("bank_details", "Includes bank details from WithdrawDetail table")
                        .put("status_tracking", "Pending, Approved, Rejected status")
                        .put("ordered_data", "Ordered by creation date (newest first)"));
                    break;
                case "withdraw-details-get":
                    additionalInfo.put("description", "Withdrawal Details - User Bank Details");
                    additionalInfo.put("features", new JSONObject()
                        .put("bank_details", "User's saved bank account information")
                        .put("upi_support", "UPI ID and digital wallet details")
                        .put("account_info", "Bank account number, IFSC, holder name")
                        .put("payment_methods", "Support for UPI, Paytm, PhonePe, GPay"));
                    break;
                case "withdraw-info":
                    additionalInfo.put("description", "Withdrawal Info - Rules and Timing");
                    additionalInfo.put("features", new JSONObject()
                        .put("withdrawal_rules", "Withdrawal rules and guidelines")
                        .put("timing_info", "Withdrawal time restrictions")
                        .put("amount_limits", "Min/Max withdrawal limits")
                        .put("bank_details_check", "Check if bank details are available"));
                    break;
                case "withdraw":
                    additionalInfo.put("description", "Create Withdrawal Request - Submit New Withdrawal");
                    additionalInfo.put("features", new JSONObject()
                        .put("amount_validation", "Validates withdrawal amount limits")
                        .put("timing_validation", "Checks withdrawal timing restrictions")
                        .put("bank_validation", "Validates bank details availability")
                        .put("wallet_deduction", "Deducts amount from user wallet")
                        .put("request_creation", "Creates withdrawal request record"));
                    break;
                // Gateways share one description
                case "gateway-upigateway":
                case "gateway-imbgateway":
                case "gateway-paykuber":
                case "gateway-payminati":
                case "gateway-worldpay":
                case "gateway-urbanrupee":
                case "gateway-payfocus":
                    additionalInfo.put("description", "Initiate deposit via selected gateway");
                    additionalInfo.put("features", new JSONObject()
                        .put("input", "amount")
                        .put("response", "payment_url / intent / paymentId"));
                    break;
                case "start_direct_upi":
                    additionalInfo.put("description", "Start Direct UPI deposit");
                    additionalInfo.put("features", new JSONObject().put("response", "hash for verification"));
                    break;
                case "verify_direct_upi":
                    additionalInfo.put("description", "Verify Direct UPI deposit");
                    additionalInfo.put("features", new JSONObject().put("modes", "auto or manual proof"));
                    break;
                case "update-payment-cancel":
                    additionalInfo.put("description", "Cancel initiated payment");
                    break;
                case "create-payment-request":
                    additionalInfo.put("description", "Manual deposit request (UTR or Image)");
                    break;
                case "manual-payment-details":
                    additionalInfo.put("description", "Available manual payment options");
                    break;
                case "payment-requests":
                    additionalInfo.put("description", "List your deposit requests");
                    break;
                case "gateway-limit":
                    additionalInfo.put("description", "Gateway min/max slabs");
                    break;
                case "withdraw-details-update":
                    additionalInfo.put("description", "Save or update withdraw details with OTP");
                    break;
                case "update-profile":
                    additionalInfo.put("description", "Update user name/email");
                    break;
                case "bell-notifications":
                    additionalInfo.put("description", "Recent in-app notifications");
                    break;
                case "submit-idea":
                    additionalInfo.put("description", "Submit feedback/ideas");
                    break;
                case "market-list":
                    additionalInfo.put("description", "List markets");
                    break;
                case "get_config":
                    additionalInfo.put("description", "Get App Configuration");
                    additionalInfo.put("features", new JSONObject()
                        .put("app_version", "Required: Current app version code")
                        .put("hash", "Optional: Hash value for validation")
                        .put("response", "App settings, update info, configuration data")
                        .put("public_endpoint", "No authentication required"));
                    break;
            }
            
            // Add additional info if any
            if (additionalInfo.length() > 0) {
                requestData.put("api_info", additionalInfo);
            }
            
            // Format and display request data
            String requestJson = requestData.toString(2);
            // Stored for sharing, including api_info but without the session token.
            bodyParams.remove("session");
            // requestJson was rendered before the session was removed, so the screen still shows
            // it. The shared copy is rendered afterwards from the same objects and leaves it out.
            // Moving the removal earlier would hide the session on screen too.
            requestDataContent = requestData.toString(2);
            requestDataTextView.setText(requestJson);
            
        } catch (JSONException e) {
            // On a JSONException the error text replaces both the preview and the shared request
            // string. callSelectedApi still goes on to make the call, because the exception is
            // caught here.
            android.util.Log.e(TAG, "Error creating request data", e);
            requestDataTextView.setText("Error creating request data:\n" + e.getMessage());
            requestDataContent = "Error creating request data:\n" + e.getMessage();
        }
    }

    /**
     * Generic callback that carries an endpoint name and posts both outcomes to the owner with
     * runOnUiThread. displayRawData and handleApiError touch views, so they run on the main thread
     * whichever thread ApiService calls back on.
     */
    static final class RequestCallback implements ApiService.ApiCallback {
        final RawDataActivity owner;
        final String endpointName;

        RequestCallback(RawDataActivity owner, String endpointName) {
            this.owner = owner;
            this.endpointName = endpointName;
        }

        @Override
        public void onSuccess(JSONObject response) {
            owner.runOnUiThread(() -> handleResponse(this, response, endpointName));
        }

        @Override
        public void onError(String error) {
            owner.runOnUiThread(() -> handleError(this, endpointName, error));
        }

        /**
         * These static helpers take the callback explicitly and only forward to the owner's
         * private methods, which a nested class can reach.
         */
        static void handleResponse(RequestCallback callback, JSONObject response, String endpointName) {
            callback.owner.displayRawData(response, endpointName);
        }

        static void handleError(RequestCallback callback, String endpointName, String error) {
            callback.owner.handleApiError(error, endpointName);
        }
    }

    /**
     * Shows the error in the response area and as a long toast, then dismisses the loading
     * overlay. rawDataContent and the share buttons are left as they were, so an earlier
     * successful response can still be shared.
     */
    private void handleApiError(String error, String endpointName) {
        android.util.Log.e(TAG, endpointName + " API Error: " + error);
        rawDataTextView.setText("Error loading " + endpointName + " data:\n" + error);
        Toast.makeText(this, "Failed to load " + endpointName + " data: " + error, Toast.LENGTH_LONG).show();
        
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    // Session expiry handler
    private void handleSessionExpired() {
        // Reached through invokeHandleSessionExpired. The logout work is posted to the main thread
        // because it dismisses the overlay, shows a toast and starts an activity.
        android.util.Log.d(TAG, "Session expired, logging out user");
        runOnUiThread(() -> invokeSessionLogout());
    }

    /**
     * Clears every entry in the user_session preferences. It then starts LoginActivity with
     * NEW_TASK and CLEAR_TASK, so the login screen becomes the root of a fresh task and back
     * cannot return here, and finishes. If the class lookup by name throws ClassNotFoundException,
     * the activity just closes.
     */
    private void invokeSessionLogout() {
        // Hide loading
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        
        // Clear session data
        SharedPreferences prefs = getSharedPreferences("user_session", MODE_PRIVATE);
        prefs.edit().clear().apply();
        
        // Show toast
        Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
        
        // Redirect to login
        try {
            Intent intent = new Intent(this, Class.forName(LoginActivity.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            android.util.Log.e(TAG, "LoginActivity not found", e);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow enabled in setupToolbar behaves like the system back action.
        onBackPressed();
        return true;
    }
    
    // Date picker methods
    private void showDatePicker(boolean isFromDate) {
        // Opens at the date already in the chosen field when it parses as yyyy-MM-dd, and
        // otherwise at today. The chosen date is written back in that same form.
        Calendar calendar = Calendar.getInstance();
        
        // If there's already a date, use it as initial date
        String existingDate = isFromDate ? ViewUtils.getText(editDateFrom) : ViewUtils.getText(editDateTo);
        if (!existingDate.isEmpty()) {
            try {
                // Parse existing date (format: YYYY-MM-DD)
                java.text.SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                java.util.Date date = inputFormat.parse(existingDate);
                if (date != null) {
                    calendar.setTime(date);
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error parsing existing date: " + existingDate, e);
                calendar = Calendar.getInstance();
            }
        }
        
        // Calendar.MONTH is zero-based like the picker's month, so the starting values are passed
        // without adjustment.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(year, month, dayOfMonth);
                        
                        // Format date for server (YYYY-MM-DD)
                        String serverFormat = year + "-" + String.format(Locale.US, "%02d", month + 1) + "-"
                                + String.format(Locale.US, "%02d", dayOfMonth);
                        
                        // serverFormat adds 1 because the picker's months run from 0 to 11. Both
                        // parts are zero-padded with Locale.US, so month 0 and day 5 give -01-05
                        // after the year.
                        if (isFromDate) {
                            editDateFrom.setText(serverFormat);
                        } else {
                            editDateTo.setText(serverFormat);
                        }
                        
                        LogHelper.log(new StringBuilder("Date selected: ").append(serverFormat).append(" for "),
                                isFromDate ? "Date From" : "Date To", "RawDataActivity");
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        
        datePickerDialog.show();
    }

    // Static accessors for the endpoint callbacks, which live outside this class.
    static void invokeDisplayRawData(RawDataActivity activity, JSONObject data, String endpointName) {
        // Static entry points let callbacks defined outside this class reach the private display,
        // error and session handling. The getters below give them the same views and state.
        activity.displayRawData(data, endpointName);
    }

    static void invokeHandleApiError(RawDataActivity activity, String error, String endpointName) {
        activity.handleApiError(error, endpointName);
    }

    /**
     * Runs the same logout path as handleSessionExpired. The caller may be on any thread, because
     * that method posts its work to the main thread.
     */
    static void invokeHandleSessionExpired(RawDataActivity activity) {
        activity.handleSessionExpired();
    }

    /**
     * The getters below give outside callbacks the response view, the share buttons and the
     * loading overlay. They can then update the screen the way displayRawData does.
     */
    static TextView getRawDataTextView(RawDataActivity activity) {
        return activity.rawDataTextView;
    }

    static void setRawDataContent(RawDataActivity activity, String content) {
        // Overwrites the text the share methods send. It does not enable the share buttons;
        // callers reach those through the getters below.
        activity.rawDataContent = content;
    }

    static Button getBtnShareWhatsapp(RawDataActivity activity) {
        return activity.btnShareWhatsapp;
    }

    static Button getBtnShareText(RawDataActivity activity) {
        return activity.btnShareText;
    }

    static LoadingHelper getLoadingHelper(RawDataActivity activity) {
        return activity.loadingHelper;
    }

    /**
     * Dedicated callback for Deposit History
     */
    static class DepositHistoryCallback implements ApiService.ApiCallback {
    
        /**
         * The activity whose views show the result; showResult and showError always label it
         * Deposit History.
         */
        private final RawDataActivity owner;
    
        public DepositHistoryCallback(RawDataActivity owner) {
            this.owner = owner;
        }
    
        // Static forwarding methods for synthetic accessors
        public static void forwardSuccess(DepositHistoryCallback callback, JSONObject response) {
            // These static methods just call the private showResult and showError on the given
            // callback.
            callback.showResult(response);
        }
    
        public static void forwardError(DepositHistoryCallback callback, String error) {
            callback.showError(error);
        }
    
        @Override
        public void onSuccess(JSONObject response) {
            // Each outcome is wrapped in a CallbackDispatcher together with this callback, the
            // payload and a numeric code, then handed to runOnUiThread so it runs on the main
            // thread.
            owner.runOnUiThread(new CallbackDispatcher(this, response, 12)); // 12=showResult
        }
    
        @Override
        public void onError(String error) {
            owner.runOnUiThread(new CallbackDispatcher(this, error, 13)); // 13=showError
        }
    
        private void showResult(JSONObject response) {
            // Goes through the static accessors rather than calling displayRawData directly. The
            // result gets the same formatting, share and loading handling as the other endpoints.
            RawDataActivity.invokeDisplayRawData(owner, response, "Deposit History");
        }
    
        private void showError(String error) {
            RawDataActivity.invokeHandleApiError(owner, error, "Deposit History");
        }
    }
}
