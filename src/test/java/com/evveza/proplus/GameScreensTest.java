/*
 * Runs each game screen end to end, as a user reaches it. openGame opens PanelListActivity for an
 * open KALYAN and taps the card whose name matches. It checks that the started intent names the
 * expected screen, then builds that screen from the same intent. Base, shared by both nested
 * classes that Enclosed runs, resets the app before each test, sets the stub's clock to 09:00 and
 * logs in a new user with START points. PanelScreens drives the common UniversalBettingActivity
 * inputs from one table row per game, while OwnScreens drives each older screen's own grid or
 * digit field. Every test ends in assertPlaced, which waits for the wallet to move and then reads
 * the bids back from the bet history.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.call;
import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

/**
 * Every game of PanelListActivity: the card tapped in the list of an open market, a valid bet
 * entered on the screen it opens, submitted and confirmed, then the bids the backend recorded.
 */
@RunWith(Enclosed.class)
public class GameScreensTest {

    /**
     * 10000 points covers the largest table case, 64 bids of 10 (640), and every OwnScreens case.
     */
    private static final double START = 10000;

    /** The UniversalBettingActivity screens: entry (first, second, option), then what the backend records. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class PanelScreens extends Base {

        /**
         * "{0}" names each run after its card title.
         */
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> games() {
            // Columns: card title, expected screen, the two number inputs, option to pick (null
            // for none), entries the add must make, one number that must be among the recorded
            // bids, and its game and session. Worked: Single Pana typed as 281 is recorded as 128,
            // and Family Jodi (Group) 12 makes eight jodis, 67 among them.
            return Arrays.asList(new Object[][]{
                    {"All In One", AllInOneActivity.class, "45", "", null, 1, "45", "jodi", "CLOSE"},
                    {"Single Ank", SingleAnkActivity.class, "5", "", null, 1, "5", "single", "OPEN"},
                    {"ODD EVEN", OddEvenActivity.class, "", "", "EVEN", 5, "4", "single", "OPEN"},
                    {"Red Bracket", RedBracketActivity.class, "", "", "HALF", 10, "05", "jodi", "CLOSE"},
                    {"Jodi Bulk", JodiBulkActivity.class, "45", "", null, 1, "45", "jodi", "CLOSE"},
                    {"Family Jodi (Group)", GroupJodiActivity.class, "12", "", null, 8, "67", "jodi", "CLOSE"},
                    {"Digit Base Jodi", DigitBaseJodiActivity.class, "3", "", "RIGHT", 10, "03", "jodi", "CLOSE"},
                    {"Single Pana", SinglePanaActivity.class, "281", "", null, 1, "128", "single_pana", "OPEN"},
                    {"Single Pana Bulk", SinglePanaBulkActivity.class, "1", "", null, 12, "678", "single_pana", "OPEN"},
                    {"Double Pana", DoublePanaActivity.class, "121", "", null, 1, "112", "double_pana", "OPEN"},
                    {"Double Pana Bulk", DoublePanaBulkActivity.class, "4", "", null, 9, "400", "double_pana", "OPEN"},
                    {"Double Pana BOX", DoublePanaBoxActivity.class, "2", "", null, 9, "110", "double_pana", "OPEN"},
                    {"Triple Pana", TriplePanaActivity.class, "555", "", null, 1, "555", "triple_pana", "OPEN"},
                    {"Panel Family Group", PanelGroupActivity.class, "128", "", null, 8, "367", "single_pana", "OPEN"},
                    {"SP-DP-TP", SpDpTpActivity.class, "1", "", "DP", 9, "100", "double_pana", "OPEN"},
                    {"Choice Pana SP-DP", ChoicePanaSpDpTpActivity.class, "19", "", "LEFT+RIGHT", 9, "159", "single_pana", "OPEN"},
                    {"SP Motor", SpMotorActivity.class, "1234", "", null, 4, "234", "single_pana", "OPEN"},
                    {"DP Motor", DpMotorActivity.class, "1234", "", null, 12, "344", "double_pana", "OPEN"},
                    {"Two Digit Panel (CP Panel)", TwoDigitPanelActivity.class, "12", "", null, 10, "120", "single_pana", "OPEN"},
                    {"Full Sangam", FullSangamActivity.class, "128", "019", null, 1, "128-190", "full_sangam", "CLOSE"},
                    {"Half Sangam - Open", HalfSangamOpenActivity.class, "1", "190", null, 1, "1-190", "half_sangam", "CLOSE"},
                    {"Half Sangam - Close", HalfSangamCloseActivity.class, "128", "0", null, 1, "128-0", "half_sangam", "CLOSE"},
                    {"Half Sangam Family A", HalfSangamFamilyAActivity.class, "1", "190", null, 8, "1-456", "half_sangam", "CLOSE"},
                    {"Half Sangam Family B", HalfSangamFamilyBActivity.class, "128", "0", null, 8, "367-0", "half_sangam", "CLOSE"},
                    {"Full Sangam Family", FullSangamFamilyActivity.class, "128", "190", null, 64, "678-145", "full_sangam", "CLOSE"},
            });
        }

        /**
         * Matched exactly against the card names in the panel list.
         */
        private final String title;
        private final Class<? extends UniversalBettingActivity> screen;
        private final String first;
        private final String second;
        private final String option;
        /**
         * The entries a single add must make. It is also the row count the history must show and
         * the multiplier of the 10 points.
         */
        private final int bids;
        private final String number;
        private final String game;
        private final String session;

        public PanelScreens(String title, Class<? extends UniversalBettingActivity> screen, String first, String second,
                            String option, int bids, String number, String game, String session) {
            this.title = title;
            this.screen = screen;
            this.first = first;
            this.second = second;
            this.option = option;
            this.bids = bids;
            this.number = number;
            this.game = game;
            this.session = session;
        }

        @Test
        public void betIsPlaced() throws Exception {
            UniversalBettingActivity a = openGame(title, screen);
            // The option is picked before anything is typed because it changes what the inputs
            // yield: ODD EVEN's EVEN makes 5 entries from empty inputs.
            if (option != null) {
                a.findViewById(R.id.option_button).performClick();
                pick(option);
            }
            ((EditText) a.findViewById(R.id.number_input)).setText(first);
            ((EditText) a.findViewById(R.id.second_number_input)).setText(second);
            ((EditText) a.findViewById(R.id.points_input)).setText("10");
            a.findViewById(R.id.add_bid_button).performClick();
            // All inputs are set before one add; this checks how many entries that add expanded
            // to.
            assertEquals(bids, a.entries.size());
            submitAndConfirm(a);
            // Every entry carries 10 points, so the wallet drops by 10 × bids, e.g. 640 for Full
            // Sangam Family.
            assertPlaced(10 * bids, bids, number, game, session);
        }
    }

    /** The screens that predate UniversalBettingActivity, each with its own entry views. */
    @RunWith(RobolectricTestRunner.class)
    public static class OwnScreens extends Base {

        @Test
        public void singleDigitBox() throws Exception {
            SingleDigitBoxActivity a = openGame("Single Digit BOX", SingleDigitBoxActivity.class);
            RecyclerView grid = a.findViewById(R.id.digit_grid_recycler);
            ((SingleDigitBoxActivity.DigitAdapter.DigitViewHolder) holder(grid, 2)).pointsInput.setText("20"); // digit 3
            // Only the row whose points were typed becomes a bid: one bid of 20 on 3.
            submitAndConfirm(a);
            assertPlaced(20, 1, "3", "single", "OPEN");
        }

        @Test
        public void singleAnkBulk() throws Exception {
            SingleDigitBulkActivity a = openGame("Single Ank Bulk", SingleDigitBulkActivity.class);
            ((EditText) a.findViewById(R.id.points_input)).setText("15");
            RecyclerView grid = a.findViewById(R.id.digit_grid_recycler);
            SingleDigitBulkActivity.DigitAdapter.DigitViewHolder tile =
                    (SingleDigitBulkActivity.DigitAdapter.DigitViewHolder) holder(grid, 10); // digit 0
            // Two taps on the same tile, with 15 points set, must add up to one bid of 30 on 0
            // rather than two bids.
            tile.digitButton.performClick();
            tile.digitButton.performClick();
            submitAndConfirm(a);
            assertPlaced(30, 1, "0", "single", "OPEN");
        }

        @Test
        public void jodiDigit() throws Exception {
            JodiDigitActivity a = openGame("Jodi Digit", JodiDigitActivity.class);
            EditText digit = a.findViewById(R.id.digit_input);
            digit.append("4"); // typed one key at a time
            digit.append("5");
            ((EditText) a.findViewById(R.id.points_input)).setText("25");
            // Typing 4 and then 5 makes the jodi 45.
            a.findViewById(R.id.add_bid_button).performClick();
            submitAndConfirm(a);
            assertPlaced(25, 1, "45", "jodi", "CLOSE");
        }

        @Test
        public void jodiDigitDeletesTheTappedBid() {
            JodiDigitActivity a = openGame("Jodi Digit", JodiDigitActivity.class);
            // Adds three bids of 25, on 45, 46 and 47.
            for (String jodi : new String[]{"45", "46", "47"}) {
                EditText digit = a.findViewById(R.id.digit_input);
                digit.append(jodi.substring(0, 1));
                digit.append(jodi.substring(1));
                ((EditText) a.findViewById(R.id.points_input)).setText("25");
                a.findViewById(R.id.add_bid_button).performClick();
            }
            RecyclerView bids = a.findViewById(R.id.bid_list_recycler);
            // The list is laid out at a fixed 1080 × 1920 so that findViewHolderForAdapterPosition
            // finds attached rows. It is laid out again after the delete so the rows match the new
            // positions.
            Runnable layOut = () -> {
                bids.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                bids.layout(0, 0, 1080, 1920);
            };
            layOut.run();
            ((JodiDigitActivity.BidAdapter.BidViewHolder) bids.findViewHolderForAdapterPosition(0)).deleteButton.performClick();
            // 500 ms lets the removal's posted work finish before the list is laid out again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            layOut.run();
            // 47's row, bound at position 2, is now the second.
            JodiDigitActivity.BidAdapter.BidViewHolder row = (JodiDigitActivity.BidAdapter.BidViewHolder) bids.findViewHolderForAdapterPosition(1);
            assertEquals("47", row.digitText.getText().toString());
            // Deleting 47 as well leaves only 46, so the count text must read 1.
            row.deleteButton.performClick();
            assertEquals("1", ((android.widget.TextView) a.findViewById(R.id.bid_count_text)).getText().toString());
        }

        @Test
        public void jodiDigitBox() throws Exception {
            JodiDigitBoxActivity a = openGame("Jodi Digit BOX", JodiDigitBoxActivity.class);
            RecyclerView grid = a.findViewById(R.id.digit_grid_recycler);
            ((JodiDigitBoxActivity.DigitAdapter.DigitViewHolder) holder(grid, 7)).pointsInput.setText("30");
            submitAndConfirm(a);
            assertPlaced(30, 1, "07", "jodi", "CLOSE");
        }

        @Test
        public void jodiDigitBoxSendsAsciiNumbersInMarathi() throws Exception {
            // The default locale is saved so the finally block can put it back, and later tests do
            // not run under the Marathi choice.
            java.util.Locale before = java.util.Locale.getDefault();
            // The language is chosen before the screen opens. The bid must still reach the backend
            // as the ASCII "07".
            LocaleHelper.saveLanguage(app, "Marathi", "mr");
            try {
                JodiDigitBoxActivity a = openGame("Jodi Digit BOX", JodiDigitBoxActivity.class);
                RecyclerView grid = a.findViewById(R.id.digit_grid_recycler);
                ((JodiDigitBoxActivity.DigitAdapter.DigitViewHolder) holder(grid, 7)).pointsInput.setText("30");
                submitAndConfirm(a);
                assertPlaced(30, 1, "07", "jodi", "CLOSE");
            } finally {
                java.util.Locale.setDefault(before);
            }
        }

        @Test
        public void singlePanaBox() throws Exception {
            SinglePanaBoxActivity a = openGame("Single Pana BOX", SinglePanaBoxActivity.class);
            RecyclerView groups = a.findViewById(R.id.group_headers_recycler);
            ((SinglePanaBoxActivity.GroupHeaderAdapter.GroupHeaderViewHolder) holder(groups, 1)).button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the group change settles
            RecyclerView grid = a.findViewById(R.id.digit_grid_recycler);
            ((SinglePanaBoxActivity.DigitInputAdapter.DigitInputViewHolder) holder(grid, 0)).pointsInput.setText("40"); // 128
            submitAndConfirm(a);
            assertPlaced(40, 1, "128", "single_pana", "OPEN");
        }

        @Test
        public void triplePanaBox() throws Exception {
            TriplePanaBoxActivity a = openGame("Triple Pana BOX", TriplePanaBoxActivity.class);
            RecyclerView grid = a.findViewById(R.id.digit_grid_recycler);
            ((TriplePanaBoxActivity.DigitAdapter.DigitViewHolder) holder(grid, 0)).pointsInput.setText("50"); // 000
            submitAndConfirm(a);
            assertPlaced(50, 1, "000", "triple_pana", "OPEN");
        }
    }

    /** The setup the tests share: a stub backend, a logged-in user with START points, an open KALYAN. */
    abstract static class Base {
        static StubBackend stub;
        Context app;
        String mobile;
        String token;
        int userId;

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

            // Before KALYAN's open time (03:45 PM), so both halves are taken.
            stub.setTime("09:00");
            mobile = TestStub.newMobile("7");
            // The token and the parsed user id are kept for the bet-history query in assertPlaced.
            token = TestStub.logIn(stub, app, "Game Tester", mobile, START);
            userId = Integer.parseInt(AuthManager.getInstance(app).getUserId());
            JSONArray data = new JSONArray()
                    .put(new JSONObject().put("data_key", "min_single_bet_amount").put("data", "10"))
                    .put(new JSONObject().put("data_key", "max_single_bet_amount").put("data", "10000"));
            // The same min 10 and max 10000 as in BettingTest, so 10 points a bid is allowed.
            AppConfig.getInstance(app).updateConfigData(new JSONObject().put("data", data));
        }

        /** Opens KALYAN's game list as the home screen does, taps the game's card and opens what it starts. */
        <T extends Activity> T openGame(String title, Class<T> screen) {
            Intent market = new Intent(app, PanelListActivity.class)
                    .putExtra("market_name", "KALYAN").putExtra("game_type", "main")
                    .putExtra("is_open", "1").putExtra("is_close", "1")
                    .putExtra("open_time", "03:45 PM").putExtra("close_time", "05:45 PM");
            PanelListActivity list = Robolectric.buildActivity(PanelListActivity.class, market).setup().get();
            RecyclerView cards = list.findViewById(R.id.panel_list_recycler);
            PanelListActivity.PanelCardAdapter adapter = (PanelListActivity.PanelCardAdapter) cards.getAdapter();
            int position = -1;
            // The loop keeps the last card whose name equals the title. If no card matches,
            // position stays -1 and the assertion fails.
            for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.items.get(i).name.equals(title)) position = i;
            assertTrue(title + " is listed", position >= 0);
            // Clicks the itemView of a freshly bound holder, which runs whatever click listener
            // the adapter set while binding.
            holder(cards, position).itemView.performClick();
            Intent started = shadowOf(list).getNextStartedActivity();
            assertNotNull(title + " opens a screen", started);
            assertEquals(screen.getName(), started.getComponent().getClassName());
            // Building from the started intent hands the screen the market extras that the list
            // passed on.
            return Robolectric.buildActivity(screen, started).setup().get();
        }

        /** The row the list's own adapter makes and binds for a position. */
        @SuppressWarnings("unchecked")
        static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
            // The adapter creates and binds the holder, but it is never attached to the list, so
            // no layout pass is needed. Each call makes a new holder, and text typed into it
            // reaches only the listeners that binding set.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(h, position);
            return h;
        }

        /** Taps an item of the list dialog on top. */
        static void pick(String item) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = dialog.getListView();
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                // Items are matched by their String.valueOf text. performItemClick with a null
                // view runs the list's item click listener for that position.
                if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                    items.performItemClick(null, i, i);
                    return;
                }
            }
            // fail throws, so a missing item ends the test here.
            fail("no " + item + " to pick");
        }

        static void submitAndConfirm(Activity a) {
            a.findViewById(R.id.submit_button).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            // Unlike BettingTest's helper, this one does not idle the looper; the wait in
            // assertPlaced lets the button's message and the request run.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        /** The wallet dropped by the points, and the backend holds the bids with this one among them. */
        void assertPlaced(int points, int bids, String number, String game, String session) throws Exception {
            // The wait ends once the wallet differs from START, that is, once the submission has
            // been charged.
            idleUntil(() -> stub.wallet(mobile) != START);
            assertEquals(START - points, stub.wallet(mobile), 0.001);
            // Page 1 of up to 100 rows of "main" games. The user is new, so these are all of its
            // bids, at most 64 in the table.
            JSONObject history = call(cb -> ApiService.getInstance(app).getBetHistory(token, userId, 1, 100, "main", null, null, null, cb));
            JSONArray rows = history.getJSONArray("data");
            // The history must hold exactly as many rows as entries were made.
            assertEquals(bids, rows.length());
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Rows for other numbers of the same batch are skipped. The first row with the
                // given number is checked, and the return ends the test there.
                if (!number.equals(row.getString("number"))) continue;
                assertEquals("KALYAN", row.getString("market"));
                assertEquals(game, row.getString("game"));
                assertEquals(session, row.getString("session"));
                return;
            }
            fail("no bid on " + number + " in " + rows);
        }
    }
}
