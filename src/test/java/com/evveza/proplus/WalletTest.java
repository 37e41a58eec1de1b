package com.evveza.proplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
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
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{ApiService.class, AuthManager.class, AppConfig.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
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
        stub.createUser("Wallet Tester", mobile, "secret12", 1000);
        JSONObject login = call(cb -> ApiService.getInstance(app).login(mobile, "secret12", "dev-1", "robolectric", cb));
        JSONObject user = login.optJSONObject("data") != null ? login.optJSONObject("data") : login;
        String token = login.optString("session_token", user.optString("session_token", login.optString("token")));
        AuthManager.getInstance(app).saveSession(token, user.optString("user_id", "1"), "Wallet Tester", mobile);
        AppConfig.getInstance(app).setWalletAmount(1000);
    }

    @Test
    public void manualQrDepositShowsPending() {
        Intent intent = new Intent(app, QRCodeDepositActivity.class).putExtra("amount", 500.0)
                .putExtra("payment_detail_id", 1).putExtra("qr_code_url", "").putExtra("upi_id", "deposits@upi");
        QRCodeDepositActivity screen = Robolectric.buildActivity(QRCodeDepositActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.utr_input)).setText("UTR123456789");
        screen.findViewById(R.id.submit_button).performClick();
        TextView status = screen.findViewById(R.id.status_text);
        idleUntil(() -> status.getText().length() > 0);
        assertTrue(status.getText().toString(), status.getText().toString().toLowerCase().contains("pending"));
    }

    @Test
    public void gatewayDepositRaisesWalletOncePaid() {
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        ((EditText) deposit.findViewById(R.id.deposit_amount_input)).setText("500");
        deposit.findViewById(R.id.proceed_button).performClick();
        Intent methods = shadowOf(deposit).getNextStartedActivity();
        assertEquals(DepositMethodsActivity.class.getName(), methods.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("method_type", "web_gateway").putExtra("gateway_type", "imbgateway")
                .putExtra("method_name", "IMB Gateway").putExtra("amount", 500.0);
        shadowOf(deposit).receiveResult(methods, android.app.Activity.RESULT_OK, chosen);
        Intent[] page = new Intent[1];
        idleUntil(() -> page[0] != null || (page[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        assertEquals(PaymentWebViewActivity.class.getName(), page[0].getComponent().getClassName());
        String orderId = page[0].getStringExtra("payment_id");

        assertTrue(stub.payGateway(orderId));
        PaymentWebViewActivity web = Robolectric.buildActivity(PaymentWebViewActivity.class, page[0]).setup().get();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertNotNull(view);
        String successUrl = page[0].getStringExtra("payment_url") + "/success?status=success";
        shadowOf(view).getWebViewClient().onPageFinished(view, successUrl);
        idleUntil(web::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        boolean[] done = new boolean[1];
        WalletBalanceHelper.refreshWalletFromServer(app, () -> done[0] = true);
        idleUntil(() -> done[0]);
        assertEquals(1500.0, Double.parseDouble(AppConfig.getInstance(app).getWallet()), 0.001);
    }

    @Test
    public void bankDetailsSavedWithOtp() {
        PaymentDetailsActivity screen = Robolectric.buildActivity(PaymentDetailsActivity.class).setup().get();
        idle(300);
        ((EditText) screen.findViewById(R.id.holder_name_input)).setText("Wallet Tester");
        ((EditText) screen.findViewById(R.id.account_number_input)).setText("123456789012");
        screen.findViewById(R.id.bank_name_text).performClick();
        BankSelectionDialog banks = (BankSelectionDialog) ShadowDialog.getLatestDialog();
        banks.listener.onBankSelected(banks.banks.get(0));
        ((EditText) screen.findViewById(R.id.ifsc_input)).setText("SBIN0001234");
        screen.findViewById(R.id.save_button).performClick();
        View otpBox = screen.findViewById(R.id.otp_container);
        idleUntil(() -> otpBox.getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.otp_input)).setText(stub.lastOtp(mobile));
        screen.findViewById(R.id.verify_otp_button).performClick();
        idleUntil(screen::isFinishing);

        String token = AuthManager.getInstance(app).getSessionToken();
        JSONObject details = call(cb -> ApiService.getInstance(app).getWithdrawDetails(token, 1, cb));
        assertEquals("123456789012", PaymentDetailsActivity.detailsOf(details).optString("acno"));
        assertEquals("SBIN0001234", PaymentDetailsActivity.detailsOf(details).optString("ifsc"));
    }

    @Test
    public void withdrawalLowersWalletAndShowsInHistory() {
        ApiService api = ApiService.getInstance(app);
        String token = AuthManager.getInstance(app).getSessionToken();
        call(cb -> api.sendWithdrawDetailsOTP(mobile, cb));
        String otp = stub.lastOtp(mobile);
        JSONObject saved = call(cb -> api.updateWithdrawDetails(token, 1, otp, "tester@upi", "", "", "", "", "", "", "", "", cb));
        assertTrue(saved.toString(), saved.optBoolean("success"));

        WithdrawalActivity screen = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        idle(500);
        ((EditText) screen.findViewById(R.id.withdrawal_amount_input)).setText("600");
        screen.findViewById(R.id.withdraw_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> stub.wallet(mobile) < 1000 && Double.parseDouble(AppConfig.getInstance(app).getWallet()) < 1000);
        assertEquals(400.0, stub.wallet(mobile), 0.001);
        assertEquals(400.0, Double.parseDouble(AppConfig.getInstance(app).getWallet()), 0.001);

        WithdrawalHistoryActivity history = Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = history.findViewById(R.id.withdrawal_history_recycler);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        WithdrawalActivity.WithdrawalHistoryAdapter adapter = (WithdrawalActivity.WithdrawalHistoryAdapter) list.getAdapter();
        assertTrue(adapter.items.get(0).amount.contains("600"));
        assertEquals("pending", adapter.items.get(0).status.toLowerCase());
    }

    @Test
    public void depositUnderMinimumIsRefused() {
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        TextView limits = deposit.findViewById(R.id.deposit_limits_text);
        idleUntil(() -> limits.getText().toString().contains("100"));
        ((EditText) deposit.findViewById(R.id.deposit_amount_input)).setText("50");
        deposit.findViewById(R.id.proceed_button).performClick();
        assertEquals("Minimum deposit amount is ₹100", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(deposit).getNextStartedActivity());
    }

    // ── helpers ──

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private JSONObject call(Consumer<ApiService.ApiCallback> request) {
        JSONObject[] out = new JSONObject[1];
        request.accept(new ApiService.ApiCallback() {
            @Override public void onSuccess(JSONObject response) { out[0] = response; }
            @Override public void onError(String error) { out[0] = new JSONObject(java.util.Collections.singletonMap("error", error)); }
        });
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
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
