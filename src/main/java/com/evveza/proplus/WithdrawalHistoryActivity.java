/*
 * Fetches the user's withdrawal requests once on creation and fills a RecyclerView through the
 * adapter and item type borrowed from WithdrawalActivity. The list field is handed to the adapter,
 * so show() changes it in place and then notifies. An empty-state text appears when nothing is
 * loaded or the request fails.
 */
package com.evveza.proplus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Every withdrawal request of the user, newest first, with its status ("View all"). */
public class WithdrawalHistoryActivity extends AppCompatActivity {
    /**
     * Owned here but read by the adapter; never replaced, only cleared and refilled.
     */
    private final List<WithdrawalActivity.WithdrawalItem> items = new ArrayList<>();
    private WithdrawalActivity.WithdrawalHistoryAdapter adapter;
    private TextView emptyText;
    private LoadingHelper loadingHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_history);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.wallet_withdrawal_history);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        WalletBalanceHelper.refreshHeaderWallet(this);
        emptyText = findViewById(R.id.empty_text);
        RecyclerView recycler = findViewById(R.id.withdrawal_history_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WithdrawalActivity.WithdrawalHistoryAdapter(items);
        recycler.setAdapter(adapter);
        loadingHelper = new LoadingHelper(this);
        load();
    }

    private void load() {
        AuthManager auth = AuthManager.getInstance(this);
        String token = auth.getSessionToken();
        // With no session nothing is requested, no loader shows, and the empty text keeps its
        // layout visibility.
        if (token == null || token.isEmpty()) return;
        loadingHelper.showWithMessage("Loading withdrawals...", false);
        ApiService.getInstance(this).getWithdrawHistory(token, DepositActivity.userIdOf(auth), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> show(response));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    loadingHelper.dismiss();
                    // A failed request shows the empty text and the error; the list is left
                    // unchanged.
                    emptyText.setVisibility(View.VISIBLE);
                    Toast.makeText(WithdrawalHistoryActivity.this, error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void show(JSONObject response) {
        loadingHelper.dismiss();
        // Cleared first so the list reflects this response alone.
        items.clear();
        // Only "success" true is accepted here, with no "status" fallback; otherwise data is null
        // and the list ends empty.
        JSONArray data = response.optBoolean("success", false) ? response.optJSONArray("data") : null;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            // Non-object entries are skipped; missing fields become "", except amount, which
            // defaults to "0".
            if (o == null) continue;
            items.add(new WithdrawalActivity.WithdrawalItem(o.optString("amount", "0"), o.optString("ac", ""),
                    o.optString("date", ""), o.optString("status", ""), o.optString("bank", ""),
                    o.optString("holder", ""), o.optString("ifsc", "")));
        }
        // Whole-list notify, as the list may shrink, grow or change completely.
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }
}
