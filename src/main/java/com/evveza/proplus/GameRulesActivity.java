/*
 * Fetches the game rules with the user's session token and shows them as text, with a loading
 * overlay while the request runs. Without a token it shows a toast and closes. RulesCallback posts
 * both outcomes to the main thread through ActivityCallbackTask, whose static handlers reach
 * showRules or showError. The rules may arrive as one text field or as an array of items, which
 * are joined into one block.
 */
package com.evveza.proplus;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the game rules text from ApiService.getGameRules.
 */
public class GameRulesActivity extends AppCompatActivity {

    /**
     * Shows the placeholder, then the rules, or the error message when loading fails.
     */
    private TextView rulesText;
    private LoadingHelper loadingHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rules);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        rulesText = findViewById(R.id.rules_text);
        loadingHelper = new LoadingHelper(this);

        // The token is checked before any request, so the API is only called for a logged-in user.
        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, getString(R.string.pages_login_required), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        rulesText.setText(getString(R.string.pages_loading));
        loadingHelper.showWithMessage(getString(R.string.pages_loading), true);
        ApiService.getInstance(this).getGameRules(sessionToken, new RulesCallback(this));
    }

    private void showRules(JSONObject response) {
        loadingHelper.dismiss();
        // A failed response shows the server's message, or the fixed text when the server gives
        // none.
        if (PagesJson.failed(response)) {
            showError(PagesJson.message(response, "Could not load game rules"));
            return;
        }
        // The single text is tried first; the array below is used only when this yields an empty
        // string.
        String text = PagesJson.text(response, "data", "rules", "content");
        JSONArray list = PagesJson.firstArray(response, "data", "rules");
        if (text.isEmpty() && list != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // A non-object entry is used as a plain string, while an object gives a title line
                // and a description line, trimmed so a missing title leaves no leading newline.
                String line = item == null ? list.optString(i)
                        : (PagesJson.text(item, "title", "name") + "\n" + PagesJson.text(item, "description", "rule", "content", "text")).trim();
                // A blank line goes between items, and none before the first.
                if (sb.length() > 0) sb.append("\n\n");
                sb.append(line);
            }
            text = sb.toString();
        }
        if (text.isEmpty()) text = getString(R.string.pages_empty);
        // Rules may come as HTML; plain text keeps its line breaks.
        rulesText.setText(text.contains("<") ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text);
    }

    private void showError(String error) {
        loadingHelper.dismiss();
        // A null or empty error is replaced by the fixed message, so the screen never ends up
        // blank.
        String message = error == null || error.isEmpty() ? "Could not load game rules" : error;
        rulesText.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Releases the loading overlay before the activity is destroyed.
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }

    /** Moves both outcomes to the main thread through ActivityCallbackTask (1 = answer, 2 = error). */
    public static class RulesCallback implements ApiService.ApiCallback {
        /**
         * A direct reference to the activity, used to post to its UI thread and to call its
         * private show methods.
         */
        private final GameRulesActivity host;

        RulesCallback(GameRulesActivity host) {
            this.host = host;
        }

        @Override
        public void onSuccess(JSONObject response) {
            host.runOnUiThread(new ActivityCallbackTask(1, this, response));
        }

        @Override
        public void onError(String error) {
            host.runOnUiThread(new ActivityCallbackTask(2, this, error));
        }

        public static void handleResponse(RulesCallback callback, JSONObject response) {
            callback.host.showRules(response);
        }

        public static void handleError(RulesCallback callback, String error) {
            callback.host.showError(error);
        }
    }
}
