/*
 * Drives the wallet screens in Robolectric against a StubBackend: QR and gateway deposits, payout
 * details saved with an OTP, withdrawals, and the deposit minimum. Before each test a new user
 * with 1000 in the stub wallet is logged in, and AppConfig's cached wallet is set to 1000 to
 * match. Tests act through views and recorded intents, then check the outcome in the stub or
 * through direct ApiService calls. Screens launched along the way, such as the deposit method
 * picker, are not run; their result is handed back to the caller instead.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.call;
import static com.evveza.proplus.TestStub.idle;
import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static StubBackend stub;
    private Context app;
    /**
     * The current user's number, used to read the stub's OTP and wallet for that user.
     */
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
        // Fixes the stub clock so time-dependent backend rules behave the same on every run.
        stub.setTime("09:00");
        mobile = TestStub.newMobile("8");
        TestStub.logIn(stub, app, "Wallet Tester", mobile, 1000);
        // Matches the app's cached balance to the 1000 the stub holds.
        AppConfig.getInstance(app).setWalletAmount(1000);
    }

    @Test
    public void manualQrDepositShowsPending() {
        // These extras stand in for what the method picker would pass; the QR URL is left empty.
        Intent intent = new Intent(app, QRCodeDepositActivity.class).putExtra("amount", 500.0)
                .putExtra("payment_detail_id", 1).putExtra("qr_code_url", "").putExtra("upi_id", "deposits@upi");
        QRCodeDepositActivity screen = Robolectric.buildActivity(QRCodeDepositActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.utr_input)).setText("UTR123456789");
        screen.findViewById(R.id.submit_button).performClick();
        TextView status = screen.findViewById(R.id.status_text);
        // The status text stays empty until the submission's response arrives.
        idleUntil(() -> status.getText().length() > 0);
        // Case-insensitive check; the actual text is shown if it fails.
        assertTrue(status.getText().toString(), status.getText().toString().toLowerCase().contains("pending"));
    }

    @Test
    public void gatewayDepositRaisesWalletOncePaid() {
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        ((EditText) deposit.findViewById(R.id.deposit_amount_input)).setText("500");
        // A valid amount opens the method picker.
        deposit.findViewById(R.id.proceed_button).performClick();
        Intent methods = shadowOf(deposit).getNextStartedActivity();
        assertEquals(DepositMethodsActivity.class.getName(), methods.getComponent().getClassName());
        // Plays the picker's part by returning a web-gateway choice straight to the deposit
        // screen's result handler.
        Intent chosen = new Intent().putExtra("method_type", "web_gateway").putExtra("gateway_type", "imbgateway")
                .putExtra("method_name", "IMB Gateway").putExtra("amount", 500.0);
        shadowOf(deposit).receiveResult(methods, android.app.Activity.RESULT_OK, chosen);
        Intent[] page = new Intent[1];
        // The assignment inside the condition keeps the intent, since getNextStartedActivity
        // consumes it.
        idleUntil(() -> (page[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        assertEquals(PaymentWebViewActivity.class.getName(), page[0].getComponent().getClassName());
        String orderId = page[0].getStringExtra("payment_id");

        // Marks the order paid on the stub before the page reports success; true means the stub
        // knew the order.
        assertTrue(stub.payGateway(orderId));
        PaymentWebViewActivity web = Robolectric.buildActivity(PaymentWebViewActivity.class, page[0]).setup().get();
        // The WebView is found by walking the view tree, not by id.
        WebView view = findWebView(web.getWindow().getDecorView());
        assertNotNull(view);
        String successUrl = page[0].getStringExtra("payment_url") + "/success?status=success";
        // No page loads under Robolectric, so the screen's own WebViewClient is told that a
        // success URL built from payment_url finished loading.
        shadowOf(view).getWebViewClient().onPageFinished(view, successUrl);
        idleUntil(web::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        boolean[] done = new boolean[1];
        // Asks the server for the balance; 1000 plus the 500 deposit gives 1500.
        WalletBalanceHelper.refreshWalletFromServer(app, () -> done[0] = true);
        idleUntil(() -> done[0]);
        assertEquals(1500.0, Double.parseDouble(AppConfig.getInstance(app).getWallet()), 0.001);
    }

    @Test
    public void bankDetailsSavedWithOtp() {
        PaymentDetailsActivity screen = Robolectric.buildActivity(PaymentDetailsActivity.class).setup().get();
        // Lets the screen's start-up requests finish before the fields are filled.
        idle(300);
        ((EditText) screen.findViewById(R.id.holder_name_input)).setText("Wallet Tester");
        ((EditText) screen.findViewById(R.id.account_number_input)).setText("123456789012");
        screen.findViewById(R.id.bank_name_text).performClick();
        BankSelectionDialog banks = (BankSelectionDialog) ShadowDialog.getLatestDialog();
        // The bank dialog exposes its listener and bank list, so the test picks the first bank
        // without clicking a row.
        banks.listener.onBankSelected(banks.banks.get(0));
        ((EditText) screen.findViewById(R.id.ifsc_input)).setText("SBIN0001234");
        // Saving first sends an OTP and reveals the OTP box.
        screen.findViewById(R.id.save_button).performClick();
        View otpBox = screen.findViewById(R.id.otp_container);
        idleUntil(() -> otpBox.getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.otp_input)).setText(stub.lastOtp(mobile));
        screen.findViewById(R.id.verify_otp_button).performClick();
        // The screen finishes once the OTP is accepted and the details are saved.
        idleUntil(screen::isFinishing);

        String token = AuthManager.getInstance(app).getSessionToken();
        JSONObject details = call(cb -> ApiService.getInstance(app).getWithdrawDetails(token, 1, cb));
        // detailsOf pulls the details object out of the response; account number and IFSC must
        // match what was typed.
        assertEquals("123456789012", PaymentDetailsActivity.detailsOf(details).optString("acno"));
        assertEquals("SBIN0001234", PaymentDetailsActivity.detailsOf(details).optString("ifsc"));
    }

    /** Saves a UPI id as payout details, with the OTP the stub sent. */
    private void saveUpiDetails() {
        // Saves payout details through ApiService without any screen: requests an OTP, reads it
        // from the stub, then saves the UPI id with the other fields empty.
        ApiService api = ApiService.getInstance(app);
        String token = AuthManager.getInstance(app).getSessionToken();
        call(cb -> api.sendWithdrawDetailsOTP(mobile, cb));
        String otp = stub.lastOtp(mobile);
        JSONObject saved = call(cb -> api.updateWithdrawDetails(token, 1, otp, "tester@upi", "", "", "", "", "", "", "", "", cb));
        assertTrue(saved.toString(), saved.optBoolean("success"));
    }

    @Test
    public void withdrawalAfterAddingDetailsFromTheOpenedScreenGoesAhead() {
        // With no payout details saved, the withdrawal screen opens PaymentDetailsActivity on its
        // own.
        ActivityController<WithdrawalActivity> controller = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        Intent[] opened = new Intent[1];
        idleUntil(() -> (opened[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(PaymentDetailsActivity.class.getName(), opened[0].getComponent().getClassName());
        // Details are saved while the withdrawal screen sits in the background.
        saveUpiDetails();
        // Walks the screen back to resumed as it would on return, so it must reload the now-saved
        // details.
        controller.pause().stop().restart().start().resume();
        idle(500);
        ((EditText) controller.get().findViewById(R.id.withdrawal_amount_input)).setText("600");
        controller.get().findViewById(R.id.withdraw_button).performClick();
        // Pressing withdraw must not send the user back to the details screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withdrawalLowersWalletAndShowsInHistory() {
        saveUpiDetails();

        WithdrawalActivity screen = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        idle(500);
        ((EditText) screen.findViewById(R.id.withdrawal_amount_input)).setText("600");
        screen.findViewById(R.id.withdraw_button).performClick();
        // A valid withdrawal first asks for confirmation in a dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.confirm_button).performClick();
        // Waits for both the stub and the cached wallet to drop; 1000 minus 600 leaves 400.
        idleUntil(() -> stub.wallet(mobile) < 1000 && Double.parseDouble(AppConfig.getInstance(app).getWallet()) < 1000);
        assertEquals(400.0, stub.wallet(mobile), 0.001);
        assertEquals(400.0, Double.parseDouble(AppConfig.getInstance(app).getWallet()), 0.001);

        WithdrawalHistoryActivity history = Robolectric.buildActivity(WithdrawalHistoryActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = history.findViewById(R.id.withdrawal_history_recycler);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The newest withdrawal is first, with its amount and a pending status.
        WithdrawalActivity.WithdrawalHistoryAdapter adapter = (WithdrawalActivity.WithdrawalHistoryAdapter) list.getAdapter();
        assertTrue(adapter.items.get(0).amount.contains("600"));
        assertEquals("pending", adapter.items.get(0).status.toLowerCase());
    }

    @Test
    public void depositUnderMinimumIsRefused() {
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        TextView limits = deposit.findViewById(R.id.deposit_limits_text);
        // Waits until the limits are loaded, so the minimum of 100 is known to the screen.
        idleUntil(() -> limits.getText().toString().contains("100"));
        ((EditText) deposit.findViewById(R.id.deposit_amount_input)).setText("50");
        deposit.findViewById(R.id.proceed_button).performClick();
        // 50 is below the 100 minimum, so a toast is shown and no screen opens.
        assertEquals("Minimum deposit amount is ₹100", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(deposit).getNextStartedActivity());
    }

    // ── helpers ──

    private static WebView findWebView(View v) {
        // Depth-first search that returns the first WebView found, or null if the tree has none.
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
}
