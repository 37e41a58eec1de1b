package com.evveza.proplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success listener for the session-bound calls (getHomeData, getStarline, getHome). A response
 * with "auth": false means the session has expired: the session is ended as MPinActivity does
 * (toast, logout, LoginActivity) and the error goes to onError; any other response goes to
 * onSuccess unchanged.
 */
public class SessionCheckListener implements Response.Listener<JSONObject> {

    private static final String TAG = "ApiService";
    static final String SESSION_EXPIRED = "Session expired. Please login again.";

    private final ApiService apiService;
    private final ApiService.ApiCallback callback;

    public SessionCheckListener(ApiService apiService, ApiService.ApiCallback callback) {
        this.apiService = apiService;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (callback == null) {
            return;
        }
        if (response != null && response.has("auth") && !response.optBoolean("auth", true)) {
            Log.e(TAG, "Session check failed: " + response.optString("error", "auth=false"));
            endSession();
            callback.onError(SESSION_EXPIRED);
            return;
        }
        callback.onSuccess(response);
    }

    private void endSession() {
        Activity activity = apiService.getCurrentActivity();
        Context context = activity != null ? activity : apiService.context;
        Toast.makeText(context, context.getString(R.string.auth_session_expired), Toast.LENGTH_LONG).show();
        AuthManager.getInstance(context).logout();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
