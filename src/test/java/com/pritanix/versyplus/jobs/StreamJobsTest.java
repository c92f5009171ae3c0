/*
 * Drives MainActivity under Robolectric against a VersyBackend server started on its default port
 * for each test. Member objects create communities, joins and posts on that server before the
 * activity is built, so the data is there when the screen first loads. Each test then waits with
 * VersySteps.until for text to appear rather than asserting at once. Notification read state is
 * checked on the server through the signed-in member, not only on screen. tearDown resets the
 * ServiceManager singleton before stopping the server, so app state does not carry into the next
 * test on the same port.
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.model.ModelUtils;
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
 * The home stream and the notifications list, from MainActivity, with other
 * members acting through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamJobsTest {

    /**
     * Started in setUp and stopped in tearDown, once per test; both the Member calls and the app's
     * managers reach it.
     */
    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // ServiceManager is a process-wide singleton, so without this reset one test's managers
        // and user would still be in place for the next.
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void homeStreamShowsWhatOtherMembersPostInMyCommunities() throws Exception {
        Member gus = new Member(backend, "Gus");
        String hiking = gus.createCommunity("hiking");
        // Only Ivy is chained through signedInHere, so the stream the activity loads is hers;
        // Gus's post reaches it through her membership of hiking.
        new Member(backend, "Ivy").signedInHere().join(hiking);
        gus.post(hiking, "summit at dawn");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The stream loads asynchronously, so until idles the main looper for up to 10 s while the
        // text is missing.
        until("summit at dawn not shown", () -> shown(main).contains("summit at dawn"));
        // The shown text doubles as the failure message, so a miss prints everything on screen.
        assertTrue(shown(main), shown(main).contains("Gus"));
    }

    @Test
    public void bellListsAReplyToMyPostAndReadingItMarksItReadOnTheServer() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        String hiking = ivy.createCommunity("hiking");
        // The id returned here is passed to Gus's post below in place of a community id, which
        // makes his message a reply to this post.
        String post = ivy.post(hiking, "who comes along?");
        Member gus = new Member(backend, "Gus");
        gus.join(hiking);
        gus.post(post, "count me in");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.notification_bell_relativeLayout);
        // The list fills asynchronously after the bell is tapped; both the reply label from the
        // app's strings and Ivy's own post text must be on screen.
        until("no notification", () -> shown(main).contains(main.getString(R.string.new_replies_notification))
                && shown(main).contains("who comes along?"));
        // Read state is taken from the server's first notification for Ivy, before any tap, to
        // show that opening the list alone does not mark it read.
        assertFalse(ModelUtils.isNotificationRead(ivy.notifications().get(0)));

        // The next two waits expect this tap on the entry's content text both to mark the
        // notification read on the server and to bring the reply on screen.
        click(main, R.id.content_text);
        until("not read on the server", () -> ModelUtils.isNotificationRead(ivy.notifications().get(0)));
        until("count me in not shown", () -> shown(main).contains("count me in"));
    }
}
