/*
 * Drives the app's first-use and settings screens under Robolectric against a backend started on
 * port 8086. The tests check that a code arriving by SMS verifies the number, that settings reach
 * the terms page, the profile and the blocked contacts, and that the backend can force an upgrade
 * or announce maintenance. Each test stores its backend in the shared field so tearDown can stop
 * it. Every wait polls with until instead of sleeping, because the app's responses arrive
 * asynchronously.
 */
package com.lanleria.torch;

import static com.lanleria.torch.TorchHost.shown;
import static com.lanleria.torch.TorchHost.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lanleria.torch.api.User;
import com.lanleria.torch.command.app.block.BlockCommandApi;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.activity.BlockedContactsActivity;
import com.lanleria.torch.ui.activity.MainActivity;
import com.lanleria.torch.ui.activity.ProfileActivity;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.UserUtils;
import com.solsavia.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stub.myriad.MyriadBackend;

/**
 * Torch's first use and settings (jobs: the SMS code read from an incoming SMS, settings, the
 * forced-upgrade and maintenance notices), through its screens against the Myriad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Holds the backend each test started last, which is the one tearDown stops.
     */
    private MyriadBackend backend;

    @Before
    public void setUp() throws Exception {
        TorchHost.preparePhone();
    }

    @After
    public void tearDown() throws Exception {
        // the app's preferences and command threads outlive the test
        UserUtils.resetRegistration();
        TorchHost.stop(backend);
    }

    @Test
    public void smsCodeIsReadFromTheIncomingSmsAndVerifiesTheNumber() throws Exception {
        backend = MyriadBackend.start(8086);
        Activity firstUse = TorchHost.launch();
        sendCode(firstUse, "07700900301");
        // The code is looked up in the backend under the number's +44 form, so this wait also
        // depends on the app rewriting the typed leading 0 as +44.
        until("code entry not shown", () -> firstUse.findViewById(R.id.edit_text_code_letters) != null
                && backend.textedCode("+447700900301") != null);

        // No code is ever typed, so a successful verification shows the app took the code out of
        // the message text.
        TorchHost.receiveSms("Your Solsavia code is " + backend.textedCode("+447700900301"));

        until("not verified", () -> Preference.User.get() != null);
        User user = Preference.User.get();
        assertEquals("+447700900301", user.getExternalId());
        until("no profile screen", () -> {
            // getNextStartedActivity removes one intent per call, so the poll keeps consuming
            // started intents until the profile screen's appears.
            Intent next = shadowOf(firstUse).getNextStartedActivity();
            return next != null && ProfileActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void settingsOpenTheTermsTheProfileAndTheBlockedContacts() throws Exception {
        backend = MyriadBackend.start(8086);
        OtherPhone stranger = new OtherPhone().register(backend, "+447700900322").named("Sam");
        TorchHost.register(backend, "+447700900321");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // After this message the test waits until the app holds a contact for the stranger named
        // Sam, since the block needs that Contact object.
        stranger.send(ConversationUtils.getOneToOneConversationId(stranger.userId), "Hello");
        until("the stranger not imported", () -> FriendManager.INSTANCE.getOrCreateContact(stranger.userId, false) != null
                && "Sam".equals(FriendManager.INSTANCE.getOrCreateContact(stranger.userId, false).getNickName()));
        Contact contact = FriendManager.INSTANCE.getOrCreateContact(stranger.userId, false);
        // The block goes through the command scheduler, and its effect is then polled on the
        // contact status rather than assumed once add returns.
        CommandScheduler.INSTANCE.add(this, new BlockCommandApi(null, contact, true));
        until("not blocked", () -> FriendManager.INSTANCE.getOrCreateContact(stranger.userId, false).getStatus().isBlocked());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        until("blocked contacts not offered", () -> main.findViewById(R.id.blocked_contacts) != null
                && main.findViewById(R.id.blocked_contacts).isEnabled());

        main.findViewById(R.id.terms_and_conditions).performClick();
        // Each getNextStartedActivity call removes and returns the oldest intent not yet read, so
        // these asserts must follow their clicks in this order.
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(main.getString(R.string.terms_and_conditions_url), terms.getDataString());

        main.findViewById(R.id.profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.blocked_contacts).performClick();
        Intent blockedList = shadowOf(main).getNextStartedActivity();
        assertEquals(BlockedContactsActivity.class.getName(), blockedList.getComponent().getClassName());
        // A click only records the intent, so the blocked-contacts screen is built here from that
        // same intent before its contents are checked.
        Activity blocked = Robolectric.buildActivity(BlockedContactsActivity.class, blockedList).setup().visible().get();
        until("the blocked contact not listed", () -> shown(blocked.getWindow().getDecorView()).contains("Sam"));
    }

    @Test
    public void registeringShowsTheForcedUpgradeAndTheMaintenanceNotices() throws Exception {
        // Set just before start and cleared right after, so later backend starts in this test or
        // in others do not see it.
        System.setProperty("myriad.stub.minVersion", "99");
        backend = MyriadBackend.start(8086);
        System.clearProperty("myriad.stub.minVersion");
        Activity firstUse = TorchHost.launch();
        sendCode(firstUse, "07700900331");
        AlertDialog upgrade = notice(firstUse.getString(R.string.forced_upgrade_message));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending work for 200 ms so the click's handling can start the store intent before
        // it is read.
        TorchHost.idle(Duration.ofMillis(200));
        Intent store = shadowOf(firstUse).getNextStartedActivity();
        assertEquals("market://details?id=com.solsavia.chat", store.getDataString());

        // The replacement backend starts on the same port 8086, so the first one is stopped before
        // it.
        TorchHost.stop(backend);
        System.setProperty("myriad.stub.maintenance", "true");
        backend = MyriadBackend.start(8086);
        System.clearProperty("myriad.stub.maintenance");
        sendCode(firstUse, "07700900331");
        notice(firstUse.getString(R.string.forced_maintenance_message));
    }

    /** Types the number on the number entry screen and asks for the code. */
    private static void sendCode(Activity firstUse, String number) throws Exception {
        // The number is typed only after the send button exists and is enabled, so input never
        // goes to a screen that is not ready.
        until("number entry not shown", () -> firstUse.findViewById(R.id.btn_send_code) != null
                && firstUse.findViewById(R.id.btn_send_code).isEnabled());
        ((EditText) firstUse.findViewById(R.id.msisdn_edittext_no)).setText(number);
        firstUse.findViewById(R.id.btn_send_code).performClick();
    }

    private static AlertDialog notice(String message) throws Exception {
        // Only the most recent dialog is checked, so a matching notice behind a newer dialog would
        // not count; contentEquals is used because getMessage returns a CharSequence.
        until("no notice \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
