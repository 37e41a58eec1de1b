/*
 * Exercises the app's information screens in Robolectric against one StubBackend shared by the
 * whole class. Most tests first ask the backend directly through ApiService, via TestStub.callOk,
 * for what a screen should show. They then build the activity, idle the main Looper until its list
 * or text has filled, and compare the view with that answer. A screen that opens another is
 * checked through the Intent Robolectric records as the next started activity. Before each test
 * the app singletons are reset, the stub clock is set, and a new user is created and logged in, so
 * the backend process is the only state tests share.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

/** The info screens (chart, starline/jackpot hubs, notifications, rules, rates, refer, policies, settings) against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    /**
     * Started in startBackend and stopped in stopBackend; every test creates its own user on it.
     */
    private static StubBackend stub;
    private Context app;
    /**
     * Session token of the user created in logIn; direct ApiService calls use it, and it is stored
     * in AuthManager so the activities send the same one.
     */
    private String token;

    @BeforeClass
    public static void startBackend() {
        // TestStub.start sets the base-URL system property, which must happen before ApiService is
        // first loaded.
        stub = TestStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        // The null check covers a failed startBackend, so stopping cannot throw and hide the
        // original error.
        if (stub != null) stub.stop();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Drops singletons that still hold an earlier test's Context and gives the device a
        // validated network, without which ApiService sends no requests.
        TestStub.resetApp(app);
        // Before the first starline and jackpot slot, so every slot takes bids.
        stub.setTime("09:00");

        // A ten-digit number starting with 8 derived from nanoTime, so each test registers a
        // different user on the shared backend.
        String mobile = TestStub.newMobile("8");
        // The user starts with 500 in the stub wallet; createUser returns the session token.
        token = stub.createUser("Pages Tester", mobile, "secret12", 500);
        // Stores the session the activities read, with user id "1" as given here.
        AuthManager.getInstance(app).saveSession(token, "1", "Pages Tester", mobile);
    }

    @Test
    public void marketChartListsMarketsAndOpensChart() throws Exception {
        // The expected market list, fetched apart from the screen's own request.
        JSONObject markets = TestStub.callOk(cb -> ApiService.getInstance(app).getMarketList(token, cb));
        String first = markets.getJSONArray("markets").getString(0);

        MarketChartActivity chart = Robolectric.buildActivity(MarketChartActivity.class).setup().get();
        RecyclerView list = chart.findViewById(R.id.list_markets);
        // The adapter fills only after the screen's request answers on the main Looper; idleUntil
        // runs the Looper until then and fails after 10 s.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(markets.getJSONArray("markets").length(), list.getAdapter().getItemCount());

        // bind builds and binds a holder directly, so row contents can be read without a layout
        // pass.
        RecyclerView.ViewHolder row = bind(list, 0);
        assertEquals(first, ((TextView) row.itemView.findViewById(R.id.market_name)).getText().toString());
        row.itemView.findViewById(R.id.btn_panel).performClick();
        // getNextStartedActivity consumes the recorded intent, so it can be read only once.
        Intent started = shadowOf(chart).getNextStartedActivity();
        assertEquals(ChartWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").contains("/results/panel/"));

        // Starting the chart screen with the very intent the list produced checks that it loads
        // that exact URL; the WebView shadow records the URL without any network.
        ChartWebViewActivity page = Robolectric.buildActivity(ChartWebViewActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.chart_web_view);
        assertEquals(started.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void starlineListsSlotsAndOpensPanelList() throws Exception {
        // The starline and jackpot hubs share checkHub; the answer fetched here is what the hub
        // should list.
        checkHub(MainStarlineActivity.class, TestStub.callOk(cb -> ApiService.getInstance(app).getStarline(token, cb)), "starline");
    }

    @Test
    public void jackpotListsSlotsAndOpensPanelList() throws Exception {
        checkHub(MainJackpotActivity.class, TestStub.callOk(cb -> ApiService.getInstance(app).getJackpot(token, cb)), "jackpot");
    }

    @Test
    public void closedSlotOpensNothing() throws Exception {
        // 23:00 is past the slots, unlike the 09:00 set in logIn, so clicking a slot must start
        // nothing and show the closed toast instead.
        stub.setTime("23:00");
        MainStarlineActivity hub = Robolectric.buildActivity(MainStarlineActivity.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        bind(list, 0).itemView.performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Betting is closed for"));
    }

    /**
     * Compares the hub's row count with the answer's data array and row 0's title with the first
     * slot's market. It then clicks that row and checks that PanelListActivity receives the game
     * type and each slot field as a string extra equal to getString of the same key.
     */
    private void checkHub(Class<? extends Activity> type, JSONObject answer, String gameType) throws Exception {
        JSONObject slot = answer.getJSONArray("data").getJSONObject(0);
        // Typed as Activity so one helper serves both hub classes; both must use the recyclerview
        // id.
        Activity hub = Robolectric.buildActivity(type).setup().get();
        RecyclerView list = hub.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(answer.getJSONArray("data").length(), list.getAdapter().getItemCount());

        RecyclerView.ViewHolder row = bind(list, 0);
        assertEquals(slot.getString("market"), ((TextView) row.itemView.findViewById(R.id.row_title)).getText().toString());
        // The whole row is the click target here, not a button inside it.
        row.itemView.performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(PanelListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(gameType, started.getStringExtra("game_type"));
        assertEquals(slot.getString("market"), started.getStringExtra("market_name"));
        assertEquals(slot.getString("is_open"), started.getStringExtra("is_open"));
        assertEquals(slot.getString("is_close"), started.getStringExtra("is_close"));
        assertEquals(slot.getString("open_time"), started.getStringExtra("open_time"));
        assertEquals(slot.getString("close_time"), started.getStringExtra("close_time"));
    }

    @Test
    public void bellListsNotifications() throws Exception {
        // The screen is built before the expected answer is fetched; the list is awaited first, so
        // both reflect the same stub data.
        BellNotificationsActivity bell = Robolectric.buildActivity(BellNotificationsActivity.class).setup().get();
        RecyclerView list = bell.findViewById(R.id.notifications_recycler);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        JSONObject answer = TestStub.callOk(cb -> ApiService.getInstance(app).getBellNotifications(token, cb));
        assertEquals(answer.getJSONArray("data").length(), list.getAdapter().getItemCount());
        // Only row 0's title is compared, against the first notification's title.
        assertEquals(answer.getJSONArray("data").getJSONObject(0).getString("title"),
                ((TextView) bind(list, 0).itemView.findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void gameRulesShowBackendText() throws Exception {
        // The rules are the plain string under "data".
        String rules = TestStub.callOk(cb -> ApiService.getInstance(app).getGameRules(token, cb)).getString("data");
        GameRulesActivity screen = Robolectric.buildActivity(GameRulesActivity.class).setup().get();
        TextView text = screen.findViewById(R.id.rules_text);
        // The text view starts with other content, so the wait is for an exact match, not just a
        // non-empty text.
        idleUntil(() -> rules.equals(text.getText().toString()));
        assertEquals(rules, text.getText().toString());
    }

    @Test
    public void rateTableShowsBackendRates() throws Exception {
        // Only the first rate entry is checked: its name goes in row_title and its text in
        // row_value.
        JSONObject first = TestStub.callOk(cb -> ApiService.getInstance(app).getRate(token, cb)).getJSONArray("data").getJSONObject(0);
        RateDataActivity screen = Robolectric.buildActivity(RateDataActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rates_recycler);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = bind(list, 0);
        assertEquals(first.getString("name"), ((TextView) row.itemView.findViewById(R.id.row_title)).getText().toString());
        assertEquals(first.getString("text"), ((TextView) row.itemView.findViewById(R.id.row_value)).getText().toString());
    }

    @Test
    public void referEarnShowsReferralCode() throws Exception {
        // The screen is expected to show the referral code upper-cased, so the expected value is
        // upper-cased too.
        String code = TestStub.callOk(cb -> ApiService.getInstance(app).getReferral(token, cb)).getString("data").toUpperCase();
        ReferEarnActivity screen = Robolectric.buildActivity(ReferEarnActivity.class).setup().get();
        TextView codeView = screen.findViewById(R.id.refer_code);
        idleUntil(() -> code.equals(codeView.getText().toString()));
        assertEquals(code, codeView.getText().toString());
    }

    @Test
    public void policiesShowContactFromConfig() throws Exception {
        // The config is loaded into AppConfig before the policy screens are built, because they
        // take the contact e-mail from AppConfig during setup.
        AppConfig.getInstance(app).updateConfigData(TestStub.callOk(cb -> ApiService.getInstance(app).getConfig(1, null, cb)));
        String email = AppConfig.getInstance(app).getContactEmail();
        // Without this check an empty e-mail would make both contains assertions pass trivially.
        assertTrue("config has a contact e-mail", email != null && !email.isEmpty());
        // No idling here: the test relies on the policy text being set during setup from the
        // cached config.
        TextView privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.policy_text);
        TextView terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get().findViewById(R.id.terms_text);
        assertTrue(privacy.getText().toString().contains(email));
        assertTrue(terms.getText().toString().contains(email));
    }

    @Test
    public void settingsSubmitsIdeaAndShowsServerMessage() throws Exception {
        // A direct submission returns the message the stub gives for ideas; the screen's
        // submission must toast that same message.
        String expected = TestStub.callOk(cb -> ApiService.getInstance(app).submitIdea(token, "first idea", cb)).getString("message");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.settings_idea)).setText("Add a dark theme");
        settings.findViewById(R.id.btn_submit_idea).performClick();
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // A successful submission clears the idea field.
        assertEquals("", ((EditText) settings.findViewById(R.id.settings_idea)).getText().toString());
    }

    @Test
    public void settingsNameOnlySaveKeepsEmail() throws Exception {
        // Gives the profile a known e-mail first, so the test can see whether a name-only save
        // keeps it.
        TestStub.callOk(cb -> ApiService.getInstance(app).updateProfile(token, "Pages Tester", "pages@test.example", cb));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText email = settings.findViewById(R.id.settings_email);
        // Waits until the screen has loaded the profile; saving earlier could send an empty
        // e-mail.
        idleUntil(() -> "pages@test.example".equals(email.getText().toString()));
        ((EditText) settings.findViewById(R.id.settings_name)).setText("Renamed Tester");
        settings.findViewById(R.id.btn_save_profile).performClick();
        idleUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // getHome2Data with empty arguments returns the profile as the backend now holds it.
        JSONObject user = TestStub.callOk(cb -> ApiService.getInstance(app).getHome2Data(token, "", "", cb)).getJSONObject("user");
        assertEquals("Renamed Tester", user.getString("name"));
        // The e-mail survives a save that changed only the name.
        assertEquals("pages@test.example", user.getString("email"));
    }

    @Test
    public void bugReportReachesTheBackend() throws Exception {
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.input_description)).setText("Wallet shows the old balance");
        report.findViewById(R.id.btn_submit).performClick();
        // The bug-report screen finishes itself after a successful submission.
        idleUntil(report::isFinishing);
        // Bug reports land in the stub's ideas list; endsWith allows the stored entry to carry a
        // prefix before the description.
        List<String> ideas = stub.ideas();
        assertTrue(ideas.get(ideas.size() - 1).endsWith("Wallet shows the old balance"));
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        // The unchecked cast lets createViewHolder and bindViewHolder accept the generic holder;
        // the holder is never attached to the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }
}
