/*
 * Manages the user's four-digit M-PIN against the server and mirrors the outcome into AuthManager
 * and AppConfig. onCreate first shows the locally stored state, then asks the server for
 * mpin_status and lets that answer decide the screen. Save and verify check the input, send
 * set_mpin, update_mpin or verify_mpin, and disable both buttons until the answer returns. Each
 * request gets its own callback object, which carries the typed M-PIN and hands the answer back
 * through a numbered dispatch task. An answer with auth:false logs the user out and replaces the
 * task with the login screen.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * M-PIN settings: shows whether an M-PIN is set (mpin_status), sets one (set_mpin), changes it
 * (update_mpin, needs the current one) and verifies it (verify_mpin). A saved M-PIN turns the
 * lock screen on (AuthManager.setMpin(mpin, true)).
 */
public class MPinActivity extends AppCompatActivity {

    private static final String TAG = "MPinActivity";

    private TextView tvStatus;
    private EditText etCurrentMpin;
    private EditText etNewMpin;
    private EditText etConfirmMpin;
    private EditText etVerifyMpin;
    private Button btnSave;
    private Button btnVerify;
    private LinearLayout layoutVerify;
    private ProgressBar progress;
    private ApiService apiService;
    private AuthManager authManager;
    /**
     * Last M-PIN state shown by showStatus. It decides whether saveMpin requires the current M-PIN
     * and calls update_mpin, or calls set_mpin.
     */
    private boolean mpinSet;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        apiService = ApiService.getInstance(this);
        authManager = AuthManager.getInstance(this);

        tvStatus = findViewById(R.id.tv_mpin_status);
        etCurrentMpin = findViewById(R.id.et_current_mpin);
        etNewMpin = findViewById(R.id.et_new_mpin);
        etConfirmMpin = findViewById(R.id.et_confirm_mpin);
        etVerifyMpin = findViewById(R.id.et_verify_mpin);
        btnSave = findViewById(R.id.btn_save_mpin);
        btnVerify = findViewById(R.id.btn_verify_mpin);
        layoutVerify = findViewById(R.id.layout_verify);
        progress = findViewById(R.id.mpin_progress);

        // Listeners are attached before the login check, but the early return on an expired
        // session finishes the screen anyway.
        btnSave.setOnClickListener(v -> saveMpin());
        btnVerify.setOnClickListener(v -> verifyMpin());

        if (!authManager.isLoggedIn()) {
            sessionExpired();
            return;
        }
        // Shows the locally remembered state at once, so the screen is not blank while loadStatus
        // waits on the server.
        showStatus(authManager.isMpinEnabled());
        loadStatus();
    }

    private void loadStatus() {
        setBusy(true);
        apiService.getMpinStatus(authManager.getSessionToken(), new MpinStatusCallback(this));
    }

    private void onStatus(JSONObject response) {
        setBusy(false);
        if (isExpired(response)) return;
        if (!LoginActivity.isSuccess(response)) {
            showError(LoginActivity.messageOf(response, "Could not load M-PIN status"));
            return;
        }
        // Only "true" or "1" counts as set. An empty, missing or other value means not set.
        String set = LoginActivity.field(response, "mpin_set", "is_set", "mpin_enabled");
        boolean isSet = "true".equals(set) || "1".equals(set);
        // The server has no M-PIN but this device still has the lock on, so the local M-PIN is
        // cleared and the lock turned off to match.
        if (!isSet && authManager.isMpinEnabled()) {
            authManager.setMpin("", false);
        }
        showStatus(isSet);
    }

    private void showStatus(boolean isSet) {
        mpinSet = isSet;
        tvStatus.setText(getString(isSet ? R.string.auth_mpin_status_set : R.string.auth_mpin_status_not_set));
        etCurrentMpin.setVisibility(isSet ? View.VISIBLE : View.GONE);
        layoutVerify.setVisibility(isSet ? View.VISIBLE : View.GONE);
        btnSave.setText(getString(isSet ? R.string.auth_change_mpin : R.string.auth_set_mpin));
    }

    /**
     * The whole string must be exactly four digits: "0427" passes, while "427", "12345" and "12a4"
     * fail.
     */
    private static boolean isMpin(String value) {
        return value.matches("\\d{4}");
    }

    private void saveMpin() {
        String current = etCurrentMpin.getText().toString().trim();
        String mpin = etNewMpin.getText().toString().trim();
        // Fields are checked in order: current (only when an M-PIN exists), then new, then
        // confirmation. Only the first failing field gets the error and the focus.
        if (mpinSet && !isMpin(current)) {
            etCurrentMpin.setError(getString(R.string.auth_invalid_mpin));
            etCurrentMpin.requestFocus();
            return;
        }
        if (!isMpin(mpin)) {
            etNewMpin.setError(getString(R.string.auth_invalid_mpin));
            etNewMpin.requestFocus();
            return;
        }
        if (!mpin.equals(etConfirmMpin.getText().toString().trim())) {
            etConfirmMpin.setError(getString(R.string.auth_mpin_mismatch));
            etConfirmMpin.requestFocus();
            return;
        }
        setBusy(true);
        String token = authManager.getSessionToken();
        // The state shown on screen picks the endpoint. update_mpin also needs the current M-PIN.
        if (mpinSet) {
            apiService.updateMpin(token, current, mpin, new MpinResetCallback(this, mpin));
        } else {
            apiService.setMpin(token, mpin, new MpinResetCallback(this, mpin));
        }
    }

    private void onMpinSaved(JSONObject response, String mpin) {
        setBusy(false);
        if (isExpired(response)) return;
        if (!LoginActivity.isSuccess(response)) {
            showError(LoginActivity.messageOf(response, "Could not save M-PIN"));
            return;
        }
        // The new M-PIN comes from the callback that captured it at request time, not from the
        // field, which may have been edited since.
        authManager.setMpin(mpin, true);
        // The user has just typed it, so this session stays unlocked.
        AppConfig.getInstance(this).setMpinUnlocked(true);
        // Fields are cleared only after success. A failure leaves the input in place for another
        // try.
        etCurrentMpin.setText("");
        etNewMpin.setText("");
        etConfirmMpin.setText("");
        Toast.makeText(this, LoginActivity.messageOf(response, getString(R.string.auth_mpin_saved)), Toast.LENGTH_SHORT).show();
        showStatus(true);
    }

    private void verifyMpin() {
        String mpin = etVerifyMpin.getText().toString().trim();
        if (!isMpin(mpin)) {
            etVerifyMpin.setError(getString(R.string.auth_invalid_mpin));
            etVerifyMpin.requestFocus();
            return;
        }
        setBusy(true);
        apiService.verifyMpin(authManager.getSessionToken(), mpin, new MpinVerifyCallback(this, mpin));
    }

    private void onMpinVerified(JSONObject response, String mpin) {
        setBusy(false);
        if (isExpired(response)) return;
        if (!LoginActivity.isSuccess(response)) {
            showError(LoginActivity.messageOf(response, getString(R.string.auth_mpin_wrong)));
            return;
        }
        // A verified M-PIN is saved locally and turns the lock on, even if only the server had it
        // before.
        authManager.setMpin(mpin, true);
        AppConfig.getInstance(this).setMpinUnlocked(true);
        etVerifyMpin.setText("");
        Toast.makeText(this, LoginActivity.messageOf(response, getString(R.string.auth_mpin_verified)), Toast.LENGTH_SHORT).show();
    }

    /** An answer with auth:false means the session ended: log out and go to the login screen. */
    private boolean isExpired(JSONObject response) {
        // A missing "auth" key or a null answer does not count as expired, because optBoolean
        // defaults to true.
        if (response != null && response.has("auth") && !response.optBoolean("auth", true)) {
            sessionExpired();
            return true;
        }
        return false;
    }

    private void sessionExpired() {
        Toast.makeText(this, getString(R.string.auth_session_expired), Toast.LENGTH_LONG).show();
        authManager.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task means Back cannot return to this screen or to others behind it after
        // logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Both buttons are disabled while any request runs, so save and verify cannot overlap. Each
     * answer handler and showError re-enable them.
     */
    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnSave.setEnabled(!busy);
        btnVerify.setEnabled(!busy);
    }

    /**
     * Also clears the busy state, so a callback that only reports an error leaves the buttons
     * usable.
     */
    private void showError(String message) {
        setBusy(false);
        Log.e(TAG, "Error: " + message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** verify_mpin: ApiCallbackTask 5 (answer, with the M-PIN typed) / TargetDispatchTask 1 (error). */
    public static class MpinVerifyCallback implements ApiService.ApiCallback {
        private final MPinActivity activity;
        private final String mpin;

        MpinVerifyCallback(MPinActivity activity, String mpin) {
            this.activity = activity;
            this.mpin = mpin;
        }

        /**
         * Static entry points let the dispatch tasks reach the activity's private handlers.
         */
        public static void handleResponse(MpinVerifyCallback cb, JSONObject response, String mpin) {
            cb.activity.onMpinVerified(response, mpin);
        }

        public static void handleError(MpinVerifyCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The typed M-PIN travels with the task, so onMpinVerified can store exactly what the
            // server checked.
            activity.runOnUiThread(new ApiCallbackTask(this, response, mpin, 5));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new TargetDispatchTask(1, this, error));
        }
    }

    /** mpin_status: TargetDispatchTask 2 (answer) / 3 (error). */
    public static class MpinStatusCallback implements ApiService.ApiCallback {
        private final MPinActivity activity;

        MpinStatusCallback(MPinActivity activity) {
            this.activity = activity;
        }

        public static void handleResponse(MpinStatusCallback cb, JSONObject response) {
            cb.activity.onStatus(response);
        }

        public static void handleError(MpinStatusCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new TargetDispatchTask(2, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new TargetDispatchTask(3, this, error));
        }
    }

    /** set_mpin / update_mpin: ApiCallbackTask 6 (answer, with the new M-PIN) / TargetDispatchTask 4 (error). */
    public static class MpinResetCallback implements ApiService.ApiCallback {
        private final MPinActivity activity;
        private final String mpin;

        MpinResetCallback(MPinActivity activity, String mpin) {
            this.activity = activity;
            this.mpin = mpin;
        }

        public static void handleResponse(MpinResetCallback cb, JSONObject response, String mpin) {
            cb.activity.onMpinSaved(response, mpin);
        }

        public static void handleError(MpinResetCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Code 6 leads to onMpinSaved with the M-PIN captured when set_mpin or update_mpin was
            // sent.
            activity.runOnUiThread(new ApiCallbackTask(this, response, mpin, 6));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new TargetDispatchTask(4, this, error));
        }
    }
}
