/*
 * Robolectric tests that check the screens showing a logged-in user's bids, wins, passbook lines,
 * declared results, push notifications, notification settings and raw endpoint data against a
 * StubBackend. One backend is started before the class, shared by every test and stopped after it.
 * Before each test the app is reset, the backend clock is set and a user is logged in. Most tests
 * first create data through ApiService or the stub, then build an activity and poll with idleUntil
 * until its asynchronous load has filled the list or text. Notification tests go through the
 * messaging service and read back the PendingIntent of the single notification shown.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.call;
import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.StubBackend;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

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
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Static because it is started once in startBackend and shared by every test in the class, so
     * anything a test changes on it, such as a declared result, stays visible to the tests that
     * run after it.
     */
    private static StubBackend stub;
    private Context app;

    @BeforeClass
    public static void startBackend() {
        stub = TestStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        // The null check keeps this from throwing a second error when TestStub.start failed in
        // startBackend.
        if (stub != null) stub.stop();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Clears the app's stored state before logging in again, so each test starts from a fresh
        // session.
        TestStub.resetApp(app);

        // Sets the backend clock before the login, so bids placed later in the test fall at a
        // fixed time of day.
        stub.setTime("09:00");
        TestStub.logIn(stub, app, "History Tester", TestStub.newMobile("7"), 1000);
    }

    @Test
    public void placedBidShowsInMyBidsAndBidHistory() throws Exception {
        String token = AuthManager.getInstance(app).getSessionToken();
        JSONObject placed = call(cb -> ApiService.getInstance(app).placeBet("5", "50", "KALYAN", token, "OPEN", null, cb));
        assertTrue("bid placed: " + placed, placed.optBoolean("success"));

        MyBidsActivity myBids = Robolectric.buildActivity(MyBidsActivity.class).setup().get();
        // The list is filled by an asynchronous request, so reading records.get(0) before this
        // wait would find an empty list.
        idleUntil(() -> !myBids.records.isEmpty());
        assertEquals("5", myBids.records.get(0).number);
        assertEquals("KALYAN", myBids.records.get(0).market);

        BidHistoryActivity history = Robolectric.buildActivity(BidHistoryActivity.class).setup().get();
        idleUntil(() -> !history.records.isEmpty());
        RecyclerView list = history.findViewById(R.id.history_recycler);
        // RecyclerView creates no row views until it is measured and laid out, and Robolectric
        // gives it no real layout pass, so without these calls getChildAt(0) would find no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView number = list.getChildAt(0).findViewById(R.id.record_number);
        assertTrue(number.getText().toString().contains("5"));
    }

    @Test
    public void winningBidShowsInWinHistoryAndPassbook() throws Exception {
        String token = AuthManager.getInstance(app).getSessionToken();
        JSONObject placed = call(cb -> ApiService.getInstance(app).placeBet("1", "50", "MILAN NIGHT", token, "OPEN", null, cb));
        assertTrue("bid placed: " + placed, placed.optBoolean("success"));
        // Declaring the result settles the bid placed above; the stub returns the number of bids
        // it settled, and exactly one is expected here.
        assertEquals(1, stub.declareResult("MILAN NIGHT", "128-1"));

        WinHistoryActivity wins = Robolectric.buildActivity(WinHistoryActivity.class).setup().get();
        RecyclerView winList = wins.findViewById(R.id.win_recycler);
        WinHistoryActivity.WinHistoryAdapter winAdapter = (WinHistoryActivity.WinHistoryAdapter) winList.getAdapter();
        // Waits on the adapter itself because the activity loads wins asynchronously after setup.
        idleUntil(() -> winAdapter.getItemCount() > 0);
        assertEquals("MILAN NIGHT", winAdapter.items.get(0).market);
        assertEquals("1", winAdapter.items.get(0).bidNumber);
        // A bid of 50 is expected to show as a win of ₹475, and the passbook below must carry the
        // same amount as a plain "475" with no currency sign.
        assertEquals("₹475", winAdapter.items.get(0).winAmount);
        // Today's win lies inside the filter's default range (All games, all amounts, last 30 days).
        wins.findViewById(R.id.filter_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_apply_filter_button).performClick();
        // Applying the default filter must keep the one win, so the count is still 1 after the
        // dialog closes.
        assertEquals(1, winAdapter.getItemCount());

        PassbookActivity passbook = Robolectric.buildActivity(PassbookActivity.class).setup().get();
        PassbookAdapter lines = (PassbookAdapter) ((RecyclerView) passbook.findViewById(R.id.passbook_recycler)).getAdapter();
        // The passbook loads separately from the win list, so it gets its own wait.
        idleUntil(() -> lines.getItemCount() > 0);
        assertEquals("475", lines.amounts.get(0));
        assertEquals("credit", lines.types.get(0));
        assertTrue(lines.remarks.get(0).toString().startsWith("Win (MILAN NIGHT"));
    }

    @Test
    public void resultHistoryListsDeclaredResult() throws Exception {
        stub.declareResult("KALYAN", "128-1");
        // The extras give the screen a game type, market and result to start from.
        Intent intent = new Intent(app, ResultHistoryActivity.class).putExtra("game_type", "main")
                .putExtra("market_name", "KALYAN").putExtra("result", "128-1");
        ResultHistoryActivity screen = Robolectric.buildActivity(ResultHistoryActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.result_history_recycler);
        ResultHistoryAdapter adapter = (ResultHistoryAdapter) list.getAdapter();
        idleUntil(() -> adapter.getItemCount() > 0);
        // Looks the row up by market name rather than assuming position 0, since other tests may
        // have declared results for other markets on the shared stub.
        int row = adapter.markets.indexOf("KALYAN");
        assertTrue(row >= 0);
        assertTrue(adapter.results.get(row).startsWith("128"));
    }

    @Test
    public void pushMessagesOpenTheirScreens() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Each openedBy call clears earlier notifications, so each check sees only the
        // notification raised by that one message.
        assertEquals(PassbookActivity.class.getName(), openedBy(service, "Congratulations winning", "You won 900"));
        assertEquals(ResultHistoryActivity.class.getName(), openedBy(service, "KALYAN", "128-10-190"));
        assertEquals(HomeActivity.class.getName(), openedBy(service, "Offer", "Deposit today"));
        Intent result = lastIntent();
        // This Intent comes from the last message sent, the "Offer" one, and carries no game type.
        assertFalse(result.hasExtra("game_type"));
        openedBy(service, "10:00 AM", "128-1");
        // A title that reads as a time of day is expected to be routed to the starline results.
        assertEquals("starline", lastIntent().getStringExtra("game_type"));
    }

    @Test
    public void delhiResultPushOpensTheJackpotList() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        assertEquals(ResultHistoryActivity.class.getName(), openedBy(service, "Delhi Result", "05"));
        // Starts the screen from the exact Intent the notification would launch, so the spinner's
        // selection comes from its extras.
        ResultHistoryActivity screen = Robolectric.buildActivity(ResultHistoryActivity.class, lastIntent()).setup().get();
        assertEquals("Jackpot", ((Spinner) screen.findViewById(R.id.result_history_filter)).getSelectedItem());
    }

    @Test
    public void turningTopicOffUnsubscribesIt() {
        // FirebaseApp may only be initialised once per process, so it is initialised only when no
        // app exists yet.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("test-key").setProjectId("test").setGcmSenderId("1").build());
        }
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Lays out the list so its first row, whose switch is expected to be the result topic,
        // exists as a child view.
        list.layout(0, 0, 1080, 1920);
        Switch resultSwitch = list.getChildAt(0).findViewById(R.id.notification_toggle);
        assertTrue(resultSwitch.isChecked());
        resultSwitch.setChecked(false);
        // The preference is written and the toast shown at once, before the push client has
        // answered.
        assertFalse(app.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE).getBoolean("result", true));
        assertEquals(app.getString(R.string.notifications_disabled_for, app.getString(R.string.result_notifications)),
                ShadowToast.getTextOfLatestToast());
        // The push client's answer comes later; a failure would set the switch back on.
        TestStub.idle(1500);
        // After the wait the topic must be gone from the push topic list, and the preference must
        // still be off, showing the unsubscribe did not fail.
        assertFalse(firebase.standin.PushTopics.topics().contains("result"));
        assertFalse(app.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE).getBoolean("result", true));
        resultSwitch.setChecked(true);
        TestStub.idle(1500);
        assertTrue(firebase.standin.PushTopics.topics().contains("result"));
        assertTrue(app.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE).getBoolean("result", false));

        // With the master switch off, an item switched on is refused and shows off again.
        ((Switch) screen.findViewById(R.id.master_switch)).setChecked(false);
        TestStub.idle(1500);
        // Lays the list out again and looks the switch up afresh, since switching the master off
        // can rebind the rows and the old view may no longer be the one on screen.
        list.layout(0, 0, 1080, 1920);
        resultSwitch = list.getChildAt(0).findViewById(R.id.notification_toggle);
        resultSwitch.setChecked(true);
        // The switch must read unchecked right after being set on, because the screen refuses it
        // while the master switch is off.
        assertFalse(resultSwitch.isChecked());
    }

    @Test
    public void rawDataShowsOneEndpointAnswer() throws Exception {
        RawDataActivity screen = Robolectric.buildActivity(RawDataActivity.class).setup().get();
        TextView raw = screen.findViewById(R.id.raw_data_text);
        // The first load asks home2; its answer replaces the loading text.
        idleUntil(() -> raw.getText().toString().startsWith("=== Home2"));
        assertTrue(raw.getText().toString().contains("wallet"));
        assertTrue(screen.findViewById(R.id.btn_share_text).isEnabled());
    }

    @Test
    public void rawDataRefusesWithdrawalWithoutAmount() throws Exception {
        RawDataActivity screen = rawDataOn(17); // Create Withdrawal
        TextView raw = screen.findViewById(R.id.raw_data_text);
        screen.findViewById(R.id.btn_load_data).performClick();
        TestStub.idle(500);
        assertEquals("Please enter a valid withdrawal amount", ShadowToast.getTextOfLatestToast());
        // The loading indicator must not be left open when the request is refused before it is
        // sent.
        assertFalse(RawDataActivity.getLoadingHelper(screen).isShowing());
        assertFalse(raw.getText().toString().contains("Create Withdrawal"));
    }

    @Test
    public void rawDataPassbookSendsTheChosenFilters() throws Exception {
        RawDataActivity screen = rawDataOn(3); // Passbook
        TextView raw = screen.findViewById(R.id.raw_data_text);
        ((Spinner) screen.findViewById(R.id.spinner_transaction_type)).setSelection(4); // bet
        // Idles the main looper so the spinner's selection listener runs before the load button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_load_data).performClick();
        // A second header is awaited after each click because the answer arrives asynchronously
        // and replaces the earlier text.
        idleUntil(() -> raw.getText().toString().startsWith("=== Passbook Data"));
        // The opening balance is a bonus line, outside both the "bet" type and a range ending yesterday.
        assertFalse(raw.getText().toString().contains("Opening balance"));

        ((Spinner) screen.findViewById(R.id.spinner_transaction_type)).setSelection(0);
        ((TextView) screen.findViewById(R.id.edit_date_to)).setText(java.time.LocalDate.now().minusDays(1).toString());
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_load_data).performClick();
        idleUntil(() -> raw.getText().toString().startsWith("=== Passbook Data"));
        assertFalse(raw.getText().toString().contains("Opening balance"));
    }

    @Test
    public void rawDataShowsTheFieldsAnEndpointReads() throws Exception {
        RawDataActivity screen = rawDataOn(33); // Profile: Update reads name and email
        // Both fields must be visible once this endpoint is chosen.
        assertTrue(screen.findViewById(R.id.edit_mpin).isShown());
        assertTrue(screen.findViewById(R.id.edit_hash).isShown());
    }

    @Test
    public void rawDataResultDateDefaultIsServerDigitsInMarathi() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // Switches the app language, so the default date is checked under a locale whose digits
        // could differ from the server's.
        LocaleHelper.saveLanguage(app, "Marathi", "mr");
        try {
            RawDataActivity screen = rawDataOn(10); // Result History
            // The expected value is the ISO date, which uses ASCII digits whatever the locale.
            assertEquals(java.time.LocalDate.now().toString(), ((TextView) screen.findViewById(R.id.edit_date_from)).getText().toString());
        } finally {
            // Puts back the default Locale captured before the language was changed, so later
            // tests in the same process start from it.
            java.util.Locale.setDefault(before);
        }
    }

    // ---- helpers ----

    /** Raw data once its first load (home2) has answered, with the endpoint at this spinner position chosen. */
    private RawDataActivity rawDataOn(int endpoint) throws Exception {
        RawDataActivity screen = Robolectric.buildActivity(RawDataActivity.class).setup().get();
        TextView raw = screen.findViewById(R.id.raw_data_text);
        // Every RawDataActivity loads home2 first, so the helper waits for that answer before
        // changing the endpoint; otherwise the late answer could overwrite the text the test
        // reads.
        idleUntil(() -> raw.getText().toString().startsWith("=== Home2"));
        ((Spinner) screen.findViewById(R.id.spinner_api_endpoint)).setSelection(endpoint);
        // Lets the spinner's selection callback run so the screen shows the fields for the chosen
        // endpoint before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String openedBy(MyFirebaseMessagingService service, String title, String body) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", body);
        // Sends the message as a data payload with "title" and "message" keys, the way the service
        // reads it, and calls its handler directly.
        service.onMessageReceived(new RemoteMessage.Builder("test@fcm").setData(data).build());
        return lastIntent().getComponent().getClassName();
    }

    private Intent lastIntent() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails here if the message raised no notification or more than one.
        assertEquals("one notification shown", 1, shadowOf(nm).getAllNotifications().size());
        Notification latest = shadowOf(nm).getAllNotifications().get(0);
        // The Robolectric shadow of the PendingIntent hands back the Intent it was built from,
        // which is what tapping the notification would start.
        return shadowOf(latest.contentIntent).getSavedIntent();
    }
}
