/*
 * Exercises conversations through the real screens: other users register, send and read their
 * pending messages through OtherPhone, and this phone registers and builds its activities from the
 * Intents Robolectric records. Each test starts its own backend and prepares the phone; tearDown
 * resets the app's registration before the backend stops. Screens reached by a tap are built with
 * next(), which waits for the started Intent, or with open() for a conversation. clickRow() taps a
 * visible row by its text, and receivedBy() collects another user's pending messages into the
 * delivered field until one belongs to the conversation.
 */
package com.lanleria.torch;

import static com.lanleria.torch.TorchHost.shown;
import static com.lanleria.torch.TorchHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanleria.torch.api.User;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.ui.activity.ConversationActivity;
import com.lanleria.torch.ui.activity.MainActivity;
import com.lanleria.torch.ui.activity.SelectContactsActivity;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.UserUtils;
import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;
import com.solsavia.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stub.myriad.MyriadBackend;

/**
 * Torch's conversations (jobs: a photo sent and received, the conversation list, groups, a message
 * received in the background), through its screens against the Myriad stand-in, other users
 * acting through OtherPhone.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    private MyriadBackend backend;
    /**
     * Collects every batch that pending() returns while receivedBy polls, so a matching message
     * seen in an earlier poll is still found after the loop ends.
     */
    private final List<ClientReceiveMessage> delivered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Unlike ContactJobsTest, no uninstall runs here; each test relies on tearDown's
        // registration reset instead.
        backend = MyriadBackend.start(8086);
        TorchHost.preparePhone();
    }

    @After
    public void tearDown() throws Exception {
        // the app's preferences and command threads outlive the test
        UserUtils.resetRegistration();
        TorchHost.stop(backend);
    }

    @Test
    public void friendsPhotoIsDownloadedAndOneFromTheGalleryReachesTheFriend() throws Exception {
        // Pia registers under a profile name before this phone does; the address book is written
        // after this phone's registration here.
        OtherPhone pia = new OtherPhone().register(backend, "+447700900412").named("Pia");
        TorchHost.register(backend, "+447700900411");
        TorchHost.addressBook("Pia", "+447700900412");
        String chat = ConversationUtils.getOneToOneConversationId(pia.userId);
        // The chat is only opened once FriendManager returns a contact for Pia's user id.
        until("Pia not a friend", () -> FriendManager.INSTANCE.getOrCreateContact(pia.userId, false) != null);
        Activity conversation = open(chat);

        // sendPhoto returns the message id, which is used to look up the stored message.
        String piaPhotoId = pia.sendPhoto(chat, TorchHost.photo());
        // The download counts as done only when the message is stored, has a local media filename,
        // and that file exists in the album folder.
        until("Pia's photo not downloaded", () -> {
            DbMessage received = MessageManager.INSTANCE.get(piaPhotoId);
            return received != null && received.getMedia().getLocalMediaFilename() != null
                    && FileHelper.INSTANCE.getAlbumFile(received.getMedia().getLocalMediaFilename(), false).exists();
        });

        // The image button opens a dialog whose gallery option is chosen before the picked photo
        // is handed back to the conversation.
        conversation.findViewById(R.id.button_chat_send_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery).performClick();
        TorchHost.pickPhoto(conversation, TorchHost.photo());
        // Waits until Pia has received a message in this conversation; the first match is the
        // photo.
        ClientReceiveMessage photo = receivedBy(pia, chat);
        assertEquals("image/jpeg", photo.getMedia().getMimeType());
        // The uploaded media must have a non-empty size on Pia's side, not just a message naming
        // it.
        assertTrue(pia.photoSize(photo.getMedia().getMediaId()) > 0);
    }

    @Test
    public void conversationListShowsTheChatsAndOpensOne() throws Exception {
        OtherPhone quin = new OtherPhone().register(backend, "+447700900422").named("Quin");
        TorchHost.register(backend, "+447700900421");
        String chat = ConversationUtils.getOneToOneConversationId(quin.userId);
        // MainActivity is running before Quin sends, so the conversation arrives while the app is
        // open.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        quin.send(chat, "See you at eight");

        shadowOf(main).clickMenuItem(R.id.action_chat);
        // A conversation row shows the sender's profile name with the last message on the next
        // line.
        until("the chat not listed", () -> shown(main.findViewById(R.id.listview_conversations)).contains("Quin\nSee you at eight"));
        clickRow(main.findViewById(R.id.listview_conversations), "Quin");
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The chat is opened by the Intent's conversation_id extra, which must be the one-to-one
        // id derived from Quin's user id.
        assertEquals(chat, opened.getStringExtra("conversation_id"));
    }

    @Test
    public void groupIsCreatedAMemberAddedShownInTheChatAndLeft() throws Exception {
        OtherPhone gwen = new OtherPhone().register(backend, "+447700900432").named("Gwen");
        OtherPhone hugh = new OtherPhone().register(backend, "+447700900433").named("Hugh");
        OtherPhone iris = new OtherPhone().register(backend, "+447700900434").named("Iris");
        // The returned user gives this phone's id, which is later looked for in the control
        // message Iris receives.
        User me = TorchHost.register(backend, "+447700900431");
        TorchHost.addressBook("Gwen", "+447700900432", "Hugh", "+447700900433", "Iris", "+447700900434");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(main).clickMenuItem(R.id.action_chat);
        // The start_new_chat row appears inside the conversations list, so it is clicked like any
        // other row.
        until("no call to start a chat", () -> shown(main.findViewById(R.id.listview_conversations)).contains(main.getString(R.string.start_new_chat)));

        clickRow(main.findViewById(R.id.listview_conversations), main.getString(R.string.start_new_chat));
        Activity select = next(main);
        // Both friends must be listed before either is picked; Hugh is waited for as the later
        // entry.
        until("the friends not listed", () -> shown(select.findViewById(R.id.listview_contacts_list)).contains("Hugh"));
        clickRow(select.findViewById(R.id.listview_contacts_list), "Gwen");
        clickRow(select.findViewById(R.id.listview_contacts_list), "Hugh");
        // With two friends picked, the start button creates a group and opens it.
        select.findViewById(R.id.button_start_group_chat).performClick();
        Activity group = next(select);
        // A new group's first lines are the control_conversation_created entry followed directly
        // by the entry for Gwen joining.
        until("the group not shown", () -> shown(group.findViewById(R.id.listview_chats))
                .contains(group.getString(R.string.control_conversation_created) + "\n" + group.getString(R.string.control_friend_joined, "Gwen")));

        // The add-contact menu opens another selection screen, whose start button adds the picked
        // friend to the existing group instead of creating one.
        shadowOf(group).clickMenuItem(R.id.menu_chat_fragment_add_contact);
        Activity add = next(group);
        until("the friends not listed", () -> shown(add.findViewById(R.id.listview_contacts_list)).contains("Iris"));
        clickRow(add.findViewById(R.id.listview_contacts_list), "Iris");
        add.findViewById(R.id.button_start_group_chat).performClick();
        until("Iris's joining not shown", () -> shown(group.findViewById(R.id.listview_chats))
                .contains(group.getString(R.string.control_friend_joined, "Iris")));

        shadowOf(group).clickMenuItem(R.id.menu_chat_fragment_leave);
        // Leaving asks for confirmation, confirmed through the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the group not left", group::isFinishing);
        // Iris, as a member still in the group, must receive a control message that contains this
        // phone's user id.
        until("Iris not told", () -> iris.pending().getMessages().stream()
                .anyMatch(m -> m.isControlType() && m.getMessage().contains(me.getId())));
    }

    @Test
    public void friendsPickedForAChatStayPickedWhenTheUserComesBack() throws Exception {
        new OtherPhone().register(backend, "+447700900452").named("Jo");
        new OtherPhone().register(backend, "+447700900453").named("Kit");
        TorchHost.register(backend, "+447700900451");
        TorchHost.addressBook("Jo", "+447700900452", "Kit", "+447700900453");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(main).clickMenuItem(R.id.action_chat);
        until("no call to start a chat", () -> shown(main.findViewById(R.id.listview_conversations)).contains(main.getString(R.string.start_new_chat)));
        clickRow(main.findViewById(R.id.listview_conversations), main.getString(R.string.start_new_chat));
        // The controller is kept, not only the activity, so the screen can be driven through pause
        // and restart later.
        ActivityController<SelectContactsActivity> select = Robolectric.buildActivity(SelectContactsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        ListView friends = (ListView) select.get().findViewById(R.id.listview_contacts_list);
        until("the friends not listed", () -> TorchHost.listed(friends).contains("Kit"));
        TorchHost.row(friends, "Jo");
        clickRow(friends, "Jo");
        TorchHost.row(friends, "Kit");
        clickRow(friends, "Kit");

        // the user leaves the app and comes back to the screen
        select.pause().stop().restart().start().resume();
        TorchHost.idle(Duration.ofMillis(200));
        Button start = (Button) select.get().findViewById(R.id.button_start_group_chat);
        // The start button shows button_chat with the count of picked friends in brackets; "(2)"
        // means both picks survived the restart.
        assertEquals(main.getString(R.string.button_chat) + " (2)", start.getText().toString());
    }

    @Test
    public void messageReceivedInTheBackgroundIsNotifiedAndOpensItsConversation() throws Exception {
        OtherPhone olga = new OtherPhone().register(backend, "+447700900442").named("Olga");
        TorchHost.register(backend, "+447700900441");
        // the user opens the app and leaves it
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        String chat = ConversationUtils.getOneToOneConversationId(olga.userId);
        // The message is sent after MainActivity has stopped, so it can only surface as a
        // notification.
        olga.send(chat, "Are you free tonight?");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are matched by their EXTRA_TEXT, since the manager may hold others.
        Predicate<Notification> ofTheMessage = n -> "Are you free tonight?".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        until("not notified", () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(ofTheMessage));
        Notification notification = shadowOf(notifications).getAllNotifications().stream().filter(ofTheMessage).findFirst().get();
        // The title is Olga's profile name, as she is not in the address book.
        assertEquals("Olga", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the notification's PendingIntent records the started activity on the
        // application's shadow, not on an activity's.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The conversation screen is built from the Intent the notification started.
        Activity conversation = Robolectric.buildActivity(ConversationActivity.class, opened).setup().visible().get();
        until("the message not shown", () -> shown(conversation.findViewById(R.id.listview_chats)).contains("Are you free tonight?"));
    }

    /** Opens the conversation as the app does. */
    private static Activity open(String conversationId) throws Exception {
        // Uses ConversationActivity.getIntent, so the extras are the ones the app itself builds.
        Activity conversation = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.getIntent(RuntimeEnvironment.getApplication(), conversationId)).setup().visible().get();
        // The chats list gets its adapter once the conversation is joined; only then can rows be
        // read.
        until("conversation not joined", () -> conversation.findViewById(R.id.listview_chats) != null
                && ((ListView) conversation.findViewById(R.id.listview_chats)).getAdapter() != null);
        return conversation;
    }

    /** The first message the other user receives in the conversation. */
    private ClientReceiveMessage receivedBy(OtherPhone phone, String conversationId) throws Exception {
        until("nothing received", () -> {
            // Each poll appends whatever pending() returns at that moment.
            delivered.addAll(phone.pending().getMessages());
            return delivered.stream().anyMatch(m -> conversationId.equals(m.getConversationId()));
        });
        // The first collected message of the conversation is returned; the until above guarantees
        // one exists.
        return delivered.stream().filter(m -> conversationId.equals(m.getConversationId())).findFirst().get();
    }

    /** Taps the list's row that shows the text. */
    private static void clickRow(View list, String text) {
        ListView listView = (ListView) list;
        // Only rows that are laid out are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Requiring a line break after the text stops "Jo" from matching a row named "Joan".
            if (shown(listView.getChildAt(i)).contains(text + "\n")) {
                // Child indexes count from the first visible row, so child 2 with first visible
                // position 3 is adapter position 5.
                int position = listView.getFirstVisiblePosition() + i;
                listView.performItemClick(listView.getChildAt(i), position, listView.getItemIdAtPosition(position));
                return;
            }
        }
        // The failure shows everything the list displayed.
        throw new AssertionError("\"" + text + "\" not in " + shown(list));
    }

    /** Waits until the activity starts another one, and builds that one as the system would. */
    private static Activity next(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the Intent it found; getNextStartedActivity
        // removes the Intent it returns, so only the poll that finds one stores it.
        Intent[] started = new Intent[1];
        until("no activity started by " + activity, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The activity class is loaded from the Intent's component name, so next() works for
        // whatever screen was started.
        Class<? extends Activity> nextClass = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(nextClass, started[0]).setup().visible().get();
    }
}
