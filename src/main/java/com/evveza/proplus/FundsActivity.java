/*
 * Builds the wallet screen: its buttons open the deposit, withdrawal, history and payout screens,
 * and its list shows the user's deposit payment requests. Each onResume refreshes the header
 * balance and refetches the requests. The response is parsed into the shared transactions list,
 * which TransactionAdapter reads directly, and the adapter is then notified. Tapping a row goes
 * through DispatchClickListener to onItemClick. For a pending row that asks for confirmation, then
 * cancel calls the API and reloads the list. Withdrawal is opened only when the config flag allows
 * it.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Funds hub (bottom navigation "Fund"): add money, withdraw, the deposit and withdrawal
 * histories, payout details, and the user's deposit payment requests; a pending request can be
 * cancelled by tapping it.
 */
public class FundsActivity extends AppCompatActivity {
    /**
     * TransactionAdapter holds this same list instance, so showRequests clears and refills it in
     * place; assigning a new list here would leave the adapter showing the old rows.
     */
    private final List<Transaction> transactions = new ArrayList<>();
    private TransactionAdapter adapter;
    private TextView emptyText;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen through LocaleHelper, so this screen's
        // strings come from that language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funds);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.wallet_funds);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        emptyText = findViewById(R.id.empty_text);
        findViewById(R.id.add_money_button).setOnClickListener(v -> open(DepositActivity.class));
        findViewById(R.id.withdraw_button).setOnClickListener(v -> openWithdrawal());
        findViewById(R.id.deposit_history_button).setOnClickListener(v -> open(DepositHistoryActivity.class));
        findViewById(R.id.withdraw_history_button).setOnClickListener(v -> open(WithdrawalHistoryActivity.class));
        findViewById(R.id.bank_details_button).setOnClickListener(v -> open(PaymentDetailsActivity.class));
        RecyclerView recycler = findViewById(R.id.transactions_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransactionAdapter(this, transactions);
        recycler.setAdapter(adapter);
        setupBottomNav();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both calls run on every return to this screen, not only on first creation, so the
        // balance and the request list are refetched after visiting deposit, withdrawal or any
        // other screen.
        WalletBalanceHelper.refreshHeaderWallet(this);
        loadPaymentRequests();
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /** Same rule as Home: withdrawals may be switched off by the config. */
    private void openWithdrawal() {
        AppConfig config = AppConfig.getInstance(this);
        String flag = config.getWithdrawDisable();
        // Any non-empty value other than "0" disables withdrawal: "1" or "true" shows the dialog,
        // while null, "" or "0" lets WithdrawalActivity open.
        if (flag != null && !flag.isEmpty() && !"0".equals(flag)) {
            String msg = config.getWithdrawDisableMsg();
            // The config's own message is preferred; an empty or missing one falls back to the app
            // string.
            new AlertDialog.Builder(this).setMessage(msg == null || msg.isEmpty() ? getString(R.string.wallet_withdraw_disabled) : msg)
                    .setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        open(WithdrawalActivity.class);
    }

    private void setupBottomNav() {
        View home = findViewById(R.id.nav_home);
        // Home also finishes this screen, while the other tabs open on top of it; each view is
        // null-checked so a layout without that tab still inflates without crashing.
        if (home != null) home.setOnClickListener(v -> { open(HomeActivity.class); finish(); });
        View bids = findViewById(R.id.nav_my_bid);
        if (bids != null) bids.setOnClickListener(v -> open(MyBidsActivity.class));
        View passbook = findViewById(R.id.nav_passbook);
        if (passbook != null) passbook.setOnClickListener(v -> open(PassbookActivity.class));
        View chart = findViewById(R.id.nav_chart);
        if (chart != null) chart.setOnClickListener(v -> open(MarketChartActivity.class));
    }

    void loadPaymentRequests() {
        String token = AuthManager.getInstance(this).getSessionToken();
        // Without a session token no request is made and the list keeps whatever rows it already
        // had.
        if (token == null || token.isEmpty()) return;
        ApiService.getInstance(this).fetchPaymentRequests(token, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The API callback may arrive off the main thread, so the list and views are only
                // touched inside runOnUiThread.
                runOnUiThread(() -> showRequests(response));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    // On error the previous rows stay on screen; the empty text shows only if the
                    // list was already empty.
                    emptyText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
                    Toast.makeText(FundsActivity.this, error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void showRequests(JSONObject response) {
        // Each response replaces all rows; a response without a "data" array ends with an empty
        // list and the empty text visible.
        transactions.clear();
        JSONArray data = response.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            // Entries that are not JSON objects are skipped rather than shown as blank rows.
            if (o == null) continue;
            // Missing fields get defaults: amount "0", the date from "date", else "created_at",
            // else "", and empty id, status and mode.
            transactions.add(new Transaction(o.optString("id", ""), o.optString("amount", "0"),
                    o.optString("status", ""), o.optString("date", o.optString("created_at", "")),
                    o.optString("deposit_mode", "")));
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Asks, then cancels a pending request and reloads the list. */
    void confirmCancel(Transaction tx) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.wallet_cancel_request)
                .setMessage(getString(R.string.wallet_cancel_request_message, tx.amount))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> cancel(tx))
                .show();
    }

    private void cancel(Transaction tx) {
        String token = AuthManager.getInstance(this).getSessionToken();
        ApiService.getInstance(this).cancelPayment(token, tx.id, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    // Either flag counts: {"status":true} without "success" gives ok true, and
                    // with neither key ok is false.
                    boolean ok = response.optBoolean("success", response.optBoolean("status", false));
                    String msg = response.optString("msg", response.optString("message", ""));
                    // A non-empty server message ("msg", else "message") wins over the local
                    // cancelled or failed strings.
                    Toast.makeText(FundsActivity.this, !msg.isEmpty() ? msg
                            : getString(ok ? R.string.wallet_request_cancelled : R.string.wallet_request_failed), Toast.LENGTH_SHORT).show();
                    // The list is reloaded whatever ok says, so the row's status always comes from
                    // the server.
                    loadPaymentRequests();
                });
            }

            @Override
            public void onError(String error) {
                // On a network or API error only a toast is shown and the list is not reloaded.
                runOnUiThread(() -> Toast.makeText(FundsActivity.this, error, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /** One deposit payment request. */
    public static class Transaction {
        /**
         * All fields are the raw strings from the JSON, so amount and status are not validated or
         * converted.
         */
        public final String id;
        public final String amount;
        public final String status;
        public final String date;
        public final String mode;

        public Transaction(String id, String amount, String status, String date, String mode) {
            this.id = id;
            this.amount = amount;
            this.status = status;
            this.date = date;
            this.mode = mode;
        }

        public boolean isPending() {
            // Compared without regard to case; this decides both whether the cancel action is
            // visible and whether a tap does anything.
            return "pending".equalsIgnoreCase(status);
        }
    }

    public static class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
        /**
         * Held so a row click can reach confirmCancel through owner().
         */
        private final FundsActivity activity;
        private final List<Transaction> items;

        public TransactionAdapter(FundsActivity activity, List<Transaction> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TransactionViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class TransactionViewHolder extends RecyclerView.ViewHolder {
            final TextView amountText, dateText, statusText, actionText;
            final View statusIndicator;

            TransactionViewHolder(View itemView) {
                super(itemView);
                amountText = itemView.findViewById(R.id.transaction_amount);
                dateText = itemView.findViewById(R.id.transaction_date);
                statusText = itemView.findViewById(R.id.transaction_status);
                actionText = itemView.findViewById(R.id.transaction_action);
                statusIndicator = itemView.findViewById(R.id.status_indicator);
            }

            void bind(Transaction tx) {
                // Adds the rupee sign unless it is already there: "500" becomes "₹500", and "₹500"
                // stays as is.
                amountText.setText(tx.amount.startsWith("₹") ? tx.amount : "₹" + tx.amount);
                // The mode is appended in upper case after a separator, for example mode "upi"
                // gives the date followed by "  ·  UPI"; with no mode only the date shows.
                dateText.setText(tx.mode.isEmpty() ? tx.date : tx.date + "  ·  " + tx.mode.toUpperCase());
                statusText.setText(tx.status.toUpperCase());
                String s = tx.status.toLowerCase();
                // Lowercased status picks the colour: pending is orange; approved, completed,
                // success and successful are green; rejected, failed and cancelled are red;
                // anything else is gray.
                int color = s.equals("pending") ? R.color.orange_500
                        : (s.equals("approved") || s.equals("completed") || s.equals("success") || s.equals("successful")) ? R.color.green_500
                        : (s.equals("rejected") || s.equals("failed") || s.equals("cancelled")) ? R.color.red_500 : R.color.gray_500;
                statusIndicator.setBackgroundResource(color);
                actionText.setVisibility(tx.isPending() ? View.VISIBLE : View.GONE);
                // The listener is set on each bind because holders are recycled, so a click always
                // carries the Transaction now shown in that row.
                itemView.setOnClickListener(new DispatchClickListener(5, this, tx));
            }

            /** DispatchClickListener case 5: a pending request offers its cancellation. */
            public static void onItemClick(TransactionViewHolder holder, Transaction tx, View view) {
                // Taps on rows that are not pending are ignored.
                if (tx.isPending()) {
                    holder.owner().confirmCancel(tx);
                }
            }

            private FundsActivity owner() {
                return activity;
            }
        }
    }
}
