/*
 * Exercises the UniversalBettingActivity screens and their Rules helper. Bids are typed, added,
 * submitted through the confirm dialog and checked against the stub's wallet. Refusals must leave
 * the wallet untouched, and Rules' number generation is checked on its own. Before each test,
 * logIn gives a new user 1000 points at 09:00 and loads a min and max bid into AppConfig. open
 * builds a screen for KALYAN with the open and close flags the test asks for.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import backend.StubBackend;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import com.evveza.proplus.PanelType.Panel;
import com.evveza.proplus.UniversalBettingActivity.Rules;

@RunWith(RobolectricTestRunner.class)
public class BettingTest {

    /**
     * Shared by every test; stopBackend stops it only if startBackend got that far.
     */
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
        TestStub.resetApp(app);

        // Before every market's open time, so open bids are taken.
        stub.setTime("09:00");
        mobile = TestStub.newMobile("8");
        TestStub.logIn(stub, app, "Bet Tester", mobile, 1000);
        // The limits the server's config lists: 10 to 10000 points a bid.
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("data_key", "min_single_bet_amount").put("data", "10"))
                .put(new JSONObject().put("data_key", "max_single_bet_amount").put("data", "10000"));
        // The limits reach AppConfig in a {"data":[{data_key, data}, ...]} object, so the screens
        // read 10 as the minimum and 10000 as the maximum.
        AppConfig.getInstance(app).updateConfigData(new JSONObject().put("data", data));
    }

    private UniversalBettingActivity open(Class<? extends UniversalBettingActivity> screen, String isOpen, String isClose) {
        // is_open and is_close are passed as "1" or "0". setup() runs the screen up to resumed
        // before it is returned.
        Intent intent = new Intent(app, screen)
                .putExtra("market_name", "KALYAN").putExtra("game_type", "main")
                .putExtra("is_open", isOpen).putExtra("is_close", isClose)
                .putExtra("open_time", "03:45 PM").putExtra("close_time", "05:45 PM");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void enter(UniversalBettingActivity a, String number, String points) {
        ((EditText) a.findViewById(R.id.number_input)).setText(number);
        ((EditText) a.findViewById(R.id.points_input)).setText(points);
        // Each tap adds entries from what the two inputs hold at that moment; a refused entry
        // leaves entries as they were.
        a.findViewById(R.id.add_bid_button).performClick();
    }

    private static void submitAndConfirm(UniversalBettingActivity a) {
        a.findViewById(R.id.submit_button).performClick();
        // The latest dialog must be the confirm dialog; any other kind fails here with
        // ClassCastException.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers the button's listener through a Handler message: run it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singleAnkBetIsPlacedAndWalletDrops() throws Exception {
        UniversalBettingActivity a = open(SingleAnkActivity.class, "1", "1");
        enter(a, "5", "50");
        // One bid of 50 on 5: once the request is answered, the wallet goes from 1000 to 950.
        assertEquals(1, a.entries.size());
        submitAndConfirm(a);
        idleUntil(() -> a.successHelper.isShowing());
        assertTrue("success shown", a.successHelper.isShowing());
        assertEquals(950.0, stub.wallet(mobile), 0.001);
    }

    @Test
    public void refusalsSendNothing() throws Exception {
        // Empty entry: refused, nothing to submit.
        UniversalBettingActivity a = open(SingleAnkActivity.class, "1", "1");
        // A number left empty with points typed is refused, and no entry is made.
        enter(a, "", "50");
        assertTrue(a.entries.isEmpty());
        // Submitting with no entries is tapped here with nothing added; the wallet check further
        // down shows nothing was charged.
        a.findViewById(R.id.submit_button).performClick();
        // Below the minimum: the alert, no request.
        enter(a, "3", "5");
        // 5 points is below the configured 10, so confirming must bring up BetAmountAlertDialog
        // and send no request.
        submitAndConfirm(a);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BetAmountAlertDialog);
        // Above the maximum: the alert too.
        UniversalBettingActivity b = open(SinglePanaActivity.class, "1", "1");
        // 20000 points is above the configured 10000.
        enter(b, "128", "20000");
        submitAndConfirm(b);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BetAmountAlertDialog);
        // About 30 idles of 10 ms each give any bid sent by mistake time to reach the stub before
        // the wallet is checked at 1000.
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertEquals(1000.0, stub.wallet(mobile), 0.001);

        // Open/close: once the open half is over, jodi games take nothing and one-half games only CLOSE.
        UniversalBettingActivity jodi = open(JodiBulkActivity.class, "0", "1");
        // With is_open "0" a jodi, which spans both halves, must not become an entry.
        enter(jodi, "12", "10");
        assertTrue(jodi.entries.isEmpty());
        UniversalBettingActivity ank = open(SingleAnkActivity.class, "0", "1");
        enter(ank, "4", "10");
        // The ank entry must be typed CLOSE, and status_button must be disabled so it cannot be
        // switched back to OPEN.
        assertEquals("CLOSE", ank.entries.get(0).type);
        assertFalse(ank.findViewById(R.id.status_button).isEnabled());
    }

    @Test
    public void insufficientBalanceShowsTheServersMessage() throws Exception {
        UniversalBettingActivity a = open(SingleAnkActivity.class, "1", "1");
        enter(a, "5", "5000");
        submitAndConfirm(a);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing NullPointerException.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Insufficient balance"));
        assertFalse(a.successHelper.isShowing());
        assertEquals(1000.0, stub.wallet(mobile), 0.001);
    }

    @Test
    public void numberGeneration() {
        // 120 SP, 90 DP and 10 TP: 220 panas in all.
        assertEquals(120, Rules.panas("SP").size());
        assertEquals(90, Rules.panas("DP").size());
        assertEquals(10, Rules.panas("TP").size());
        // 1 + 2 + 8 = 11, whose last digit, 1, is the ank.
        assertEquals(1, Rules.ank("128"));
        // The canonical form orders the digits with 0 last: "019" becomes "190".
        assertEquals("190", Rules.canonical("019"));
        // Motors: every SP (DP) made only of the digits.
        assertEquals(Arrays.asList("123", "124", "134", "234"), Rules.numbers(Panel.SP_MOTOR, "1234", "", null));
        for (String p : Rules.numbers(Panel.DP_MOTOR, "1234", "", null)) {
            assertEquals("DP", Rules.kind(p));
            assertTrue(p.replaceAll("[1234]", "").isEmpty());
        }
        // Families.
        assertEquals(Arrays.asList("12", "17", "62", "67", "21", "26", "71", "76"), Rules.numbers(Panel.FAMILY_JODI, "12", "", null));
        List<String> panaFamily = Rules.numbers(Panel.PANEL_FAMILY_GROUP, "128", "", null);
        assertTrue(panaFamily.containsAll(Arrays.asList("128", "178", "236", "367")));
        // HALF gives the ten jodis whose digits differ by 5.
        assertEquals(Arrays.asList("05", "16", "27", "38", "49", "50", "61", "72", "83", "94"), Rules.numbers(Panel.RED_BRACKET, "", "", "HALF"));
        assertEquals(Arrays.asList("1", "3", "5", "7", "9"), Rules.numbers(Panel.ODD_EVEN, "", "", "ODD"));
        // Sangams, written OPEN-CLOSE.
        assertEquals(Arrays.asList("1-190"), Rules.numbers(Panel.HALF_SANGAM_OPEN, "1", "019", null));
        assertEquals(Arrays.asList("128-0"), Rules.numbers(Panel.HALF_SANGAM_CLOSE, "128", "0", null));
        assertEquals(Arrays.asList("128-190"), Rules.numbers(Panel.FULL_SANGAM, "128", "190", null));
        // The family form pairs every member of one pana's family with every member of the
        // other's, so its size is the product; GameScreensTest expects 8 × 8 = 64.
        assertEquals(panaFamily.size() * Rules.panaFamily("190").size(),
                Rules.numbers(Panel.FULL_SANGAM_FAMILY, "128", "190", null).size());
        // A pana of another kind is refused.
        try {
            // "112" repeats a digit, so SINGLE_PANA must throw IllegalArgumentException. The
            // AssertionError thrown inside the try is not caught by that catch, so the test fails
            // if nothing is thrown.
            Rules.numbers(Panel.SINGLE_PANA, "112", "", null);
            throw new AssertionError("112 is no single pana");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
