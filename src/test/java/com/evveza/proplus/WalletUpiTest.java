/*
 * Runs DepositActivity under Robolectric against one StubBackend shared by the whole class, and
 * checks that a direct UPI deposit confirmed by its reference number raises the wallet by the
 * deposited amount. The wallet is checked both on the backend and in AppConfig. Before each test
 * the app is reset, the backend clock is fixed at 09:00, and a new mobile is logged in with a
 * wallet of 1000.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import backend.StubBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
        TestStub.resetApp(app);
        stub.setTime("09:00");
        mobile = TestStub.newMobile("8");
        TestStub.logIn(stub, app, "Upi Tester", mobile, 1000);
        // Sets the app-side wallet to 1000 as well, so both sides start equal: 1000 plus the 500
        // deposit gives the 1500 asserted below.
        AppConfig.getInstance(app).setWalletAmount(1000);
    }

    @Test
    public void directUpiDepositVerifiedByUtrRaisesWallet() {
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(deposit);
        ((EditText) deposit.findViewById(R.id.deposit_amount_input)).setText("500");
        deposit.findViewById(R.id.proceed_button).performClick();
        Intent methods = shadow.getNextStartedActivityForResult().intent;
        // Answers the method chooser as if the user had picked direct GPay for 500.
        shadow.receiveResult(methods, Activity.RESULT_OK, new Intent().putExtra("method_type", "direct_gpay")
                .putExtra("gateway_type", "gpay").putExtra("amount", 500.0));

        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent upiApp = shadow.getNextStartedActivityForResult().intent;
        assertTrue(upiApp.getDataString(), upiApp.getDataString().startsWith("upi://pay"));
        shadow.receiveResult(upiApp, Activity.RESULT_OK, new Intent().putExtra("response",
                "txnId=GP12345&responseCode=00&Status=SUCCESS&ApprovalRefNo=123456789012&txnRef=x"));

        // Polls until both wallets have passed 1000 before the exact checks, because the backend
        // wallet and the app's stored wallet are updated separately.
        idleUntil(() -> stub.wallet(mobile) > 1000 && Double.parseDouble(AppConfig.getInstance(app).getWallet()) > 1000);
        assertEquals(1500.0, stub.wallet(mobile), 0.001);
        assertEquals(1500.0, Double.parseDouble(AppConfig.getInstance(app).getWallet()), 0.001);
    }
}
