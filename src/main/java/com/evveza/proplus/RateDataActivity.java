/*
 * Loads the game rate table with ApiService.getRate and lists it in a RecyclerView through
 * InfoRowAdapter. onCreate checks the session before asking, and RatesCallback brings the answer
 * or error back to the main thread, where showRates or showError runs. showRates reads rates
 * either from an array of items or from an object keyed by game. It then appends the starline and
 * jackpot rate objects with a translated prefix, turning keys into titles with displayName.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The game rate table from ApiService.getRate: the main games, then the starline and jackpot
 * rates when the answer carries them.
 */
public class RateDataActivity extends AppCompatActivity {

    private InfoRowAdapter adapter;
    private TextView emptyView;
    private LoadingHelper loadingHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_data);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.rates_empty);
        RecyclerView list = findViewById(R.id.rates_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows; showRates fills it with setRows once the answer arrives.
        adapter = new InfoRowAdapter(null);
        list.setAdapter(adapter);
        loadingHelper = new LoadingHelper(this);

        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        // Without a session the screen closes before any request is made, so neither callback
        // method runs.
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, getString(R.string.pages_login_required), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingHelper.showWithMessage(getString(R.string.pages_loading), true);
        ApiService.getInstance(this).getRate(sessionToken, new RatesCallback(this));
    }

    private void showRates(JSONObject response) {
        loadingHelper.dismiss();
        if (PagesJson.failed(response)) {
            showError(PagesJson.message(response, "Could not load game rates"));
            return;
        }
        List<InfoRowAdapter.Row> rows = new ArrayList<>();
        // The array form wins: when PagesJson.firstArray finds one under "data" or "rates", the
        // plain "rates" object is not read.
        JSONArray data = PagesJson.firstArray(response, "data", "rates");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) continue;
                String value = PagesJson.text(item, "text");
                // Items without a text field show their rate as a ratio, "1 : " followed by the
                // rate or value field.
                if (value.isEmpty()) value = "1 : " + PagesJson.text(item, "rate", "value");
                rows.add(new InfoRowAdapter.Row(PagesJson.text(item, "name", "game", "title"), "", value, item));
            }
        } else {
            addRateObject(rows, response.optJSONObject("rates"), "");
        }
        // Starline and jackpot rows come after the main rows in either case, each name prefixed
        // with its translated label and a space.
        addRateObject(rows, response.optJSONObject("starline_rates"), getString(R.string.pages_rates_starline) + " ");
        addRateObject(rows, response.optJSONObject("jackpot_rates"), getString(R.string.pages_rates_jackpot) + " ");
        adapter.setRows(rows);
        // Resets the empty text, since showError writes its message into the same view.
        emptyView.setText(getString(R.string.pages_empty));
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Rows from an object of game key to rate, e.g. {"single": 9.5}. */
    private static void addRateObject(List<InfoRowAdapter.Row> rows, JSONObject rates, String prefix) {
        if (rates == null) return;
        for (Iterator<String> it = rates.keys(); it.hasNext(); ) {
            String key = it.next();
            // optDouble also parses numeric strings, so "9.5" and 9.5 both count as numbers;
            // anything unparseable yields NaN and is shown as its raw string.
            double rate = rates.optDouble(key, Double.NaN);
            // Shows the payout for a stake of 10: a rate of 9.5 gives "10 KA " followed by 95 as
            // formatted by PagesJson.number.
            String value = Double.isNaN(rate) ? rates.optString(key) : "10 KA " + PagesJson.number(10 * rate);
            rows.add(new InfoRowAdapter.Row(prefix + displayName(key), "", value, key));
        }
    }

    /** "single_pana" → "Single Pana". */
    private static String displayName(String key) {
        StringBuilder sb = new StringBuilder();
        // Empty parts from leading or doubled underscores are skipped, so "_single__pana" also
        // becomes "Single Pana"; only the first letter of each part is changed.
        for (String part : key.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    private void showError(String error) {
        loadingHelper.dismiss();
        // A null or empty error falls back to the fixed message, which goes both into the empty
        // view and into a toast.
        String message = error == null || error.isEmpty() ? "Could not load game rates" : error;
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }

    /** Moves both outcomes to the main thread through TargetDispatchTask (21 = answer, 20 = error). */
    public static class RatesCallback implements ApiService.ApiCallback {
        private final RateDataActivity host;

        RatesCallback(RateDataActivity host) {
            this.host = host;
        }

        @Override
        public void onSuccess(JSONObject response) {
            host.runOnUiThread(new TargetDispatchTask(21, this, response));
        }

        @Override
        public void onError(String error) {
            host.runOnUiThread(new TargetDispatchTask(20, this, error));
        }

        /**
         * Static entry points for the dispatch task; as a nested class, RatesCallback may call the
         * host's private showRates and showError.
         */
        public static void handleResponse(RatesCallback callback, JSONObject response) {
            callback.host.showRates(response);
        }

        public static void handleError(RatesCallback callback, String error) {
            callback.host.showError(error);
        }
    }
}
