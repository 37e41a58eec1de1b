/*
 * Maps an int code to one static forward method on one of thirteen callback classes, so a single
 * Runnable type can carry each RawDataActivity result onto the UI thread. The constructor stores
 * the callback, payload and code. run() then casts the callback and payload to the types that code
 * expects before calling forwardSuccess or forwardError.
 */
package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Runs one RawDataActivity callback forward on the UI thread, chosen by code, with the given
 * payload. Sibling of CallbackDispatcher with its own numbering.
 */
public final class ResponseRunnable implements Runnable {

    /**
     * code fixes both the callback class and whether run() forwards success or error.
     */
    public final int code;
    /**
     * Cast in run() to the class the code names; a mismatch throws ClassCastException there, on
     * the UI thread.
     */
    public final ApiService.ApiCallback callback;
    /**
     * A JSONObject for success codes and a String for error codes; a null payload passes the casts
     * unchanged.
     */
    public final Object payload;

    /**
     * code must match the runtime class of callback. payload must be a String for error codes
     * and a JSONObject for success codes.
     */
    public ResponseRunnable(ApiService.ApiCallback callback, Object payload, int code) {
        // The fields are final, so a task's target and payload cannot change after it is posted.
        this.code = code;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Parity does not fix the outcome: in 0–11 and 20–24 even codes forward success, but in
        // 12–19 even codes forward error; e.g. 12 is a WithdrawDetailsUpdateCallback error and 13
        // its success.
        switch (code) {
            case 0 -> DirectUpiStartCallback.forwardSuccess((DirectUpiStartCallback) callback, (JSONObject) payload);
            case 1 -> DirectUpiStartCallback.forwardError((DirectUpiStartCallback) callback, (String) payload);
            case 2 -> VerifyDirectUpiCallback.forwardSuccess((VerifyDirectUpiCallback) callback, (JSONObject) payload);
            case 3 -> VerifyDirectUpiCallback.forwardError((VerifyDirectUpiCallback) callback, (String) payload);
            case 4 -> CancelPaymentCallback.forwardSuccess((CancelPaymentCallback) callback, (JSONObject) payload);
            case 5 -> CancelPaymentCallback.forwardError((CancelPaymentCallback) callback, (String) payload);
            case 6 -> ManualPaymentCallback.forwardSuccess((ManualPaymentCallback) callback, (JSONObject) payload);
            case 7 -> ManualPaymentCallback.forwardError((ManualPaymentCallback) callback, (String) payload);
            case 8 -> PaymentRequestsCallback.forwardSuccess((PaymentRequestsCallback) callback, (JSONObject) payload);
            case 9 -> PaymentRequestsCallback.forwardError((PaymentRequestsCallback) callback, (String) payload);
            case 10 -> GatewayLimitCallback.forwardSuccess((GatewayLimitCallback) callback, (JSONObject) payload);
            case 11 -> GatewayLimitCallback.forwardError((GatewayLimitCallback) callback, (String) payload);
            case 12 -> WithdrawDetailsUpdateCallback.forwardError((WithdrawDetailsUpdateCallback) callback, (String) payload);
            case 13 -> WithdrawDetailsUpdateCallback.forwardSuccess((WithdrawDetailsUpdateCallback) callback, (JSONObject) payload);
            case 14 -> UpdateProfileCallback.forwardError((UpdateProfileCallback) callback, (String) payload);
            case 15 -> UpdateProfileCallback.forwardSuccess((UpdateProfileCallback) callback, (JSONObject) payload);
            case 16 -> BellNotificationsCallback.forwardError((BellNotificationsCallback) callback, (String) payload);
            case 17 -> BellNotificationsCallback.forwardSuccess((BellNotificationsCallback) callback, (JSONObject) payload);
            case 18 -> SubmitIdeaCallback.forwardError((SubmitIdeaCallback) callback, (String) payload);
            case 19 -> SubmitIdeaCallback.forwardSuccess((SubmitIdeaCallback) callback, (JSONObject) payload);
            case 20 -> MarketListCallback.forwardSuccess((MarketListCallback) callback, (JSONObject) payload);
            case 21 -> MarketListCallback.forwardError((MarketListCallback) callback, (String) payload);
            case 22 -> GetConfigCallback.forwardSuccess((GetConfigCallback) callback, (JSONObject) payload);
            case 23 -> GetConfigCallback.forwardError((GetConfigCallback) callback, (String) payload);
            case 24 -> CreatePaymentRequestCallback.forwardSuccess((CreatePaymentRequestCallback) callback, (JSONObject) payload);
            // Covers 25 and every other code outside 0–24, all handled as a
            // CreatePaymentRequestCallback error with a String payload.
            default -> CreatePaymentRequestCallback.forwardError((CreatePaymentRequestCallback) callback, (String) payload);
        }
    }
}
