package com.lanleria.torch.data.app;

import com.lanleria.torch.data.ConversationType;

import java.io.Serializable;
import java.util.List;

/**
 * App-side conversation summary; equality covers every field, including the full participant list.
 */
public class Conversation implements Serializable, Comparable<Conversation> {

    public static final String CONVERSATION_ID = "conversation_id";
    public static final String PREVIOUS_CONVERSATION_ID = "previous_conversation";

    private static final long serialVersionUID = -5654260641239934847L;
    protected final Message lastMessage;
    protected final List<Contact> participants;
    protected final long lastSeenTime;
    protected final int numberNewMessages;
    protected final String thumbnailUrl;
    private final String id;
    private final String name;
    private final ConversationType type;
    /**
     * Boxed, so it may be null when no notification is assigned.
     */
    private final Integer notificationId;

    public Conversation(String id, String thumbnailUrl, Message lastMessage, List<Contact> participants, long lastSeenTime, int numberNewMessages, String name, ConversationType type, Integer notificationId) {
        this.id = id;
        this.thumbnailUrl = thumbnailUrl;
        this.lastMessage = lastMessage;
        this.participants = participants;
        this.lastSeenTime = lastSeenTime;
        this.numberNewMessages = numberNewMessages;
        this.name = name;
        this.type = type;
        this.notificationId = notificationId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public List<Contact> getParticipants() {
        return participants;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public int getNumberNewMessages() {
        return numberNewMessages;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ConversationType getType() {
        return type;
    }

    /**
     * Compares the participant lists element by element, in order, through Contact.equals.
     */
    @Override
    public boolean equals(final Object o) {
        final boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final Conversation that = (Conversation) o;
            if (lastSeenTime != that.lastSeenTime) {
                result = false;
            } else if (numberNewMessages != that.numberNewMessages) {
                result = false;
            } else if (id != null ? id.equals(that.id) : that.id == null) {
                if (lastMessage != null ? lastMessage.equals(that.lastMessage) : that.lastMessage == null) {
                    if (name != null ? name.equals(that.name) : that.name == null) {
                        if (notificationId != null ? notificationId.equals(that.notificationId) : that.notificationId == null) {
                            if (participants != null ? participants.equals(that.participants) : that.participants == null) {
                                if (thumbnailUrl != null ? thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl == null) {
                                    if (type == that.type) {
                                        result = true;
                                    } else {
                                        result = false;
                                    }
                                } else {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }


    /**
     * Built from the same fields as equals, so equal conversations hash the same.
     */
    @Override
    public int hashCode() {
        int result = lastMessage != null ? lastMessage.hashCode() : 0;
        result = 31 * result + (participants != null ? participants.hashCode() : 0);
        result = 31 * result + (int) (lastSeenTime ^ (lastSeenTime >>> 32));
        result = 31 * result + numberNewMessages;
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (notificationId != null ? notificationId.hashCode() : 0);
        return result;
    }

    /**
     * notificationId is part of equals but not shown here.
     */
    @Override
    public String toString() {
        return "Conversation{" +
                "lastMessage=" + lastMessage +
                ", participants=" + participants +
                ", lastSeenTime=" + lastSeenTime +
                ", numberNewMessages=" + numberNewMessages +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Compare to another {@link Conversation}. Sort newer Conversation as high priority with the new message not read yet. If both items is not a new Conversation
     * compare them by last message creation time.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Conversation another) {
        // A null last message on either side compares as equal, so such conversations keep no
        // fixed order.
        int result;
        Message lastMessage = getLastMessage();
        Message otherLastMessage = another.getLastMessage();
        // Throws when another is null, unlike Contact.compareTo.
        if (lastMessage == null || otherLastMessage == null) {
            result = 0;
        } else {
            /** don't forget the conversation has new messages to be read still ! */
            if (getNumberNewMessages() > 0 && another.getNumberNewMessages() > 0) {
                long lhs = lastMessage.getTimeStamp();
                long rhs = otherLastMessage.getTimeStamp();
                // Newer first. Equal timestamps give 1 in both directions, so the order between
                // them is not symmetric.
                result = lhs > rhs ? -1 : 1;
            } else if (getNumberNewMessages() <= 0 && another.getNumberNewMessages() <= 0) {
                long lhs = lastMessage.getTimeStamp();
                long rhs = otherLastMessage.getTimeStamp();
                result = lhs > rhs ? -1 : 1;
            } else if (getNumberNewMessages() <= 0) {
                result = 1;
            } else {
                result = -1;
            }
        }
        return result;

    }
}
