/*
 * Robolectric tests of the home screen against a StubBackend that is started once for the class
 * and shared by every test. Before each test the app is reset, the backend clock is set, a fresh
 * user is registered through ApiService and logged in. Tests build HomeActivity and poll with
 * idleUntil until its home2 and config answers land, then check the wallet, result rows, starline
 * button, notification bell, withdrawal block, WhatsApp link, launch popup and session end. Tests
 * that change backend config restore it in a finally block, because the shared stub would
 * otherwise carry the change into the tests that follow.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.call;
import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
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

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Shared by every test in the class; config set on it lasts until a test sets it back.
     */
    private static StubBackend stub;
    private Context app;

    @BeforeClass
    public static void startBackend() {
        stub = TestStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        // The null check avoids a second error when startBackend failed.
        if (stub != null) stub.stop();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        TestStub.resetApp(app);
        // Before every market's open time, so the results list markets that take bids.
        stub.setTime("09:00");

        // A fresh mobile number per test keeps the registration from clashing with users made by
        // earlier tests on the same stub.
        String mobile = TestStub.newMobile("9");
        ApiService api = ApiService.getInstance(app);
        call(cb -> api.register("Home Tester", mobile + "@test.example", mobile, "secret12", "", "dev-1", "robolectric", cb));
        TestStub.logIn(app, "Home Tester", mobile);
    }

    @Test
    public void walletShowsBackendBalance() throws Exception {
        String token = AuthManager.getInstance(app).getSessionToken();
        JSONObject home2 = call(cb -> ApiService.getInstance(app).getHome2Data(token, "", "", cb));
        // The screen shows the balance with no decimals, e.g. a wallet of 1000.0 becomes "₹1000"
        // and 999.5 rounds to "₹1000".
        String expected = "₹" + String.format("%.0f", home2.getDouble("wallet"));
        // Seeds a stored value that differs from the backend's, so the wait below passes only once
        // the screen has shown the fresh balance.
        AppConfig.getInstance(app).setWallet("987654321"); // a stale value the screen must replace

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView wallet = home.findViewById(R.id.wallet_amount_text);
        idleUntil(() -> expected.equals(wallet.getText().toString()));
        assertEquals(expected, wallet.getText().toString());
    }

    @Test
    public void resultRowOpensPanelList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.market_results_recycler);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        JSONArray rows = AppConfig.getInstance(app).getMarketResults();
        int row = -1;
        // Takes the first row whose is_open or is_close is "1"; the loop stops as soon as row is
        // set, and row stays -1 when no market takes bids.
        for (int i = 0; i < rows.length() && row < 0; i++) {
            JSONObject r = rows.getJSONObject(i);
            if ("1".equals(r.optString("is_open")) || "1".equals(r.optString("is_close"))) row = i;
        }
        assertTrue("the backend lists a market that takes bids", row >= 0);
        JSONObject market = rows.getJSONObject(row);

        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creates and binds a holder for that exact row, so the click below uses the listener
        // bound for that market without a layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        // Empties the queue of started activities, so the next one read is the one the click
        // started.
        while (shadowOf(home).getNextStartedActivity() != null) { /* drop earlier starts */ }
        holder.itemView.performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PanelListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(market.getString("market"), started.getStringExtra("market_name"));
        assertEquals("main", started.getStringExtra("game_type"));
        assertEquals(market.getString("is_open"), started.getStringExtra("is_open"));
        assertEquals(market.getString("is_close"), started.getStringExtra("is_close"));
        assertEquals(market.getString("open_time"), started.getStringExtra("open_time"));
        assertEquals(market.getString("close_time"), started.getStringExtra("close_time"));
    }

    @Test
    public void starlineHiddenWhenFlagOff() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.market_results_recycler);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0); // home2 applied
        // Waits for the remaining first answers, so none can overwrite the flag the test sets
        // next.
        TestStub.idle(1500); // let the config and other first answers land
        View starline = home.findViewById(R.id.btn_main_starline);

        setStarlineFlag("1");
        // Pausing and resuming lets the screen apply the stored flag again; the test expects the
        // button to follow it.
        controller.pause().resume();
        assertEquals(View.VISIBLE, starline.getVisibility());

        setStarlineFlag("0");
        controller.pause().resume();
        assertEquals(View.GONE, starline.getVisibility());
    }

    @Test
    public void bellShowsUnseenNotificationsUntilTheyAreOpened() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View bell = home.findViewById(R.id.bell_notifications_container);
        // Waits for the notifications the stub seeds, which arrive asynchronously.
        idleUntil(() -> bell.getVisibility() == View.VISIBLE); // the stub's seed notifications
        assertEquals(View.VISIBLE, bell.getVisibility());

        while (shadowOf(home).getNextStartedActivity() != null) { /* drop earlier starts */ }
        home.findViewById(R.id.bell_notifications_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BellNotificationsActivity.class.getName(), started.getComponent().getClassName());
        // Builds the notification list from the Intent the bell started, as tapping it would.
        BellNotificationsActivity list = Robolectric.buildActivity(BellNotificationsActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.notifications_recycler);
        idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        assertTrue(rows.getAdapter().getItemCount() > 0);

        // Back on home, the notifications just opened must no longer count as unseen, so the bell
        // is expected to hide.
        controller.pause().resume(); // back on home
        idleUntil(() -> bell.getVisibility() == View.GONE);
        assertEquals(View.GONE, bell.getVisibility());
    }

    @Test
    public void withdrawalBlockedWhenBackendDisablesIt() throws Exception {
        stub.setConfig("withdraw_disable", "1");
        stub.setConfig("withdraw_disable_msg", "Withdrawals resume at 10 AM");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The click must come after home2 has stored the flag, or the block would not be in
            // force yet.
            idleUntil(() -> "1".equals(AppConfig.getInstance(app).getWithdrawDisable())); // home2 applied
            while (shadowOf(home).getNextStartedActivity() != null) { /* drop earlier starts */ }
            home.findViewById(R.id.btn_withdrawal).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // No screen may start; instead a dialog shows the backend's message.
            assertNull(shadowOf(home).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != null && dialog.isShowing());
            assertEquals("Withdrawals resume at 10 AM", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        } finally {
            // Restores the shared stub's config even when an assertion above fails.
            stub.setConfig("withdraw_disable", "0");
            stub.setConfig("withdraw_disable_msg", "");
        }
    }

    @Test
    public void adminWhatsappLinkAddsCountryCodeToTenDigitNumberStartingWith91() throws Exception {
        stub.setConfig("whatsapp", "9123456789");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            idleUntil(() -> "9123456789".equals(AppConfig.getInstance(app).getWhatsappNumber()));
            while (shadowOf(home).getNextStartedActivity() != null) { /* drop earlier starts */ }
            home.findViewById(R.id.btn_admin_whatsapp).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_admin1).performClick();
            Intent chat = shadowOf(home).getNextStartedActivity();
            // The ten-digit number starting with 91 gets a 91 prefix, giving the wa.me path
            // 919123456789 followed by a query string.
            assertTrue(chat.getDataString(), chat.getDataString().startsWith("https://wa.me/919123456789?"));
        } finally {
            // Sets the shared stub back to a fixed number so later tests do not see this one.
            stub.setConfig("whatsapp", "919000000001");
        }
    }

    @Test
    public void settingsLoadAgainAfterARestart() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A non-empty minimum bet shows that the settings answer was applied.
        idleUntil(() -> !AppConfig.getInstance(app).getMinBet().isEmpty());
        // The second build must load the settings again, so the wait below would time out if the
        // stored settings hash alone stopped the reload.
        TestStub.resetApp(app); // a new process: the stored settings hash stays, memory does not
        Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> !AppConfig.getInstance(app).getMinBet().isEmpty());
    }

    @Test
    public void launchPopupShowsAtMostThreeTimesADay() throws Exception {
        // Launches the screen four times in one test; dialogs shown by earlier launches stay in
        // ShadowDialog's list.
        for (int launch = 1; launch <= 4; launch++) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            idleUntil(() -> !HomeActivity.getLoadingHelper(home).isShowing()); // home2 (with its popup) applied
            int shown = 0;
            // Counts only dialogs that have the "don't show" button, so other dialogs are ignored.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.btn_dont_show) != null) shown++;
            // Expected totals are 1, 2, 3, 3 for launches 1 to 4, since the fourth launch must
            // show no popup.
            assertEquals("popups after launch " + launch, Math.min(launch, 3), shown);
        }
    }

    @Test
    public void endedSessionSendsHomeToLogin() throws Exception {
        // Ends the session on the backend, so the next request from the home screen finds it
        // invalid.
        stub.endSession(AuthManager.getInstance(app).getSessionToken());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the Intent it read; other starts are read and
        // skipped until one for LoginActivity appears.
        idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null
                && LoginActivity.class.getName().equals(started[0].getComponent().getClassName()));
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both new-task and clear-task must be set, so no earlier screen remains behind the login.
        assertEquals(clearTask, started[0].getFlags() & clearTask);
        assertFalse(AuthManager.getInstance(app).isLoggedIn());
    }

    private void setStarlineFlag(String value) throws Exception {
        // Wraps the flag as a single data_key and data item in a "data" array and passes it to
        // updateHomeData.
        JSONObject item = new JSONObject().put("data_key", "starline_enable").put("data", value);
        AppConfig.getInstance(app).updateHomeData(new JSONObject().put("data", new JSONArray().put(item)));
    }
}
