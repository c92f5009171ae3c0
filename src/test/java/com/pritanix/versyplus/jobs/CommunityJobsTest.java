/*
 * Exercises MainActivity and CreateCommunityActivity under Robolectric against a local backend
 * that each test starts and stops, with Member objects seeding other users' communities, posts,
 * likes and joins before the screen is built. Each test builds the activity only after seeding,
 * then drives it through the VersySteps helpers, polling with until for shown text, and finally
 * checks the result both on screen and on the server through Member queries. Community ids follow
 * the "category:" plus lower-cased name form. State shared across tests lives in the
 * ServiceManager singleton and TutorialPopup's static flag, and both are cleared explicitly.
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.clickLink;
import static com.pritanix.versyplus.jobs.VersySteps.clickText;
import static com.pritanix.versyplus.jobs.VersySteps.next;
import static com.pritanix.versyplus.jobs.VersySteps.pickCover;
import static com.pritanix.versyplus.jobs.VersySteps.returned;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.slideDrawer;
import static com.pritanix.versyplus.jobs.VersySteps.type;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.activities.CreateCommunityActivity;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.adapters.reoder.MyCategoriesAdapter;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tutorial.TutorialPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import io.swagger.client.model.IUserCategory;

import java.time.Duration;
import java.util.Arrays;

import stub.versy.VersyBackend;

/**
 * Communities: their feeds, pages, members, joining and leaving, the user's
 * own list, creating one, a private one's join requests, searching them and posts by tag, from
 * MainActivity's drawer and screens, with other members acting through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest {

    /**
     * The backend of the running test; setUp replaces it before every test, so no test sees
     * another's users or communities.
     */
    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // Reset comes first, while the backend still runs; ServiceManager is a process-wide
        // singleton whose bookmark and category managers the tests read, so without this the next
        // test would start from this one's signed-in state.
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void communityFromTheDrawerShowsItsPostsAndPollsForNewOnes() throws Exception {
        // Kim owns the community and posts in it; Ivy is the only member signed in on this device,
        // and she joins so that the community appears in her drawer.
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        kim.post(chess, "the sicilian");
        new Member(backend, "Ivy").signedInHere().join(chess);

        // Built after seeding, so the first load already includes Kim's post and Ivy's membership.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final View drawer = main.findViewById(R.id.sidebar_list);
        // The community list lives in the drawer, so the drawer must be open before its entries
        // can be found or clicked.
        slideDrawer(main, true);
        until("Chess not shown", () -> shown(drawer).contains("Chess"));
        clickText(drawer, "Chess");
        slideDrawer(main, false);
        until("no community page", () -> shownIn(main, R.id.category_view_pager).contains("the sicilian"));

        // This post is made after the page has loaded, so it is absent from the first load; the
        // page has to find it on its own and signal it through the news_updates banner.
        kim.post(chess, "a new gambit");
        // Looked up inside the pager's view so the banner belongs to the community page and not to
        // another screen.
        final View banner = main.findViewById(R.id.category_view_pager).findViewById(R.id.news_updates);
        until("no new posts banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        until("no new post", () -> shownIn(main, R.id.category_view_pager).contains("a new gambit"));
    }

    @Test
    public void communityPageFromAPostsTagRanksItsMembersAndListsThem() throws Exception {
        // The seeding gives Kim two posts and one received like, Lee one post, and Ivy, the
        // signed-in user, nothing; the leaderboard check below expects exactly the order Kim, Lee,
        // Ivy.
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        Member lee = new Member(backend, "Lee");
        lee.join(chess);
        lee.like(kim.post(chess, "the sicilian"));
        kim.post(chess, "the french");
        lee.post(chess, "the dutch");
        new Member(backend, "Ivy").signedInHere().join(chess);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until("the dutch not shown", () -> shown(main).contains("the dutch"));
        // The tag on a post shows the name in lower case, as it was created, whereas the drawer
        // shows "Chess".
        clickText(main.findViewById(R.id.fragment_container), "chess");
        until("no leaderboard", () -> shownIn(main, R.id.category_leaderboard_list).contains("Ivy"));
        String ranks = shownIn(main, R.id.category_leaderboard_list);
        // String.matches must match the whole text, and "." does not match line breaks, so this
        // checks the three names appear in this order within a single line.
        assertTrue(ranks, ranks.matches(".*Kim.*Lee.*Ivy.*"));

        click(main, R.id.category_members);
        // The members screen counts as shown only once its followers heading and both other
        // members are present.
        until("no members", () -> shown(main).contains(main.getString(R.string.followers)) && shown(main).contains("Lee")
                && shown(main).contains("Kim"));
    }

    @Test
    public void followAndUnfollowFromTheSearchListChangeTheMembership() throws Exception {
        Member kim = new Member(backend, "Kim");
        kim.post(kim.createCommunity("chess"), "the sicilian");
        // Ivy never joins chess, so its row in the trending list offers Follow; she has her own
        // community, hiking.
        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.createCommunity("hiking");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.search_icon);
        until("no trending list", () -> shownIn(main, R.id.stream_list).contains("chess"));
        clickText(main.findViewById(R.id.stream_list), main.getString(R.string.follow));
        // Waits on the app's local bookmark cache first, then checks the server, so the label is
        // read only after the join has gone through.
        until("not joined", () -> ServiceManager.getInstance().getBookmarkManager().containsId("category:chess"));
        assertTrue(ivy.communities().contains("category:chess"));
        // The same label toggles between the follow and following strings, so it shows which
        // action the next click will take.
        TextView label = (TextView) main.findViewById(R.id.textView_search_following);
        assertEquals(main.getString(R.string.following), label.getText().toString());

        // Clicking the following text leaves the community; the server list is polled until chess
        // is gone.
        clickText(main.findViewById(R.id.stream_list), main.getString(R.string.following));
        until("not left", () -> !ivy.communities().contains("category:chess"));
        assertEquals(main.getString(R.string.follow), label.getText().toString());
    }

    @Test
    public void reorderingMyCommunitiesIsSavedOnTheServer() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.createCommunity("chess");
        ivy.createCommunity("hiking");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        slideDrawer(main, true);
        // The heading opens the list of the user's own communities, which lists them in creation
        // order, chess then hiking.
        click(main, R.id.sidebar_heading_title);
        slideDrawer(main, false);
        until("no communities", () -> shownIn(main, R.id.follow_list).matches(".*chess.*hiking.*"));

        // the drag of the first row onto the second, as the list's ItemTouchHelper reports it
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.follow_list);
        ((MyCategoriesAdapter) list.getAdapter()).onItemMove(0, 1);
        // onItemMove(0, 1) moves chess below hiking; the test passes only once the server's order
        // for Ivy has become hiking then chess.
        until("order not saved", () -> ivy.communities().equals(Arrays.asList("category:hiking", "category:chess")));
        // findViewByPosition(0) gives the laid-out row for adapter position 0, so this checks the
        // first row on screen, not just the data.
        until("not shown first", () -> shown(list.getLayoutManager().findViewByPosition(0)).contains("hiking"));
    }

    /** A new user's list of communities is empty, and must get one, from the suggestions, before it is left. */
    @Test
    public void newUserFollowsASuggestedCommunityBeforeLeavingTheirList() throws Exception {
        Member kim = new Member(backend, "Kim");
        kim.post(kim.createCommunity("chess"), "the sicilian");
        // A freshly signed-up user belongs to no community, which is what makes the list below
        // refuse to close.
        VersySteps.signUp("Ivy");

        // The extra marks the start as coming from sign-in, which is the case in which the
        // community list opens right away.
        Intent fromSignIn = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(VersyConstants.DID_ORIGINATE_FROM_SIGN_IN, true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSignIn).setup().visible().get();
        until("no list of communities", () -> main.findViewById(R.id.follow_list) != null);
        // With zero communities, back is refused: the toast carries the minimum of "1", and the
        // list stays open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.follow_min_category_limit, "1"), ShadowToast.getTextOfLatestToast());
        assertNotNull(main.findViewById(R.id.follow_list));

        // A touch-down at (1, 1) with down and event times of 0 and no meta state; it is this
        // touch, not a click, that opens the suggestions.
        main.findViewById(R.id.interest_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        until("no suggestions", () -> shownIn(main, R.id.stream_list).contains("chess"));
        clickText(main.findViewById(R.id.stream_list), main.getString(R.string.follow));
        // the user goes back once the app has the community among theirs
        until("not joined", () -> !ServiceManager.getInstance().getUserCategoryManager().getCachedCurrentUserCategories().isEmpty());
        // The first back leaves the suggestions for the list, which now shows chess; the second
        // leaves the list for the feed.
        main.onBackPressed();
        until("not in my list", () -> shownIn(main, R.id.follow_list).contains("chess"));
        main.onBackPressed();
        until("the sicilian not shown", () -> shown(main).contains("the sicilian"));
    }

    @Test
    public void communityCreatedFromSearchHasItsCheckedNameTheGalleryCoverAndThePrivateBox() throws Exception {
        Uri picture = VersyHost.galleryPicture("yarn");
        Member ivy = new Member(backend, "Ivy").signedInHere();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.search_icon);
        // No community is called Knitting yet, so the search offers to create one under the
        // query's text.
        search(main, "Knitting");
        until("no offer to create", () -> shownIn(main, R.id.interest_create_root_layout).contains("Knitting"));
        click(main, R.id.linearLayout_search_create_tag_layout);
        Activity create = next(main);
        // The new screen is prefilled with the query exactly as typed, capital K included.
        assertEquals("Knitting", ((TextView) create.findViewById(R.id.community_name)).getText().toString());
        click(create, R.id.checkbox_private);
        pickCover(create, picture);
        click(create, R.id.done);
        // The screen returns to main on done, and the page of the new community then shows Ivy,
        // its creator, in its leaderboard.
        returned(create, main);
        until("no community page", () -> shownIn(main, R.id.category_leaderboard_list).contains("Ivy"));

        // Looked up by the lower-cased id, although it was created as "Knitting".
        IUserCategory knitting = ivy.community("category:knitting");
        assertEquals(IUserCategory.TypeEnum.PRIVATE, knitting.getType());
        // The first media entry is decoded into a picture, and its top-left pixel is sampled.
        int cover = Member.picture(knitting.getMedia().get(0)).getPixel(0, 0);
        // Color.blue and Color.red take 0 to 255 components; above 240 blue with under 16 red
        // counts as the picked cover, and the hex value is there for the failure message.
        assertTrue("not the picked blue: " + Integer.toHexString(cover), Color.blue(cover) > 240 && Color.red(cover) < 16);
    }

    @Test
    public void takenOrEmptyCommunityNameIsRefused() throws Exception {
        Uri picture = VersyHost.galleryPicture("board");
        new Member(backend, "Kim").createCommunity("chess");
        Member ivy = new Member(backend, "Ivy").signedInHere();

        // as the search list opens it for the query "Chess"
        Intent fromSearch = new Intent(RuntimeEnvironment.getApplication(), CreateCommunityActivity.class)
                .putExtra("searchString", "Chess").putExtra("isCreateNow", true);
        // The same extras the search list passes, so the name arrives prefilled as "Chess" and the
        // screen checks it right away.
        final Activity create = Robolectric.buildActivity(CreateCommunityActivity.class, fromSearch).setup().visible().get();
        // Kim's "chess" counts as taken although the query is capitalised.
        until("taken name not told", () -> shown(create).contains(create.getString(R.string.community_exists_message)));
        pickCover(create, picture);
        click(create, R.id.done);
        // One second gives any create request time to finish before asserting the screen stayed
        // open.
        VersyHost.idle(Duration.ofSeconds(1));
        assertFalse(create.isFinishing());

        // A name of a single space is treated like an empty one and refused with the validation
        // toast.
        type(create, R.id.community_name, " ");
        click(create, R.id.done);
        assertEquals(create.getString(R.string.community_create_validation_name), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // Neither attempt created a community on the server for Ivy.
        assertTrue(ivy.communities().isEmpty());
    }

    @Test
    public void kingAcceptsOneJoinRequestAndRejectsAnother() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        // The community is private, so Lee's and Gus's joins become requests that Ivy, its owner,
        // must answer.
        String chess = ivy.createPrivateCommunity("chess");
        Member lee = new Member(backend, "Lee");
        lee.join(chess);
        Member gus = new Member(backend, "Gus");
        gus.join(chess);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.notification_bell_relativeLayout);
        // The request texts name the community as "Chess", capitalised, and each request gets its
        // own row.
        final String leeAsks = main.getString(R.string.notification_private_cat_request, "Lee", "Chess");
        final String gusAsks = main.getString(R.string.notification_private_cat_request, "Gus", "Chess");
        until("no join requests", () -> shown(main).contains(leeAsks) && shown(main).contains(gusAsks));
        // Each button is clicked in the row holding that member's request, so accepting Lee cannot
        // act on Gus.
        rowOf(main, leeAsks).findViewById(R.id.accept_button_layout).performClick();
        rowOf(main, gusAsks).findViewById(R.id.reject_button_layout).performClick();

        until("requests still shown", () -> !shown(main).contains(leeAsks) && !shown(main).contains(gusAsks));
        // The server records the answer for each member, ACCEPTED or REJECTED.
        assertEquals("ACCEPTED", lee.membership(chess));
        assertEquals("REJECTED", gus.membership(chess));
    }

    @Test
    public void searchedCommunityIsFollowedFromTheResults() throws Exception {
        Member kim = new Member(backend, "Kim");
        kim.createCommunity("chess");
        kim.createCommunity("hiking");
        Member ivy = new Member(backend, "Ivy").signedInHere();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.search_icon);
        until("no trending list", () -> shownIn(main, R.id.stream_list).contains("chess"));
        // The recently created tab loads its own list; the condition below waits for its loading
        // indicator to go and for hiking to appear.
        click(main, R.id.new_interests_layout);
        // the download indicator shows until the tab's own list has come
        until("no recently created", () -> main.findViewById(R.id.download_layout_root).getVisibility() != View.VISIBLE
                && shownIn(main, R.id.stream_list).contains("hiking")
                && shown(main).contains(main.getString(R.string.recently_created)));
        // Back on the interests tab before searching, so results come to that tab's list.
        click(main, R.id.interests_layout);
        search(main, "ches");
        // "ches" matches chess but not hiking, so the only follow button left is the one for
        // chess.
        until("no results", () -> shownIn(main, R.id.stream_list).contains("chess") && !shownIn(main, R.id.stream_list).contains("hiking"));
        clickText(main.findViewById(R.id.stream_list), main.getString(R.string.follow));
        until("not joined", () -> ivy.communities().contains("category:chess"));
    }

    @Test
    public void tappedTagListsThePostsTaggedWithIt() throws Exception {
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        kim.post(chess, "castle early");
        // Only the hiking post and the second chess post carry the tag; Ivy joins only chess, yet
        // the tag list must show both tagged posts.
        kim.post(kim.createCommunity("hiking"), "the ridge is an #opening too");
        kim.post(chess, "the sicilian #opening");
        new Member(backend, "Ivy").signedInHere().join(chess);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until("the sicilian not shown", () -> shown(main).contains("the sicilian #opening"));
        clickLink(main.findViewById(R.id.fragment_container), "#opening");
        until("no posts of the tag", () -> shown(main).contains("the ridge is an #opening too") && shown(main).contains("the sicilian #opening"));
        // The untagged chess post must not appear among the tag's posts.
        assertFalse(shown(main).contains("castle early"));
    }

    /** Picks the gallery's picture as the cover: SelectMediaActivity's gallery tile, the gallery, and back. */
    /** Types the query into the search box of the toolbar. */
    private static void search(final MainActivity main, String query) throws Exception {
        // The search box is looked up only after waiting, as it can be absent right after the
        // search icon is clicked; setQuery with false sets the text without submitting it.
        until("no search box", () -> main.findViewById(R.id.action_search) != null);
        ((SearchView) main.findViewById(R.id.action_search)).setQuery(query, false);
    }

    /** The row of the shown list that shows the text. */
    private static View rowOf(MainActivity main, String text) {
        // getChildCount counts only the rows laid out now, so a request scrolled out of view is
        // not found.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.stream_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message includes everything the list shows, to make a missing row visible.
        throw new AssertionError(text + " not shown in " + shown(list));
    }

    /** The drawer's tip on the communities follows the post button's tip, once, and stays until tapped. */
    @Test
    public void drawerTipOnTheCommunitiesShowsOnceAndStaysUntilTapped() throws Exception {
        // Ivy has a community, so the drawer has communities for its tip to point at.
        new Member(backend, "Ivy").signedInHere().createCommunity("chess");
        // a fresh start: the flag is static and would keep a tip of an earlier test's screen
        TutorialPopup.isShowingPopup = false;

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The post button's tip must come first; the drawer's tip is checked only after it is
        // dismissed.
        until("no tip on the post button", () -> TutorialPopup.isShowingPopup);
        tapTip(main.getString(R.string.tutorial_popup_post_button));

        slideDrawer(main, true);
        // Half a second lets the drawer's tip appear after the drawer opens.
        VersyHost.idle(Duration.ofMillis(500));
        tapTip(main.getString(R.string.tutorial_popup_sidebar_communities));
        slideDrawer(main, false);
        // The drawer is closed and opened again; no tip may reappear once it has been tapped.
        slideDrawer(main, true);
        VersyHost.idle(Duration.ofMillis(500));
        assertFalse(TutorialPopup.isShowingPopup);
    }

    /** Taps the tip on screen, which dismisses it. */
    private static void tapTip(String text) {
        // Robolectric's shadow of the application gives the popup window shown most recently,
        // which is taken to be the tip.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("tip gone", tip.isShowing());
        // The tip's content view is a TextView whose text must be the expected string, so the
        // wrong tip fails here.
        assertEquals(text, ((TextView) tip.getContentView()).getText().toString());
        tip.getContentView().performClick();
        assertFalse(tip.isShowing());
    }

    /** The texts shown under the view of the id, none while there is no such view. */
    private static String shownIn(MainActivity main, int id) {
        View view = main.findViewById(id);
        // An empty string when the view is missing lets the conditions keep polling with false
        // rather than throwing.
        return view != null ? shown(view) : "";
    }
}
