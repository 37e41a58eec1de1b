/*
 * Keeps YouTube navigation inside the embedded player WebView, hands any other link to an external
 * app, and on a load error falls back to HowToPlayActivity's YouTube-app-then-browser opener with
 * the URL given at construction.
 */
package com.evveza.proplus;

import android.util.Log;
import android.widget.Toast;

class YouTubeWebViewClient extends android.webkit.WebViewClient {
    private final HowToPlayActivity host;
    private final String url;

    YouTubeWebViewClient(HowToPlayActivity host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        Log.d("HowToPlayActivity", "WebView navigating to: " + url);
        // Case-sensitive substring test on the whole URL; a match returns false so the WebView
        // loads it, as with a youtube-nocookie.com embed request.
        if (url.contains("youtube.com") || url.contains("youtu.be") || url.contains("youtube-nocookie.com")) {
            return false;
        }
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
            // Any other URL goes to an ACTION_VIEW intent; a failure, such as no app able to open
            // it, is only logged.
            host.startActivity(intent);
        } catch (Exception e) {
            Log.e("HowToPlayActivity", "Error opening URL externally", e);
        }
        // True cancels the in-WebView load whether or not an app opened the URL.
        return true;
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        Log.e("HowToPlayActivity", "WebView error - Code: " + errorCode + ", Description: " + description + ", URL: " + failingUrl);
        // Posted with runOnUiThread because the fallback shows a toast and starts activities; it
        // uses the stored URL, not failingUrl.
        Runnable task = () -> openInYouTubeFallback(url);
        host.runOnUiThread(task);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("HowToPlayActivity", "WebView page finished loading: " + url);
    }

    // Bridge named by the merged dispatchers (ActivityCallbackTask 16).
    static void invokeOpenInYouTube(YouTubeWebViewClient client, String url) {
        client.openInYouTubeFallback(url);
    }

    private void openInYouTubeFallback(String url) {
        Toast.makeText(host, "Error loading video. Opening in YouTube app...", Toast.LENGTH_SHORT).show();
        host.openInYouTubeApp(host, url);
    }
}
