/*
 * Checks member pages under Robolectric: another member's page opened from their name in the
 * stream, one's own page reached through the drawer, and blocking and then unblocking a member
 * across MainActivity, the menu dialog and the blocked-users list opened from SettingsActivity.
 * Each test seeds the VersyBackend server through Member calls, builds the activity, then waits
 * with until for text in particular views. shownIn narrows the text to one view and returns an
 * empty string until that view exists, so waits keep idling instead of throwing. Block and unblock
 * are confirmed on the server through Member.blocked before the screens are checked.
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.chooseFromMenu;
import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.next;
import static com.pritanix.versyplus.jobs.VersySteps.pullToRefresh;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.slideDrawer;
import static com.pritanix.versyplus.jobs.VersySteps.until;

import android.app.Activity;
import android.view.View;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.SettingsActivity;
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
 * Users' pages: another member's and my own, and blocking a member from their page, from
 * MainActivity and Settings, with other members acting through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserJobsTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // Same order as the stream tests: clear the singleton's state, then stop the server.
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void anotherMembersPageShowsTheirHeaderAndCommunities() throws Exception {
        Member gus = new Member(backend, "Gus");
        // The header regex below expects these values in the order name, description, place, then
        // the site.
        gus.describe("trail runner", "gus.example.org", "Oslo");
        // Created before hiking so the page lists Chess first; Gus stays its only member, giving
        // "1 members", while Ivy's join makes hiking "2 members".
        gus.createCommunity("chess");
        String hiking = gus.createCommunity("hiking");
        gus.post(hiking, "summit at dawn");
        new Member(backend, "Ivy").signedInHere().join(hiking);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until("summit at dawn not shown", () -> shown(main).contains("summit at dawn"));
        // findViewById returns the first R.id.user_name in the tree, which here is the author name
        // on Gus's only post.
        click(main, R.id.user_name);
        until("no header", () -> shownIn(main, R.id.app_bar_layout).matches(".*Gus.*trail runner.*Oslo.*gus.example.org.*"));
        until("no communities", () -> shownIn(main, R.id.feed_list).matches(".*Chess.*1 members.*Hiking.*2 members.*"));
        // A community Kim creates and Gus joins after the page has loaded, so it can only show if
        // the refresh fetches the list again.
        gus.join(new Member(backend, "Kim").createCommunity("films"));
        // Calls the swipe layout's refresh listener directly, since no drag gesture is played
        // under Robolectric.
        pullToRefresh(main, R.id.base_feed_swipe_to_refresh);
        until("refresh kept the old communities", () -> shownIn(main, R.id.feed_list).contains("Films"));
    }

    @Test
    public void myFeedFromTheDrawerShowsMeAndMyPosts() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.post(ivy.createCommunity("hiking"), "my first climb");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The drawer opens with no slide, but its avatar row may be built later, hence the wait
        // before tapping it.
        slideDrawer(main, true);
        until("no avatar row", () -> main.findViewById(R.id.sidebar_avatar_layout_inner) != null);
        click(main, R.id.sidebar_avatar_layout_inner);
        // Closed with no slide as well, so the checks below do not wait on an animation.
        slideDrawer(main, false);
        until("no header", () -> shownIn(main, R.id.app_bar_layout).contains("Ivy"));
        until("my first climb not shown", () -> shownIn(main, R.id.feed_list).contains("my first climb"));
    }

    @Test
    public void blockFromTheirPageThenUnblockFromSettingsBlockedList() throws Exception {
        Member gus = new Member(backend, "Gus");
        String hiking = gus.createCommunity("hiking");
        gus.post(hiking, "summit at dawn");
        final Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.join(hiking);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until("summit at dawn not shown", () -> shown(main).contains("summit at dawn"));
        click(main, R.id.user_name);
        until("no user page", () -> shownIn(main, R.id.app_bar_layout).contains("Gus"));
        // chooseFromMenu reads the latest dialog, so this tap must be the one that opens the menu
        // on Gus's page.
        click(main, R.id.edit_profile);
        chooseFromMenu("Block user");
        // Blocking asks again in a second dialog; its yes button is pressed directly on the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        // The block counts only once Ivy's blocked list on the server holds Gus's id.
        until("not blocked on the server", () -> ivy.blocked().contains(gus.id));

        // Built as a separate activity that shares the same server and singleton state, rather
        // than reached from MainActivity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        click(settings, R.id.setting_managed_blocked_users);
        // The blocked-users screen is started by an Intent; next waits for that Intent and builds
        // the activity from it.
        final Activity blocked = next(settings);
        until("Gus not listed", () -> shown(blocked).contains("Gus"));
        click(blocked, R.id.block_status_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        // The server list must empty first; only then is the screen expected to drop Gus.
        until("not unblocked on the server", () -> ivy.blocked().isEmpty());
        until("Gus still listed", () -> !shown(blocked).contains("Gus"));
    }

    /** The texts shown under the view of the id, none while there is no such view. */
    private static String shownIn(MainActivity main, int id) {
        View view = main.findViewById(id);
        return view != null ? shown(view) : "";
    }
}
