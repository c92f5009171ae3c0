/*
 * Covers direct messages under Robolectric with a VersyBackend per test. Either Gus messages Ivy,
 * who is signed in on the device, or Ivy messages Gus. MainActivity is driven from the bell, the
 * conversation and the drawer. Server results are read back through Member, with a conversation
 * read as the feed named direct/ plus the other member's id, and until waits for each asynchronous
 * step to show.
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.chooseFromMenu;
import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.clickText;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.slideDrawer;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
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

import java.time.Duration;

import stub.versy.VersyBackend;

/**
 * Direct messages, from MainActivity's notifications, its drawer and the
 * conversation's screen, with the other member acting through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectMessageJobsTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        ServiceManager.getInstance().reset();
        // Resetting the ServiceManager singleton before the backend stops keeps the cached
        // conversation out of the next test.
        backend.stop();
    }

    @Test
    public void acceptingAnInviteFromTheBellOpensTheConversationForMessagesBothWays() throws Exception {
        final Member ivy = new Member(backend, "Ivy").signedInHere();
        final Member gus = new Member(backend, "Gus");
        // A first message from Gus reaches Ivy as an invite among her notifications.
        gus.message(ivy.id, "fancy a game?");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main, R.id.notification_bell_relativeLayout);
        until("no invite", () -> shown(main).contains(main.getString(R.string.dm_invite_notification)));
        // Accepting the invite from the bell opens the conversation with Gus's message in it.
        click(main, R.id.join_button_layout);
        // Ivy's first notification must be marked accepted on the server, as ModelUtils reads it.
        until("not accepted on the server", () -> ModelUtils.isInviteNotificationAccepted(ivy.notifications().get(0)));
        until("invite message not shown", () -> shown(main).contains("fancy a game?"));

        EditText reply = (EditText) main.findViewById(R.id.reply_field);
        reply.setText("gladly");
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Read as Gus from the direct/ feed named by Ivy's id, whose first content item must be
        // the reply.
        until("reply not sent", () -> "gladly".equals(gus.feed("direct/" + ivy.id).getContent().get(0).getMessage()));
        gus.message(ivy.id, "see you at eight");
        until("answer not shown", () -> {
            // The banner is clicked on every check, so Gus's later message is loaded whenever it
            // reaches the app.
            main.findViewById(R.id.news_updates).performClick();
            return shown(main).contains("see you at eight");
        });

        slideDrawer(main, true);
        final View drawer = main.findViewById(R.id.sidebar_list);
        // After the exchange, Gus is listed among the conversations in the drawer.
        until("Gus not among the drawer's messages", () -> shown(drawer).contains("Gus"));
    }

    @Test
    public void leavingAConversationFromItsOverflowMenu() throws Exception {
        Member gus = new Member(backend, "Gus");
        final Member ivy = new Member(backend, "Ivy").signedInHere();
        // Ivy starts the conversation herself, so it is already hers and appears in the drawer
        // under Gus.
        ivy.message(gus.id, "see you at the club");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final View drawer = main.findViewById(R.id.sidebar_list);
        slideDrawer(main, true);
        until("Gus not in the drawer", () -> shown(drawer).contains("Gus"));
        clickText(drawer, "Gus");
        slideDrawer(main, false);
        until("no conversation", () -> shown(main).contains("see you at the club"));

        // The overflow icon must be on screen before it is clicked.
        assertTrue("no overflow shown", main.findViewById(R.id.imageView_more_dots).isShown());
        click(main, R.id.imageView_more_dots);
        // Idle time lets the popup menu open before an option is chosen.
        VersyHost.idle(Duration.ofMillis(500));
        // The first entry of dm_popupMenu_options leaves the conversation; it is picked by the
        // app's own string, so a change in wording does not break the test.
        chooseFromMenu(main.getResources().getStringArray(R.array.dm_popupMenu_options)[0]);
        until("not left on the server", () -> ivy.conversations().isEmpty());
        // After leaving, the server has no conversation for Ivy, and the message is gone from the
        // screen.
        until("conversation still shown", () -> !shown(main).contains("see you at the club"));
    }
}
