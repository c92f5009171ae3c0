package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.clickText;
import static com.pritanix.versyplus.jobs.VersySteps.next;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.type;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.activities.SettingsActivity;
import com.pritanix.versyplus.activities.SignInActivity;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserPrivate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stub.versy.VersyBackend;

/**
 * Settings: the profile, languages, video autoplay, About's pages and
 * deleting the account, from SettingsActivity's rows against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        // Same default port that Member's base URL targets.
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void editProfileSavesTheFieldsAvatarAndCover() throws Exception {
        Member ada = new Member(backend, "Ada").signedInHere();
        final Activity profile = fromSettings(R.id.setting_edit_profile_layout);
        type(profile, R.id.bio_display, "rows on sundays");
        type(profile, R.id.location_display, "Lisbon");
        type(profile, R.id.webaddress_display, "ada.example.org");
        Uri picture = VersyHost.galleryPicture("ada");
        click(profile, R.id.profile_pic);
        pickFromGallery(profile, picture);
        click(profile, R.id.change_cover_layout);
        pickFromGallery(profile, picture);
        // Save sits in the toolbar and is found by its text.
        clickText(profile.findViewById(R.id.edit_profile_tool_bar), profile.getString(R.string.action_save));
        // The screen only finishes after saving, so the server is read afterwards.
        until("the profile not saved", profile::isFinishing);

        IUserPrivate saved = ada.profile();
        assertEquals("rows on sundays", saved.getDescription());
        assertEquals("Lisbon", saved.getLocation());
        assertEquals("ada.example.org", saved.getWebSite());
        assertNotNull("no avatar", ModelUtils.getAvatar(saved));
        assertNotNull("no cover", ModelUtils.getBackground(saved));
        // The app's own stored copy of the user must change too, not just the server's.
        assertEquals("Lisbon", UserHelper.getInstance().getUser().getLocation());
    }

    @Test
    public void editProfileRefusesAnEmptyName() throws Exception {
        Member bo = new Member(backend, "Bo").signedInHere();
        final Activity profile = fromSettings(R.id.setting_edit_profile_layout);
        // A single space must count as an empty name.
        type(profile, R.id.user_name_display, " ");
        clickText(profile.findViewById(R.id.edit_profile_tool_bar), profile.getString(R.string.action_save));
        until("no reason shown", () -> shown(profile).contains(profile.getString(R.string.name_required)));
        // The refusal keeps the screen open and leaves the server's name as it was.
        assertFalse(profile.isFinishing());
        assertEquals("Bo", bo.profile().getDisplayName());
    }

    @Test
    public void languageChoiceIsSavedAndShownAgainAndTheLastOneStaysOn() throws Exception {
        final Member cy = new Member(backend, "Cy").signedInHere();
        // The account starts with English only, so turning French on saves en and then fr, in that
        // order.
        languageSwitch(fromSettings(R.id.setting_language), "French").performClick();
        until("French not saved", () -> cy.languages().equals(Arrays.asList("en", "fr")));

        // A new screen loads its switches from the server, so French must show as on.
        final Activity languages = fromSettings(R.id.setting_language);
        Switch french = languageSwitch(languages, "French");
        assertTrue("French not shown again", french.isChecked());
        languageSwitch(languages, "English").performClick();
        until("English not turned off", () -> cy.languages().equals(Arrays.asList("fr")));
        // Turning off the last language is refused: a reason shows, the switch stays on and the
        // server still holds only fr.
        french.performClick();
        until("no reason shown", () -> shown(languages).contains(languages.getString(R.string.language_error)));
        assertTrue(french.isChecked());
        assertEquals(Arrays.asList("fr"), cy.languages());
    }

    @Test
    public void videoAutoplaySwitchIsSavedAndShownAgain() throws Exception {
        final Member dot = new Member(backend, "Dot").signedInHere();
        Switch autoplay = (Switch) fromSettings(R.id.setting_video).findViewById(R.id.video_switch);
        // Autoplay starts on for a new account.
        assertTrue(autoplay.isChecked());
        autoplay.performClick();
        until("autoplay not turned off", () -> !dot.autoplay());
        // A new Settings screen reads the saved value and shows the switch off.
        assertFalse(((Switch) fromSettings(R.id.setting_video).findViewById(R.id.video_switch)).isChecked());
    }

    @Test
    public void aboutShowsThePrivacyAndTermsPagesOneAtATime() throws Exception {
        Activity about = fromSettings(R.id.setting_about_layout);
        WebView privacy = (WebView) about.findViewById(R.id.webView);
        WebView terms = (WebView) about.findViewById(R.id.webView2);
        click(about, R.id.privacy_layout);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals(about.getString(R.string.versy_privacy), shadowOf(privacy).getLastLoadedUrl());
        // Back hides the open page rather than leaving About.
        about.onBackPressed();
        assertEquals(View.GONE, privacy.getVisibility());
        assertFalse(about.isFinishing());

        click(about, R.id.terms_layout);
        assertEquals(View.VISIBLE, terms.getVisibility());
        // Opening terms leaves privacy hidden, so only one page shows at a time.
        assertEquals(View.GONE, privacy.getVisibility());
        assertEquals(about.getString(R.string.versy_terms), shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void deleteAccountSignsOutAndTheAccountCanNoLongerLogIn() throws Exception {
        Member eli = new Member(backend, "Eli").signedInHere();
        Activity delete = fromSettings(R.id.delete_account_layout);
        click(delete, R.id.delete_account_button);
        // A single tap leads straight to sign-in and clears the stored user.
        assertEquals(SignInActivity.class, next(delete).getClass());
        assertFalse(UserHelper.getInstance().isUserAuthenticated());
        assertFalse(Member.canLogIn(eli.email, "secret1"));
    }

    /** Opens Settings, taps the row and returns the screen it opens. */
    private static Activity fromSettings(int row) throws Exception {
        // Builds a new Settings screen on every call, so a second call reloads what was saved.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        click(settings, row);
        return next(settings);
    }

    /** On the profile's picture page, picks a new picture with the gallery tile. */
    private static void pickFromGallery(Activity profile, Uri picture) throws Exception {
        final RecyclerView grid = (RecyclerView) profile.findViewById(R.id.media_grid);
        // Position 1 of the media grid is the gallery tile; the wait gives the grid time to lay it
        // out.
        until("no gallery tile", () -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Hands the picture to the profile screen as the gallery's result.
        VersyHost.pickFromGallery(profile, picture);
        final ViewFlipper pages = (ViewFlipper) profile.findViewById(R.id.profile_view_flipper);
        // The flipper back on its first child means the picture page has closed with the picture
        // taken.
        until("the picture not taken", () -> pages.getDisplayedChild() == 0);
    }

    /** The switch in the row of the named language, once the list shows it. */
    private static Switch languageSwitch(Activity languages, final String name) throws Exception {
        final ViewGroup list = (ViewGroup) languages.findViewById(R.id.language_layout);
        // The lambda cannot assign a local variable, so the match is passed out through this
        // holder.
        final AtomicReference<Switch> found = new AtomicReference<Switch>();
        until(name + " not listed", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows are matched by their shown name, and the scan repeats on each poll until a
                // row is found; when several match, the last one wins.
                if (name.contentEquals(((TextView) row.findViewById(R.id.language_name)).getText())) {
                    found.set((Switch) row.findViewById(R.id.language_switch));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }
}
