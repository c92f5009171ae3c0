/*
 * Stateless static helpers over messages. They compare message lists, filter by creation date,
 * decide delivery and inbox status, look messages up by id, and format short id tails for logs.
 * Comparisons rely on the messages' own equals, which for Message checks only id.
 */
package com.pritanix.messenger.model.impl.message;

import com.pritanix.messenger.model.message.IMessage;
import com.pritanix.messenger.model.message.status.IMessageStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MessageUtils {

	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so add or remove throws and
	 * element writes reach the array.
	 */
	public static List<IMessage> messageList(IMessage[] fromMessages) {
		return Arrays.asList(fromMessages);
	}

	/**
	 * Two null lists count as equal and one null list as unequal. Otherwise the sizes must match
	 * and each left element must be contained on the right, so [a, a] and [a, b] count as equal.
	 */
	public static boolean messageListEqual(List<IMessage> leftMessages, List<IMessage> rightMessages) {
		boolean result = true;

		if (leftMessages == null && rightMessages == null) {
			/* null lists are equivalent */
		} else if (leftMessages == null || rightMessages == null) {
			result = false;
		} else if (leftMessages.size() != rightMessages.size()) {
			result = false;
		} else {
			for (IMessage msg : leftMessages) {
				if (!rightMessages.contains(msg)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Keeps only messages created strictly after date, so one created exactly at date is left out;
	 * a null date or creation time throws.
	 */
	public static List<Message> messagesSince(Date date, List<Message> messages) {
		List<Message> result = new ArrayList<Message>();

		for (Iterator<Message> itr = messages.iterator(); itr.hasNext();) {
			Message msg = itr.next();

			if (msg.getCreated().after(date)) {
				result.add(msg);
			}
		}

		return result;
	}

	public static boolean doesMessageRequireInboxDelivery(IMessage message) {
		// Any message that is not a Message needs inbox delivery; for a Message, only the blocked
		// flag decides.
		if (!(message instanceof Message)) return true;
		
		Message msg = (Message) message;
		
		return !msg.isBlockedMessage();
	}
	/**
	 * A non-null message must have a non-null receiver, or getTo().equals throws.
	 */
	public static boolean isUsersInboxMessage(String userId, IMessage message) {
		return message != null && message.getTo().equals(userId);
	}

	public static boolean isUndelivered(IMessage message) {
		return !isDelivered(message);
	}

	/**
	 * A null message or null status counts as undelivered; an empty status string throws on
	 * charAt(0).
	 */
	public static boolean isDelivered(IMessage message) {
		return message != null && message.getDeliveryStatus() != null
				&& message.getDeliveryStatus().charAt(0) == IMessageStatus.STATUS.DELIVERED.getFlag();
	}

	/**
	 * For id "abc12345" this returns "345"; an id shorter than three characters throws.
	 */
	public static String getMessageIdTrailingDigits(IMessage msg) {
		/* trailing digits */
		return msg.getId() == null ? "<null>" : msg.getId().substring(msg.getId().length() - 3, msg.getId().length());
	}

	/**
	 * Three messages with ids ending 345, 901 and 120 format as "[345], [901], [120]".
	 */
	public static String getMessageIdTrailingDigits(IMessage[] msgs) {
		/* trailing digits */
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msgs.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("[");
			sb.append(getMessageIdTrailingDigits(msgs[i]));
			sb.append("]");
		}
		return sb.toString();
	}

	/**
	 * Returns the first message whose id matches, or null; messageId must be non-null.
	 */
	public static IMessage getMessageById(String messageId, IMessage[] messages) {
		IMessage message = null;
		for (int i = 0; i < messages.length; i++) {
			if (messageId.equals(messages[i].getId())) {
				message = messages[i];
				break;
			}
		}
		return message;
	}

	/**
	 * The explicit null return means a miss yields null rather than the last element held in
	 * message.
	 */
	public static IMessage getMessageById(String messageId, List<Message> messages) {
		IMessage message = null;
		for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
			message = iterator.next();
			if (messageId.equals(message.getId())) {
				return message;
			}
		}
		return null;
	}

	/**
	 * Writes to standard error; a null array prints "<null>", and the loop condition then skips
	 * every line.
	 */
	public static void debugMessages(IMessage... messages) {
		System.err.println("message debug " + (messages == null ? "<null>" : messages.length) + " messages");
		for (int i = 0; messages != null && i < messages.length; i++) {
			System.err.println("message (" + (i + 1) + ") [" + getMessageIdTrailingDigits(messages[i]) + "] " +
				"send at [" + messages[i].getCreated() + "] " +
					"to [" + messages[i].getTo() + "] " +
						"status [" + messages[i].getDeliveryStatus() + "] " +
							"from [" + messages[i].getFrom() + "]");
		}
	}
}
