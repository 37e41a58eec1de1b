/*
 * Screen where the user types a points value, then taps tiles on a 3-column digit keypad; each tap
 * adds that value to the tile's total, and a long press clears it. digitList is the same list the
 * adapter shows, so view holders change BidEntry.points in place and then call
 * onDigitPointsChanged, which recomputes the totals and the submit button state. The session
 * status (OPEN or CLOSE) comes from the status dialog or is forced in initViews. Submit opens a
 * confirmation dialog, and its confirm action runs performFinalSubmission. That method validates
 * the bids, builds comma-separated request values, calls ApiService.placeBet and leaves the result
 * to BidResponseCallback.
 */
package com.evveza.proplus;

import android.content.DialogInterface;
import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import app.common.MarketRouter;
import app.common.DateFormatHelper;
import app.common.ViewUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class SingleDigitBulkActivity extends AppCompatActivity {

    private TextView headerMarketName, headerWallet;
    private Button statusButton;
    private RecyclerView digitGridRecycler;
    private TextView bidCountText, totalAmountText;
    private Button submitButton;
    private EditText pointsInput;
    private TextView currentPointsText;

    /**
     * This list instance is passed to DigitAdapter, so point changes made by view holders are seen
     * directly by updateTotals and performFinalSubmission.
     */
    private List<BidEntry> digitList = new ArrayList<>();
    private DigitAdapter digitAdapter;
    private String marketName;
    /**
     * Set only by updateTotals, as the sum of all tile points; the submit handler and the
     * confirmation dialog depend on it being current.
     */
    private int totalPoints = 0;
    /**
     * Written only by the points input watcher; zero means there is no usable input, and tile taps
     * are then rejected with a toast.
     */
    private int selectedPointsValue = 0; // Points value set by user

    // Panel name for this activity
    private String panelName = "Single Digit Bulk";

    // Status fields
    private String selectedStatus = "OPEN"; // Bids default to OPEN

    // Loading and success helpers
    private LoadingHelper loadingHelper;
    /**
     * Both helpers are created at the end of onCreate and stay null until then, which is why
     * onDestroy checks each one before releasing it.
     */
    private SuccessHelper successHelper;

    // Inner class for digit-points pairs
    public static class BidEntry {
        public final String digit; // Can be empty string for blank tiles
        /**
         * Running total for this tile, changed in place by the view holder; a tile counts as
         * selected only when this is above zero.
         */
        public int points;

        public BidEntry(String digit, int points) {
            this.digit = digit;
            this.points = points;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_digit_bulk);
        WalletBalanceHelper.refreshHeaderWallet(this);

        // Order matters here: the grid, listeners and updateTotals all use views found in
        // initViews, and updateTotals also needs digitList already filled by setupDigitGrid.
        initViews();
        setupDigitGrid();
        setupClickListeners();
        setupBackPressedDispatcher();
        // With every tile at zero, this starts the screen with "0 digits selected" and the submit
        // button disabled at half opacity.
        updateTotals();
        
        // Initialize loading and success helpers
        loadingHelper = new LoadingHelper(this);
        successHelper = new SuccessHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.release();
        }
        if (successHelper != null) {
            successHelper.cleanup();
        }
    }

    private void initViews() {
        headerMarketName = findViewById(R.id.header_market_name);
        headerWallet = findViewById(R.id.header_wallet);
        statusButton = findViewById(R.id.status_button);
        digitGridRecycler = findViewById(R.id.digit_grid_recycler);
        
        // Debug RecyclerView initialization
        if (digitGridRecycler == null) {
            android.util.Log.e("SingleDigitBulk", "RecyclerView not found!");
            Toast.makeText(this, "RecyclerView not found!", Toast.LENGTH_LONG).show();
        } else {
            android.util.Log.d("SingleDigitBulk", "RecyclerView found successfully");
        }
        bidCountText = findViewById(R.id.bid_count_text);
        totalAmountText = findViewById(R.id.total_amount_text);
        submitButton = findViewById(R.id.submit_button);
        pointsInput = findViewById(R.id.points_input);
        currentPointsText = findViewById(R.id.current_points_text);

        // Get market name from intent
        marketName = getIntent().getStringExtra("market_name");
        // The header title is built from the market name, or the "SRIDEVI" fallback, followed by
        // the panel name inside brackets; updatePanelName repeats this same logic.
        if (marketName != null) {
            ViewUtils.setHeaderTitle(new StringBuilder().append(marketName).append(" ["), panelName, "]", headerMarketName);
        } else {
            ViewUtils.setHeaderTitle(new StringBuilder("SRIDEVI ["), panelName, "]", headerMarketName);
        }

        // Hide status button for starline and jackpot markets
        String gameType = MarketRouter.getGameType(getIntent());
        
        // Starline and jackpot markets hide the status button, so selectedStatus stays at its OPEN
        // default for them.
        if ("starline".equals(gameType) || 
            "jackpot".equals(gameType)) {
            if (statusButton != null) {
                statusButton.setVisibility(android.view.View.GONE);
            }
        }
        
        // Apply market timing logic for main markets
        if (gameType == null || "main".equals(gameType)) {
            // For main markets (or when no game type is given), is_open "0" with is_close "1"
            // locks the status to CLOSE; disabling the button also makes showStatusDialog return
            // early.
            boolean isOpenClosed = "0".equals(getIntent().getStringExtra("is_open"));
            boolean isCloseAvailable = "1".equals(getIntent().getStringExtra("is_close"));
            if (isOpenClosed && isCloseAvailable) {
                selectedStatus = "CLOSE";
                statusButton.setText(selectedStatus);
                statusButton.setEnabled(false);
                statusButton.setAlpha(0.5f);
            }
        }
    }

    private void setupDigitGrid() {
        try {
            // Create 12 items: 10 digits (0-9) + 2 blank tiles
            // Layout: Row0[1, 2, 3], Row1[4, 5, 6], Row2[7, 8, 9], Row3[blank, 0, blank]
            digitList.clear();
            // The order places the digits in keypad rows of three; for example, index 9 is a
            // blank, index 10 is "0" and index 11 is a blank, so 0 ends up in the middle of the
            // last row.
            int[] digitOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, -1}; // -1 represents blank tiles
            
            // The bound of 12 matches the length of digitOrder; the blanks get an empty digit and
            // 0 points, so they never add to totals or pass the submission filter.
            for (int i = 0; i < 12; i++) {
                int digit = digitOrder[i];
                if (digit == -1) {
                    digitList.add(new BidEntry("", 0)); // Blank tile with empty digit
                } else {
                    digitList.add(new BidEntry(String.valueOf(digit), 0)); // Actual digit
                }
            }
            android.util.Log.d("SingleDigitBulk", "Created " + digitList.size() + " digit items");
            
            // A span of 3 turns the 12 entries into exactly 4 rows.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            digitGridRecycler.setLayoutManager(gridLayoutManager);
            digitAdapter = new DigitAdapter(digitList, this);
            digitGridRecycler.setAdapter(digitAdapter);
            
            android.util.Log.d("SingleDigitBulk", "Adapter set with " + digitAdapter.getItemCount() + " items");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error setting up digit grid: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void setupClickListeners() {
        // Back button
        findViewById(R.id.header_back).setOnClickListener(v -> onBackPressed());

        // Status button
        statusButton.setOnClickListener(v -> showStatusDialog());

        // Points input listener
        pointsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every input that is not a positive integer sets the value to 0: empty text,
                // "-5", "abc", or a number too large for int such as "99999999999"
                // (NumberFormatException). Points already placed on tiles are not changed; only
                // later taps use the new value.
                String inputText = s.toString().trim();
                if (!inputText.isEmpty()) {
                    try {
                        int pointsValue = Integer.parseInt(inputText);
                        if (pointsValue > 0) {
                            selectedPointsValue = pointsValue;
                            currentPointsText.setText("Current Points: " + selectedPointsValue);
                        } else {
                            selectedPointsValue = 0;
                            currentPointsText.setText("Current Points: 0");
                        }
                    } catch (NumberFormatException e) {
                        selectedPointsValue = 0;
                        currentPointsText.setText("Current Points: 0");
                    }
                } else {
                    selectedPointsValue = 0;
                    currentPointsText.setText("Current Points: 0");
                }
            }
        });

        // Submit button
        submitButton.setOnClickListener(v -> {
            // Submission needs a nonzero total; the confirmation dialog is the only way to reach
            // performFinalSubmission.
            if (totalPoints > 0) {
                showConfirmationDialog();
            } else {
                Toast.makeText(this, "Please select at least one digit", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupBackPressedDispatcher() {
        // The enabled callback takes over the system back action, and the header back button's
        // onBackPressed goes through the same dispatcher, so both simply finish this activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish(); // Close the activity completely instead of navigating back
            }
        });
    }

    /**
     * Replaces the bracketed "market [panel]" title with "market - date"; it runs only after a
     * status is picked in the dialog.
     */
    private void updateHeader() {
        String currentDate = LocalDate.now().format(DateFormatHelper.dateFormatter());
        headerMarketName.setText((marketName != null ? marketName : "SRIDEVI") + " - " + currentDate);
        headerMarketName.setSelected(true);
    }

    /**
     * Rebuilt from scratch on each call instead of adjusting the previous value. Example: digit 3
     * with 20 points and digit 7 with 10 points gives "2 digits selected", "Total: ₹30" and an
     * enabled submit button.
     */
    private void updateTotals() {
        totalPoints = 0;
        int digitCount = 0;

        for (BidEntry item : digitList) {
            totalPoints += item.points;
            if (item.points > 0) {
                digitCount++;
            }
        }

        bidCountText.setText(digitCount + " digits selected");
        totalAmountText.setText("Total: ₹" + totalPoints);

        submitButton.setEnabled(totalPoints > 0);
        submitButton.setAlpha(totalPoints > 0 ? 1.0f : 0.5f);
    }

    /**
     * Counts tiles with positive points, the same count updateTotals shows, for use by the
     * confirmation dialog.
     */
    private int getBidCount() {
        int count = 0;
        for (BidEntry item : digitList) {
            if (item.points > 0) count++;
        }
        return count;
    }

    // Called from the adapter when a digit's points change
    public void onDigitPointsChanged() {
        updateTotals();
    }

    private void showStatusDialog() {
        // Status is locked when only the CLOSE session is available
        if (!statusButton.isEnabled()) {
            // The button is disabled only when initViews locks the status to CLOSE, so this keeps
            // the lock even if the method is called another way.
            return;
        }
        
        // The order of this array is the index order the dialog reports as which, and applyStatus
        // uses that index to read the chosen value.
        final String[] statusOptions = new String[]{
                "OPEN",
                "CLOSE"
        };
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_status))
        .setItems(statusOptions, (dialog, which) -> onStatusChosen(this, statusOptions, dialog, which))
                .show();
    }

    private void showConfirmationDialog() {
        // The bid count and total shown are the values at dialog time; performFinalSubmission is
        // passed as the confirm action and reads digitList again when it runs.
        BidConfirmDialog.show(this, marketName, getBidCount(), totalPoints,
                () -> performFinalSubmission());
    }

    private void performFinalSubmission() {
        try {
            android.util.Log.d("SingleDigitBulk", "=== STARTING BET SUBMISSION ===");

            // Validate bids before making API call
            List<BidEntry> validBids = new ArrayList<>();
            for (BidEntry bid : digitList) {
                // Skips blank tiles (empty digit) and unselected tiles, so only digits with
                // positive points are sent.
                if (bid != null && bid.digit != null && !bid.digit.trim().isEmpty() && bid.points > 0) {
                    // Validate bid amount
                    BetAmountValidator.ValidationResult validation = BetAmountValidator.validateAmount(this, bid.points);
                    // The first amount that fails validation stops the whole submission before any
                    // UI change, so no bid is sent.
                    if (!validation.valid) {
                        new BetAmountAlertDialog(this, "Invalid Bet Amount", validation.message, () -> {}).show();
                        return;
                    }
                    validBids.add(bid);
                }
            }

            if (validBids.isEmpty()) {
                android.util.Log.d("SingleDigitBulk", "No valid bids found after filtering");
                Toast.makeText(this, "No valid bids to submit", Toast.LENGTH_SHORT).show();
                return;
            }

            android.util.Log.d("SingleDigitBulk", "Valid bids count: " + validBids.size());
            for (int i = 0; i < validBids.size(); i++) {
                BidEntry bid = validBids.get(i);
                android.util.Log.d("SingleDigitBulk", "Valid Bid " + i + ": Digit=" + bid.digit + ", Points=" + bid.points);
            }

            // Get session token from SharedPreferences
            SharedPreferences preferences = getSharedPreferences("user_session", MODE_PRIVATE);
            // A missing token reads as an empty string, and the check below then stops the
            // submission before the loading indicator appears.
            String sessionToken = preferences.getString("session_token", "");

            if (sessionToken == null || sessionToken.trim().isEmpty()) {
                android.util.Log.e("SingleDigitBulk", "Session token is null or empty");
                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                return;
            }

            android.util.Log.d("SingleDigitBulk", "Session token length: " + sessionToken.length());

            // Show loading immediately
            loadingHelper.showWithMessage("Submitting Bid...", true);
            // The submit button is disabled next, which blocks a second tap; BidResponseCallback
            // re-enables it on every failure path.
            loadingHelper.updateMessageIfShowing("Please wait...");
            submitButton.setEnabled(false);
            submitButton.setText("Submitting...");

            android.util.Log.d("SingleDigitBulk", "UI updated - submit button disabled and loading shown");

            // Prepare data for API call
            StringBuilder digitsCsv = new StringBuilder();
            StringBuilder ptsCsv = new StringBuilder();

            // Use only validBids for API call
            for (int i = 0; i < validBids.size(); i++) {
                // The two strings stay aligned by position. Example: digit 3 at 20 points and
                // digit 7 at 10 points give "3,7" and "20,10".
                BidEntry bid = validBids.get(i);
                if (i > 0) {
                    digitsCsv.append(",");
                    ptsCsv.append(",");
                }
                digitsCsv.append(bid.digit);
                ptsCsv.append(bid.points);
            }

            android.util.Log.d("SingleDigitBulk", "Prepared data - Numbers: '" + digitsCsv.toString() + "', Amounts: '" + ptsCsv.toString() + "'");

            // Use MarketRouter for all market-specific logic
            String gameType = MarketRouter.getGameType(getIntent());
            
            // Build session types CSV
            StringBuilder sessionTypesCsv = new StringBuilder();
            // Adds one copy of the current status per valid bid; two bids with status OPEN give
            // "OPEN,OPEN".
            for (int i = 0; i < validBids.size(); i++) {
                if (i > 0) sessionTypesCsv.append(",");
                sessionTypesCsv.append(selectedStatus);
            }
            
            // Resolve timing and types using MarketRouter
            String[] timingAndTypes = MarketRouter.resolveTimingAndTypes(gameType, selectedStatus);
            // The router returns a two-element array: the market timing first, then the session
            // types.
            String marketTiming = timingAndTypes[0];
            String finalSessionTypes = timingAndTypes[1];
            
            // Use one session type per bid when the router returned types (except starline)
            if (!"starline".equals(gameType) && 
                finalSessionTypes != null) {
                // For markets other than starline, a non-null session-types value from the router
                // is replaced by the per-bid list; starline keeps the router's value, and a null
                // value stays null.
                finalSessionTypes = sessionTypesCsv.toString();
            }

            android.util.Log.d("SingleDigitBulk", "Market name: " + marketName);
            android.util.Log.d("SingleDigitBulk", "Game type: " + gameType);
            android.util.Log.d("SingleDigitBulk", "Timing: " + (marketTiming != null ? marketTiming : "null"));
            android.util.Log.d("SingleDigitBulk", "Types: " + (finalSessionTypes != null ? finalSessionTypes : "null"));

            // Validate market name using MarketRouter
            if (!MarketRouter.isValidMarket(marketName, gameType)) {
                // This check runs after the loading indicator and button changes, so it has to
                // undo them itself before returning.
                Toast.makeText(this, "Invalid market name. Please contact admin.", Toast.LENGTH_LONG).show();
                loadingHelper.dismiss();
                submitButton.setEnabled(true);
                submitButton.setText("Submit");
                return;
            }

            android.util.Log.d("SingleDigitBulk", "=== CALLING API SERVICE ===");
            android.util.Log.d("SingleDigitBulk", "API Request Details:");
            android.util.Log.d("SingleDigitBulk", "- Numbers: '" + digitsCsv.toString() + "'");
            android.util.Log.d("SingleDigitBulk", "- Amounts: '" + ptsCsv.toString() + "'");
            android.util.Log.d("SingleDigitBulk", "- Market: '" + marketName + "'");
            android.util.Log.d("SingleDigitBulk", "- Types: '" + (finalSessionTypes != null ? finalSessionTypes : "null") + "'");
            android.util.Log.d("SingleDigitBulk", "- Timing: '" + (marketTiming != null ? marketTiming : "null") + "'");

            // Log submission details using MarketRouter
            MarketRouter.logSubmission(gameType, marketName, marketTiming, finalSessionTypes);

            // The call returns at once; the outcome, including the UI reset on failure, is handled
            // by BidResponseCallback.
            ApiService.getInstance(this).placeBet(
                    digitsCsv.toString(),
                    ptsCsv.toString(),
                    marketName,
                    sessionToken,
                    finalSessionTypes,
                    marketTiming,
                    new BidResponseCallback(this)
            );

            android.util.Log.d("SingleDigitBulk", "API call initiated - waiting for response");

        } catch (Exception e) {
            // Any exception in the steps above is logged and the UI is reset here, so the button
            // is never left stuck on "Submitting...".
            ViewUtils.logError(e, new StringBuilder("Exception in performFinalSubmission: "), "SingleDigitBulk");
            loadingHelper.dismiss();
            Toast.makeText(this, "Error submitting bids: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            submitButton.setText("Submit");
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Holds the activity's own digitList, so holders change the same BidEntry objects the activity
     * sums.
     */
    public class DigitAdapter extends RecyclerView.Adapter<DigitAdapter.DigitViewHolder> {

        public final List<BidEntry> digits;
        public final SingleDigitBulkActivity activity;

        public DigitAdapter(List<BidEntry> digits, SingleDigitBulkActivity activity) {
            this.digits = digits;
            this.activity = activity;
        }

        @NonNull
        @Override
        public DigitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell uses item_single_digit_bulk, which must contain a digit_button and a
            // points_text.
            View view = ViewUtils.inflate(parent, R.layout.item_single_digit_bulk, parent, false);
            return new DigitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DigitViewHolder holder, int position) {
            // Binds by position into the shared list, so blank entries are bound too and hidden by
            // bind.
            BidEntry bidEntry = digits.get(position);
            holder.bind(bidEntry);
        }

        @Override
        public int getItemCount() {
            return digits.size();
        }

        public class DigitViewHolder extends RecyclerView.ViewHolder {
            public final Button digitButton;
            public final TextView pointsText;

            public DigitViewHolder(@NonNull View itemView) {
                super(itemView);
                digitButton = itemView.findViewById(R.id.digit_button);
                pointsText = itemView.findViewById(R.id.points_text);
                // The width is still 0 while the holder is being built; posting the call runs it
                // after layout, when the width is known.
                itemView.post(() -> setSquareHeight(itemView));
            }

            /**
             * Static forwarder to setSquareHeight.
             */
            static void forceSquare(View view) {
                setSquareHeight(view);
            }

            /**
             * Static forwarder to applyDigitPoints.
             */
            static void onItemClick(DigitViewHolder holder, BidEntry bidEntry, View view) {
                holder.applyDigitPoints(bidEntry, view);
            }

            /**
             * Sets the height to the width so each tile is square; it does nothing while the width
             * is 0 or when the height already matches.
             */
            private static void setSquareHeight(View view) {
                if (view.getWidth() > 0) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams != null && layoutParams.height != view.getWidth()) {
                        layoutParams.height = view.getWidth();
                        view.setLayoutParams(layoutParams);
                    }
                }
            }

            /**
             * Blank tiles are made INVISIBLE instead of GONE, so they keep their grid cell and the
             * 0 tile stays in the middle column.
             */
            public void bind(BidEntry bidEntry) {
                // Handle blank tiles (when digit is empty)
                if (bidEntry.digit.isEmpty()) {
                    itemView.setVisibility(android.view.View.INVISIBLE);
                    return;
                }
                
                // Set visibility for digit tiles
                if (itemView.getVisibility() != android.view.View.VISIBLE) {
                    itemView.setVisibility(android.view.View.VISIBLE);
                }

                // Update digit text only if changed
                String currentDigit = digitButton.getText().toString();
                if (!currentDigit.equals(bidEntry.digit)) {
                    digitButton.setText(bidEntry.digit);
                }


                // Update points text only if changed
                String newPointsText = String.valueOf(bidEntry.points);
                if (!pointsText.getText().toString().equals(newPointsText)) {
                    pointsText.setText(newPointsText);
                }

                // Visual feedback for selected items
                boolean shouldBeSelected = bidEntry.points > 0;
                if (digitButton.isSelected() != shouldBeSelected) {
                    digitButton.setSelected(shouldBeSelected);
                }

                // Force update text color to ensure it's applied
                digitButton.setTextColor(ContextCompat.getColor(activity, android.R.color.black));

                // The points label is shown only for selected tiles.
                if (pointsText.getVisibility() != (shouldBeSelected ? android.view.View.VISIBLE : android.view.View.GONE)) {
                    pointsText.setVisibility(shouldBeSelected ? android.view.View.VISIBLE : android.view.View.GONE);
                }

                // Set click listener
                digitButton.setOnClickListener(view -> applyDigitPoints(bidEntry, view));

                // Set long click listener for reset functionality
                digitButton.setOnLongClickListener(view -> clearDigitPoints(bidEntry, view));
            }

            /**
             * Adds the current points value to the tile instead of replacing it. With 10 points
             * set, tapping digit 5 twice gives 20. The tile's views are updated directly, and the
             * totals are then refreshed through the activity.
             */
            private void applyDigitPoints(BidEntry bidEntry, View view) {
                // Hide keyboard when digit is clicked
                activity.hideKeyboard();
                
                // Check if points have been set
                if (activity.selectedPointsValue <= 0) {
                    Toast.makeText(activity, "Please set points value first", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Add the selected points value to current points (supports multiple clicks)
                bidEntry.points += activity.selectedPointsValue;

                // Update display
                pointsText.setText(String.valueOf(bidEntry.points));

                // Visual feedback
                digitButton.setSelected(true);
                digitButton.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                pointsText.setVisibility(android.view.View.VISIBLE);

                activity.onDigitPointsChanged();
            }

            /**
             * Returning true marks the long press as handled, so no ordinary click (and no point
             * addition) follows it.
             */
            private boolean clearDigitPoints(BidEntry bidEntry, View view) {
                // Hide keyboard when digit is cleared
                activity.hideKeyboard();
                
                // Clear points for this digit
                bidEntry.points = 0;
                pointsText.setText("0");

                // Visual feedback
                digitButton.setSelected(false);
                // Keep digit text color black even when cleared
                digitButton.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                pointsText.setVisibility(android.view.View.GONE);

                activity.onDigitPointsChanged();
                return true; // Indicate we handled the long click
            }
        }
    }
    
    // Static accessors for the activity's private state
    public static TextView getCurrentPointsText(SingleDigitBulkActivity activity) { return activity.currentPointsText; }
    /**
     * Accessors used by BidResponseCallback to reach the activity's private loading helper, submit
     * button and success helper.
     */
    public static LoadingHelper getLoadingHelper(SingleDigitBulkActivity activity) { return activity.loadingHelper; }
    public static int getSelectedPointsValue(SingleDigitBulkActivity activity) { return activity.selectedPointsValue; }
    public static Button getSubmitButton(SingleDigitBulkActivity activity) { return activity.submitButton; }
    public static SuccessHelper getSuccessHelper(SingleDigitBulkActivity activity) { return activity.successHelper; }
    
    /**
     * Changes the points value without touching the input field or the current points text.
     */
    public static void setSelectedPointsValue(SingleDigitBulkActivity activity, int value) { activity.selectedPointsValue = value; }

    // Updates the panel name shown in the header
    public void updatePanelName(String panelName) {
        // Only the stored name and the header title change.
        this.panelName = panelName;
        // Update header display
        if (marketName != null) {
            ViewUtils.setHeaderTitle(new StringBuilder().append(marketName).append(" ["), this.panelName, "]", headerMarketName);
        } else {
            ViewUtils.setHeaderTitle(new StringBuilder("SRIDEVI ["), this.panelName, "]", headerMarketName);
        }
    }

    /**
     * Stores the option at the chosen index, shows it on the button and then calls updateHeader,
     * which replaces the bracketed title with the market name and date.
     */
    private void applyStatus(String[] statusOptions, DialogInterface dialog, int which) {
            selectedStatus = statusOptions[which];
                    statusButton.setText(selectedStatus);
                    updateHeader();
                }

    /**
     * Static entry point used by the status dialog's item listener; it forwards to applyStatus.
     */
    public static void onStatusChosen(SingleDigitBulkActivity activity, String[] statusOptions, DialogInterface dialog, int which) {
        activity.applyStatus(statusOptions, dialog, which);
    }
}
