/*
 * Defers a two-argument static handler call on an ApiService.ApiCallback as a Runnable. A
 * constructor stores the callback, two values and a code, and run() casts the values to the types
 * the chosen case needs before calling that handler. The second constructor takes a JSONObject and
 * a String and stores them crosswise, with the String in firstArg and the JSONObject in secondArg.
 * That layout matches the cases that cast secondArg to JSONObject and firstArg to String.
 */
package com.evveza.proplus;

import android.widget.TextView;

import org.json.JSONObject;

/**
 * Runnable that passes two captured values to one handler of an {@link ApiService.ApiCallback},
 * chosen by {@link #opCode}.
 */
public final class ApiCallbackTask implements Runnable {

    public final ApiService.ApiCallback callback;
    public final Object firstArg;
    public final Object secondArg;
    public final int opCode;

    public ApiCallbackTask(ApiService.ApiCallback callback, Object firstArg, Object secondArg, int opCode) {
        this.opCode = opCode;
        this.callback = callback;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        // Argument order is not uniform across cases. Codes 0 and 7 pass two Strings in stored
        // order. Code 3 passes a String and code 4 a JSONObject from firstArg, each followed by a
        // TextView from secondArg. Codes 1, 2, 5, 6 and the default pass secondArg before
        // firstArg. Any code outside 0 to 7 reaches the default.
        switch (opCode) {
            case 0: {
                ForgotPasswordActivity.OtpRequestCallback.handleError((ForgotPasswordActivity.OtpRequestCallback) callback, (String) firstArg, (String) secondArg);
                return;
            }
            case 1: {
                ForgotPasswordActivity.OtpRequestCallback.handleResponse((ForgotPasswordActivity.OtpRequestCallback) callback, (JSONObject) secondArg, (String) firstArg);
                return;
            }
            case 2: {
                ForgotPasswordActivity.PasswordResetCallback.handleResponse((ForgotPasswordActivity.PasswordResetCallback) callback, (JSONObject) secondArg, (String) firstArg);
                return;
            }
            case 3: {
                ReferralCodeCallback.dispatchError((ReferralCodeCallback) callback, (String) firstArg, (TextView) secondArg);
                return;
            }
            case 4: {
                ReferralCodeCallback.dispatchSuccess((ReferralCodeCallback) callback, (JSONObject) firstArg, (TextView) secondArg);
                return;
            }
            case 5: {
                MPinActivity.MpinVerifyCallback.handleResponse((MPinActivity.MpinVerifyCallback) callback, (JSONObject) secondArg, (String) firstArg);
                return;
            }
            case 6: {
                MPinActivity.MpinResetCallback.handleResponse((MPinActivity.MpinResetCallback) callback, (JSONObject) secondArg, (String) firstArg);
                return;
            }
            case 7: {
                RawDataActivity.RequestCallback.handleError((RawDataActivity.RequestCallback) callback, (String) firstArg, (String) secondArg);
                return;
            }
            default: {
                RawDataActivity.RequestCallback.handleResponse((RawDataActivity.RequestCallback) callback, (JSONObject) secondArg, (String) firstArg);
                return;
            }
        }
    }

    /**
     * Fits codes 1, 2, 5, 6 or a value outside 0 to 7. For example, new ApiCallbackTask(cb, json,
     * "msg", 5) stores "msg" in firstArg and json in secondArg, and run() then calls
     * MPinActivity.MpinVerifyCallback.handleResponse(cb, json, "msg"). Codes 3 and 4 need the
     * first constructor.
     */
    public ApiCallbackTask(ApiService.ApiCallback callback, JSONObject response, String text, int opCode) {
        this.opCode = opCode;
        this.callback = callback;
        this.secondArg = response;
        this.firstArg = text;
    }
}
