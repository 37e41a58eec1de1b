/*
 * Delivers one stored API result to the matching listener. Each runner is built with a callback, a
 * payload and an integer kind, and running it casts both and calls the static handler that the
 * kind selects. Kinds come in pairs for each screen or callback type: one passes a JSONObject
 * response and the other a String error. The caller must pair the kind with a callback of the
 * class that case expects and a payload of the matching type.
 */
package com.evveza.proplus;

import org.json.JSONObject;

public final class CallbackRunner implements Runnable {
    /**
     * Must be an instance of the class named in the case for kind, or the cast in run throws
     * ClassCastException.
     */
    public final ApiService.ApiCallback callback;
    /**
     * A JSONObject for response kinds and a String for error kinds; a null payload passes either
     * cast and reaches the handler as null.
     */
    public final Object payload;
    /**
     * Values 0 to 28 select a named case; any other value, negative or above 28, goes to the
     * default branch.
     */
    public final int kind;

    /**
     * Only stores the three values without checking them, so a wrong kind or type shows up only
     * when run executes.
     */
    public CallbackRunner(ApiService.ApiCallback callback, Object payload, int kind) {
        this.callback = callback;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every case ends with break, so one handler runs per call; for example, kind 7 with a
        // JSONObject calls BidSubmitCallback.bridgeSuccess.
        switch (kind) {
            // The order inside a pair is not uniform: 0 is an error and 1 a response, but 2 is a
            // response and 3 an error, so check the case itself before choosing a kind.
            case 0:  SignupActivity.SignupResponseListener.handleError((SignupActivity.SignupResponseListener) callback, (String) payload); break;
            case 1:  SignupActivity.SignupResponseListener.handleResponse((SignupActivity.SignupResponseListener) callback, (JSONObject) payload); break;
            case 2:  SignupActivity.SignupRequestListener.handleResponse((SignupActivity.SignupRequestListener) callback, (JSONObject) payload); break;
            case 3:  SignupActivity.SignupRequestListener.handleError((SignupActivity.SignupRequestListener) callback, (String) payload); break;
            case 4:  SingleAnkActivity.SingleAnkResponseListener.handleError((SingleAnkActivity.SingleAnkResponseListener) callback, (String) payload); break;
            case 5:  SingleAnkActivity.SingleAnkResponseListener.handleResponse((SingleAnkActivity.SingleAnkResponseListener) callback, (JSONObject) payload); break;
            case 6:  BidSubmitCallback.bridgeError((BidSubmitCallback) callback, (String) payload); break;
            case 7:  BidSubmitCallback.bridgeSuccess((BidSubmitCallback) callback, (JSONObject) payload); break;
            case 8:  BidResponseCallback.dispatchResponse((BidResponseCallback) callback, (JSONObject) payload); break;
            case 9:  BidResponseCallback.dispatchError((BidResponseCallback) callback, (String) payload); break;
            case 10: SinglePanaActivity.SinglePanaResponseListener.handleResponse((SinglePanaActivity.SinglePanaResponseListener) callback, (JSONObject) payload); break;
            case 11: SinglePanaActivity.SinglePanaResponseListener.handleError((SinglePanaActivity.SinglePanaResponseListener) callback, (String) payload); break;
            case 12: ApiBetCallback.invokeOnSuccess((ApiBetCallback) callback, (JSONObject) payload); break;
            case 13: ApiBetCallback.invokeOnError((ApiBetCallback) callback, (String) payload); break;
            case 14: SinglePanaBulkActivity.SinglePanaBulkResponseListener.handleResponse((SinglePanaBulkActivity.SinglePanaBulkResponseListener) callback, (JSONObject) payload); break;
            case 15: SinglePanaBulkActivity.SinglePanaBulkResponseListener.handleError((SinglePanaBulkActivity.SinglePanaBulkResponseListener) callback, (String) payload); break;
            case 16: SpDpTpActivity.SpDpTpResponseListener.handleResponse((SpDpTpActivity.SpDpTpResponseListener) callback, (JSONObject) payload); break;
            case 17: SpDpTpActivity.SpDpTpResponseListener.handleError((SpDpTpActivity.SpDpTpResponseListener) callback, (String) payload); break;
            case 18: SpMotorActivity.SpMotorResponseListener.handleError((SpMotorActivity.SpMotorResponseListener) callback, (String) payload); break;
            case 19: SpMotorActivity.SpMotorResponseListener.handleResponse((SpMotorActivity.SpMotorResponseListener) callback, (JSONObject) payload); break;
            case 20: TriplePanaActivity.TriplePanaResponseListener.handleResponse((TriplePanaActivity.TriplePanaResponseListener) callback, (JSONObject) payload); break;
            case 21: TriplePanaActivity.TriplePanaResponseListener.handleError((TriplePanaActivity.TriplePanaResponseListener) callback, (String) payload); break;
            case 22: TriplePanaBoxActivity.TriplePanaBoxResponseListener.dispatchError((TriplePanaBoxActivity.TriplePanaBoxResponseListener) callback, (String) payload); break;
            case 23: TriplePanaBoxActivity.TriplePanaBoxResponseListener.dispatchSuccess((TriplePanaBoxActivity.TriplePanaBoxResponseListener) callback, (JSONObject) payload); break;
            case 24: TwoDigitPanelActivity.TwoDigitPanelResponseListener.handleError((TwoDigitPanelActivity.TwoDigitPanelResponseListener) callback, (String) payload); break;
            case 25: TwoDigitPanelActivity.TwoDigitPanelResponseListener.handleResponse((TwoDigitPanelActivity.TwoDigitPanelResponseListener) callback, (JSONObject) payload); break;
            case 26: UpiWalletDetailsActivity.UpiWalletResponseListener.handleError((UpiWalletDetailsActivity.UpiWalletResponseListener) callback, (String) payload); break;
            case 27: UpiWalletDetailsActivity.UpiWalletResponseListener.handleResponse((UpiWalletDetailsActivity.UpiWalletResponseListener) callback, (JSONObject) payload); break;
            case 28: UpiWalletDetailsActivity.UpiWalletDetailsResponseListener.handleError((UpiWalletDetailsActivity.UpiWalletDetailsResponseListener) callback, (String) payload); break;
            // Catches every kind without its own case, so a new kind added without a case arrives
            // here and its callback is cast to the nested listener type.
            default: UpiWalletDetailsActivity.UpiWalletDetailsResponseListener.UpiWalletDetailsNestedListener.handleError((UpiWalletDetailsActivity.UpiWalletDetailsResponseListener.UpiWalletDetailsNestedListener) callback, (String) payload); break;
        }
    }
}
