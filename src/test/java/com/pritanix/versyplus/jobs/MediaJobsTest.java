package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.clickText;
import static com.pritanix.versyplus.jobs.VersySteps.next;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.slideDrawer;
import static com.pritanix.versyplus.jobs.VersySteps.type;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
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
 * Media and sharing into Versy: a video post played in a community's
 * stream, and what another app shares landing in the composer, with other members acting through
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    private static final String VIDEO_VIEW_EVENT = "com.pritanix.versy.service.content.reports.VideoViewEvent";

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
    public void videoPostInACommunityPlaysAndItsViewReachesTheServer() throws Exception {
        Member kim = new Member(backend, "Kim");
        String films = kim.createCommunity("films");
        kim.postVideo(films, "the trailer");
        // Ivy becomes the phone's user and joins Kim's community, which is what puts Films in her
        // drawer.
        new Member(backend, "Ivy").signedInHere().join(films);
        VersyHost.playsVideos(1000);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final View drawer = main.findViewById(R.id.sidebar_list);
        slideDrawer(main, true);
        until("Films not shown", () -> shown(drawer).contains("Films"));
        clickText(drawer, "Films");
        slideDrawer(main, false);
        // The pager only appears once the community page has loaded, so both its presence and the
        // post's text are polled.
        until("no video post", () -> main.findViewById(R.id.category_view_pager) != null
                && shown(main.findViewById(R.id.category_view_pager)).contains("the trailer"));
        View pager = main.findViewById(R.id.category_view_pager);
        VersyHost.showVideoSurfaces(pager);
        View play = pager.findViewById(R.id.play);
        // The play button must already show before it is tapped, or the click would exercise
        // nothing.
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Waits for exactly one view event; a count that went straight past one would never
        // satisfy this check.
        until("no view event", () -> backend.events(VIDEO_VIEW_EVENT) == 1);
    }

    @Test
    public void textAndPictureSharedFromAnotherAppArePostedFromTheComposer() throws Exception {
        final Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.createCommunity("travel");

        Activity main = VersyHost.receiveShare(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "a view from the pass"));
        // The share lands in MainActivity first; next then returns the composer it started.
        assertEquals(MainActivity.class, main.getClass());
        Activity composer = next(main);
        EditText text = (EditText) composer.findViewById(R.id.content_field);
        assertEquals("a view from the pass", text.getText().toString());
        // Appends each character to the field's text one at a time; the trailing space is kept, so
        // the stored message must end with it.
        for (char typed : " #alps ".toCharArray()) {
            text.getText().append(typed);
        }
        post(composer, "Travel");
        // Index 0 is the newest post, so it must be the only one and carry the shared text plus
        // the typed tag.
        until("text not posted", () -> ivy.feed(ivy.id).getContent().size() == 1 && "a view from the pass #alps ".equals(ivy.feed(ivy.id).getContent().get(0).getMessage()));

        main = VersyHost.receiveShare(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, VersyHost.galleryPicture("pass")));
        final Activity pictureComposer = next(main);
        // The picture is attached later, so posting waits until its preview layout shows.
        until("no picture attached", () -> pictureComposer.findViewById(R.id.attachment_display_layout).getVisibility() == View.VISIBLE);
        post(pictureComposer, "Travel");
        // With two posts, index 0 is the picture post, and its non-null media list tells it apart
        // from the text post.
        until("picture not posted", () -> ivy.feed(ivy.id).getContent().size() == 2 && ivy.feed(ivy.id).getContent().get(0).getMedia() != null);
        assertEquals("image/png", ivy.feed(ivy.id).getContent().get(0).getMedia().get(0).getMimeType());
    }

    /** Picks the community for the new post in the composer and posts it. */
    private static void post(final Activity composer, final String community) throws Exception {
        clickText(composer.findViewById(R.id.communities_layout), composer.getString(R.string.posting_tags_choose_communities));
        final Activity select = next(composer);
        // Searching narrows the list so the community's row can then be found by its text.
        type(select, R.id.interest_search, community);
        final View list = select.findViewById(R.id.recyclerView_select_community);
        until(community + " not listed", () -> shown(list).contains(community));
        clickText(list, community);
        // the first tap on done leaves the search, the second returns the choice
        click(select, R.id.textView_select_community_done);
        click(select, R.id.textView_select_community_done);
        // Hands the picker's result back to the composer, which needs the chosen community before
        // it can post.
        VersySteps.returned(select, composer);
        click(composer, R.id.post);
        // A finishing composer means the post was sent; the caller then checks the server for it.
        until("composer not closed", composer::isFinishing);
    }
}
