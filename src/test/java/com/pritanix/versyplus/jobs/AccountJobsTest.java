/*
 * Drives the sign-in, sign-up, password reset and sign-out screens end to end against a
 * VersyBackend started for each test. Each test resets UserHelper so no earlier user carries over.
 * It operates the real activities through the VersySteps helpers: click and type act on views,
 * until polls a condition, next returns the activity started next, and shown gives the screen's
 * text. It then checks the screen, the backend's confirmation and reset tokens, UserHelper and the
 * stored preferences. Member creates other accounts directly on the backend, and signedInHere
 * makes one the app's current user.
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.next;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.type;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.activities.InterstitialActivity;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.SettingsActivity;
import com.pritanix.versyplus.activities.SignInActivity;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.versy.VersyBackend;

/**
 * Signing in and out, from SignInActivity's pages and the settings row,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        // Started on a fixed port and stopped in tearDown, so every test gets a fresh server.
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
        // UserHelper is a singleton; without this reset a user signed in by an earlier test would
        // still count as authenticated.
        UserHelper.getInstance().reset();
    }

    @After
    public void tearDown() {
        // ServiceManager's singletons would otherwise keep this test's services and caches into
        // the next test.
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void signUpByEmailThenConfirmWithTheMailedCode() throws Exception {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window, so clicks and layout behave as on screen.
        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
        click(activity, R.id.sign_up_email_button);
        type(activity, R.id.sign_up_name, "Ada");
        type(activity, R.id.sign_up_email, "ada@example.org");
        type(activity, R.id.sign_up_password, "secret1");
        click(activity, R.id.sign_up_button);
        final ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.sign_in_flipper);
        // The flipper keeps every page; only the current page holding the code field shows that
        // the confirmation step was reached.
        until("no confirmation page", () -> pages.getCurrentView().findViewById(R.id.confirm_email_code) != null);

        type(activity, R.id.confirm_email_code, "not-the-code");
        click(activity, R.id.confirm_email_button);
        until("no refusal shown", () -> shown(activity).contains(activity.getString(R.string.confirmation_code_not_accepted)));
        // The backend still holds a token for the address, so the wrong code was refused on the
        // server too, not just on screen.
        assertNotNull("the address is not confirmed yet", backend.confirmationToken("ada@example.org"));

        // The token the backend mailed is the code the user would type.
        type(activity, R.id.confirm_email_code, backend.confirmationToken("ada@example.org"));
        click(activity, R.id.confirm_email_button);
        Activity main = next(activity);

        // A null token means the server has marked the address confirmed.
        assertNull("the address is confirmed on the server", backend.confirmationToken("ada@example.org"));
        assertEquals("ada@example.org", UserHelper.getInstance().getUser().getEmailAddress());
        // a new user goes on to pick their first communities
        assertEquals(MainActivity.class, main.getClass());
        // shown(main) is the failure message, so a failing run prints what was on screen.
        assertTrue(shown(main), shown(main).contains(main.getString(R.string.interests)));
    }

    @Test
    public void signedInUserFollowingTooFewCommunitiesIsSentToPickThem() throws Exception {
        VersySteps.signUp("Ben");

        // A user already signed up still lands on SignInActivity first; that activity moves on by
        // itself to MainActivity.
        Activity signIn = VersyHost.launch();
        assertEquals(SignInActivity.class, signIn.getClass());
        Activity main = next(signIn);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(shown(main), shown(main).contains(main.getString(R.string.interests)));
    }

    @Test
    public void logInByEmailWaitsForTheCommunitiesThenShowsTheirStream() throws Exception {
        // The backend gets a user with a community and a post, so the stream has a known line to
        // wait for.
        Member bea = new Member(backend, "Bea");
        bea.post(bea.createCommunity("kayaking"), "river trip on sunday");

        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
        click(activity, R.id.log_in_email_button);
        type(activity, R.id.log_in_email, bea.email);
        // The password Member accounts are made with; the reset test below relies on the same one.
        type(activity, R.id.log_in_password, "secret1");
        click(activity, R.id.log_in_button);
        // E-mail log-in goes through InterstitialActivity before the main screen;
        // next(interstitial) waits for it to move on.
        Activity interstitial = next(activity);
        assertEquals(InterstitialActivity.class, interstitial.getClass());

        final Activity main = next(interstitial);
        assertEquals(bea.id, UserHelper.getInstance().getId());
        until("river trip on sunday not shown", () -> shown(main).contains("river trip on sunday"));
    }

    @Test
    public void logInTellsAWrongPasswordAndAsksAnUnconfirmedUserForTheMailedCode() throws Exception {
        new Member(backend, "Eve");
        // Made through the app's sign-up and never confirmed; the reset afterwards signs the app
        // out, so log-in starts from scratch.
        VersySteps.signUp("Fay");
        UserHelper.getInstance().reset();

        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
        click(activity, R.id.log_in_email_button);
        type(activity, R.id.log_in_email, "eve@example.org");
        type(activity, R.id.log_in_password, "wrong-secret");
        click(activity, R.id.log_in_button);
        until("no reason shown", () -> shown(activity).contains(activity.getString(R.string.no_matching_registration)));
        // A refused password must leave no authenticated user behind.
        assertFalse(UserHelper.getInstance().isUserAuthenticated());

        type(activity, R.id.log_in_email, "Fay@example.org");
        type(activity, R.id.log_in_password, "secret1");
        click(activity, R.id.log_in_button);
        final ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.sign_in_flipper);
        until("no confirmation page", () -> pages.getCurrentView().findViewById(R.id.confirm_email_code) != null);
        // An unconfirmed account stays on the sign-in activity, now showing the code page, rather
        // than moving on.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetPasswordWithTheMailedCodeSetsTheNewPasswordAndSignsIn() throws Exception {
        Member cid = new Member(backend, "Cid");
        cid.createCommunity("chess");

        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
        click(activity, R.id.log_in_email_button);
        type(activity, R.id.log_in_email, cid.email);
        click(activity, R.id.forgot_password_button);
        click(activity, R.id.reset_request_button);
        // The reset request reaches the backend, which then holds a reset token for the address.
        until("no reset requested", () -> shown(activity).contains(activity.getString(R.string.reset_password_requested)));

        type(activity, R.id.reset_code, backend.resetToken(cid.email));
        type(activity, R.id.reset_new_password, "fresh-secret");
        click(activity, R.id.reset_password_button);
        assertEquals(InterstitialActivity.class, next(activity).getClass());
        assertEquals(cid.id, UserHelper.getInstance().getId());
        // The new password logs in and the old one no longer does, so the reset changed the
        // password on the server.
        assertTrue(Member.canLogIn(cid.email, "fresh-secret"));
        assertFalse(Member.canLogIn(cid.email, "secret1"));
    }

    /** Google and Twitter sign-in cannot be had here: the app says so and e-mail sign-in still works. */
    @Test
    public void googleAndTwitterSignInAreReportedUnavailable() throws Exception {
        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
        click(activity, R.id.google_sign_in_button);
        until("no Google message", () -> shown(activity).contains(activity.getString(R.string.google_sign_in_failed)));
        click(activity, R.id.twitter_sign_in_button);
        until("no Twitter message", () -> shown(activity).contains(activity.getString(R.string.twitter_sign_in_failed)));

        // Neither failure closes the activity or signs anyone in.
        assertFalse(activity.isFinishing());
        assertFalse(UserHelper.getInstance().isUserAuthenticated());
        click(activity, R.id.log_in_email_button);
        final ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.sign_in_flipper);
        // The e-mail log-in page still opens after both failures.
        assertNotNull(pages.getCurrentView().findViewById(R.id.log_in_button));
    }

    @Test
    public void signOutFromTheSettingsRowForgetsTheUserAndShowsSignIn() throws Exception {
        VersySteps.signUp("Dee");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        click(settings, R.id.setting_logout);
        // Sign-out asks first; only the dialog's yes button signs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();

        assertFalse(UserHelper.getInstance().isUserAuthenticated());
        // The signed-in user is cleared from the stored preferences as well as from UserHelper.
        assertNull(PreferenceUtils.getUser());
        Activity next = next(settings);
        assertEquals(SignInActivity.class, next.getClass());
        assertTrue(settings.isFinishing());
    }

    /** Pages kept for the user who signed out must not be shown to the next one. */
    @Test
    public void signOutFromTheDrawerLeavesNoStreamForTheNextUser() throws Exception {
        Member gus = new Member(backend, "Gus").signedInHere();
        gus.post(gus.createCommunity("hiking"), "summit at dawn");
        final MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until("summit at dawn not shown", () -> shown(first).contains("summit at dawn"));
        // Calls the drawer's log-out action directly and then confirms the same dialog as the
        // settings row.
        first.logOutClicked();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(SignInActivity.class, next(first).getClass());

        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.post(ivy.createCommunity("chess"), "opening trap");
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until("opening trap not shown", () -> shown(second).contains("opening trap"));
        // The screen text is the failure message; finding the first user's post here means cached
        // stream pages survived the sign-out.
        assertFalse(shown(second), shown(second).contains("summit at dawn"));
    }
}
