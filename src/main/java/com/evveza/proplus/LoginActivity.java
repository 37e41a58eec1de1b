/*
 * Signs a user in with mobile and password, or with an OTP sent to the mobile, and holds static
 * answer checks the other account screens share. Each request disables the form through setBusy
 * and passes a callback object to ApiService. That object posts an ActivityCallbackTask (or
 * TargetDispatchTask) with a numeric kind to the UI thread, and its static handleResponse and
 * handleError methods forward to the activity. A good answer goes through storeSessionAndGoHome,
 * which saves the session, the admin flag and the M-PIN state, then replaces the task with
 * HomeActivity. A config request made in onCreate refreshes whether signup is offered.
 */
package com.evveza.proplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
 * Mobile + password login (or login with an OTP sent to the mobile). A good answer stores the
 * session in AuthManager (the "user_session" preferences) and opens HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    private EditText etMobile;
    private EditText etPassword;
    private EditText etOtp;
    private Button btnLogin;
    private Button btnSendOtp;
    private Button btnVerifyOtp;
    private LinearLayout layoutOtp;
    private ProgressBar progress;
    private TextView tvSignup;
    private ApiService apiService;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        apiService = ApiService.getInstance(this);

        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        etOtp = findViewById(R.id.et_otp);
        btnLogin = findViewById(R.id.btn_login);
        btnSendOtp = findViewById(R.id.btn_send_otp);
        btnVerifyOtp = findViewById(R.id.btn_verify_otp);
        layoutOtp = findViewById(R.id.layout_otp);
        progress = findViewById(R.id.login_progress);
        tvSignup = findViewById(R.id.tv_signup);

        // An optional mobile extra pre-fills the field.
        String mobile = getIntent().getStringExtra("mobile");
        if (mobile != null) {
            etMobile.setText(mobile);
        }

        btnLogin.setOnClickListener(v -> attemptLogin());
        btnSendOtp.setOnClickListener(v -> sendLoginOtp());
        btnVerifyOtp.setOnClickListener(v -> verifyLoginOtp());
        findViewById(R.id.tv_forgot_password).setOnClickListener(v ->
                startActivity(new Intent(this, ForgotPasswordActivity.class)));
        tvSignup.setOnClickListener(v -> startActivity(new Intent(this, SignupActivity.class)));

        // The signup link shows only while the server takes new registrations.
        applyRegistrationFlag(AppConfig.getInstance(this).getNewRegistration());
        // The cached flag is applied first, so the link is right before any network answer; the
        // get_config answer then updates AppConfig and applies the flag again.
        apiService.getConfig(1, AppConfig.getInstance(this).getSettingHash(), new AppConfigCallback(this));
    }

    private void applyRegistrationFlag(String flag) {
        // Only the exact text "0" hides signup; null, empty or any other value shows it.
        tvSignup.setVisibility("0".equals(flag) ? View.GONE : View.VISIBLE);
    }

    // ---- checks shared by the account screens ---------------------------------------------

    /** A server answer counts as good when "success" (or "status") is true. */
    static boolean isSuccess(JSONObject response) {
        // success decides whenever it is present, even when it is false and status is true; status
        // is read only when success is absent. A null answer, or one with neither key, gives
        // false.
        if (response == null) return false;
        if (response.has("success")) return response.optBoolean("success", false);
        return response.optBoolean("status", false);
    }

    /** The server's own text for an answer: message, msg or error. */
    static String messageOf(JSONObject response, String fallback) {
        if (response == null) return fallback;
        // Keys are tried in order, so {"msg":"x","error":"y"} gives "x"; the text "null" is
        // skipped like an empty string.
        for (String key : new String[]{"message", "msg", "error"}) {
            String value = response.optString(key, "");
            if (!value.isEmpty() && !"null".equals(value)) return value;
        }
        return fallback;
    }

    /** First non-empty value among the keys, at the top level or under "data". */
    static String field(JSONObject response, String... keys) {
        JSONObject data = response.optJSONObject("data");
        // Every key is tried at the top level before data is searched. Example: for keys (session,
        // token), {"token":"t","data":{"session":"s"}} gives "t". A missing data object is
        // skipped.
        for (JSONObject source : new JSONObject[]{response, data}) {
            if (source == null) continue;
            for (String key : keys) {
                String value = source.optString(key, "");
                if (!value.isEmpty() && !"null".equals(value)) return value;
            }
        }
        return "";
    }

    static boolean isValidMobile(String mobile) {
        // matches needs the whole string to be exactly ten digits 0-9, so spaces or a country
        // prefix fail; callers trim the input first.
        return mobile.matches("\\d{10}");
    }

    @SuppressLint("HardwareIds")
    static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string, so the request always gets a string.
        return id == null ? "" : id;
    }

    static String deviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Stores the session a login, OTP login, signup or password reset answer carries and opens
     * Home. Returns false when the answer holds no session token.
     */
    static boolean storeSessionAndGoHome(AppCompatActivity activity, JSONObject response, String mobile) {
        // The token is looked for under session, session_token and then token. Without one nothing
        // is saved, and the caller shows its own error.
        String token = field(response, "session", "session_token", "token");
        if (token.isEmpty()) return false;
        String userId = field(response, "user_id", "id");
        String name = field(response, "name", "user_name");
        String userMobile = field(response, "mobile");
        AuthManager auth = AuthManager.getInstance(activity);
        // When the answer has no mobile, the number the user typed is stored.
        auth.saveSession(token, userId, name, userMobile.isEmpty() ? mobile : userMobile);
        SharedPreferences prefs = activity.getSharedPreferences("user_session", MODE_PRIVATE);
        // is_admin is true only for "true" or "1"; anything else, absence included, stores false,
        // so every login overwrites the previous flag.
        prefs.edit().putBoolean("is_admin", "true".equals(field(response, "is_admin")) || "1".equals(field(response, "is_admin"))).apply();
        // The server says whether this account has an M-PIN; the lock screen asks for it on later
        // starts. This login itself proved the user, so this session counts as unlocked.
        String mpinEnabled = field(response, "mpin_enabled", "mpin_set");
        // Acts only when the server reports the flag: enabled keeps the locally stored M-PIN,
        // disabled clears it to empty. Without the field the stored M-PIN state is left as it was.
        if (!mpinEnabled.isEmpty()) {
            boolean enabled = "true".equals(mpinEnabled) || "1".equals(mpinEnabled);
            auth.setMpin(enabled ? auth.getMpin() : "", enabled);
        }
        AppConfig.getInstance(activity).setMpinUnlocked(true);
        Intent intent = new Intent(activity, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back from Home
        // cannot return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    // ---- password login --------------------------------------------------------------------

    private void attemptLogin() {
        // The mobile is trimmed but the password is not, so the password is sent exactly as typed.
        String mobile = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Checks stop at the first bad field, which gets an error mark and focus, and the server
        // is not called.
        if (!isValidMobile(mobile)) {
            etMobile.setError(getString(R.string.auth_invalid_mobile));
            etMobile.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.auth_enter_password));
            etPassword.requestFocus();
            return;
        }
        // The busy state blocks a second tap until the callback's handler clears it.
        setBusy(true);
        apiService.login(mobile, password, deviceId(this), deviceInfo(), new LoginCallback(this, mobile));
    }

    private void onLoginResponse(JSONObject response, String mobile) {
        setBusy(false);
        // Both checks must pass: an answer marked successful but carrying no session token still
        // ends in showError.
        if (isSuccess(response) && storeSessionAndGoHome(this, response, mobile)) {
            Toast.makeText(this, messageOf(response, getString(R.string.auth_login_success)), Toast.LENGTH_SHORT).show();
            return;
        }
        showError(messageOf(response, "Login failed"));
    }

    // ---- OTP login -------------------------------------------------------------------------

    private void sendLoginOtp() {
        String mobile = etMobile.getText().toString().trim();
        if (!isValidMobile(mobile)) {
            etMobile.setError(getString(R.string.auth_invalid_mobile));
            etMobile.requestFocus();
            return;
        }
        setBusy(true);
        // The purpose "login" is sent here and again on verify.
        apiService.sendOtp(mobile, "login", new SendOtpCallback(this));
    }

    private void onOtpSent(JSONObject response) {
        setBusy(false);
        if (!isSuccess(response)) {
            showError(messageOf(response, "Could not send OTP"));
            return;
        }
        // The OTP entry is revealed only after the server confirms the send.
        layoutOtp.setVisibility(View.VISIBLE);
        etOtp.requestFocus();
        Toast.makeText(this, messageOf(response, getString(R.string.auth_otp_sent)), Toast.LENGTH_SHORT).show();
    }

    private void verifyLoginOtp() {
        String mobile = etMobile.getText().toString().trim();
        String otp = etOtp.getText().toString().trim();
        // The mobile is checked again because it may have been edited after the OTP was sent;
        // unlike the other checks, this one does not move focus.
        if (!isValidMobile(mobile)) {
            etMobile.setError(getString(R.string.auth_invalid_mobile));
            return;
        }
        if (otp.isEmpty()) {
            etOtp.setError(getString(R.string.auth_enter_otp));
            etOtp.requestFocus();
            return;
        }
        setBusy(true);
        apiService.verifyOtp(mobile, otp, "login", new VerifyOtpCallback(this, mobile));
    }

    private void onOtpVerified(JSONObject response, String mobile) {
        setBusy(false);
        // On success Home opens with no toast, unlike the password login.
        if (isSuccess(response) && storeSessionAndGoHome(this, response, mobile)) {
            return;
        }
        showError(messageOf(response, "OTP verification failed"));
    }

    /**
     * All three buttons toggle together, so no second login or OTP request can start from this
     * screen while one is pending.
     */
    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnLogin.setEnabled(!busy);
        btnSendOtp.setEnabled(!busy);
        btnVerifyOtp.setEnabled(!busy);
    }

    private void showError(String message) {
        // Clearing busy here lets every error path re-enable the form.
        setBusy(false);
        Log.e(TAG, "Error: " + message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // ---- callbacks (posted to the UI thread through the merged dispatchers) ----------------

    /** login: ActivityCallbackTask 23 (answer) / 24 (error). */
    public static class LoginCallback implements ApiService.ApiCallback {
        private final LoginActivity activity;
        /**
         * The typed mobile is kept so storeSessionAndGoHome can use it when the answer carries
         * none.
         */
        private final String mobile;

        LoginCallback(LoginActivity activity, String mobile) {
            this.activity = activity;
            this.mobile = mobile;
        }

        /**
         * These static entry points run on the UI thread after the posted task and reach the
         * activity's private handlers.
         */
        public static void handleResponse(LoginCallback cb, JSONObject response) {
            cb.activity.onLoginResponse(response, cb.mobile);
        }

        public static void handleError(LoginCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Both answers go through runOnUiThread, so every view change happens on the main
            // thread, whatever thread ApiService answers on.
            activity.runOnUiThread(new ActivityCallbackTask(23, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new ActivityCallbackTask(24, this, error));
        }
    }

    /** sendOTP for an OTP login: ActivityCallbackTask 26 (answer) / 25 (error). */
    public static class SendOtpCallback implements ApiService.ApiCallback {
        private final LoginActivity activity;

        SendOtpCallback(LoginActivity activity) {
            this.activity = activity;
        }

        public static void handleResponse(SendOtpCallback cb, JSONObject response) {
            cb.activity.onOtpSent(response);
        }

        public static void handleError(SendOtpCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new ActivityCallbackTask(26, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new ActivityCallbackTask(25, this, error));
        }
    }

    /** verifyOTP for an OTP login: ActivityCallbackTask 28 (answer) / 27 (error). */
    public static class VerifyOtpCallback implements ApiService.ApiCallback {
        private final LoginActivity activity;
        /**
         * The mobile travels with the verify request, so the session is saved with the number the
         * OTP was sent for.
         */
        private final String mobile;

        VerifyOtpCallback(LoginActivity activity, String mobile) {
            this.activity = activity;
            this.mobile = mobile;
        }

        public static void handleResponse(VerifyOtpCallback cb, JSONObject response) {
            cb.activity.onOtpVerified(response, cb.mobile);
        }

        public static void handleError(VerifyOtpCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new ActivityCallbackTask(28, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new ActivityCallbackTask(27, this, error));
        }
    }

    /** get_config, for the new_registration flag: ActivityCallbackTask 29 (answer) / TargetDispatchTask 0 (error). */
    public static class AppConfigCallback implements ApiService.ApiCallback {
        private final LoginActivity activity;

        AppConfigCallback(LoginActivity activity) {
            this.activity = activity;
        }

        public static void handleResponse(AppConfigCallback cb, JSONObject response) {
            // The whole answer is stored first, then the flag is read back from AppConfig, so the
            // link follows the stored value.
            AppConfig config = AppConfig.getInstance(cb.activity);
            config.updateConfigData(response);
            cb.activity.applyRegistrationFlag(config.getNewRegistration());
        }

        public static void handleError(AppConfigCallback cb, String error) {
            // The login form works without the config; only the signup link keeps its last state.
            Log.w(TAG, "Config not loaded: " + error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new ActivityCallbackTask(29, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new TargetDispatchTask(0, this, error));
        }
    }
}
