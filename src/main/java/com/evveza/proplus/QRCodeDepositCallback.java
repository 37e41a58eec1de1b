package com.evveza.proplus;

import org.json.JSONObject;

/**
 * Result of QRCodeDepositActivity's payment request. The UI step runs through DelegatingRunnable
 * (0 = error, else success), which passes only this callback, so the payload is kept here.
 */
public class QRCodeDepositCallback implements ApiService.ApiCallback {
    private final QRCodeDepositActivity activity;
    private JSONObject response;
    private String error;

    public QRCodeDepositCallback(QRCodeDepositActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        this.response = response;
        activity.runOnUiThread(new DelegatingRunnable(this, 1));
    }

    @Override
    public void onError(String error) {
        this.error = error;
        activity.runOnUiThread(new DelegatingRunnable(this, 0));
    }

    public static void handleSuccess(QRCodeDepositCallback callback) {
        callback.activity.onRequestResult(callback.response);
    }

    public static void handleError(QRCodeDepositCallback callback) {
        callback.activity.onRequestError(callback.error);
    }
}
