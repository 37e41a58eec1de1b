/*
 * Sends the app's backend calls as JSON POSTs through one shared Volley queue, which is owned by a
 * singleton built on first use. Each outcome is reported through ApiService.ApiCallback. Every
 * endpoint method except startDirectUpi and verifyDirectUpi first runs checkNetworkAndShowDialog.
 * That check can stop the call, post a dialog to the main thread and call onError before anything
 * is queued. A method then builds its body, picks a path under BASE_URL (requestGateway and
 * startGatewayPayment use the root above it), attaches listeners and often an X-Session-Token
 * header, and adds the request to the queue. getInstance must be called with a Context before any
 * endpoint method.
 */
package com.evveza.proplus;

import com.android.volley.AuthFailureError;
import app.common.ErrorReporter;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.toolbox.Volley;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance keeps no per-call state. Each endpoint method builds its own body, listeners and
 * header map, so concurrent calls share only requestQueue and context.
 */
public class ApiService {
    /**
     * Ends in "/api2/". getHostRoot, requestGateway and startGatewayPayment derive other roots
     * from this text, and endpoint paths are appended without a leading slash. The Java system
     * property "proplus.baseUrl" replaces the default (e.g. to point at a local backend).
     */
    private static final String BASE_URL = System.getProperty("proplus.baseUrl", "https://appbackend.example/api2/");
    /**
     * Log tag for every call except getStarline and getJackpot, which log under the two tags
     * below. Filtering logcat by this tag alone leaves those two calls out.
     */
    private static final String TAG = "ApiService";
    private static final String TAG_JACKPOT = "JackpotAPI";
    private static final String TAG_STARLINE = "StarlineAPI";
    private static final String ENCRYPTED_WHATSAPP_NUMBER = ErrorReporter.getEncryptedWhatsappNumber();
    /**
     * Built once by the constructor and used by every endpoint method. Volley.newRequestQueue
     * already starts the queue, so each method only needs to call add.
     */
    private RequestQueue requestQueue;
    /**
     * The application context, not the caller's. The three pre-flight checks read it, and
     * createPaymentRequest, getHome, getHome2Data and updateMpinSuccess use it to reach
     * AuthManager and AppConfig.
     */
    Context context;
    /**
     * Assigned by the first getInstance call and never reset, so the queue and context stay in use
     * for the rest of the process.
     */
    private static ApiService instance;

    /**
     * Reached only through getInstance. A null context throws here, because the application
     * context is read from it on the next line.
     */
    private ApiService(Context context) {
        // Keeping the application context rather than the caller's lets this process-wide
        // singleton outlive whichever activity first asked for it.
        this.context = context.getApplicationContext();
        // The HTTP stack comes from VolleySSLHelper.createSSLHurlStack, so every request this
        // class sends goes through that one stack.
        this.requestQueue = Volley.newRequestQueue(this.context, VolleySSLHelper.createSSLHurlStack());
        Log.d(TAG, "ApiService initialized with SSL support for API 24+");
    }

    /**
     * Returns the base URL's scheme and host with the trailing "/api2/" path removed, e.g.
     * "https://appbackend.example" for "https://appbackend.example/api2/".
     */
    public static String getHostRoot() {
        try {
            String base = getBaseUrl();
            String hostPrefix = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            // The suffix test ignores case. If the base does not end in "/api2", it is returned
            // without its trailing slash.
            if (hostPrefix.toLowerCase().endsWith("/api2")) {
                return hostPrefix.substring(0, hostPrefix.length() - 5);
            }
            return hostPrefix;
        } catch (Exception e) {
            return "https://appbackend.example/api2/";
        }
    }
    /**
     * Builds the instance on first use under the class lock, so two threads racing here still get
     * one queue. Only the first caller's context counts; later calls return the same object
     * whatever context they pass.
     */
    public static synchronized ApiService getInstance(Context context) {
        if (instance == null) {
            instance = new ApiService(context);
        }
        return instance;
    }

    /**
     * Pre-flight gate for the endpoint methods. Returns true only when the root check, the VPN
     * check and the connectivity check all pass, tested in that order. On the first failure it
     * shows the matching dialog, calls callback.onError synchronously on the caller's thread and
     * returns false. Callers then return at once, so no request is queued. A null callback is
     * accepted here, but the error then reaches no one.
     */
    private boolean checkNetworkAndShowDialog(ApiCallback callback) {
        // The check in RootDetectionHelper runs first. A device that fails it and also has a VPN
        // active and no network gets only the RootDialog and its message.
        if (RootDetectionHelper.isDeviceRooted(context)) {
            Log.e(TAG, "✗✗✗ SECURITY THREAT DETECTED (Root/Hacking Apps) - API call blocked ✗✗✗");
            // The tracked activity is captured now. runOnUiThread shows the dialog at once when
            // already on the main thread, and otherwise posts it.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> showRootDialog(activity));
            } else {
                // With no tracked activity, the posted task looks the activity up again when it
                // runs on the main looper, and shows nothing if there is still none.
                new Handler(Looper.getMainLooper()).post(() -> showRootDialogForCurrentActivity());
            }
            if (callback != null) {
                // This onError runs before the endpoint method returns, unlike the listener
                // errors, which arrive later. Callers must not assume onError always comes
                // asynchronously.
                callback.onError("Security threat detected. App cannot proceed.");
            }
            return false;
        }
        
        // Reached only after the root check passes. Same dialog and callback pattern, but the
        // dialog shown for a known activity is the VpnDialog variant that takes a retry action.
        if (VpnDetectionHelper.isVpnActive(context)) {
            Log.e(TAG, "✗✗✗ VPN DETECTED - API call blocked ✗✗✗");
            Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> showVpnDialogWithRetry(activity));
            } else {
                new Handler(Looper.getMainLooper()).post(() -> showVpnDialogForCurrentActivity());
            }
            if (callback != null) {
                callback.onError("VPN is enabled. Please disable VPN to continue.");
            }
            return false;
        }
        
        // Connectivity is tested last, so its dialog appears only when both earlier checks passed.
        if (!NetworkConnectivityHelper.isConnected(context)) {
            Log.e(TAG, "✗✗✗ NO INTERNET CONNECTION - API call blocked ✗✗✗");
            Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> showNoInternetDialogWithRetry(activity));
            } else {
                new Handler(Looper.getMainLooper()).post(() -> showNoInternetDialogForCurrentActivity());
            }
            if (callback != null) {
                callback.onError("No internet connection. Please check your network settings.");
            }
            return false;
        }
        // All three checks passed. No dialog was shown and the callback was not called.
        return true;
    }

    /**
     * Returns the activity MyApplication currently tracks. Returns null when the application
     * instance is not available or the lookup throws; the exception is only logged.
     */
    Activity getCurrentActivity() {
        try {
            MyApplication app = MyApplication.getInstance();
            if (app != null) {
                return app.getCurrentActivity();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting current activity: " + e.getMessage());
        }
        return null;
    }

    /**
     * Static entry points for app.common.ApiTask: the root, VPN and no-internet dialog posts of
     * checkNetworkAndShowDialog.
     */
    public static void runFirstAction(ApiService service) {
        // Like the two methods below, this looks the activity up when it runs, and does nothing
        // when none is tracked at that moment.
        service.showRootDialogForCurrentActivity();
    }

    public static void runSecondAction(ApiService service) {
        service.showVpnDialogForCurrentActivity();
    }

    public static void runDefaultAction(ApiService service) {
        service.showNoInternetDialogForCurrentActivity();
    }

    /**
     * Uses the activity captured by checkNetworkAndShowDialog rather than looking it up again,
     * unlike showRootDialogForCurrentActivity.
     */
    private static void showRootDialog(Activity activity) {
        RootDialog.show(activity);
    }

    /**
     * Looks the activity up when it runs, which is on the main thread when posted from
     * checkNetworkAndShowDialog. Any exception from the lookup or the dialog is logged and
     * swallowed, so the posted task cannot throw on the main looper.
     */
    private void showRootDialogForCurrentActivity() {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                RootDialog.show(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing root dialog: " + e.getMessage());
        }
    }

    /**
     * The retry action given to VpnDialog only writes a log line. The blocked request is not sent
     * again, so the user has to repeat the action.
     */
    private void showVpnDialogWithRetry(Activity activity) {
        VpnDialog.show(activity, () -> {
            Log.d(TAG, "User clicked retry in VPN dialog");
        });
    }

    /**
     * Same run-time lookup as the root variant, but calls the VpnDialog.show overload that takes
     * no retry action.
     */
    private void showVpnDialogForCurrentActivity() {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                VpnDialog.show(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing VPN dialog: " + e.getMessage());
        }
    }

    /**
     * As with the VPN dialog, the retry action only logs and nothing is resent.
     */
    private void showNoInternetDialogWithRetry(Activity activity) {
        NoInternetDialog.show(activity, () -> {
            Log.d(TAG, "User clicked retry in no internet dialog");
        });
    }

    /**
     * Run-time lookup variant; shows nothing when no activity is tracked.
     */
    private void showNoInternetDialogForCurrentActivity() {
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                NoInternetDialog.show(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing no internet dialog: " + e.getMessage());
        }
    }

    /**
     * Turns a VolleyError into a message for login, getGameRules and getDepositInfo. A null error
     * gives defaultMessage, or "Network error occurred" when that is null too. An error
     * SSLErrorHandler classifies as SSL gives a fixed connection-security text. Anything else
     * gives SSLErrorHandler.extractErrorMessage, falling back to defaultMessage when that returns
     * null.
     */
    private String handleApiError(VolleyError error, String defaultMessage) {
        if (error == null) {
            return defaultMessage != null ? defaultMessage : "Network error occurred";
        }
        
        // The SSL test comes before message extraction, so those errors always get the same
        // wording whatever text they carry.
        if (SSLErrorHandler.isSSLError(error)) {
            Log.e(TAG, "SSL/TLS error detected: " + error.getMessage());
            return "Connection security error. Please check your internet connection and try again.";
        }
        
        // If extraction returns null and defaultMessage is also null, the result is null.
        String errorMessage = SSLErrorHandler.extractErrorMessage(error);
        return errorMessage != null ? errorMessage : defaultMessage;
    }

    /**
     * Pulls a column name out of an error text returned by the server, for logging in
     * updateWithdrawDetails. Returns null for null or empty input, for text with no match, and
     * when matching throws.
     */
    private static String extractMissingFieldName(String errorResponse) {
        if (errorResponse == null || errorResponse.isEmpty()) {
            return null;
        }
        
        try {
            // Matches "Field", a name in single quotes or backticks, then "doesn't have a default
            // value", ignoring case and allowing any whitespace run between words. For "Field
            // 'upi' doesn't have a default value", group 1 is "upi". The name must be word
            // characters only, so a quoted name containing a hyphen does not match.
            Pattern pattern = Pattern.compile("Field\\s+['`](\\w+)['`]\\s+doesn't\\s+have\\s+a\\s+default\\s+value", 
                                                            Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(errorResponse);
            if (matcher.find()) {
                // Only the first match is used; a text naming two fields yields the first one.
                return matcher.group(1);
            }
        } catch (Exception e) {
            Log.w(TAG, "Error extracting field name from error message", e);
        }
        
        return null;
    }

    // Copy of the request body with the given keys replaced by asterisks, for logging
    private static String maskSecrets(JSONObject body, String... keys) {
        try {
            // The copy is rebuilt from the serialized text, so masking never touches the body
            // about to be sent.
            JSONObject copy = new JSONObject(body.toString());
            for (String key : keys) {
                // Absent keys stay absent rather than being added as "****". For
                // {"session":"abc","mpin":"1234"} masked with "mpin", the log shows session
                // unchanged and "mpin":"****".
                if (copy.has(key)) {
                    copy.put(key, "****");
                }
            }
            return copy.toString();
        } catch (JSONException e) {
            // If reparsing fails, the log line shows an empty object instead of the body.
            return "{}";
        }
    }

    /**
     * Successful responses go to SessionCheckListener, bound to this service and the caller's
     * callback, instead of straight to the callback. getHomeData, getStarline and getHome use it.
     */
    private Response.Listener<JSONObject> wrapWithSessionCheck(ApiCallback callback) {
        return new SessionCheckListener(this, callback);
    }

    /**
     * BASE_URL is static final and read once at class load. Setting "proplus.baseUrl" after this
     * class is loaded has no effect.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getDomain() {
        try {
            String base = getBaseUrl();
            // Skips past "://" by adding its three characters to the index where it starts.
            String domain = base.substring(base.indexOf("://") + 3);
            if (domain.contains("/")) {
                // Everything from the first slash after the host is cut, which drops the path.
                domain = domain.substring(0, domain.indexOf("/"));
            }
            return domain;
        } catch (Exception e) {
            Log.e(TAG, "Error extracting domain from BASE_URL", e);
            return "appbackend.example";
        }
    }

    /**
     * Posts the session to "gateway-limit" in both the body and the X-Session-Token header, and
     * passes the raw reply to onSuccess. getGatewayLimit sends the same request without logging
     * and without the Accept header.
     */
    public void getGatewayLimits(String sessionToken, ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "gateway-limit";
        Log.d(TAG, "Get Gateway Limits URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            Log.d(TAG, "Gateway Limits Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating gateway limits JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        // Volley's default delivery runs both listeners on the main thread, so callbacks from this
        // class can update views directly.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Gateway Limits Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Gateway Limits Error: " + error.getMessage());
                    // Volley's own message is passed on unchanged, or "Network error" when it is
                    // null. The body of a failed response is not read.
                    String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                    callback.onError(errorMessage);
                }
            }) {
            // Volley calls getHeaders when it performs the request, so the token sent is the one
            // captured when this method was called.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts the session to "home" in the body only; with no getHeaders override, Volley's default
     * headers are used. Success goes through SessionCheckListener. Errors reach the caller as
     * "Home data failed: " followed by Volley's message.
     */
    public void getHomeData(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "home";
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating home JSON body", e);
            callback.onError("Error creating home request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                wrapWithSessionCheck(callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Home Error: " + error.getMessage());
                        String errorMessage = "Home data failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }

    /**
     * Posts the session to "market-list" in the body and the header, and passes the raw reply
     * straight to onSuccess with no logging. A JSONException while building the body is ignored,
     * so the request is sent with whatever was put.
     */
    public void getMarketList(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "market-list";
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
        } catch (JSONException e) {
            // ignored
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                callback::onSuccess,
                error -> {
                    String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                    callback.onError(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        requestQueue.add(req);
    }

    /**
     * Posts the session to "starline" in the body only. The headers carry content type and Accept
     * but no X-Session-Token. Success goes through SessionCheckListener, unlike getJackpot, which
     * calls the callback directly.
     */
    public void getStarline(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "starline";
        Log.d(TAG_STARLINE, "API URL: " + url);
        Log.d(TAG_STARLINE, "Method: POST");
        // Logs at most the first ten characters followed by "...". A 32-character token shows only
        // its first ten; a 6-character token appears in full, still followed by "...".
        Log.d(TAG_STARLINE, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, Math.min(10, sessionToken.length())) + "..." : "null"));
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            // The body log goes through maskSecrets, so the session value appears as "****".
            Log.d(TAG_STARLINE, "Request Body: " + maskSecrets(obj, "session"));
        } catch (JSONException e) {
            Log.e(TAG_STARLINE, "Error creating request body", e);
            callback.onError("Error creating request");
            return;
        }

        Response.Listener<JSONObject> successListener = wrapWithSessionCheck(callback);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG_STARLINE, "Volley Error: " + error.getMessage());
                Log.e(TAG_STARLINE, "Error Details: " + error.toString());
                if (error.networkResponse != null) {
                    Log.e(TAG_STARLINE, "Network Response Code: " + error.networkResponse.statusCode);
                    Log.e(TAG_STARLINE, "Network Response Data: " + new String(error.networkResponse.data));
                }
                // The error text prefers the raw response body over Volley's message. A 500 with
                // body "Server down" reports "Server down". With no response it reports Volley's
                // message, or "Network error" when that is also null.
                String errorMessage = error.getMessage();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    errorMessage = new String(error.networkResponse.data);
                }
                if (errorMessage == null) {
                    errorMessage = "Network error";
                }
                callback.onError(errorMessage);
            }
        };

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            successListener,
            errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                Log.d(TAG_STARLINE, "Headers: " + headers.toString());
                return headers;
            }
        };

        Log.d(TAG_STARLINE, "Adding request to queue");
        requestQueue.add(req);
    }

    /**
     * Same request shape as getStarline against "jackpot", with the same session-only-in-body
     * rule. Successful replies go straight to the callback, with no SessionCheckListener step.
     */
    public void getJackpot(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "jackpot";
        Log.d(TAG_JACKPOT, "API URL: " + url);
        Log.d(TAG_JACKPOT, "Method: POST");
        Log.d(TAG_JACKPOT, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, Math.min(10, sessionToken.length())) + "..." : "null"));
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            Log.d(TAG_JACKPOT, "Request Body: " + maskSecrets(obj, "session"));
        } catch (JSONException e) {
            Log.e(TAG_JACKPOT, "Error creating request body", e);
            callback.onError("Error creating request");
            return;
        }

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                Log.d(TAG_JACKPOT, "Response: " + res.toString());
                callback.onSuccess(res);
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG_JACKPOT, "Volley Error: " + error.getMessage());
                Log.e(TAG_JACKPOT, "Error Details: " + error.toString());
                if (error.networkResponse != null) {
                    Log.e(TAG_JACKPOT, "Network Response Code: " + error.networkResponse.statusCode);
                    Log.e(TAG_JACKPOT, "Network Response Data: " + new String(error.networkResponse.data));
                }
                // Same body-first error text as getStarline: raw body, then Volley's message, then
                // "Network error".
                String errorMessage = error.getMessage();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    errorMessage = new String(error.networkResponse.data);
                }
                if (errorMessage == null) {
                    errorMessage = "Network error";
                }
                callback.onError(errorMessage);
            }
        };

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            successListener,
            errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                Log.d(TAG_JACKPOT, "Headers: " + headers.toString());
                return headers;
            }
        };

        Log.d(TAG_JACKPOT, "Adding request to queue");
        requestQueue.add(req);
    }

    /**
     * Posts the session to "rate" in body and header. The header log prints only the key names,
     * not the token value.
     */
    public void getRate(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "rate";
        Log.d(TAG, "Rate API URL: " + url);
        Log.d(TAG, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, Math.min(10, sessionToken.length())) + "..." : "null"));
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            Log.d(TAG, "Rate Request Body: " + maskSecrets(obj, "session"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Rate Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Rate Volley Error: " + error.getMessage());
                        Log.e(TAG, "Rate Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Rate Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Rate Network Response Data: " + new String(error.networkResponse.data));
                        }
                        // Errors are reported as "Rate data failed: " plus Volley's message. The
                        // logged status and body are not passed on.
                        String errorMessage = "Rate data failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                Log.d(TAG, "Rate Headers: " + headers.keySet());
                return headers;
            }
        };
        Log.d(TAG, "Adding Rate request to queue");
        requestQueue.add(req);
    }

    /**
     * Sends the registration fields as given. With org.json, putting a null value removes the key,
     * so a null referralCode or deviceInfo is left out of the body rather than sent as null. No
     * token header is set; Volley's defaults apply.
     */
    public void register(String name, String email, String mobile, String password,
                         String referralCode, String deviceId, String deviceInfo,
                         final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "register";
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("email", email);
            obj.put("mobile", mobile);
            obj.put("password", password);
            obj.put("referral_code", referralCode);
            obj.put("deviceid", deviceId);
            obj.put("device_info", deviceInfo);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating register JSON body", e);
            callback.onError("Error creating register request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Register Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Register Error: " + error.getMessage());
                        // The failure text is "Registration failed: " plus Volley's message; the
                        // server's response body is not read.
                        String errorMessage = "Registration failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }

    /**
     * Posts mobile, password and the two device fields to "login" with default headers. Errors go
     * through handleApiError with "Login failed" as the fallback, so SSL failures get the fixed
     * connection text.
     */
    public void login(String mobile, String password, String deviceId, String deviceInfo,
                      final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "login";
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            obj.put("password", password);
            obj.put("deviceid", deviceId);
            obj.put("device_info", deviceInfo);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating login JSON body", e);
            callback.onError("Error creating login request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Login Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Login Error: " + error.getMessage());
                        String errorMessage = handleApiError(error, "Login failed");
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }

    /**
     * The caller chooses the OTP purpose, which is sent as "type". sendWithdrawDetailsOTP uses the
     * same endpoint with the purpose fixed.
     */
    public void sendOtp(String mobile, String sendType, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "sendOTP";
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            obj.put("type", sendType);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating sendOTP JSON body", e);
            callback.onError("Error creating sendOTP request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "SendOTP Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "SendOTP Error: " + error.getMessage());
                        String errorMessage = "Send OTP failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }

    /**
     * Same "sendOTP" endpoint as sendOtp with "type" fixed to "update_bank". Its error text
     * matches sendOtp's, so the two cannot be told apart by message alone.
     */
    public void sendWithdrawDetailsOTP(String mobile, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;

        String url = BASE_URL + "sendOTP";
        Log.d(TAG, "sendWithdrawDetailsOTP URL: " + url);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            obj.put("type", "update_bank");
        } catch (JSONException e) {
            Log.e(TAG, "Error creating sendWithdrawDetailsOTP JSON body", e);
            callback.onError("Error creating sendOTP request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "sendWithdrawDetailsOTP Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "sendWithdrawDetailsOTP Error: " + error.getMessage());
                        String errorMessage = "Send OTP failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }

    /**
     * Posts only the mobile number to "forgotOTP". The error listener logs status, headers, body,
     * cause and stack trace. It then reports "Send forgot OTP failed: " plus Volley's message,
     * using "Network error occurred" when that message is null or empty.
     */
    public void sendForgotOtp(String mobile, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "forgotOTP";
        Log.d(TAG, "Send Forgot OTP API URL: " + url);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            Log.d(TAG, "Send Forgot OTP Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating forgotOTP JSON body", e);
            callback.onError("Error creating forgotOTP request");
            return;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Send Forgot OTP Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "=== SEND FORGOT OTP API ERROR ===");
                        Log.e(TAG, "Error Message: " + (error.getMessage() != null ? error.getMessage() : "null"));
                        Log.e(TAG, "Error Class: " + error.getClass().getName());
                        Log.e(TAG, "Mobile Number: " + mobile);
                        Log.e(TAG, "API URL: " + url);
                        
                        // Status, headers and body are read only when a response exists; without
                        // one, the error came from the connection itself.
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Network Response Headers: " + error.networkResponse.headers);
                            Log.e(TAG, "Network Response Data: " + new String(error.networkResponse.data));
                            Log.e(TAG, "Network Response Data Length: " + error.networkResponse.data.length);
                        } else {
                            Log.e(TAG, "Network Response: null (No network response available)");
                        }
                        
                        // When present, the cause is logged with its own stack trace, which
                        // carries the underlying exception.
                        if (error.getCause() != null) {
                            Log.e(TAG, "Error Cause: " + error.getCause().getMessage());
                            Log.e(TAG, "Error Cause Stack Trace:", error.getCause());
                        }
                        
                        Log.e(TAG, "Full Error Stack Trace:", error);
                        Log.e(TAG, "==================================");
                        
                        String errorMessage = error.getMessage();
                        // Empty messages are treated like null, so the caller never gets "Send
                        // forgot OTP failed: " with nothing after it.
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            errorMessage = "Network error occurred";
                        }
                        errorMessage = "Send forgot OTP failed: " + errorMessage;
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }
    /**
     * Posts mobile, otp and the verification purpose to "verifyOTP" with default headers. A null
     * argument drops its key, as with any org.json put of null.
     */
    public void verifyOtp(String mobile, String otp, String verifyType, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "verifyOTP";
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            obj.put("otp", otp);
            obj.put("type", verifyType);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verifyOTP JSON body", e);
            callback.onError("Error creating verifyOTP request");
            return;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "VerifyOTP Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "VerifyOTP Error: " + error.getMessage());
                        String errorMessage = "Verify OTP failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }

    /**
     * "otp" is sent only when non-empty, so a call without an OTP posts just the mobile number.
     */
    public void verifyForgotOtp(String mobile, String otp, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "verifyForgotOTP";
        Log.d(TAG, "Verify Forgot OTP API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            if (otp != null && !otp.isEmpty()) {
                obj.put("otp", otp);
            }
            Log.d(TAG, "Verify Forgot OTP Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verifyForgotOTP JSON body", e);
            callback.onError("Error creating verifyForgotOTP request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Verify Forgot OTP Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Verify Forgot OTP Error: " + error.getMessage());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Verify Forgot OTP Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Verify Forgot OTP Network Response Data: " + new String(error.networkResponse.data));
                        }
                        // The status and body are only logged; the caller gets "Verify forgot OTP
                        // failed: " followed by Volley's message.
                        String errorMessage = "Verify forgot OTP failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                });
        requestQueue.add(req);
    }

    /**
     * Sends the new password, the session and an optional OTP in the body. The headers carry no
     * X-Session-Token, so the session travels in the body only.
     */
    public void updatePassword(String newPassword, String sessionToken, String otp, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "updatePassword";
        Log.d(TAG, "Update Password API URL: " + url);
        JSONObject obj = new JSONObject();
        try {
            obj.put("password", newPassword);
            obj.put("session", sessionToken);
            if (otp != null && !otp.isEmpty()) {
                obj.put("otp", otp);
            }
            Log.d(TAG, "Update Password Request Body: " + maskSecrets(obj, "password"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating updatePassword JSON body", e);
            callback.onError("Error creating updatePassword request");
            return;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Update Password Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Update Password Error: " + error.getMessage());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Update Password Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Update Password Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMessage = "Update password failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                }) {
            // Only content type and Accept are set here.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends only name and email in the body; the session goes in the X-Session-Token header alone.
     * A null name or email drops that key.
     */
    public void updateProfile(String sessionToken, String name, String email, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "update-profile";
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("email", email);
        } catch (JSONException e) {
            callback.onError("Error creating update profile body");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts session, numeric user id and amount to "withdraw". org.json rejects NaN and infinite
     * doubles with a JSONException, so such an amount ends in onError("Error creating withdraw
     * request") without sending anything.
     */
    public void createWithdrawRequest(String sessionToken, int userId, double amount, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "withdraw";
        Log.d(TAG, "Create Withdraw Request API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            // userId is an int here, so it is sent as a JSON number. getPaymentRequests sends its
            // user id as a string.
            obj.put("user", userId);
            obj.put("amount", amount);
            Log.d(TAG, "Create Withdraw Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw request JSON body", e);
            callback.onError("Error creating withdraw request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Create Withdraw Request Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Create Withdraw Request Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Create Withdraw Request Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Create Withdraw Request Network Response Data: " + new String(error.networkResponse.data));
                    }
                    // The status and body are only logged; the caller gets "Create withdraw
                    // request failed: " plus Volley's message.
                    String errorMessage = "Create withdraw request failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts session and numeric user id to "withdraw-details-get". As in the other withdraw calls,
     * the session goes in both the body and the header.
     */
    public void getWithdrawDetails(String sessionToken, int userId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "withdraw-details-get";
        Log.d(TAG, "Withdraw Details API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            Log.d(TAG, "Withdraw Details Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw details JSON body", e);
            callback.onError("Error creating withdraw details request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Withdraw Details Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Withdraw Details Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Withdraw Details Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Withdraw Details Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Withdraw details failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts the payout details to "withdraw-details-update". Each input is logged first, then a
     * body is built in which every payout key is present, whether or not a value was given.
     */
    public void updateWithdrawDetails(String sessionToken, int userId, String otp,
                                     String upiId, String accountNo, String holderName, String branch, 
                                     String ifscCode, String bankName, String phonePeNo, String paytmNo, String gpayNo, 
                                     final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "withdraw-details-update";
        
        Log.d(TAG, "Update Withdraw Details API URL: " + url);
        Log.d(TAG, "=== updateWithdrawDetails Input Parameters ===");
        Log.d(TAG, "userId: " + userId);
        Log.d(TAG, "otp: " + (otp != null && !otp.isEmpty() ? otp.length() + " chars" : "null/empty"));
        Log.d(TAG, "upi: " + (upiId != null && !upiId.isEmpty() ? upiId : "null/empty"));
        Log.d(TAG, "acno: " + (accountNo != null && !accountNo.isEmpty() ? accountNo : "null/empty"));
        Log.d(TAG, "name: " + (holderName != null && !holderName.isEmpty() ? holderName : "null/empty"));
        Log.d(TAG, "branch: " + (branch != null && !branch.isEmpty() ? branch : "null/empty"));
        Log.d(TAG, "ifsc: " + (ifscCode != null && !ifscCode.isEmpty() ? ifscCode : "null/empty"));
        Log.d(TAG, "bank: " + (bankName != null && !bankName.isEmpty() ? bankName : "null/empty"));
        Log.d(TAG, "phonepe: " + (phonePeNo != null && !phonePeNo.isEmpty() ? phonePeNo : "null/empty"));
        Log.d(TAG, "paytm: " + (paytmNo != null && !paytmNo.isEmpty() ? paytmNo : "null/empty"));
        Log.d(TAG, "gpay: " + (gpayNo != null && !gpayNo.isEmpty() ? gpayNo : "null/empty"));
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            
            // The OTP key is added only when there is one; with no OTP the key is absent rather
            // than empty.
            if (otp != null && !otp.isEmpty()) {
                obj.put("otp", otp);
            }

            // Each payout field becomes "" instead of being put as null, because a null put would
            // remove the key. The server always gets all nine keys: a call with only a UPI id
            // sends "upi" set and the other eight as "".
            obj.put("upi", (upiId != null && !upiId.isEmpty()) ? upiId : "");
            obj.put("acno", (accountNo != null && !accountNo.isEmpty()) ? accountNo : "");
            obj.put("name", (holderName != null && !holderName.isEmpty()) ? holderName : "");
            obj.put("branch", (branch != null && !branch.isEmpty()) ? branch : "");
            obj.put("ifsc", (ifscCode != null && !ifscCode.isEmpty()) ? ifscCode : "");
            obj.put("bank", (bankName != null && !bankName.isEmpty()) ? bankName : "");
            obj.put("phonepe", (phonePeNo != null && !phonePeNo.isEmpty()) ? phonePeNo : "");
            obj.put("paytm", (paytmNo != null && !paytmNo.isEmpty()) ? paytmNo : "");
            obj.put("gpay", (gpayNo != null && !gpayNo.isEmpty()) ? gpayNo : "");
            
            Log.d(TAG, "=== Final Request Body ===");
            Log.d(TAG, "Update Withdraw Details Request Body: " + obj.toString());
            // Collects the key names so the log shows exactly which fields the body contains.
            Iterator<String> keys = obj.keys();
            java.util.List<String> fields = new ArrayList<>();
            while (keys.hasNext()) {
                fields.add(keys.next());
            }
            Log.d(TAG, "Fields in request body: " + fields.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw details update body", e);
            callback.onError("Error creating withdraw details update body");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "=== Update Withdraw Details Success ===");
                    Log.d(TAG, "Update Withdraw Details Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "=== Update Withdraw Details Error ===");
                    Log.e(TAG, "Volley Error Message: " + error.getMessage());
                    
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Network Response Code: " + error.networkResponse.statusCode);
                        String responseData = new String(error.networkResponse.data);
                        Log.e(TAG, "Network Response Data (Full): " + responseData);
                        
                        // A substring test guards the regex. extractMissingFieldName runs only
                        // when both phrases appear, and a null result logs nothing more.
                        if (responseData.contains("Field") && responseData.contains("doesn't have a default value")) {
                            String missingField = extractMissingFieldName(responseData);
                            if (missingField != null) {
                                Log.e(TAG, "❌ SERVER ERROR: Field '" + missingField + "' doesn't have a default value");
                                Log.e(TAG, "⚠️ This is a SERVER-SIDE database schema issue");
                                Log.e(TAG, "⚠️ The field '" + missingField + "' is required by database but not sent in request");
                                Log.e(TAG, "⚠️ Check server database schema - field should have default value or be nullable");
                            }
                        }
                        
                        try {
                            // The body is parsed only for the log. A non-JSON body such as an HTML
                            // page lands in the catch and changes nothing else.
                            if (responseData.trim().startsWith("{")) {
                                JSONObject jsonResponse = new JSONObject(responseData);
                                Log.e(TAG, "Server Error JSON: " + jsonResponse.toString());
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Response is not JSON, likely HTML error page");
                        }
                    } else {
                        Log.e(TAG, "No network response - possible connection issue");
                    }
                    
                    // The caller sees Volley's message when there is one. Otherwise a failed
                    // response with status 500 gives "Server error (Code: 500)", and no response
                    // gives "Network error".
                    String errorMessage = error.getMessage();
                    if (errorMessage == null) {
                        if (error.networkResponse != null) {
                            errorMessage = "Server error (Code: " + error.networkResponse.statusCode + ")";
                        } else {
                            errorMessage = "Network error";
                        }
                    }
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts session and numeric user id to "withdraw-info", with the session also in the header.
     * Errors are reported as "Withdraw info failed: " plus Volley's message.
     */
    public void getWithdrawInfo(String sessionToken, int userId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "withdraw-info";
        Log.d(TAG, "Withdraw Info API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            Log.d(TAG, "Withdraw Info Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw info JSON body", e);
            callback.onError("Error creating withdraw info request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Withdraw Info Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Withdraw Info Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Withdraw Info Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Withdraw Info Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Withdraw info failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts session and numeric user id to "withdraw-requests", with the session also in the
     * header. Errors are reported as "Withdraw history failed: " plus Volley's message.
     */
    public void getWithdrawHistory(String sessionToken, int userId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "withdraw-requests";
        Log.d(TAG, "Withdraw History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            Log.d(TAG, "Withdraw History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating withdraw history JSON body", e);
            callback.onError("Error creating withdraw history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Withdraw History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Withdraw History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Withdraw History Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Withdraw History Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Withdraw history failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Requests one page of "win-bet-history". current_page and per_page are sent as given, with no
     * range check here, so paging rules are the server's.
     */
    public void getWinBetHistory(String sessionToken, int userId, int currentPage, int perPage, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "win-bet-history";
        Log.d(TAG, "Win Bet History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("current_page", currentPage);
            obj.put("per_page", perPage);
            Log.d(TAG, "Win Bet History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating win-bet-history JSON body", e);
            callback.onError("Error creating win-bet-history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Win Bet History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Win Bet History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Win Bet History Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Win Bet History Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Win Bet History data failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * The filters of the passbook and bet-history requests: "transaction_type", "date_from" and
     * "date_to" (yyyy-MM-dd), each omitted when null or empty.
     */
    private static void putFilters(JSONObject obj, String transactionType, String dateFrom, String dateTo) throws JSONException {
        if (transactionType != null && !transactionType.isEmpty()) obj.put("transaction_type", transactionType);
        if (dateFrom != null && !dateFrom.isEmpty()) obj.put("date_from", dateFrom);
        if (dateTo != null && !dateTo.isEmpty()) obj.put("date_to", dateTo);
    }

    /**
     * Sends paging, an optional "type" and the putFilters keys to "bet-history". Empty filters are
     * left out, so an unfiltered call posts only session, user and the two paging numbers.
     */
    public void getBetHistory(String sessionToken, int userId, int currentPage, int perPage, String type, String transactionType, String dateFrom, String dateTo, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "bet-history";
        Log.d(TAG, "Bet History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("current_page", currentPage);
            obj.put("per_page", perPage);
            // "type" is optional and omitted when null or empty, like the filters below.
            if (type != null && !type.isEmpty()) {
                obj.put("type", type);
            }
            putFilters(obj, transactionType, dateFrom, dateTo);
            Log.d(TAG, "Bet History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating bet-history JSON body", e);
            callback.onError("Error creating bet-history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Bet History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Bet History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Bet History Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Bet History Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Bet History data failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Same body as getBetHistory, sent to "jackpot-bet-history". getJackpotBidHistory posts to the
     * same path with a different set of filter keys.
     */
    public void getJackpotBetHistory(String sessionToken, int userId, int currentPage, int perPage, String type, String transactionType, String dateFrom, String dateTo, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "jackpot-bet-history";
        Log.d(TAG, "Jackpot Bet History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("current_page", currentPage);
            obj.put("per_page", perPage);
            if (type != null && !type.isEmpty()) {
                obj.put("type", type);
            }
            putFilters(obj, transactionType, dateFrom, dateTo);
            Log.d(TAG, "Jackpot Bet History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating jackpot-bet-history JSON body", e);
            callback.onError("Error creating jackpot-bet-history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Jackpot Bet History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Jackpot Bet History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Jackpot Bet History Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Jackpot Bet History Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Jackpot Bet History data failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts session, user and the two paging numbers to "jackpot-win-bet-history". Errors are
     * reported as "Jackpot Win Bet History data failed: " plus Volley's message.
     */
    public void getJackpotWinBetHistory(String sessionToken, int userId, int currentPage, int perPage, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "jackpot-win-bet-history";
        Log.d(TAG, "Jackpot Win Bet History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("current_page", currentPage);
            obj.put("per_page", perPage);
            Log.d(TAG, "Jackpot Win Bet History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating jackpot-win-bet-history JSON body", e);
            callback.onError("Error creating jackpot-win-bet-history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Jackpot Win Bet History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Jackpot Win Bet History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Jackpot Win Bet History Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Jackpot Win Bet History Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Jackpot Win Bet History data failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts the session to "bell-notifications" in the body and header, and passes the raw reply
     * through. A JSONException while building the body is ignored.
     */
    public void getBellNotifications(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "bell-notifications";
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
        } catch (JSONException e) {
            // ignored
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts session and a string user id to "payment-requests" and logs a summary of the reply.
     * Unlike fetchPaymentRequests, its error text comes from the server body when possible. That
     * text is then replaced for most connection failure types.
     */
    public void getPaymentRequests(String sessionToken, String userId, final ApiCallback callback) {
        Log.d(TAG, "[ManualPayment] ========== GET PAYMENT REQUESTS START ==========");
        Log.d(TAG, "[ManualPayment] getPaymentRequests called");
        Log.d(TAG, "[ManualPayment] User ID: " + userId);
        Log.d(TAG, "[ManualPayment] Session token length: " + (sessionToken != null ? sessionToken.length() : 0));
        
        // The log lines above run even when the pre-flight check then blocks the call.
        if (!checkNetworkAndShowDialog(callback)) {
            Log.e(TAG, "[ManualPayment] Network check failed, cannot proceed");
            return;
        }
        
        String url = BASE_URL + "payment-requests";
        Log.d(TAG, "[ManualPayment] Get Payment Requests URL: " + url);
        Log.d(TAG, "[ManualPayment] BASE_URL: " + BASE_URL);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            // userId is a String here, so it is sent as a JSON string.
            obj.put("user", userId);
            Log.d(TAG, "[ManualPayment] Payment Requests Request Body: " + obj.toString());
            Log.d(TAG, "[ManualPayment] Request method: POST");
        } catch (JSONException e) {
            Log.e(TAG, "[ManualPayment] Error creating payment requests JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            response -> {
                Log.d(TAG, "[ManualPayment] Payment Requests Response: " + response.toString());
                try {
                    Log.d(TAG, "[ManualPayment] Response status: " + response.optString("status", ""));
                    // "data" is tried as an array first, and as an object only when it is not an
                    // array. Either way, only logging depends on it.
                    if (response.has("data")) {
                        org.json.JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            int count = dataArray.length();
                            Log.d(TAG, "[ManualPayment] Payment requests count: " + count);
                            // At most five entries are logged. With 12 entries i runs 0 to 4; with
                            // 3 entries, 0 to 2.
                            for (int i = 0; i < Math.min(5, count); i++) {
                                try {
                                    JSONObject request = dataArray.getJSONObject(i);
                                    Log.d(TAG, "[ManualPayment] Request[" + i + "] - Amount: " + request.optString("amount", "N/A") + 
                                          ", Status: " + request.optString("status", "N/A") +
                                          ", Date: " + request.optString("date", "N/A"));
                                } catch (JSONException e) {
                                    Log.e(TAG, "[ManualPayment] Error parsing payment request[" + i + "]", e);
                                }
                            }
                        } else {
                            JSONObject dataObj = response.optJSONObject("data");
                            if (dataObj != null) {
                                Log.d(TAG, "[ManualPayment] Response data is an object, not an array");
                            }
                        }
                    }
                    String msg = response.optString("msg", "");
                    if (!msg.isEmpty()) {
                        Log.d(TAG, "[ManualPayment] Response message: " + msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[ManualPayment] Error parsing payment requests response", e);
                }
                Log.d(TAG, "[ManualPayment] ========== GET PAYMENT REQUESTS SUCCESS ==========");
                // onSuccess gets the raw reply whatever its status field says, so the caller must
                // check it.
                callback.onSuccess(response);
            },
            error -> {
                Log.e(TAG, "[ManualPayment] Payment Requests Volley Error: " + (error.getMessage() != null ? error.getMessage() : "Unknown error"));
                
                // Starts from a generic text. It is replaced by the body's "message", or else its
                // "msg", when the body is a JSON object.
                String errorMessage = "Network error occurred";
                if (error.networkResponse != null) {
                    Log.e(TAG, "[ManualPayment] Network Response Code: " + error.networkResponse.statusCode);
                    try {
                        // The body is decoded as UTF-8. An exception while reading or decoding is
                        // logged and the current text kept.
                        String responseData = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "[ManualPayment] Network Response Data: " + responseData);
                        if (responseData.trim().startsWith("{")) {
                            try {
                                JSONObject errorJson = new JSONObject(responseData);
                                // "message" takes priority; "msg" is read only when "message" is
                                // absent.
                                if (errorJson.has("message")) {
                                    errorMessage = errorJson.getString("message");
                                    Log.e(TAG, "[ManualPayment] Extracted error message: " + errorMessage);
                                } else if (errorJson.has("msg")) {
                                    errorMessage = errorJson.getString("msg");
                                    Log.e(TAG, "[ManualPayment] Extracted error msg: " + errorMessage);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "[ManualPayment] Error parsing error response JSON", e);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "[ManualPayment] Error reading network response data", e);
                    }
                } else {
                    Log.e(TAG, "[ManualPayment] No network response (likely timeout or connection error)");
                }
                
                // The type-specific texts override anything parsed from the body, except for
                // ServerError, which keeps the server's own text. In Volley, NoConnectionError is
                // a subclass of NetworkError, so it must be tested first or it would get the
                // generic network text.
                if (error instanceof TimeoutError) {
                    Log.e(TAG, "[ManualPayment] Error type: TimeoutError");
                    errorMessage = "Request timeout. Please try again.";
                } else if (error instanceof NoConnectionError) {
                    Log.e(TAG, "[ManualPayment] Error type: NoConnectionError");
                    errorMessage = "No internet connection. Please check your network.";
                } else if (error instanceof AuthFailureError) {
                    Log.e(TAG, "[ManualPayment] Error type: AuthFailureError");
                    errorMessage = "Authentication failed. Please login again.";
                } else if (error instanceof ServerError) {
                    Log.e(TAG, "[ManualPayment] Error type: ServerError");
                } else if (error instanceof NetworkError) {
                    Log.e(TAG, "[ManualPayment] Error type: NetworkError");
                    errorMessage = "Network error. Please check your connection.";
                }
                
                Log.e(TAG, "[ManualPayment] Final error message: " + errorMessage);
                Log.e(TAG, "[ManualPayment] ========== GET PAYMENT REQUESTS ERROR ==========");
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                Log.d(TAG, "[ManualPayment] Request headers set");
                return headers;
            }
        };
        requestQueue.add(req);
        Log.d(TAG, "[ManualPayment] Get Payment Requests added to queue");
    }

    /**
     * Same "payment-requests" path as getPaymentRequests, but with only the session in the body.
     * Volley's message is passed straight through.
     */
    public void fetchPaymentRequests(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "payment-requests";
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
        } catch (JSONException e) {
            // ignored
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts only payment_id to "update-payment/cancel", with the session in the header alone. A
     * null paymentId removes the key, leaving an empty body.
     */
    public void cancelPayment(String sessionToken, String paymentId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "update-payment/cancel";
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("payment_id", paymentId);
        } catch (JSONException e) {
            // ignored
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts the session to "mpin_status" in body and header. Errors are reported as "M-PIN status
     * failed: " plus Volley's message.
     */
    public void getMpinStatus(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "mpin_status";
        Log.d(TAG, "M-PIN Status API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            Log.d(TAG, "M-PIN Status Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating M-PIN status JSON body", e);
            callback.onError("Error creating M-PIN status request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "M-PIN Status Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "M-PIN Status Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "M-PIN Status Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "M-PIN Status Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "M-PIN status failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends the session and the new M-PIN to "set_mpin". The M-PIN is masked in the body log.
     */
    public void setMpin(String sessionToken, String mpin, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "set_mpin";
        Log.d(TAG, "Set M-PIN API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("mpin", mpin);
            Log.d(TAG, "Set M-PIN Request Body: " + maskSecrets(obj, "mpin"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating set M-PIN JSON body", e);
            callback.onError("Error creating set M-PIN request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Set M-PIN Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Set M-PIN Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Set M-PIN Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Set M-PIN Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Set M-PIN failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends the session and the M-PIN to check to "verify_mpin", with the M-PIN masked in the log.
     * The reply is passed through, so the caller reads the verdict from it.
     */
    public void verifyMpin(String sessionToken, String mpin, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "verify_mpin";
        Log.d(TAG, "Verify M-PIN API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("mpin", mpin);
            Log.d(TAG, "Verify M-PIN Request Body: " + maskSecrets(obj, "mpin"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verify M-PIN JSON body", e);
            callback.onError("Error creating verify M-PIN request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Verify M-PIN Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Verify M-PIN Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Verify M-PIN Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Verify M-PIN Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Verify M-PIN failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends the current and the new M-PIN to "update_mpin". Both are masked in the body log.
     */
    public void updateMpin(String sessionToken, String currentMpin, String newMpin, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "update_mpin";
        Log.d(TAG, "Update M-PIN API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("current_mpin", currentMpin);
            obj.put("new_mpin", newMpin);
            Log.d(TAG, "Update M-PIN Request Body: " + maskSecrets(obj, "current_mpin", "new_mpin"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating update M-PIN JSON body", e);
            callback.onError("Error creating update M-PIN request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Update M-PIN Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Update M-PIN Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Update M-PIN Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Update M-PIN Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Update M-PIN failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Same request as getGatewayLimits, without logging or the Accept header. Volley's message, or
     * "Network error", is passed through.
     */
    public void getGatewayLimit(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "gateway-limit";
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
        } catch (JSONException e) {
            // ignored
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends a manual deposit proof to "create-payment-request". The body's "user" comes from
     * AuthManager; transaction id, image data and note are added only when non-empty. The success
     * listener can still end in onError when the reply carries "auth" false.
     */
    public void createPaymentRequest(String sessionToken, double amount, String depositMode, 
                                    String transactionId, String imageDataUrl, String note,
                                    final ApiCallback callback) {
        Log.d(TAG, "[ManualPayment] ========== CREATE PAYMENT REQUEST START ==========");
        Log.d(TAG, "[ManualPayment] createPaymentRequest called");
        Log.d(TAG, "[ManualPayment] Amount: " + amount);
        Log.d(TAG, "[ManualPayment] Deposit Mode: " + depositMode);
        // Only the first ten characters of the transaction id are logged, and only the first fifty
        // of the image data. A 200000-character image string logs its length and a 50-character
        // preview.
        Log.d(TAG, "[ManualPayment] Transaction ID: " + (transactionId != null && !transactionId.isEmpty() ? transactionId.substring(0, Math.min(10, transactionId.length())) + "..." : "null"));
        Log.d(TAG, "[ManualPayment] Has Image: " + (imageDataUrl != null && !imageDataUrl.isEmpty()));
        if (imageDataUrl != null && !imageDataUrl.isEmpty()) {
            Log.d(TAG, "[ManualPayment] Image Data URL length: " + imageDataUrl.length() + " chars");
            Log.d(TAG, "[ManualPayment] Image Data URL preview: " + imageDataUrl.substring(0, Math.min(50, imageDataUrl.length())) + "...");
        }
        Log.d(TAG, "[ManualPayment] Note: " + (note != null && !note.isEmpty() ? note : "null"));
        Log.d(TAG, "[ManualPayment] Session token length: " + (sessionToken != null ? sessionToken.length() : 0));
        
        if (!checkNetworkAndShowDialog(callback)) {
            Log.e(TAG, "[ManualPayment] Network check failed, cannot proceed");
            return;
        }
        
        String url = BASE_URL + "create-payment-request";
        Log.d(TAG, "[ManualPayment] Create Payment Request URL: " + url);
        Log.d(TAG, "[ManualPayment] BASE_URL: " + BASE_URL);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            // AuthManager is fetched with the stored application context on each call.
            com.evveza.proplus.AuthManager authManager = com.evveza.proplus.AuthManager.getInstance(context);
            String userIdForRequest = authManager.getUserId();
            // With no stored user id, the session token is sent as "user" instead.
            if (userIdForRequest == null || userIdForRequest.isEmpty()) {
                userIdForRequest = sessionToken;
            }
            obj.put("user", userIdForRequest);
            Log.d(TAG, "[ManualPayment] Session and user added to request body");
            // A NaN or infinite amount throws here and ends in onError("Error creating payment
            // request body").
            obj.put("amount", amount);
            obj.put("deposit_mode", depositMode);
            
            if (transactionId != null && !transactionId.isEmpty()) {
                obj.put("transaction_id", transactionId);
                Log.d(TAG, "[ManualPayment] Transaction ID added to request body");
            }
            
            if (imageDataUrl != null && !imageDataUrl.isEmpty()) {
                // The image text is sent exactly as given; no data-URL prefix is added here,
                // unlike verifyDirectUpi.
                obj.put("image", imageDataUrl);
                Log.d(TAG, "[ManualPayment] Image data added to request body");
            }
            
            if (note != null && !note.isEmpty()) {
                obj.put("note", note);
                Log.d(TAG, "[ManualPayment] Note added to request body");
            }
            
            Log.d(TAG, "[ManualPayment] Create Payment Request Body: " + obj.toString());
            Log.d(TAG, "[ManualPayment] Request method: POST");
        } catch (JSONException e) {
            Log.e(TAG, "[ManualPayment] Error creating payment request JSON body", e);
            callback.onError("Error creating payment request body");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            response -> {
                Log.d(TAG, "[ManualPayment] Create Payment Request Response: " + response.toString());
                try {
                    // A reply whose "auth" is false (a boolean, or a string org.json can coerce)
                    // becomes an onError carrying the reply's "error" text, and onSuccess is not
                    // called. When "auth" is missing or true, the reply continues as a success.
                    if (response.has("auth") && !response.optBoolean("auth", true)) {
                        String errorMsg = response.optString("error", "Session expired. Please login again.");
                        Log.e(TAG, "[ManualPayment] ❌ AUTH FAILED: " + errorMsg);
                        Log.e(TAG, "[ManualPayment] Session expired - calling onError callback");
                        callback.onError(errorMsg);
                        return;
                    }
                    // "success" and "msg" are only logged; onSuccess gets the whole reply
                    // regardless of their values.
                    boolean success = response.optBoolean("success", false);
                    String msg = response.optString("msg", "");
                    Log.d(TAG, "[ManualPayment] Response success: " + success);
                    Log.d(TAG, "[ManualPayment] Response message: " + msg);
                    
                    if (response.has("data")) {
                        org.json.JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            Log.d(TAG, "[ManualPayment] Payment request ID: " + data.optString("id", "N/A"));
                            Log.d(TAG, "[ManualPayment] Payment request status: " + data.optString("status", "N/A"));
                        }
                    }
                    
                    // Validation errors inside a successful reply are only logged field by field.
                    // The caller must read them from the response itself.
                    if (response.has("errors")) {
                        org.json.JSONObject errors = response.optJSONObject("errors");
                        Log.w(TAG, "[ManualPayment] Validation errors found in response");
                        if (errors != null) {
                            java.util.Iterator<String> keys = errors.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONArray errorArray = errors.optJSONArray(key);
                                if (errorArray != null) {
                                    for (int i = 0; i < errorArray.length(); i++) {
                                        Log.w(TAG, "[ManualPayment] Validation error for field '" + key + "': " + errorArray.optString(i, ""));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[ManualPayment] Error parsing create payment request response", e);
                }
                Log.d(TAG, "[ManualPayment] ========== CREATE PAYMENT REQUEST SUCCESS ==========");
                callback.onSuccess(response);
            },
            error -> {
                Log.e(TAG, "[ManualPayment] Create Payment Request Volley Error: " + (error.getMessage() != null ? error.getMessage() : "Unknown error"));
                
                // Text selection: the body's "message", else "msg", else "error". A non-empty
                // "errors" object then replaces that with all its messages joined by newlines, and
                // finally the error type may override the result.
                String errorMessage = "Network error occurred";
                if (error.networkResponse != null) {
                    Log.e(TAG, "[ManualPayment] Network Response Code: " + error.networkResponse.statusCode);
                    try {
                        String responseData = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "[ManualPayment] Network Response Data: " + responseData);
                        if (responseData.trim().startsWith("{")) {
                            try {
                                JSONObject errorJson = new JSONObject(responseData);
                                if (errorJson.has("message")) {
                                    errorMessage = errorJson.getString("message");
                                    Log.e(TAG, "[ManualPayment] Extracted error message: " + errorMessage);
                                } else if (errorJson.has("msg")) {
                                    errorMessage = errorJson.getString("msg");
                                    Log.e(TAG, "[ManualPayment] Extracted error msg: " + errorMessage);
                                } else if (errorJson.has("error")) {
                                    errorMessage = errorJson.getString("error");
                                    Log.e(TAG, "[ManualPayment] Extracted error: " + errorMessage);
                                }
                                
                                // Each field's array is appended in the order keys() yields the
                                // fields, with newlines between items: {"errors":{"amount":["Too
                                // low"],"image":["Required"]}} gives "Too low\nRequired". A field
                                // whose value is not an array throws JSONException, which is
                                // caught and leaves the earlier text in place.
                                if (errorJson.has("errors")) {
                                    JSONObject errors = errorJson.getJSONObject("errors");
                                    StringBuilder errorDetails = new StringBuilder();
                                    java.util.Iterator<String> keys = errors.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        JSONArray errorArray = errors.getJSONArray(key);
                                        for (int i = 0; i < errorArray.length(); i++) {
                                            if (errorDetails.length() > 0) {
                                                errorDetails.append("\n");
                                            }
                                            errorDetails.append(errorArray.getString(i));
                                            Log.w(TAG, "[ManualPayment] Validation error for field '" + key + "': " + errorArray.getString(i));
                                        }
                                    }
                                    if (errorDetails.length() > 0) {
                                        errorMessage = errorDetails.toString();
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "[ManualPayment] Error parsing error response JSON", e);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "[ManualPayment] Error reading network response data", e);
                    }
                } else {
                    Log.e(TAG, "[ManualPayment] No network response (likely timeout or connection error)");
                }
                
                // Same type overrides as getPaymentRequests, plus ParseError, which
                // JsonObjectRequest raises when a reply cannot be parsed as a JSON object.
                if (error instanceof TimeoutError) {
                    Log.e(TAG, "[ManualPayment] Error type: TimeoutError");
                    errorMessage = "Request timeout. Please try again.";
                } else if (error instanceof NoConnectionError) {
                    Log.e(TAG, "[ManualPayment] Error type: NoConnectionError");
                    errorMessage = "No internet connection. Please check your network.";
                } else if (error instanceof AuthFailureError) {
                    Log.e(TAG, "[ManualPayment] Error type: AuthFailureError");
                    errorMessage = "Authentication failed. Please login again.";
                } else if (error instanceof ServerError) {
                    Log.e(TAG, "[ManualPayment] Error type: ServerError");
                } else if (error instanceof NetworkError) {
                    Log.e(TAG, "[ManualPayment] Error type: NetworkError");
                    errorMessage = "Network error. Please check your connection.";
                } else if (error instanceof ParseError) {
                    Log.e(TAG, "[ManualPayment] Error type: ParseError");
                    errorMessage = "Error parsing server response.";
                }
                
                Log.e(TAG, "[ManualPayment] Final error message: " + errorMessage);
                Log.e(TAG, "[ManualPayment] ========== CREATE PAYMENT REQUEST ERROR ==========");
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                Log.d(TAG, "[ManualPayment] Request headers set");
                return headers;
            }
        };
        requestQueue.add(req);
        Log.d(TAG, "[ManualPayment] Create Payment Request added to queue");
    }

    /**
     * Posts the session to "manual-payment-details" in body and header, and passes the raw reply
     * through. A JSONException while building the body is ignored.
     */
    public void getManualPaymentDetails(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "manual-payment-details";
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
        } catch (JSONException e) {
            // ignored
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Same path as getManualPaymentDetails with the user id added. Its error handler rewrites
     * several server texts into fixed support messages before reporting.
     */
    public void getManualPaymentDetailsForUser(String sessionToken, String userId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "manual-payment-details";
        Log.d(TAG, "[ManualPayment] Get Manual Payment Details URL: " + url);
        Log.d(TAG, "[ManualPayment] BASE_URL: " + BASE_URL);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            Log.d(TAG, "[ManualPayment] Manual Payment Details Request Body: " + obj.toString());
            Log.d(TAG, "[ManualPayment] Request method: POST");
            Log.d(TAG, "[ManualPayment] Session token length: " + (sessionToken != null ? sessionToken.length() : 0));
            Log.d(TAG, "[ManualPayment] User ID length: " + (userId != null ? userId.length() : 0));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating manual payment details JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            response -> {
                Log.d(TAG, "Manual Payment Details Response: " + response.toString());
                callback.onSuccess(response);
            },
            error -> {
                Log.e(TAG, "[ManualPayment] Manual Payment Details Volley Error: " + (error.getMessage() != null ? error.getMessage() : "Unknown error"));
                
                String errorMessage = "Network error occurred";
                if (error.networkResponse != null) {
                    Log.e(TAG, "[ManualPayment] Network Response Code: " + error.networkResponse.statusCode);
                    try {
                        String responseData = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "[ManualPayment] Network Response Data: " + responseData);
                        // Only a body that starts with "{" after trimming is parsed. Anything
                        // else, such as an HTML page, keeps the generic text.
                        if (responseData.trim().startsWith("{")) {
                            try {
                                JSONObject errorJson = new JSONObject(responseData);
                                if (errorJson.has("message")) {
                                    errorMessage = errorJson.getString("message");
                                    Log.e(TAG, "[ManualPayment] Extracted error message: " + errorMessage);
                                    // A "message" mentioning an undefined variable is replaced by
                                    // a fixed configuration text. One mentioning "500" or
                                    // "Internal Server Error" is replaced by a fixed server text.
                                    // Other messages pass through unchanged.
                                    if (errorMessage.contains("Undefined variable $user") || errorMessage.contains("Undefined variable")) {
                                        Log.e(TAG, "[ManualPayment] ⚠️ Server-side PHP error detected: Variable not defined");
                                        Log.e(TAG, "[ManualPayment] This indicates a server-side bug where PHP controller is not reading 'user' parameter");
                                        Log.e(TAG, "[ManualPayment] Android is correctly sending both 'session' and 'user' in POST body");
                                        errorMessage = "Server configuration error. Please contact support or try again later.";
                                    } else if (errorMessage.contains("500") || errorMessage.contains("Internal Server Error")) {
                                        Log.e(TAG, "[ManualPayment] Server 500 error detected");
                                        errorMessage = "Server error occurred. Please try again later or contact support.";
                                    }
                                } else if (errorJson.has("msg")) {
                                    errorMessage = errorJson.getString("msg");
                                    Log.e(TAG, "[ManualPayment] Extracted error msg: " + errorMessage);
                                } else if (errorJson.has("error")) {
                                    errorMessage = errorJson.getString("error");
                                    Log.e(TAG, "[ManualPayment] Extracted error: " + errorMessage);
                                }
                                // As in createPaymentRequest, a non-empty "errors" object replaces
                                // whatever text was chosen above, including the fixed
                                // replacements.
                                if (errorJson.has("errors")) {
                                    JSONObject errors = errorJson.getJSONObject("errors");
                                    StringBuilder errorDetails = new StringBuilder();
                                    java.util.Iterator<String> keys = errors.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        JSONArray errorArray = errors.getJSONArray(key);
                                        for (int i = 0; i < errorArray.length(); i++) {
                                            if (errorDetails.length() > 0) {
                                                errorDetails.append("\n");
                                            }
                                            errorDetails.append(errorArray.getString(i));
                                        }
                                    }
                                    if (errorDetails.length() > 0) {
                                        errorMessage = errorDetails.toString();
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "[ManualPayment] Error parsing error response JSON", e);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "[ManualPayment] Error reading network response data", e);
                    }
                } else {
                    Log.e(TAG, "[ManualPayment] No network response (likely timeout or connection error)");
                }
                
                // The type overrides run after the body text, so a timeout always reports the
                // fixed timeout text even when a body was read.
                if (error instanceof TimeoutError) {
                    Log.e(TAG, "[ManualPayment] Error type: TimeoutError");
                    errorMessage = "Request timeout. Please try again.";
                } else if (error instanceof NoConnectionError) {
                    Log.e(TAG, "[ManualPayment] Error type: NoConnectionError");
                    errorMessage = "No internet connection. Please check your network.";
                } else if (error instanceof AuthFailureError) {
                    Log.e(TAG, "[ManualPayment] Error type: AuthFailureError");
                    errorMessage = "Authentication failed. Please login again.";
                } else if (error instanceof ServerError) {
                    Log.e(TAG, "[ManualPayment] Error type: ServerError");
                    // For a ServerError with status 500, the fixed server text also replaces a
                    // message that is still the generic default or contains "Undefined variable"
                    // or "500". Other texts parsed from a 500 body are kept.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
                        if (errorMessage.contains("Undefined variable") || errorMessage.contains("500") || errorMessage.equals("Network error occurred")) {
                            Log.e(TAG, "[ManualPayment] ⚠️ Server 500 error - likely server-side configuration issue");
                            Log.e(TAG, "[ManualPayment] Server PHP code is not properly extracting 'user' parameter from request");
                            errorMessage = "Server error occurred. Please try again later or contact support.";
                        }
                    }
                } else if (error instanceof NetworkError) {
                    Log.e(TAG, "[ManualPayment] Error type: NetworkError");
                    errorMessage = "Network error. Please check your connection.";
                } else if (error instanceof ParseError) {
                    Log.e(TAG, "[ManualPayment] Error type: ParseError");
                    errorMessage = "Error parsing server response.";
                }
                
                Log.e(TAG, "[ManualPayment] Final error message: " + errorMessage);
                Log.e(TAG, "[ManualPayment] ========== GET MANUAL PAYMENT DETAILS ERROR ==========");
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts the direct UPI start request without running the pre-flight checks, so no dialog is
     * shown and the request is queued even when the other methods would block. depositMode goes to
     * "type" and transactionType to "hash_key".
     */
    public void startDirectUpi(String sessionToken, String userId, double amount, String depositMode, String transactionType, final ApiCallback callback) {
        String url = BASE_URL + "start_direct_upi";
        Log.d(TAG, "Start Direct UPI URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("amount", amount);
            obj.put("type", depositMode);
            obj.put("hash_key", transactionType);
            Log.d(TAG, "Start Direct UPI Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating start direct UPI JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            response -> {
                Log.d(TAG, "Start Direct UPI Response: " + response.toString());
                callback.onSuccess(response);
            },
            error -> {
                Log.e(TAG, "Start Direct UPI Error: " + error.getMessage());
                String errorMessage = "Network error";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject errorJson = new JSONObject(new String(error.networkResponse.data));
                        // With a JSON body, the server's "message" is used, falling back to
                        // Volley's message when that key is missing. A body that does not parse
                        // also gives Volley's message. "Network error" remains only when there is
                        // no body.
                        errorMessage = errorJson.optString("message", error.getMessage());
                    } catch (Exception e) {
                        errorMessage = error.getMessage();
                    }
                }
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * userId is used as the session here: it is posted as "session" and sent as X-Session-Token.
     * As in startDirectUpi, transactionType goes to "hash_key" and depositMode to "type".
     */
    public void startDirectUpiSimple(String userId, String transactionType, double amount, String depositMode, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        String url = BASE_URL + "start_direct_upi";
        JSONObject obj = new JSONObject();
        try {
            obj.put("hash_key", transactionType);
            obj.put("session", userId);
            obj.put("amount", amount);
            obj.put("type", depositMode);
        } catch (JSONException e) {
            callback.onError("Error creating start_direct_upi request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", userId);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends hashKey as "hash" plus only the non-empty references: transactionId as "ref_no",
     * gatewayOrderId as "ref_id" and screenshotUrl as "image". The session travels in the header
     * only.
     */
    public void verifyDirectUpiWithCallbacks(String sessionToken, String hashKey, String transactionId, String gatewayOrderId, String screenshotUrl, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        String url = BASE_URL + "verify_direct_upi";
        JSONObject obj = new JSONObject();
        try {
            obj.put("hash", hashKey);
            if (transactionId != null && !transactionId.isEmpty()) obj.put("ref_no", transactionId);
            if (gatewayOrderId != null && !gatewayOrderId.isEmpty()) obj.put("ref_id", gatewayOrderId);
            if (screenshotUrl != null && !screenshotUrl.isEmpty()) obj.put("image", screenshotUrl);
        } catch (JSONException e) {
            callback.onError("Error creating verify_direct_upi request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Runs without the pre-flight checks. Its mapping differs from verifyDirectUpiWithCallbacks:
     * transactionId goes to "hash", gatewayOrderId to "ref_no" and referenceId to "ref_id", and
     * the session is sent in both body and header.
     */
    public void verifyDirectUpi(String sessionToken, String transactionId, String gatewayOrderId, String referenceId, String imageData, final ApiCallback callback) {
        String url = BASE_URL + "verify_direct_upi";
        Log.d(TAG, "Verify Direct UPI URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("hash", transactionId);
            if (gatewayOrderId != null && !gatewayOrderId.isEmpty()) {
                obj.put("ref_no", gatewayOrderId);
            }
            if (referenceId != null && !referenceId.isEmpty()) {
                obj.put("ref_id", referenceId);
            }
            // The server expects a data URL, so a bare base64 payload gets a PNG prefix
            if (imageData != null && !imageData.isEmpty()) {
                // For example, "abc" is sent as "data:image/png;base64,abc", while
                // "data:image/jpeg;base64,abc" is sent unchanged.
                obj.put("image", !imageData.startsWith("data:image/") ? "data:image/png;base64," + imageData : imageData);
            }
            Log.d(TAG, "Verify Direct UPI Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating verify direct UPI JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            response -> {
                Log.d(TAG, "Verify Direct UPI Response: " + response.toString());
                callback.onSuccess(response);
            },
            error -> {
                Log.e(TAG, "Verify Direct UPI Error: " + error.getMessage());
                // The caller gets the server's "message" from a JSON body, otherwise the fixed
                // "Payment verification failed"; Volley's own message is never passed on.
                String errorMessage = "Payment verification failed";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject errorJson = new JSONObject(new String(error.networkResponse.data));
                        errorMessage = errorJson.optString("message", "Payment verification failed");
                    } catch (Exception e) {
                        // Use default message
                    }
                }
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts only the amount to a gateway path outside the api2 tree, with the session in the
     * header.
     */
    public void requestGateway(String sessionToken, String gatewayType, double amount, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        String base = BASE_URL.replace("/api2/", "/"); // base gateway root
        // gatewayType is appended as is, with no encoding, so it has to be a plain path segment.
        String url = base + "gateway/" + gatewayType;
        Log.d(TAG, "Gateway API URL: " + url);
        JSONObject obj = new JSONObject();
        // A NaN or infinite amount fails here with onError("Error creating gateway request").
        try { obj.put("amount", amount); } catch (JSONException e) {
            callback.onError("Error creating gateway request");
            return;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                response -> callback.onSuccess(response),
                error -> callback.onError(error.getMessage() != null ? error.getMessage() : "Network error")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Uses the same root as requestGateway. paymentMade names both the path segment and the body's
     * "type": "abc" posts to ".../gateway/abc" with "type":"abc". Session and user are also sent
     * in the body.
     */
    public void startGatewayPayment(String sessionToken, String userId, double amount, String paymentMade, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        String base = BASE_URL.replace("/api2/", "/"); // base gateway root
        String url = base + "gateway/" + paymentMade;
        Log.d(TAG, "Start Gateway Payment URL: " + url);
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("amount", amount);
            obj.put("type", paymentMade);
            Log.d(TAG, "Gateway Payment Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating gateway payment JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            response -> {
                Log.d(TAG, "Gateway Payment Response: " + response.toString());
                callback.onSuccess(response);
            },
            error -> {
                Log.e(TAG, "Gateway Payment Error: " + error.getMessage());
                String errorMessage = "Network error";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject errorJson = new JSONObject(new String(error.networkResponse.data));
                        // Same error-text rule as startDirectUpi: the server's "message", then
                        // Volley's message, with "Network error" only when there is no body.
                        errorMessage = errorJson.optString("message", error.getMessage());
                    } catch (Exception e) {
                        errorMessage = error.getMessage();
                    }
                }
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * The order id is concatenated into the query string without encoding and also sent in the
     * body. This path stays under BASE_URL, unlike the gateway start calls.
     */
    public void verifyImbPayment(String sessionToken, String orderId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "payment/callback/imb?order_id=" + orderId;
        Log.d(TAG, "Verify IMB Payment URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("order_id", orderId);
            Log.d(TAG, "IMB Payment Verification Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating IMB verification JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            response -> {
                Log.d(TAG, "IMB Payment Verification Response: " + response.toString());
                callback.onSuccess(response);
            },
            error -> {
                Log.e(TAG, "IMB Payment Verification Error: " + error.getMessage());
                // Volley's message, or "Verification failed" when it is null.
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Verification failed";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts the session to "game-rules" in the body only, with default headers. Errors go through
     * handleApiError with "Error loading game rules" as the fallback.
     */
    public void getGameRules(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "game-rules";
        Log.d(TAG, "Game Rules API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            Log.d(TAG, "Game Rules Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating game rules JSON body", e);
            callback.onError("Error creating game rules request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Game Rules Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMessage = handleApiError(error, "Error loading game rules");
                    Log.e(TAG, "Game Rules API Error: " + errorMessage);
                    callback.onError(errorMessage);
                }
            }
        );

        requestQueue.add(req);
    }

    /**
     * Posts the session to "getReferral" in body and header. The body log masks the session and
     * the header log prints only key names. Errors are reported as "Referral code failed: " plus
     * Volley's message.
     */
    public void getReferral(String sessionToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "getReferral";
        Log.d(TAG, "Referral API URL: " + url);
        Log.d(TAG, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, Math.min(10, sessionToken.length())) + "..." : "null"));
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            Log.d(TAG, "Referral Request Body: " + maskSecrets(obj, "session"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Referral Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Referral Volley Error: " + error.getMessage());
                        Log.e(TAG, "Referral Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Referral Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Referral Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMessage = "Referral code failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                Log.d(TAG, "Referral Headers: " + headers.keySet());
                return headers;
            }
        };
        Log.d(TAG, "Adding Referral request to queue");
        requestQueue.add(req);
    }

    /**
     * Posts to "home" with the notification counter and the wallet amount. The M-PIN comes from
     * the argument or else from AuthManager. Success goes through SessionCheckListener, as in
     * getHomeData, but here the session is also sent as a header.
     */
    public void getHome(String sessionToken, String mpin, int newNotification, double walletAmount, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;

        String url = BASE_URL + "home";
        Log.d(TAG, "Home API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("new_notification", newNotification);
            // A NaN or infinite wallet amount throws JSONException here and ends in onError("Error
            // creating home request").
            obj.put("wallet", walletAmount);
            // Use provided mpin or try to get from AuthManager
            String mpinToUse = mpin;
            if (mpinToUse == null || mpinToUse.isEmpty()) {
                try {
                    // An exception from AuthManager is swallowed; the body then simply has no
                    // "mpin".
                    com.evveza.proplus.AuthManager authManager = com.evveza.proplus.AuthManager.getInstance(context);
                    String storedMpin = authManager.getMpin();
                    if (storedMpin != null && !storedMpin.isEmpty()) {
                        mpinToUse = storedMpin;
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            // "mpin" is left out rather than sent empty when neither the argument nor AuthManager
            // has one.
            if (mpinToUse != null && !mpinToUse.isEmpty()) {
                obj.put("mpin", mpinToUse);
            }
            Log.d(TAG, "Home Request Body: " + maskSecrets(obj, "mpin"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating home JSON body", e);
            callback.onError("Error creating home request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                wrapWithSessionCheck(callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Home Volley Error: " + error.getMessage());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Home Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Home Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMessage = "Home data failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts the M-PIN to the same "home" endpoint as getHome, with new_notification sent as a
     * string. Replies go through updateMpinSuccess, which may store a new wallet amount before the
     * caller sees them.
     */
    public void updateMPIN(String sessionToken, String mpin, String newNotification, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;

        String url = BASE_URL + "home";
        Log.d(TAG, "Update MPIN API URL: " + url);

        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("mpin", mpin);
            // A null or empty value becomes the string "0".
            obj.put("new_notification", newNotification != null && !newNotification.isEmpty() ? newNotification : "0");
        } catch (JSONException e) {
            Log.e(TAG, "Error creating updateMPIN JSON body", e);
            callback.onError("Error creating MPIN update request");
            return;
        }

        // Log a copy of the body with the M-PIN masked
        try {
            JSONObject masked = new JSONObject(obj.toString());
            if (masked.has("mpin")) {
                masked.put("mpin", "****");
            }
            Log.d(TAG, "Update MPIN Request Body: " + masked.toString());
        } catch (Exception e) {
            // ignored
        }

        // Delegating to updateMpinSuccess ensures the wallet is stored before onSuccess runs.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                response -> updateMpinSuccess(callback, response),
                error -> updateMpinError(callback, error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * If the reply has "wallet", the value is read as a double (getDouble also parses numeric
     * strings) and stored through AppConfig before onSuccess is called. A value that cannot be
     * read is ignored, and onSuccess still runs with the full reply.
     */
    private void updateMpinSuccess(ApiCallback callback, JSONObject res) {
        Log.d(TAG, "Update MPIN Response: " + res.toString());
        try {
            if (res.has("wallet")) {
                double newWallet = res.getDouble("wallet");
                AppConfig appConfig = AppConfig.getInstance(context);
                appConfig.setWalletAmount(newWallet);
            }
        } catch (Exception e) {
            // Ignore
        }
        callback.onSuccess(res);
    }

    /**
     * Prefers the raw response body over Volley's message, and falls back to "Network error" when
     * both are absent.
     */
    private static void updateMpinError(ApiCallback callback, VolleyError error) {
        Log.e(TAG, "Update MPIN Volley Error: " + error);
        String msg = error.getMessage();
        if (error.networkResponse != null && error.networkResponse.data != null) msg = new String(error.networkResponse.data);
        callback.onError(msg != null ? msg : "Network error");
    }

    /**
     * Asks "get_config" for configuration, sending the app version and a hash. No session is
     * involved, so there is no X-Session-Token header.
     */
    public void getConfig(int versionCode, String hash, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;

        String url = BASE_URL + "get_config";
        JSONObject obj = new JSONObject();
        try {
            // The version is sent as a JSON number under "app_version".
            obj.put("app_version", versionCode);
            obj.put("hash", hash);
            Log.d(TAG, "getConfig() - START");
            Log.d(TAG, "Method: POST");
            Log.d(TAG, "URL: " + url);
            Log.d(TAG, "VersionCode (param): " + versionCode);
            try {
                Log.d(TAG, "BuildConfig.VERSION_NAME: 1.0");
            } catch (Throwable e) {
                // ignored
            }
            try {
                Log.d(TAG, "BuildConfig.VERSION_CODE: 1");
            } catch (Throwable e) {
                // ignored
            }
            // Only the last four characters are shown: "abcdef12" logs as "****ef12", and a hash
            // of four characters or fewer logs as "****".
            Log.d(TAG, "Hash (masked): " + (hash == null ? "null" : hash.length() <= 4 ? "****" : "****" + hash.substring(hash.length() - 4)));
            Log.d(TAG, "Request Body: " + maskSecrets(obj, "hash"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "getConfig() - RESPONSE OK");
                        Log.d(TAG, "Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "getConfig() - ERROR: " + error);
                        // The body is logged inside its own try, so a failure there cannot stop
                        // the callback below.
                        if (error.networkResponse != null) {
                            Log.e(TAG, "HTTP Code: " + error.networkResponse.statusCode);
                            try {
                                Log.e(TAG, "Error Body: " + new String(error.networkResponse.data));
                            } catch (Throwable e) {
                                // ignored
                            }
                        }
                        String message = error.getMessage();
                        // Here Volley's message wins and the body is used only when the message is
                        // null, the reverse of getStarline. The text always starts with "Network
                        // error: " and ends in "unknown" when neither is present.
                        if (message == null && error.networkResponse != null && error.networkResponse.data != null) {
                            message = new String(error.networkResponse.data);
                        }
                        String errorMessage = "Network error: " + (message == null ? "unknown" : message);
                        callback.onError(errorMessage);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                Log.d(TAG, "Headers: " + headers.toString());
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts to "home2" with new_notification fixed at 0, the M-PIN resolved as in getHome, and
     * deviceId sent as "hash" when non-empty. Unlike getHome, success goes straight to the
     * callback.
     */
    public void getHome2Data(String sessionToken, String mpin, String deviceId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "home2";
        Log.d(TAG, "Home2 API URL: " + url);
        Log.d(TAG, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, Math.min(10, sessionToken.length())) + "..." : "null"));
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("new_notification", 0);
            // Use provided mpin or try to get from AuthManager
            String mpinToUse = mpin;
            if (mpinToUse == null || mpinToUse.isEmpty()) {
                try {
                    com.evveza.proplus.AuthManager authManager = com.evveza.proplus.AuthManager.getInstance(context);
                    String storedMpin = authManager.getMpin();
                    if (storedMpin != null && !storedMpin.isEmpty()) {
                        mpinToUse = storedMpin;
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            if (mpinToUse != null && !mpinToUse.isEmpty()) {
                obj.put("mpin", mpinToUse);
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                obj.put("hash", deviceId);
            }
            // Both the M-PIN and the session are masked in this log line.
            Log.d(TAG, "Home2 Request Body: " + maskSecrets(obj, "mpin", "session"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Home2 Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Home2 Volley Error: " + error.getMessage());
                        Log.e(TAG, "Home2 Error Details: " + error.toString());
                        if (error.networkResponse != null) {
                            Log.e(TAG, "Home2 Network Response Code: " + error.networkResponse.statusCode);
                            Log.e(TAG, "Home2 Network Response Data: " + new String(error.networkResponse.data));
                        }
                        String errorMessage = "Home2 data failed: " + error.getMessage();
                        callback.onError(errorMessage);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                Log.d(TAG, "Home2 Headers: " + headers.keySet());
                return headers;
            }
        };
        Log.d(TAG, "Adding Home2 request to queue");
        requestQueue.add(req);
    }

    /**
     * Posts to "jackpot-bet-history", the same path as getJackpotBetHistory, but with a fixed page
     * size and flag filters instead of the type and date filters.
     */
    public void getJackpotBidHistory(String sessionToken, int userId, int currentPage, String selectedGames, boolean win, boolean loss, boolean pending, boolean open, boolean close, boolean freshData, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "jackpot-bet-history";
        Log.d(TAG, "Jackpot Bid History API URL: " + url);

        // The page size is fixed at 20 for this call; callers choose only the page number.
        int perPage = 20;
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("current_page", currentPage);
            obj.put("per_page", perPage);
            
            // A whitespace-only selection counts as none, and a value is trimmed before sending: "
            // abc " is sent as "abc".
            if (selectedGames != null && !selectedGames.trim().isEmpty()) {
                obj.put("selected_games", selectedGames.trim());
            }
            // Each flag is sent as the string "1" only when true; false flags are left out rather
            // than sent as "0". FRESH_DATA alone is sent as the number 1.
            if (win) obj.put("win", "1");
            if (loss) obj.put("loss", "1");
            if (pending) obj.put("pending", "1");
            if (open) obj.put("open", "1");
            if (close) obj.put("close", "1");
            if (freshData) obj.put("FRESH_DATA", 1);
            Log.d(TAG, "Jackpot Bid History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating Jackpot bid history JSON body", e);
            callback.onError("Error creating jackpot bid history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Jackpot Bid History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Jackpot Bid History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Jackpot Bid History Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Jackpot Bid History Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Jackpot bid history failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts to the shared "games" path with "type" fixed to "starline". Paging uses "page", not
     * "current_page", and no page size is sent.
     */
    public void getStarlineBidHistory(String sessionToken, int userId, int currentPage, String selectedGames, boolean win, boolean loss, boolean pending, boolean freshData, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "games";
        Log.d(TAG, "Starline Bid History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("type", "starline");
            obj.put("page", currentPage);
            
            if (selectedGames != null && !selectedGames.trim().isEmpty()) {
                obj.put("selected_games", selectedGames.trim());
            }
            // Flags follow the same rule as in getJackpotBidHistory: "1" when true, absent when
            // false, with no open or close flags here.
            if (win) obj.put("win", "1");
            if (loss) obj.put("loss", "1");
            if (pending) obj.put("pending", "1");
            if (freshData) obj.put("FRESH_DATA", 1);
            Log.d(TAG, "Starline Bid History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating Starline bid history JSON body", e);
            callback.onError("Error creating starline bid history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Starline Bid History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Starline Bid History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Starline Bid History Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Starline Bid History Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Starline bid history failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Same path and type as getStarlineBidHistory, with "win" always "1" and no other flags.
     */
    public void getStarlineWinHistory(String sessionToken, int userId, int currentPage, String selectedGames, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "games";
        Log.d(TAG, "Starline Win History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("type", "starline");
            obj.put("win", "1");
            obj.put("page", currentPage);
            
            if (selectedGames != null && !selectedGames.trim().isEmpty()) {
                obj.put("selected_games", selectedGames.trim());
            }
            Log.d(TAG, "Starline Win History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating Starline win history JSON body", e);
            callback.onError("Error creating starline win history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Starline Win History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Starline Win History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Starline Win History Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Starline Win History Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Starline win history failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts session and numeric user id to "deposit-history2", with the session also in the
     * header. Errors are reported as "Deposit history2 failed: " plus Volley's message.
     */
    public void getDepositHistory2(String sessionToken, int userId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "deposit-history2";
        Log.d(TAG, "Deposit History2 API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            Log.d(TAG, "Deposit History2 Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit history2 JSON body", e);
            callback.onError("Error creating deposit history2 request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Deposit History2 Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Deposit History2 Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Deposit History2 Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Deposit History2 Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Deposit history2 failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Same shape as getDepositHistory2 against "deposit-history3". hashKey is sent under "type"
     * when non-empty.
     */
    public void getDepositHistory3(String sessionToken, int userId, String hashKey, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "deposit-history3";
        Log.d(TAG, "Deposit History3 API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            if (hashKey != null && !hashKey.isEmpty()) {
                obj.put("type", hashKey);
            }
            Log.d(TAG, "Deposit History3 Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit history3 JSON body", e);
            callback.onError("Error creating deposit history3 request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Deposit History3 Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Deposit History3 Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Deposit History3 Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Deposit History3 Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Deposit history3 failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Same body as getBetHistory, with paging, optional "type" and the putFilters keys, sent to
     * "passbook2".
     */
    public void getPassbook2(String sessionToken, int userId, int currentPage, int perPage, String type, String transactionType, String dateFrom, String dateTo, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "passbook2";
        Log.d(TAG, "Passbook2 API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("current_page", currentPage);
            obj.put("per_page", perPage);
            if (type != null && !type.isEmpty()) {
                obj.put("type", type);
            }
            putFilters(obj, transactionType, dateFrom, dateTo);
            Log.d(TAG, "Passbook2 Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating passbook2 JSON body", e);
            callback.onError("Error creating passbook2 request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Passbook2 Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Passbook2 Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Passbook2 Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Passbook2 Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Passbook2 data failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Unlike getPassbook2, no per_page is sent, and amountType goes under "type" when non-empty.
     */
    public void getPassbook(String sessionToken, int userId, int currentPage, String amountType, String transactionType, String dateFrom, String dateTo, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "passbook";
        Log.d(TAG, "Passbook API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            obj.put("current_page", currentPage);
            
            if (amountType != null && !amountType.isEmpty()) {
                obj.put("type", amountType);
            }
            putFilters(obj, transactionType, dateFrom, dateTo);
            Log.d(TAG, "Passbook Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating passbook JSON body", e);
            callback.onError("Error creating passbook request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Passbook Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Passbook Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Passbook Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Passbook Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Passbook data failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends session and user in the body with default headers. Errors go through handleApiError
     * with "Error loading deposit info" as the fallback.
     */
    public void getDepositInfo(String sessionToken, int userId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "deposit-info";
        Log.d(TAG, "Deposit Info API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            Log.d(TAG, "Deposit Info Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit info JSON body", e);
            callback.onError("Error creating deposit info request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        Log.d(TAG, "Deposit Info Response: " + res.toString());
                        callback.onSuccess(res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = handleApiError(error, "Error loading deposit info");
                        Log.e(TAG, "Deposit Info API Error: " + errorMessage);
                        callback.onError(errorMessage);
                    }
                }
        );

        requestQueue.add(req);
    }

    /**
     * Posts session and numeric user id to "deposit-history", with the session also in the header.
     * Errors are reported as "Deposit history failed: " plus Volley's message.
     */
    public void getDepositHistory(String sessionToken, int userId, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "deposit-history";
        Log.d(TAG, "Deposit History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("user", userId);
            Log.d(TAG, "Deposit History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating deposit history JSON body", e);
            callback.onError("Error creating deposit history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Deposit History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Deposit History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Deposit History Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Deposit History Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Deposit history failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts date and type as given; a null date or type drops that key from the body.
     */
    public void getResultHistory(String sessionToken, String date, String type, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "result-history";
        Log.d(TAG, "Result History API URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("date", date);
            obj.put("type", type);
            Log.d(TAG, "Result History Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating result-history JSON body", e);
            callback.onError("Error creating result-history request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Result History Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Result History Volley Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Result History Network Response Code: " + error.networkResponse.statusCode);
                        Log.e(TAG, "Result History Network Response Data: " + new String(error.networkResponse.data));
                    }
                    String errorMessage = "Result History failed: " + error.getMessage();
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Sends one bet, with number and amount as the strings given. "types" and "timing" are always
     * present: the value when non-empty, JSON null otherwise. The log text labels a missing type
     * as a Starline bet and a missing timing as a Main or Jackpot bet.
     */
    public void placeBet(String pana, String points, String market, String sessionToken, String gameType, String timing, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "place-bet";
        Log.d(TAG, "========================================");
        Log.d(TAG, "PLACE BET API CALL");
        Log.d(TAG, "URL: " + url);
        Log.d(TAG, "Session Token: " + (sessionToken != null ? sessionToken.substring(0, Math.min(10, sessionToken.length())) + "..." : "null"));
        Log.d(TAG, "Number: " + pana);
        Log.d(TAG, "Amount: " + points);
        Log.d(TAG, "Market: " + market);
        Log.d(TAG, "Types: " + (gameType != null ? gameType : "null"));
        Log.d(TAG, "Timing: " + (timing != null ? timing : "null"));
        Log.d(TAG, "========================================");
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("number", pana);
            obj.put("amount", points);
            obj.put("market", market);
            obj.put("session", sessionToken);

            if (gameType != null && !gameType.isEmpty()) {
                obj.put("types", gameType);
                Log.d(TAG, "Added types parameter: " + gameType);
            } else {
                // JSONObject.NULL is put rather than a Java null, which would remove the key; the
                // server sees "types": null.
                obj.put("types", JSONObject.NULL);
                Log.d(TAG, "Types set to null (Starline bet)");
            }
            
            if (timing != null && !timing.isEmpty()) {
                obj.put("timing", timing);
                Log.d(TAG, "Added timing parameter: " + timing);
            } else {
                obj.put("timing", JSONObject.NULL);
                Log.d(TAG, "Timing set to null (Main/Jackpot bet)");
            }

            Log.d(TAG, "Final Request Body: " + maskSecrets(obj, "session"));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating place bet JSON body", e);
            e.printStackTrace();
            // The JSONException text is appended to the message the caller receives.
            callback.onError("Error creating place bet request: " + e.getMessage());
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "========================================");
                    Log.d(TAG, "PLACE BET API RESPONSE");
                    Log.d(TAG, "Response: " + res.toString());
                    // The reply's "error" and "success" fields are only logged. onSuccess gets the
                    // reply in every case, so a rejected bet still arrives as a success and the
                    // caller must check "error".
                    if (res.has("error")) {
                        String errorMsg = res.optString("error", "Unknown error");
                        Log.e(TAG, "API Error Message: " + errorMsg);
                    } else if (res.has("success")) {
                        boolean success = res.optBoolean("success", false);
                        String message = res.optString("message", "");
                        double wallet = res.optDouble("wallet", 0.0);
                        Log.d(TAG, "Success: " + success);
                        Log.d(TAG, "Message: " + message);
                        Log.d(TAG, "Wallet: " + wallet);
                    }
                    Log.d(TAG, "========================================");
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "========================================");
                    Log.e(TAG, "PLACE BET API NETWORK ERROR");
                    Log.e(TAG, "Error Message: " + error.getMessage());
                    Log.e(TAG, "Error Details: " + error.toString());
                    
                    if (error.networkResponse != null) {
                        Log.e(TAG, "Response Code: " + error.networkResponse.statusCode);
                        // The body is decoded with the platform default charset and parsed only
                        // for the log.
                        String responseData = new String(error.networkResponse.data);
                        Log.e(TAG, "Response Data: " + responseData);
                        try {
                            JSONObject errorJson = new JSONObject(responseData);
                            Log.e(TAG, "Error JSON: " + errorJson.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, "Could not parse error response as JSON");
                        }
                    } else {
                        Log.e(TAG, "No network response (network error or timeout)");
                    }
                    
                    Log.e(TAG, "========================================");
                    String errorMessage;
                    // Text choice: Volley's message, else the HTTP status such as "Place bet
                    // failed (HTTP 500)", else a bare "Place bet failed".
                    if (error.getMessage() != null) {
                        errorMessage = "Place bet failed: " + error.getMessage();
                    } else if (error.networkResponse != null) {
                        errorMessage = "Place bet failed (HTTP " + error.networkResponse.statusCode + ")";
                    } else {
                        errorMessage = "Place bet failed";
                    }
                    callback.onError(errorMessage);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                Log.d(TAG, "Place Bet Headers: " + headers.keySet());
                return headers;
            }
        };
        Log.d(TAG, "Adding Place Bet request to queue");
        requestQueue.add(req);
    }

    /**
     * Posts the session and the push token to "register-fcm-token", with "device_type" fixed to
     * "android".
     */
    public void registerFCMToken(String sessionToken, String fcmToken, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "register-fcm-token";
        Log.d(TAG, "Register FCM Token URL: " + url);
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sessionToken);
            obj.put("fcm_token", fcmToken);
            obj.put("device_type", "android");
            Log.d(TAG, "Register FCM Token Request Body: " + obj.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating FCM token registration JSON body", e);
            callback.onError("Error creating request");
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject res) {
                    Log.d(TAG, "Register FCM Token Response: " + res.toString());
                    callback.onSuccess(res);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A 404 returns without calling the callback at all, so on that path neither
                    // onSuccess nor onError fires.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        Log.d(TAG, "FCM token registration endpoint not found (404) - this is optional, continuing silently");
                        return;
                    }
                    
                    Log.w(TAG, "Register FCM Token Error: " + error.getMessage());
                    String errorMessage = "Failed to register FCM token";
                    // A non-empty body is parsed for "message", falling back to Volley's message.
                    // A body that does not parse also gives Volley's message, and with no body the
                    // fixed text remains.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String responseData = new String(error.networkResponse.data);
                            if (!responseData.isEmpty()) {
                                JSONObject errorJson = new JSONObject(responseData);
                                errorMessage = errorJson.optString("message", error.getMessage());
                            }
                        } catch (Exception e) {
                            errorMessage = error.getMessage();
                        }
                    }
                    if (error.networkResponse == null || error.networkResponse.statusCode != 404) {
                        callback.onError(errorMessage);
                    } else {
                        Log.d(TAG, "FCM token endpoint not available - notifications will work via topics");
                    }
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Posts only the idea text to "submit-idea"; the session goes in the header. A JSONException
     * while building the body is ignored and the request is still sent.
     */
    public void submitIdea(String sessionToken, String ideaText, final ApiCallback callback) {
        if (!checkNetworkAndShowDialog(callback)) return;
        
        String url = BASE_URL + "submit-idea";
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("idea", ideaText);
        } catch (JSONException e) {
            // ignored
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, obj,
            callback::onSuccess,
            error -> {
                String errorMessage = error.getMessage() != null ? error.getMessage() : "Network error";
                callback.onError(errorMessage);
            }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Session-Token", sessionToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        requestQueue.add(req);
    }

    /**
     * Receives the outcome of a request: onSuccess with the parsed reply, onError with a message
     * string. onError can also run synchronously from the pre-flight check before the endpoint
     * method returns, and registerFCMToken's 404 path calls neither method.
     */
    public interface ApiCallback {
        void onSuccess(JSONObject response);
        void onError(String error);
    }


    /**
     * Shows the text in a short Toast. Toast.show needs a thread with a Looper, normally the main
     * thread.
     */
    static final class MessageHandler {
        static void showMessage(Activity activity, String message) {
            android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
