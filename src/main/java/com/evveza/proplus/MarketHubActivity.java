/*
 * Shared screen for the time-slot hubs. Subclasses supply the game type, title, rate keys, request
 * method and dispatch codes. onCreate wires the views, then loadMarkets calls requestMarkets with
 * the session token. MarketsCallback returns the answer to showMarkets, or the error to
 * showFailure. showMarkets fills the rate tiles, the slot list and the result list. All header
 * links and slot rows share one RouterClickListener, which ends in onHubClick. From there, open
 * slots start PanelListActivity and closed ones show a toast.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The starline and jackpot hubs: game rates, the day's time slots with their state and result, and
 * links to the chart and to the results. A slot opens PanelListActivity for that game type.
 * MainStarlineActivity and MainJackpotActivity name MarketsCallback and ClickHandler through
 * this class, so the merged dispatchers reach them as MainStarlineActivity.MarketsCallback etc.
 */
public abstract class MarketHubActivity extends AppCompatActivity {

    private TextView title;
    private TextView[] rateTiles;
    private View progress;
    private View emptyView;
    private View resultHistoryPop;
    private InfoRowAdapter slotsAdapter;
    private InfoRowAdapter resultsAdapter;
    private LoadingHelper loadingHelper;

    /** "starline" or "jackpot": the game_type PanelListActivity receives. */
    abstract String gameType();

    abstract String defaultTitle();

    /** The rate keys shown in the four tiles, with their labels; a null key hides its tile. */
    abstract String[][] rateTiles();

    abstract void requestMarkets(ApiService api, String sessionToken, MarketsCallback callback);

    /** TargetDispatchTask code for a markets answer. */
    abstract int responseCode();

    /** ActionDispatchTask code for a failed markets call. */
    abstract int failureCode();

    /** RouterClickListener code that routes clicks back to this screen. */
    abstract int clickCode();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_starline);

        title = findViewById(R.id.title);
        // The four tiles are matched by index to the entries of rateTiles(), so the subclass array
        // order decides which tile shows which rate.
        rateTiles = new TextView[] {
                findViewById(R.id.single), findViewById(R.id.singlepatti),
                findViewById(R.id.doublepatti), findViewById(R.id.tripepatti)};
        progress = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty_view);
        resultHistoryPop = findViewById(R.id.result_history_pop);
        title.setText(defaultTitle());

        // One listener serves the header links and the slot rows. onHubClick tells them apart by
        // view id, then by tag.
        View.OnClickListener router = new RouterClickListener(this, clickCode());
        for (int id : new int[] {R.id.back, R.id.back2, R.id.chart, R.id.result_history}) {
            findViewById(id).setOnClickListener(router);
        }

        slotsAdapter = new InfoRowAdapter(router);
        RecyclerView slots = findViewById(R.id.recyclerview);
        slots.setLayoutManager(new LinearLayoutManager(this));
        slots.setAdapter(slotsAdapter);

        // Result rows are given no click listener.
        resultsAdapter = new InfoRowAdapter(null);
        RecyclerView results = findViewById(R.id.recyclerview2);
        results.setLayoutManager(new LinearLayoutManager(this));
        results.setAdapter(resultsAdapter);

        loadingHelper = new LoadingHelper(this);
        loadMarkets();
    }

    private void loadMarkets() {
        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        // Without a session token, no request is sent and the screen closes after a toast.
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, getString(R.string.pages_login_required), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        loadingHelper.showWithMessage(getString(R.string.pages_loading), true);
        requestMarkets(ApiService.getInstance(this), sessionToken, new MarketsCallback(this));
    }

    private void showMarkets(JSONObject response) {
        stopLoading();
        if (PagesJson.failed(response)) {
            showFailure(PagesJson.message(response, "Could not load games"));
            return;
        }
        String name = PagesJson.text(response, "name", "title");
        if (!name.isEmpty()) title.setText(name);

        JSONObject rates = response.optJSONObject("rates");
        String[][] tiles = rateTiles();
        // Tiles past the subclass entries, or whose key is missing from rates, are hidden. For
        // jackpot's single entry, tiles 1 to 3 are always hidden.
        for (int i = 0; i < rateTiles.length; i++) {
            String key = i < tiles.length ? tiles[i][0] : null;
            if (key == null || rates == null || !rates.has(key)) {
                rateTiles[i].setVisibility(View.GONE);
                continue;
            }
            // The tile shows the payout for a stake of 10. For example, rates {"single":9.5}
            // passes 95.0 to PagesJson.number after the label.
            double rate = rates.optDouble(key, 0);
            rateTiles[i].setText(tiles[i][1] + "\n10 KA " + PagesJson.number(10 * rate));
            rateTiles[i].setVisibility(View.VISIBLE);
        }

        // The slot list is read from the first of these keys that PagesJson.firstArray finds. If
        // none is found, both lists end up empty.
        JSONArray slots = PagesJson.firstArray(response, "data", "games", "result", "markets");
        List<InfoRowAdapter.Row> slotRows = new ArrayList<>();
        List<InfoRowAdapter.Row> resultRows = new ArrayList<>();
        for (int i = 0; slots != null && i < slots.length(); i++) {
            JSONObject slot = slots.optJSONObject(i);
            // Entries that are not objects are skipped and produce no row.
            if (slot == null) continue;
            String market = PagesJson.text(slot, "market", "name", "time");
            String result = PagesJson.text(slot, "result");
            boolean open = isOpen(slot);
            InfoRowAdapter.Row row = new InfoRowAdapter.Row(market,
                    result.isEmpty() ? "" : getString(R.string.pages_hub_result, result),
                    getString(open ? R.string.pages_hub_open : R.string.pages_hub_closed), slot);
            row.valueColor = ContextCompat.getColor(this, open ? R.color.pages_open : R.color.pages_closed);
            slotRows.add(row);
            // A result goes to the history list only when it is non-empty and contains no "*".
            // Every slot still gets a row in the main list.
            if (!result.isEmpty() && !result.contains("*")) {
                resultRows.add(new InfoRowAdapter.Row(market, "", result, slot));
            }
        }
        slotsAdapter.setRows(slotRows);
        resultsAdapter.setRows(resultRows);
        // The empty message depends only on slot rows. A hub with slots but no finished results
        // still shows its list.
        emptyView.setVisibility(slotRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showFailure(String error) {
        stopLoading();
        // A null or empty error falls back to the generic text, which is shown both in the empty
        // view and in the toast.
        String message = error == null || error.isEmpty() ? "Could not load games" : error;
        ((TextView) findViewById(R.id.empty_text)).setText(message);
        emptyView.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void stopLoading() {
        progress.setVisibility(View.GONE);
        if (loadingHelper != null) loadingHelper.dismiss();
    }

    private static boolean isOpen(JSONObject slot) {
        // A slot counts as open when either is_open or is_close is "1". Any other value, or a
        // missing key, counts as closed.
        return "1".equals(PagesJson.text(slot, "is_open")) || "1".equals(PagesJson.text(slot, "is_close"));
    }

    private void onHubClick(View v) {
        // Header ids are checked before the tag, so only views without those ids can open a slot.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.back2) {
            resultHistoryPop.setVisibility(View.GONE);
        } else if (id == R.id.result_history) {
            resultHistoryPop.setVisibility(resultHistoryPop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.chart) {
            startActivity(new Intent(this, MarketChartActivity.class));
        } else if (v.getTag() instanceof JSONObject) {
            openSlot((JSONObject) v.getTag());
        }
    }

    /** A closed slot is refused with a toast and opens nothing, as Home's market list does. */
    private void openSlot(JSONObject slot) {
        // The name falls back from market to name to time, matching the label used for the row.
        String market = PagesJson.text(slot, "market", "name", "time");
        if (!isOpen(slot)) {
            Toast.makeText(this, "Betting is closed for " + market, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PanelListActivity.class);
        intent.putExtra("market_name", market);
        intent.putExtra("game_type", gameType());
        intent.putExtra("is_open", PagesJson.text(slot, "is_open"));
        intent.putExtra("is_close", PagesJson.text(slot, "is_close"));
        // Without their own keys, open_time and close_time both fall back to the slot's single
        // time value.
        intent.putExtra("open_time", PagesJson.text(slot, "open_time", "time"));
        intent.putExtra("close_time", PagesJson.text(slot, "close_time", "time"));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open results panel, and leaves the screen only when the panel is
        // hidden.
        if (resultHistoryPop != null && resultHistoryPop.getVisibility() == View.VISIBLE) {
            resultHistoryPop.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }

    /**
     * Answer of getStarline/getJackpot. Both outcomes move to the main thread through the merged
     * dispatchers: the answer through TargetDispatchTask, the failure (which keeps its text here)
     * through ActionDispatchTask.
     */
    public static class MarketsCallback implements ApiService.ApiCallback {
        private final MarketHubActivity host;
        /**
         * Holds the failure text, since the dispatch task passes only this callback and a code.
         * handleFailure reads it back.
         */
        private String error;

        MarketsCallback(MarketHubActivity host) {
            this.host = host;
        }

        @Override
        public void onSuccess(JSONObject response) {
            host.runOnUiThread(new TargetDispatchTask(host.responseCode(), this, response));
        }

        @Override
        public void onError(String error) {
            this.error = error;
            host.runOnUiThread(new ActionDispatchTask(this, host.failureCode()));
        }

        public static void handleResponse(MarketsCallback callback, JSONObject response) {
            callback.host.showMarkets(response);
        }

        public static void handleFailure(MarketsCallback callback) {
            callback.host.showFailure(callback.error);
        }
    }

    /** Entry point of RouterClickListener for the hub's header links and slot rows. */
    public static final class ClickHandler {
        /**
         * No instances are made. Only the static handleClick is used.
         */
        private ClickHandler() {}

        public static void handleClick(MarketHubActivity activity, View view) {
            activity.onHubClick(view);
        }
    }
}
