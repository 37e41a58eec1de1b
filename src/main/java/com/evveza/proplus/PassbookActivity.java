/*
 * Shows the wallet ledger one page of PER_PAGE rows at a time, filtered by the spinner's type.
 * Previous and Next are bounded by the page count the server reports. loadPage asks passbook2
 * first, and only when it fails the basic passbook; either answer reaches showPage on the UI
 * thread. showPage refills seven parallel lists in place, which PassbookAdapter holds by
 * reference, so they must stay the same length and change only before notifyDataSetChanged.
 */
package com.evveza.proplus;

import app.common.PassbookDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Wallet ledger: one page of passbook2 at a time (passbook when passbook2 fails), shown through
 * PassbookAdapter with credit/debit signs and expandable bet details.
 */
public class PassbookActivity extends AppCompatActivity {

    private static final int PER_PAGE = 20;
    /** Filter labels and the type each sends. */
    private static final String[] FILTER_LABELS = {"All", "Deposit"};
    /**
     * Index-matched with FILTER_LABELS: the spinner position picks the type sent to the server.
     */
    private static final String[] FILTER_TYPES = {"all", "deposit"};

    private ApiService apiService;
    private AuthManager authManager;
    private LoadingHelper loadingHelper;

    // Parallel lists handed to PassbookAdapter by reference
    private final ArrayList<String> dates = new ArrayList<>();
    private final ArrayList<String> amounts = new ArrayList<>();
    private final ArrayList<String> types = new ArrayList<>();
    private final ArrayList<String> remarks = new ArrayList<>();
    private final ArrayList<String> beforeDeductions = new ArrayList<>();
    private final ArrayList<String> afterDeductions = new ArrayList<>();
    private final ArrayList<PassbookDetail> details = new ArrayList<>();
    private PassbookAdapter adapter;

    private TextView emptyText, pageText;
    private Button btnPrev, btnNext;
    /**
     * Updated only from a successful answer, so a failed load leaves the buttons and label on the
     * last page shown.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    private String selectedType = "all";

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);
        apiService = ApiService.getInstance(this);
        authManager = AuthManager.getInstance(this);
        loadingHelper = new LoadingHelper(this);

        emptyText = findViewById(R.id.passbook_empty);
        pageText = findViewById(R.id.passbook_page);
        btnPrev = findViewById(R.id.passbook_prev);
        btnNext = findViewById(R.id.passbook_next);
        findViewById(R.id.passbook_back).setOnClickListener(v -> finish());
        btnPrev.setOnClickListener(v -> {
            if (currentPage > 1) loadPage(currentPage - 1);
        });
        btnNext.setOnClickListener(v -> {
            if (currentPage < totalPages) loadPage(currentPage + 1);
        });

        RecyclerView recycler = findViewById(R.id.passbook_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the list objects themselves, so showPage must clear and refill them
        // rather than replace them.
        adapter = new PassbookAdapter(this, dates, amounts, types, remarks, beforeDeductions, afterDeductions, details);
        recycler.setAdapter(adapter);

        Spinner filter = findViewById(R.id.passbook_filter);
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, FILTER_LABELS);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter.setAdapter(filterAdapter);
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports position 0 ("all") when first set up; that equals
                // selectedType, so nothing reloads and onCreate's loadPage(1) is the only first
                // request. A new type restarts at page 1.
                if (!FILTER_TYPES[position].equals(selectedType)) {
                    selectedType = FILTER_TYPES[position];
                    loadPage(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setupBottomNavigation();
        loadPage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }

    private void setupBottomNavigation() {
        bindNav(R.id.nav_my_bid, MyBidsActivity.class);
        bindNav(R.id.nav_fund, FundsActivity.class);
        bindNav(R.id.nav_home, HomeActivity.class);
        bindNav(R.id.nav_chart, MarketChartActivity.class);
    }

    private void bindNav(int id, Class<?> target) {
        View view = findViewById(id);
        // Tabs missing from this layout are skipped instead of failing.
        if (view != null) {
            view.setOnClickListener(v -> {
                Intent intent = new Intent(this, target);
                // REORDER_TO_FRONT brings an existing instance of the tab forward instead of
                // stacking a new one; this screen then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            });
        }
    }

    /**
     * Parses the stored id after trimming; a missing, empty or non-numeric id gives 1.
     */
    private int userId() {
        try {
            String stored = authManager.getUserId();
            if (stored != null && !stored.isEmpty()) return Integer.parseInt(stored.trim());
        } catch (NumberFormatException ignored) {
        }
        return 1;
    }

    private void loadPage(int page) {
        String session = authManager.getSessionToken();
        // Without a usable session no request is sent and the screen closes.
        if (!authManager.isLoggedIn() || session == null || session.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingHelper.showWithMessage("Loading passbook...", true);
        apiService.getPassbook2(session, userId(), page, PER_PAGE, selectedType, null, null, null, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // page is the requested page, which showPage uses when the answer carries no
                // current_page.
                runOnUiThread(() -> showPage(page, response));
            }

            @Override
            public void onError(String error) {
                // The basic passbook serves the same rows when passbook2 is unavailable.
                apiService.getPassbook(session, userId(), page, selectedType, null, null, null, new ApiService.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        runOnUiThread(() -> showPage(page, response));
                    }

                    @Override
                    public void onError(String secondError) {
                        // An error shows only when both requests fail; the lists keep the previous
                        // page.
                        runOnUiThread(() -> showError(secondError));
                    }
                });
            }
        });
    }

    /**
     * Returns the text of the first key that is non-empty and not the literal "null"; optString
     * also turns numbers into text, so an amount of 250 reads as "250".
     */
    private static String first(JSONObject o, String... keys) {
        if (o == null) return "";
        for (String key : keys) {
            String v = o.optString(key, "");
            if (!v.isEmpty() && !"null".equals(v)) return v;
        }
        return "";
    }

    private void showPage(int requestedPage, JSONObject response) {
        loadingHelper.dismiss();
        // All seven lists are cleared together, and each row below adds exactly one entry to each,
        // keeping them index-aligned for the adapter.
        dates.clear();
        amounts.clear();
        types.clear();
        remarks.clear();
        beforeDeductions.clear();
        afterDeductions.clear();
        details.clear();
        // Both endpoints' answers go through the same row reader, so either one fills the page the
        // same way.
        for (JSONObject row : HistoryListActivity.dataItems(response)) {
            String amount = first(row, "amount", "points");
            // The adapter adds the sign itself.
            if (amount.startsWith("+") || amount.startsWith("-")) amount = amount.substring(1);
            // The type is lower-cased, then "credit" or "cr" becomes "credit"; for example "CR"
            // becomes "credit", while "debit" or "dr" pass through unchanged.
            String type = first(row, "type", "transaction_type", "amount_type").toLowerCase();
            dates.add(first(row, "date", "created_at"));
            amounts.add(amount);
            types.add(type.equals("credit") || type.equals("cr") ? "credit" : type);
            remarks.add(first(row, "remark", "description"));
            // The balances before and after come from whichever key spelling the endpoint used;
            // when none is present the value is an empty string.
            beforeDeductions.add(first(row, "before_deduction", "before_balance", "before", "opening_balance"));
            afterDeductions.add(first(row, "after_deduction", "after_balance", "after", "closing_balance"));
            // Bet details may come under "exp" or "detail"; a row with neither gets an empty
            // PassbookDetail so details stays aligned with the other lists.
            JSONObject exp = row.optJSONObject("exp");
            if (exp == null) exp = row.optJSONObject("detail");
            if (exp != null) {
                details.add(new PassbookDetail(true, first(exp, "type", "session"), first(exp, "game"),
                        first(exp, "market"), first(exp, "played", "played_for"), first(exp, "win", "win_amount"),
                        first(exp, "bid", "bid_amount"), first(exp, "status"), first(exp, "number")));
            } else {
                details.add(new PassbookDetail());
            }
        }
        // The server's page wins over the requested one, and totalPages is never below
        // currentPage; for example current_page 3 with no total_pages gives 3 of 3 and Next
        // disabled.
        currentPage = response.optInt("current_page", requestedPage);
        totalPages = Math.max(currentPage, response.optInt("total_pages", currentPage));
        adapter.notifyDataSetChanged();
        pageText.setText(getString(R.string.hist_page_of, currentPage, totalPages));
        btnPrev.setEnabled(currentPage > 1);
        btnNext.setEnabled(currentPage < totalPages);
        // The empty message appears only when this page has no rows.
        emptyText.setVisibility(dates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the lists and page state as they were and puts the error text in the empty-state
     * view.
     */
    private void showError(String error) {
        loadingHelper.dismiss();
        emptyText.setText(error);
        emptyText.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Failed to load passbook: " + error, Toast.LENGTH_SHORT).show();
    }
}
