/*
 * Fetches and shows one server page of bid or win records at a time, from an endpoint each
 * subclass picks in requestPage. onCreate binds the views and picks BidHistoryAdapter or
 * WinHistoryAdapter from isWinList. It then wires the optional filter and the bottom navigation,
 * calls onViewsReady, and finally loadPage(1). loadPage checks the session and calls requestPage;
 * the answer returns to the UI thread, where showPage rebuilds the shared records list through
 * dataItems and parseRecord and resets currentPage and totalPages, or showError empties the list.
 * The adapters keep no data of their own: they read records straight from the activity, which
 * changes it only on the UI thread, just before notifyDataSetChanged.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared screen of the bid and win histories (main, starline, jackpot) and of My Bids: one server
 * page of records at a time, with Prev/Next, an optional status filter and expandable rows. Each
 * subclass names its endpoint in requestPage.
 */
public abstract class HistoryListActivity extends AppCompatActivity {

    private static final String TAG = "HistoryList";
    /**
     * Page size for endpoints that take one; JackpotWinHistoryActivity sends it, while
     * JackpotBidHistoryActivity sends no size.
     */
    protected static final int PER_PAGE = 20;

    protected ApiService apiService;
    protected AuthManager authManager;
    protected LoadingHelper loadingHelper;

    /**
     * Rows of the page on screen; the adapter reads them by position. Each answer clears the list
     * and refills it, so two pages never mix.
     */
    protected final List<BidRecord> records = new ArrayList<>();
    protected BidHistoryAdapter adapter;
    protected RecyclerView recycler;
    protected TextView titleText, emptyText, pageText;
    protected Button btnPrev, btnNext;
    protected Spinner filterSpinner;
    protected LinearLayout linksContainer;

    /**
     * Pages count from 1. currentPage is taken from the server's current_page, and showPage never
     * lets totalPages fall below it.
     */
    protected int currentPage = 1;
    protected int totalPages = 1;
    /** Selected entry of filterOptions(), "All" when the screen has no filter. */
    protected String selectedFilter = "All";

    /** Title shown in the header. */
    protected abstract String screenTitle();

    /** Win lists hold WinRecords shown by a WinHistoryAdapter. */
    protected abstract boolean isWinList();

    /** DispatchClickListener opcode of this screen's row click. */
    protected abstract int clickOpcode();

    /** Requests one page of this screen's endpoint. */
    protected abstract void requestPage(String sessionToken, int userId, int page, ApiService.ApiCallback callback);

    /** Status filter entries; null hides the filter. */
    protected String[] filterOptions() {
        return null;
    }

    /**
     * Wraps the base context with LocaleHelper before anything else reads resources, so strings
     * and layouts resolve in the app's chosen language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);

        apiService = ApiService.getInstance(this);
        authManager = AuthManager.getInstance(this);
        loadingHelper = new LoadingHelper(this);

        titleText = findViewById(R.id.history_title);
        emptyText = findViewById(R.id.history_empty);
        pageText = findViewById(R.id.history_page);
        btnPrev = findViewById(R.id.history_prev);
        btnNext = findViewById(R.id.history_next);
        filterSpinner = findViewById(R.id.history_filter);
        linksContainer = findViewById(R.id.history_links);
        recycler = findViewById(R.id.history_recycler);

        titleText.setText(screenTitle());
        findViewById(R.id.history_back).setOnClickListener(v -> finish());
        // Prev and Next check their own bounds as well as being disabled by updatePagination;
        // before the first answer totalPages is 1, so Next does nothing.
        btnPrev.setOnClickListener(v -> {
            if (currentPage > 1) loadPage(currentPage - 1);
        });
        btnNext.setOnClickListener(v -> {
            if (currentPage < totalPages) loadPage(currentPage + 1);
        });

        // The adapter must match isWinList, because parseRecord builds WinRecords only for win
        // lists and bind picks amounts and colours by that type.
        adapter = isWinList() ? new WinHistoryAdapter(this) : new BidHistoryAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // Order matters: the views are found before the filter and nav bind to them, onViewsReady
        // runs before any request, and loadPage(1) comes last so a subclass hook can prepare state
        // first.
        setupFilter();
        setupBottomNavigation();
        onViewsReady();
        loadPage(1);
    }

    /** Hook for subclasses that show more than the list. */
    protected void onViewsReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }

    /**
     * Leaves the spinner's visibility untouched when filterOptions returns null; otherwise the
     * spinner is shown with the given entries in order.
     */
    private void setupFilter() {
        String[] options = filterOptions();
        if (options == null) {
            return;
        }
        filterSpinner.setVisibility(View.VISIBLE);
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String chosen = options[position];
                // The first selection callback repeats the initial value and must not reload.
                if (!chosen.equals(selectedFilter)) {
                    selectedFilter = chosen;
                    // A new filter always restarts at page 1, since the old page number may not
                    // exist under the new filter.
                    loadPage(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Each tab targets one screen; ids missing from the layout are skipped by bindNav.
     */
    private void setupBottomNavigation() {
        bindNav(R.id.nav_my_bid, MyBidsActivity.class);
        bindNav(R.id.nav_fund, FundsActivity.class);
        bindNav(R.id.nav_passbook, PassbookActivity.class);
        bindNav(R.id.nav_home, HomeActivity.class);
        bindNav(R.id.nav_chart, MarketChartActivity.class);
    }

    private void bindNav(int id, Class<?> target) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            // Tapping the tab of the screen already shown does nothing, so it is not restarted or
            // finished.
            if (target == getClass()) {
                return;
            }
            Intent intent = new Intent(this, target);
            // REORDER_TO_FRONT brings an existing instance of the target forward instead of
            // stacking a new one, and finish removes this screen, so hopping between tabs does not
            // grow the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        });
    }

    /** Loads the given page; the list shows it once the answer arrives. */
    protected void loadPage(int page) {
        // A logged-out, missing or empty session ends the screen with a toast instead of sending a
        // request.
        String sessionToken = authManager.getSessionToken();
        if (!authManager.isLoggedIn() || sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The loading dialog stays up until showPage or showError dismisses it.
        loadingHelper.showWithMessage("Loading " + screenTitle() + "...", true);
        // page is captured so showPage can fall back to it when the answer has no current_page.
        // Both callbacks go back through runOnUiThread before touching views or records.
        requestPage(sessionToken, resolveUserId(), page, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> showPage(page, response));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showError(error));
            }
        });
    }

    /** The stored numeric user id, or 1 as the other history screens send. */
    private int resolveUserId() {
        // The stored id is trimmed before parsing, so " 42 " gives 42; a value such as "abc"
        // throws NumberFormatException and falls through to 1, as a null or empty id does.
        try {
            String stored = authManager.getUserId();
            if (stored != null && !stored.isEmpty()) {
                return Integer.parseInt(stored.trim());
            }
        } catch (NumberFormatException ignored) {
        }
        return 1;
    }

    private void showPage(int requestedPage, JSONObject response) {
        loadingHelper.dismiss();
        // Only an auth field that is present and false counts as an expired session; an answer
        // without auth goes on to the normal path.
        if (response.has("auth") && !response.optBoolean("auth", true)) {
            showError(response.optString("error", "Session expired. Please login again."));
            return;
        }
        // Clearing first means a failed or empty answer leaves no rows from the previous page; the
        // empty text is reset to the default before a server message may replace it.
        records.clear();
        emptyText.setText(getString(R.string.hist_empty));
        // An answer with no success key counts as successful; only an explicit success false skips
        // the records and shows the server's msg or message, when one is non-empty.
        if (!response.has("success") || response.optBoolean("success", true)) {
            for (JSONObject item : dataItems(response)) {
                records.add(parseRecord(item, isWinList()));
            }
        } else {
            String msg = response.optString("msg", response.optString("message", ""));
            if (!msg.isEmpty()) {
                emptyText.setText(msg);
            }
        }
        // Example: asking for page 3 and receiving current_page 2 with total_pages 1 gives
        // currentPage 2 and totalPages max(2, 1) = 2, so Next is disabled and Prev enabled.
        // Without total_pages, last_page is used, and without either, currentPage itself.
        currentPage = response.optInt("current_page", requestedPage);
        totalPages = Math.max(currentPage, response.optInt("total_pages", response.optInt("last_page", currentPage)));
        adapter.notifyDataSetChanged();
        updatePagination();
        // The empty text shows only when no rows came back, whether from an empty page or from a
        // failure message.
        emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        Log.d(TAG, screenTitle() + ": " + records.size() + " records on page " + currentPage);
    }

    /**
     * Clears the rows so no stale page remains under the error. currentPage, totalPages and the
     * button states are kept, so Prev and Next still refer to the last page that loaded.
     */
    private void showError(String error) {
        loadingHelper.dismiss();
        records.clear();
        adapter.notifyDataSetChanged();
        emptyText.setText(error != null ? error : getString(R.string.hist_empty));
        emptyText.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Failed to load " + screenTitle() + ": " + error, Toast.LENGTH_SHORT).show();
    }

    private void updatePagination() {
        // hist_page_of takes the current and the total page as its two format arguments; each
        // button is disabled at its end of the range.
        pageText.setText(getString(R.string.hist_page_of, currentPage, totalPages));
        btnPrev.setEnabled(currentPage > 1);
        btnNext.setEnabled(currentPage < totalPages);
    }

    /** The records of "data", which may be an array or an object keyed per record. */
    static List<JSONObject> dataItems(JSONObject response) {
        // Skips entries that are not JSON objects; when data is missing or is neither an array nor
        // an object, the result is an empty list and the screen shows its empty text.
        List<JSONObject> items = new ArrayList<>();
        Object data = response.opt("data");
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) items.add(item);
            }
        } else if (data instanceof JSONObject) {
            JSONObject map = (JSONObject) data;
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                JSONObject item = map.optJSONObject(keys.next());
                if (item != null) items.add(item);
            }
        }
        return items;
    }

    /** First non-empty value among the keys, looked up in exp first, then in the record. */
    private static String pick(JSONObject exp, JSONObject item, String... keys) {
        // Each key is tried in exp and then in the record before moving on to the next key.
        // Example: with keys (market, market_name), exp {market_name: "A"} and item {market: "B"},
        // the result is "B". The text "null" counts as empty, because optString renders a JSON
        // null that way.
        for (String key : keys) {
            if (exp != null) {
                String v = exp.optString(key, "");
                if (!v.isEmpty() && !"null".equals(v)) return v;
            }
            String v = item.optString(key, "");
            if (!v.isEmpty() && !"null".equals(v)) return v;
        }
        return "";
    }

    /**
     * Date and remark are read only from the record itself; the other fields prefer exp. Every
     * field comes back as a non-null string, empty when no key matched, which the isEmpty checks
     * in bind rely on.
     */
    static BidRecord parseRecord(JSONObject item, boolean win) {
        JSONObject exp = item.optJSONObject("exp");
        String market = pick(exp, item, "market", "market_name", "game_name");
        String game = pick(exp, item, "game", "game_type", "bet_type");
        String number = pick(exp, item, "number", "digit", "bid_number");
        String amount = pick(exp, item, "bid_amount", "amount", "points");
        String status = pick(exp, item, "status", "result_status");
        String date = pick(null, item, "date", "created_at", "bid_date");
        String session = pick(exp, item, "session", "types", "type");
        String winAmount = pick(exp, item, "win_amount", "winning_amount");
        String remark = pick(null, item, "remark");
        // The win flag only picks the class; both classes carry the same nine fields.
        if (win) {
            return new WinRecord(market, game, number, amount, status, date, session, winAmount, remark);
        }
        return new BidRecord(market, game, number, amount, status, date, session, winAmount, remark);
    }

    /**
     * One bid row. Only expanded changes after construction; it lives on the record so a recycled
     * row shows the right state.
     */
    public static class BidRecord {
        public final String market, game, number, amount, status, date, session, winAmount, remark;
        public boolean expanded;

        public BidRecord(String market, String game, String number, String amount, String status,
                         String date, String session, String winAmount, String remark) {
            this.market = market;
            this.game = game;
            this.number = number;
            this.amount = amount;
            this.status = status;
            this.date = date;
            this.session = session;
            this.winAmount = winAmount;
            this.remark = remark;
        }
    }

    /** One win row; same fields as a bid, the win amount in front. */
    public static class WinRecord extends BidRecord {
        public WinRecord(String market, String game, String number, String amount, String status,
                         String date, String session, String winAmount, String remark) {
            super(market, game, number, amount, status, date, session, winAmount, remark);
        }
    }

    /** Reads the activity's records list; the activity notifies it after each page. */
    public static class BidHistoryAdapter extends RecyclerView.Adapter<BidHistoryAdapter.BidViewHolder> {

        /**
         * The adapter holds no list of its own: getItemCount and onBindViewHolder index
         * host.records, and the click opcode also comes from the host.
         */
        public final HistoryListActivity host;

        public BidHistoryAdapter(HistoryListActivity host) {
            this.host = host;
        }

        /**
         * Factory hook, so WinHistoryAdapter can supply its own holder while inflation and binding
         * stay shared.
         */
        protected BidViewHolder createHolder(View view) {
            return new BidViewHolder(view);
        }

        @Override
        public BidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_record, parent, false);
            return createHolder(view);
        }

        @Override
        public void onBindViewHolder(BidViewHolder holder, int position) {
            // Each bind rebuilds the whole row from the record, including whether its details are
            // expanded.
            BidRecord record = host.records.get(position);
            holder.bind(record);
            // A new listener per bind, so a recycled row toggles its current record.
            holder.itemView.setOnClickListener(new DispatchClickListener(host.clickOpcode(), holder, record));
        }

        @Override
        public int getItemCount() {
            return host.records.size();
        }

        public static class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText, numberText, dateText, amountText, statusText, detailsText;

            public BidViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.record_title);
                numberText = itemView.findViewById(R.id.record_number);
                dateText = itemView.findViewById(R.id.record_date);
                amountText = itemView.findViewById(R.id.record_amount);
                statusText = itemView.findViewById(R.id.record_status);
                detailsText = itemView.findViewById(R.id.record_details);
            }

            public void bind(BidRecord record) {
                // Joins market and game with " - " when both are present and uses whichever one
                // exists otherwise; when both are empty the remark becomes the title.
                String title = record.game.isEmpty() ? record.market
                        : record.market.isEmpty() ? record.game : record.market + " - " + record.game;
                titleText.setText(title.isEmpty() ? record.remark : title);
                numberText.setText("Number: " + (record.number.isEmpty() ? "-" : record.number));
                dateText.setText(record.date);
                boolean win = record instanceof WinRecord;
                // Win rows show the win amount when there is one, else the bid amount; bid rows
                // always show the bid amount. Example: a WinRecord with winAmount "900" and amount
                // "10" shows ₹900.
                amountText.setText("₹" + (win && !record.winAmount.isEmpty() ? record.winAmount : record.amount));
                statusText.setText(record.status);
                // Win rows are always credit coloured. Other rows are checked in lower case: a
                // status containing win or won is credit, one containing loss or lost is debit,
                // and anything else is pending, so "Won" and "LOSS" both match.
                String status = record.status.toLowerCase();
                int color = win || status.contains("win") || status.contains("won") ? R.color.hist_credit
                        : status.contains("loss") || status.contains("lost") ? R.color.hist_debit
                        : R.color.hist_pending;
                statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), color));
                amountText.setTextColor(ContextCompat.getColor(itemView.getContext(),
                        win ? R.color.hist_credit : R.color.hist_text));

                // Details list only the non-empty fields, one per line; trim drops the trailing
                // newline. Visibility follows record.expanded, so a recycled view shows its
                // current record's state.
                StringBuilder details = new StringBuilder();
                appendLine(details, "Market", record.market);
                appendLine(details, "Game", record.game);
                appendLine(details, "Session", record.session);
                appendLine(details, "Bid amount", record.amount);
                appendLine(details, "Win amount", record.winAmount);
                appendLine(details, "Remark", record.remark);
                detailsText.setText(details.toString().trim());
                detailsText.setVisibility(record.expanded ? View.VISIBLE : View.GONE);
            }

            private static void appendLine(StringBuilder sb, String label, String value) {
                if (value != null && !value.isEmpty()) {
                    sb.append(label).append(": ").append(value).append('\n');
                }
            }

            /** Row click: shows or hides the record's details. */
            public static void onItemClick(BidViewHolder holder, BidRecord record, View v) {
                // The record's flag and the view change together; a later rebind reads the flag,
                // so the toggle survives scrolling.
                record.expanded = !record.expanded;
                holder.detailsText.setVisibility(record.expanded ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Adapter of the win lists; rows are WinViewHolders. */
    public static class WinHistoryAdapter extends BidHistoryAdapter {

        public WinHistoryAdapter(HistoryListActivity host) {
            super(host);
        }

        @Override
        protected BidViewHolder createHolder(View view) {
            return new WinViewHolder(view);
        }

        public static class WinViewHolder extends BidViewHolder {
            public WinViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Typed entry point for win rows; it toggles exactly as a bid row does.
             */
            public static void onItemClick(WinViewHolder holder, WinRecord record, View v) {
                BidViewHolder.onItemClick(holder, record, v);
            }
        }
    }
}
