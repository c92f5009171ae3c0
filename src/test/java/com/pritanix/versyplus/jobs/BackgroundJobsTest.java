/*
 * Exercises the Versy app's background work: alert polling behind the bell badge, push messages
 * shown as notifications that open screens, the boot-set delta alarm and its summary, impression
 * reporting, and the update and install-referrer receivers. setUp starts the backend and then
 * calls newProcess(), which nulls the static instance field of the app's polling, reporting, alarm
 * and notification singletons, so they are built again. Pushes go straight to
 * GcmMessageListenerService through push(); tap() checks a notification's text by id, fires its
 * PendingIntent and builds MainActivity from the Intent. Looper time is advanced with
 * VersyHost.idle, and asynchronous results are waited for with until().
 */
package com.pritanix.versyplus.jobs;

import static com.pritanix.versyplus.jobs.VersySteps.click;
import static com.pritanix.versyplus.jobs.VersySteps.shown;
import static com.pritanix.versyplus.jobs.VersySteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanleria.torch.TorchHost;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.delta.DeltaAlarmHelper;
import com.pritanix.versyplus.delta.DeltaIntentService;
import com.pritanix.versyplus.google.gcm.GcmMessageListenerService;
import com.pritanix.versyplus.google.gcm.GcmRegistrationIntentService;
import com.pritanix.versyplus.impression.ReportingManager;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.notification.helper.SummaryNotificationHelper;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.polling.notification.NotificationPollingManager;
import com.pritanix.versyplus.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.versy.VersyBackend;

/**
 * Versy's background jobs: the bell's badge from the alerts poll, the pushes that show a
 * notification opening a screen, the delta alarm's interest summary, impressions, and the boot,
 * update and install-referrer receivers; other members acting through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {

    /**
     * A fresh backend for each test, stopped in tearDown.
     */
    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
        // Singletons are dropped after the backend is up, so the ones the app creates next belong
        // to this test.
        newProcess();
    }

    @After
    public void tearDown() {
        // Resets the ServiceManager before the backend stops.
        ServiceManager.getInstance().reset();
        backend.stop();
    }

    @Test
    public void bellBadgeShowsPulledAlertsUntilTheListIsOpened() throws Exception {
        // Ivy is the member signed in on this phone; the other members act only through the
        // backend.
        Member ivy = new Member(backend, "Ivy").signedInHere();
        String hiking = ivy.createCommunity("hiking");
        String post = ivy.post(hiking, "who comes along?");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final View badge = main.findViewById(R.id.notification_bell_textView);
        VersyHost.idle(Duration.ofSeconds(1));
        // With no activity from anyone else yet, the badge stays hidden after a second of looper
        // time.
        assertEquals(View.GONE, badge.getVisibility());

        Member gus = new Member(backend, "Gus");
        gus.join(hiking);
        // Gus joins and replies to Ivy's post, which gives Ivy an alert for the poll to find.
        gus.post(post, "count me in");
        // Thirty seconds of looper time lets the alerts poll run and update the badge.
        VersyHost.idle(Duration.ofSeconds(30));
        until("no badge", () -> badge.getVisibility() == View.VISIBLE);
        click(main, R.id.notification_bell_relativeLayout);
        // Opening the list through the bell hides the badge again.
        until("badge still shown", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void replyPushOpensThePostWithItsReplies() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        String post = ivy.post(ivy.createCommunity("hiking"), "who comes along?");
        Member gus = new Member(backend, "Gus");
        gus.join("category:hiking");
        gus.post(post, "count me in");

        // The push names its text key, a JSON array of format arguments, and then id name and
        // value pairs; contentId points the tap at Ivy's post.
        push("new.public.message.reply.owner", "[\"Gus\"]", "contentId", post);
        // a campaign shown beside it keeps its own tap target
        push("new.campaign.alert", "[]", "campaignId", "spring", "body", "A spring tournament");
        // The notification under the generic id must still carry the reply text after the campaign
        // push, and tapping it must open the post with its replies.
        final MainActivity main = tap(GenericNotificationHelper.NOTIFICATION_ID, text(R.string.notification_public_chat_owner_new_replies));
        until("no replies", () -> shown(main).contains("who comes along?") && shown(main).contains("count me in"));
    }

    @Test
    public void kingsPostPushOpensTheCommunity() throws Exception {
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        new Member(backend, "Ivy").signedInHere().join(chess);
        kim.post(chess, "the sicilian");

        // The push carries the lowercase name "chess", while the expected text uses "Chess", so
        // the shown community name is capitalised.
        push("king.posted.to.category.alert", "[\"Kim\",\"chess\"]", "categoryId", chess);
        final MainActivity main = tap(GenericNotificationHelper.NOTIFICATION_ID, text(R.string.notification_king_posted_to_category, "Kim", "Chess"));
        until("no community", () -> shown(main).contains("the sicilian"));
    }

    @Test
    public void messageInvitePushOpensTheNotifications() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.createCommunity("hiking");
        Member gus = new Member(backend, "Gus");
        gus.message(ivy.id, "hello ivy");

        // creatorId is Gus's member id, who has already messaged Ivy.
        push("new.invite", "[\"Gus\"]", "creatorId", gus.id);
        final MainActivity main = tap(GenericNotificationHelper.NOTIFICATION_ID, text(R.string.notification_dm_invite, "Gus"));
        // The tap must land on the notifications screen and show the DM invite entry.
        until("no invite", () -> shown(main).contains(main.getString(R.string.notifications_home))
                && shown(main).contains(main.getString(R.string.dm_invite_notification)));
    }

    @Test
    public void directMessagePushOpensTheChat() throws Exception {
        Member ivy = new Member(backend, "Ivy").signedInHere();
        ivy.createCommunity("hiking");
        Member gus = new Member(backend, "Gus");
        gus.message(ivy.id, "hello ivy");

        // The same creatorId as the invite, but a reply key, so the tap opens the chat instead.
        push("new.dm.message.reply", "[\"Gus\"]", "creatorId", gus.id);
        final MainActivity main = tap(GenericNotificationHelper.NOTIFICATION_ID, text(R.string.notification_dm_new_reply, "Gus"));
        until("no chat", () -> shown(main).contains("Gus") && shown(main).contains("hello ivy"));
    }

    @Test
    public void bootSetsTheDeltaAlarmWhoseSummaryOpensTheCommunityWithNewPosts() throws Exception {
        Member kim = new Member(backend, "Kim");
        String chess = kim.createCommunity("chess");
        new Member(backend, "Ivy").signedInHere().join(chess);
        // Ivy has used the app, which keeps her communities; an hour later the phone restarts
        Robolectric.buildActivity(MainActivity.class).setup().visible().pause().stop().destroy();
        // The activity's full run must leave Ivy's communities in the category manager's cache
        // before the restart.
        until("communities not kept", () -> !ServiceManager.getInstance().getUserCategoryManager().getCachedCurrentUserCategories().isEmpty());
        kim.post(chess, "the sicilian");
        // Back-dates the last interaction with communities by VersyConstants.HOUR_MILLIS, the hour
        // the comment above describes.
        PreferenceUtils.setUserCategoriesLastInteractionMillis(System.currentTimeMillis() - VersyConstants.HOUR_MILLIS);
        // Dropping the singletons is how the restart is simulated; the cached communities are read
        // again afterwards.
        newProcess();

        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast is expected to schedule the delta alarm; the looper is run once so
        // the receiver acts.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        VersyHost.idle(Duration.ZERO);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("no alarm set", alarm);
        // Firing the alarm's PendingIntent only records a service start, so DeltaIntentService is
        // then built from that Intent and run by hand.
        alarm.operation.send();
        VersyHost.idle(Duration.ZERO);
        Robolectric.buildIntentService(DeltaIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        until("no summary", () -> notification(SummaryNotificationHelper.NOTIFICATION_ID) != null);

        // The summary names the one community with new posts, and tapping it must open that
        // community.
        final MainActivity main = tap(SummaryNotificationHelper.NOTIFICATION_ID, text(R.string.notification_summary_one_entry, "Chess"));
        until("no community", () -> shown(main).contains("the sicilian"));
    }

    @Test
    public void appUpdateRegistersForPushAgain() throws Exception {
        new Member(backend, "Ivy").signedInHere();
        // The Play services check must pass for the update receiver to start GCM registration.
        TorchHost.installPlayServices();

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        VersyHost.idle(Duration.ZERO);
        // The package-replaced broadcast must start GcmRegistrationIntentService as the next
        // service.
        assertEquals(GcmRegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void postsScrolledPastAreReportedSeen() throws Exception {
        Member gus = new Member(backend, "Gus");
        String hiking = gus.createCommunity("hiking");
        // Seven posts, trail 1 to trail 7, come first, then trail 8, whose id is kept as top,
        // making eight posts in all.
        for (int i = 1; i < 8; i++) {
            gus.post(hiking, "trail " + i);
        }
        final String top = gus.post(hiking, "trail 8");
        new Member(backend, "Ivy").signedInHere().join(hiking);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until("no trails", () -> shown(main).contains("trail 8"));
        // the app times the tiles on screen by the wall clock
        Thread.sleep(1500);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.stream_list);
        // Scrolling to the last item moves the first tiles off screen, which is when the
        // impression of top is recorded.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A minute of looper time lets the reporting upload run before the backend count is
        // checked.
        VersyHost.idle(Duration.ofMinutes(1));
        until("not reported", () -> backend.impressions(top) > 0);
    }

    @Test
    public void postsSeenWhileAnUploadIsOnItsWayAreReportedAfterIt() throws Exception {
        Member gus = new Member(backend, "Gus");
        String hiking = gus.createCommunity("hiking");
        final String first = gus.post(hiking, "trail 1");
        final String second = gus.post(hiking, "trail 2");
        new Member(backend, "Ivy").signedInHere();
        ReportingManager reporting = ReportingManager.getInstance();
        // The ReportingManager is used directly, without any screen, after Ivy signs in.
        reporting.startReporting();
        // one more than the 50 that the app keeps before it uploads at once
        for (int i = 0; i < 51; i++) {
            reporting.addImpression(first);
        }
        // Runs the main looper once so the upload goes out.
        shadowOf(Looper.getMainLooper()).idle();
        // seen while the answer to that upload has not reached the app yet
        for (int i = 0; i < 100 && backend.impressions(first) == 0; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 51; i++) {
            // These 51 impressions are added while that reply is still unprocessed.
            reporting.addImpression(second);
        }
        VersyHost.idle(Duration.ofMinutes(3));
        // Each post must reach exactly 51 impressions, so none of the second batch is lost and
        // none of the first is counted twice.
        until("not reported", () -> backend.impressions(first) == 51 && backend.impressions(second) == 51);
    }

    @Test
    public void installReferrerIsSentWithTheSignUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The install-referrer broadcast carries the referrer string in its "referrer" extra
        // before any account exists.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=spring"));
        VersyHost.idle(Duration.ZERO);
        VersySteps.signUp("Ada");
        // The backend records the same referrer string as the campaign code for the new account.
        assertEquals("utm_source=spring", backend.campaignCode("ada@example.org"));
    }

    /**
     * Starts the app's next process, as each test's app and a restarted phone's are: the singletons
     * the app made before are dropped, with their alerts, listeners, AlarmManager and loops (whose
     * looper queue is gone).
     */
    private static void newProcess() throws Exception {
        // Each of these five classes must have a static field named "instance", or
        // getDeclaredField throws NoSuchFieldException.
        for (Class<?> singleton : new Class<?>[]{MasterPollingManager.class, NotificationPollingManager.class,
                ReportingManager.class, DeltaAlarmHelper.class, GenericNotificationHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            // setAccessible lets the field be set even when it is private.
            instance.setAccessible(true);
            // The static field is set with a null target, so the next getInstance call has to
            // create a new object.
            instance.set(null, null);
        }
    }

    /** Delivers a push from the app's GCM sender to its listener service, as Play services does. */
    private static void push(String key, String args, String... ids) {
        Bundle data = new Bundle();
        data.putString("bodyLocKey", key);
        data.putString("bodyLocArgs", args);
        // ids must come in name and value pairs; an odd count makes ids[i + 1] run past the array.
        for (int i = 0; i < ids.length; i += 2) {
            data.putString(ids[i], ids[i + 1]);
        }
        GcmMessageListenerService service = Robolectric.setupService(GcmMessageListenerService.class);
        // The message is given the app's own sender id, as a push from Play services would arrive.
        service.onMessageReceived(service.getString(R.string.gcm_sender_id), data);
    }

    /** Checks the shown notification's text and taps it: the activity it starts is built. */
    private static MainActivity tap(int id, String text) throws Exception {
        Notification notification = notification(id);
        assertNotNull("no notification", notification);
        // String.valueOf turns a missing EXTRA_TEXT into "null", so a notification without text
        // fails the comparison instead of throwing.
        assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        notification.contentIntent.send();
        // The notification's Intent is recorded on the application's shadow, since no activity
        // starts it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup().visible().get();
    }

    /**
     * Returns null when no notification is shown under that id, which is what until() polls on in
     * the delta alarm test.
     */
    private static Notification notification(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Formats the app's string resource with the arguments, giving the exact text a notification
     * should show.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
