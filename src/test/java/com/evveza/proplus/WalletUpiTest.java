package com.evveza.proplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;

import backend.StubBackend;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WalletUpiTest {
    private static StubBackend stub;
    private Context app;
    private String mobile;

    @BeforeClass
    public static void startBackend() {
        stub = TestStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{ApiService.class, AuthManager.class, AppConfig.class}) {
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
        stub.setTime("09:00");
        mobile = "8" + String.valueOf(100000000L + (System.nanoTime() % 899999999L));
        stub.createUser("Upi Tester", mobile, "secret12", 1000);
        JSONObject[] out = new JSONObject[1];
        ApiService.getInstance(app).login(mobile, "secret12", "dev-1", "robolectric", new ApiService.ApiCallback() {
            @Override public void onSuccess(JSONObject response) { out[0] = response; }
            @Override public void onError(String error) { out[0] = new JSONObject(); }
        });
        idleUntil(() -> out[0] != null);
        JSONObject user = out[0].optJSONObject("data") != null ? out[0].optJSONObject("data") : out[0];
        String token = out[0].optString("session_token", user.optString("session_token", out[0].optString("token")));
        AuthManager.getInstance(app).saveSession(token, user.optString("user_id", "1"), "Upi Tester", mobile);
        AppConfig.getInstance(app).setWalletAmount(1000);
    }

    @Test
    public void directUpiDepositVerifiedByUtrRaisesWallet() {
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(deposit);
        ((EditText) deposit.findViewById(R.id.deposit_amount_input)).setText("500");
        deposit.findViewById(R.id.proceed_button).performClick();
        Intent methods = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(methods, Activity.RESULT_OK, new Intent().putExtra("method_type", "direct_gpay")
                .putExtra("gateway_type", "gpay").putExtra("amount", 500.0));

        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent upiApp = shadow.getNextStartedActivityForResult().intent;
        assertTrue(upiApp.getDataString(), upiApp.getDataString().startsWith("upi://pay"));
        shadow.receiveResult(upiApp, Activity.RESULT_OK, new Intent().putExtra("response",
                "txnId=GP12345&responseCode=00&Status=SUCCESS&ApprovalRefNo=123456789012&txnRef=x"));

        idleUntil(() -> stub.wallet(mobile) > 1000 && Double.parseDouble(AppConfig.getInstance(app).getWallet()) > 1000);
        assertEquals(1500.0, stub.wallet(mobile), 0.001);
        assertEquals(1500.0, Double.parseDouble(AppConfig.getInstance(app).getWallet()), 0.001);
    }

    private static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }
}
