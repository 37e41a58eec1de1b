/*
 * Collects point stakes for the 100 jodi numbers "00" to "99" in a two-column grid and submits
 * them as one bulk bet. The adapter shares the activity's JodiEntry list; each field's TextWatcher
 * writes its value into its entry and calls onPointsChanged, which recomputes the totals and
 * enables or dims the submit button. Submitting runs hideKeyboard, then a confirmation dialog,
 * then performFinalSubmission, which validates amounts, checks the session token and passes
 * comma-joined numbers, amounts and types to ApiService.placeBet. BetCallback handles the reply on
 * the UI thread, dismissing the loading overlay and either showing success or restoring the
 * button.
 */
package com.evveza.proplus;

import androidx.annotation.NonNull;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JodiDigitBoxActivity extends AppCompatActivity {

    private TextView headerMarketName;
    private TextView headerWallet;
    private RecyclerView digitGridRecycler;
    private TextView bidCountText;
    private TextView totalAmountText;
    private Button submitButton;
    
    // Loading and success helpers
    private LoadingHelper loadingHelper;
    private SuccessHelper successHelper;

    
    // Data management
    private List<JodiEntry> digitInputList = new ArrayList<>();
    private DigitAdapter digitAdapter;
    /**
     * Sum of every positive points value in the entry list, rebuilt from zero by updateBidList;
     * showConfirmationDialog refuses to open while it is 0.
     */
    private int totalPoints = 0;
    
    /**
     * Taken from the market_name extra and may stay null; it is passed unchanged to the
     * confirmation dialog and to placeBet, while only the header text substitutes a fixed
     * fallback.
     */
    private String marketName;
    /**
     * Shown in brackets after the market name in the header; updatePanelName replaces it and
     * redraws the header.
     */
    private String panelName = "Jodi Digit Box";
    /**
     * Repeated once per bid in the types string, so three bids send "CLOSE,CLOSE,CLOSE".
     */
    private String selectedStatus = "CLOSE";
    
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language from LocaleHelper before any resources
        // load, so this screen's layouts and strings use that locale.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_digit_box);
        // Refresh wallet balance on activity start
        WalletBalanceHelper.refreshHeaderWallet(this);
        
        // Order matters: initViews binds the views that setupDigitGrid and updateTotals write to,
        // and updateTotals then shows a count of 0 and a total of 0 because every entry starts at
        // zero.
        initViews();
        setupDigitGrid();
        setupClickListeners();
        updateTotals();
        
        // Initialize loading and success helpers
        loadingHelper = new LoadingHelper(this);
        // performFinalSubmission uses these helpers directly and BetCallback reaches them through
        // the getters, so both exist before any submission can start.
        successHelper = new SuccessHelper(this);
    }

    private void initViews() {
        headerMarketName = findViewById(R.id.header_market_name);
        headerWallet = findViewById(R.id.header_wallet);
        digitGridRecycler = findViewById(R.id.digit_grid_recycler);
        bidCountText = findViewById(R.id.bid_count_text);
        totalAmountText = findViewById(R.id.total_amount_text);
        submitButton = findViewById(R.id.submit_button);
        
        // Initially disable submit button (grey)
        submitButton.setEnabled(false);
        // Only updateBidList re-enables the button, once totalPoints rises above 0.
        submitButton.setAlpha(0.5f);
        
        // Get intent data
        marketName = getIntent().getStringExtra("market_name");
        // When the extra is missing the header shows a fixed fallback name, but marketName itself
        // stays null.
        if (marketName != null) {
            headerMarketName.setText(marketName + " [" + panelName + "]");
        } else {
            headerMarketName.setText("SRIDEVI [" + panelName + "]");
        }
        headerMarketName.setSelected(true); // Enable marquee scrolling
    }

    private void setupDigitGrid() {
        // Create 100 jodi entries (00 to 99)
        digitInputList.clear();
        // The inclusive bound yields 100 entries; %02d pads single digits so 7 becomes "07", and
        // Locale.US keeps ASCII digits whatever default locale LocaleHelper has set.
        for (int i = 0; i <= 99; i++) {
            String jodiNumber = String.format(Locale.US, "%02d", i);
            digitInputList.add(new JodiEntry(jodiNumber, 0));
        }
        
        // The adapter holds this same list rather than a copy, so values its watchers write are
        // what getBidCount, updateBidList and performFinalSubmission read; passing this lets it
        // call onPointsChanged.
        digitAdapter = new DigitAdapter(this, digitInputList);
        // Use GridLayoutManager with 2 columns
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        digitGridRecycler.setLayoutManager(layoutManager);
        digitGridRecycler.setAdapter(digitAdapter);
    }


    private void setupClickListeners() {
        findViewById(R.id.header_back).setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });


        submitButton.setOnClickListener(v -> submitBids());
    }

    /**
     * Second step of submission after hideKeyboard; with no points entered it shows a toast and
     * stops, otherwise the dialog's confirm action runs performFinalSubmission with the current
     * bid count and total.
     */
    private void showConfirmationDialog() {
        if (totalPoints == 0) {
            Toast.makeText(this, "Please enter points for at least one jodi number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show common confirmation dialog
        BidConfirmDialog.show(this, marketName, getBidCount(), totalPoints, () -> {
            // Proceed with actual submission
            performFinalSubmission();
        });
    }

    /**
     * Runs only from the confirmation dialog. Any exception thrown while preparing or starting the
     * request is caught below, where the button and loading overlay are restored.
     */
    private void performFinalSubmission() {
        // Perform actual bid submission with amount validation
        try {
            Log.d("JodiDigitBox", "=== STARTING BET SUBMISSION ===");
            
            // Validate all bid amounts before submission
            List<JodiEntry> validBids = new ArrayList<>();
            // Entries at 0 are skipped; the first positive amount that BetAmountValidator rejects
            // shows an alert and returns, so no bid is sent even if the others were valid.
            for (JodiEntry bid : digitInputList) {
                if (bid.getPoints() > 0) {
                    BetAmountValidator.ValidationResult validation = BetAmountValidator.validateAmount(this, bid.getPoints());
                    if (!validation.valid) {
                        new BetAmountAlertDialog(
                            this,
                            "Invalid Bet Amount",
                            validation.message,
                            () -> {
                            }
                        ).show();
                        return; // Stop submission
                    }
                    validBids.add(bid);
                }
            }
            
            // Reached empty only when no entry holds a positive value, which the totalPoints check
            // in showConfirmationDialog normally prevents.
            if (validBids.isEmpty()) {
                Log.e("JodiDigitBox", "No bids to submit - validBids is empty");
                Toast.makeText(this, "No bids to submit", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d("JodiDigitBox", "Valid bids count: " + validBids.size());
            for (int i = 0; i < validBids.size(); i++) {
                JodiEntry bid = validBids.get(i);
                Log.d("JodiDigitBox", "Valid Bid " + i + ": JodiNumber=" + bid.getJodiNumber() + ", Points=" + bid.getPoints());
            }

            // Get session token
            android.content.SharedPreferences prefs = getSharedPreferences("user_session", MODE_PRIVATE);
            // The empty-string default makes a missing token fall into the empty check below, so
            // no request is made without one.
            String sessionToken = prefs.getString("session_token", "");
            
            Log.d("JodiDigitBox", "Session token length: " + (sessionToken != null ? sessionToken.length() : 0));
            Log.d("JodiDigitBox", "Session token preview: " + (sessionToken != null ? "***" : "null"));
            
            if (sessionToken == null || sessionToken.isEmpty()) {
                Log.e("JodiDigitBox", "Session token is empty or null");
                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Disable button and show loading
            loadingHelper.showWithMessage("Submitting Bid...", true);
            loadingHelper.updateMessageIfShowing("Please wait...");
            // The button is disabled and relabelled while the request is out; BetCallback's error
            // paths and the catch block below are what turn it back on.
            submitButton.setEnabled(false);
            submitButton.setText("Submitting...");
            
            Log.d("JodiDigitBox", "UI updated - submit button disabled and loading shown");
            
            // Prepare bulk data for API
            StringBuilder jodiNumbers = new StringBuilder();
            StringBuilder amounts = new StringBuilder();
            StringBuilder types = new StringBuilder();
            
            // Builds three parallel lists where position i in each describes the same bid, with a
            // comma added before every item but the first. Bids 05 with 10 points and 42 with 25
            // points give "05,42", "10,25" and "CLOSE,CLOSE".
            for (int i = 0; i < validBids.size(); i++) {
                JodiEntry bid = validBids.get(i);
                if (i > 0) {
                    jodiNumbers.append(",");
                    amounts.append(",");
                    types.append(",");
                }
                jodiNumbers.append(bid.getJodiNumber());
                amounts.append(bid.getPoints());
                types.append(selectedStatus); // Use the selected status
            }
            
            Log.d("JodiDigitBox", "Prepared data - Numbers: '" + jodiNumbers.toString() + "', Amounts: '" + amounts.toString() + "'");

            Log.d("JodiDigitBox", "Timing parameter: null (regular game)");
            Log.d("JodiDigitBox", "Market name: " + marketName);
            Log.d("JodiDigitBox", "Selected status: " + selectedStatus);
            Log.d("JodiDigitBox", "Types parameter: " + types.toString());
            
            // Call API to place bulk bet
            Log.d("JodiDigitBox", "=== CALLING API SERVICE ===");
            Log.d("JodiDigitBox", "API Request Details:");
            Log.d("JodiDigitBox", "- Numbers: '" + jodiNumbers.toString() + "'");
            Log.d("JodiDigitBox", "- Amounts: '" + amounts.toString() + "'");
            Log.d("JodiDigitBox", "- Market: '" + marketName + "'");
            Log.d("JodiDigitBox", "- Session: '***'");
            Log.d("JodiDigitBox", "- Types: '" + types.toString() + "'");
            Log.d("JodiDigitBox", "- Timing: 'null'");
            
            // Timing is null for this game; the result comes back through BetCallback, which moves
            // to the UI thread before touching views.
            ApiService.getInstance(this).placeBet(
                jodiNumbers.toString(),
                amounts.toString(),
                marketName,
                sessionToken,
                types.toString(),
                null, // No timing for regular games
                new JodiDigitBoxActivity.BetCallback(this));
            
            Log.d("JodiDigitBox", "API call initiated - waiting for response");
            
        } catch (Exception e) {
            // Restores the button to enabled, full opacity and "Submit", the same state a failed
            // response produces in handleResponse.
            Log.e("JodiDigitBox", "Exception in performFinalSubmission: " + e.getMessage(), e);
            loadingHelper.dismiss();
            Toast.makeText(this, "Error submitting bids", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            submitButton.setText("Submit");
        }
    }

    /**
     * Counts entries with a positive value, so fields holding 10, 0 and 5 give 2; zero and
     * negative values are not counted.
     */
    private int getBidCount() {
        int count = 0;
        for (JodiEntry bid : digitInputList) {
            if (bid.getPoints() > 0) {
                count++;
            }
        }
        return count;
    }

    private void submitBids() {
        hideKeyboard();
        showConfirmationDialog();
    }
    
    /**
     * Hide software keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : null, 0);
        }
    }

    private void updateBidList() {
        // Recomputed from scratch on every change instead of adjusted by differences, so repeated
        // watcher calls for the same field never double-count; entries of 10 and 5 give 15.
        totalPoints = 0;
        
        for (JodiEntry bid : digitInputList) {
            if (bid.getPoints() > 0) {
                totalPoints += bid.getPoints();
            }
        }

        updateTotals();
        
        // Update submit button state: dimmed when no points/bids, active when valid bids exist
        if (totalPoints > 0) {
            // Enabled and opaque
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            // Disabled and semi-transparent
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    private void updateTotals() {
        bidCountText.setText(String.valueOf(getBidCount()));
        totalAmountText.setText(String.valueOf(totalPoints));
    }

    // Called when points change in the adapter
    public void onPointsChanged() {
        // Called by each field's TextWatcher after every edit, so totals and the button state
        // follow each keystroke.
        updateBidList();
    }
    
    /**
     * Rebuilds the header in the same format and with the same fallback as initViews.
     */
    public void updatePanelName(String newPanelName) {
        this.panelName = newPanelName;
        if (marketName != null) {
            headerMarketName.setText(marketName + " [" + panelName + "]");
        } else {
            headerMarketName.setText("SRIDEVI [" + panelName + "]");
        }
        headerMarketName.setSelected(true); // Enable marquee scrolling
    }

    /**
     * Package-private accessors let BetCallback reach the activity's loading helper, submit button
     * and success helper.
     */
    LoadingHelper getLoadingHelper() {
        return loadingHelper;
    }

    Button getSubmitButton() {
        return submitButton;
    }

    SuccessHelper getSuccessHelper() {
        return successHelper;
    }

    // Data class for jodi entries
    public static class JodiEntry {
        public final String jodiNumber;
        /**
         * Mutable and written by the adapter's TextWatcher; 0 means no bid for this jodi number.
         */
        public int points;
        
        public JodiEntry(String jodiNumber, int points) {
            this.jodiNumber = jodiNumber;
            this.points = points;
        }
        
        public String getJodiNumber() { return jodiNumber; }
        public int getPoints() { return points; }
        public void setPoints(int points) { this.points = points; }
    }
    
    // Adapter for 100-digit grid (00-99)
    public static class DigitAdapter extends RecyclerView.Adapter<DigitAdapter.DigitViewHolder> {
        /**
         * The activity's own entry list, shared and not copied.
         */
        public final List<JodiEntry> items;
        public final Context context;
        /**
         * Set only when the context is a JodiDigitBoxActivity; if it stays null the watchers still
         * update entries but totals are never refreshed.
         */
        public JodiDigitBoxActivity activity;
        
        public DigitAdapter(Context context, List<JodiEntry> items) {
            this.context = context;
            this.items = items;
            if (context instanceof JodiDigitBoxActivity) {
                this.activity = (JodiDigitBoxActivity) context;
            }
        }
        
        @NonNull
        @Override
        public DigitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_jodi_digit_input, parent, false);
            return new DigitViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull DigitViewHolder holder, int position) {
            JodiEntry entry = items.get(position);
            
            holder.digitText.setText(entry.getJodiNumber());
            
            // Set up input field
            EditText pointsInput = holder.pointsInput;
            
            // Remove previous text watcher to avoid conflicts
            if (pointsInput.getTag() != null) {
                // A recycled holder still carries the watcher from its previous binding in its
                // tag; removing it before setText stops that old watcher from writing this entry's
                // value into the previously bound entry, and the setText itself fires no watcher.
                pointsInput.removeTextChangedListener((TextWatcher) pointsInput.getTag());
            }
            
            // Set current value
            pointsInput.setText(entry.getPoints() > 0 ? String.valueOf(entry.getPoints()) : "");
            
            // Add text watcher to detect changes
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty text means 0; text that does not parse as an int, including a
                        // number beyond the int range such as "9999999999", falls to the catch
                        // below.
                        int points = s.toString().isEmpty() ? 0 : Integer.parseInt(s.toString());
                        entry.setPoints(points);
                        
                        // Notify activity of change
                        if (activity != null) {
                            activity.onPointsChanged();
                        }
                    } catch (NumberFormatException e) {
                        // A value that cannot be parsed clears the entry to 0 while the field
                        // keeps its text, and the totals are still refreshed.
                        entry.setPoints(0);
                        if (activity != null) {
                            activity.onPointsChanged();
                        }
                    }
                }
            };
            
            pointsInput.addTextChangedListener(watcher);
            // The tag keeps this watcher so the next binding of this holder can remove it.
            pointsInput.setTag(watcher);
        }
        
        @Override
        public int getItemCount() {
            // 100 once setupDigitGrid has filled the list.
            return items.size();
        }
        
        /**
         * Caches the number label and points field, found once per inflated row.
         */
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
        // Releases both helpers; the null checks cover an onCreate that stopped before they were
        // created.
        super.onDestroy();
        
        // Clean up loading helper
        if (loadingHelper != null) {
            loadingHelper.release();
        }
        
        // Clean up success helper
        if (successHelper != null) {
            successHelper.release();
        }
    }

// Callback for API response
static class BetCallback implements ApiService.ApiCallback {
    /**
     * The activity whose views and helpers the response handlers update through its
     * package-private getters.
     */
    private final JodiDigitBoxActivity host;

    public BetCallback(JodiDigitBoxActivity host) {
        this.host = host;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d("JodiDigitBox", "=== API SUCCESS RESPONSE ===");
        Log.d("JodiDigitBox", "Full response: " + response.toString());
        // handleResponse runs via runOnUiThread because it dismisses dialogs, shows Toasts and
        // changes the button.
        host.runOnUiThread(() -> handleResponse(response));
    }

    @Override
    public void onError(String error) {
        Log.e("JodiDigitBox", "=== API ERROR RESPONSE ===");
        Log.e("JodiDigitBox", "Error message: " + error);
        host.runOnUiThread(() -> showError(error));
    }

    /**
     * Dismisses loading, shows the error text in a long Toast and re-enables the button with its
     * "Submit" label.
     */
    private void showError(String error) {
            host.getLoadingHelper().dismiss();
            Toast.makeText(host, "Error: " + error, Toast.LENGTH_LONG).show();
            host.getSubmitButton().setEnabled(true);
            host.getSubmitButton().setText("Submit");
    }

    /**
     * Checks in order: any "error" key means failure whatever else the response holds; otherwise a
     * missing "success" counts as false, and status is only logged.
     */
    private void handleResponse(JSONObject response) {
        try {
            // Check if response has error field
            if (response.has("error")) {
                String error = response.optString("error", "Unknown error occurred");
                Log.e("JodiDigitBox", "Backend error: " + error);
                host.getLoadingHelper().dismiss();
                Toast.makeText(host, "Error: " + error, Toast.LENGTH_LONG).show();
                host.getSubmitButton().setEnabled(true);
                host.getSubmitButton().setAlpha(1.0f);
                host.getSubmitButton().setText("Submit");
                return;
            }
                    
            boolean success = response.optBoolean("success", false);
            // This default message is used only on the success path; the failure branch reads
            // "message" again with its own default.
            String message = response.optString("message", "Bids submitted successfully!");
                    int status = response.optInt("status", 0);
                    
            Log.d("JodiDigitBox", "Response success: " + success);
            Log.d("JodiDigitBox", "Response message: " + message);
                    Log.d("JodiDigitBox", "Response status: " + status);
                    
            if (success) {
                Log.d("JodiDigitBox", "Bet submission successful - showing success GIF");
                host.getLoadingHelper().dismiss();
                // On success the button is left disabled and labelled "Submitting..."; only the
                // error paths restore it.
                host.getSuccessHelper().showSuccess(message);
            } else {
                Log.e("JodiDigitBox", "Bet submission failed - success=false");
                host.getLoadingHelper().dismiss();
                Toast.makeText(host, "Error: " + response.optString("message", "Unknown error occurred"), Toast.LENGTH_LONG).show();
                host.getSubmitButton().setEnabled(true);
                host.getSubmitButton().setAlpha(1.0f);
                host.getSubmitButton().setText("Submit");
                    }
                } catch (Exception e) {
                    // A failure while reading the response or updating views lands here and
                    // re-enables the button.
                    Log.e("JodiDigitBox", "Exception in onSuccess: " + e.getMessage(), e);
            host.getLoadingHelper().dismiss();
                    Toast.makeText(host, "Error processing response", Toast.LENGTH_SHORT).show();
            host.getSubmitButton().setEnabled(true);
            host.getSubmitButton().setText("Submit");
        }
    }

    /** Static entry points ActivityCallbackTask uses to reach the private handlers. */
    static void forwardResponse(BetCallback callback, JSONObject response) {
        // Unlike onSuccess and onError, these run the handler on the caller's thread with no
        // runOnUiThread, so they must be called on the UI thread since the handlers touch views
        // and show Toasts.
        callback.handleResponse(response);
    }

    static void forwardError(BetCallback callback, String error) {
        callback.showError(error);
    }
}
}
