package com.evveza.proplus;

import app.common.LogHelper;
import app.common.WebSettingsHelper;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

/**
 * Expects a non-empty payment_url extra; payment_id and gateway_type are optional but together
 * decide whether a detected success is confirmed with the server before the activity closes.
 */
public class PaymentWebViewActivity extends AppCompatActivity {
    private static final String TAG = "PaymentWebView";
    /**
     * Request code that onActivityResult matches to deliver picked files back to the WebView's
     * pending upload callback.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;
    /**
     * The permission requests in handleImageDownload and requestStoragePermission pass the literal
     * 100, which equals this value, so onRequestPermissionsResult recognises their answers.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 100;
    /**
     * Intent extra keys read once in onCreate; a caller must use these same constants when
     * building the launching Intent.
     */
    public static final String EXTRA_PAYMENT_URL = "payment_url";
    public static final String EXTRA_PAYMENT_ID = "payment_id";
    public static final String EXTRA_GATEWAY_TYPE = "gateway_type";
    
    private WebView webView;
    private LoadingHelper loadingHelper;
    private String paymentId;
    private String gatewayType;
    /**
     * The single pending file-chooser callback from the page; it is answered and cleared in
     * onActivityResult, or answered with null when a new chooser request replaces it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    
    // Predefined payment app deep link schemes
    private final String[] predefinedSchemes = {
        "upi://",
        "phonepe://",
        "paytmmp://",
        "paytm://",
        "tez://",  // Google Pay
        "gpay://",
        "amazonpay://",
        "bhim://",
        "whatsapp://",
        "tel:",
        "intent://"  // Intent scheme for Android
    };
    
    private TextView titleText;
    private ImageView backButton;
    private boolean paymentAppWasOpened = false; // Track if payment app was opened
    /**
     * Cleared in onPageStarted and set in onPageFinished; checkAfterPaymentAppReturn reloads when
     * the page is still loading.
     */
    private boolean pageLoaded = false; // Track if page has finished loading
    /**
     * Wall-clock time of the last onPageFinished; a page finished less than 3000 ms before the
     * post-return check is not reloaded again.
     */
    private long lastPageLoadTime = 0; // Track when page was last loaded
    /**
     * Set after a QR image is saved and cleared on either outcome; on return from a payment app it
     * picks the 2-second reload path over the 1-second URL check.
     */
    private boolean qrCodeDownloaded = false; // Track if QR code was downloaded
    /**
     * Zero means no pause has been recorded; onPause stamps it and onResume measures the gap from
     * it and then resets it to zero.
     */
    private long activityPauseTime = 0; // Track when activity was paused
    /**
     * Gates the reload-on-return logic in onResume; it is set in onCreate and by URL keywords, and
     * cleared only by the two completion paths.
     */
    private boolean isPaymentPage = false; // Track if current page is a payment page
    /**
     * Once true it is never cleared, so later completion or failure URLs are still reported as
     * handled but trigger no second dialog, toast or navigation.
     */
    private boolean paymentCompletionHandled = false; // Track if completion has already been handled

    @Override
    public void attachBaseContext(Context newBase) {
        // Apply the app locale to the base context before the UI is created.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read after super.onCreate and before any view exists, so a missing URL
        // can end the activity without building the WebView.
        super.onCreate(savedInstanceState);
        
        // Get data from intent
        String paymentUrl = getIntent().getStringExtra(EXTRA_PAYMENT_URL);
        // Both may be null; checkPaymentCompletion only takes the server-verification path when
        // gatewayType equals "imbgateway" exactly and paymentId is non-null.
        paymentId = getIntent().getStringExtra(EXTRA_PAYMENT_ID);
        gatewayType = getIntent().getStringExtra(EXTRA_GATEWAY_TYPE);
        
        // Without a URL the activity finishes and returns here, so webView is never assigned;
        // onDestroy checks for null before destroying it.
        if (paymentUrl == null || paymentUrl.isEmpty()) {
            Log.e(TAG, "Payment URL is missing");
            finish();
            return;
        }
        
        // Initialize views
        FrameLayout rootLayout = new FrameLayout(this);
        // The WebView is created in code and filled to the parent FrameLayout instead of being
        // inflated from a layout resource.
        webView = new WebView(this);
        
        // Full screen WebView
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        rootLayout.addView(webView, webViewParams);
        
        setContentView(rootLayout);
        
        // Created before the clients are attached and the URL is loaded, so the progress and page
        // callbacks find it set; it is released in onDestroy.
        loadingHelper = new LoadingHelper(this);
        
        // Setup WebView settings
        WebSettings webSettings = webView.getSettings();
        
        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        
        // Enable DOM storage
        webSettings.setDomStorageEnabled(true);
        
        // Enable multiple windows
        webSettings.setSupportMultipleWindows(true);
        
        // Block mixed content (HTTP resources on HTTPS pages)
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        
        // Layout and zoom settings
        webSettings.setLoadWithOverviewMode(true); // Scale to fit screen
        webSettings.setUseWideViewPort(true); // Support viewport meta tag
        webSettings.setBuiltInZoomControls(false); // Disable zoom controls
        webSettings.setDisplayZoomControls(false); // Hide zoom controls
        webSettings.setAllowFileAccess(true); // Allow file access
        webSettings.setAllowContentAccess(true); // Allow content URIs
        
        // Enable images loading for QR code display
        webSettings.setLoadsImagesAutomatically(true);
        
        // Enable database storage
        webSettings.setDatabaseEnabled(true);
        
        // Geolocation is not used
        webSettings.setGeolocationEnabled(false);
        
        // Use the default cache mode
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        // Raise render priority
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // Enable media playback
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        
        // Enable hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        // Extra WebView settings available from API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebSettingsHelper.applyApi26Settings(webSettings);
        }
        
        // Set WebChromeClient for progress and file uploads
        webView.setWebChromeClient(new WebChromeClient() {
            // Rewrites the loading text with the current percentage, for example "Loading payment
            // page... 40%" when newProgress is 40.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (loadingHelper != null) {
                    loadingHelper.updateMessageIfShowing("Loading payment page... " + newProgress + "%");
                }
            }
            
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, 
                                            WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser request still waiting is answered with null first, which completes it
                // as cancelled, so the page never has two open requests.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = filePathCallback;
                
                // The picker Intent is built from the page's own file input parameters, such as
                // accepted MIME types and whether multiple files may be chosen.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    // The callback is dropped and false returned without invoking it, as the
                    // WebView contract requires when the chooser could not be shown.
                    uploadMessage = null;
                    Toast.makeText(PaymentWebViewActivity.this, "No file manager available", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Returning true promises the result later; onActivityResult must then call
                // uploadMessage exactly once, even on cancel.
                return true;
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every main-frame load, including redirects to success or failure pages,
                // so completion can be caught before the page finishes.
                LogHelper.logMessage("Page started loading: ", url, TAG);
                pageLoaded = false;
                
                // Detect if this is a payment page
                if (url != null && (url.contains("payment") || url.contains("gateway") || 
                    url.contains("pay") || url.contains("upi") || url.contains("qr"))) {
                    isPaymentPage = true;
                    Log.d(TAG, "Detected payment page: " + url);
                }
                
                if (loadingHelper != null) {
                    // The spinner shown here is dismissed in onPageFinished, on a main-frame
                    // error, or by the completion paths.
                    loadingHelper.showWithMessage("Loading payment page...", true);
                }
                
                // Check for deep links
                if (handleUrl(view, url)) {
                    return;
                }
                
                // Check if payment is completed
                checkPaymentCompletion(url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.logMessage("Page finished loading: ", url, TAG);
                // The finish time lets checkAfterPaymentAppReturn skip a reload when a page has
                // just loaded.
                pageLoaded = true;
                lastPageLoadTime = System.currentTimeMillis();
                
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
                
                // Check for deep links
                if (handleUrl(view, url)) {
                    return;
                }
                
                // Check if payment is completed
                checkPaymentCompletion(url);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.logMessage("URL override: ", url, TAG);
                // Returning true stops the WebView from loading the URL; handleUrl does so for
                // completion URLs and the listed app schemes, which have already been passed to
                // another app.
                return handleUrl(view, url);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer platforms call this overload; both overloads send the URL string through
                // the same handleUrl logic.
                String url = request.getUrl().toString();
                LogHelper.logMessage("URL override (API 24+): ", url, TAG);
                return handleUrl(view, url);
            }
            
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String failingUrl = request.getUrl() != null ? request.getUrl().toString() : "unknown";
                // Only a failure of the main document dismisses the spinner and tells the user;
                // failed images, scripts and the like are just logged.
                if (request.isForMainFrame()) {
                    Log.e(TAG, "WebView Error (API 23+): " + error.getDescription() + " (Code: " + error.getErrorCode() + ") for URL: " + failingUrl);
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                    Toast.makeText(PaymentWebViewActivity.this, "Failed to load payment page. Please try again.", Toast.LENGTH_LONG).show();
                } else {
                    // Sub-resource errors are only logged
                    Log.d(TAG, "Resource loading error (non-blocking): " + failingUrl + " - " + error.getDescription());
                }
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.w(TAG, "WebView Error: " + description + " (Code: " + errorCode + ") for URL: " + failingUrl);
                // Only errors for the current page are shown to the user
                if (failingUrl != null && failingUrl.equals(view.getUrl())) {
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                    Toast.makeText(PaymentWebViewActivity.this, "Failed to load payment page. Please try again.", Toast.LENGTH_LONG).show();
                } else {
                    // Other resource loading errors are only logged
                    LogHelper.logMessage("Resource loading error (non-blocking): ", failingUrl, TAG);
                }
            }
            
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors for resources (non-blocking)
                String url = request.getUrl() != null ? request.getUrl().toString() : "unknown";
                // HTTP error statuses for any request are only logged; a page served with an error
                // status still finishes and goes through the completion checks.
                Log.w(TAG, "HTTP Error for resource: " + url + " (Code: " + (errorResponse != null ? errorResponse.getStatusCode() : "unknown") + ")");
                // Only log, don't show error to user for resource loading failures
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The error details are logged before the load is cancelled below.
                String failingUrl = error.getUrl();
                Log.w(TAG, "SSL Error received for: " + failingUrl);
                Log.w(TAG, "SSL Error details: " + error.toString());
                
                // Never load content over a connection with an invalid certificate
                handler.cancel();
            }
            
            // Returning the superclass result (null) lets the WebView fetch every resource itself.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Default handling for all resource requests
                return super.shouldInterceptRequest(view, request);
            }
        });
        
        // Set download listener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Receives every download the page starts; the branches below pick data: decoding,
                // a threaded image fetch, the system DownloadManager, or a refusal.
                Log.d(TAG, "Download requested: " + url);
                Log.d(TAG, "MIME type: " + mimeType);
                Log.d(TAG, "Content disposition: " + contentDisposition);
                
                // Handle data URIs (base64 encoded images from QR generators)
                if (url != null && url.startsWith("data:")) {
                    // data: URLs are tested first because they carry their bytes inline and cannot
                    // be fetched over HTTP; the image and http(s) branches below never see them.
                    handleDataUriDownload(url);
                    return;
                }
                
                // Check if it's an image download (QR code)
                if (mimeType != null && (mimeType.startsWith("image/") || 
                    url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".jpg") || 
                    url.toLowerCase().endsWith(".jpeg"))) {
                    // Handle image download (QR code)
                    handleImageDownload(url, contentDisposition);
                } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // Handle regular file downloads
                    downloadFile(url, contentDisposition, mimeType);
                } else {
                    // Reached by non-http(s) URLs that are neither data: nor images. A null
                    // mimeType skips the image branch even for a .png URL, so such an http(s) link
                    // goes to DownloadManager instead.
                    Toast.makeText(PaymentWebViewActivity.this, "Cannot download this file type", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // isPaymentPage is set before loading so onResume's reload logic applies even when the
        // start URL has none of the keywords onPageStarted looks for.
        Log.d(TAG, "Loading payment URL: " + paymentUrl);
        
        // Mark as payment page since we're loading a payment URL
        isPaymentPage = true;
        
        // Load payment URL
        webView.loadUrl(paymentUrl);
    }
    
    private boolean handleUrl(WebView view, String url) {
        // A null URL is not consumed, so the WebView keeps its default behaviour.
        if (url == null) return false;
        
        try {
            // Check if this is a payment completion URL
            if (checkPaymentCompletion(url)) {
                return true;
            }
            
            // Check for intent:// scheme (Android intent links)
            if (url.toLowerCase().startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector mean the link
                    // cannot name a particular component to start; resolution goes only by action,
                    // data, category and package.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // A null result means no installed activity accepts the Intent, which leads to
                    // the fallback URL or the install hint.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        paymentAppWasOpened = true; // Mark that we're opening a payment app
                        return true;
                    } else {
                        // Check for browser fallback URL in intent extras
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && !fallbackUrl.isEmpty()) {
                            // The fallback is opened in an external app via ACTION_VIEW rather
                            // than loaded inside this WebView.
                            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                            if (fallbackIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(fallbackIntent);
                                return true;
                            }
                        }
                        // Ask the user to install the target app
                        if (intent.getPackage() != null) {
                            Toast.makeText(this, "Please install the app to continue", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error handling intent URL", e);
                    // parseUri throws on malformed links; the error is shown and the method
                    // carries on to the scheme loop.
                    Toast.makeText(this, "Failed to handle intent URL: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            
            // Check for predefined payment app deep link schemes
            String lowerUrl = url.toLowerCase();
            
            for (String scheme : predefinedSchemes) {
                if (lowerUrl.startsWith(scheme)) {
                    // Try to open payment app using deep link
                    openPaymentAppDeepLink(url);
                    // The URL is consumed even when openPaymentAppDeepLink finds no app, so the
                    // WebView never tries to load a scheme it cannot render.
                    return true; // Prevent WebView from loading this URL
                }
            }
        } catch (Exception e) {
            // Any unexpected exception is shown briefly and the URL is left for the WebView to
            // load.
            Log.e(TAG, "Error handling URL: " + url, e);
            Toast.makeText(this, "Error handling URL: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
        return false;
    }
    
    /**
     * Check if an app is installed by package name
     */
    private boolean isAppInstalled(String packageName) {
        try {
            // Method 1: Try with GET_ACTIVITIES flag
            try {
                // A missing package throws NameNotFoundException here rather than returning null,
                // so the catch below is the usual "not found" path.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    Log.d(TAG, "App installed (method 1): " + packageName);
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Package not found with GET_ACTIVITIES: " + packageName);
            }
            
            // Method 2: Try with ApplicationInfo
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                if (applicationInfo != null) {
                    Log.d(TAG, "App installed (method 2): " + packageName);
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "ApplicationInfo not found: " + packageName);
            }
            
            // Method 3: Try with getLaunchIntentForPackage (verifies launch capability)
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                Log.d(TAG, "App installed (method 3 - launch intent): " + packageName);
                return true;
            }
            
            // Method 4: Try with queryIntentActivities
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(packageName);
            List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(mainIntent, 0);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                Log.d(TAG, "App installed (method 4 - query intent): " + packageName);
                return true;
            }
            
            Log.d(TAG, "App not found with any method: " + packageName);
            return false;
        } catch (Exception e) {
            // Reached only by exceptions other than NameNotFoundException, which the inner blocks
            // already catch.
            Log.e(TAG, "Error checking if app is installed: " + packageName, e);
            // If there's an error, try one more simple check
            try {
                getPackageManager().getApplicationInfo(packageName, 0);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }
    
    /**
     * Simple check if an app is installed (used for trying multiple package names)
     */
    private boolean isAppInstalledSimple(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Check if URL is a payment app deep link
     */
    private boolean isPaymentAppDeepLink(String url) {
        if (url == null) return false;
        
        String lowerUrl = url.toLowerCase();
        
        for (String scheme : predefinedSchemes) {
            if (lowerUrl.startsWith(scheme)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Open payment app using deep link
     */
    private void openPaymentAppDeepLink(String deepLinkUrl) {
        try {
            Log.d(TAG, "Opening payment app deep link: " + deepLinkUrl);
            
            // Special handling for Paytm deep links (paytmmp:// or paytm://)
            // For paytmmp://, extract parameters and try to open the app directly
            String lowerDeepLink = deepLinkUrl.toLowerCase();
            if (lowerDeepLink.startsWith("paytmmp://") || lowerDeepLink.startsWith("paytm://")) {
                Log.d(TAG, "Detected Paytm deep link, attempting to open");
                
                // First try to open the original deep link
                try {
                    Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
                    deepLinkIntent.setData(Uri.parse(deepLinkUrl));
                    // NEW_TASK starts the other app in its own task, so this activity is paused
                    // behind it and onResume runs on return.
                    deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    if (deepLinkIntent.resolveActivity(getPackageManager()) != null) {
                        Log.d(TAG, "Successfully resolved original Paytm deep link");
                        startActivity(deepLinkIntent);
                        paymentAppWasOpened = true;
                        Toast.makeText(this, "Opening Paytm app...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Failed to open original Paytm deep link", e);
                }
                
                // If original deep link fails, try to extract parameters and create UPI intent
                // Parse the paytmmp:// URL to extract payment parameters
                String pa = null; // Payment address
                String pn = null; // Payee name
                String am = null; // Amount
                String cu = null; // Currency
                String tn = null; // Transaction note
                try {
                    Uri uri = Uri.parse(deepLinkUrl);
                    pa = uri.getQueryParameter("pa");
                    pn = uri.getQueryParameter("pn");
                    am = uri.getQueryParameter("am");
                    cu = uri.getQueryParameter("cu");
                    tn = uri.getQueryParameter("tn");
                    
                    // Only the first 10 characters of the payee fields are logged.
                    Log.d(TAG, "Parsed Paytm params - pa: " + (pa != null ? pa.substring(0, Math.min(10, pa.length())) + "..." : "null") + 
                          ", am: " + am + ", pn: " + (pn != null ? pn.substring(0, Math.min(10, pn.length())) + "..." : "null"));
                } catch (Exception e) {
                    Log.w(TAG, "Failed to parse Paytm URL", e);
                }
                
                // If we have required parameters (pa and am), try to open Paytm directly
                if (pa != null && am != null) {
                    // Try UPI intent first
                    try {
                        String upiIntentUrl = "upi://pay?pa=" + Uri.encode(pa);
                        if (pn != null && !pn.isEmpty()) {
                            upiIntentUrl += "&pn=" + Uri.encode(pn);
                        }
                        upiIntentUrl += "&am=" + am;
                        if (cu != null && !cu.isEmpty()) {
                            upiIntentUrl += "&cu=" + cu;
                        }
                        if (tn != null && !tn.isEmpty()) {
                            upiIntentUrl += "&tn=" + Uri.encode(tn);
                        }
                        
                        // The logged link is cut to its first 100 characters.
                        Log.d(TAG, "Trying UPI intent for Paytm directly: " + upiIntentUrl.substring(0, Math.min(100, upiIntentUrl.length())) + "...");
                        
                        // Try each Paytm package with explicit package targeting
                        String[] paytmPackages = {"net.one97.paytm", "com.paytm.payments", "in.net.one97.android"};
                        // With setPackage, resolveActivity succeeds only if that package itself
                        // declares a handler for the upi link, so the three names are probed in
                        // order.
                        for (String packageName : paytmPackages) {
                            try {
                                Intent upiIntent = new Intent(Intent.ACTION_VIEW);
                                upiIntent.setData(Uri.parse(upiIntentUrl));
                                upiIntent.setPackage(packageName);
                                upiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                
                                if (upiIntent.resolveActivity(getPackageManager()) != null) {
                                    Log.d(TAG, "Opening Paytm directly: " + packageName);
                                    startActivity(upiIntent);
                                    paymentAppWasOpened = true;
                                    Toast.makeText(this, "Opening Paytm...", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (ActivityNotFoundException e) {
                                Log.d(TAG, "Paytm package not found: " + packageName);
                            } catch (Exception e) {
                                Log.d(TAG, "Error opening Paytm package " + packageName + ": " + e.getMessage());
                            }
                        }
                        
                        // If explicit package approach failed, try generic UPI intent (may show chooser)
                        Log.w(TAG, "Paytm packages didn't work, trying generic UPI intent");
                        // This Intent reuses the rebuilt link; it first targets the first package
                        // again, then drops the package so any handler of the link may resolve.
                        Intent upiIntent = new Intent(Intent.ACTION_VIEW);
                        upiIntent.setData(Uri.parse(upiIntentUrl));
                        upiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        // First try with explicit Paytm package
                        try {
                            upiIntent.setPackage("net.one97.paytm");
                            if (upiIntent.resolveActivity(getPackageManager()) != null) {
                                Log.d(TAG, "Opening Paytm via generic UPI intent with explicit package");
                                startActivity(upiIntent);
                                paymentAppWasOpened = true;
                                Toast.makeText(this, "Opening Paytm...", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Failed with explicit Paytm package, trying without package", e);
                        }
                        
                        // If that doesn't work, try without package (will show chooser)
                        upiIntent.setPackage(null);
                        if (upiIntent.resolveActivity(getPackageManager()) != null) {
                            Log.d(TAG, "Opening generic UPI intent (will show chooser)");
                            startActivity(upiIntent);
                            paymentAppWasOpened = true;
                            Toast.makeText(this, "Opening payment app...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Reached when no installed activity handles the rebuilt link; the
                        // launch-intent step below runs next.
                        Log.w(TAG, "No UPI app found to handle intent");
                    } catch (Exception e) {
                        Log.w(TAG, "Error creating/opening UPI intent", e);
                    }
                } else {
                    Log.w(TAG, "Missing required Paytm parameters (pa or am)");
                }
                
                // Last resort: try to open Paytm app normally using launch intent
                // This will show Paytm app and user can complete payment manually
                String[] paytmPackages = {"net.one97.paytm", "com.paytm.payments", "in.net.one97.android"};
                // This step does not set paymentAppWasOpened, so the return is handled by
                // onResume's pause-duration branch rather than the payment-app branch.
                for (String packageName : paytmPackages) {
                    try {
                        Intent paytmIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                        if (paytmIntent != null) {
                            Log.d(TAG, "Paytm app found with package: " + packageName);
                            paytmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(paytmIntent);
                            Toast.makeText(this, "Opening Paytm app... Please complete payment manually.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to open Paytm package: " + packageName, e);
                    }
                }
                
                // If all attempts failed, log and continue to generic handling
                Log.w(TAG, "All methods failed to open Paytm/payment app");
            } else if (lowerDeepLink.startsWith("phonepe://")) {
                // Open PhonePe directly if it can be launched
                Intent phonePeIntent = getPackageManager().getLaunchIntentForPackage("com.phonepe.app");
                if (phonePeIntent != null) {
                    phonePeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phonePeIntent);
                    Toast.makeText(this, "Opening PhonePe app...", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (lowerDeepLink.startsWith("gpay://") || lowerDeepLink.startsWith("tez://")) {
                // Open Google Pay directly if it can be launched
                Intent googlePayIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.nfc.payment");
                if (googlePayIntent != null) {
                    googlePayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(googlePayIntent);
                    Toast.makeText(this, "Opening Google Pay app...", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            
            // For other deep links, try opening with ACTION_VIEW
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Neither this generic path nor the two launch-only branches above set
            // paymentAppWasOpened, so onResume treats the return like any other pause.
            intent.setData(Uri.parse(deepLinkUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                Toast.makeText(this, "Opening payment app...", Toast.LENGTH_SHORT).show();
            } else {
                Log.w(TAG, "No app found to handle payment deep link: " + deepLinkUrl);
                // Name the app the user needs to install
                String appName = "payment app";
                if (lowerDeepLink.contains("paytm")) {
                    appName = "Paytm";
                } else if (lowerDeepLink.contains("phonepe")) {
                    appName = "PhonePe";
                } else if (lowerDeepLink.contains("gpay") || lowerDeepLink.contains("tez")) {
                    appName = "Google Pay";
                }
                
                Toast.makeText(this, "Please install " + appName + " app to continue payment", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Exceptions from parsing or starting activities outside the inner handlers end up
            // here and are shown to the user.
            Log.e(TAG, "Error opening payment app deep link", e);
            Toast.makeText(this, "Error opening payment app: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Open payment app from selection dialog
     */
    private void openPaymentApp(String appName) {
        try {
            String packageName = null;
            
            switch (appName) {
                case "Paytm":
                    packageName = tryMultiplePackages(new String[]{"net.one97.paytm", "com.paytm.payments", "in.net.one97.android"});
                    break;
                case "PhonePe":
                    packageName = tryMultiplePackages(new String[]{"com.phonepe.app", "com.phonepe.application"});
                    break;
                case "Google Pay":
                    packageName = tryMultiplePackages(new String[]{"com.google.android.apps.nfc.payment", "com.google.android.apps.walletnfcrel"});
                    break;
                case "BHIM UPI":
                    packageName = tryMultiplePackages(new String[]{"in.org.npci.upiapp", "com.upi.bhim"});
                    break;
                case "Amazon Pay":
                    packageName = tryMultiplePackages(new String[]{"in.amazon.mShop.android.shopping", "com.amazon.mShop.android"});
                    break;
            }
            
            // tryMultiplePackages always returns a non-empty name for the five known cases, so the
            // null check only covers unknown names.
            if (packageName != null && !packageName.isEmpty()) {
                Log.d(TAG, "Checking if " + appName + " (" + packageName + ") is installed");
                
                // Check if app is installed before trying to open
                boolean isInstalled = isAppInstalled(packageName);
                Log.d(TAG, appName + " installed status: " + isInstalled);
                
                if (isInstalled) {
                    // The launch intent is preferred; when a package is installed but has none, an
                    // explicit MAIN/LAUNCHER Intent limited to the package is tried next.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            paymentAppWasOpened = true; // Mark that we're opening a payment app
                            Toast.makeText(this, "Opening " + appName + "...", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Successfully opened " + appName + " - paymentAppWasOpened set to true");
                        } catch (Exception e) {
                            Log.e(TAG, "Error starting " + appName, e);
                            Toast.makeText(this, "Error opening " + appName, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.w(TAG, "No launch intent for " + packageName + ", trying alternative");
                        // Try alternative method to open app
                        try {
                            Intent alternativeIntent = new Intent(Intent.ACTION_MAIN);
                            alternativeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            alternativeIntent.setPackage(packageName);
                            alternativeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(alternativeIntent);
                            paymentAppWasOpened = true; // Mark that we're opening a payment app
                            Toast.makeText(this, "Opening " + appName + "...", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Successfully opened " + appName + " (alternative method) - paymentAppWasOpened set to true");
                        } catch (Exception e) {
                            Log.e(TAG, "Error opening " + appName + " with alternative method", e);
                            Toast.makeText(this, "Error opening " + appName, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, appName + " is not installed. Opening Play Store...", Toast.LENGTH_LONG).show();
                    // When nothing is installed, tryMultiplePackages has returned the first listed
                    // package, so its store page is opened.
                    openPlayStore(packageName);
                }
            } else {
                Toast.makeText(this, "Unknown payment app", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error opening payment app", e);
            Toast.makeText(this, "Error opening payment app: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Try multiple package names for an app (useful for apps with multiple package names)
     * Returns the first installed package name, or the first package name if none are installed
     */
    private String tryMultiplePackages(String[] packageNames) {
        // Try to find an installed app from the list
        for (String packageName : packageNames) {
            if (isAppInstalledSimple(packageName)) {
                LogHelper.logMessage("Found installed app with package: ", packageName, TAG);
                return packageName;
            }
        }
        // If none are installed, return the first one (for Play Store fallback)
        return packageNames[0];
    }
    
    /**
     * Open Play Store to install app
     */
    private void openPlayStore(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // Try web version of Play Store
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (webIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(webIntent);
                } else {
                    Toast.makeText(this, "Please install the app from Play Store", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error opening Play Store", e);
            Toast.makeText(this, "Error opening Play Store", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Handle image download (QR code)
     */
    private void handleImageDownload(String url, String contentDisposition) {
        // Check storage permission for Android versions below Android 10
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
        }
        
        // Start image download in background
        downloadImage(url, contentDisposition);
    }

    /**
     * Download file using DownloadManager
     */
    private void downloadFile(String url, String contentDisposition, String mimeType) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            
            // The timestamp default is kept when the header carries no usable name, for example
            // "download_1700000000000" (no extension).
            String fileName = "download_" + System.currentTimeMillis();
            if (contentDisposition != null && contentDisposition.contains("filename=")) {
                // 9 is the length of "filename=". Example: attachment; filename="report.pdf";
                // size=10 cuts at the next ';' to "report.pdf" with quotes, which become
                // report.pdf after the quotes are removed.
                int start = contentDisposition.indexOf("filename=") + 9;
                int end = contentDisposition.indexOf(";", start);
                if (end == -1) end = contentDisposition.length();
                // toFileName strips any directory part from the header value, so "../x.pdf" saves
                // as "x.pdf".
                fileName = toFileName(contentDisposition.substring(start, end).replace("\"", "").trim(), fileName);
            }
            
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue only queues the request and returns, so "Download started" is shown before
            // any bytes arrive; failures later on are reported by the system notification, not
            // here.
            downloadManager.enqueue(request);
            
            Toast.makeText(this, "Download started", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error downloading file", e);
            Toast.makeText(this, "Failed to download: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Handle data URI download (base64 encoded images)
     */
    private void handleDataUriDownload(String dataUri) {
        try {
            Log.d(TAG, "Handling data URI download: " + dataUri.substring(0, Math.min(100, dataUri.length())) + "...");
            
            // Parse data URI: data:mime/type;base64,data or data:mime/type;utf8,data
            if (!dataUri.contains(",")) {
                Log.e(TAG, "Invalid data URI format - no comma found");
                Toast.makeText(this, "Invalid image data", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // A limit of 2 keeps any further commas inside the payload, so only the first comma
            // separates header from data.
            String[] parts = dataUri.split(",", 2);
            String header = parts[0];
            String data = parts[1];
            
            Log.d(TAG, "Data URI header: " + header);
            Log.d(TAG, "Data length: " + data.length());
            
            // Check if base64 or UTF-8
            boolean isBase64 = header.toLowerCase().contains("base64");
            
            // Extract MIME type from header
            String mimeType = "image/png"; // Default
            // The header is lowered before matching, so the extracted MIME type is always
            // lower-case.
            String headerLower = header.toLowerCase();
            if (headerLower.contains("image/png")) {
                mimeType = "image/png";
            } else if (headerLower.contains("image/jpeg") || headerLower.contains("image/jpg")) {
                mimeType = "image/jpeg";
            } else if (headerLower.contains("image/")) {
                // Try to extract MIME type from header
                int mimeStart = headerLower.indexOf("image/");
                // Example: header "data:image/gif;base64" gives "image/gif". Without a ';', at
                // most 20 characters are taken, so "data:image/svg+xml" gives "image/svg+xml".
                int mimeEnd = headerLower.indexOf(";", mimeStart);
                if (mimeEnd == -1) mimeEnd = Math.min(mimeStart + 20, header.length());
                mimeType = headerLower.substring(mimeStart, mimeEnd);
                // The substring always begins at "image/", so this test passes for every header
                // that reaches it.
                if (!mimeType.startsWith("image/")) {
                    mimeType = "image/png";
                }
            }
            
            Log.d(TAG, "Detected MIME type: " + mimeType + ", isBase64: " + isBase64);
            
            // Decode data
            byte[] imageData;
            if (isBase64) {
                // Decode base64
                try {
                    // A malformed payload, such as bad padding, throws IllegalArgumentException
                    // and aborts the save with a toast.
                    imageData = Base64.decode(data, Base64.DEFAULT);
                    Log.d(TAG, "Decoded image data size: " + imageData.length + " bytes");
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Failed to decode base64 data", e);
                    Toast.makeText(this, "Invalid base64 image data", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // UTF-8 encoded
                imageData = data.getBytes(StandardCharsets.UTF_8);
                // Non-base64 payloads are stored as their UTF-8 bytes with no percent-decoding, so
                // "%3Csvg" is written literally.
                Log.d(TAG, "Using UTF-8 encoded data size: " + imageData.length + " bytes");
            }
            
            // Get file extension based on MIME type
            String extension = "png";
            // The extension follows the MIME type, for example "image/jpeg" gives jpg; types not
            // listed here, such as image/svg+xml, keep the png default.
            if (mimeType.contains("jpeg") || mimeType.contains("jpg")) {
                extension = "jpg";
            } else if (mimeType.contains("gif")) {
                extension = "gif";
            } else if (mimeType.contains("webp")) {
                extension = "webp";
            }
            
            // The millisecond timestamp keeps file names distinct between saves, for example
            // "QRCode_1700000000000.gif".
            String fileName = "QRCode_" + System.currentTimeMillis() + "." + extension;
            Log.d(TAG, "Saving QR code as: " + fileName);
            
            // Save image data
            saveImageData(imageData, fileName, mimeType);
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling data URI download", e);
            Toast.makeText(this, "Failed to download QR code: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Download image over HTTP on a background thread
     */
    private void downloadImage(String imageUrl, String contentDisposition) {
        // Each download gets its own thread because HttpURLConnection must not run on the main
        // thread; results come back through runOnUiThread.
        new Thread(() -> downloadImageInBackground(contentDisposition, imageUrl)).start();
    }
    
    /**
     * Fetch the image and store it in the app's pictures folder
     */
    private void downloadImageInBackground(String contentDisposition, String imageUrl) {
        try {
            String fileName = "QRCode_" + System.currentTimeMillis() + ".png";
            if (contentDisposition != null && contentDisposition.contains("filename=")) {
                int start = contentDisposition.indexOf("filename=") + 9;
                int end = contentDisposition.indexOf(";", start);
                if (end == -1) end = contentDisposition.length();
                // The header value is parsed the same way as in downloadFile, with quotes removed
                // and any directory part stripped by toFileName.
                fileName = toFileName(contentDisposition.substring(start, end).replace("\"", "").trim(), fileName);
            } else if (imageUrl.contains("/")) {
                // Use the last path segment if it looks like a file name
                String[] segments = imageUrl.split("/");
                if (segments.length > 0) {
                    String lastSegment = segments[segments.length - 1];
                    if (lastSegment.contains(".")) {
                        fileName = toFileName(lastSegment.split("\\?")[0], fileName);
                    }
                }
            }
            
            String appName = getString(R.string.app_name);
            File downloadDir;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For Android 10+, use app's private Downloads directory
                downloadDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Downloads");
            } else {
                // For Android 9 and below
                downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
            }
            
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            
            File imageFile = new File(downloadDir, fileName);
            
            // The connection follows the URL given by the page; getInputStream throws IOException
            // for error statuses, which sends control to the catch block and the error toast.
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            try {
                connection.connect();
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(imageFile)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                }
            } finally {
                // The connection is disconnected even when reading or writing fails.
                connection.disconnect();
            }
            
            // fileName is reassigned above, so it is copied into this effectively final variable
            // that the lambda can capture.
            String savedFileName = fileName;
            // Dialogs and toasts need the main thread, so publishing and the success dialog run
            // there.
            runOnUiThread(() -> onImageDownloaded(savedFileName, appName, imageFile));
        } catch (Exception e) {
            Log.e(TAG, "Error downloading image", e);
            runOnUiThread(() -> showDownloadError(e));
        }
    }

    /**
     * Publish the downloaded image to MediaStore (Android 10+) or the media scanner (Android 9-)
     */
    private void onImageDownloaded(String fileName, String folderName, File tempFile) {
        // Android 10+ (API 29+): Use MediaStore for scoped storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                // The MIME type recorded here is image/png whatever extension the file name
                // carries.
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
                
                // insert can return null; in that case nothing is copied and the temporary file
                // stays in app storage.
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (FileOutputStream out = (FileOutputStream) getContentResolver().openOutputStream(uri);
                         FileInputStream in = new FileInputStream(tempFile)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    tempFile.delete(); // Clean up temp file
                }
            } catch (Exception e) {
                // Errors are only logged; the flag and success dialog below follow either way.
                Log.e(TAG, "Error saving to MediaStore", e);
            }
        }
        
        // Android 9 and below: the file is already in public Pictures
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Notify media scanner
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The broadcast makes the new file in public Pictures show up in gallery apps without
            // waiting for a full media scan.
            mediaScanIntent.setData(Uri.fromFile(tempFile));
            sendBroadcast(mediaScanIntent);
        }
        
        // Show success message
        qrCodeDownloaded = true;
        // qrCodeDownloaded now makes onResume reload the page 2 seconds after the user returns
        // from a payment app.
        Log.d(TAG, "QR code downloaded - will reload after payment app return");
        showDownloadSuccessDialog();
    }
    
    /**
     * Runs on the main thread, posted from the download thread.
     */
    private void showDownloadError(Exception e) {
        Toast.makeText(this, "Failed to download QR code: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Save image data directly (for data URI)
     */
    private void saveImageData(byte[] imageData, String fileName, String mimeType) {
        // Writing to storage happens on a new thread; the MediaStore copy and dialog are posted
        // back to the main thread.
        new Thread(() -> saveImageDataInBackground(fileName, imageData, mimeType)).start();
    }
    
    /**
     * Write image data (for data URI) to a file
     */
    private void saveImageDataInBackground(String fileName, byte[] imageData, String mimeType) {
        try {
            // Check storage permission for Android versions below Android 10
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(this::requestStoragePermission);
                    return;
                }
            }
            
            String appName = getString(R.string.app_name);
            File downloadDir;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For Android 10+, use app's private Downloads directory
                File baseDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                downloadDir = new File(baseDir, "Downloads");
            } else {
                // For Android 9 and below
                downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
            }
            
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            
            File imageFile = new File(downloadDir, fileName);
            
            // The whole array is written in one call; the stream is closed only on success.
            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(imageData);
            fos.close();
            
            // mimeType is passed on so the MediaStore row records the type detected from the data:
            // header.
            runOnUiThread(() -> onImageDataSaved(fileName, mimeType, appName, imageFile));
            
        } catch (Exception e) {
            Log.e(TAG, "Error saving image data", e);
            runOnUiThread(() -> showSaveError(e));
        }
    }
    
    /**
     * Save data URI image to MediaStore (Android 10+)
     */
    private void onImageDataSaved(String fileName, String mimeType, String folderName, File tempFile) {
        // Android 10+ (API 29+): Use MediaStore for scoped storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
                
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (FileOutputStream out = (FileOutputStream) getContentResolver().openOutputStream(uri);
                         FileInputStream in = new FileInputStream(tempFile)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    tempFile.delete(); // Clean up temp file
                }
            } catch (Exception e) {
                Log.e(TAG, "Error saving to MediaStore", e);
            }
        }
        
        // Android 9 and below: the file is already in public Pictures
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Notify media scanner
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(tempFile));
            sendBroadcast(mediaScanIntent);
        }
        
        // Show success message
        qrCodeDownloaded = true;
        // As in onImageDownloaded, the flag set here selects the 2-second reload path in onResume.
        Log.d(TAG, "QR code saved from data URI - will reload after payment app return");
        showDownloadSuccessDialog();
    }
    
    private void showSaveError(Exception e) {
        Toast.makeText(this, "Failed to save QR code: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Show success dialog after download
     */
    private void showDownloadSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("QR Code Downloaded");
        builder.setMessage("QR Code has been saved successfully!\n\nWould you like to open a payment app to make the payment?");
        builder.setPositiveButton("Open Payment App", this::onOpenPaymentAppClicked);
        builder.setNegativeButton("OK", PaymentWebViewActivity::dismissDialog);
        builder.setCancelable(true);
        builder.show();
    }
    
    /**
     * Show payment app selection dialog
     */
    private void showPaymentAppSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Payment App");
        
        String[] paymentApps = {
            "Paytm",
            "PhonePe",
            "Google Pay",
            "BHIM UPI",
            "Amazon Pay"
        };
        
        // which is the index of the tapped row in paymentApps.
        builder.setItems(paymentApps, (dialog, which) -> onPaymentAppSelected(paymentApps, dialog, which));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
    
    /**
     * Delivers picked files to the WebView: a single URI from getDataString, or every URI in the
     * clip data when several were picked, and null when the picker is cancelled or returns
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (uploadMessage == null) return;
            
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (data.getClipData() != null) {
                    // Handle multiple files
                    int count = data.getClipData().getItemCount();
                    results = new Uri[count];
                    for (int i = 0; i < count; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                }
            }
            
            // The callback is always answered, null meaning cancelled, and then cleared, so the
            // page's file input is released and a new chooser can open.
            uploadMessage.onReceiveValue(results);
            uploadMessage = null;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only at the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onDestroy() {
        // The WebView is destroyed on the way out so its renderer and resources are released; the
        // helper is released after it.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }
    
    @Override
    public void onPause() {
        // The pause time lets onResume tell a short interruption from a longer absence, for
        // example switching apps to pay from a screenshot.
        super.onPause();
        // Track when activity is paused - might be due to screenshot or payment app opening
        activityPauseTime = System.currentTimeMillis();
        Log.d(TAG, "Activity paused at: " + activityPauseTime);
        
        // Log when pausing after a payment app was opened
        if (paymentAppWasOpened) {
            Log.d(TAG, "Activity pausing, likely due to payment app opening");
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only informs the user; a download dropped for lack of permission is not restarted here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted. Please try downloading again.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Storage permission is required to download QR code", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Chooses one check on each return. After a payment app: a reload in 2 s if a QR was saved,
     * otherwise a URL check in 1 s. Otherwise, on a payment page after an absence over 3 s and
     * under 5 min, a reload in 2 s; else an immediate URL check.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Check how long the activity was paused
        long currentTime = System.currentTimeMillis();
        // Zero when no pause was recorded, as on the first resume after onCreate, which then takes
        // the immediate URL check.
        long pauseDuration = 0;
        if (activityPauseTime > 0) {
            pauseDuration = currentTime - activityPauseTime;
            Log.d(TAG, "User was away for: " + pauseDuration/1000 + " seconds");
        }
        
        // If user returned from payment app, check the payment status
        if (paymentAppWasOpened) {
            Log.d(TAG, "User returned from payment app, checking payment status");
            // Cleared before the delayed task is posted, so a second resume does not schedule it
            // again.
            paymentAppWasOpened = false; // Reset flag
            
            // If QR code was downloaded, reload page after a delay to check payment status
            if (qrCodeDownloaded) {
                Log.d(TAG, "QR code was downloaded, will reload after 2 seconds to check payment status");
                // The no-argument Handler posts to the current thread's looper, here the main
                // thread, so the task can touch the WebView.
                new Handler().postDelayed(this::reloadAfterQrPayment, 2000); // Wait 2 seconds
            } else {
                // Otherwise check the current page after a short delay
                new Handler().postDelayed(this::checkAfterPaymentAppReturn, 1000); // Wait 1 second
            }
        } else {
            // Check if current page indicates payment completion
            WebView currentWebView = webView;
            // getUrl is null before the first load commits, in which case nothing is checked.
            if (currentWebView != null && currentWebView.getUrl() != null) {
                String currentUrl = currentWebView.getUrl();
                LogHelper.logMessage("Activity resumed, checking URL: ", currentUrl, TAG);
                
                // Special handling for payment pages - if user was away for a few seconds,
                // they might have taken a screenshot and made payment
                if (isPaymentPage && pauseDuration > 3000 && pauseDuration < 300000) { // Between 3 seconds and 5 minutes
                    // Example: a pause of 10000 ms lies in (3000, 300000), so the page reloads
                    // after 2 s and its URL is checked 1.5 s after that reload starts.
                    Log.d(TAG, "User was away for " + pauseDuration/1000 + " seconds on payment page - might have taken screenshot and made payment");
                    // Reload page after a delay to check if payment status has changed
                    Log.d(TAG, "Will reload after 2 seconds to check payment status");
                    new Handler().postDelayed(this::reloadAfterScreenshotReturn, 2000); // Wait 2 seconds
                } else {
                    // Check payment completion in current URL
                    checkPaymentCompletion(currentUrl);
                }
            }
        }
        
        // Reset pause time
        activityPauseTime = 0;
    }
    
    /**
     * Check if payment is completed based on URL
     * Returns true if payment is completed (success or failure)
     */
    private boolean checkPaymentCompletion(String url) {
        if (url == null) return false;
        
        // Check for common success indicators
        if (url.contains("/success") || 
            url.contains("/callback") || 
            url.contains("/complete") ||
            url.contains("status=success") ||
            url.contains("payment=success")) {
            Log.d(TAG, "Payment completion detected: " + url);
            // Further matches are still reported as completion, so handleUrl keeps consuming them,
            // but nothing is shown or started again.
            if (paymentCompletionHandled) {
                return true;
            }
            paymentCompletionHandled = true;
            
            // Verify IMB gateway payments with the server
            if ("imbgateway".equals(gatewayType) && paymentId != null) {
                // Only the "imbgateway" gateway with a known paymentId waits for a server answer;
                // every other detected success goes straight to the success screen.
                verifyImbPayment();
            } else {
                showPaymentSuccess();
            }
            return true;
        }
        
        // Check for failure indicators
        if (url.contains("/failure") ||
            url.contains("/error") ||
            url.contains("status=failed") ||
            url.contains("payment=failed")) {
            Log.d(TAG, "Payment failure detected: " + url);
            if (paymentCompletionHandled) {
                return true;
            }
            paymentCompletionHandled = true;
            showPaymentFailure();
            return true;
        }
        
        return false;
    }
    
    /**
     * Verify IMB payment status
     */
    private void verifyImbPayment() {
        AuthManager authManager = AuthManager.getInstance(this);
        String token = authManager.getSessionToken();
        
        // Without a session token there is nothing to send, so the payment is reported as failed
        // at once.
        if (token == null || paymentId == null) {
            showPaymentFailure();
            return;
        }
        
        ApiService apiService = ApiService.getInstance(this);
        apiService.verifyImbPayment(token, paymentId, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean success = response.optBoolean("success", false);
                    if (success) {
                        showPaymentSuccess();
                    } else {
                        showPaymentFailure();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing IMB verification response", e);
                    showPaymentFailure();
                }
            }
            
            @Override
            public void onError(String errorMessage) {
                LogHelper.logError("IMB verification error: ", errorMessage, TAG);
                showPaymentFailure();
            }
        });
    }
    
    /**
     * runOnUiThread lets these be called from the API callback or from the main thread; on the
     * main thread it runs the task at once.
     */
    private void showPaymentSuccess() {
        runOnUiThread(this::completeWithSuccess);
    }
    
    private void showPaymentFailure() {
        runOnUiThread(this::completeWithFailure);
    }
    
    /**
     * Show payment success and return to home
     */
    private void completeWithSuccess() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        
        // Reset flags
        qrCodeDownloaded = false;
        isPaymentPage = false;
        activityPauseTime = 0;
        
        Toast.makeText(this, "Payment completed successfully!", Toast.LENGTH_SHORT).show();
        
        // Return to home activity
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    
    /**
     * Show payment failure and return
     */
    private void completeWithFailure() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        
        // Reset flags
        qrCodeDownloaded = false;
        isPaymentPage = false;
        activityPauseTime = 0;
        
        Toast.makeText(this, "Payment failed or was cancelled", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs 1.5 s after reloadAfterQrPayment starts a reload and checks whatever URL the WebView
     * holds then.
     */
    private void checkStatusAfterQrReload() {
        WebView wv = webView;
        if (wv != null) {
            String currentUrl = wv.getUrl();
            LogHelper.logMessage("Checking payment status after reload: ", currentUrl, TAG);
            checkPaymentCompletion(currentUrl);
        }
    }

    /**
     * Reloads only http(s) pages, never one whose URL holds an app link, then schedules the status
     * check 1.5 s later.
     */
    private void reloadAfterQrPayment() {
        WebView wv = webView;
        if (wv != null) {
            String checkUrl = wv.getUrl();
            Log.d(TAG, "Reloading page after QR payment (2 seconds delay)");
            if (checkUrl != null && !checkUrl.contains("paytmmp://") && !checkUrl.contains("upi://") && checkUrl.startsWith("http")) {
                wv.reload();
                new Handler().postDelayed(this::checkStatusAfterQrReload, 1500);
            }
        }
    }

    /**
     * Checks the current URL first; only when it is not a completion URL does it reload an http(s)
     * page whose last load finished over 3000 ms ago or is still loading. Example: last finish 5 s
     * ago gives a reload; 2 s ago gives none.
     */
    private void checkAfterPaymentAppReturn() {
        WebView wv = webView;
        if (wv != null) {
            String currentUrl = wv.getUrl();
            LogHelper.logMessage("Activity resumed after payment, checking URL: ", currentUrl, TAG);
            if (!checkPaymentCompletion(currentUrl)) {
                long currentTime = System.currentTimeMillis();
                if (currentUrl != null && !currentUrl.contains("paytmmp://") && !currentUrl.contains("upi://") && currentUrl.startsWith("http")
                        && (currentTime - lastPageLoadTime > 3000 || !pageLoaded)) {
                    Log.d(TAG, "Reloading page after payment app return");
                    wv.reload();
                } else {
                    Log.d(TAG, "Skipping reload - page loaded recently or already loaded");
                }
            }
        }
    }

    /**
     * Status check for the screenshot path, run 1.5 s after the reload starts.
     */
    private void checkStatusAfterScreenshotReload() {
        WebView wv = webView;
        if (wv != null) {
            String checkUrl = wv.getUrl();
            LogHelper.logMessage("Checking payment status after reload (screenshot scenario): ", checkUrl, TAG);
            checkPaymentCompletion(checkUrl);
        }
    }

    /**
     * Same guard as reloadAfterQrPayment: only http(s) pages without app links are reloaded before
     * the delayed status check.
     */
    private void reloadAfterScreenshotReturn() {
        WebView wv = webView;
        if (wv != null) {
            String checkUrl = wv.getUrl();
            if (checkUrl != null && !checkUrl.contains("paytmmp://") && !checkUrl.contains("upi://") && checkUrl.startsWith("http")) {
                Log.d(TAG, "Reloading page after user return (screenshot scenario)");
                wv.reload();
                new Handler().postDelayed(this::checkStatusAfterScreenshotReload, 1500);
            }
        }
    }

    /**
     * Posted from saveImageDataInBackground because permission requests must be made from the main
     * thread.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    /**
     * Keeps the part after the last '/' or '\\' and falls back when the result is empty, "." or
     * "..". Examples: "../../x.png" gives "x.png", "dir\\a.jpg" gives "a.jpg", "folder/" and ""
     * give the fallback.
     */
    private static String toFileName(String name, String fallback) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return fallback;
        }
        return base;
    }

    /**
     * Static method reference used as the OK button's click listener.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens the app list when the success dialog's positive button is tapped; the dialog itself
     * closes on its own.
     */
    private void onOpenPaymentAppClicked(DialogInterface dialog, int which) {
        showPaymentAppSelectionDialog();
    }

    /**
     * Forwards to the private selection handler with the same arguments, so a holder of the
     * activity reference can start the same app launch.
     */
    public static void callPaymentAppSelected(PaymentWebViewActivity activity, String[] paymentApps, DialogInterface dialog, int which) {
        activity.onPaymentAppSelected(paymentApps, dialog, which);
    }

    /**
     * which must index paymentApps; the chosen name goes to openPaymentApp, which matches it to a
     * package list.
     */
    private void onPaymentAppSelected(String[] paymentApps, DialogInterface dialog, int which) {
        String selectedApp = paymentApps[which];
        openPaymentApp(selectedApp);
    }
}
