/*
 * Builds and parses one-to-one conversation ids from user ids and names conversations from
 * participant lists, using the signed-in user from Preference.User. It also holds the activity
 * request codes that GalleryUtils passes when picking or taking photos.
 */
package com.lanleria.torch.util;

import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.helper.Preference;
import com.pritanix.messenger.model.user.IClientUser;

import java.util.List;

public class ConversationUtils {

	/**
	 * GalleryUtils passes these to startActivityForResult, so onActivityResult must check these
	 * same values.
	 */
	public static final int GALLERY_REQUEST_CODE = 1;
	public static final int PHOTO_REQUEST_CODE = 2;
    public static final int ADD_CONTACT_REQUEST_CODE = 3;
	
	/**
	 * Work out what the one to one conversation id would be based on the given
	 * 'one to one friend id' friend user id
	 * 
	 * @param oneToOneFriendId
	 *            the other participant in the one-to-one conversation
	 * @return conversation Id (or null if there isn't one available)
	 */
	public static String getOneToOneConversationId(String oneToOneFriendId) {
		String conversationId;

		final IClientUser user = (IClientUser) Preference.User.get();
		if (user != null) {
			// The id that sorts lower by String.compareTo goes first, so both users get the same
			// id: user "b" with friend "a" gives "a_b", and so does user "a" with friend "b".
			if (user.getId().compareTo(oneToOneFriendId) > 0) {
				conversationId = oneToOneFriendId + "_" + user.getId();
			} else {
				conversationId = user.getId() + "_" + oneToOneFriendId;
			}
		} else {
			conversationId = null;
		}
		return conversationId;
	}
	
	public static String getFriendIdFromOneToOneConvId(String oneToOneConvId) {
	    String friendId;
	    if (oneToOneConvId != null) {
	        IClientUser user = (IClientUser) Preference.User.get();
	        if (user != null) {
	            int firstIndexOfUnderscore = oneToOneConvId.indexOf("_");
	            // An id with no underscore, or with one at index 0, yields null.
	            if (firstIndexOfUnderscore > 0) {
	                // If the id starts with my id and an underscore, myIdIndex is 0 and the friend
	                // is the text after the first underscore ("a_b" for user "a" gives "b").
	                // Otherwise it points just past the last "_" before my id: for user "b",
	                // lastIndexOf("_b") is 1, so myIdIndex is 2 and the friend is substring(0, 1),
	                // "a". If my id is absent, -1 + 1 gives 0 and the first case applies.
	                int myIdIndex = oneToOneConvId.startsWith(user.getId() + "_") ? 0 : oneToOneConvId.lastIndexOf("_" + user.getId()) + 1;
	                if (myIdIndex > 0) {
	                    friendId = oneToOneConvId.substring(0, myIdIndex - 1);
	                } else {
	                    friendId = oneToOneConvId.substring(firstIndexOfUnderscore + 1);
	                }
	            } else {
	                friendId = null;
	            }
	        } else {
	            friendId = null;
	        }
	    } else {
	        friendId = null;
	    }
	    return friendId;
	}

	public static boolean isOneToOneConversation(String conversationId) {
		// Any id containing an underscore counts as one-to-one.
		return conversationId != null && conversationId.contains("_");
	}

    public static String getConversationName(List<Contact> participants) {
        final IClientUser me = (IClientUser) Preference.User.get();
        
        Contact oneParticipant = null;
        // Starts at 1 to leave out the named participant and becomes 2 when the signed-in user is
        // also listed, so size minus this counts the remaining others. With me, Ann and Bob, 3 - 2
        // gives 1, which yields Ann's short name plus " +1"; with only me and Ann it gives 0 and
        // Ann's full nickname.
        int numberOfParticipantsExcludingMe = 1;
        for (Contact contact : participants) {
            if (oneParticipant == null && (contact.getId().equals(me.getId()) == false)) {
                oneParticipant = contact;
            }
            if (contact.getId().equals(me.getId())) {
                numberOfParticipantsExcludingMe = 2;
            }
        }
        String conversationName;
        if (oneParticipant != null) {
            final int numberOfOtherParticipantsExcludingMe = participants.size() - numberOfParticipantsExcludingMe;
            if (numberOfOtherParticipantsExcludingMe == 0) {
                conversationName = oneParticipant.getNickName();
            } else {
                conversationName = UserUtils.getShortDisplayName(oneParticipant.getNickName()) + " +" + (numberOfOtherParticipantsExcludingMe);
            }
        } else {
            // This is quite possible looking at groups / conversations on the server
            // where you haven't joined them yet
            conversationName = null;
        }
        return conversationName;
    }

}
