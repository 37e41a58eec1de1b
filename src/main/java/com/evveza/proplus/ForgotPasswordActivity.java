/*
 * Resets a forgotten password in three steps on one screen: it sends an OTP to a validated mobile
 * number, verifies that OTP to get a session, and then submits a new password together with the
 * session and the OTP. Each network answer comes back through a small callback object that posts
 * to the UI thread and hands the result to a private step method on the activity. The step methods
 * share three fields, and each step refuses to run until the one before it has filled its field.
 * After the password update succeeds, the activity logs in with the new password. If that login
 * fails or errors, the login screen opens with the mobile number filled in.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Password reset: mobile → OTP (forgotOTP, resend possible) → verifyForgotOTP, whose answer
 * carries a session → new password (updatePassword with that session and the OTP). Afterwards
 * the user logs in with the new password (PasswordResetCallback); if that fails, the login
 * screen opens with the mobile filled in.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = "ForgotPassword";

    private EditText etMobile;
    private EditText etOtp;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private Button btnSendOtp;
    private Button btnVerifyOtp;
    private Button btnResetPassword;
    private LinearLayout layoutOtp;
    private LinearLayout layoutNewPassword;
    private ProgressBar progress;
    private ApiService apiService;

    /** The number the OTP went to, and the session verifyForgotOTP gave for it. */
    private String otpMobile = "";
    /**
     * Blank until a verification succeeds. A new OTP blanks it again, so resetPassword only ever
     * uses a session that belongs to the latest OTP.
     */
    private String resetSession = "";
    private String verifiedOtp = "";

    @Override
    public void attachBaseContext(Context newBase) {
        // The context passed up is the one LocaleHelper.setLocale returns, so the strings on this
        // screen are resolved through it.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        apiService = ApiService.getInstance(this);

        etMobile = findViewById(R.id.et_mobile);
        etOtp = findViewById(R.id.et_otp);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        btnSendOtp = findViewById(R.id.btn_send_otp);
        btnVerifyOtp = findViewById(R.id.btn_verify_otp);
        btnResetPassword = findViewById(R.id.btn_reset_password);
        layoutOtp = findViewById(R.id.layout_otp);
        layoutNewPassword = findViewById(R.id.layout_new_password);
        progress = findViewById(R.id.forgot_progress);

        btnSendOtp.setOnClickListener(v -> sendOtp());
        // The resend link has its own listener class so it can reuse the number the first OTP went
        // to.
        findViewById(R.id.tv_resend_otp).setOnClickListener(new ResendOtpCallback(this));
        btnVerifyOtp.setOnClickListener(v -> verifyOtp());
        btnResetPassword.setOnClickListener(v -> resetPassword());
        findViewById(R.id.tv_back_login).setOnClickListener(v -> finish());
    }

    private void sendOtp() {
        String mobile = etMobile.getText().toString().trim();
        if (!LoginActivity.isValidMobile(mobile)) {
            etMobile.setError(getString(R.string.auth_invalid_mobile));
            etMobile.requestFocus();
            return;
        }
        // Disables the three buttons while the request runs, which prevents a second request on a
        // double tap.
        setBusy(true);
        // The callback captures the number that was sent. If the field is edited before the answer
        // arrives, otpMobile still records where the OTP went.
        apiService.sendForgotOtp(mobile, new SendOtpCallback(this, mobile));
    }

    private void onOtpSent(JSONObject response, String mobile) {
        setBusy(false);
        if (!LoginActivity.isSuccess(response)) {
            showError(LoginActivity.messageOf(response, "Could not send OTP"));
            return;
        }
        // Recording the number is what unlocks verifyOtp and resend. Clearing the session makes a
        // fresh OTP restart verification even if an earlier one had passed.
        otpMobile = mobile;
        resetSession = "";
        layoutOtp.setVisibility(View.VISIBLE);
        layoutNewPassword.setVisibility(View.GONE);
        etOtp.requestFocus();
        Toast.makeText(this, LoginActivity.messageOf(response, getString(R.string.auth_otp_sent)), Toast.LENGTH_SHORT).show();
    }

    private void verifyOtp() {
        String otp = etOtp.getText().toString().trim();
        if (otpMobile.isEmpty()) {
            Toast.makeText(this, getString(R.string.auth_send_otp_first), Toast.LENGTH_SHORT).show();
            return;
        }
        if (otp.isEmpty()) {
            etOtp.setError(getString(R.string.auth_enter_otp));
            etOtp.requestFocus();
            return;
        }
        setBusy(true);
        // The request uses the recorded number and not the current field text. The callback keeps
        // the OTP string so that exactly the verified code is stored.
        apiService.verifyForgotOtp(otpMobile, otp, new VerifyOtpCallback(this, otp));
    }

    private void onOtpVerified(JSONObject response, String otp) {
        setBusy(false);
        String session = LoginActivity.field(response, "session", "session_token", "token");
        // Both conditions are needed: a success reply with no session under any of the three keys
        // is treated as a failure, because the update step needs that session.
        if (!LoginActivity.isSuccess(response) || session.isEmpty()) {
            showError(LoginActivity.messageOf(response, "OTP verification failed"));
            return;
        }
        resetSession = session;
        verifiedOtp = otp;
        layoutOtp.setVisibility(View.GONE);
        layoutNewPassword.setVisibility(View.VISIBLE);
        etNewPassword.requestFocus();
    }

    private void resetPassword() {
        // The password is not trimmed, unlike the mobile and OTP fields, so spaces count toward
        // its length and must match the confirmation exactly.
        String password = etNewPassword.getText().toString();
        if (resetSession.isEmpty()) {
            Toast.makeText(this, getString(R.string.auth_send_otp_first), Toast.LENGTH_SHORT).show();
            return;
        }
        // The minimum length is four characters, so "abc" is rejected and "abcd" passes.
        if (password.length() < 4) {
            etNewPassword.setError(getString(R.string.auth_password_short));
            etNewPassword.requestFocus();
            return;
        }
        if (!password.equals(etConfirmPassword.getText().toString())) {
            etConfirmPassword.setError(getString(R.string.auth_password_mismatch));
            etConfirmPassword.requestFocus();
            return;
        }
        setBusy(true);
        apiService.updatePassword(password, resetSession, verifiedOtp, new ResetPasswordCallback(this, password));
    }

    private void onPasswordUpdated(JSONObject response, String password) {
        // The failure path clears busy through showError. On success, busy stays on through the
        // follow-up login until onLoginAfterReset clears it.
        if (!LoginActivity.isSuccess(response)) {
            showError(LoginActivity.messageOf(response, "Password update failed"));
            return;
        }
        Toast.makeText(this, LoginActivity.messageOf(response, getString(R.string.auth_password_updated)), Toast.LENGTH_SHORT).show();
        // Log straight in with the new password.
        apiService.login(otpMobile, password, LoginActivity.deviceId(this), LoginActivity.deviceInfo(),
                new PasswordResetCallback(this));
    }

    private void onLoginAfterReset(JSONObject response, String mobile) {
        setBusy(false);
        // Stays here only if the login reports success and storeSessionAndGoHome returns true. Any
        // other outcome falls through to the login screen.
        if (LoginActivity.isSuccess(response) && LoginActivity.storeSessionAndGoHome(this, response, mobile)) {
            return;
        }
        openLogin(mobile);
    }

    private void openLogin(String mobile) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("mobile", mobile);
        // Clearing the task means Back from the login screen does not return to this reset flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        // Only the three buttons are toggled. The resend and back links are not changed by this.
        btnSendOtp.setEnabled(!busy);
        btnVerifyOtp.setEnabled(!busy);
        btnResetPassword.setEnabled(!busy);
    }

    private void showError(String message) {
        // Every error path goes through here, so it also ends the busy state that the request
        // started.
        setBusy(false);
        Log.e(TAG, "Error: " + message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // ---- callbacks ---------------------------------------------------------------------------

    /** forgotOTP answer, with the mobile it went to: ApiCallbackTask 1 (answer) / 0 (error). */
    public static class OtpRequestCallback implements ApiService.ApiCallback {
        final ForgotPasswordActivity activity;
        final String mobile;

        OtpRequestCallback(ForgotPasswordActivity activity, String mobile) {
            this.activity = activity;
            this.mobile = mobile;
        }

        public static void handleResponse(OtpRequestCallback cb, JSONObject response, String mobile) {
            cb.activity.onOtpSent(response, mobile);
        }

        public static void handleError(OtpRequestCallback cb, String error, String mobile) {
            Log.e(TAG, "OTP for " + mobile + " failed");
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The mobile is passed along with the reply, and kind 1 hands both to handleResponse,
            // which records it through onOtpSent.
            activity.runOnUiThread(new ApiCallbackTask(this, response, mobile, 1));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new ApiCallbackTask(this, (Object) error, (Object) mobile, 0));
        }
    }

    /** The first forgotOTP request; its error goes through DispatchRunnable 22. */
    public static class SendOtpCallback extends OtpRequestCallback {
        SendOtpCallback(ForgotPasswordActivity activity, String mobile) {
            super(activity, mobile);
        }

        public static void handleError(SendOtpCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onError(String error) {
            // Only the error route changes for the first request. A success answer still goes
            // through the parent's ApiCallbackTask kind 1.
            activity.runOnUiThread(new DispatchRunnable(22, this, error));
        }
    }

    /** The "Resend OTP" link: asks forgotOTP again for the number the first OTP went to. */
    public static class ResendOtpCallback implements View.OnClickListener {
        private final ForgotPasswordActivity activity;

        ResendOtpCallback(ForgotPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Before any OTP has been sent, the link acts like Send OTP, which also validates the
            // typed number.
            if (activity.otpMobile.isEmpty()) {
                activity.sendOtp();
                return;
            }
            activity.setBusy(true);
            // Resends to the recorded number and ignores any later edit to the mobile field.
            activity.apiService.sendForgotOtp(activity.otpMobile, new ResponseCallback(activity, activity.otpMobile));
        }

        /** Resend answer: DispatchRunnable 21 (answer) / 20 (error). */
        public static class ResponseCallback implements ApiService.ApiCallback {
            private final ForgotPasswordActivity activity;
            private final String mobile;

            ResponseCallback(ForgotPasswordActivity activity, String mobile) {
                this.activity = activity;
                this.mobile = mobile;
            }

            public static void handleSuccess(ResponseCallback cb, JSONObject response) {
                // Goes through onOtpSent like the first send, so resending after verification
                // hides the password step and requires the new OTP to be verified.
                cb.activity.onOtpSent(response, cb.mobile);
            }

            public static void handleError(ResponseCallback cb, String error) {
                cb.activity.showError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                activity.runOnUiThread(new DispatchRunnable(21, this, response));
            }

            @Override
            public void onError(String error) {
                activity.runOnUiThread(new DispatchRunnable(20, this, error));
            }
        }
    }

    /** verifyForgotOTP: DispatchRunnable 23 (answer) / 24 (error). */
    public static class VerifyOtpCallback implements ApiService.ApiCallback {
        private final ForgotPasswordActivity activity;
        private final String otp;

        VerifyOtpCallback(ForgotPasswordActivity activity, String otp) {
            this.activity = activity;
            this.otp = otp;
        }

        public static void handleSuccess(VerifyOtpCallback cb, JSONObject response) {
            // The stored OTP travels with the callback, so onOtpVerified records the code that was
            // actually checked.
            cb.activity.onOtpVerified(response, cb.otp);
        }

        public static void handleError(VerifyOtpCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new DispatchRunnable(23, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new DispatchRunnable(24, this, error));
        }
    }

    /** updatePassword: DispatchRunnable 26 (answer) / 25 (error). */
    public static class ResetPasswordCallback implements ApiService.ApiCallback {
        private final ForgotPasswordActivity activity;
        private final String password;

        ResetPasswordCallback(ForgotPasswordActivity activity, String password) {
            this.activity = activity;
            this.password = password;
        }

        public static void handleSuccess(ResetPasswordCallback cb, JSONObject response) {
            // The password is carried along so the follow-up login uses what was submitted and not
            // the current field text.
            cb.activity.onPasswordUpdated(response, cb.password);
        }

        public static void handleError(ResetPasswordCallback cb, String error) {
            cb.activity.showError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.runOnUiThread(new DispatchRunnable(26, this, response));
        }

        @Override
        public void onError(String error) {
            activity.runOnUiThread(new DispatchRunnable(25, this, error));
        }
    }

    /** Login with the new password: ApiCallbackTask 2 (answer, with the mobile); an error opens the login screen. */
    public static class PasswordResetCallback implements ApiService.ApiCallback {
        private final ForgotPasswordActivity activity;

        PasswordResetCallback(ForgotPasswordActivity activity) {
            this.activity = activity;
        }

        public static void handleResponse(PasswordResetCallback cb, JSONObject response, String mobile) {
            cb.activity.onLoginAfterReset(response, mobile);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The mobile is read from otpMobile when the answer arrives, and this is the number
            // the reset was done for.
            activity.runOnUiThread(new ApiCallbackTask(this, response, activity.otpMobile, 2));
        }

        @Override
        public void onError(String error) {
            // Errors skip the dispatcher: the busy state is cleared and the login screen opens
            // with the number filled in, the same way a rejected login is handled.
            activity.runOnUiThread(() -> {
                activity.setBusy(false);
                activity.openLogin(activity.otpMobile);
            });
        }
    }
}
