package com.evveza.proplus;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success listener for the session-bound calls (getHomeData, getStarline, getHome). A response
 * with "auth": false means the session has expired and goes to onError; any other response goes
 * to onSuccess unchanged.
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
            callback.onError(SESSION_EXPIRED);
            return;
        }
        callback.onSuccess(response);
    }
}
