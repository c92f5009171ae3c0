/*
 * Checks how MessageDao counts new messages and picks a conversation's last message, under a
 * boolean flag. It saves one conversation last seen at time 100 and four messages around that
 * time. It then runs both queries with the flag on and off and compares the results.
 */
package com.lanleria.torch.data.db.dao;

import static org.junit.Assert.assertEquals;

import com.lanleria.torch.ServiceLocator;
import com.lanleria.torch.TorchHost;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    @After
    public void settle() throws Exception {
        TorchHost.settle();
    }

    @Test
    public void newMessagesAndLastMessageLeaveOutOwnAndControlMessages() throws Exception {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        DbConversation conversation = new DbConversation();
        conversation.setId(UUID.randomUUID().toString());
        conversation.setNotificationId(1);
        conversation.setLastTimeSeen(100L);
        locator.conversationDao.create(conversation);

        // At 50 this message is older than lastTimeSeen 100, so it is never counted as new.
        save(locator.messageDao, conversation, "seen", MessageState.EReceived, 50L);
        save(locator.messageDao, conversation, "new", MessageState.EReceived, 150L);
        save(locator.messageDao, conversation, "mine", MessageState.ESent, 160L);
        save(locator.messageDao, conversation, null, MessageState.ECntrlFriendJoined, 170L);

        // The three candidates are the messages after time 100: "new" at 150, "mine" at 160 and
        // the control message at 170. The flag moves the count from 1 to 2 among them.
        assertEquals(1, locator.messageDao.getNumberOfNewMessages(conversation, true));
        assertEquals(2, locator.messageDao.getNumberOfNewMessages(conversation, false));
        // With true, the control message at 170 is passed over and "mine" at 160 is the last. With
        // false, the control message, the latest of all, is returned.
        assertEquals("mine", locator.messageDao.getConversationLastMessage(conversation, true).getTextOrUri());
        assertEquals(MessageState.ECntrlFriendJoined, locator.messageDao.getConversationLastMessage(conversation, false).getState());
    }

    /**
     * Persists a message linked to the conversation with the given text, state and timestamp. The
     * text may be null, as it is for the control message.
     */
    private static void save(MessageDao dao, DbConversation conversation, String text, MessageState state, long time) throws Exception {
        DbMessage message = new DbMessage();
        message.setConversation(conversation);
        message.setTextOrUri(text);
        message.setState(state);
        message.setTimeStamp(time);
        dao.create(message);
    }
}
