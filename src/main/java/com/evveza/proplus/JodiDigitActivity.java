/*
 * Builds a list of two-digit bids with points on one screen and submits them in a single request.
 * The inputs are checked in addBid and appended to bidList, which the adapter shares by reference.
 * A running totalPoints is kept in step with the list, and its value decides through updateTotals
 * whether Submit is enabled. Submit leads to a confirmation dialog and then to
 * performFinalSubmission. That method turns the bids into matching comma-separated strings and
 * calls ApiService with a BetCallback, which reaches back through the static accessors. The
 * helpers are created in onCreate after the views and released in onDestroy.
 */
package com.evveza.proplus;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class JodiDigitActivity extends AppCompatActivity {

    private ImageView headerBack;
    private TextView headerMarketName;
    private TextView headerWallet;
    private EditText digitInput;
    private EditText pointsInput;
    private Button addBidButton;
    private RecyclerView bidListRecycler;
    private TextView bidCountText;
    private TextView totalPointsText;
    private Button submitButton;

    private BidAdapter bidAdapter;
    /**
     * Shared by reference with BidAdapter, so every add or remove must be followed by the matching
     * notify call, or the rows and the data drift apart.
     */
    private List<Bid> bidList = new ArrayList<>();
    private String marketName;
    /**
     * Never changed in this class, so every bid and every entry of the request's type list carries
     * this value.
     */
    private String selectedGameType = "CLOSE";
    /**
     * Kept incrementally by addBid and removeBid rather than recomputed, so it must always equal
     * the sum of the points in bidList.
     */
    private int totalPoints = 0;
    /**
     * Appears in the header title and is stored on each Bid.
     */
    private String panelName = "Jodi Digit";
    private LoadingHelper loadingHelper;
    private SuccessHelper successHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before any resource lookup, so layouts and
        // strings resolve in the chosen locale.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_digit);

        WalletBalanceHelper.refreshHeaderWallet(this);

        initViews();
        setupRecyclerView();
        setupClickListeners();

        // Initialize helpers
        loadingHelper = new LoadingHelper(this);
        successHelper = new SuccessHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up resources
        if (loadingHelper != null) {
            loadingHelper.release();
        }
        if (successHelper != null) {
            successHelper.release();
        }
    }

    /**
     * Static accessors let BetCallback reach these private fields without making them public.
     */
    public static LoadingHelper getLoadingHelper(JodiDigitActivity activity) {
        return activity.loadingHelper;
    }

    public static Button getSubmitButton(JodiDigitActivity activity) {
        return activity.submitButton;
    }

    public static SuccessHelper getSuccessHelper(JodiDigitActivity activity) {
        return activity.successHelper;
    }

    private void initViews() {
        headerBack = findViewById(R.id.header_back);
        headerMarketName = findViewById(R.id.header_market_name);
        headerWallet = findViewById(R.id.header_wallet);
        digitInput = findViewById(R.id.digit_input);
        pointsInput = findViewById(R.id.points_input);
        addBidButton = findViewById(R.id.add_bid_button);
        bidListRecycler = findViewById(R.id.bid_list_recycler);
        bidCountText = findViewById(R.id.bid_count_text);
        totalPointsText = findViewById(R.id.total_points_text);
        submitButton = findViewById(R.id.submit_button);

        // Disable submit button initially
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5f);

        // Setup digit input to accept only 2 digits (00-99)
        digitInput.setFilters(new InputFilter[]{
            new InputFilter.LengthFilter(2),
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Only allow digits (0-9)
                    int newLength = dest.length() + (end - start) - (dend - dstart);
                    if (newLength > 2) {
                        return "";
                    }
                    if (source.length() == 1) {
                        char c = source.charAt(0);
                        if (c >= '0' && c <= '9') {
                            return source;
                        }
                        return "";
                    }
                    return "";
                }
            }
        });

        // Add TextWatcher to validate exactly 2 digits
        digitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If text longer than two characters gets in, this keeps the first two when both
                // are digits and moves the cursor to the end; otherwise it clears the field.
                if (s.length() > 2) {
                    // Keep only first 2 digits
                    String firstTwo = s.toString().substring(0, 2);
                    // Validate it's 2 digits
                    if (firstTwo.matches("\\d{2}")) {
                        digitInput.setText(firstTwo);
                        digitInput.setSelection(2);
                    } else {
                        digitInput.setText("");
                    }
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });

        Intent intent = getIntent();
        marketName = intent.getStringExtra("market_name");
        // The title reads "<market> [Jodi Digit]" only when the extra is present. Otherwise
        // marketName stays null and is passed as is into each Bid and as the request's game name.
        if (marketName != null) {
            headerMarketName.setText(marketName + " [" + panelName + "]");
        }
        // Enable marquee scrolling
        headerMarketName.setSelected(true);
    }

    private void setupRecyclerView() {
        bidAdapter = new BidAdapter(this, bidList);
        bidListRecycler.setLayoutManager(new LinearLayoutManager(this));
        bidListRecycler.setAdapter(bidAdapter);
    }

    private void setupClickListeners() {
        headerBack.setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });

        addBidButton.setOnClickListener(v -> addBid());

        submitButton.setOnClickListener(v -> submitBids());
    }

    private void addBid() {
        hideKeyboard();
        // The checks run in order: both fields filled, exactly two digits, points parse as a
        // positive int, then BetAmountValidator. Any failure returns early and leaves the inputs
        // for correction.
        String digit = digitInput.getText().toString().trim();
        String pointsStr = pointsInput.getText().toString().trim();

        if (digit.isEmpty() || pointsStr.isEmpty()) {
            Toast.makeText(this, "Please enter both digit and points", Toast.LENGTH_SHORT).show();
            return;
        }

        // Validate exactly 2 digits (00-99)
        if (digit.length() != 2 || !digit.matches("\\d{2}")) {
            Toast.makeText(this, "Please enter 2 digits (00-99)", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Non-numeric text or a value past int range, such as "99999999999", throws
            // NumberFormatException, which is caught below.
            int points = Integer.parseInt(pointsStr);
            if (points <= 0) {
                Toast.makeText(this, "Points must be greater than 0", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Validate bid amount
            if (!BetAmountValidator.isValidAmount(this, points)) {
                // On rejection nothing is added and no toast is shown here.
                return;
            }

            Bid bid = new Bid(digit, points, selectedGameType, marketName, panelName);
            bidList.add(bid);
            // The new bid is always last, so only that row is announced.
            bidAdapter.notifyItemInserted(bidList.size() - 1);

            totalPoints += points;
            updateTotals();

            // The inputs are cleared only after a successful add.
            digitInput.setText("");
            pointsInput.setText("");

        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter valid points", Toast.LENGTH_SHORT).show();
        }
    }

    private void submitBids() {
        hideKeyboard();
        
        // Kept even though Submit is disabled at zero total, since this path can also be reached
        // while the button is enabled.
        if (bidList.isEmpty()) {
            Toast.makeText(this, "Please add at least one bid", Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmationDialog();
    }

    private void showConfirmationDialog() {
        // performFinalSubmission is passed as the dialog's callback, so submission starts only
        // through the dialog.
        BidConfirmDialog.show(this, marketName, bidList.size(), totalPoints,
                this::performFinalSubmission);
    }

    private void performFinalSubmission() {
        try {
            Log.d("JodiDigit", "=== STARTING BET SUBMISSION ===");
            
            // Filter out invalid bids (empty digits, 0 points, etc.)
            List<Bid> validBids = new java.util.ArrayList<>();
            // Bids added by addBid always pass this test, since it already requires two digits and
            // positive points; the filter only guards the request against anything else in the
            // list.
            for (Bid bid : bidList) {
                if (bid != null && bid.getDigit() != null && !bid.getDigit().trim().isEmpty() && bid.getPoints() > 0) {
                    validBids.add(bid);
                }
            }
            
            if (validBids.isEmpty()) {
                Log.d("JodiDigit", "No valid bids found after filtering");
                Toast.makeText(this, "No valid bids to submit", Toast.LENGTH_SHORT).show();
                return;
            }
            
            Log.d("JodiDigit", "Valid bids count: " + validBids.size());
            
            for (int i = 0; i < validBids.size(); i++) {
                Bid bid = validBids.get(i);
                Log.d("JodiDigit", "Valid Bid " + i + ": Digit=" + bid.getDigit() + ", Points=" + bid.getPoints() + ", GameType=" + bid.getGameType());
            }

            // If the token is missing or blank, the method returns before the loading view appears
            // or the button changes, so Submit stays usable.
            String sessionToken = getSharedPreferences("user_session", MODE_PRIVATE).getString("session_token", "");

            if (sessionToken == null || sessionToken.trim().isEmpty()) {
                Log.e("JodiDigit", "Session token is null or empty");
                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            Log.d("JodiDigit", "Session token length: " + sessionToken.length());
            Log.d("JodiDigit", "Session token preview: ***");

            // Show loading
            loadingHelper.showWithMessage("Submitting Bid...", true);
            loadingHelper.updateMessageIfShowing("Please wait...");
            submitButton.setEnabled(false);
            submitButton.setText("Submitting...");
            Log.d("JodiDigit", "UI updated - submit button disabled and loading shown");

            // Prepare data from valid bids only
            StringBuilder numbersBuilder = new StringBuilder();
            StringBuilder pointsBuilder = new StringBuilder();
            
            // Builds parallel lists where index i of the numbers matches index i of the amounts.
            // Example: bids 12/50 and 07/20 give "12,07" and "50,20". Digits stay strings, so the
            // leading zero in "07" is kept.
            for (int i = 0; i < validBids.size(); i++) {
                Bid bid = validBids.get(i);
                if (i > 0) {
                    numbersBuilder.append(",");
                    pointsBuilder.append(",");
                }
                numbersBuilder.append(bid.getDigit());
                pointsBuilder.append(bid.getPoints());
            }
            
            // Comma-separated values
            String sessions = numbersBuilder.toString();
            String amount = pointsBuilder.toString();
            
            Log.d("JodiDigit", "Prepared data - Numbers: '" + sessions + "', Amounts: '" + amount + "'");

            // Regular game: no timing
            String timing = null;
            
            Log.d("JodiDigit", "Timing parameter: " + (timing != null ? timing : "null (regular game)"));

            String gameName = marketName;  // Use marketName as gameName
            Log.d("JodiDigit", "Market name: " + gameName);
            Log.d("JodiDigit", "Selected game type: " + selectedGameType);
            
            // Create type parameter based on selected game type (comma-separated if multiple valid bids)
            StringBuilder typeBuilder = new StringBuilder();
            for (int i = 0; i < validBids.size(); i++) {
                if (i > 0) {
                    typeBuilder.append(",");
                }
                typeBuilder.append(selectedGameType);
            }
            String type = typeBuilder.toString();
            
            Log.d("JodiDigit", "Types parameter: " + type);

            Log.d("JodiDigit", "=== CALLING API SERVICE ===");
            Log.d("JodiDigit", "API Request Details:");
            Log.d("JodiDigit", "- Numbers: '" + sessions + "'");
            Log.d("JodiDigit", "- Amounts: '" + amount + "'");
            Log.d("JodiDigit", "- Market: '" + gameName + "'");
            Log.d("JodiDigit", "- Session: '***'");
            Log.d("JodiDigit", "- Types: '" + type + "'");
            Log.d("JodiDigit", "- Timing: '" + timing + "'");
            
            // The outcome reaches the UI only through BetCallback, which does its handling on the
            // UI thread.
            ApiService.getInstance(this).placeBet(sessions, amount, gameName, sessionToken, type, timing, 
                new BetCallback(this));
            
            Log.d("JodiDigit", "API call initiated - waiting for response");

        } catch (Exception e) {
            // Covers exceptions thrown while preparing or starting the call, and undoes the
            // loading and button changes made above.
            Log.e("JodiDigit", "Exception in performFinalSubmission: " + e.getMessage());
            // Hide loading and show error
            loadingHelper.dismiss();
            Toast.makeText(this, "Error submitting bids: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            submitButton.setText("Submit");
        }
    }

    /**
     * The range check also ignores the -1 that getAdapterPosition returns for a row that is no
     * longer bound. The removed bid's points are subtracted to keep the total in step; for
     * example, a total of 70 minus a 50-point bid leaves 20.
     */
    public void removeBid(int position) {
        if (position >= 0 && position < bidList.size()) {
            Bid removedBid = bidList.remove(position);
            totalPoints -= removedBid.getPoints();
            bidAdapter.notifyItemRemoved(position);
            updateTotals();
        }
    }

    /**
     * Refreshes the count and the total shown on screen. Submit is enabled only while the total is
     * above zero, so removing the last bid disables it again.
     */
    private void updateTotals() {
        bidCountText.setText(String.valueOf(bidList.size()));
        totalPointsText.setText(String.valueOf(totalPoints));
        
        // Enable submit button only when total points are positive
        if (totalPoints > 0) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    private void updateWalletDisplay() {
    }
    
    private void hideKeyboard() {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // If no view has focus, a null token is passed to hideSoftInputFromWindow.
            imm.hideSoftInputFromWindow(getCurrentFocus() != null ? getCurrentFocus().getWindowToken() : null, 0);
        }
    }

    /**
     * One immutable entry: a two-digit number, its points, and the game type, market and panel it
     * was placed under. The getters return the public final fields.
     */
    public static class Bid {
        public final String digit;
        public final int points;
        public final String gameType;
        public final String marketName;
        public final String panelName;

        public Bid(String digit, int points, String gameType, String marketName, String panelName) {
            this.digit = digit;
            this.points = points;
            this.gameType = gameType;
            this.marketName = marketName;
            this.panelName = panelName;
        }

        public String getDigit() { return digit; }
        public int getPoints() { return points; }
        public String getGameType() { return gameType; }
        public String getMarketName() { return marketName; }
        public String getPanelName() { return panelName; }
    }

    /**
     * Renders the exact list instance it is given, which the activity mutates, and sends delete
     * taps back to the activity.
     */
    public static class BidAdapter extends RecyclerView.Adapter<BidAdapter.BidViewHolder> {
        public final List<Bid> bids;
        public final android.content.Context context;

        public BidAdapter(android.content.Context context, List<Bid> bids) {
            this.context = context;
            this.bids = bids;
        }

        @NonNull
        @Override
        public BidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bid, parent, false);
            return new BidViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BidViewHolder holder, int position) {
            // Each row shows only the digit, the points and the game type; market and panel are
            // not displayed.
            Bid bid = bids.get(position);
            
            holder.digitText.setText(bid.getDigit());
            holder.pointsText.setText(String.valueOf(bid.getPoints()));
            holder.gameTypeText.setText(bid.getGameType());

            // The position is read from the holder when tapped. The context must be the activity,
            // or the tap does nothing.
            holder.deleteButton.setOnClickListener(v -> {
                // Call the parent activity's removeBid method
                if (context instanceof JodiDigitActivity) {
                    ((JodiDigitActivity) context).removeBid(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return bids.size();
        }

        /**
         * Caches the row's views once per inflated layout so binding doesn't search the layout
         * again.
         */
        public static class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView digitText;
            public final TextView pointsText;
            public final TextView gameTypeText;
            public final ImageView deleteButton;

            public BidViewHolder(@NonNull View itemView) {
                super(itemView);
                digitText = itemView.findViewById(R.id.digit_text);
                pointsText = itemView.findViewById(R.id.points_text);
                gameTypeText = itemView.findViewById(R.id.game_type_text);
                deleteButton = itemView.findViewById(R.id.delete_button);
            }
        }
    }
}
