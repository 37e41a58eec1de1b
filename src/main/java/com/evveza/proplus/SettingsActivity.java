/*
 * Settings screen. onCreate fills the name from AuthManager and the contact text from AppConfig,
 * and starts an asynchronous fetch that fills the e-mail field. The profile and idea buttons each
 * check their input, get a token through session(), show the loading view and call ApiService.
 * Their callbacks post to the UI thread, where showResult dismisses the loading view and shows a
 * toast. A language change goes from a list dialog to a confirmation dialog handled by
 * DialogClickHandler case 12, and then to onSettingsDialogClicked. That method saves the choice
 * and recreates the activity, so attachBaseContext applies the new locale.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.common.DialogClickHandler;

import org.json.JSONObject;

/**
 * Settings: app language (saved and applied by LocaleHelper), notification settings, profile
 * (ApiService.updateProfile), the idea box (ApiService.submitIdea) and the support contact.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Shown as the dialog items and passed by name to LocaleHelper; the dialog's index picks the
     * name.
     */
    private static final String[] LANGUAGES = {
            "English", "Hindi", "Urdu", "Kannada", "Tamil", "Telugu", "Marathi", "Gujarati"};

    private TextView languageRow;
    private EditText nameInput;
    private EditText emailInput;
    private EditText ideaInput;
    private LoadingHelper loadingHelper;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        languageRow = findViewById(R.id.settings_language);
        nameInput = findViewById(R.id.settings_name);
        emailInput = findViewById(R.id.settings_email);
        ideaInput = findViewById(R.id.settings_idea);
        loadingHelper = new LoadingHelper(this);

        // Shows the label followed by the saved language.
        languageRow.setText(getString(R.string.pages_settings_language) + ": " + LocaleHelper.getSavedLanguage(this));
        languageRow.setOnClickListener(v -> chooseLanguage());
        findViewById(R.id.settings_notifications).setOnClickListener(
                v -> startActivity(new Intent(this, NotificationSettingsActivity.class)));
        findViewById(R.id.btn_save_profile).setOnClickListener(v -> saveProfile());
        findViewById(R.id.btn_submit_idea).setOnClickListener(v -> submitIdea());

        String userName = AuthManager.getInstance(this).getUserName();
        // Prefilled only when AuthManager has a name, so the field otherwise keeps its layout
        // default.
        if (userName != null) nameInput.setText(userName);
        loadEmail();
        ((TextView) findViewById(R.id.settings_contact)).setText(contactDetails(this));
    }

    /** Fills the e-mail field from home2's user data, so a save that changes only the name keeps it. */
    private void loadEmail() {
        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        // With no session the fetch is skipped silently; session() is not used here, so no toast
        // appears.
        if (sessionToken == null || sessionToken.isEmpty()) return;
        ApiService.getInstance(this).getHome2Data(sessionToken, "", "", new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String email = PagesJson.text(response.optJSONObject("user"), "email");
                runOnUiThread(() -> {
                    // Fills the field only while it is still empty, so text the user typed before
                    // the answer arrived is kept.
                    if (emailInput.length() == 0) emailInput.setText(email);
                });
            }

            // Errors are ignored; the field simply stays as it is.
            @Override
            public void onError(String error) {
            }
        });
    }

    private void chooseLanguage() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.pages_settings_language))
                .setItems(LANGUAGES, (dialog, which) -> confirmLanguage(LANGUAGES[which]))
                .show();
    }

    private void confirmLanguage(String language) {
        // One handler serves both buttons; onSettingsDialogClicked tells them apart by which.
        DialogClickHandler handler = new DialogClickHandler(this, language, 12);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.pages_settings_language_confirm, language))
                .setPositiveButton(getString(R.string.pages_yes), handler)
                .setNegativeButton(getString(R.string.pages_no), handler)
                .show();
    }

    /** Entry point of DialogClickHandler case 12: the language confirmation's buttons. */
    public static void onSettingsDialogClicked(SettingsActivity activity, String language, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any button other than Yes only dismisses the dialog, so the saved language is unchanged.
        if (which != DialogInterface.BUTTON_POSITIVE) return;
        LocaleHelper.saveLanguage(activity, language, LocaleHelper.getLanguageCode(language));
        // recreate builds a new instance, whose attachBaseContext applies the just-saved language.
        activity.recreate();
    }

    private void saveProfile() {
        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        // The name is required, but the e-mail may be sent empty.
        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.pages_settings_name_hint));
            return;
        }
        String sessionToken = session();
        // session() has already shown the login-required toast.
        if (sessionToken == null) return;
        loadingHelper.showWithMessage(getString(R.string.pages_loading), true);
        ApiService.getInstance(this).updateProfile(sessionToken, name, email, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    // On success the stored session is rewritten with the new name and the
                    // existing token, id and mobile, so later getUserName calls return the updated
                    // name.
                    boolean ok = !PagesJson.failed(response);
                    if (ok) {
                        AuthManager auth = AuthManager.getInstance(SettingsActivity.this);
                        auth.saveSession(auth.getSessionToken(), auth.getUserId(), name, auth.getMobileNumber());
                    }
                    // Shows the server's message, else a fallback that matches the outcome.
                    showResult(PagesJson.message(response, ok ? "Profile updated" : "Profile update failed"));
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showResult(error));
            }
        });
    }

    private void submitIdea() {
        String idea = ideaInput.getText().toString().trim();
        if (idea.isEmpty()) {
            ideaInput.setError(getString(R.string.pages_settings_idea_hint));
            return;
        }
        String sessionToken = session();
        if (sessionToken == null) return;
        loadingHelper.showWithMessage(getString(R.string.pages_loading), true);
        ApiService.getInstance(this).submitIdea(sessionToken, idea, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    boolean ok = !PagesJson.failed(response);
                    // The idea text is cleared only on success, so a failed submission can be
                    // retried without retyping.
                    if (ok) ideaInput.setText("");
                    showResult(PagesJson.message(response, ok ? "Idea submitted" : "Could not submit idea"));
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showResult(error));
            }
        });
    }

    /**
     * Returns null after a toast when the token is missing or empty; callers stop on null.
     */
    private String session() {
        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, getString(R.string.pages_login_required), Toast.LENGTH_SHORT).show();
            return null;
        }
        return sessionToken;
    }

    private void showResult(String message) {
        loadingHelper.dismiss();
        // A null or empty message, for example an empty error string, is shown as "Network error".
        Toast.makeText(this, message == null || message.isEmpty() ? "Network error" : message, Toast.LENGTH_LONG).show();
    }

    /** The support e-mail, phone and address from AppConfig, one a line; "" when none is set. */
    static String contactDetails(Context context) {
        // Blank values are skipped and the others trimmed and joined by newlines; for example,
        // e-mail "E", an empty phone and address " A " give "E\nA".
        AppConfig config = AppConfig.getInstance(context);
        StringBuilder sb = new StringBuilder();
        for (String value : new String[] {config.getContactEmail(), config.getContactPhone(), config.getContactAddress()}) {
            if (value == null || value.trim().isEmpty()) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(value.trim());
        }
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy.
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }
}
