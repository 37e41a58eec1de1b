/*
 * Shows a betting screen for the ten triple pana numbers (000 to 999), where the user types points
 * per number and submits them as one bet. Each grid row edits a shared DigitBid in the activity's
 * list, and every edit recomputes totals and toggles the submit button. Submission runs in a fixed
 * order: hide the keyboard, confirm in a dialog, validate each amount, check the session token,
 * build comma-joined request fields, then call the API. The selected OPEN or CLOSE status is kept
 * in a field, set from the intent or the status dialog, and copied once per bid into the request.
 */
package com.evveza.proplus;

import android.content.DialogInterface;
import app.common.GameHelper;
import androidx.annotation.NonNull;
import app.common.ViewUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity that owns the bid list, the header and the submit flow. The adapter writes points into
 * the same list this class reads.
 */
public class TriplePanaBoxActivity extends AppCompatActivity {
    
    // Header elements
    private TextView headerMarketName;
    private TextView headerWallet;
    
    // Bet configuration elements
    private Button dateButton;
    private Button statusButton;
    
    // Bid Screen elements
    private RecyclerView digitGridRecycler;
    /**
     * Created in setupDigitGrid with a reference to digitInputList itself, so edits made through
     * the grid appear here without copying.
     */
    private DigitAdapter digitAdapter;
    private TextView bidCountText, totalAmountText;
    private Button submitButton;
    
    // Data
    private List<DigitBid> digitInputList = new ArrayList<>();
    private String marketName;
    /**
     * Cached sum of positive points. updateTotals and updateBidList refresh it, and
     * showConfirmationDialog uses it as the guard against an empty submission.
     */
    private int totalPoints = 0;
    /**
     * Shown inside brackets after the market name in the header. updatePanelName can replace it at
     * runtime.
     */
    private String panelName = "Triple Pana Box";
    
    // Status selection
    private String selectedStatus = "OPEN";
    
    // Loading and Success helpers
    private LoadingHelper loadingHelper;
    /**
     * Both helpers are created at the end of onCreate. The submit button starts disabled, so the
     * submission code that uses them cannot run before they exist.
     */
    private SuccessHelper successHelper;
    
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so this screen's resources load in the locale that LocaleHelper
        // selects.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triple_pana_box);
        // Asks the wallet helper to fill the header balance for this activity before the views are
        // wired up.
        WalletBalanceHelper.refreshHeaderWallet(this);
        
        // Initialize header panel elements
        initViews();
        
        // Initialize UI components
        setupDigitGrid();
        setupClickListeners();
        // Runs once with every bid at 0, so the count and total labels start at "0" instead of the
        // layout's placeholder text.
        updateTotals();
        
        // Initialize loading and success helpers
        loadingHelper = new LoadingHelper(this);
        successHelper = new SuccessHelper(this);
    }
    
    private void initViews() {
        // Header panel elements
        headerMarketName = findViewById(R.id.header_market_name);
        headerWallet = findViewById(R.id.header_wallet);
        
        // Bet configuration elements
        dateButton = findViewById(R.id.date_button);
        statusButton = findViewById(R.id.status_button);
        
        // Bid Screen elements
        digitGridRecycler = findViewById(R.id.digit_grid_recycler);
        bidCountText = findViewById(R.id.bid_count_text);
        totalAmountText = findViewById(R.id.total_amount_text);
        submitButton = findViewById(R.id.submit_button);
        
        // Ensure submit button is initially disabled
        submitButton.setEnabled(false);
        // Dimmed and disabled until updateBidList sees a positive total. This keeps
        // showConfirmationDialog from being the first check.
        submitButton.setAlpha(0.5f);
        
        // Get market name from intent and show it in the header
        marketName = getIntent().getStringExtra("market_name");
        if (marketName != null) {
            // The header reads as "<market> [<panel>]". For example, market "KALYAN" with the
            // default panel gives "KALYAN [Triple Pana Box]".
            ViewUtils.appendAndSetText(new StringBuilder().append(marketName).append(" ["), panelName, "]", headerMarketName);
        } else {
            // Without a market_name extra, a fixed fallback label is used. marketName stays null,
            // and that null later reaches the API call.
            ViewUtils.appendAndSetText(new StringBuilder("SRIDEVI ["), panelName, "]", headerMarketName);
        }
        // Selecting the TextView is what makes a marquee-style header scroll, if the layout
        // enables it.
        headerMarketName.setSelected(true);
        
        // Set current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());
        dateButton.setText(currentDate);

        // Hide the status selector for Starline and Jackpot markets
        String gameType = GameHelper.getGameType(getIntent());
        // For starline or jackpot games the whole row that holds the status button is hidden. The
        // button alone is hidden only when it has no parent view.
        if ("starline".equals(gameType) || "jackpot".equals(gameType)) {
            if (statusButton != null) {
                View parent = (View) statusButton.getParent();
                if (parent != null) {
                    parent.setVisibility(View.GONE);
                } else {
                    statusButton.setVisibility(View.GONE);
                }
            }
        }

        // Disable status button when market is CLOSED (for main markets only)
        if (gameType == null || "main".equals(gameType)) {
            String isOpen = getIntent().getStringExtra("is_open");
            String isClose = getIntent().getStringExtra("is_close");
            // When the open session is over ("0") and the close session is still taking bets
            // ("1"), status is forced to CLOSE and locked. showStatusDialog then returns early.
            if ("0".equals(isOpen) && "1".equals(isClose)) {
                selectedStatus = "CLOSE";
                statusButton.setText("CLOSE");
                statusButton.setEnabled(false);
                statusButton.setAlpha(0.5f);
            }
        }
    }
    
    private void setupDigitGrid() {
        // Clear existing data
        digitInputList.clear();
        
        // Create triple pana digit list (000, 111, 222, etc.)
        String[] triplePanaNumbers = {"000", "111", "222", "333", "444", "555", "666", "777", "888", "999"};
        
        // Each of the ten rows starts at 0 points, so the inputs start empty and nothing counts
        // toward the total.
        for (String number : triplePanaNumbers) {
            digitInputList.add(new DigitBid(number, 0));
        }
        
        // Create adapter and set to RecyclerView with 2 columns
        digitAdapter = new DigitAdapter(this, digitInputList);
        // The two-column grid lays the ten numbers out in five rows.
        digitGridRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        digitGridRecycler.setAdapter(digitAdapter);
    }
    
    private void setupClickListeners() {
        // Header back button
        findViewById(R.id.header_back).setOnClickListener(v -> onBackPressed());
        
        // Status button
        statusButton.setOnClickListener(v -> showStatusDialog());
        
        // Submit button
        submitButton.setOnClickListener(v -> submitBids());
    }
    
    /**
     * Offers OPEN or CLOSE. The index of the chosen item goes through onStatusSelected to
     * applyStatus, which writes selectedStatus and the button label.
     */
    private void showStatusDialog() {
        // Don't show dialog if button is disabled
        if (!statusButton.isEnabled()) {
            return;
        }
        
        String[] statusOptions = {"OPEN", "CLOSE"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_status));
        builder.setItems(statusOptions, (dialog, which) -> onStatusSelected(this, statusOptions, dialog, which));
        builder.show();
    }
    
    /**
     * The keyboard is hidden first so it does not cover the confirmation dialog.
     */
    private void submitBids() {
        // Hide keyboard first
        hideKeyboard();
        // Show confirmation dialog before final submission
        showConfirmationDialog();
    }
    
    private void showConfirmationDialog() {
        // Second guard, after the disabled button. It uses the cached total, so it depends on
        // onPointsChanged having run after the last edit.
        if (totalPoints == 0) {
            Toast.makeText(this, "Please enter points for at least one triple pana number", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The dialog gets the count of nonzero bids and the total. performFinalSubmission runs
        // only if the user confirms.
        BidConfirmDialog.show(this, marketName, getBidCount(), totalPoints, this::performFinalSubmission);
    }
    
    private void performFinalSubmission() {
        try {
            Log.d("TriplePanaBox", "=== STARTING BET SUBMISSION ===");
            
            // Create list of valid bids
            List<DigitBid> validBids = new ArrayList<>();
            // Only rows with positive points are kept, in grid order. The first amount that
            // BetAmountValidator rejects shows an alert and ends the whole submission before any
            // loading UI appears.
            for (DigitBid bid : digitInputList) {
                if (bid.getPoints() > 0) {
                    BetAmountValidator.ValidationResult validation = BetAmountValidator.validateAmount(this, bid.getPoints());
                    if (!validation.valid) {
                        new BetAmountAlertDialog(this, "Invalid Bet Amount", validation.message, () -> {
                        }).show();
                        return;
                    }
                    validBids.add(bid);
                }
            }
            
            if (validBids.isEmpty()) {
                Log.e("TriplePanaBox", "No bids to submit - validBids is empty");
                Toast.makeText(this, "No bids to submit", Toast.LENGTH_SHORT).show();
                return;
            }
            
            Log.d("TriplePanaBox", "Valid bids count: " + validBids.size());
            
            for (int i = 0; i < validBids.size(); i++) {
                DigitBid bid = validBids.get(i);
                Log.d("TriplePanaBox", "Valid Bid " + i + ": TriplePanaNumber=" + bid.getNumber() + ", Points=" + bid.getPoints());
            }
            
            // Get session token
            android.content.SharedPreferences prefs = getSharedPreferences("user_session", MODE_PRIVATE);
            String sessionToken = prefs.getString("session_token", "");
            
            Log.d("TriplePanaBox", "Session token length: " + (sessionToken != null ? sessionToken.length() : 0));
            Log.d("TriplePanaBox", "Session token preview: " + (sessionToken != null ? "[hidden]" : "null"));
            
            // A missing token ends the submission before the loading dialog is shown or the button
            // is disabled, so nothing has to be restored.
            if (sessionToken == null || sessionToken.isEmpty()) {
                Log.e("TriplePanaBox", "Session token is empty or null");
                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Show loading state
            loadingHelper.showWithMessage("Submitting Bid...", true);
            loadingHelper.updateMessageIfShowing("Please wait...");
            // The button is disabled at once so a second tap cannot send a duplicate request while
            // this one is in flight.
            submitButton.setEnabled(false);
            submitButton.setText("Submitting...");
            
            Log.d("TriplePanaBox", "UI updated - submit button disabled and loading shown");
            
            // Prepare data for API
            StringBuilder triplePanaNumbersBuilder = new StringBuilder();
            StringBuilder finalJodiPointsBuilder = new StringBuilder();
            
            // Builds two parallel lists in the same order. For example, 111 with 10 points and 555
            // with 20 points give "111,555" and "10,20".
            for (int i = 0; i < validBids.size(); i++) {
                DigitBid bid = validBids.get(i);
                if (i > 0) {
                    triplePanaNumbersBuilder.append(",");
                    finalJodiPointsBuilder.append(",");
                }
                triplePanaNumbersBuilder.append(bid.getNumber());
                finalJodiPointsBuilder.append(bid.getPoints());
            }
            
            String triplePanaNumbers = triplePanaNumbersBuilder.toString();
            String finalJodiPoints = finalJodiPointsBuilder.toString();
            
            Log.d("TriplePanaBox", "Prepared data - Numbers: '" + triplePanaNumbers + "', Amounts: '" + finalJodiPoints + "'");
            
            // Get game type, timing, and types based on market selection
            String gameType = GameHelper.getGameType(getIntent());
            
            StringBuilder typesBuilder = new StringBuilder();
            // Repeats the status once per bid. Two bids with status OPEN give "OPEN,OPEN", so the
            // list matches the numbers and amounts positionally.
            for (int i = 0; i < validBids.size(); i++) {
                if (i > 0) typesBuilder.append(",");
                typesBuilder.append(selectedStatus);
            }
            // Compute timing and types list for the selected status
            String[] tt = GameHelper.resolveTimingAndTypes(gameType, selectedStatus);
            String timing = tt[0];
            String types = tt[1];
            // For starline, or when the helper returns null types, its value is kept. Otherwise it
            // is replaced by the per-bid status list built above.
            if (!"starline".equals(gameType) && types != null) {
                types = typesBuilder.toString();
            }
            
            Log.d("TriplePanaBox", "Market name: " + marketName);
            Log.d("TriplePanaBox", "Game type: " + gameType);
            Log.d("TriplePanaBox", "Timing: " + (timing != null ? timing : "null"));
            Log.d("TriplePanaBox", "Types: " + (types != null ? types : "null"));
            
            // Validate market name
            if (!GameHelper.isValidMarket(marketName, gameType)) {
                Toast.makeText(this, "Invalid market name. Please contact admin.", Toast.LENGTH_LONG).show();
                loadingHelper.dismiss();
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);
                submitButton.setText("Submit");
                return;
            }
            
            // Call API service to place bets
            Log.d("TriplePanaBox", "=== CALLING API SERVICE ===");
            Log.d("TriplePanaBox", "API Request Details:");
            Log.d("TriplePanaBox", "- Numbers: '" + triplePanaNumbers + "'");
            Log.d("TriplePanaBox", "- Amounts: '" + finalJodiPoints + "'");
            Log.d("TriplePanaBox", "- Market: '" + marketName + "'");
            Log.d("TriplePanaBox", "- Session: '[hidden]'");
            Log.d("TriplePanaBox", "- Types: '" + (types != null ? types : "null") + "'");
            Log.d("TriplePanaBox", "- Timing: '" + (timing != null ? timing : "null") + "'");
            GameHelper.logMarketDetails(gameType, marketName, timing, types);
            
            // The bet is sent with the joined numbers, amounts, market, token, types and timing.
            // The anonymous listener handles both outcomes.
            ApiService.getInstance(this).placeBet(triplePanaNumbers, finalJodiPoints, marketName, sessionToken, types, timing, new TriplePanaBoxResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                Log.d("TriplePanaBox", "=== API SUCCESS RESPONSE ===");
                Log.d("TriplePanaBox", "Full response: " + response.toString());
                // UI updates are posted to the main thread because the callback may not arrive on
                // it.
                runOnUiThread(() -> {
                    try {
                        // Any "error" key counts as failure, even if a success flag is present
                        // too. The button is re-enabled so the user can retry.
                        if (response.has("error")) {
                            String errorMessage = response.optString("error", "Unknown error occurred");
                            Log.e("TriplePanaBox", "Backend error: " + errorMessage);
                            loadingHelper.dismiss();
                            Toast.makeText(TriplePanaBoxActivity.this, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
                            submitButton.setEnabled(true);
                            submitButton.setAlpha(1.0f);
                            submitButton.setText("Submit");
                        } else {
                            // A missing "success" field defaults to false, so a response carrying
                            // neither error nor success is shown as a failure.
                            boolean success = response.optBoolean("success", false);
                            String message = response.optString("message", "Bids submitted successfully!");
                            int status = response.optInt("status", 0);
                            
                            Log.d("TriplePanaBox", "Response success: " + success);
                            Log.d("TriplePanaBox", "Response message: " + message);
                            Log.d("TriplePanaBox", "Response status: " + status);
                            
                            if (success) {
                                // Dismiss loading and show success animation
                                Log.d("TriplePanaBox", "Bet submission successful - showing success GIF");
                                loadingHelper.dismiss();
                                // On success the loading dialog is replaced by the success
                                // display. The submit button stays disabled with its
                                // "Submitting..." label.
                                successHelper.showSuccess(message);
                            } else {
                                Log.e("TriplePanaBox", "Bet submission failed - success=false");
                                loadingHelper.dismiss();
                                Toast.makeText(TriplePanaBoxActivity.this, "Error: " + response.optString("message", "Unknown error occurred"), Toast.LENGTH_LONG).show();
                                submitButton.setEnabled(true);
                                submitButton.setAlpha(1.0f);
                                submitButton.setText("Submit");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TriplePanaBox", "Exception in onSuccess: " + e.getMessage(), e);
                        loadingHelper.dismiss();
                        Toast.makeText(TriplePanaBoxActivity.this, "Error processing response", Toast.LENGTH_SHORT).show();
                        submitButton.setEnabled(true);
                        submitButton.setText("Submit");
                    }
                });
            }
            
                @Override
                public void onError(final String error) {
                Log.e("TriplePanaBox", "=== API ERROR RESPONSE ===");
                Log.e("TriplePanaBox", "Error message: " + error);
                runOnUiThread(() -> {
                    loadingHelper.dismiss();
                    Toast.makeText(TriplePanaBoxActivity.this, "Error: " + error, Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                    submitButton.setText("Submit");
                });
            }
            });
            
            Log.d("TriplePanaBox", "API call initiated - waiting for response");
            
        } catch (Exception e) {
            Log.e("TriplePanaBox", "Exception in performFinalSubmission: " + e.getMessage(), e);
            loadingHelper.dismiss();
            Toast.makeText(this, "Error submitting bids", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            submitButton.setText("Submit");
        }
    }
    
    /**
     * Sums only positive points and counts the same rows. For example, 000=10, 111=0 and 222=25
     * give a total of 35 and a bid count of 2.
     */
    private void updateTotals() {
        totalPoints = 0;
        
        for (DigitBid bid : digitInputList) {
            if (bid.getPoints() > 0) {
                totalPoints += bid.getPoints();
            }
        }
        
        bidCountText.setText(String.valueOf(getBidCount()));
        totalAmountText.setText(String.valueOf(totalPoints));
    }
    
    /**
     * Recomputes the total, refreshes the labels through updateTotals, and then enables the submit
     * button only when the total is above zero.
     */
    private void updateBidList() {
        totalPoints = 0;
        
        for (DigitBid bid : digitInputList) {
            if (bid.getPoints() > 0) {
                totalPoints += bid.getPoints();
            }
        }
        
        updateTotals();
        
        // Update submit button state based on whether there are any valid bids
        if (totalPoints > 0) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }
    
    /**
     * Counts rows whose points are above zero. This matches the rule used for the total and for
     * validBids.
     */
    private int getBidCount() {
        int count = 0;
        for (DigitBid bid : digitInputList) {
            if (bid.getPoints() > 0) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Public hook that the adapter's TextWatcher calls after every edit of a points field.
     */
    public void onPointsChanged() {
        updateBidList();
    }
    
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            // With nothing focused, a null window token is passed to the input method manager.
            imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : null, 0);
        }
    }
    
    /**
     * Rebuilds the header text with the new panel name and the same null-market fallback that
     * initViews uses.
     */
    public void updatePanelName(String newPanelName) {
        this.panelName = newPanelName;
        // Update header market name
        if (marketName != null) {
            ViewUtils.appendAndSetText(new StringBuilder().append(marketName).append(" ["), panelName, "]", headerMarketName);
        } else {
            ViewUtils.appendAndSetText(new StringBuilder("SRIDEVI ["), panelName, "]", headerMarketName);
        }
        headerMarketName.setSelected(true);
    }
    
    // Data class for digit bids
    public static class DigitBid {
        public final String number;
        public int points;
        
        public DigitBid(String number, int points) {
            this.number = number;
            this.points = points;
        }
        
        public String getNumber() { return number; }
        public int getPoints() { return points; }
        public void setPoints(int points) { this.points = points; }
    }
    
    // Adapter for digit input grid with EditText
    public static class DigitAdapter extends RecyclerView.Adapter<DigitAdapter.DigitViewHolder> {
        public final Context context;
        public final List<DigitBid> digitList;
        public TriplePanaBoxActivity activity;
        
        public DigitAdapter(Context context, List<DigitBid> digitList) {
            this.context = context;
            this.digitList = digitList;
            // The activity reference is set only when the context is a TriplePanaBoxActivity.
            // Otherwise edits still update the list, but totals are not refreshed.
            if (context instanceof TriplePanaBoxActivity) {
                this.activity = (TriplePanaBoxActivity) context;
            }
        }
        
        @NonNull
        @Override
        public DigitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_triple_pana_input, parent, false);
            return new DigitViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull DigitViewHolder holder, int position) {
            final DigitBid bid = digitList.get(position);
            holder.digitText.setText(bid.getNumber());
            
            // Remove existing TextWatcher to avoid duplicates
            if (holder.pointsInput.getTag() != null) {
                holder.pointsInput.removeTextChangedListener((TextWatcher) holder.pointsInput.getTag());
            }
            
            // Set initial value
            String initialValue = bid.getPoints() > 0 ? String.valueOf(bid.getPoints()) : "";
            // The text is set before the new watcher is attached, so showing a saved value does
            // not trigger onPointsChanged.
            holder.pointsInput.setText(initialValue);
            
            // Add TextWatcher to update data when text changes
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty text counts as 0. Non-numeric or oversized input, such as
                        // "99999999999", throws NumberFormatException, and the catch also sets the
                        // points to 0.
                        int newPoints = s.toString().isEmpty() ? 0 : Integer.parseInt(s.toString());
                        bid.setPoints(newPoints);
                        if (activity != null) {
                            activity.onPointsChanged();
                        }
                    } catch (NumberFormatException e) {
                        bid.setPoints(0);
                        if (activity != null) {
                            activity.onPointsChanged();
                        }
                    }
                }
            };
            
            holder.pointsInput.addTextChangedListener(textWatcher);
            // The watcher is stored in the tag so the next bind of this holder can find it and
            // remove it.
            holder.pointsInput.setTag(textWatcher);
        }
        
        @Override
        public int getItemCount() {
            return digitList.size();
        }
        
        public static class DigitViewHolder extends RecyclerView.ViewHolder {
            public final TextView digitText;
            public final EditText pointsInput;
            
            public DigitViewHolder(@NonNull View itemView) {
                super(itemView);
                digitText = itemView.findViewById(R.id.digit_text);
                pointsInput = itemView.findViewById(R.id.points_input);
            }
        }
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up loading and success helpers
        if (loadingHelper != null) {
            loadingHelper.release();
        }
        if (successHelper != null) {
            successHelper.release();
        }
    }

    /**
     * Abstract base for the submission callback. The two static helpers forward an error or a
     * response to the listener's own onError or onSuccess.
     */
    abstract static class TriplePanaBoxResponseListener implements ApiService.ApiCallback {
        static void dispatchError(TriplePanaBoxResponseListener listener, String error) {
            listener.onError(error);
        }

        static void dispatchSuccess(TriplePanaBoxResponseListener listener, JSONObject response) {
            listener.onSuccess(response);
        }
    }

    /**
     * Reads the picked label by its index in the dialog's options, so index 0 gives OPEN and index
     * 1 gives CLOSE.
     */
    private void applyStatus(String[] statusOptions, DialogInterface dialog, int which) {
            selectedStatus = statusOptions[which];
            statusButton.setText(selectedStatus);
        }

    /**
     * Static bridge that the status dialog's click lambda calls to reach the activity's private
     * applyStatus.
     */
    public static void onStatusSelected(TriplePanaBoxActivity activity, String[] statusOptions, DialogInterface dialog, int which) {
        activity.applyStatus(statusOptions, dialog, which);
    }
}
