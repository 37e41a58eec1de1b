/*
 * Turns a stored receiver and one stored value into a Runnable, so that a static callback handler
 * can be posted and run later. The opcode selects which handler runs. Success handlers take a
 * JSONObject, error handlers take a String, and a few take other types. Nothing checks the types
 * at construction, so the caller's pairing of opcode, target and argument decides whether run()
 * works or throws ClassCastException.
 */
package com.evveza.proplus;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runnable that passes a stored argument to one of several targets.
 * Stores the receiver and a single argument; opcode picks the target method
 * (needed when two methods of the same class share an argument signature).
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Handler selector; 0 to 28 have their own branches and every other value falls to the
     * default.
     */
    public final int opcode;
    /**
     * Receiver handed to the handler; for most opcodes this is a callback object, and for opcode 2
     * it is an Activity.
     */
    public final Object target;
    /**
     * Single value handed to the handler, such as a response JSONObject, an error message String
     * or, for opcode 8, a list.
     */
    public final Object argument;

    public DispatchRunnable(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Handlers of the same class use neighbouring opcodes, but not in a fixed order: 0 is an
        // error and 1 a success, while 3 is a success and 4 an error. The opcode itself, not
        // whether it is odd or even, decides the handler.
        switch (opcode) {
            case 0: AllInOneActivity.ApiResponseCallback.handleError((AllInOneActivity.ApiResponseCallback) target, (String) argument); break;
            case 1: AllInOneActivity.ApiResponseCallback.handleSuccess((AllInOneActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            // The only case whose target is an Activity rather than a callback object; the String
            // is the message to show.
            case 2: ApiService.MessageHandler.showMessage((Activity) target, (String) argument); break;
            case 3: BellNotificationsActivity.NotificationsCallback.handleSuccess((BellNotificationsActivity.NotificationsCallback) target, (JSONObject) argument); break;
            case 4: BellNotificationsActivity.NotificationsCallback.handleError((BellNotificationsActivity.NotificationsCallback) target, (String) argument); break;
            case 5: ChoicePanaSpDpTpActivity.ApiResponseCallback.handleSuccess((ChoicePanaSpDpTpActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            case 6: ChoicePanaSpDpTpActivity.ApiResponseCallback.handleError((ChoicePanaSpDpTpActivity.ApiResponseCallback) target, (String) argument); break;
            case 7: DepositActivity.DepositCallback.handleSuccess((DepositActivity.DepositCallback) target, (JSONObject) argument); break;
            // Passes a raw ArrayList, so the element type is not checked here at all.
            case 8: DepositActivity.ListLoadCallback.handleList((DepositActivity.ListLoadCallback) target, (ArrayList) argument); break;
            case 9: DepositHistoryActivity.DepositHistoryCallback.handleError((DepositHistoryActivity.DepositHistoryCallback) target, (String) argument); break;
            case 10: DigitBaseJodiActivity.ApiResponseCallback.handleSuccess((DigitBaseJodiActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            case 11: DigitBaseJodiActivity.ApiResponseCallback.handleError((DigitBaseJodiActivity.ApiResponseCallback) target, (String) argument); break;
            case 12: DoublePanaActivity.ApiResponseCallback.handleSuccess((DoublePanaActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            case 13: DoublePanaActivity.ApiResponseCallback.handleError((DoublePanaActivity.ApiResponseCallback) target, (String) argument); break;
            case 14: DoublePanaBoxActivity.ApiResponseCallback.handleSuccess((DoublePanaBoxActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            case 15: DoublePanaBoxActivity.ApiResponseCallback.handleError((DoublePanaBoxActivity.ApiResponseCallback) target, (String) argument); break;
            case 16: DoublePanaBulkActivity.ApiResponseCallback.handleError((DoublePanaBulkActivity.ApiResponseCallback) target, (String) argument); break;
            case 17: DoublePanaBulkActivity.ApiResponseCallback.handleSuccess((DoublePanaBulkActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            case 18: DpMotorActivity.ApiResponseCallback.handleError((DpMotorActivity.ApiResponseCallback) target, (String) argument); break;
            case 19: DpMotorActivity.ApiResponseCallback.handleSuccess((DpMotorActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            case 20: ForgotPasswordActivity.ResendOtpCallback.ResponseCallback.handleError((ForgotPasswordActivity.ResendOtpCallback.ResponseCallback) target, (String) argument); break;
            case 21: ForgotPasswordActivity.ResendOtpCallback.ResponseCallback.handleSuccess((ForgotPasswordActivity.ResendOtpCallback.ResponseCallback) target, (JSONObject) argument); break;
            case 22: ForgotPasswordActivity.SendOtpCallback.handleError((ForgotPasswordActivity.SendOtpCallback) target, (String) argument); break;
            case 23: ForgotPasswordActivity.VerifyOtpCallback.handleSuccess((ForgotPasswordActivity.VerifyOtpCallback) target, (JSONObject) argument); break;
            case 24: ForgotPasswordActivity.VerifyOtpCallback.handleError((ForgotPasswordActivity.VerifyOtpCallback) target, (String) argument); break;
            case 25: ForgotPasswordActivity.ResetPasswordCallback.handleError((ForgotPasswordActivity.ResetPasswordCallback) target, (String) argument); break;
            case 26: ForgotPasswordActivity.ResetPasswordCallback.handleSuccess((ForgotPasswordActivity.ResetPasswordCallback) target, (JSONObject) argument); break;
            case 27: FullSangamActivity.ApiResponseCallback.handleError((FullSangamActivity.ApiResponseCallback) target, (String) argument); break;
            case 28: FullSangamActivity.ApiResponseCallback.handleSuccess((FullSangamActivity.ApiResponseCallback) target, (JSONObject) argument); break;
            // Any opcode not listed, including negatives and values above 28, runs the
            // FullSangamFamilyActivity success handler and therefore needs a JSONObject argument.
            default: FullSangamFamilyActivity.ApiResponseCallback.handleSuccess((FullSangamFamilyActivity.ApiResponseCallback) target, (JSONObject) argument); break;
        }
    }
}
