/*
 * Bundles a callback, a payload and an integer selector so that a single Runnable can later hand
 * the payload to the matching static forward method. The three fields are set once in the
 * constructor and only read in run(). run() switches on the selector and casts the stored callback
 * to the class named in that case. It casts the payload to String for forwardError cases and to
 * JSONObject for forwardSuccess cases, so whoever builds the dispatcher must pair the number, the
 * callback object and the payload type correctly.
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Runs one RawDataActivity callback forward, chosen by the callback type, with the given payload.
 */
public final class CallbackDispatcher implements Runnable {

    /**
     * Selects the case in run(). Each value from 0 to 28 names one callback class and one
     * direction; for example, 12 forwards a success to RawDataActivity.DepositHistoryCallback and
     * 13 forwards its error.
     */
    public final int callbackType;
    /**
     * Must be an instance of the class named by the chosen case. A mismatch is not caught here; it
     * throws ClassCastException only when run() executes.
     */
    public final ApiService.ApiCallback callback;
    /**
     * Must be a String for forwardError cases and a JSONObject for forwardSuccess cases. A null
     * payload passes either cast unchanged.
     */
    public final Object payload;

    /**
     * The parameter order (callback, payload, type) differs from the field order, so check the
     * arguments at each construction site.
     */
    public CallbackDispatcher(
        ApiService.ApiCallback callback,
        Object payload,
        int callbackType
    ) {
        this.callbackType = callbackType;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Success and error do not follow odd/even numbering. Case 0 is an error and 1 a success
        // for Passbook2Callback, but 2 is a success and 3 an error for BetHistoryCallback, so look
        // up the case before choosing a number.
        switch (callbackType) {
            case 0 -> Passbook2Callback.forwardError(
                (Passbook2Callback) callback,
                (String) payload
            );
            case 1 -> Passbook2Callback.forwardSuccess(
                (Passbook2Callback) callback,
                (JSONObject) payload
            );
            case 2 -> BetHistoryCallback.forwardSuccess(
                (BetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 3 -> BetHistoryCallback.forwardError(
                (BetHistoryCallback) callback,
                (String) payload
            );
            case 4 -> StarlineBetHistoryCallback.forwardError(
                (StarlineBetHistoryCallback) callback,
                (String) payload
            );
            case 5 -> StarlineBetHistoryCallback.forwardSuccess(
                (StarlineBetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 6 -> JackpotBetHistoryCallback.forwardError(
                (JackpotBetHistoryCallback) callback,
                (String) payload
            );
            case 7 -> JackpotBetHistoryCallback.forwardSuccess(
                (JackpotBetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 8 -> WinBetHistoryCallback.forwardSuccess(
                (WinBetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 9 -> WinBetHistoryCallback.forwardError(
                (WinBetHistoryCallback) callback,
                (String) payload
            );
            case 10 -> JackpotWinBetHistoryCallback.forwardError(
                (JackpotWinBetHistoryCallback) callback,
                (String) payload
            );
            case 11 -> JackpotWinBetHistoryCallback.forwardSuccess(
                (JackpotWinBetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 12 -> RawDataActivity.DepositHistoryCallback.forwardSuccess(
                (RawDataActivity.DepositHistoryCallback) callback,
                (JSONObject) payload
            );
            case 13 -> RawDataActivity.DepositHistoryCallback.forwardError(
                (RawDataActivity.DepositHistoryCallback) callback,
                (String) payload
            );
            case 14 -> DepositHistory2Callback.forwardSuccess(
                (DepositHistory2Callback) callback,
                (JSONObject) payload
            );
            case 15 -> DepositHistory2Callback.forwardError(
                (DepositHistory2Callback) callback,
                (String) payload
            );
            case 16 -> ResultHistoryCallback.forwardError(
                (ResultHistoryCallback) callback,
                (String) payload
            );
            case 17 -> ResultHistoryCallback.forwardSuccess(
                (ResultHistoryCallback) callback,
                (JSONObject) payload
            );
            case 18 -> DepositHistory3Callback.forwardSuccess(
                (DepositHistory3Callback) callback,
                (JSONObject) payload
            );
            case 19 -> DepositHistory3Callback.forwardError(
                (DepositHistory3Callback) callback,
                (String) payload
            );
            case 20 -> WithdrawRequestsCallback.forwardSuccess(
                (WithdrawRequestsCallback) callback,
                (JSONObject) payload
            );
            case 21 -> WithdrawRequestsCallback.forwardError(
                (WithdrawRequestsCallback) callback,
                (String) payload
            );
            case 22 -> WithdrawDetailsGetCallback.forwardSuccess(
                (WithdrawDetailsGetCallback) callback,
                (JSONObject) payload
            );
            case 23 -> WithdrawDetailsGetCallback.forwardError(
                (WithdrawDetailsGetCallback) callback,
                (String) payload
            );
            case 24 -> WithdrawInfoCallback.forwardSuccess(
                (WithdrawInfoCallback) callback,
                (JSONObject) payload
            );
            case 25 -> WithdrawInfoCallback.forwardError(
                (WithdrawInfoCallback) callback,
                (String) payload
            );
            case 26 -> WithdrawCallback.forwardError(
                (WithdrawCallback) callback,
                (String) payload
            );
            case 27 -> WithdrawCallback.forwardSuccess(
                (WithdrawCallback) callback,
                (JSONObject) payload
            );
            // 28 is the only value that reaches GatewayCallback's error path. Its success path is
            // the default branch below.
            case 28 -> GatewayCallback.forwardError(
                (GatewayCallback) callback,
                (String) payload
            );
            // Any value outside 0 to 28, negatives included, lands here as a GatewayCallback success
            // rather than being rejected.
            default -> GatewayCallback.forwardSuccess(
                (GatewayCallback) callback,
                (JSONObject) payload
            );
        }
    }
}
