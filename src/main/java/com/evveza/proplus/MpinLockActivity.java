/*
 * Asks for a four-digit M-PIN and checks it through ApiService.verifyMpin. The result either opens
 * Home with the session marked unlocked, shows the server's reason, or logs out. A session that is
 * missing or invalid is sent to login as soon as the screen is created, before any PIN can be
 * typed. Both network callbacks return to the UI thread before touching views. Every way out
 * clears or closes the task, so Back cannot come back to this screen.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Lock screen HomeActivity opens while M-PIN is on and this session is not yet unlocked. The
 * M-PIN is checked by the server (verify_mpin); a right one marks the session unlocked
 * (AppConfig.setMpinUnlocked) and opens Home, a wrong one says so. "Forgot M-PIN" logs out.
 */
public class MpinLockActivity extends AppCompatActivity {

    private static final String TAG = "MpinLockActivity";

    private EditText etMpin;
    private TextView tvError;
    private Button btnUnlock;
    private ProgressBar progress;
    private AuthManager authManager;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context in the user's chosen locale before any resources are read.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin_lock);
        authManager = AuthManager.getInstance(this);

        etMpin = findViewById(R.id.et_mpin);
        tvError = findViewById(R.id.tv_mpin_error);
        btnUnlock = findViewById(R.id.btn_unlock);
        progress = findViewById(R.id.mpin_lock_progress);

        btnUnlock.setOnClickListener(v -> unlock());
        findViewById(R.id.tv_forgot_mpin).setOnClickListener(v -> logoutToLogin(null));

        // Runs after the views are bound, so the logout path can finish this screen straight away.
        if (!authManager.isLoggedIn() || !authManager.isSessionValid()) {
            logoutToLogin(null);
        }
    }

    private void unlock() {
        String mpin = etMpin.getText().toString().trim();
        // Exactly four digits after trimming; "123" or "12a4" fail here without a network call.
        if (!mpin.matches("\\d{4}")) {
            showError(getString(R.string.auth_invalid_mpin));
            return;
        }
        // The button stays disabled until an answer arrives, so a second tap can't send a second
        // check.
        setBusy(true);
        tvError.setVisibility(View.GONE);
        ApiService.getInstance(this).verifyMpin(authManager.getSessionToken(), mpin, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The typed PIN is captured so that, once the server accepts it, the same value is
                // what gets stored.
                runOnUiThread(() -> onVerifyResponse(response, mpin));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    setBusy(false);
                    showError(error);
                });
            }
        });
    }

    private void onVerifyResponse(JSONObject response, String mpin) {
        setBusy(false);
        // Only an explicit auth false means the session expired; an answer with no auth key falls
        // through to the success test.
        if (response.has("auth") && !response.optBoolean("auth", true)) {
            logoutToLogin(getString(R.string.auth_session_expired));
            return;
        }
        if (!LoginActivity.isSuccess(response)) {
            // A wrong PIN clears the field so the next attempt starts empty.
            etMpin.setText("");
            showError(LoginActivity.messageOf(response, getString(R.string.auth_mpin_wrong)));
            return;
        }
        // Stores the PIN the server just accepted, with the second argument true, before marking
        // this session unlocked.
        authManager.setMpin(mpin, true);
        AppConfig.getInstance(this).setMpinUnlocked(true);
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task removes this lock screen, so Back from Home does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void logoutToLogin(String message) {
        if (message != null) {
            // The message is only logged; the user just lands on the login screen.
            Log.w(TAG, message);
        }
        authManager.logout();
        // The unlock flag is reset so the next session must pass this lock again.
        AppConfig.getInstance(this).setMpinUnlocked(false);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setBusy(boolean busy) {
        // The progress bar and the disabled button always change together.
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnUnlock.setEnabled(!busy);
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The lock can't be stepped around: Back leaves the app.
        finishAffinity();
    }
}
