/*
 * Holds conversation logic as a singleton: creating and naming conversations, mapping friends to
 * them, reading them back as display models, and broadcasting changes. Stored DbConversation rows
 * are turned into Conversation models by getConversation, which pulls in participants, unread
 * counts and the last message. Conversations of blocked friends are derived from the
 * friend-to-conversation map and left out of getAll. The notify methods write fixed bundle keys
 * ("conversation_id", "previous_conversation", CONVERSATION_BUNDLE), and isForConversation reads
 * those same keys back, so both sides must change together. Notification ids come from a shared
 * counter in preferences.
 */
package com.lanleria.torch.manager;

import android.content.Context;
import android.os.Bundle;

import com.lanleria.torch.ServiceLocator;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.data.ConversationType;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.data.db.dao.ConversationDao;
import com.lanleria.torch.data.db.dao.FriendConversationMapDao;
import com.lanleria.torch.data.db.dao.MessageDao;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.activity.ConversationActivity;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pritanix.messenger.model.user.IClientUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ConversationManager {
	INSTANCE;

	/**
	 * Bundle key under which a serialized Conversation is sent with update and participant-change
	 * events.
	 */
	public static String CONVERSATION_BUNDLE = "CONVERSATION_BUNDLE";

	private final ServiceLocator serviceLocator;
	private final ConversationDao conversationDao;
	private final FriendConversationMapDao friendConversationMapDao;
	private final MessageDao messageDao;
	/**
	 * Plain mutable field with no synchronization; only the setter and getter below touch it.
	 */
	private String currentConversationId;

	private ConversationManager() {
		serviceLocator = ServiceLocator.INSTANCE;
		conversationDao = serviceLocator.conversationDao;
		friendConversationMapDao = serviceLocator.friendConversationMapDao;
		messageDao = serviceLocator.messageDao;
	}

	public static void openConversation(final Context activityContext, final String conversationId) {
		activityContext.startActivity(ConversationActivity.getIntent(activityContext, conversationId));
	}

	/**
	 * Gets a conversation by id.
	 */
	public Conversation getConversation(final String conversationId) {
		return getConversation(conversationDao.getDbConversation(conversationId));
	}

	/**
	 * The conversation's own notification id comes first, then one per message from the DAO; the
	 * list is empty when the conversation is not found.
	 */
	public List<Integer> getNotificationIdList(final String conversationId) {
		List<Integer> notifications = new ArrayList<Integer>();
		DbConversation dbConversation = getDbConversation(conversationId);
		if (dbConversation != null) {
			notifications.add(dbConversation.getNotificationId());
			notifications.addAll(messageDao.getMessageNotificationIds(dbConversation));
		}
		return notifications;
	}

	/**
	 * The result of createIfNotExists is not used, so the caller gets this freshly built object
	 * even if a row with the id already existed, and each call uses up one notification id.
	 */
	public DbConversation createTempConversation(final String conversationId) {
		DbConversation tempConversation = createConversationObject(conversationId, null, null);
		tempConversation.setTemporary(true);

		try {
			conversationDao.createIfNotExists(tempConversation);
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}

		return tempConversation;
	}

	/**
	 * Builds the object without saving it, yet still advances the shared notification counter.
	 */
	public DbConversation createConversationObject(final String conversationId, final String conversationName, final String thumbnailUri) {
		DbConversation dbConversation = new DbConversation();
		dbConversation.setId(conversationId);
		dbConversation.setLastTimeSeen(0L);
		dbConversation.setName(conversationName);
		dbConversation.setThumbnailUri(thumbnailUri);
		dbConversation.setNotificationId(getNextNotificationId());
		return dbConversation;
	}

	/**
	 * Gets a one to one conversation from a conversation id else will return
	 * null if can't find friend id.
	 */
	public DbConversation getOrCreateOneToOneConversation(final String conversationId) {
		DbConversation dbConversation = null;
		if (conversationId != null) {
			// A null friend id means the id could not be parsed as a one-to-one id, and the method
			// then returns null.
			final String friendId = ConversationUtils.getFriendIdFromOneToOneConvId(conversationId);
			if (friendId != null) {
				final DbFriend dbFriend = FriendManager.INSTANCE.getOrCreateFriend(friendId, false);
				if (dbFriend != null) {
					try {
						// Reuses an existing row; otherwise it creates one named after the friend
						// and maps that single friend to it.
						if (conversationDao.idExists(conversationId)) {
							dbConversation = conversationDao.getDbConversation(conversationId);
						} else {
							DbConversation conversationToCreate = createConversationObject(conversationId, dbFriend.getName(), null);
							dbConversation = createOrUpdateConversation(conversationToCreate, Arrays.asList(friendId));
						}
					} catch (SQLException e) {
						// SQL errors leave dbConversation null, so callers see the same null
						// result as for an unknown friend.
						L.e(this, e, "Could not find conversation with ID " + conversationId);
					}
				}
			}
		}
		return dbConversation;
	}

	/**
	 * Adds list of friend ids to conversation.
	 * 
	 * @param dbConversation
	 *            Conversation to add friends to
	 * @param friendIds
	 *            Friends to add
	 * @return Database conversation
	 */
	public DbConversation createOrUpdateConversation(final DbConversation dbConversation, final List<String> friendIds) {
		// With null friendIds nothing is saved and the conversation is returned unchanged.
		if (friendIds != null) {
			try {
				QueryBuilder<DbFriend, String> queryBuilder = serviceLocator.friendDao.queryBuilder();
				List<DbFriend> friends = queryBuilder.where().in("friend_id", friendIds).query();
				for (DbFriend friend : friends) {
					// Only ids that match a stored friend row get a mapping; unknown ids are
					// skipped silently here.
					serviceLocator.friendConversationMapDao.create(dbConversation, friend);
				}

				final List<Contact> friendsList = new ArrayList<Contact>(friendIds.size());
				final IClientUser clientUser = (IClientUser) Preference.User.get();
				for (String friendId : friendIds) {
					// Prevent yourself being added to the name
					if (!clientUser.getId().equals(friendId)) {
						Contact friend = FriendManager.INSTANCE.getOrCreateContact(friendId, true);
						friendsList.add(friend);
					}
				}
				dbConversation.setName(ConversationUtils.getConversationName(friendsList));
				conversationDao.createOrUpdate(dbConversation);
			} catch (SQLException e) {
				L.e(this, e, e.getMessage());
			}
		}
		return dbConversation;
	}

	/**
	 * Only returns open conversations.
	 */
	public List<Conversation> getAll() {
		List<DbConversation> openConversations = null;
		try {
			// Rows with a null name are excluded; per the comment in getConversation, a
			// conversation has no name after the user leaves it.
			Where<DbConversation, String> where = conversationDao.queryBuilder().where().isNotNull("name");
			final List<DbConversation> blockedConversations = getBlockedConversations();
			List<String> blockedConversationIds = new ArrayList<String>(blockedConversations.size());
			for (DbConversation dbConversation : blockedConversations) {
				blockedConversationIds.add(dbConversation.getId());
			}
			// The NOT IN clause is only added when there is at least one blocked conversation id.
			if (!blockedConversationIds.isEmpty()) {
				where = where.and().notIn("conversation_id", blockedConversationIds);
			}
			openConversations = where.query();
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
			// On a query error the method returns an empty list instead of failing.
			openConversations = new ArrayList<DbConversation>();
		}
		List<Conversation> conversationsModel = new ArrayList<Conversation>();

		for (DbConversation dbConversation : openConversations) {
			Conversation conversation = getConversation(dbConversation);
			// Conversations without any message are not listed.
			if (conversation.getLastMessage() != null) {
				conversationsModel.add(conversation);
			}
		}
		// Ordering comes from Conversation's own compareTo.
		Collections.sort(conversationsModel);
		return conversationsModel;
	}

	public Conversation getConversation(final DbConversation dbConversation) {
		Conversation conversation = null;
		if (dbConversation != null) {
			// Contacts for own conversation
			List<Contact> conversationContacts = getConversationParticipants(dbConversation);

			int numUnreadMsgs = messageDao.getNumberOfNewMessages(dbConversation, true);
			String conversationName;
			// Last Message displayed in own conversation
			Message lastMsg = null;
			DbMessage lastDbMessage = messageDao.getConversationLastMessage(dbConversation, true);
			ConversationType convType = ConversationUtils.isOneToOneConversation(dbConversation.getId()) ? ConversationType.ONE_TO_ONE : ConversationType.ONE_TO_MANY;
			if (lastDbMessage != null) {
				lastMsg = Message.from(lastDbMessage, convType);
			}
			// the conversation will have no name if you have left!
			if (conversationContacts.size() > 0 && convType.isOneToOne()) {
				conversationName = conversationContacts.get(0).getNickName();
			} else {
				conversationName = dbConversation.getName();
			}

			String thumbUri = null;
			if (conversationContacts.size() > 0 && convType.isOneToOne()) {
				thumbUri = conversationContacts.get(0).getThumbNailUri();
			}

			conversation = new Conversation(dbConversation.getId(), thumbUri, lastMsg, conversationContacts, dbConversation.getLastTimeSeen(), numUnreadMsgs, conversationName, convType, dbConversation.getNotificationId());
		}
		return conversation;
	}

	/**
	 * Locking on the preference object makes the read and increment one step for callers that lock
	 * the same object: a stored 7 returns 7 and saves 8.
	 */
	public int getNextNotificationId() {
		int next;
		synchronized (Preference.NotificationCounter) {
			next = (Integer) Preference.NotificationCounter.get();
			Preference.NotificationCounter.save(next + 1);
		}
		return next;
	}

	/**
	 * Depends on DbConversation equality; an unknown id gives null, which matches nothing in the
	 * list unless the list holds a null.
	 */
	public boolean isBlockedConversation(final String conversationId) {
		return getBlockedConversations().contains(getDbConversation(conversationId));
	}

	/**
	 * Only one-to-one conversations of blocked friends count as blocked; group conversations that
	 * include a blocked friend stay listed.
	 */
	private List<DbConversation> getBlockedConversations() {
		List<DbConversation> blockedConversations = new ArrayList<DbConversation>();
		List<DbFriend> blockedFriends = FriendManager.INSTANCE.getBlocked();

		try {
			for (DbFriend dbFriend : blockedFriends) {
				List<DbConversation> closedConversations = friendConversationMapDao.getFriendConversations(dbFriend);
				for (DbConversation dbConversation : closedConversations) {
					if (ConversationUtils.isOneToOneConversation(dbConversation.getId())) {
						blockedConversations.add(dbConversation);
					}
				}
			}
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}
		return blockedConversations;
	}

	/**
	 * Returns an empty list when the map query fails.
	 */
	public List<Contact> getConversationParticipants(final DbConversation dbConversation) {
		List<DbFriend> conversationFriends = null;
		try {
			conversationFriends = friendConversationMapDao.getConversationFriends(dbConversation);
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}
		return conversationFriends == null ? new ArrayList<Contact>() : Contact.fromFriend(conversationFriends);
	}

	/**
	 * An unknown id does nothing and fires no event; otherwise the saved time is broadcast with a
	 * fresh model in the given bundle.
	 */
	public void updateLastSeenTime(final Bundle bundle, final String conversationId, final long lastTimeSeen) {
		try {
			DbConversation dbConversation = conversationDao.queryForId(conversationId);
			if (dbConversation != null) {
				dbConversation.setLastTimeSeen(lastTimeSeen);
				conversationDao.createOrUpdate(dbConversation);
				notifyConversationUpdated(bundle, INSTANCE.getConversation(dbConversation));
			}
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}
	}

	/**
	 * Gets database conversation object from conversation id.
	 */
	public DbConversation getDbConversation(final String conversationId) {
		return conversationDao.getDbConversation(conversationId);
	}

	/**
	 * A missing conversation is replaced by a saved temporary row, not by null.
	 */
	public DbConversation getDbConversationOrCreateTemp(final String conversationId) {
		DbConversation dbConversation = getDbConversation(conversationId);
		if (dbConversation == null) {
			dbConversation = createTempConversation(conversationId);
		}
		return dbConversation;
	}

	public void deleteConversation(final String conversationId) {
		conversationDao.deleteConversation(conversationId);
	}

	public String getCurrentConversationId() {
		return currentConversationId;
	}

	public void setCurrentConversationId(String currentConversationId) {
		this.currentConversationId = currentConversationId;
	}

	/**
	 * The mapping is deleted first so that the participant list read next no longer holds the
	 * removed friend and the new name leaves them out.
	 */
	public void removeUserFromConversation(final DbConversation dbConversation, final DbFriend dbFriend, final Bundle bundle) {
		try {
			// Delete the mapping between conversation and friend
			friendConversationMapDao.deleteMappingByFriend(dbConversation, dbFriend);

			// Update conversation to represent new conversation name
			List<Contact> conversationContacts = getConversationParticipants(dbConversation);
			dbConversation.setName(ConversationUtils.getConversationName(conversationContacts));
			conversationDao.createOrUpdate(dbConversation);
			notifyConversationUpdated(bundle, getConversation(dbConversation));
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}
	}

	/**
	 * Returns false when the bundle or id is null or the event is not one of the listed kinds;
	 * update events compare the serialized Conversation's id, created and left events compare
	 * "conversation_id", and migrated events compare the old id in "previous_conversation".
	 */
	public boolean isForConversation(AppEvent appEvent, Bundle bundle, String conversationId) {
		boolean isForConversation = true;

		if (bundle != null && conversationId != null) {
			switch (appEvent) {
			case EConversationUpdated:
			case EConversationParticipantsUpdated:
				Conversation conversation = bundle.containsKey(CONVERSATION_BUNDLE) ? (Conversation) bundle.getSerializable(CONVERSATION_BUNDLE) : null;
				if (conversation == null) {
					L.e(this, "Conversation was null in bundle " + bundle + " for event " + appEvent + " conversation ID: " + conversationId);
				}
				isForConversation = conversation != null && conversationId.equals(conversation.getId());
				break;
			case EConversationCreated:
			case EConversationLeft:
				String toConversationId = bundle.containsKey("conversation_id") ? bundle.getString("conversation_id") : null;
				isForConversation = conversationId.equals(toConversationId);
				break;
			case EConversationMigrated:
				String previousConversationId = bundle.containsKey("previous_conversation") ? bundle.getString("previous_conversation") : null;
				isForConversation = conversationId.equals(previousConversationId);
				break;
			default:
				isForConversation = false;
				break;
			}
		} else {
			isForConversation = false;
		}

		return isForConversation;
	}

	public void notifyConversationsCreated(Bundle bundle, String conversationId) {
		updateConversationBundle(bundle, conversationId);
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.EConversationCreated, bundle);
	}

	/**
	 * Listeners of the old conversation match this event through "previous_conversation", while
	 * "conversation_id" carries the new id.
	 */
	public void notifyConversationsMigrated(Bundle bundle, String oldConversationId, String newConversationId) {
		updateConversationBundle(bundle, newConversationId);
		bundle.putString("previous_conversation", oldConversationId);
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.EConversationMigrated, bundle);
	}

	public void notifyConversationUpdated(Bundle bundle, Conversation conversation) {
		bundle.putSerializable(CONVERSATION_BUNDLE, conversation);
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.EConversationUpdated, bundle);
	}

	/**
	 * Rebuilds the model from storage so the broadcast reflects the participants as currently
	 * saved.
	 */
	public void notifyConversationParticipantsUpdated(Bundle bundle, String conversationId) {
		Conversation conversation = getConversation(conversationId);
		bundle.putSerializable(CONVERSATION_BUNDLE, conversation);
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.EConversationParticipantsUpdated, bundle);
	}

	private void updateConversationBundle(Bundle bundle, String conversationId) {
		bundle.putString("conversation_id", conversationId);
	}

	public void notifyConversationLeft(Bundle bundle, String conversationId) {
		bundle.putString("conversation_id", conversationId);
		AppEventBroadcaster.fireBundleBroadcast(AppEvent.EConversationLeft, bundle);
	}
	

	/**
	 * Returns local media file names for messages with media, oldest first; only the text_or_uri
	 * column is selected, and query errors yield an empty list.
	 */
	public List<String> getConversationImages(String convId) {
		QueryBuilder<DbMessage, Long> messageQuery = messageDao.queryBuilder();
		messageQuery.orderBy("msg_timestamp", true);
		messageQuery.selectColumns("text_or_uri");
		List<DbMessage> messages = null;
		try {
			messages = messageQuery.where().eq("conv_id_msg", convId).and().eq("has_media", true).query();
		} catch (SQLException e) {
			L.e(this, e, e.getMessage());
		}
		List<String> images = new ArrayList<String>();
		if (messages != null) {
			for (DbMessage dbMessage : messages) {
				images.add(dbMessage.getMedia().getLocalMediaFilename());
			}
		}
		return images;
	}
}
