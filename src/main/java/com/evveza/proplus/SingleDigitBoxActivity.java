/*
 * Lets the user enter a point amount for each of the ten single digits and submits the non-zero
 * ones as one bet request. Intent extras set the market, the game type and, for the main market,
 * whether CLOSE is forced. The grid adapter writes typed amounts into the shared digitInputList
 * and calls back, so totals and the submit button stay current. Submission runs submitBids, then a
 * confirmation dialog, then performFinalSubmission. That last step validates amounts, the session
 * and the Starline market text, builds comma-joined request strings and hands the reply to
 * BidSubmitCallback.
 */
package com.evveza.proplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDigitBoxActivity extends AppCompatActivity {
    
    // Header views
    private TextView headerMarketName, headerWallet;
    
    // Controls
    private Button dateButton, statusButton;
    
    // Number grid
    private RecyclerView digitGridRecycler;
    
    // Bottom section
    private TextView totalPointsText, bidCountText, totalAmountText;
    /**
     * Package-visible so BidSubmitCallback can restore it after a failed request.
     */
    Button submitButton;
    
    // Adapter
    private DigitAdapter digitAdapter;
    /**
     * Ten entries in grid order, one per digit; this same list object is given to DigitAdapter, so
     * amounts typed in the grid are read here without copying.
     */
    private List<BidEntry> digitInputList = new ArrayList<>();
    /**
     * Sum of positive amounts, recomputed from scratch by updateBidList on every edit.
     */
    private int totalPoints = 0;
    
    // State
    private String panelName = "Single Digit Box";
    /**
     * Sent as the type of every bid, and may be forced to CLOSE in initViews.
     */
    private String selectedStatus = "OPEN";  // Default to OPEN
    private String gameType;
    private String marketName;
    
    // Helpers
    LoadingHelper loadingHelper;
    /**
     * Both helpers are package-visible so BidSubmitCallback can use them.
     */
    SuccessHelper successHelper;
    
    @Override
    public void attachBaseContext(android.content.Context newBase) {
        // Wraps the base context with LocaleHelper so that resources resolve in the app's chosen
        // language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_digit_box);
        
        // Load wallet balance
        WalletBalanceHelper.refreshHeaderWallet(this);
        
        // Views are bound first because the grid, the listeners and the totals all write to them.
        // The helpers are created last, which works because they are only used once a submission
        // starts.
        initViews();
        setupDigitGrid();
        setupClickListeners();
        updateTotals();
        
        // Initialize helpers
        loadingHelper = new LoadingHelper(this);
        successHelper = new SuccessHelper(this);
    }
    
    private void initViews() {
        // Header
        headerMarketName = findViewById(R.id.header_market_name);
        headerWallet = findViewById(R.id.header_wallet);
        
        // Controls
        dateButton = findViewById(R.id.date_button);
        statusButton = findViewById(R.id.status_button);
        
        // Grid
        digitGridRecycler = findViewById(R.id.digit_grid_recycler);
        
        // Bottom
        totalPointsText = findViewById(R.id.total_points_text);
        bidCountText = findViewById(R.id.bid_count_text);
        totalAmountText = findViewById(R.id.total_amount_text);
        submitButton = findViewById(R.id.submit_button);
        
        // Get market data from Intent
        marketName = getIntent().getStringExtra("market_name");
        gameType = getIntent().getStringExtra("game_type"); // Will be set from Intent extra
        // Set default if null
        if (gameType == null) {
            // A missing game_type is treated as the main market, which keeps the OPEN/CLOSE
            // controls visible.
            gameType = "main"; // Default to main if not provided
        }
        
        android.util.Log.d("SingleDigitBox", "Market name from intent: '" + marketName + "'");
        android.util.Log.d("SingleDigitBox", "Game type from intent: '" + gameType + "'");
        
        // Set market name if passed
        if (marketName != null && !marketName.trim().isEmpty()) {
            // A blank or missing name becomes "Unknown Market"; a Starline submission under that
            // name later fails the time-format check.
            marketName = marketName.trim();
        } else {
            android.util.Log.e("SingleDigitBox", "ERROR: Empty market name!");
            marketName = "Unknown Market";
        }
        
        // Header shows market name and panel name
        if (marketName != null) {
            headerMarketName.setText(marketName + " [" + panelName + "]");
        } else {
            headerMarketName.setText("SRIDEVI [" + panelName + "]");
        }
        headerMarketName.setSelected(true);
        
        // Hide OPEN/CLOSE buttons for Starline and Jackpot, but show for Main Market
        if ("starline".equals(gameType) || "jackpot".equals(gameType)) {
            // For Starline and Jackpot, the status button's parent container is hidden, or the
            // button itself if it has no parent; selectedStatus stays OPEN.
            if (statusButton != null) {
                View parentView = (View) statusButton.getParent();
                if (parentView != null) {
                    parentView.setVisibility(View.GONE);
                } else {
                    statusButton.setVisibility(View.GONE);
                }
            }
        }
        
        // Smart button enabling for Main Market (gameType is null or "main")
        if (gameType == null || "main".equals(gameType)) {
            String isOpen = getIntent().getStringExtra("is_open");
            String isClose = getIntent().getStringExtra("is_close");
            
            // Open LOCKED (0) + Close OPEN (1) → Select CLOSE and lock the status button
            if ("0".equals(isOpen) && "1".equals(isClose)) {
                // Only the pair is_open "0" and is_close "1" locks the status. Any other
                // combination, including missing extras, leaves OPEN selected and changeable.
                selectedStatus = "CLOSE";
                statusButton.setText("CLOSE");
                statusButton.setEnabled(false);
                statusButton.setAlpha(0.5f);
            }
            // Otherwise the default OPEN stays selected
        }
        
        // Date
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        // The date is the device's current date in dd-MM-yyyy; it is only displayed and is not
        // sent with the bet.
        dateButton.setText(currentDate);
    }
    
    private void setupDigitGrid() {
        // Create digit list (1-9, 0)
        digitInputList.clear();
        // Entries run from 1 to 9 and then 0, so the two-column grid shows the rows 1-2, 3-4, 5-6,
        // 7-8 and 9-0.
        for (int i = 1; i <= 9; i++) {
            digitInputList.add(new BidEntry(String.valueOf(i), 0));
        }
        digitInputList.add(new BidEntry("0", 0));
        
        digitAdapter = new DigitAdapter(this, digitInputList);
        
        // 2 column grid
        digitGridRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        digitGridRecycler.setAdapter(digitAdapter);
    }
    
    private void setupClickListeners() {
        // Back button
        findViewById(R.id.header_back).setOnClickListener(v -> closeScreen(v));
        
        // Status button
        statusButton.setOnClickListener(this::openStatusDialog);
        
        // Submit button
        submitButton.setOnClickListener(this::handleSubmitClick);
        
        // Back press handling
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                // System back does the same as the header back arrow: it hides the keyboard and
                // then finishes.
                @Override
                public void handleOnBackPressed() {
                    hideKeyboard();
                    finish();
                }
        });
    }
    
    // Helper methods
    private void closeScreen(View v) {
        hideKeyboard();
        finish();
    }
    
    private void openStatusDialog(View v) {
        showStatusDialog();
    }
    
    private void handleSubmitClick(View v) {
        submitBids();
    }
    
    /**
     * Called by DigitAdapter after every edit of an amount field.
     */
    public void onPointsChanged() {
        updateBidList();
    }
    
    
    /**
     * Replaces the bracketed panel label in the header; setSelected keeps the selected state that
     * a marquee TextView needs in order to scroll.
     */
    public void updatePanelName(String panelName) {
        this.panelName = panelName;
        if (marketName != null) {
            headerMarketName.setText(marketName + " [" + this.panelName + "]");
        } else {
            headerMarketName.setText("SRIDEVI [" + this.panelName + "]");
        }
        headerMarketName.setSelected(true);
    }
    
    // Status Dialog
    private void showStatusDialog() {
        // Check if button is disabled (smart logic)
        if (!statusButton.isEnabled()) {
            // A disabled button means initViews locked the status to CLOSE, so the dialog is not
            // shown.
            return;  // Disabled, can't change
        }
        
        final String[] statusOptions = {"OPEN", "CLOSE"};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_status));
        builder.setItems(statusOptions, (d, idx) -> onStatusSelected(statusOptions, d, idx));
        builder.show();
    }
    
    /**
     * Static route into onStatusSelected, with the same effect as tapping an item in the dialog.
     */
    public static void statusItemSelected(SingleDigitBoxActivity activity, String[] statusOptions, DialogInterface dialog, int which) {
        activity.onStatusSelected(statusOptions, dialog, which);
    }

    private void onStatusSelected(String[] statusOptions, DialogInterface dialog, int which) {
        // The index which points into statusOptions, so 0 gives OPEN and 1 gives CLOSE.
        selectedStatus = statusOptions[which];
        statusButton.setText(selectedStatus);
    }
    
    private void submitBids() {
        // totalPoints counts only positive amounts, so a grid of blanks or zeros stops here before
        // any dialog appears.
        if (totalPoints == 0) {
            Toast.makeText(this, "Please add at least one bid", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Hide keyboard before showing confirmation dialog
        hideKeyboard();
        
        // Show confirmation dialog before submitting
        showConfirmationDialog();
    }
    
    private void showConfirmationDialog() {
        // Count valid bids for display
        int validBidsCount = 0;
        // Counted the same way as getBidCount: only entries with a positive amount.
        for (BidEntry entry : digitInputList) {
            if (entry.getPoints() > 0) {
                validBidsCount++;
            }
        }
        
        // Show custom confirmation dialog - Single digit game
        BidConfirmDialog.show(
            this,
            marketName,
            validBidsCount,
            totalPoints,
            this::performFinalSubmission  // Callback when confirmed
        );
    }

    
    private void performFinalSubmission() {
        // Runs only after the user confirms. Checks that return before the loading overlay appears
        // leave the button untouched. Checks after that point must dismiss the overlay and
        // re-enable the button themselves, and the catch does the same for any exception.
        try {
            android.util.Log.d("SingleDigitBox", "=== STARTING BET SUBMISSION ===");
            
            // Collect valid bids
            List<BidEntry> validBids = new ArrayList<>();
            for (BidEntry entry : digitInputList) {
                if (entry.getPoints() > 0) {
                    // Validation stops at the first positive amount that fails, before any UI
                    // state changes.
                    BetAmountValidator.ValidationResult validation = BetAmountValidator.validateAmount(this, entry.getPoints());
                    if (!validation.valid) {
                        // Show error dialog and stop processing
                        new BetAmountAlertDialog(this, "Invalid Bet Amount", validation.message, () -> {}).show();
                        return;
                    }
                    validBids.add(entry);
                }
            }
            
            // Guards against an empty list, so no request goes out without bids.
            if (validBids.isEmpty()) {
                android.util.Log.e("SingleDigitBox", "No bids to submit - validBids is empty");
                Toast.makeText(this, "No bids to submit", Toast.LENGTH_SHORT).show();
                return;
            }
            
            android.util.Log.d("SingleDigitBox", "Valid bids count: " + validBids.size());
            for (int i = 0; i < validBids.size(); i++) {
                BidEntry bid = validBids.get(i);
                android.util.Log.d("SingleDigitBox", "Valid Bid " + i + ": Digit=" + bid.getDigit() + ", Points=" + bid.getPoints());
            }
        
        // Get session token
        android.content.SharedPreferences sessionPrefs = getSharedPreferences("user_session", MODE_PRIVATE);
        // A missing key reads as the empty string, which the check just below rejects.
        String sessionToken = sessionPrefs.getString("session_token", "");
        
        android.util.Log.d("SingleDigitBox", "Session token length: " + (sessionToken != null ? sessionToken.length() : 0));
        android.util.Log.d("SingleDigitBox", "Session token preview: " + (sessionToken != null ? "***" : "null"));
        
        // Validate session token
        if (sessionToken == null || sessionToken.isEmpty()) {
            android.util.Log.e("SingleDigitBox", "Session token is empty or null");
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Show loading
        loadingHelper.showWithMessage("Submitting Bid...", true);
        loadingHelper.updateMessageIfShowing("Please wait...");
        
        // Disable submit button and show loading
        submitButton.setEnabled(false);
        // Disabling the button keeps a second tap from sending a duplicate request while this one
        // is in flight; BidSubmitCallback turns it back on after a failure.
        submitButton.setText("Submitting...");
        android.util.Log.d("SingleDigitBox", "UI updated - submit button disabled and loading shown");
        
        // Prepare data for API
        StringBuilder gameNumbers = new StringBuilder();
        StringBuilder gameAmounts = new StringBuilder();
        StringBuilder gameTypes = new StringBuilder();
        
        // Builds three parallel comma-joined lists in entry order. For example, digit 3 at 50 and
        // digit 7 at 20 with OPEN selected give "3,7", "50,20" and "OPEN,OPEN".
        for (int i = 0; i < validBids.size(); i++) {
            BidEntry bid = validBids.get(i);
            
            if (i > 0) {
                gameNumbers.append(",");
                gameAmounts.append(",");
                gameTypes.append(",");
            }
            
            // Single digit format
            gameNumbers.append(bid.getDigit());
            gameAmounts.append(bid.getPoints());
            gameTypes.append(selectedStatus); // OPEN or CLOSE
        }
        
        android.util.Log.d("SingleDigitBox", "Prepared data - Numbers: '" + gameNumbers.toString() + "', Amounts: '" + gameAmounts.toString() + "'");
        
        // Get game type from Intent and set the correct timing/types parameter
        String intentGameType = getIntent().getStringExtra("game_type");
        // Re-read from the Intent with the same "main" default as initViews, so it agrees with the
        // gameType field.
        if (intentGameType == null) {
            intentGameType = "main"; // Default
        }
        
        android.util.Log.d("SingleDigitBox", "Game type from Intent: " + intentGameType);
        
        String bidTimingToSend = null;
        String typesToSend = null;
        
        // Starline sends timing "1" and no types, while Main and Jackpot send the types list and
        // no timing, so exactly one of the two values is non-null.
        if ("starline".equals(intentGameType)) {
            // Starline game - use timing parameter
            bidTimingToSend = "1"; // Always send 1 for Starline
            android.util.Log.d("SingleDigitBox", "Starline bet detected - timing: " + bidTimingToSend + ", types: " + typesToSend);
        } else {
            // Main market or Jackpot - use types parameter with OPEN/CLOSE
            typesToSend = gameTypes.toString();
            android.util.Log.d("SingleDigitBox", "Main/Jackpot bet detected - timing: " + bidTimingToSend + ", types: " + typesToSend);
        }
        
        android.util.Log.d("SingleDigitBox", "Market name: " + marketName);
        android.util.Log.d("SingleDigitBox", "Selected status: " + selectedStatus);
        
        // Special validation for Starline games
        if ("starline".equals(intentGameType)) {
            if (marketName == null || marketName.trim().isEmpty()) {
                android.util.Log.e("SingleDigitBox", "ERROR: Empty market name for Starline game");
                Toast.makeText(this, "Invalid market name. Please contact admin.", Toast.LENGTH_LONG).show();
                loadingHelper.dismiss();
                submitButton.setEnabled(true);
                submitButton.setText("Submit");
                return;
            }
            
            // Check if market name looks like a time format (HH:MM AM/PM)
            if (!marketName.matches("\\d{1,2}:\\d{2} [AP]M")) {
                android.util.Log.e("SingleDigitBox", "ERROR: Invalid Starline market format: '" + marketName + "'");
                android.util.Log.e("SingleDigitBox", "Expected format: 'HH:MM AM/PM' (e.g., '10:30 AM')");
                Toast.makeText(this, "Invalid market format. Please contact admin.", Toast.LENGTH_LONG).show();
                loadingHelper.dismiss();
                submitButton.setEnabled(true);
                submitButton.setText("Submit");
                return;
            }
            
            android.util.Log.d("SingleDigitBox", "Starline market validation passed: '" + marketName + "'");
        }
        
        // Call Place Bet API
        android.util.Log.d("SingleDigitBox", "=== CALLING API SERVICE ===");
        android.util.Log.d("SingleDigitBox", "API Request Details:");
        android.util.Log.d("SingleDigitBox", "- Numbers: '" + gameNumbers.toString() + "'");
        android.util.Log.d("SingleDigitBox", "- Amounts: '" + gameAmounts.toString() + "'");
        android.util.Log.d("SingleDigitBox", "- Market: '" + marketName + "'");
        android.util.Log.d("SingleDigitBox", "- Session: '***'");
        android.util.Log.d("SingleDigitBox", "- Types: '" + (typesToSend != null ? typesToSend : "null") + "'");
        android.util.Log.d("SingleDigitBox", "- Timing: '" + (bidTimingToSend != null ? bidTimingToSend : "null") + "'");
        android.util.Log.d("SingleDigitBox", "- Game Type: '" + intentGameType + "'");
        
        // The request runs asynchronously. Its result goes to a new BidSubmitCallback, which takes
        // over resetting the loading overlay and the button from here on.
        ApiService.getInstance(this).placeBet(
            gameNumbers.toString(),
            gameAmounts.toString(),
            marketName,
            sessionToken,
            typesToSend,     // Only for Main/Jackpot
            bidTimingToSend, // Only for Starline
            new BidSubmitCallback(this)
        );
        
        android.util.Log.d("SingleDigitBox", "API call initiated - waiting for response");
        } catch (Exception e) {
            android.util.Log.e("SingleDigitBox", "Exception in performFinalSubmission: " + e.getMessage(), e);
            // Hide loading and reset button on exception
            loadingHelper.dismiss();
            Toast.makeText(this, "Error submitting bids", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            submitButton.setText("Submit");
        }
    }
    
    // Hide keyboard when leaving activity
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View currentFocus = getCurrentFocus();
            // With no focused view the token is null and is passed on as null.
            IBinder token = (currentFocus != null) ? currentFocus.getWindowToken() : null;
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
    
    private void updateBidList() {
        // The total is reset first so the loop recomputes it. Negative amounts parsed from a field
        // are skipped, so amounts of 50, -5 and blank give a total of 50.
        totalPoints = 0;
        
        // Calculate total points
        for (BidEntry entry : digitInputList) {
            if (entry.getPoints() > 0) {
                totalPoints += entry.getPoints();
            }
        }
        
        // Update totals
        updateTotals();
        
        // Enable/disable submit button
        if (totalPoints > 0) {
            // Submit is enabled exactly when at least one amount is positive.
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }
    
    private void updateTotals() {
        totalPointsText.setText("Total Points : " + totalPoints);
        bidCountText.setText(String.valueOf(getBidCount()));
        totalAmountText.setText(String.valueOf(totalPoints));
    }
    
    private int getBidCount() {
        int count = 0;
        for (BidEntry entry : digitInputList) {
            if (entry.getPoints() > 0) count++;
        }
        return count;
    }
    
    
    
    // Digit Adapter
    public static class DigitAdapter extends RecyclerView.Adapter<DigitAdapter.DigitViewHolder> {
        public final Context context;
        /**
         * Raw list, cast to BidEntry on bind; it is the activity's own digitInputList.
         */
        public final List items;
        public SingleDigitBoxActivity activity; // Reference for callbacks
        
        public DigitAdapter(Context context, List<BidEntry> items) {
            this.context = context;
            this.items = items;
            // Callbacks reach the activity only when the context is this activity. Otherwise,
            // edits change the entries without updating the totals.
            if (context instanceof SingleDigitBoxActivity) {
                this.activity = (SingleDigitBoxActivity) context;
            }
        }
        
        @NonNull
        @Override
        public DigitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_digit_input, parent, false);
            return new DigitViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull DigitViewHolder holder, int position) {
            BidEntry entry = (BidEntry) items.get(position);
            
            // Digit setup
            holder.digitText.setText(entry.getDigit());
            
            // Points setup
            String pointsValue = entry.getPoints() > 0 ? String.valueOf(entry.getPoints()) : "";
            // The previous watcher is removed before setText so that a recycled view does not fire
            // it. That old watcher still points at another position's entry and would overwrite it
            // with this position's text.
            if (holder.watcher != null) {
                holder.pointsInput.removeTextChangedListener(holder.watcher);
            }
            holder.pointsInput.setText(pointsValue);
            
            // Real-time total calculation
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // A blank field means 0. Text too large for an int throws
                        // NumberFormatException, and the entry then falls back to 0.
                        int points = s.toString().isEmpty() ? 0 : Integer.parseInt(s.toString());
                        entry.setPoints(points);
                        
                        // Update totals in activity
                        if (activity != null) {
                            activity.onPointsChanged();
                        }
                    } catch (NumberFormatException e) {
                        entry.setPoints(0);
                        if (activity != null) {
                            activity.onPointsChanged();
                        }
                    }
                }
            };
            holder.pointsInput.addTextChangedListener(holder.watcher);
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
        
        public static class DigitViewHolder extends RecyclerView.ViewHolder {
            public final TextView digitText;
            public final EditText pointsInput;
            /**
             * The holder's current watcher, kept so onBindViewHolder can detach it when the view
             * is rebound.
             */
            public TextWatcher watcher;
            
            public DigitViewHolder(@NonNull View itemView) {
                super(itemView);
                digitText = itemView.findViewById(R.id.digit_text);
                pointsInput = itemView.findViewById(R.id.points_input);
            }
        }
    }
    
    public static class BidEntry {
        public final String digit;
        /**
         * Mutable, and written directly by the grid's text watcher.
         */
        public int points;
        
        public BidEntry(String digit, int points) {
            this.digit = digit;
            this.points = points;
        }
        
        public String getDigit() { return digit; }
        public int getPoints() { return points; }
        public void setPoints(int points) { this.points = points; }
    }
    
    @Override
    public void onDestroy() {
        // The null checks cover an onCreate that never reached the helper construction.
        super.onDestroy();
        // Clean up loading and success helpers
        if (loadingHelper != null) {
            loadingHelper.release();
        }
        if (successHelper != null) {
            successHelper.cleanup();
        }
    }
}
