/*
 * Plays a how-to video whose URL arrives in the "videoUrl" intent extra, either as a YouTube
 * no-cookie iframe or as an HTML5 video element, both loaded into one WebView from generated HTML.
 * onCreate checks the URL, permissions and connectivity, then picks the path with isYouTubeUrl;
 * each setup configures the WebView, installs a WebViewClient and WebChromeClient, and on failure
 * hands the URL to an external app or browser. Fullscreen state lives in customView,
 * customViewCallback and isFullscreen, which the chrome clients, the page's AndroidFullscreen
 * bridge, onBackPressed, onPause and onDestroy read or change. Static accessors at the end expose
 * these fields and helpers to the client classes.
 */
package com.evveza.proplus;

import androidx.core.content.ContextCompat;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class HowToPlayActivity extends AppCompatActivity {
    
    private static final String TAG = "HowToPlayActivity";
    
    /**
     * Set in onCreate and nulled in onDestroy; both setup paths, the lifecycle methods and the
     * client classes through getWebView all work on this one instance.
     */
    private WebView webView;
    private ImageButton btnBack;
    private TextView titleText;
    /**
     * Raw intent extra, possibly null or blank; toggleFullscreen later tests it again with
     * isYouTubeUrl to choose its branch.
     */
    private String videoUrl;
    /**
     * Non-null while a WebChromeClient fullscreen view is attached to the decor view;
     * onBackPressed, onPause and onDestroy test it before anything else.
     */
    private View customView;
    /**
     * Callback from the same onShowCustomView call; it is invoked once when that view is removed
     * and then cleared together with customView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Java-side fullscreen flag, written by both chrome clients and by the page's
     * AndroidFullscreen bridge, so it can be true while customView is null.
     */
    private boolean isFullscreen = false;

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper.setLocale before anything else uses it, so
        // resources for this activity resolve through the returned context.
        super.attachBaseContext(LocaleHelper.setLocale(base));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);

        // Initialize views
        webView = findViewById(R.id.web_view);
        btnBack = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.title);

        // Set before any validation so the title shows even on the early-return paths below.
        titleText.setText("How To Play");

        // Get Video URL from Intent
        videoUrl = getIntent().getStringExtra("videoUrl");
        String safeUrl = (videoUrl != null) ? videoUrl : "null";
        Log.d(TAG, "Video URL: " + safeUrl);
        
        // Validate URL
        if (videoUrl == null || videoUrl.trim().isEmpty()) {
            // A missing or blank extra leaves the activity open with an empty WebView and a toast;
            // the back button is wired here because the later setup is never reached.
            Log.w(TAG, "No video URL provided");
            Toast.makeText(this, "Video URL not available. Please contact support.", Toast.LENGTH_LONG).show();
            btnBack.setOnClickListener(view -> finish());
            return;
        }
        
        // Check network permissions and connectivity
        if (!checkPermissions()) {
            // Unlike the missing-URL case, a permission or connectivity failure finishes the
            // activity right away.
            Log.e(TAG, "Required permissions not granted");
            Toast.makeText(this, "App requires internet permission. Please grant permissions in settings.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!checkNetworkConnection()) {
            Log.e(TAG, "No network connection available");
            Toast.makeText(this, "No internet connection. Please check your network settings.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        // Setup back button
        btnBack.setOnClickListener(view -> finish());
        
        // Check if URL is YouTube
        if (isYouTubeUrl(videoUrl)) {
            Log.d(TAG, "Detected YouTube URL, loading in WebView");
            try {
                setupYouTubeWebView(videoUrl);
            } catch (Exception e) {
                Log.e(TAG, "Error setting up YouTube WebView in onCreate", e);
                Toast.makeText(this, "Error loading video. Opening in YouTube app...", Toast.LENGTH_SHORT).show();
                openYouTubeInExternalApp(videoUrl);
            }
        } else {
            // Try to load in WebView for other video URLs
            Log.d(TAG, "Non-YouTube URL, attempting to load in WebView");
            try {
                setupGenericVideoWebView(videoUrl);
            } catch (Exception e) {
                Log.e(TAG, "Error setting up video WebView", e);
                Toast.makeText(this, "Error loading video. Opening in browser...", Toast.LENGTH_SHORT).show();
                openVideoInBrowser(videoUrl);
            }
        }
    }
    
    private boolean isYouTubeUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        String lowerUrl = url.toLowerCase();
        return lowerUrl.contains("youtube.com") || lowerUrl.contains("youtu.be");
    }

    /**
     * Check if required permissions are granted
     */
    private boolean checkPermissions() {
        // INTERNET and ACCESS_NETWORK_STATE are normal permissions, granted at install time when
        // the manifest declares them, so this mainly reflects the manifest.
        boolean hasInternet = ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        boolean hasAccessNetworkState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        
        Log.d(TAG, "Permission check - INTERNET: " + hasInternet + ", ACCESS_NETWORK_STATE: " + hasAccessNetworkState);
        
        // Both are required; false for either sends onCreate to its finish() branch.
        return hasInternet && hasAccessNetworkState;
    }

    /**
     * Check network connectivity
     */
    private boolean checkNetworkConnection() {
        android.net.ConnectivityManager connectivityManager = 
            (android.net.ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        
        // getSystemService may return null; that case is treated as having no network.
        if (connectivityManager == null) {
            Log.e(TAG, "ConnectivityManager is null");
            return false;
        }

        android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network at all (null)
        // counts as offline.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        
        if (networkInfo != null) {
            Log.d(TAG, "Network Type: " + networkInfo.getTypeName() + ", Connected: " + isConnected);
            Log.d(TAG, "Network State: " + networkInfo.getState().name());
            Log.d(TAG, "Network Detailed State: " + networkInfo.getDetailedState().name());
        } else {
            Log.w(TAG, "No active network found");
        }
        
        return isConnected;
    }

    /**
     * Builds a page with one full-window iframe pointing at the youtube-nocookie embed player and
     * loads it with that site as base URL. Steps run in order: extract the id, configure settings,
     * install both clients, build the embed URL and HTML, load. Any exception in these steps
     * reaches the outer catch and sends the original URL to openYouTubeInExternalApp.
     */
    private void setupYouTubeWebView(String url) {
        try {
            // Extract YouTube video ID
            String videoId = extractYouTubeVideoId(url);
            
            // An unrecognised URL stops here with only a toast: nothing is loaded, the activity
            // stays open and no external app is tried.
            if (videoId == null || videoId.isEmpty()) {
                Log.e(TAG, "Could not extract YouTube video ID from URL: " + url);
                Toast.makeText(this, "Invalid YouTube URL. Please contact support.", Toast.LENGTH_LONG).show();
                return;
            }

            // Make sure WebView is visible
            webView.setVisibility(android.view.View.VISIBLE);

            // Configure WebView settings
            WebSettings webSettings = webView.getSettings();
            // JavaScript runs the embed player, and with no user-gesture requirement the
            // autoplay=1 parameter can start playback without a tap.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            // Lets the page load plain http resources even though its base URL is https.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // Overview mode with a wide viewport fits the page to the screen width, matching the
            // viewport meta tag in the HTML.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            
            // Enable hardware acceleration
            webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
            
            // Set WebViewClient to handle errors and page loading
            webView.setWebViewClient(new YouTubeWebViewClient(this, url));
            
            // Set WebChromeClient for fullscreen support
            webView.setWebChromeClient(new WebChromeClient() {
                // Same steps as GenericVideoChromeClient.onShowCustomView, written against the
                // fields directly, except that the WebView is set GONE and no resume script runs
                // afterwards.
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    Log.d(TAG, "onShowCustomView called - entering fullscreen");
                    // If a custom view is already showing, hide it before showing the new one
                    if (HowToPlayActivity.this.customView != null) {
                        // Hiding first keeps at most one custom view in the decor view and
                        // notifies the previous callback before its reference is overwritten.
                        onHideCustomView();
                    }
                    
                    // Store the custom view and callback
                    HowToPlayActivity.this.customView = view;
                    // Both references are kept on the activity so onBackPressed and onDestroy can
                    // end fullscreen without going through this client.
                    HowToPlayActivity.this.customViewCallback = callback;
                    
                    // Set fullscreen mode
                    HowToPlayActivity.this.isFullscreen = true;
                    // Landscape stays requested while the video fills the window; onHideCustomView
                    // hands orientation back with UNSPECIFIED.
                    HowToPlayActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    enterImmersiveMode();
                    
                    // Add the custom view to the decor view
                    ViewGroup decor = (ViewGroup) getWindow().getDecorView();
                    // customView is the activity field just set to view; adding it to the decor
                    // view places it above the whole content layout.
                    decor.addView(customView);
                    
                    // Hide the WebView
                    HowToPlayActivity.this.webView.setVisibility(android.view.View.GONE);
                    
                    Log.d(TAG, "Fullscreen mode activated");
                }
                
                @Override
                public void onHideCustomView() {
                    Log.d(TAG, "onHideCustomView called - exiting fullscreen");
                    
                    // Nothing shown means nothing to undo, so a repeated call returns without
                    // touching orientation or bars.
                    if (HowToPlayActivity.this.customView == null) {
                        return;
                    }
                    
                    // Remove the custom view from the decor view
                    ViewGroup decor = (ViewGroup) getWindow().getDecorView();
                    decor.removeView(HowToPlayActivity.this.customView);
                    
                    // Call the callback to notify that the custom view has been hidden
                    if (HowToPlayActivity.this.customViewCallback != null) {
                        // Notifies the WebView that its fullscreen view was dismissed, before the
                        // reference is dropped below.
                        HowToPlayActivity.this.customViewCallback.onCustomViewHidden();
                    }
                    
                    // Clear references
                    HowToPlayActivity.this.customView = null;
                    HowToPlayActivity.this.customViewCallback = null;
                    
                    // Exit fullscreen mode
                    HowToPlayActivity.this.isFullscreen = false;
                    // UNSPECIFIED lets the system choose orientation again instead of staying in
                    // landscape.
                    HowToPlayActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    exitImmersiveMode();
                    
                    // Show the WebView again
                    HowToPlayActivity.this.webView.setVisibility(android.view.View.VISIBLE);
                    
                    Log.d(TAG, "Fullscreen mode deactivated");
                }
                
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            // Embed YouTube using the no-cookie embed URL
            String packageName = getPackageName();
            // videoId is appended as extracted. The whole URL is HTML-escaped when placed in the
            // src attribute, so "&autoplay" becomes "&amp;autoplay" there and the browser decodes
            // it back.
            String embedUrl = "https://www.youtube-nocookie.com/embed/" + videoId 
                + "?autoplay=1&playsinline=1&rel=0&modestbranding=1&fs=1&enablejsapi=1&origin=" + packageName;
            
            Log.d(TAG, "Loading YouTube embed URL (no-cookie): " + embedUrl);
            
            // Black full-window page: the iframe is absolutely positioned at 100% width and height
            // and overflow is hidden, so nothing scrolls around the player.
            String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">\n" +
                "    <style>\n" +
                "        * { margin: 0; padding: 0; box-sizing: border-box; }\n" +
                "        html, body { width: 100%; height: 100%; overflow: hidden; background: #000; }\n" +
                "        .container { position: relative; width: 100%; height: 100vh; display: flex; align-items: center; justify-content: center; }\n" +
                "        iframe { position: absolute; top: 0; left: 0; width: 100%; height: 100%; border: 0; background: #000; }\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "    <div class=\"container\">\n" +
                "        <iframe src=\"" + TextUtils.htmlEncode(embedUrl) + "\"                 frameborder=\"0\"                 allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share\"                 allowfullscreen                 webkitallowfullscreen                 mozallowfullscreen>\n" +
                "        </iframe>\n" +
                "    </div>\n" +
                "</body>\n" +
                "</html>";
            
            // Load HTML content with YouTube no-cookie domain as base URL
            try {
                // The nocookie site as base URL gives the generated document that https origin
                // rather than a data URL; no history URL is set.
                webView.loadDataWithBaseURL("https://www.youtube-nocookie.com", html, "text/html", "UTF-8", null);
                Log.d(TAG, "WebView setup complete for YouTube video");
            } catch (Exception e) {
                // A load failure goes straight to the external app, without the toast the outer
                // catch shows.
                Log.e(TAG, "Error loading HTML in WebView", e);
                openYouTubeInExternalApp(url);
                return;
            }
        } catch (Exception e) {
            // Catches failures in any earlier step, such as the settings calls, and hands the
            // original URL, not the embed URL, to the external opener.
            Log.e(TAG, "Error setting up YouTube WebView", e);
            Toast.makeText(this, "Error loading video. Opening in YouTube app...", Toast.LENGTH_SHORT).show();
            openYouTubeInExternalApp(url);
        }
    }

    /**
     * Plays a non-YouTube URL through an HTML5 video element in generated HTML. It applies the
     * same settings as the YouTube path, registers the AndroidFullscreen bridge, installs
     * GenericVideoChromeClient and GenericVideoWebViewClient, then loads the page; any exception
     * shows a toast and hands the URL to openVideoInBrowser.
     */
    private void setupGenericVideoWebView(String url) {
        try {
            // Make sure WebView is visible
            webView.setVisibility(android.view.View.VISIBLE);

            // Configure WebView settings
            WebSettings webSettings = webView.getSettings();
            // Same settings as setupYouTubeWebView: scripts run the page's fullscreen handlers,
            // and the video's autoplay attribute needs no user gesture.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            
            // Enable hardware acceleration
            webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
            
            // Add JavaScript interface to handle fullscreen requests
            webView.addJavascriptInterface(new Object() {
                // Only methods marked @JavascriptInterface are callable from the page; its
                // handleFullscreenChange calls this with the new state, and only when that state
                // differs from the last one it reported.
                @JavascriptInterface
                public void onFullscreenChange(boolean isFullscreen) {
                    // Bridge calls arrive on a WebView background thread rather than the main
                    // thread, so the orientation and window changes are posted with runOnUiThread.
                    Runnable updateFullscreen = () -> {
                        // The page's state overwrites the flag, so true here makes onBackPressed
                        // route back presses to toggleFullscreen even when no custom view exists.
                        HowToPlayActivity.this.isFullscreen = isFullscreen;
                        if (isFullscreen) {
                            HowToPlayActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            enterImmersiveMode();
                        } else {
                            HowToPlayActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            exitImmersiveMode();
                        }
                    };
                    runOnUiThread(updateFullscreen);
                }
            }, "AndroidFullscreen");

            // Use custom WebViewClient and WebChromeClient for generic videos
            webView.setWebChromeClient(new GenericVideoChromeClient(this));
            
            // Set WebViewClient to handle errors
            webView.setWebViewClient(new GenericVideoWebViewClient(this, url));

            // Create HTML with video controls and fullscreen support
            String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">\n" +
                "    <style>\n" +
                "        * { margin: 0; padding: 0; box-sizing: border-box; }\n" +
                "        html, body { width: 100%; height: 100%; overflow: hidden; background: #000; }\n" +
                "        video { width: 100%; height: 100%; object-fit: contain; background: #000; }\n" +
                "        video:-webkit-full-screen { width: 100% !important; height: 100% !important; }\n" +
                "        video:-moz-full-screen { width: 100% !important; height: 100% !important; }\n" +
                "        video:-ms-fullscreen { width: 100% !important; height: 100% !important; }\n" +
                "        video:fullscreen { width: 100% !important; height: 100% !important; }\n" +
                "    </style>\n" +
                "    <script>\n" +
                "        var video;\n" +
                "        var isFullscreen = false;\n" +
                "        \n" +
                "        function initVideo() {\n" +
                "            video = document.querySelector('video');\n" +
                "            if (!video) return;\n" +
                "            \n" +
                "            // Listen for fullscreen changes\n" +
                "            document.addEventListener('fullscreenchange', handleFullscreenChange);\n" +
                "            document.addEventListener('webkitfullscreenchange', handleFullscreenChange);\n" +
                "            document.addEventListener('mozfullscreenchange', handleFullscreenChange);\n" +
                "            document.addEventListener('MSFullscreenChange', handleFullscreenChange);\n" +
                "            \n" +
                "            // Prevent video pause on fullscreen\n" +
                "            video.addEventListener('webkitbeginfullscreen', function(e) { e.preventDefault(); });\n" +
                "            video.addEventListener('webkitendfullscreen', function(e) { e.preventDefault(); });\n" +
                "        }\n" +
                "        \n" +
                "        function handleFullscreenChange() {\n" +
                "            var isCurrentlyFullscreen = !!(document.fullscreenElement || document.webkitFullscreenElement || document.mozFullScreenElement || document.msFullscreenElement);\n" +
                "            if (isCurrentlyFullscreen !== isFullscreen) {\n" +
                "                isFullscreen = isCurrentlyFullscreen;\n" +
                "                if (window.AndroidFullscreen) {\n" +
                "                    window.AndroidFullscreen.onFullscreenChange(isFullscreen);\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        \n" +
                "        function requestFullscreen() {\n" +
                "            if (!video) {\n" +
                "                video = document.querySelector('video');\n" +
                "                if (!video) return;\n" +
                "            }\n" +
                "            var currentTime = video.currentTime;\n" +
                "            var wasPlaying = !video.paused;\n" +
                "            \n" +
                "            if (video.requestFullscreen) {\n" +
                "                video.requestFullscreen().catch(function(err) { console.log('Fullscreen error:', err); });\n" +
                "            } else if (video.webkitRequestFullscreen) {\n" +
                "                video.webkitRequestFullscreen();\n" +
                "            } else if (video.webkitEnterFullscreen) {\n" +
                "                video.webkitEnterFullscreen();\n" +
                "            } else if (video.mozRequestFullScreen) {\n" +
                "                video.mozRequestFullScreen();\n" +
                "            } else if (video.msRequestFullscreen) {\n" +
                "                video.msRequestFullscreen();\n" +
                "            }\n" +
                "            \n" +
                "            // Restore playback state after a short delay to prevent pause\n" +
                "            setTimeout(function() {\n" +
                "                if (wasPlaying && video.paused) {\n" +
                "                    video.play().catch(function(err) { console.log('Play error:', err); });\n" +
                "                }\n" +
                "                if (Math.abs(video.currentTime - currentTime) > 0.5) {\n" +
                "                    video.currentTime = currentTime;\n" +
                "                }\n" +
                "            }, 150);\n" +
                "        }\n" +
                "        \n" +
                "        function exitFullscreen() {\n" +
                "            if (document.exitFullscreen) {\n" +
                "                document.exitFullscreen();\n" +
                "            } else if (document.webkitExitFullscreen) {\n" +
                "                document.webkitExitFullscreen();\n" +
                "            } else if (document.mozCancelFullScreen) {\n" +
                "                document.mozCancelFullScreen();\n" +
                "            } else if (document.msExitFullscreen) {\n" +
                "                document.msExitFullscreen();\n" +
                "            }\n" +
                "        }\n" +
                "        \n" +
                "        function toggleFullscreen() {\n" +
                "            if (!video) {\n" +
                "                video = document.querySelector('video');\n" +
                "                if (!video) return;\n" +
                "            }\n" +
                "            var isCurrentlyFullscreen = !!(document.fullscreenElement || document.webkitFullscreenElement || document.mozFullScreenElement || document.msFullscreenElement);\n" +
                "            if (isCurrentlyFullscreen) {\n" +
                "                exitFullscreen();\n" +
                "            } else {\n" +
                "                requestFullscreen();\n" +
                "            }\n" +
                "        }\n" +
                "        \n" +
                "        window.addEventListener('load', initVideo);\n" +
                "        if (document.readyState === 'complete') {\n" +
                "            initVideo();\n" +
                "        }\n" +
                "    </script>\n" +
                "</head>\n" +
                "<body>\n" +
                "    <video id=\"videoPlayer\" controls autoplay playsinline webkit-playsinline=\"true\" x-webkit-airplay=\"allow\" preload=\"auto\">\n" +
                "        <source src=\"" + TextUtils.htmlEncode(url) + "\" type=\"video/mp4\">\n" +
                "        Your browser does not support the video tag.\n" +
                "    </video>\n" +
                "</body>\n" +
                "</html>";
            
            // A null base URL gives the page an about:blank origin; the source element carries the
            // html-encoded url and declares video/mp4 whatever the file's real format.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            Log.d(TAG, "Generic video WebView setup complete");
        } catch (Exception e) {
            // Any failure above, including a settings or bridge registration error, ends in a
            // toast and the browser fallback.
            Log.e(TAG, "Error setting up generic video WebView", e);
            Toast.makeText(this, "Error loading video. Opening in browser...", Toast.LENGTH_SHORT).show();
            openVideoInBrowser(url);
        }
    }

    /**
     * Open video in browser (for generic video URLs)
     */
    private void openVideoInBrowser(String url) {
        try {
            // Any app that handles ACTION_VIEW for this URI can take it, not only a browser;
            // Uri.parse does not validate, so a bad URL only fails at resolveActivity or
            // startActivity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no installed app matches; the activity then stays
            // open showing the toast below.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                Log.d(TAG, "Opened video in browser");
                // Finishing after the hand-off means back from the other app skips this screen.
                finish();
            } else {
                Toast.makeText(this, "Unable to open video. Please install a browser app.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // startActivity can still throw, for example ActivityNotFoundException; the activity
            // stays open with a toast.
            Log.e(TAG, "Error opening video in browser", e);
            Toast.makeText(this, "Error opening video. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enter immersive mode
     */
    private void enterImmersiveMode() {
        // The controller can be null, in which case the system bars are left as they are.
        android.view.WindowInsetsController controller = getWindow().getDecorView().getWindowInsetsController();
        if (controller != null) {
            // Hide the system bars (status bar and navigation bar)
            controller.hide(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
            // Apply the system bar behavior for immersive mode
            controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * Exit immersive mode
     */
    private void exitImmersiveMode() {
        // Only shows the bars again; the behavior set in enterImmersiveMode stays on the
        // controller.
        android.view.WindowInsetsController controller = getWindow().getDecorView().getWindowInsetsController();
        if (controller != null) {
            // Show the system bars (status bar and navigation bar)
            controller.show(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
        }
    }

    /**
     * Only onBackPressed calls this, and only when isFullscreen is true with no custom view. It
     * has three branches: hide a native custom view, ask the page to leave fullscreen, or flip the
     * Java-side flag.
     */
    private void toggleFullscreen() {
        // A native fullscreen view is closed through the installed chrome client, whose
        // onHideCustomView also clears the fields and restores bars and orientation.
        if (customView != null) {
            // If custom view (native fullscreen) is showing, exit it
            if (webView != null && webView.getWebChromeClient() != null) {
                webView.getWebChromeClient().onHideCustomView();
            }
        } else if (webView != null && !isYouTubeUrl(videoUrl)) {
            // For generic videos, ask the page to exit fullscreen
            try {
                // The script calls the page's exitFullscreen function. evaluateJavascript is
                // asynchronous: script errors only
                // reach the console, and the catch below only sees failures of the call itself.
                // isFullscreen is not changed here; the page reports changes through the
                // AndroidFullscreen bridge.
                webView.evaluateJavascript(
                    "javascript:(function() {" +
                    "if (typeof exitFullscreen === 'function') {" +
                    "  exitFullscreen();" +
                    "}" +
                    "})();",
                    null
                );
                Log.d(TAG, "Toggling fullscreen via JavaScript - exiting video fullscreen");
            } catch (Exception e) {
                // Reached only when the evaluateJavascript call itself throws; the flag is then
                // flipped locally, for example true to false, which unlocks orientation and shows
                // the bars.
                Log.e(TAG, "Error toggling fullscreen via JavaScript", e);
                // Fallback: use Java-based fullscreen
                isFullscreen = !isFullscreen;
                if (isFullscreen) {
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    enterImmersiveMode();
                } else {
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    exitImmersiveMode();
                }
            }
        } else {
            // For YouTube/other videos, toggle our Java fullscreen
            isFullscreen = !isFullscreen;
            // Called from onBackPressed only while the flag is true, so this flip lands on false:
            // orientation UNSPECIFIED and system bars shown.
            if (isFullscreen) {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                enterImmersiveMode();
            } else {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                exitImmersiveMode();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Don't pause if in fullscreen
            if (webView != null && customView == null && !isFullscreen) {
                // onPause pauses this page, and pauseTimers stops layout, parsing and JavaScript
                // timers for every WebView in the process; both are skipped in either fullscreen
                // state so playback keeps running.
                webView.onPause();
                webView.pauseTimers();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onPause", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                // Resumes the page and timers whether or not onPause actually paused them.
                webView.onResume();
                webView.resumeTimers();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clean up custom view if it exists
            if (customView != null) {
                // Detaches the fullscreen view and notifies its callback as onHideCustomView
                // would, but leaves orientation and bars alone because the activity is being
                // destroyed.
                ViewGroup decor = (ViewGroup) getWindow().getDecorView();
                decor.removeView(customView);
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                customView = null;
                customViewCallback = null;
            }
            
            // Clean up WebView
            if (webView != null) {
                // Order matters: history and cache, including disk files, are cleared and
                // about:blank is loaded to replace the video page before the WebView is paused,
                // stripped of child views and destroyed.
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroy();
                // With the field null, getWebView returns null afterwards, which
                // resumeVideoIfPaused checks before running its script.
                webView = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy", e);
        }
    }

    @Override
    public void onBackPressed() {
        // If custom view (fullscreen) is showing, exit fullscreen
        if (customView != null) {
            // Priority order: a native fullscreen view is closed first, then a flag-only
            // fullscreen is left through toggleFullscreen, and only otherwise does the default
            // back action run.
            webView.getWebChromeClient().onHideCustomView();
        } else if (isFullscreen) {
            // If in fullscreen mode, exit fullscreen
            toggleFullscreen();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Open YouTube video in external app (YouTube app or browser)
     */
    private void openYouTubeInExternalApp(String url) {
        try {
            // A null id, for example from a youtube.com/shorts link, skips the app attempt and
            // goes straight to the browser intent.
            String videoId = extractYouTubeVideoId(url);
            if (videoId != null) {
                // Try YouTube app first
                try {
                    // vnd.youtube:<id> is the URI scheme the YouTube app handles; when nothing
                    // resolves it, execution falls through to the browser intent.
                    Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                    youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (youtubeIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(youtubeIntent);
                        Log.d(TAG, "Opened YouTube video in YouTube app");
                        // Returning after finish keeps the browser intent from starting as well.
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    // A failed app attempt is only logged at debug level before the browser is
                    // tried.
                    Log.d(TAG, "YouTube app not available", e);
                }
            }
            
            // Fallback to web browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the original URL, so any app able to view it can open it; with no handler the
            // activity stays open with a toast.
            if (browserIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(browserIntent);
                Log.d(TAG, "Opened YouTube video in browser");
                finish();
            } else {
                Toast.makeText(this, "Unable to open video. Please install a browser app.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any other failure leaves the activity open with a toast.
            Log.e(TAG, "Error opening YouTube video externally", e);
            Toast.makeText(this, "Error opening video. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Tries three URL shapes in order and returns the text between the marker and the next
     * delimiter, or null when none matches. Matching here is case-sensitive, unlike isYouTubeUrl,
     * so a URL that passed that check can still give null.
     */
    private String extractYouTubeVideoId(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        
        String videoId = null;
        
        // Pattern 1: youtube.com/watch?v=VIDEO_ID
        if (url.contains("youtube.com/watch?v=")) {
            int startIndex = url.indexOf("v=") + 2;
            int endIndex = url.indexOf("&", startIndex);
            if (endIndex == -1) {
                endIndex = url.length();
            }
            videoId = url.substring(startIndex, endIndex);
        }
        // Pattern 2: youtu.be/VIDEO_ID
        else if (url.contains("youtu.be/")) {
            int startIndex = url.indexOf("youtu.be/") + 9;
            int endIndex = url.indexOf("?", startIndex);
            if (endIndex == -1) {
                endIndex = url.length();
            }
            videoId = url.substring(startIndex, endIndex);
        }
        // Pattern 3: youtube.com/embed/VIDEO_ID
        else if (url.contains("youtube.com/embed/")) {
            int startIndex = url.indexOf("embed/") + 6;
            int endIndex = url.indexOf("?", startIndex);
            if (endIndex == -1) {
                endIndex = url.length();
            }
            videoId = url.substring(startIndex, endIndex);
        }
        
        // An empty string is possible, as in "youtu.be/?x" where "?" directly follows the marker;
        // setupYouTubeWebView treats it like null, while openYouTubeInExternalApp checks only for
        // null.
        return videoId;
    }

    // Accessors used by the WebView clients

    public static View getCustomView(HowToPlayActivity activity) {
        // These accessors are static so the client classes, which hold the activity, can read and
        // write its private fullscreen state; they act on the same fields the anonymous YouTube
        // client uses.
        return activity.customView;
    }

    public static WebChromeClient.CustomViewCallback getCustomViewCallback(HowToPlayActivity activity) {
        return activity.customViewCallback;
    }

    public static WebView getWebView(HowToPlayActivity activity) {
        return activity.webView;
    }

    public static void setCustomView(HowToPlayActivity activity, View customView) {
        activity.customView = customView;
    }

    public static void setCustomViewCallback(HowToPlayActivity activity, WebChromeClient.CustomViewCallback customViewCallback) {
        activity.customViewCallback = customViewCallback;
    }

    public static void setFullscreen(HowToPlayActivity activity, boolean isFullscreen) {
        // Writes only the flag; callers must change orientation and bars themselves, as
        // GenericVideoChromeClient does.
        activity.isFullscreen = isFullscreen;
    }

    public static void applyImmersiveMode(HowToPlayActivity activity) {
        activity.enterImmersiveMode();
    }

    public static void clearImmersiveMode(HowToPlayActivity activity) {
        activity.exitImmersiveMode();
    }

    public static void openInBrowser(HowToPlayActivity activity, String url) {
        // Both open helpers may finish the activity once another app takes the URL.
        activity.openVideoInBrowser(url);
    }

    public static void openInYouTubeApp(HowToPlayActivity activity, String url) {
        activity.openYouTubeInExternalApp(url);
    }
}
