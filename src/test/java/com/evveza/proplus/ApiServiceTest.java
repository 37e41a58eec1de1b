/*
 * Drives ApiService's requests through their callbacks against a stub backend that is started once
 * for the class. The stub's own records, such as a user's wallet, the last OTP sent and ended
 * sessions, serve as a second witness to each reply. Before each test, setUp resets the app state,
 * sets the stub's clock to 09:00 and makes a new mobile number. Each test then registers or logs
 * in its own user with a wallet it chooses. Where money moves, a test checks the JSON reply and
 * also the wallet the stub holds.
 */
package com.evveza.proplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evveza.proplus.TestStub.call;

import android.content.Context;
import backend.StubBackend;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ApiService's calls, as the screens make them, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    /**
     * Shared by every test of the class: startBackend starts it, and stopBackend stops it only if
     * it was started. Users from earlier tests stay in it, and each test asks TestStub.newMobile
     * for a number of its own.
     */
    private static StubBackend stub;
    private ApiService api;
    private String mobile;

    @BeforeClass public static void startBackend() { stub = TestStub.start(); }

    @AfterClass public static void stopBackend() { if (stub != null) stub.stop(); }

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        TestStub.resetApp(app);
        // At 09:00 an OPEN bid on KALYAN is taken, which the bidding tests rely on;
        // refusalsCarryTheServersReason moves the clock to 23:00 to get the opposite.
        stub.setTime("09:00");
        api = ApiService.getInstance(app);
        mobile = TestStub.newMobile("6");
    }

    @Test
    public void hostRootIsTheStubsRoot() {
        // getHostRoot has no trailing slash, so one is appended before it is compared with the
        // stub's root.
        assertEquals(stub.root(), ApiService.getHostRoot() + "/");
    }

    @Test
    public void registerThenLoginGivesAWorkingSession() {
        JSONObject reg = call(cb -> api.register("Api Tester", "", mobile, "secret12", "", "dev-1", "robolectric", cb));
        assertTrue(reg.toString(), LoginActivity.isSuccess(reg));
        JSONObject login = call(cb -> api.login(mobile, "secret12", "dev-1", "robolectric", cb));
        assertTrue(login.toString(), LoginActivity.isSuccess(login));
        String token = LoginActivity.field(login, "session_token", "session", "token");
        assertFalse(token.isEmpty());
        // A newly registered user holds 0. The -1 default makes a missing wallet field fail the
        // check instead of passing as zero.
        assertEquals(0.0, call(cb -> api.getHome(token, "", 0, 0.0, cb)).optDouble("wallet", -1), 0.001);
    }

    @Test
    public void bidLowersWalletAndShowsInBetHistory() {
        String token = logIn(1000);
        JSONObject bid = call(cb -> api.placeBet("5", "50", "KALYAN", token, "OPEN", null, cb));
        assertTrue(bid.toString(), bid.optBoolean("success"));
        // Worked: a wallet of 1000 less a 50-point bid leaves 950, both in the stub and in the
        // home reply.
        assertEquals(950.0, stub.wallet(mobile), 0.001);
        assertEquals(950.0, call(cb -> api.getHome(token, "", 0, 0.0, cb)).optDouble("wallet"), 0.001);
        // The user is new, so the first row of page 1 (20 rows a page, no filters) is this one
        // bid.
        JSONObject row = call(cb -> api.getBetHistory(token, userId(), 1, 20, null, null, null, null, cb)).optJSONArray("data").optJSONObject(0);
        assertEquals("5", row.optString("number"));
        assertEquals("KALYAN", row.optString("market"));
        assertEquals(50, row.optInt("points"));
    }

    @Test
    public void withdrawalLowersWalletAndShowsInRequests() {
        String token = logIn(1000);
        // The withdraw details need an OTP. The stub records the code it sends, and lastOtp reads
        // it back for updateWithdrawDetails.
        call(cb -> api.sendWithdrawDetailsOTP(mobile, cb));
        String otp = stub.lastOtp(mobile);
        assertTrue(call(cb -> api.updateWithdrawDetails(token, userId(), otp, "tester@upi", "", "", "", "", "", "", "", "", cb)).optBoolean("success"));
        JSONObject out = call(cb -> api.createWithdrawRequest(token, userId(), 600, cb));
        assertTrue(out.toString(), out.optBoolean("success"));
        // 1000 less the 600 asked for leaves 400 at once, although the request itself stays
        // pending.
        assertEquals(400.0, stub.wallet(mobile), 0.001);
        assertEquals(400.0, call(cb -> api.getHome2Data(token, "", "", cb)).optDouble("wallet"), 0.001);
        JSONObject row = call(cb -> api.getWithdrawHistory(token, userId(), cb)).optJSONArray("data").optJSONObject(0);
        // The check uses contains, so any form of the amount that holds 600 passes.
        assertTrue(row.toString(), row.optString("amount").contains("600"));
        assertEquals("pending", row.optString("status"));
    }

    @Test
    public void manualDepositShowsPendingInPaymentRequests() {
        String token = logIn(0);
        JSONObject made = call(cb -> api.createPaymentRequest(token, 500, "upi", "UTR987654321", "", "", cb));
        assertTrue(made.toString(), made.optBoolean("success"));
        JSONObject row = call(cb -> api.getPaymentRequests(token, String.valueOf(userId()), cb)).optJSONArray("data").optJSONObject(0);
        assertEquals("500", row.optString("amount"));
        assertEquals("pending", row.optString("status"));
        // A manual deposit only records a pending request; the wallet stays at 0.
        assertEquals(0.0, stub.wallet(mobile), 0.001);
    }

    @Test
    public void refusalsCarryTheServersReason() {
        String token = logIn(1000);
        JSONObject badPassword = call(cb -> api.login(mobile, "wrong-pass", "dev-1", "robolectric", cb));
        assertFalse(LoginActivity.isSuccess(badPassword));
        assertEquals("Incorrect password", LoginActivity.messageOf(badPassword, ""));

        // 5000 points against a wallet of 1000 trips the balance check.
        JSONObject broke = call(cb -> api.placeBet("5", "5000", "KALYAN", token, "OPEN", null, cb));
        assertFalse(broke.optBoolean("success"));
        assertTrue(broke.optString("error"), broke.optString("error").startsWith("Insufficient balance"));

        // At 23:00 the same 50-point bid that passes at 09:00 is refused. The wallet check after
        // it shows that neither refusal took any money.
        stub.setTime("23:00");
        JSONObject closed = call(cb -> api.placeBet("5", "50", "KALYAN", token, "OPEN", null, cb));
        assertFalse(closed.optBoolean("success"));
        assertTrue(closed.optString("error"), closed.optString("error").startsWith("Market closed"));
        assertEquals(1000.0, stub.wallet(mobile), 0.001);

        call(cb -> api.sendOtp(mobile, "login", cb));
        // Picks a code sure to differ from the one just sent: "111111" if the real code is
        // "000000", otherwise "000000".
        String wrong = "000000".equals(stub.lastOtp(mobile)) ? "111111" : "000000";
        JSONObject otp = call(cb -> api.verifyOtp(mobile, wrong, "login", cb));
        assertFalse(LoginActivity.isSuccess(otp));
        assertEquals("Invalid OTP", LoginActivity.messageOf(otp, ""));
        // A refused OTP must carry no session token under any of the three keys that field looks
        // under.
        assertEquals("", LoginActivity.field(otp, "session_token", "session", "token"));
    }

    @Test
    public void endedSessionGivesSessionExpiredError() {
        String token = logIn(1000);
        // The client still holds the token; only the stub forgets it.
        stub.endSession(token);
        JSONObject home = call(cb -> api.getHome(token, "", 0, 0.0, cb));
        assertEquals(SessionCheckListener.SESSION_EXPIRED, home.optString("onError"));
    }

    private String logIn(double wallet) {
        return TestStub.logIn(stub, RuntimeEnvironment.getApplication(), "Api Tester", mobile, wallet);
    }

    /**
     * AuthManager keeps the user id as a string after logIn. Requests that take an int need it
     * parsed, and parseInt throws NumberFormatException if no numeric id was saved.
     */
    private int userId() { return Integer.parseInt(AuthManager.getInstance(RuntimeEnvironment.getApplication()).getUserId()); }
}
