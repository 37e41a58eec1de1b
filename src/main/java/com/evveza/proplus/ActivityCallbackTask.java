/*
 * Defers a one-argument static handler call as a Runnable. The constructor stores a code, a target
 * and an argument, and run() casts both to the types the selected case names and invokes that
 * handler once. Most codes come in pairs for one callback type, with one passing a JSONObject
 * response and one passing a String error, so a caller must pick the code that matches the value
 * it holds. The task keeps no state beyond its three final fields.
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Runnable that passes one captured argument to a handler of the captured target,
 * chosen by {@link #opCode}.
 */
public final class ActivityCallbackTask implements Runnable {

    public final Object target;
    /**
     * Cast in run() to the String or JSONObject that the chosen case expects. A mismatch throws
     * ClassCastException when the task runs, not when it is built, and a null passes through to
     * the handler.
     */
    public final Object arg;
    public final int opCode;

    /**
     * Takes the code first, whereas ActionDispatchTask and ApiCallbackTask take it last, so the
     * argument order differs between these task types.
     */
    public ActivityCallbackTask(int opCode, Object target, Object arg) {
        this.opCode = opCode;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Codes 0 to 28 are matched explicitly. Any other int, negative included, reaches the
        // default and throws ClassCastException unless target is an AppConfigCallback or null and
        // arg is a JSONObject or null.
        switch (opCode) {
            case 0: {
                FullSangamFamilyActivity.BetCallback.handleError((FullSangamFamilyActivity.BetCallback) target, (String) arg);
                return;
            }
            case 1: {
                GameRulesActivity.RulesCallback.handleResponse((GameRulesActivity.RulesCallback) target, (JSONObject) arg);
                return;
            }
            case 2: {
                GameRulesActivity.RulesCallback.handleError((GameRulesActivity.RulesCallback) target, (String) arg);
                return;
            }
            case 3: {
                GroupJodiActivity.BetCallback.handleResponse((GroupJodiActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 4: {
                GroupJodiActivity.BetCallback.handleError((GroupJodiActivity.BetCallback) target, (String) arg);
                return;
            }
            case 5: {
                HalfSangamCloseActivity.BetCallback.handleError((HalfSangamCloseActivity.BetCallback) target, (String) arg);
                return;
            }
            // Order within a pair is not fixed. For HalfSangamCloseActivity the error is code 5
            // and the response is code 6, the reverse of GameRulesActivity's response 1 and error
            // 2.
            case 6: {
                HalfSangamCloseActivity.BetCallback.handleResponse((HalfSangamCloseActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 7: {
                HalfSangamFamilyAActivity.BetCallback.handleResponse((HalfSangamFamilyAActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 8: {
                HalfSangamFamilyAActivity.BetCallback.handleError((HalfSangamFamilyAActivity.BetCallback) target, (String) arg);
                return;
            }
            case 9: {
                HalfSangamFamilyBActivity.BetCallback.handleError((HalfSangamFamilyBActivity.BetCallback) target, (String) arg);
                return;
            }
            case 10: {
                HalfSangamFamilyBActivity.BetCallback.handleResponse((HalfSangamFamilyBActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 11: {
                HalfSangamOpenActivity.BetCallback.handleResponse((HalfSangamOpenActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 12: {
                HalfSangamOpenActivity.BetCallback.handleError((HalfSangamOpenActivity.BetCallback) target, (String) arg);
                return;
            }
            // Codes 13 to 16 have no partner in this switch. Codes 13 and 14 cast the argument to
            // JSONObject, while 15 and 16 cast it to String for the web view clients.
            case 13: {
                HomeDataCallback.dispatchHomeData((HomeDataCallback) target, (JSONObject) arg);
                return;
            }
            case 14: {
                BellNotificationCallback.dispatchBellResponse((BellNotificationCallback) target, (JSONObject) arg);
                return;
            }
            case 15: {
                GenericVideoWebViewClient.invokeOpenInBrowser((GenericVideoWebViewClient) target, (String) arg);
                return;
            }
            case 16: {
                YouTubeWebViewClient.invokeOpenInYouTube((YouTubeWebViewClient) target, (String) arg);
                return;
            }
            case 17: {
                JodiBulkActivity.BetCallback.handleError((JodiBulkActivity.BetCallback) target, (String) arg);
                return;
            }
            case 18: {
                JodiBulkActivity.BetCallback.handleResponse((JodiBulkActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 19: {
                BetCallback.dispatchResponse((BetCallback) target, (JSONObject) arg);
                return;
            }
            case 20: {
                BetCallback.dispatchError((BetCallback) target, (String) arg);
                return;
            }
            case 21: {
                // JodiDigitBoxActivity.BetCallback is reached through forwardError and
                // forwardResponse instead of handleError and handleResponse, with the same String
                // and JSONObject split.
                JodiDigitBoxActivity.BetCallback.forwardError((JodiDigitBoxActivity.BetCallback) target, (String) arg);
                return;
            }
            case 22: {
                JodiDigitBoxActivity.BetCallback.forwardResponse((JodiDigitBoxActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 23: {
                LoginActivity.LoginCallback.handleResponse((LoginActivity.LoginCallback) target, (JSONObject) arg);
                return;
            }
            case 24: {
                LoginActivity.LoginCallback.handleError((LoginActivity.LoginCallback) target, (String) arg);
                return;
            }
            case 25: {
                LoginActivity.SendOtpCallback.handleError((LoginActivity.SendOtpCallback) target, (String) arg);
                return;
            }
            case 26: {
                LoginActivity.SendOtpCallback.handleResponse((LoginActivity.SendOtpCallback) target, (JSONObject) arg);
                return;
            }
            case 27: {
                LoginActivity.VerifyOtpCallback.handleError((LoginActivity.VerifyOtpCallback) target, (String) arg);
                return;
            }
            case 28: {
                LoginActivity.VerifyOtpCallback.handleResponse((LoginActivity.VerifyOtpCallback) target, (JSONObject) arg);
                return;
            }
            default: {
                // The default is the only AppConfigCallback case here; the error path for that
                // type is code 0 of TargetDispatchTask.
                LoginActivity.AppConfigCallback.handleResponse((LoginActivity.AppConfigCallback) target, (JSONObject) arg);
                return;
            }
        }
    }
}
