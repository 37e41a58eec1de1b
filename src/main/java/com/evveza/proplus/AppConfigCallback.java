/*
 * Handles the result of the app-config request. On success it logs whether the response carried a
 * "data" payload and hands the whole response to the app config store. It then posts
 * AppConfigApplyRunnable to the UI thread. On error it posts AppConfigErrorRunnable instead, which
 * only reloads news.
 */
package com.evveza.proplus;

import android.util.Log;

import org.json.JSONObject;

class AppConfigCallback implements ApiService.ApiCallback {
    /**
     * Not private because both follow-up runnables reach the activity through their owner
     * reference.
     */
    final HomeActivity activity;

    AppConfigCallback(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // A missing "data" key and a JSON null are treated alike here, and updateConfigData
            // receives the response in both cases.
            if (!response.has("data") || response.isNull("data")) {
                Log.d("HomeActivity", "\u2705 Hash matched! Server skipped sending settings (optimization working)");
            } else {
                Log.d("HomeActivity", "\u26a0\ufe0f Hash mismatch or first time - Server sent all settings");
            }
            
            HomeActivity.getAppConfig(this.activity).updateConfigData(response);
            // Posted only if updateConfigData returned normally. If it throws, the catch below
            // logs the error and no UI refresh happens.
            this.activity.runOnUiThread(new AppConfigApplyRunnable(this));
            Log.d("HomeActivity", "App config loaded successfully");
        } catch (Exception e) {
            Log.e("HomeActivity", "Error parsing config response", e);
        }
    }

    @Override
    public void onError(String error) {
        Log.e("HomeActivity", "Error loading app config: " + error);
        this.activity.runOnUiThread(new AppConfigErrorRunnable(this));
    }

}
