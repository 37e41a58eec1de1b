/*
 * Defers a one-argument static handler call as a Runnable, with the same shape as
 * ActivityCallbackTask but a separate set of handlers. The constructor stores a code, a target and
 * an argument, and run() casts both to the types the selected case names and calls that single
 * handler. Error handlers receive the argument as a String, response and success handlers as a
 * JSONObject, and code 9 as an Activity. Some callback types are split across task classes:
 * LoginActivity.AppConfigCallback's error path is code 0 here, while its response path is the
 * default of ActivityCallbackTask.
 */
package com.evveza.proplus;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Runnable that passes one captured argument to a handler of the captured target,
 * chosen by {@link #opCode}.
 */
public final class TargetDispatchTask implements Runnable {

    public final Object target;
    /**
     * Cast in run() to a String, a JSONObject or, for code 9 only, an Activity. A wrong type
     * surfaces as ClassCastException only when run() executes.
     */
    public final Object arg;
    public final int opCode;

    /**
     * Parameter order matches ActivityCallbackTask: code, then target, then argument.
     */
    public TargetDispatchTask(int opCode, Object target, Object arg) {
        this.opCode = opCode;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Codes 0 to 28 are matched explicitly. Any other int, negative included, reaches the
        // default, PassbookCallback.forwardSuccess, which needs target to be a PassbookCallback
        // and arg a JSONObject or null.
        switch (opCode) {
            case 0: {
                LoginActivity.AppConfigCallback.handleError((LoginActivity.AppConfigCallback) target, (String) arg);
                return;
            }
            case 1: {
                // The matching response for MpinVerifyCallback is dispatched by ApiCallbackTask
                // code 5, with an extra String, not by this class.
                MPinActivity.MpinVerifyCallback.handleError((MPinActivity.MpinVerifyCallback) target, (String) arg);
                return;
            }
            case 2: {
                MPinActivity.MpinStatusCallback.handleResponse((MPinActivity.MpinStatusCallback) target, (JSONObject) arg);
                return;
            }
            case 3: {
                MPinActivity.MpinStatusCallback.handleError((MPinActivity.MpinStatusCallback) target, (String) arg);
                return;
            }
            case 4: {
                MPinActivity.MpinResetCallback.handleError((MPinActivity.MpinResetCallback) target, (String) arg);
                return;
            }
            case 5: {
                // Failures for this MarketsCallback go through ActionDispatchTask code 3 with no
                // argument, while responses come here with a JSONObject.
                MainJackpotActivity.MarketsCallback.handleResponse((MainJackpotActivity.MarketsCallback) target, (JSONObject) arg);
                return;
            }
            case 6: {
                MainStarlineActivity.MarketsCallback.handleResponse((MainStarlineActivity.MarketsCallback) target, (JSONObject) arg);
                return;
            }
            case 7: {
                MarketLoadCallback.handleSuccess((MarketLoadCallback) target, (JSONObject) arg);
                return;
            }
            case 8: {
                MarketLoadCallback.handleError((MarketLoadCallback) target, (String) arg);
                return;
            }
            case 9: {
                // This is the only case whose argument is cast to Activity, so a JSONObject or
                // String here fails the cast.
                MyApplication.ActivityCallback.handleActivity((MyApplication.ActivityCallback) target, (Activity) arg);
                return;
            }
            case 10: {
                OddEvenActivity.BetCallback.handleError((OddEvenActivity.BetCallback) target, (String) arg);
                return;
            }
            case 11: {
                OddEvenActivity.BetCallback.handleResponse((OddEvenActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 12: {
                PanelGroupActivity.BetCallback.handleError((PanelGroupActivity.BetCallback) target, (String) arg);
                return;
            }
            case 13: {
                PanelGroupActivity.BetCallback.handleResponse((PanelGroupActivity.BetCallback) target, (JSONObject) arg);
                return;
            }
            case 14: {
                PaymentDetailsActivity.LoadDetailsCallback.handleError((PaymentDetailsActivity.LoadDetailsCallback) target, (String) arg);
                return;
            }
            case 15: {
                PaymentDetailsActivity.LoadDetailsCallback.handleResponse((PaymentDetailsActivity.LoadDetailsCallback) target, (JSONObject) arg);
                return;
            }
            case 16: {
                PaymentDetailsActivity.SaveDetailsCallback.handleError((PaymentDetailsActivity.SaveDetailsCallback) target, (String) arg);
                return;
            }
            case 17: {
                // ResultListener's error path is here, but its success path is ActionDispatchTask
                // code 6, which passes no argument.
                PaymentDetailsActivity.SaveDetailsCallback.ResultListener.handleError((PaymentDetailsActivity.SaveDetailsCallback.ResultListener) target, (String) arg);
                return;
            }
            case 18: {
                PaymentDetailsActivity.UpdateDetailsCallback.handleError((PaymentDetailsActivity.UpdateDetailsCallback) target, (String) arg);
                return;
            }
            case 19: {
                PaymentDetailsActivity.UpdateDetailsCallback.handleResponse((PaymentDetailsActivity.UpdateDetailsCallback) target, (JSONObject) arg);
                return;
            }
            case 20: {
                RateDataActivity.RatesCallback.handleError((RateDataActivity.RatesCallback) target, (String) arg);
                return;
            }
            case 21: {
                RateDataActivity.RatesCallback.handleResponse((RateDataActivity.RatesCallback) target, (JSONObject) arg);
                return;
            }
            case 22: {
                // From code 22 on, handlers are named forwardError and forwardSuccess. Pairs 22–23
                // and 26–27 put the error first, while 24–25 put success first, so each code must
                // be checked individually.
                Home2Callback.forwardError((Home2Callback) target, (String) arg);
                return;
            }
            case 23: {
                Home2Callback.forwardSuccess((Home2Callback) target, (JSONObject) arg);
                return;
            }
            case 24: {
                StarlineCallback.forwardSuccess((StarlineCallback) target, (JSONObject) arg);
                return;
            }
            case 25: {
                StarlineCallback.forwardError((StarlineCallback) target, (String) arg);
                return;
            }
            case 26: {
                JackpotCallback.forwardError((JackpotCallback) target, (String) arg);
                return;
            }
            case 27: {
                JackpotCallback.forwardSuccess((JackpotCallback) target, (JSONObject) arg);
                return;
            }
            case 28: {
                // PassbookCallback's error is code 28 and its success is the default, so there is
                // no explicit code for that success.
                PassbookCallback.forwardError((PassbookCallback) target, (String) arg);
                return;
            }
            default: {
                PassbookCallback.forwardSuccess((PassbookCallback) target, (JSONObject) arg);
                return;
            }
        }
    }
}
