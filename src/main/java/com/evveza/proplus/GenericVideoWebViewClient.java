/*
 * Keeps every navigation of the generic video page inside the WebView and, when a load fails,
 * shows a toast and hands the URL given at construction to HowToPlayActivity's browser fallback,
 * which finishes the activity once another app takes it.
 */
package com.evveza.proplus;

import android.util.Log;
import android.widget.Toast;

class GenericVideoWebViewClient extends android.webkit.WebViewClient {
    private final HowToPlayActivity host;
    private final String url;

    GenericVideoWebViewClient(HowToPlayActivity host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        Log.d("HowToPlayActivity", "WebView navigating to: " + url);
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        Log.e("HowToPlayActivity", "WebView error - Code: " + errorCode + ", Description: " + description + ", URL: " + failingUrl);
        // Uses the stored video URL, not failingUrl, so the browser gets the original video
        // address.
        Runnable task = () -> openInBrowserFallback(url);
        host.runOnUiThread(task);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    // Bridge named by the merged dispatchers (ActivityCallbackTask 15).
    static void invokeOpenInBrowser(GenericVideoWebViewClient client, String url) {
        client.openInBrowserFallback(url);
    }

    private void openInBrowserFallback(String url) {
        Toast.makeText(host, "Error loading video. Opening in browser...", Toast.LENGTH_SHORT).show();
        host.openInBrowser(host, url);
    }
}
