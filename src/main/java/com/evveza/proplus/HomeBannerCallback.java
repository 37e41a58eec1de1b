/*
 * Handles the home2 response that feeds banners and the popup. onSuccess first logs a diagnostic
 * summary: the response keys, up to three image URLs, and whether the popup text and image are
 * present. It then checks block status, stores the response in the app config, and posts
 * HomeBannerUpdateRunnable to redraw and dismiss the loader. The blocked case, the exception case
 * and the error callback each dismiss the loading helper here, because none of them reaches that
 * runnable.
 */
package com.evveza.proplus;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

class HomeBannerCallback implements ApiService.ApiCallback {
    /**
     * Not private because HomeBannerUpdateRunnable reads the activity through its owner reference.
     */
    final HomeActivity activity;

    HomeBannerCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            Log.d("HomeActivity", "=== [Banner/Popup] Home2 API Response Received ===");
            Log.d("HomeActivity", "[Banner/Popup] Home2 data loaded successfully in HomeActivity");
            
            // The block inside this check only logs and changes nothing. A null response is still
            // passed on to the block check below.
            if (response != null) {
                Iterator<String> keys = response.keys();
                java.util.ArrayList<String> keysList = new java.util.ArrayList<>();
                if (keys != null) {
                    while (keys.hasNext()) {
                        keysList.add(keys.next());
                    }
                }
                Log.d("HomeActivity", "[Banner/Popup] Response keys: " + keysList.toString());
                
                // has() is true even when the value is JSON null or not an array. In that case
                // optJSONArray returns null and "null" is logged.
                if (response.has("images")) {
                    org.json.JSONArray imagesArray = response.optJSONArray("images");
                    Log.d("HomeActivity", "[Banner/Popup] Images array found: " + 
                        (imagesArray != null ? imagesArray.length() + " items" : "null"));
                    if (imagesArray != null && imagesArray.length() > 0) {
                        // Logs at most the first three images: 5 images log indexes 0 to 2, and 2
                        // images log 0 and 1.
                        for (int i = 0; i < Math.min(imagesArray.length(), 3); i++) {
                            // The per-item try stops one non-object entry from ending the loop or
                            // reaching the outer catch, which would dismiss the loader and skip
                            // the update.
                            try {
                                org.json.JSONObject img = imagesArray.getJSONObject(i);
                                Log.d("HomeActivity", "[Banner/Popup] Image[" + i + "]: " + 
                                    img.optString("image", ""));
                            } catch (Exception e) {
                                Log.e("HomeActivity", "[Banner/Popup] Error reading image[" + i + "]", e);
                            }
                        }
                    }
                } else {
                    Log.w("HomeActivity", "[Banner/Popup] No 'images' key found in response");
                }
                
                if (response.has("msgs")) {
                    org.json.JSONObject msgs = response.optJSONObject("msgs");
                    Log.d("HomeActivity", "[Banner/Popup] Messages object found: " + 
                        (msgs != null ? "present" : "null"));
                    // text_msg is logged only by length, while image_msg is logged in full.
                    if (msgs != null) {
                        String textMsg = msgs.optString("text_msg", "");
                        String imageMsg = msgs.optString("image_msg", "");
                        Log.d("HomeActivity", "[Banner/Popup] Popup text_msg: " + 
                            (textMsg.isEmpty() ? "empty" : "present (" + textMsg.length() + " chars)"));
                        Log.d("HomeActivity", "[Banner/Popup] Popup image_msg: " + 
                            (imageMsg.isEmpty() ? "empty" : imageMsg));
                    }
                } else {
                    Log.w("HomeActivity", "[Banner/Popup] No 'msgs' key found in response");
                }
            } else {
                Log.e("HomeActivity", "[Banner/Popup] Response is null!");
            }
            
            // When this returns true, the method stops before updateHomeData, so a blocked user's
            // home2 data never reaches the app config or the UI.
            if (UserBlockHelper.checkAndHandleBlockStatus(this.activity, response)) {
                Log.w("HomeActivity", "[Banner/Popup] User is blocked, skipping UI update");
                if (HomeActivity.getLoadingHelper(this.activity) != null) {
                    HomeActivity.getLoadingHelper(this.activity).dismiss();
                }
                return;
            }
            Log.d("HomeActivity", "[Banner/Popup] Updating AppConfig with home2 data");
            HomeActivity.getAppConfig(this.activity).updateHomeData(response);
            Log.d("HomeActivity", "[Banner/Popup] AppConfig updated successfully");
            // On this path the loader is dismissed inside the runnable, after the home2 UI has
            // been redrawn.
            this.activity.runOnUiThread(new HomeBannerUpdateRunnable(this));
        } catch (Exception e) {
            // Exceptions from the block check or updateHomeData land here. No UI update is posted,
            // so only the loader is dismissed.
            Log.e("HomeActivity", "Error processing home2 data response", e);
            if (HomeActivity.getLoadingHelper(this.activity) != null) {
                HomeActivity.getLoadingHelper(this.activity).dismiss();
            }
        }
    }

    @Override
    public void onError(String error) {
        Log.e("HomeActivity", "Error loading home2 data in HomeActivity: " + error);
        if (HomeActivity.getLoadingHelper(this.activity) != null) {
            HomeActivity.getLoadingHelper(this.activity).dismiss();
        }
    }
}
