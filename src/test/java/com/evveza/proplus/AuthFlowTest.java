/*
 * Drives the real account screens under Robolectric against a stub backend started once for the
 * class: SplashActivity's routing, signup with OTP, login, forgotten password, M-PIN setup and
 * lock, and logout from Home's drawer. setUp wipes the app state, marks the build as release-keys
 * and sets the app's version to 1. Tests then seed what they need, either through the stub
 * directly (createUser, lastOtp) or by saving a session in AuthManager. Each step types into
 * EditTexts with setText and taps with performClick. It then waits, through startedBy or
 * idleUntil, until the asynchronous reply shows up as a started activity, a visible view or a
 * toast.
 */
package com.evveza.proplus;

import static com.evveza.proplus.TestStub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

/** The launcher's routing and the account screens, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {
    /**
     * Shared by every test. startBackend starts it, and stopBackend stops it only if startup got
     * that far; users from earlier tests stay in it.
     */
    private static StubBackend stub;
    private Application app;

    @BeforeClass
    public static void startBackend() {
        stub = TestStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        if (stub != null) stub.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestStub.resetApp(app);
        // A clean device on the version the backend calls latest.
        ShadowBuild.setTags("release-keys");
        // Robolectric's package manager hands this versionCode back for the app's own package.
        // returningFromTheUpdateLinkRoutesOn lowers it to 0 to get the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
    }

    @Test
    public void launcherRoutesNewUserToOnboardingAndLoggedInUserHome() throws Exception {
        // With nothing stored yet, the first launch goes to onboarding.
        assertEquals(OnboardingActivity.class.getName(), startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        // Onboarding is marked done, the notification permission granted and a session saved; with
        // these three set, the splash screen sends the user to Home.
        app.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String mobile = newMobile();
        String token = stub.createUser("Splash User", mobile, "pass1234", 0);
        // The token is the one the stub issued for this user. The user id "1" is saved exactly as
        // given.
        AuthManager.getInstance(app).saveSession(token, "1", "Splash User", mobile);
        assertEquals(HomeActivity.class.getName(), startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void returningFromTheUpdateLinkRoutesOn() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The update prompt appears asynchronously, so the test waits for the AlertDialog before
        // tapping its positive button.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda hand out the intent it polled. The positive button
        // must open a VIEW intent, the update link.
        idleUntil(() -> (opened[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // Takes the activity back through pause, stop and restart, as when the user comes back
        // from the link. On resume it must route on, here to onboarding, since the onboarding flag
        // is not set in this test.
        controller.pause().stop().restart().start().resume();
        assertEquals(OnboardingActivity.class.getName(), startedBy(controller.get()));
    }

    @Test
    public void signupThenLoginReachesHomeWithSessionStored() throws Exception {
        String mobile = newMobile();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.et_name, "New Player");
        type(signup, R.id.et_mobile, mobile);
        type(signup, R.id.et_password, "pass1234");
        type(signup, R.id.et_confirm_password, "pass1234");
        signup.findViewById(R.id.btn_send_otp).performClick();
        // The wait needs both the stub having recorded the code and the OTP field being shown,
        // before the code is typed into it.
        idleUntil(() -> stub.lastOtp(mobile) != null && signup.findViewById(R.id.layout_otp).getVisibility() == View.VISIBLE);
        type(signup, R.id.et_otp, stub.lastOtp(mobile));
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals(HomeActivity.class.getName(), startedBy(signup));

        // Logging out first means the session checked below is the one the login screen stores,
        // not the one signup left.
        AuthManager.getInstance(app).logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, "pass1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(HomeActivity.class.getName(), startedBy(login));
        AuthManager auth = AuthManager.getInstance(app);
        // The name was typed only at signup, so finding it after login shows that the login
        // reply's details are what AuthManager stores.
        assertTrue(auth.isLoggedIn() && auth.isSessionValid());
        assertEquals(mobile, auth.getMobileNumber());
        assertEquals("New Player", auth.getUserName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        String mobile = newMobile();
        stub.createUser("Careful User", mobile, "right123", 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, "wrong123");
        login.findViewById(R.id.btn_login).performClick();
        // The toast must show the server's own text, and no session may be saved.
        idleUntil(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void forgotPasswordResetsThroughOtp() throws Exception {
        String mobile = newMobile();
        stub.createUser("Forgetful User", mobile, "old12345", 0);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.et_mobile, mobile);
        forgot.findViewById(R.id.btn_send_otp).performClick();
        idleUntil(() -> forgot.findViewById(R.id.layout_otp).getVisibility() == View.VISIBLE);
        type(forgot, R.id.et_otp, stub.lastOtp(mobile));
        forgot.findViewById(R.id.btn_verify_otp).performClick();
        idleUntil(() -> forgot.findViewById(R.id.layout_new_password).getVisibility() == View.VISIBLE);
        type(forgot, R.id.et_new_password, "new12345");
        type(forgot, R.id.et_confirm_password, "new12345");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        assertEquals(HomeActivity.class.getName(), startedBy(forgot));
        // stub.login returns null for a refused password, so the new password must log in and the
        // old one must not.
        assertNotNull("the new password logs in", stub.login(mobile, "new12345"));
        assertEquals(null, stub.login(mobile, "old12345"));
    }

    @Test
    public void mpinSetThenLockAcceptsRightAndRefusesWrong() throws Exception {
        String mobile = newMobile();
        String token = stub.createUser("Pin User", mobile, "pass1234", 0);
        AuthManager.getInstance(app).saveSession(token, "1", "Pin User", mobile);
        MPinActivity mpin = Robolectric.buildActivity(MPinActivity.class).setup().get();
        TextView status = mpin.findViewById(R.id.tv_mpin_status);
        // The status text is read only after mpin_progress turns GONE, which the test takes as the
        // end of the status load.
        idleUntil(() -> mpin.findViewById(R.id.mpin_progress).getVisibility() == View.GONE);
        assertEquals(mpin.getString(R.string.auth_mpin_status_not_set), status.getText().toString());
        type(mpin, R.id.et_new_mpin, "4321");
        type(mpin, R.id.et_confirm_mpin, "4321");
        mpin.findViewById(R.id.btn_save_mpin).performClick();
        // isMpinEnabled turns true only once the save has been handled, so the wait depends on it.
        idleUntil(() -> AuthManager.getInstance(app).isMpinEnabled());
        assertTrue(AuthManager.getInstance(app).isMpinEnabled());

        // A new start of the app: Home sends the user to the lock screen first.
        AppConfig.getInstance(app).setMpinUnlocked(false);
        // Only create() is run, so the redirect to the lock screen must already have been issued
        // by the end of Home's onCreate.
        assertEquals(MpinLockActivity.class.getName(), startedBy(Robolectric.buildActivity(HomeActivity.class).create().get()));

        MpinLockActivity lock = Robolectric.buildActivity(MpinLockActivity.class).setup().get();
        TextView error = lock.findViewById(R.id.tv_mpin_error);
        type(lock, R.id.et_mpin, "1111");
        lock.findViewById(R.id.btn_unlock).performClick();
        // A wrong PIN must show the error view with "Incorrect M-PIN" and leave the unlocked flag
        // false.
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Incorrect M-PIN", error.getText().toString());
        assertFalse(AppConfig.getInstance(app).isMpinUnlocked());

        // The same lock screen still takes the right PIN after a wrong one; it then starts Home
        // and sets the flag.
        type(lock, R.id.et_mpin, "4321");
        lock.findViewById(R.id.btn_unlock).performClick();
        assertEquals(HomeActivity.class.getName(), startedBy(lock));
        assertTrue(AppConfig.getInstance(app).isMpinUnlocked());
    }

    @Test
    public void drawerLogoutClearsSessionAndReturnsToLogin() throws Exception {
        String mobile = newMobile();
        AuthManager.getInstance(app).saveSession(stub.createUser("Leaving User", mobile, "pass1234", 0), "1", "Leaving User", mobile);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Fires the drawer's logout item as a tap would, which must show a LogoutDialog.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog && dialog.isShowing());
        // Home may already have queued starts of its own. Draining them makes the next intent read
        // the one that logout starts.
        while (shadowOf(home).getNextStartedActivity() != null) { /* drop earlier starts */ }
        dialog.findViewById(R.id.btn_logout).performClick();

        assertFalse(AuthManager.getInstance(app).isLoggedIn());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Both flags must be present, checked through a mask so other flags may also be set.
        // Together they clear the task, so Back cannot return to Home.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, started.getFlags() & clearTask);
        assertTrue(home.isFinishing());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String newMobile() {
        return TestStub.newMobile("8");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Idles until the activity starts another one; returns that one's class name. */
    private static String startedBy(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so the result is the first
        // activity started since the last read. The array carries it out of the lambda.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // An intent started without a component would throw NullPointerException here rather than
        // fail an assertion.
        return started[0].getComponent().getClassName();
    }
}
