/*
 * Shows a WebView's native fullscreen video view over the whole window and restores the page
 * afterwards, keeping all state in HowToPlayActivity fields through its static accessors.
 * onShowCustomView first removes any view already shown, then stores the new view and callback,
 * sets the fullscreen flag, requests landscape with hidden system bars, adds the view to the decor
 * view and hides the WebView. onHideCustomView reverses each of these steps. About 100 ms after
 * entering, a script restarts the page's first video if the switch left it paused.
 */
package com.evveza.proplus;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class GenericVideoChromeClient extends android.webkit.WebChromeClient {
    private final HowToPlayActivity host;

    GenericVideoChromeClient(HowToPlayActivity host) {
        this.host = host;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d("HowToPlayActivity", "onShowCustomView called - entering fullscreen");
        // Only one custom view may sit in the decor view, so the old one is removed and its
        // callback notified before the stored reference is replaced.
        if (host.getCustomView(host) != null) {
            onHideCustomView();
        }
        host.setCustomView(host, view);
        host.setCustomViewCallback(host, callback);
        host.setFullscreen(host, true);
        host.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.applyImmersiveMode(host);

        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        decor.addView(host.getCustomView(host));
        // INVISIBLE rather than GONE keeps the WebView's layout space while the custom view covers
        // it.
        host.getWebView(host).setVisibility(android.view.View.INVISIBLE);

        android.webkit.WebView webView = host.getWebView(host);
        // Runs 100 ms later on the UI thread; if fullscreen was left or the WebView cleared by
        // then, resumeVideoIfPaused returns without doing anything.
        webView.postDelayed(() -> resumeVideoIfPaused(), 100);
        Log.d("HowToPlayActivity", "Fullscreen mode activated for generic video");
    }

    @Override
    public void onHideCustomView() {
        Log.d("HowToPlayActivity", "onHideCustomView called - exiting fullscreen");
        // A repeated call, or one with nothing shown, returns here and changes nothing.
        if (host.getCustomView(host) == null) return;
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        decor.removeView(host.getCustomView(host));
        if (host.getCustomViewCallback(host) != null) {
            host.getCustomViewCallback(host).onCustomViewHidden();
        }
        host.setCustomView(host, null);
        host.setCustomViewCallback(host, null);
        host.setFullscreen(host, false);
        host.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        host.clearImmersiveMode(host);
        host.getWebView(host).setVisibility(android.view.View.VISIBLE);
        Log.d("HowToPlayActivity", "Fullscreen mode deactivated for generic video");
    }

    // Bridge named by the merged dispatchers (ActionDispatchTask 2).
    static void invokeResumePlayback(GenericVideoChromeClient client) {
        client.resumeVideoIfPaused();
    }

    private void resumeVideoIfPaused() {
        if (host.getWebView(host) == null || host.getCustomView(host) == null) return;
        // play() returns a promise; if playback is refused, the rejection is only logged to the
        // page console.
        host.getWebView(host).evaluateJavascript(
            "javascript:(function() {" +
            "var video = document.querySelector('video');" +
            "if (video) {" +
            "  if (video.paused) {" +
            "    video.play().catch(function(e) { console.log('Play error:', e); });" +
            "  }" +
            "}" +
            "})();",
            null
        );
    }
}
