package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Runs one RawDataActivity callback forward, chosen by the callback type, with the given payload.
 */
public final class CallbackDispatcher implements Runnable {

    /**
     * callbackType fixes both the callback class and whether run() forwards success or error. Each
     * value's meaning is set only by the switch in run().
     */
    public final int callbackType;
    public final ApiService.ApiCallback callback;
    public final Object payload;

    /**
     * callbackType must match the runtime class of callback. payload must be a String for error
     * types and a JSONObject for success types, otherwise run() throws ClassCastException. A null
     * payload passes either cast.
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
        // The numbering is irregular: for some classes the error case comes first (0, 4, 6, 10),
        // for others success comes first (2, 8, 12). Neither parity nor order tells success from
        // error.
        switch (callbackType) {
            case 0 -> RawDataActivity.Passbook2Callback.forwardError(
                (RawDataActivity.Passbook2Callback) callback,
                (String) payload
            );
            case 1 -> RawDataActivity.Passbook2Callback.forwardSuccess(
                (RawDataActivity.Passbook2Callback) callback,
                (JSONObject) payload
            );
            case 2 -> RawDataActivity.BetHistoryCallback.forwardSuccess(
                (RawDataActivity.BetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 3 -> RawDataActivity.BetHistoryCallback.forwardError(
                (RawDataActivity.BetHistoryCallback) callback,
                (String) payload
            );
            case 4 -> RawDataActivity.StarlineBetHistoryCallback.forwardError(
                (RawDataActivity.StarlineBetHistoryCallback) callback,
                (String) payload
            );
            case 5 -> RawDataActivity.StarlineBetHistoryCallback.forwardSuccess(
                (RawDataActivity.StarlineBetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 6 -> RawDataActivity.JackpotBetHistoryCallback.forwardError(
                (RawDataActivity.JackpotBetHistoryCallback) callback,
                (String) payload
            );
            case 7 -> RawDataActivity.JackpotBetHistoryCallback.forwardSuccess(
                (RawDataActivity.JackpotBetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 8 -> RawDataActivity.WinBetHistoryCallback.forwardSuccess(
                (RawDataActivity.WinBetHistoryCallback) callback,
                (JSONObject) payload
            );
            case 9 -> RawDataActivity.WinBetHistoryCallback.forwardError(
                (RawDataActivity.WinBetHistoryCallback) callback,
                (String) payload
            );
            case 10 -> RawDataActivity.JackpotWinBetHistoryCallback.forwardError(
                (RawDataActivity.JackpotWinBetHistoryCallback) callback,
                (String) payload
            );
            case 11 -> RawDataActivity.JackpotWinBetHistoryCallback.forwardSuccess(
                (RawDataActivity.JackpotWinBetHistoryCallback) callback,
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
            case 14 -> RawDataActivity.DepositHistory2Callback.forwardSuccess(
                (RawDataActivity.DepositHistory2Callback) callback,
                (JSONObject) payload
            );
            case 15 -> RawDataActivity.DepositHistory2Callback.forwardError(
                (RawDataActivity.DepositHistory2Callback) callback,
                (String) payload
            );
            case 16 -> RawDataActivity.ResponseCallbackO.forwardError(
                (RawDataActivity.ResponseCallbackO) callback,
                (String) payload
            );
            case 17 -> RawDataActivity.ResponseCallbackO.forwardSuccess(
                (RawDataActivity.ResponseCallbackO) callback,
                (JSONObject) payload
            );
            case 18 -> RawDataActivity.ResponseCallbackP.forwardSuccess(
                (RawDataActivity.ResponseCallbackP) callback,
                (JSONObject) payload
            );
            case 19 -> RawDataActivity.ResponseCallbackP.forwardError(
                (RawDataActivity.ResponseCallbackP) callback,
                (String) payload
            );
            case 20 -> RawDataActivity.ResponseCallbackQ.forwardSuccess(
                (RawDataActivity.ResponseCallbackQ) callback,
                (JSONObject) payload
            );
            case 21 -> RawDataActivity.ResponseCallbackQ.forwardError(
                (RawDataActivity.ResponseCallbackQ) callback,
                (String) payload
            );
            case 22 -> RawDataActivity.ResponseCallbackR.forwardSuccess(
                (RawDataActivity.ResponseCallbackR) callback,
                (JSONObject) payload
            );
            case 23 -> RawDataActivity.ResponseCallbackR.forwardError(
                (RawDataActivity.ResponseCallbackR) callback,
                (String) payload
            );
            case 24 -> RawDataActivity.ResponseCallbackS.forwardSuccess(
                (RawDataActivity.ResponseCallbackS) callback,
                (JSONObject) payload
            );
            case 25 -> RawDataActivity.ResponseCallbackS.forwardError(
                (RawDataActivity.ResponseCallbackS) callback,
                (String) payload
            );
            case 26 -> RawDataActivity.ResponseCallbackT.forwardError(
                (RawDataActivity.ResponseCallbackT) callback,
                (String) payload
            );
            case 27 -> RawDataActivity.ResponseCallbackT.forwardSuccess(
                (RawDataActivity.ResponseCallbackT) callback,
                (JSONObject) payload
            );
            case 28 -> RawDataActivity.ResponseCallbackW.forwardError(
                (RawDataActivity.ResponseCallbackW) callback,
                (String) payload
            );
            // Any value outside 0 to 28, negatives included, lands here as a ResponseCallbackW
            // success rather than being rejected.
            default -> RawDataActivity.ResponseCallbackW.forwardSuccess(
                (RawDataActivity.ResponseCallbackW) callback,
                (JSONObject) payload
            );
        }
    }
}
