/*
 * Loads the user's in-app notifications, lists them, and records their ids as read in
 * bell_notifications_prefs. onCreate checks the session and starts getBellNotifications.
 * NotificationsCallback moves the answer to the main thread. There, showNotifications turns each
 * JSON entry into a row, or showError puts the message in the empty view and a toast. markRead
 * merges the new ids into the comma-separated list already stored.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the in-app notifications from ApiService.getBellNotifications and marks the shown ones
 * read in bell_notifications_prefs.read_notification_ids, the list HomeActivity's bell checks.
 */
public class BellNotificationsActivity extends AppCompatActivity {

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
        setContentView(R.layout.activity_bell_notifications);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.notifications_empty);
        RecyclerView list = findViewById(R.id.notifications_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InfoRowAdapter(null);
        list.setAdapter(adapter);
        loadingHelper = new LoadingHelper(this);

        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        // Without a token no request is made; the screen shows a toast and closes.
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, getString(R.string.pages_login_required), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingHelper.showWithMessage(getString(R.string.pages_loading), true);
        ApiService.getInstance(this).getBellNotifications(sessionToken, new NotificationsCallback(this));
    }

    private void showNotifications(JSONObject response) {
        loadingHelper.dismiss();
        // A failed answer takes the error path with the server's message or the default text.
        if (PagesJson.failed(response)) {
            showError(PagesJson.message(response, "Could not load notifications"));
            return;
        }
        JSONArray data = PagesJson.firstArray(response, "data", "notifications");
        List<InfoRowAdapter.Row> rows = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        // A missing array leaves rows empty, which shows the empty view; entries that aren't JSON
        // objects are skipped.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject n = data.optJSONObject(i);
            if (n == null) continue;
            // Each row field is read from one of several key names, and the whole entry object is
            // kept on the row.
            rows.add(new InfoRowAdapter.Row(PagesJson.text(n, "title", "name"),
                    PagesJson.text(n, "message", "body", "text", "description"),
                    PagesJson.text(n, "date", "created_at", "time"), n));
            String id = PagesJson.text(n, "id");
            // Entries without an id are shown but never marked read; the LinkedHashSet drops
            // repeated ids and keeps list order.
            if (!id.isEmpty()) ids.add(id);
        }
        adapter.setRows(rows);
        // The empty text is reset on each load because showError writes its message into this same
        // view.
        emptyView.setText(getString(R.string.pages_notifications_empty));
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        markRead(ids);
    }

    private void markRead(Set<String> ids) {
        if (ids.isEmpty()) return;
        SharedPreferences prefs = getSharedPreferences("bell_notifications_prefs", Context.MODE_PRIVATE);
        Set<String> read = new LinkedHashSet<>();
        // An empty stored value splits into one blank piece, which the trim check skips. For
        // example, stored "3,5" plus new ids {5,7} is saved as "3,5,7".
        for (String id : prefs.getString("read_notification_ids", "").split(",")) {
            if (!id.trim().isEmpty()) read.add(id.trim());
        }
        read.addAll(ids);
        prefs.edit().putString("read_notification_ids", String.join(",", read)).apply();
    }

    private void showError(String error) {
        loadingHelper.dismiss();
        // Null or empty errors fall back to the default text.
        String message = error == null || error.isEmpty() ? "Could not load notifications" : error;
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }

    /** Moves both outcomes to the main thread through DispatchRunnable (3 = answer, 4 = error). */
    public static class NotificationsCallback implements ApiService.ApiCallback {
        private final BellNotificationsActivity host;

        NotificationsCallback(BellNotificationsActivity host) {
            this.host = host;
        }

        @Override
        public void onSuccess(JSONObject response) {
            host.runOnUiThread(new DispatchRunnable(3, this, response));
        }

        @Override
        public void onError(String error) {
            host.runOnUiThread(new DispatchRunnable(4, this, error));
        }

        public static void handleSuccess(NotificationsCallback callback, JSONObject response) {
            callback.host.showNotifications(response);
        }

        public static void handleError(NotificationsCallback callback, String error) {
            callback.host.showError(error);
        }
    }
}
