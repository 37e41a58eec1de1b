/*
 * Shows one day's market results for one game type. onCreate picks the starting type from the
 * intent extras, shows a latest-result banner when one was passed, wires the date picker and type
 * spinner, and then calls loadResults. Each later change of date or type calls loadResults again.
 * That method sends the date and type to ApiService.getResultHistory, and the answer is posted to
 * the UI thread. There showResults, or the error branch, empties and refills the two parallel
 * lists the adapter was built on, so index i of markets and results always describes the same row.
 */
package com.evveza.proplus;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Market results of one date and game type, shown through ResultHistoryAdapter. A result push
 * opens it with extras game_type (main, starline or delhi, which lists the jackpot), market_name and result.
 */
public class ResultHistoryActivity extends AppCompatActivity {

    /**
     * Parallel to TYPES: spinner position i shows TYPE_LABELS[i] and requests TYPES[i], so both
     * arrays must keep the same order and length.
     */
    private static final String[] TYPE_LABELS = {"Main", "Starline", "Jackpot"};
    private static final String[] TYPES = {"main", "starline", "jackpot"};

    private ApiService apiService;
    private AuthManager authManager;
    private LoadingHelper loadingHelper;

    /**
     * Final and refilled in place, so these stay the same instances that ResultHistoryAdapter was
     * built with.
     */
    private final ArrayList<String> markets = new ArrayList<>();
    private final ArrayList<String> results = new ArrayList<>();
    private ResultHistoryAdapter adapter;
    private TextView dateText, emptyText;
    /**
     * Starts at the current day; pickDate overwrites it, and every load reads it.
     */
    private final Calendar date = Calendar.getInstance();
    /**
     * Locale.US keeps the request date in ASCII digits whatever language the app is set to, with
     * month and day zero-padded.
     */
    private final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Stays "main" when the extra is absent, is "main", or holds any value other than starline,
     * jackpot or delhi.
     */
    private String selectedType = "main";

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_history);
        apiService = ApiService.getInstance(this);
        authManager = AuthManager.getInstance(this);
        loadingHelper = new LoadingHelper(this);

        // Delhi is the jackpot (Home's delhi button opens MainJackpotActivity): its results are listed there.
        String gameType = getIntent().getStringExtra("game_type");
        // A delhi push is mapped to jackpot before the check below, so it preselects the Jackpot
        // entry.
        if ("delhi".equals(gameType)) gameType = "jackpot";
        if ("starline".equals(gameType) || "jackpot".equals(gameType)) {
            selectedType = gameType;
        }
        String marketName = getIntent().getStringExtra("market_name");
        String result = getIntent().getStringExtra("result");
        TextView latest = findViewById(R.id.result_history_latest);
        // The banner needs both extras; with either one missing it keeps the visibility set in the
        // layout.
        if (marketName != null && result != null) {
            latest.setText(getString(R.string.hist_latest_result, marketName, result));
            latest.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.result_history_back).setOnClickListener(v -> finish());
        emptyText = findViewById(R.id.result_history_empty);
        dateText = findViewById(R.id.result_history_date);
        dateText.setOnClickListener(v -> pickDate());

        RecyclerView recycler = findViewById(R.id.result_history_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ResultHistoryAdapter(this, markets, results);
        recycler.setAdapter(adapter);

        Spinner typeSpinner = findViewById(R.id.result_history_filter);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, TYPE_LABELS);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        // Preselects the spinner entry that matches selectedType, so the spinner agrees with the
        // type that the first load requests.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(selectedType)) typeSpinner.setSelection(i);
        }
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads only on a real change, so a report of the already selected position does
                // not add a second request beside the one at the end of onCreate.
                if (!TYPES[position].equals(selectedType)) {
                    selectedType = TYPES[position];
                    loadResults();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadResults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }

    private void pickDate() {
        // DatePickerDialog and Calendar both count months from 0, so the month passes straight
        // through without adjustment.
        new DatePickerDialog(this, (view, year, month, day) -> {
            date.set(year, month, day);
            loadResults();
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void loadResults() {
        // The date label is updated before the session check, so it shows the chosen day even when
        // the activity then closes.
        String day = serverFormat.format(date.getTime());
        dateText.setText(day);
        String session = authManager.getSessionToken();
        // Checked on every load, so a session lost while the screen is open closes it at the next
        // date or type change.
        if (!authManager.isLoggedIn() || session == null || session.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Dismissed in showResults on success and in onError on failure.
        loadingHelper.showWithMessage("Loading results...", true);
        apiService.getResultHistory(session, day, selectedType, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> showResults(response));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    loadingHelper.dismiss();
                    // Rows from the previous date or type are dropped so they are not shown under
                    // the new request's error text.
                    markets.clear();
                    results.clear();
                    adapter.notifyDataSetChanged();
                    emptyText.setText(error);
                    emptyText.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Returns the value of the first key whose text is neither empty nor "null"; for example,
     * {"market":"","name":"A"} with keys market, name gives "A". Returns "" when no key qualifies.
     */
    private static String first(JSONObject o, String... keys) {
        for (String key : keys) {
            String v = o.optString(key, "");
            if (!v.isEmpty() && !"null".equals(v)) return v;
        }
        return "";
    }

    private void showResults(JSONObject response) {
        loadingHelper.dismiss();
        markets.clear();
        results.clear();
        // Rows are read from "data", else from "result"; when neither is an array, the list stays
        // empty and the empty text is shown.
        JSONArray rows = response.optJSONArray("data");
        if (rows == null) rows = response.optJSONArray("result");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                // Entries that are not objects are skipped, so both lists grow together and stay
                // the same length.
                if (row == null) continue;
                markets.add(first(row, "market", "market_name", "name", "time"));
                String result = first(row, "result", "number");
                // A row without a result or number is shown as "***", not as a blank.
                results.add(result.isEmpty() ? "***" : result);
            }
        }
        adapter.notifyDataSetChanged();
        // Reset here because onError may have replaced the empty text with an error message.
        emptyText.setText(R.string.hist_empty);
        emptyText.setVisibility(markets.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
