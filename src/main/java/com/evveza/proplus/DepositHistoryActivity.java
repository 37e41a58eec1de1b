/*
 * Shows the signed-in user's deposit history as a list with a total line. onCreate sets up the
 * services and views. loadDepositHistory then installs an adapter over the depositTransactions
 * list, checks the login and session token, shows the loading overlay and asks ApiService for the
 * history with a callback. The callback passes a response into parseAPIResponse, which rebuilds
 * that same list in place and posts the total and the list refresh to the UI thread, while errors
 * go through the callback's displayError. Public static accessors let the package-level callback
 * reach the private views, list and loading helper.
 */
package com.evveza.proplus;

import app.common.ViewUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositHistoryActivity extends AppCompatActivity {
    private static final String TAG = "DepositHistory";
    
    // UI Components
    private ImageView backButton;
    private RecyclerView depositHistoryRecycler;
    private TextView totalDepositsText;
    
    // API Service
    private ApiService apiService;
    private AuthManager authManager;
    /**
     * Created in onCreate and shown before the API call. The callback dismisses it on both success
     * and error, and onDestroy releases it.
     */
    private LoadingHelper loadingHelper;
    
    // Data
    private List<Transaction> depositTransactions;

    /**
     * These static getters take the activity as an argument. DepositHistoryCallback uses them to
     * reach the recycler, list, loading helper and total text, since it cannot touch these private
     * fields directly.
     */
    public static RecyclerView getDepositHistoryRecycler(DepositHistoryActivity activity) {
        return activity.depositHistoryRecycler;
    }

    public static List<Transaction> getDepositTransactions(DepositHistoryActivity activity) {
        return activity.depositTransactions;
    }

    public static LoadingHelper getLoadingHelper(DepositHistoryActivity activity) {
        return activity.loadingHelper;
    }

    public static TextView getTotalDepositsText(DepositHistoryActivity activity) {
        return activity.totalDepositsText;
    }

    /**
     * The history callback under the name the dispatchers use (DispatchRunnable case 9 runs
     * handleError, the error path's UI-thread step).
     */
    public static class DepositHistoryCallback extends com.evveza.proplus.DepositHistoryCallback {
        /**
         * Inside this activity, new DepositHistoryCallback(this) resolves to this nested subclass,
         * not the package-level class of the same name. The parent class keeps the activity for
         * every UI update.
         */
        public DepositHistoryCallback(DepositHistoryActivity activity) {
            super(activity);
        }

        /**
         * Forwards to displayError, which changes views, so callers must already be on the UI
         * thread.
         */
        public static void handleError(DepositHistoryCallback callback, String error) {
            callback.displayError(error);
        }
    }

    /**
     * Static bridge used by the callback's onSuccess to reach the private parser.
     */
    public static void handleApiResponse(DepositHistoryActivity activity, JSONObject response) {
        activity.parseAPIResponse(response);
    }

    /**
     * Must run after setContentView and before loadDepositHistory, which writes to the total text
     * and recycler found here.
     */
    private void initializeViews() {
        backButton = findViewById(R.id.back_button);
        depositHistoryRecycler = findViewById(R.id.deposit_history_recycler);
        totalDepositsText = findViewById(R.id.total_deposits_text);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void loadDepositHistory() {
        // Initialize transaction list
        depositTransactions = new ArrayList<>();
        
        // Show loading message
        totalDepositsText.setText("Loading...");
        
        // Setup RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        depositHistoryRecycler.setLayoutManager(layoutManager);
        
        // Create adapter with empty list initially
        TransactionAdapter adapter = new TransactionAdapter(depositTransactions);
        // The adapter keeps this exact list object. Every later update clears or adds to
        // depositTransactions in place and then calls notifyDataSetChanged, so assigning a new
        // list object would leave the adapter showing the old one. Setting the adapter before the
        // login checks means getAdapter() is non-null even after an early return.
        depositHistoryRecycler.setAdapter(adapter);
        
        // Check if user is logged in
        if (!authManager.isLoggedIn()) {
            // Both early returns leave the list empty and a message in the total line, without
            // showing the overlay or calling the API.
            totalDepositsText.setText("Please login to view deposit history");
            return;
        }
        
        // Get session token
        String sessionToken = authManager.getSessionToken();
        // A null or empty token stops here even when isLoggedIn returned true.
        if (sessionToken == null || sessionToken.isEmpty()) {
            totalDepositsText.setText("Session expired. Please login again.");
            return;
        }
        
        // The stored user ID, or 1 when none is readable
        int userId = DepositActivity.userIdOf(authManager);
        Log.d(TAG, "Loading deposit history for user: " + userId);
        
        // Show loading overlay
        loadingHelper.showWithMessage("Loading Deposit History...", true);
        
        // Call Deposit History API
        apiService.getDepositHistory3(sessionToken, userId, "all", new DepositHistoryCallback(this));
    }

    /**
     * Changes the list directly on whatever thread calls it, but sends every view change through
     * runOnUiThread.
     */
    private void parseAPIResponse(JSONObject response) {
        try {
            // Check if response is successful
            boolean success = response.optBoolean("success", false);
            // A response without a success field counts as a failure because optBoolean defaults
            // to false here.
            if (!success) {
                runOnUiThread(this::showNoDeposits);
                return;
            }
            
            // Parse deposit data
            JSONArray dataArray = response.optJSONArray("data");
            // A missing total falls back to "0" and a missing currency to "₹". The total is only
            // shown when at least one entry was parsed.
            String totalAmount = response.optString("total_deposit_amount", "0");
            String currency = response.optString("currency", "₹");
            
            // Clear existing transactions
            depositTransactions.clear();
            
            // A null or empty data array skips the loop and leaves the list empty, so
            // updateTotalText shows "No deposits found" whatever total_deposit_amount says.
            if (dataArray != null && dataArray.length() > 0) {
                // Parse each transaction
                for (int i = 0; i < dataArray.length(); i++) {
                    // getJSONObject throws if an element is not an object. The catch below then
                    // shows the parse error and clears any entries already added.
                    JSONObject transaction = dataArray.getJSONObject(i);
                    
                    // Extract transaction details
                    String dateTime = transaction.optString("date", "");
                    String amount = transaction.optString("amount", "0");
                    String type = transaction.optString("type", "");
                    String remark = transaction.optString("remark", "");
                    
                    // Extract transaction ID from remark (format: "Ref: TXN_ID")
                    String transactionId = "";
                    // Example: the remark "UPI deposit Ref: TX9" splits into "UPI deposit " and
                    // "TX9", giving "TX9". A remark ending in "Ref: " yields one part, because
                    // split drops trailing empty strings, so the ID stays empty. With two markers,
                    // only the text between them is used.
                    if (remark.contains("Ref: ")) {
                        String[] parts = remark.split("Ref: ");
                        if (parts.length > 1) {
                            transactionId = parts[1].trim();
                        }
                    }
                    
                    // Determine status
                    String status;
                    // Known types in any case map to a capitalised status, so "PENDING" becomes
                    // "Pending". Any other type is kept exactly as sent, so "Refunded" stays
                    // "Refunded". The row later colours its indicator from this status.
                    switch (type.toLowerCase()) {
                        case "completed":
                            status = "Completed";
                            break;
                        case "pending":
                            status = "Pending";
                            break;
                        case "failed":
                            status = "Failed";
                            break;
                        case "cancelled":
                            status = "Cancelled";
                            break;
                        default:
                            status = type;
                            break;
                    }
                    
                    // Create method name based on type
                    String methodName = "Payment";
                    // Only a completed type changes the label, and every other type shows
                    // "Payment". The amount below is the currency joined as text to the sent
                    // value, so "₹" and "500" give "₹500", with no number formatting.
                    if ("completed".equals(type.toLowerCase())) {
                        methodName = "Payment Completed";
                    }
                    
                    // Add to transactions list
                    depositTransactions.add(new Transaction(methodName, currency + amount, status, dateTime, transactionId));
                }
            }
            
            // Update UI on main thread
            final String finalTotalAmount = totalAmount;
            final String finalCurrency = currency;
            // The lambda captures final copies of the values. updateTotalText also refreshes the
            // adapter, so the rows appear only once that posted step runs.
            runOnUiThread(() -> updateTotalText(finalCurrency, finalTotalAmount));
            
        } catch (Exception e) {
            Log.e(TAG, "Error parsing API response", e);
            runOnUiThread(this::showParseError);
        }
    }

    /**
     * The label comes from the list, not the total. An empty list shows "No deposits found";
     * otherwise currency and total are joined as sent, so "₹" and "1500" give "₹1500".
     */
    private void updateTotalText(String currency, String totalAmount) {
        if (depositTransactions.isEmpty()) {
            totalDepositsText.setText("No deposits found");
        } else {
            totalDepositsText.setText(currency + totalAmount);
        }
        depositHistoryRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Runs when parsing throws. Clearing drops entries added before the failure, so a partial
     * result is not shown.
     */
    private void showParseError() {
        totalDepositsText.setText("Error parsing data");
        depositTransactions.clear();
        depositHistoryRecycler.getAdapter().notifyDataSetChanged();
    }

    private void showNoDeposits() {
        totalDepositsText.setText("No deposits found");
        depositTransactions.clear();
        depositHistoryRecycler.getAdapter().notifyDataSetChanged();
    }

    private void onBackClicked(View view) {
        finish();
    }
    
    // Transaction data class
    public static class Transaction {
        /**
         * Display-ready strings for one row: amount already includes the currency symbol, and
         * status holds the mapped label.
         */
        public final String method;
        public final String amount;
        public final String status;
        public final String dateTime;
        public final String transactionId;
        
        public Transaction(String method, String amount, String status, String dateTime, String transactionId) {
            this.method = method;
            this.amount = amount;
            this.status = status;
            this.dateTime = dateTime;
            this.transactionId = transactionId;
        }
    }
    
    // RecyclerView Adapter
    public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
        /**
         * The same object as the activity's depositTransactions. It is not copied here, so its
         * size and rows follow changes made through the activity.
         */
        public final List<Transaction> transactions;
        
        public TransactionAdapter(List<Transaction> transactions) {
            this.transactions = transactions;
        }
        
        @NonNull
        @Override
        public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = ViewUtils.inflate(parent, R.layout.item_deposit_history, parent, false);
            return new TransactionViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
            Transaction transaction = transactions.get(position);
            holder.bind(transaction);
        }
        
        @Override
        public int getItemCount() {
            return transactions.size();
        }
        
        public class TransactionViewHolder extends RecyclerView.ViewHolder {
            public final TextView methodText;
            public final TextView amountText;
            public final TextView statusText;
            public final TextView dateTimeText;
            public final TextView transactionIdText;
            public final View statusIndicator;
            
            /**
             * Looks up the six row views once per holder, so bind only sets text and colour.
             */
            public TransactionViewHolder(@NonNull View itemView) {
                super(itemView);
                methodText = itemView.findViewById(R.id.deposit_method);
                amountText = itemView.findViewById(R.id.deposit_amount);
                statusText = itemView.findViewById(R.id.deposit_status);
                dateTimeText = itemView.findViewById(R.id.deposit_datetime);
                transactionIdText = itemView.findViewById(R.id.deposit_transaction_id);
                statusIndicator = itemView.findViewById(R.id.status_indicator);
            }
            
            public void bind(Transaction transaction) {
                methodText.setText(transaction.method);
                amountText.setText(transaction.amount);
                statusText.setText(transaction.status);
                dateTimeText.setText(transaction.dateTime);
                // An empty transaction ID still shows the "ID: " prefix.
                transactionIdText.setText("ID: " + transaction.transactionId);
                
                // Set status indicator color
                switch (transaction.status != null ? transaction.status.toLowerCase() : "") {
                    case "completed":
                        statusIndicator.setBackgroundResource(R.color.green_500);
                        break;
                    case "pending":
                        statusIndicator.setBackgroundResource(R.color.orange_500);
                        break;
                    case "failed":
                        statusIndicator.setBackgroundResource(R.color.red_500);
                        break;
                    default:
                        statusIndicator.setBackgroundResource(R.color.gray_500);
                        break;
                }
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Gives the framework the context returned by LocaleHelper.setLocale instead of the
        // original one.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);
        
        // Initialize API service and auth manager
        apiService = ApiService.getInstance(this);
        authManager = AuthManager.getInstance(this);
        loadingHelper = new LoadingHelper(this);
        
        initializeViews();
        loadDepositHistory();
        setClickListeners();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy reached before onCreate created the helper.
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }
}
