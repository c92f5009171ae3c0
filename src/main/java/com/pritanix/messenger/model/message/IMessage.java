/*
 * Contract for a message with sender, target, recipients, creation time, text, optional media,
 * conversation position, delivery status and control or blocked flags. Two shared comparators
 * order messages by creation time and handle missing dates.
 */
package com.pritanix.messenger.model.message;

import com.pritanix.messenger.model.message.status.IMessageStatus;

import java.util.Comparator;
import java.util.Date;

public interface IMessage {
    /**
     * Oldest first; an undated message sorts after every dated one, and two undated ones compare
     * equal. Example: times 9, null, 5 sort to 5, 9, null. Messages themselves must not be null.
     */
    public static final Comparator<IMessage> ORDER_DATE_ASC = new Comparator<IMessage>() {
        @Override
        public int compare(IMessage o1, IMessage o2) {
            Date d1 = o1.getCreated();
            Date d2 = o2.getCreated();

            return d1 == null && d2 != null ? 1 : (d2 == null && d1 != null ? -1 : (d1 == null && d2 == null ? 0 : d1
                    .compareTo(d2)));
        }
    };

    /**
     * Swaps the arguments before the same logic, reversing the whole order, nulls included: newest
     * first with undated messages in front. Example: times 9, null, 5 sort to null, 9, 5.
     */
    public static final Comparator<IMessage> ORDER_DATE_DESC = new Comparator<IMessage>() {
        @Override
        public int compare(IMessage o1, IMessage o2) {
            Date d1 = o2.getCreated();
            Date d2 = o1.getCreated();

            return d1 == null && d2 != null ? 1 : (d2 == null && d1 != null ? -1 : (d1 == null && d2 == null ? 0 : d1
                    .compareTo(d2)));
        }
    };

    String getId();

    void setId(String id);

    String getFrom();

    void setFrom(String from);

    String getTo();

    void setTo(String to);

    Date getCreated();

    void setCreated(Date created);

    boolean isControlType();

    void setControlType(boolean controlType);

    boolean isBlockedMessage();

    void setBlockedMessage(boolean blockedMessage);

    String getMessage();

    void setMessage(String message);

    int getMessageIndex();

    void setMessageIndex(int messageIndex);

    String getConversationId();

    void setConversationId(String conversationId);

    IMedia getMedia();

    void setMedia(IMedia media);

    public String getDeliveryStatus();

    public void setDeliveryStatus(String deliveryStatus);

    public void setDeliveryStatusFromStatus(IMessageStatus.STATUS status);

    String[] getRecipients();

    void setRecipients(String[] recipients);

}
