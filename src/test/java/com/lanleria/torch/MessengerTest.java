package com.lanleria.torch;

import static org.junit.Assert.assertEquals;

import com.lanleria.torch.api.User;
import com.lanleria.torch.command.app.conversation.JoinConversationCommand;
import com.lanleria.torch.command.app.message.SendTextMessageCommand;
import com.lanleria.torch.command.app.registration.ConfirmRegistrationCommandApi;
import com.lanleria.torch.command.app.registration.RegisterUserCommandApi;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.MsisdnUtils;
import com.lanleria.torch.util.UserUtils;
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
    public void stopBackend() {
        // the app's preferences outlive the test
        UserUtils.resetRegistration();
        backend.stop();
    }

    @Test
    public void registersWithTheTextedCodeAndReachesAVerifiedUser() throws Exception {
        User user = register("+447700900101");

        assertEquals("+447700900101", user.getExternalId());
        assertEquals(true, Preference.IsNewUser.get());
    }

    @Test
    public void textMessageReachesTheOtherUserThroughGetPending() throws Exception {
        OtherPhone friend = new OtherPhone().register(backend, "+447700900202");
        User me = register("+447700900201");
        String conversationId = ConversationUtils.getOneToOneConversationId(friend.userId);

        String helloId = friend.send(conversationId, "Hello");
        DbMessage hello = waitFor(() -> MessageManager.INSTANCE.get(helloId));
        assertEquals("Hello", hello.getTextOrUri());
        assertEquals(friend.userId, hello.getSender().getId());

        // the answer, as the conversation screen sends it
        CommandScheduler.INSTANCE.add(this, new JoinConversationCommand(null, conversationId));
        CommandScheduler.INSTANCE.add(this, new SendTextMessageCommand(null, "Hi", conversationId));
        ClientReceiveMessage hi = waitFor(() -> {
            List<ClientReceiveMessage> messages = friend.pending().getMessages();
            return messages.isEmpty() ? null : messages.get(0);
        });
        assertEquals("Hi", hi.getMessage());
        assertEquals(me.getId(), hi.getFrom());
        assertEquals(conversationId, hi.getConversationId());
    }

    /** Registers the number as the first-use screens do, with the code the stand-in texted; the user the app then holds. */
    private User register(String msisdn) throws Exception {
        MsisdnUtils.saveMsisdn("GB", msisdn);
        CommandScheduler.INSTANCE.add(this, new RegisterUserCommandApi(null));
        String code = waitFor(() -> backend.textedCode(msisdn));
        CommandScheduler.INSTANCE.add(this, new ConfirmRegistrationCommandApi(null, code));
        return waitFor(() -> Preference.User.get());
    }

    /** Idles the main looper until the value is there (the commands run on their own threads). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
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
