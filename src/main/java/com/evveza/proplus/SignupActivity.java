/*
 * Registration in two steps. Send OTP validates the form and requests an OTP; a successful answer
 * reveals the OTP field. Sign up validates again, requires the OTP field to be visible and filled,
 * and verifies the OTP; a successful answer makes onOtpResponse request register in turn. The
 * nested listeners post each answer or error to the UI thread through a CallbackRunner with a
 * numeric code, and their static handle methods route it to onOtpResponse, onRegisterResponse or
 * showError. setBusy disables both buttons while a request is in flight.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Registration: the form is checked, an OTP is sent to the mobile (sendOTP, type "register"),
 * the OTP is verified (verifyOTP) and the account is then created (register). When the register
 * answer carries a session the user goes straight home; otherwise to the login screen.
 */
public class SignupActivity extends AppCompatActivity {

    private static final String TAG = "SignupActivity";
    /**
     * The same type is used for sending and for verifying, so the OTP is checked against the
     * register purpose.
     */
    private static final String OTP_TYPE = "register";

    private EditText etName;
    private EditText etEmail;
    private EditText etMobile;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private EditText etReferral;
    private EditText etOtp;
    private Button btnSendOtp;
    private Button btnSignup;
    private LinearLayout layoutOtp;
    private ProgressBar progress;
    private ApiService apiService;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        apiService = ApiService.getInstance(this);

        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        etReferral = findViewById(R.id.et_referral);
        etOtp = findViewById(R.id.et_otp);
        btnSendOtp = findViewById(R.id.btn_send_otp);
        btnSignup = findViewById(R.id.btn_signup);
        layoutOtp = findViewById(R.id.layout_otp);
        progress = findViewById(R.id.signup_progress);

        btnSendOtp.setOnClickListener(v -> sendOtp());
        btnSignup.setOnClickListener(v -> verifyAndRegister());
        findViewById(R.id.tv_login).setOnClickListener(v -> finish());
    }

    private String text(EditText field) {
        return field.getText().toString().trim();
    }

    /** Checks every field; puts the error on the first bad one and returns false. */
    private boolean validateForm() {
        if (text(etName).isEmpty()) {
            return fail(etName, R.string.auth_enter_name);
        }
        String email = text(etEmail);
        // The e-mail is optional, but any text given must match the address pattern.
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return fail(etEmail, R.string.auth_invalid_email);
        }
        if (!LoginActivity.isValidMobile(text(etMobile))) {
            return fail(etMobile, R.string.auth_invalid_mobile);
        }
        // The password is not trimmed, so spaces count toward the 4-character minimum; for
        // example, "abc" fails while "abc " passes.
        if (etPassword.getText().toString().length() < 4) {
            return fail(etPassword, R.string.auth_password_short);
        }
        if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            return fail(etConfirmPassword, R.string.auth_password_mismatch);
        }
        return true;
    }

    /**
     * Always returns false, so callers can write return fail(...).
     */
    private boolean fail(EditText field, int message) {
        field.setError(getString(message));
        field.requestFocus();
        return false;
    }

    private void sendOtp() {
        if (!validateForm()) return;
        setBusy(true);
        // The mobile number is read now; the verify step reads it again, so both requests use the
        // number in the field at that moment.
        apiService.sendOtp(text(etMobile), OTP_TYPE, new SignupRequestListener(this, false));
    }

    private void verifyAndRegister() {
        if (!validateForm()) return;
        // A visible OTP layout is the only sign that a send succeeded, since onOtpResponse shows
        // it only then.
        if (layoutOtp.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, getString(R.string.auth_send_otp_first), Toast.LENGTH_SHORT).show();
            return;
        }
        if (text(etOtp).isEmpty()) {
            fail(etOtp, R.string.auth_enter_otp);
            return;
        }
        setBusy(true);
        // Revalidated, so fields edited after the OTP was sent are still checked before verifying.
        apiService.verifyOtp(text(etMobile), text(etOtp), OTP_TYPE, new SignupRequestListener(this, true));
    }

    /** Answer to sendOTP (verify == false) or verifyOTP (verify == true). */
    private void onOtpResponse(JSONObject response, boolean verify) {
        setBusy(false);
        // Uses the server's message, else a fallback that names the failed step.
        if (!LoginActivity.isSuccess(response)) {
            showError(LoginActivity.messageOf(response, verify ? "OTP verification failed" : "Could not send OTP"));
            return;
        }
        if (!verify) {
            layoutOtp.setVisibility(View.VISIBLE);
            etOtp.requestFocus();
            Toast.makeText(this, LoginActivity.messageOf(response, getString(R.string.auth_otp_sent)), Toast.LENGTH_SHORT).show();
            return;
        }
        // Busy again because register is a second request; the buttons stay disabled until it
        // answers.
        setBusy(true);
        String email = text(etEmail);
        String referral = text(etReferral);
        // The password is sent untrimmed, the same text that validateForm measured.
        apiService.register(text(etName), email, text(etMobile), etPassword.getText().toString(),
                referral, LoginActivity.deviceId(this), LoginActivity.deviceInfo(), new SignupResponseListener(this));
    }

    private void onRegisterResponse(JSONObject response) {
        setBusy(false);
        if (!LoginActivity.isSuccess(response)) {
            showError(LoginActivity.messageOf(response, "Registration failed"));
            return;
        }
        Toast.makeText(this, LoginActivity.messageOf(response, "Registration successful"), Toast.LENGTH_SHORT).show();
        // True means storeSessionAndGoHome has already moved on with a session; otherwise the user
        // goes to login with the mobile number filled in.
        if (LoginActivity.storeSessionAndGoHome(this, response, text(etMobile))) {
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("mobile", text(etMobile));
        // CLEAR_TOP brings back a LoginActivity already in the task and closes the activities
        // above it, not stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnSendOtp.setEnabled(!busy);
        btnSignup.setEnabled(!busy);
    }

    private void showError(String message) {
        // Re-enables the buttons, so after any failure the user can retry either step.
        setBusy(false);
        Log.e(TAG, "Error: " + message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** register: CallbackRunner 1 (answer) / 0 (error). */
    public static class SignupResponseListener implements ApiService.ApiCallback {
        private final SignupActivity activity;

        SignupResponseListener(SignupActivity activity) {
            this.activity = activity;
        }

        /**
         * Static entry points for CallbackRunner; they run on the UI thread that runOnUiThread
         * posted to.
         */
        public static void handleResponse(SignupResponseListener cb, JSONObject response) {
            cb.activity.onRegisterResponse(response);
        }

        public static void handleError(SignupResponseListener cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Posted to the UI thread because onRegisterResponse and showError change views.
            activity.runOnUiThread(new CallbackRunner(this, response, 1));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new CallbackRunner(this, error, 0));
        }
    }

    /** sendOTP / verifyOTP of the mobile: CallbackRunner 2 (answer) / 3 (error). */
    public static class SignupRequestListener implements ApiService.ApiCallback {
        private final SignupActivity activity;
        /**
         * Carried with each request, so the answer knows which step it closes: false for send,
         * true for verify.
         */
        private final boolean verify;

        SignupRequestListener(SignupActivity activity, boolean verify) {
            this.activity = activity;
            this.verify = verify;
        }

        /**
         * Passes the listener's own verify flag, so a verify answer goes on to register and a send
         * answer reveals the OTP field.
         */
        public static void handleResponse(SignupRequestListener cb, JSONObject response) {
            cb.activity.onOtpResponse(response, cb.verify);
        }

        public static void handleError(SignupRequestListener cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new CallbackRunner(this, response, 2));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new CallbackRunner(this, error, 3));
        }
    }
}
