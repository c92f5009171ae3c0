/*
 * Covers a post's replies, likes and reports under Robolectric. setUp builds the shared scene on a
 * fresh VersyBackend: Gus creates hiking and posts in it, and Ivy, signed in on the device, joins
 * it. The post's id is kept in a field for the tests and helpers. Each test opens MainActivity
 * through streamShowingThePost and acts on the post's tile. It then checks the server by reading
 * the post's feed as Gus through replies and likes.
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.chooseFromMenu;
import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.next;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserFeedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.versy.VersyBackend;

/**
 * A post's replies, likes and reports, from the home stream's tiles, with other members acting
 * through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest {

    private VersyBackend backend;
    private Member gus;
    private Member ivy;
    private String hiking;
    /**
     * The id of Gus's post, used as the parent when Member.post adds a reply and as the feed name
     * when reading it back.
     */
    private String post;

    /** Gus posts in his community, which Ivy, the phone's user, follows. */
    @Before
    public void setUp() throws Exception {
        // The order matters: the community must exist before Gus posts in it and before Ivy joins
        // it.
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
        gus = new Member(backend, "Gus");
        hiking = gus.createCommunity("hiking");
        post = gus.post(hiking, "who comes along?");
        ivy = new Member(backend, "Ivy").signedInHere();
        ivy.join(hiking);
    }

    @After
    public void tearDown() {
        // Resetting the ServiceManager singleton before the backend stops keeps this test's
        // managers out of the next test.
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void repliesOfAPostTakeMineAndShowAnotherMembersByThePoll() throws Exception {
        Member kim = new Member(backend, "Kim");
        kim.join(hiking);
        // Posting to the post's id makes Kim's message a reply, already there when the stream
        // opens.
        kim.post(post, "count me in");

        final MainActivity main = streamShowingThePost();
        click(main, R.id.replies_layout);
        until("count me in not shown", () -> shown(main).contains("count me in"));

        EditText reply = (EditText) main.findViewById(R.id.reply_field);
        reply.setText("me too");
        // IME_ACTION_SEND on the field sends the reply, as the keyboard's send key would.
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The reply is checked as Gus reads it from the server, so a reply that only appeared on
        // screen would not pass.
        until("my reply not on the server", () -> replies(gus).contains("me too"));
        until("my reply not shown", () -> shown(main).contains("me too"));

        kim.post(post, "bring water");
        // a poll period passes
        VersyHost.idle(Duration.ofMillis(VersyClientConfigHelper.getInstance().getContentFeedPollFrequencyMillis()));
        until("bring water not shown", () -> shown(main).contains("bring water"));
    }

    @Test
    public void likeAndUnlikeChangeTheCount() throws Exception {
        final MainActivity main = streamShowingThePost();
        TextView count = (TextView) main.findViewById(R.id.textView_vote_count);
        // No one has liked the post yet, so the count starts at 0.
        assertEquals("0", count.getText().toString());

        click(main, R.id.imageView_voting_heart);
        // The count changes on screen at once, and the server's like count is then waited for.
        assertEquals("1", count.getText().toString());
        until("no like on the server", () -> likes(gus) == 1);

        click(main, R.id.imageView_voting_heart);
        assertEquals("0", count.getText().toString());
        // A second click on the heart takes the like back, both on screen and on the server.
        until("like not removed on the server", () -> likes(gus) == 0);
    }

    @Test
    public void reportingAPostAndItsAuthor() throws Exception {
        final MainActivity main = streamShowingThePost();
        click(main, R.id.more_menu_icon);
        chooseFromMenu("Report");
        Activity report = next(main);
        click(report, R.id.report_for_spam);
        // until waits for the success toast, and by then the report is stored on the backend.
        until("no thanks", () -> main.getString(R.string.report_content_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.reports().size());
        // Each report is stored as text that starts with the reporter's id, an arrow and the
        // target, here Ivy's id and the post's id.
        assertTrue(backend.reports().get(0), backend.reports().get(0).startsWith(ivy.id + " -> " + post));

        click(main, R.id.user_name);
        until("no user page", () -> main.findViewById(R.id.edit_profile) != null);
        // Tapping the author's name opens Gus's page, and its edit_profile control offers Report
        // user in the menu.
        click(main, R.id.edit_profile);
        chooseFromMenu("Report user");
        report = next(main);
        click(report, R.id.report_for_abuse);
        until("no thanks", () -> main.getString(R.string.report_user_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.reports().size());
        // The second report targets Gus's own id, not the post.
        assertTrue(backend.reports().get(1), backend.reports().get(1).startsWith(ivy.id + " -> " + gus.id));
    }

    private MainActivity streamShowingThePost() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Waits until Gus's post shows in the home stream before any test acts on its tile.
        until("who comes along? not shown", () -> shown(main).contains("who comes along?"));
        return main;
    }

    private List<String> replies(Member viewer) throws Exception {
        List<String> messages = new ArrayList<String>();
        // The post's feed holds its replies in getContent, while likes reads the post itself from
        // the head of getLineage.
        for (IUserFeedContent reply : viewer.feed(post).getContent()) {
            messages.add(reply.getMessage());
        }
        return messages;
    }

    private long likes(Member viewer) throws Exception {
        // The like count of the post is the one on the first lineage entry of its feed.
        return viewer.feed(post).getLineage().get(0).getLikeCount();
    }
}
