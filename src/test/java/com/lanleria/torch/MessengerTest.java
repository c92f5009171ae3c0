/*
 * Tests check Torch's registration and one-to-one text messaging under Robolectric against a
 * MyriadBackend started on port 8086 for each test. TorchHost.register goes through registration
 * and returns the verified User. Another user created with OtherPhone sends to this phone, and the
 * app's answer is queued on CommandScheduler as commands. Because commands run on their own
 * threads, results are awaited with waitFor, which idles the main looper between checks until a
 * value appears.
 */
package com.lanleria.torch;

import static org.junit.Assert.assertEquals;

import com.lanleria.torch.api.User;
import com.lanleria.torch.command.app.conversation.JoinConversationCommand;
import com.lanleria.torch.command.app.message.SendTextMessageCommand;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.ConversationUtils;
import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stub.myriad.MyriadBackend;

/** Torch against its backend's stand-in, on 127.0.0.1:8086 as its resources say. */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    private MyriadBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MyriadBackend.start(8086);
        TorchHost.preparePhone();
    }

    @After
    public void stopBackend() throws Exception {
        TorchHost.stop(backend);
    }

    @Test
    public void registersWithTheTextedCodeAndReachesAVerifiedUser() throws Exception {
        User user = TorchHost.register(backend, "+447700900101");

        assertEquals("+447700900101", user.getExternalId());
        // A fresh registration must leave the new-user preference set.
        assertEquals(true, Preference.IsNewUser.get());
    }

    @Test
    public void textMessageReachesTheOtherUserThroughGetPending() throws Exception {
        // The friend registers before this phone, and is never put in its address book.
        OtherPhone friend = new OtherPhone().register(backend, "+447700900202");
        User me = TorchHost.register(backend, "+447700900201");
        String conversationId = ConversationUtils.getOneToOneConversationId(friend.userId);

        String helloId = friend.send(conversationId, "Hello");
        // The message is looked up by the id the friend's send returned.
        DbMessage hello = waitFor(() -> MessageManager.INSTANCE.get(helloId));
        assertEquals("Hello", hello.getTextOrUri());
        assertEquals(friend.userId, hello.getSender().getId());
        // the sender was unknown: the chat is a real one-to-one conversation, named once the sender is imported
        waitFor(() -> {
            DbConversation conversation = ConversationManager.INSTANCE.getDbConversation(conversationId);
            // Returns null until the conversation is permanent and named, which keeps waitFor
            // polling.
            return conversation != null && !conversation.isTemporary() && conversation.getName() != null ? conversation : null;
        });

        // the answer, as the conversation screen sends it
        CommandScheduler.INSTANCE.add(this, new JoinConversationCommand(null, conversationId));
        CommandScheduler.INSTANCE.add(this, new SendTextMessageCommand(null, "Hi", conversationId));
        // Returns null while the friend has nothing pending, so waitFor keeps polling, and
        // otherwise returns the first message.
        ClientReceiveMessage hi = waitFor(() -> {
            List<ClientReceiveMessage> messages = friend.pending().getMessages();
            return messages.isEmpty() ? null : messages.get(0);
        });
        assertEquals("Hi", hi.getMessage());
        assertEquals(me.getId(), hi.getFrom());
        assertEquals(conversationId, hi.getConversationId());
    }

    /** Idles the main looper until the value is there (the commands run on their own threads). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // 150 tries with a 200 ms idle after each failed check allow roughly 30 seconds of looper
        // time, plus the time the checks take, before failing.
        for (int i = 0; i < 150; i++) {
            T found = value.call();
            if (found != null) {
                return found;
            }
            TorchHost.idle(Duration.ofMillis(200));
        }
        throw new AssertionError("Timed out waiting");
    }
}
