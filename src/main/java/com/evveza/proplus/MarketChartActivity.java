/*
 * Lists market names fetched from the server and opens a panel or jodi chart page in
 * ChartWebViewActivity for the name that is tapped. onCreate binds the views, builds the adapter
 * with its two click handlers, wires live search, and then starts the load. MarketLoadCallback
 * fills allMarkets through the package-private getters and gives the adapter a copy. allMarkets
 * stays the unfiltered master list, and filter only ever passes the adapter new lists built from
 * it, so clearing the search shows everything again.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MarketChartActivity extends AppCompatActivity {
    private static final String TAG = "MarketChartActivity";

    // UI Elements
    private EditText searchEditText;
    private RecyclerView recyclerView;

    // Data
    private MarketAdapter adapter;
    /**
     * The final reference lets MarketLoadCallback clear and refill the same list that filter
     * reads.
     */
    private final List<String> allMarkets = new ArrayList<>();

    // Helpers
    private ApiService apiService;
    private AuthManager authManager;
    private LoadingHelper loadingHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_chart);

        recyclerView = findViewById(R.id.list_markets);

        try {
            // getIdentifier returns 0 when the id does not exist, so the layout may omit the
            // search field or back button. searchEditText then stays null, and live search is
            // skipped.
            int searchId = getResources().getIdentifier("input_search", "id", getPackageName());
            if (searchId != 0) searchEditText = findViewById(searchId);

            // Back button
            int backId = getResources().getIdentifier("btn_back", "id", getPackageName());
            if (backId != 0) {
                View back = findViewById(backId);
                if (back != null) {
                    back.setOnClickListener(v -> finish());
                }
            }
        } catch (Exception ignored) {}

        // Init helpers
        apiService = ApiService.getInstance(this);
        authManager = AuthManager.getInstance(this);
        loadingHelper = new LoadingHelper(this);

        // Setup RecyclerView
        String hostRoot = ApiService.getHostRoot();

        // hostRoot is read once at creation and reused for every chart URL.
        adapter = new MarketAdapter(new ArrayList<>(), new MarketAdapter.MarketAdapterListener() {
            @Override
            public void onPanelClick(String marketName) {
                // Example: "Main Day" becomes hostRoot + "/results/panel/Main+Day", because
                // URLEncoder turns spaces into '+'.
                String url = hostRoot + "/results/panel/" + urlEncode(marketName);
                openChartUrl(url);
            }

            @Override
            public void onJodiClick(String marketName) {
                String url = hostRoot + "/results/jodi/" + urlEncode(marketName);
                openChartUrl(url);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Live search
        if (searchEditText != null) {
            // The list is filtered again after every edit, using the full current text.
            searchEditText.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(android.text.Editable s) {
                    filter(s.toString());
                }
            });
        }

        // Load markets
        loadMarkets();
    }

    /**
     * These getters are package-private so MarketLoadCallback can reach the list, adapter and
     * loader.
     */
    List<String> getAllMarkets() {
        return allMarkets;
    }

    MarketAdapter getAdapter() {
        return adapter;
    }

    LoadingHelper getLoadingHelper() {
        return loadingHelper;
    }

    // ============================
    //        LOAD MARKETS
    // ============================

    private void loadMarkets() {
        String sessionToken = authManager.getSessionToken();

        // A null or empty token closes the screen before any request is made.
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, "Login required", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (loadingHelper != null) {
            loadingHelper.showWithMessage("Loading markets...", true);
        }

        // Passing this lets the callback write into allMarkets and refresh the adapter.
        apiService.getMarketList(sessionToken, new MarketLoadCallback(this));
    }

    // ============================
    //        FILTER
    // ============================

    private void filter(String text) {
        if (text == null || text.trim().isEmpty()) {
            // Blank or whitespace-only text restores a copy of the full list, so the adapter never
            // holds the master list itself.
            adapter.updateItems(new ArrayList<>(allMarkets));
            return;
        }

        // The match is a case-insensitive substring test, so "kal" matches "KALYAN".
        String lower = text.toLowerCase();
        ArrayList<String> f = new ArrayList<>();

        for (String m : allMarkets) {
            if (m.toLowerCase().contains(lower)) {
                f.add(m);
            }
        }

        adapter.updateItems(f);
    }

    // ============================
    //        CHART OPEN
    // ============================

    private void openChartUrl(String url) {
        Intent i = new Intent(this, ChartWebViewActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * UTF-8 is always supported, so the raw string comes back only if encode throws for some other
     * reason.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }
}
