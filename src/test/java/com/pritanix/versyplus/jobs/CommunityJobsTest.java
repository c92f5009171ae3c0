package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.clickText;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.slideDrawer;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.versy.VersyBackend;

/**
 * Communities (Versy jobs 9 to 12): their feeds, pages, members, joining and leaving, and the
 * user's own list, from MainActivity's drawer and screens, with other members acting through the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void communityFromTheDrawerShowsItsPostsAndPollsForNewOnes() throws Exception {
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        kim.post(chess, "the sicilian");
        new Member(backend, "Ivy").signedInHere().join(chess);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final View drawer = main.findViewById(R.id.sidebar_list);
        slideDrawer(main, true);
        until(shown(drawer), () -> shown(drawer).contains("Chess"));
        clickText(drawer, "Chess");
        slideDrawer(main, false);
        until("no community page", () -> shownIn(main, R.id.category_view_pager).contains("the sicilian"));

        kim.post(chess, "a new gambit");
        final View banner = main.findViewById(R.id.category_view_pager).findViewById(R.id.news_updates);
        until("no new posts banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        until("no new post", () -> shownIn(main, R.id.category_view_pager).contains("a new gambit"));
    }

    @Test
    public void communityPageFromAPostsTagRanksItsMembersAndListsThem() throws Exception {
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        Member lee = new Member(backend, "Lee");
        lee.join(chess);
        lee.like(kim.post(chess, "the sicilian"));
        kim.post(chess, "the french");
        lee.post(chess, "the dutch");
        new Member(backend, "Ivy").signedInHere().join(chess);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until(shown(main), () -> shown(main).contains("the dutch"));
        clickText(main.findViewById(R.id.fragment_container), "chess");
        until("no leaderboard", () -> shownIn(main, R.id.category_leaderboard_list).contains("Ivy"));
        String ranks = shownIn(main, R.id.category_leaderboard_list);
        assertTrue(ranks, ranks.indexOf("Kim") < ranks.indexOf("Lee") && ranks.indexOf("Lee") < ranks.indexOf("Ivy"));

        click(main, R.id.category_members);
        until(shown(main), () -> shown(main).contains(main.getString(R.string.followers)) && shown(main).contains("Lee")
                && shown(main).contains("Kim"));
    }

    /** The texts shown under the view of the id, none while there is no such view. */
    private static String shownIn(MainActivity main, int id) {
        View view = main.findViewById(id);
        return view != null ? shown(view) : "";
    }
}
