package com.evveza.proplus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.StubBackend;

/**
 * Starts a fresh stubs/ backend for each test, always on the same loopback port: ApiService reads
 * the base-URL setting once, when it is first loaded. Also the setup the tests share: fresh
 * singletons on a validated network, a logged-in user, and waits on the PAUSED main Looper.
 */
final class TestStub {
    private static final long TIMEOUT_MS = 10000;
    private static int port;

    private TestStub() {
    }

    static StubBackend start() {
        System.setProperty("http.keepAlive", "false");
        StubBackend stub = StubBackend.start(port);
        port = stub.port();
        System.setProperty("proplus.baseUrl", stub.baseUrl());
        return stub;
    }

    /**
     * The singletons keep the Context of an earlier test: drops them, gives the device a
     * validated internet connection, so ApiService sends its requests, and puts the device in the
     * backend's time zone (India), so both see the same date.
     */
    static void resetApp(Context app) {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        for (Class<?> c : new Class<?>[]{ApiService.class, AppConfig.class, AuthManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    try { f.set(null, null); } catch (IllegalAccessException e) { throw new AssertionError(e); }
                }
            }
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** A fresh ten-digit mobile number starting with the given digit. */
    static String newMobile(String first) {
        return first + String.valueOf(100000000L + (System.nanoTime() % 899999999L));
    }

    /** Creates a user on the stub with this wallet, then logs in as {@link #logIn(Context, String, String)} does. */
    static String logIn(StubBackend stub, Context app, String name, String mobile, double wallet) {
        stub.createUser(name, mobile, "secret12", wallet);
        return logIn(app, name, mobile);
    }

    /** Logs in with password secret12 through ApiService, stores the session; returns its token. */
    static String logIn(Context app, String name, String mobile) {
        JSONObject login = callOk(cb -> ApiService.getInstance(app).login(mobile, "secret12", "dev-1", "robolectric", cb));
        String token = LoginActivity.field(login, "session_token", "session", "token");
        assertFalse("stub issued a session token: " + login, token.isEmpty());
        AuthManager.getInstance(app).saveSession(token, LoginActivity.field(login, "user_id"), name, mobile);
        return token;
    }

    /** Runs one ApiService call and idles the main Looper until it answers: what reached onSuccess, or {"onError": text}. */
    static JSONObject call(Consumer<ApiService.ApiCallback> request) {
        JSONObject[] out = new JSONObject[1];
        request.accept(new ApiService.ApiCallback() {
            @Override public void onSuccess(JSONObject response) { out[0] = response; }
            @Override public void onError(String error) {
                out[0] = new JSONObject(Collections.singletonMap("onError", error == null ? "error" : error));
            }
        });
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    /** As {@link #call}, failing unless the call reached onSuccess. */
    static JSONObject callOk(Consumer<ApiService.ApiCallback> request) {
        JSONObject answer = call(request);
        assertFalse("backend answered: " + answer.optString("onError"), answer.has("onError"));
        return answer;
    }

    /**
     * Idles the main Looper until the condition holds (up to 10 s), failing if it never does. The
     * condition is asked once a round, so one that consumes (getNextStartedActivity) may set a result.
     */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue("timed out waiting", done);
    }

    /** Idles the main Looper for about this long. */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
}
