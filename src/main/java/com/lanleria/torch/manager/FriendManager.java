/*
 * Keeps the local friend table in step with server data and gives callers Contact views of it.
 * Reads query the FriendDao by id, status, contact type, favourite flag or mobile number. Writes
 * change DbFriend rows, and the status, favourite and invite setters also copy the change onto the
 * passed Contact and fire EFriendsUpdatedSolsavia. An unknown id gets a placeholder row with
 * EGhost status, which the import methods later replace with full server data, and server friends
 * are matched to stored friends or Android contacts by mobile number. SQL errors are logged and
 * swallowed, so callers get null, false, empty or partial results instead of exceptions.
 */
package com.lanleria.torch.manager;

import com.lanleria.torch.ServiceLocator;
import com.lanleria.torch.api.event.ApiRecommendedFriend;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.data.ContactType;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.db.dao.FriendDao;
import com.lanleria.torch.data.db.pojo.DbAndroidContact;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;
import com.j256.ormlite.stmt.Where;
import com.pritanix.messenger.model.addressbook.IFriendActivity;
import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;
import com.pritanix.messenger.model.user.IClientUser;
import com.pritanix.messenger.model.user.Status;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum FriendManager {
    INSTANCE;

    /**
     * Only Recommended, Blocked and FavouritesAndSolsavia are handled by getContacts; any other value
     * yields an empty list.
     */
    public enum FilterType {
        _Solsavia, _All, Blocked, _Favourites, Recommended, FavouritesAndSolsavia
    }

    /**
     * Initialised when the enum is first used, so ServiceLocator must already hold a friendDao by
     * then or every later call works on a null dao.
     */
    private final FriendDao dao = ServiceLocator.INSTANCE.friendDao;
    private AndroidContactManager androidContactManager = AndroidContactManager.INSTANCE;

    /**
     * With createIfMissing set to true, an unknown id first gets an EGhost row, so the status is
     * applied to that new row.
     */
    public void setFriendStatus(final String contactId, final FriendStatus friendStatus) {
        final Contact contact = getOrCreateContact(contactId, true);
        setFriendStatus(contact, friendStatus);
    }

    /**
     * Acts only when a row with the contact's id exists; otherwise nothing is written and no event
     * is fired. The Contact is changed only after the update succeeds, so a SQL failure leaves the
     * in-memory Contact as it was.
     */
    public void setFriendStatus(final Contact contact, final FriendStatus friendStatus) {
        DbFriend toUpdate = null;
        try {
            toUpdate = dao.queryForId(contact.getId());
            if (toUpdate != null) {
                toUpdate.setFriendStatus(friendStatus);
                dao.update(toUpdate);
                contact.setStatus(friendStatus);

                // refresh
                AppEventBroadcaster.fireAppBroadcast(AppEvent.EFriendsUpdatedSolsavia);
            }
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
        }

        // Logged only when the lookup found a row, even if the later update failed.
        if (toUpdate != null) {
            L.d(this, "Friend state updated" + toUpdate.toString());
        }
    }

    /**
     * Writes the row first, then mirrors the flag onto the Contact, then broadcasts; a SQL failure
     * stops before the Contact or any listener sees the change.
     */
    public void setFavourite(Contact entry, boolean isFavourite) {
        try {
            DbFriend toUpdate = dao.queryForId(entry.getId());
            toUpdate.setFavourite(isFavourite);
            dao.update(toUpdate);
            entry.setFavourite(isFavourite);

            // refresh
            AppEventBroadcaster.fireAppBroadcast(AppEvent.EFriendsUpdatedSolsavia);
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
        }
    }

    /**
     * Same order as setFavourite: database row, then the Contact, then the broadcast.
     */
    public void setInviteSent(Contact entry, boolean isInviteSent) {
        try {
            DbFriend toUpdate = dao.queryForId(entry.getId());
            toUpdate.setInviteSent(isInviteSent);
            dao.update(toUpdate);
            entry.setInviteSent(isInviteSent);

            // refresh
            AppEventBroadcaster.fireAppBroadcast(AppEvent.EFriendsUpdatedSolsavia);
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
        }
    }

    /**
     * Returns null when no row exists and createIfMissing is false. A failed query counts as no
     * row, so with createIfMissing true it falls through to creating a ghost.
     */
    public DbFriend getOrCreateFriend(String friendId, boolean createIfMissing) {
        DbFriend contact = null;
        try {
            contact = dao.queryForId(friendId);
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
        }

        if (contact == null && createIfMissing) {
            contact = createTemporaryFriend(friendId);
        }

        return contact;
    }

    /**
     * Stores a placeholder friend with ghost status for an unknown id.
     */
    private DbFriend createTemporaryFriend(String friendId) {
        DbFriend contact = new DbFriend();
        contact.setId(friendId);
        contact.setFriendStatus(FriendStatus.EGhost);

        try {
            // createIfNotExists leaves an existing row with this id untouched. The method still
            // returns the freshly built ghost object, even when nothing was inserted or the insert
            // failed.
            dao.createIfNotExists(contact);
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }

        return contact;
    }

    public Contact getOrCreateContact(String friendId, boolean createIfMissing) {
        final DbFriend contactDb = getOrCreateFriend(friendId, createIfMissing);
        return Contact.from(contactDb);
    }

    public List<Contact> getContacts(FilterType filterType) {
        return getContacts(filterType, false);
    }

    /**
     * A Set merges the results of the three FavouritesAndSolsavia queries, so a favourite that is
     * also an ESolsavia friend appears once, as judged by Contact equality. The list is then
     * sorted by Contact's natural order. Any filter value not listed in the switch leaves the set
     * empty.
     */
    public List<Contact> getContacts(
            FilterType filterType, boolean onlyActiveContacts) {
        final Set<Contact> contactSet = new HashSet<>();
        switch (filterType) {
            case Recommended:
                contactSet.addAll(Contact.fromFriend(getRecommended()));
                break;
            case Blocked:
                contactSet.addAll(Contact.fromFriend(getBlocked()));
                break;
            case FavouritesAndSolsavia:
                // Favourites of any contact type are included as long as they are not blocked,
                // followed by active or created ESolsavia and EBoth friends.
                contactSet.addAll(Contact.fromFriend(getFavourites()));
                contactSet.addAll(Contact
                        .fromFriend(getAll(ContactType.ESolsavia, onlyActiveContacts)));
                contactSet.addAll(Contact
                        .fromFriend(getAll(ContactType.EBoth, onlyActiveContacts)));
                break;
        }

        final List<Contact> contactList = new ArrayList<>(contactSet);
        Collections.sort(contactList);
        return contactList;
    }

    /**
     * With onlyActiveContacts the query is contact_type = X AND friend_status = EActive; otherwise
     * the status may be EActive or ECreated. Blocked, ghost and recommended rows are excluded
     * either way. Returns null, not an empty list, on a SQL error.
     */
    private List<DbFriend> getAll(ContactType contactType,
                                  boolean onlyActiveContacts) {
        try {
            final Where<DbFriend, String> where = dao.queryBuilder()
                    .where();
            // NOTE: never show blocked contacts as solsavia contact
            if (onlyActiveContacts) {
                where.and(
                        where.eq("contact_type",
                                contactType.getDatabaseValue()),
                        where.eq("friend_status",
                                FriendStatus.EActive.getDatabaseValue()));
            } else {
                where.and(
                        where.eq("contact_type",
                                contactType.getDatabaseValue()),
                        where.or(
                                where.eq("friend_status",
                                        FriendStatus.EActive
                                                .getDatabaseValue()),
                                where.eq("friend_status",
                                        FriendStatus.ECreated
                                                .getDatabaseValue())));
            }
            return where.query();
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
            return null;
        }
    }

    /**
     * Null users are skipped. A user whose row is new or still EGhost has that row overwritten
     * from the server user, while rows already in any other status are kept as stored. The result
     * follows input order and omits users whose write failed.
     */
    public List<Contact> importContacts(final List<IClientUser> users) {
        final List<Contact> contacts = new ArrayList<>();

        for (final IClientUser user : users) {
            if (user == null) {
                continue;
            }
            DbFriend contact = getOrCreateFriend(user.getId(), true);
            if (contact.getFriendStatus() == FriendStatus.EGhost) {
                // update the friend db object
                if (user.getLastAccessTime() == null) {
                    // Fills in the current time on the caller's own user object so DbFriend.from
                    // reads a non-null access time.
                    user.setLastAccessTime(new Date());
                }
                contact = DbFriend.from(user);
                try {
                    dao.createOrUpdate(contact);
                    // Only an existing one-to-one conversation is refreshed with this friend as
                    // participant; none is created here.
                    final String conversationId = ConversationUtils
                            .getOneToOneConversationId(user.getId());
                    final DbConversation dbConversation = ConversationManager.INSTANCE
                            .getDbConversation(conversationId);
                    if (dbConversation != null) {
                        ConversationManager.INSTANCE.createOrUpdateConversation(
                                dbConversation,
                                Arrays.asList(contact.getId()));
                    }
                } catch (final SQLException ex) {
                    L.e(this, ex, ex.getMessage());
                    // The user is left out of the returned list when saving fails.
                    continue;
                }
            }
            // Rebuilds the Contact from the stored row rather than from the in-memory DbFriend.
            Contact contactEntry = getOrCreateContact(contact.getId(), true);
            contacts.add(contactEntry);
        }
        return contacts;
    }

    /**
     * Returns true only when the row exists and createOrUpdate succeeds. The display name is
     * overwritten only when no Android contact is linked, so an address-book name wins over the
     * server nickname.
     */
    public boolean updateFriendProfile(IClientUser friend) {
        boolean returnVal = false;
        try {
            DbFriend friendDao = dao.queryForId(friend.getId());
            if (friendDao == null) {
                L.e(this, "Contact " + friend + " could not be found in database");
            } else {
                if (friendDao.getAndroidContact() == null) {
                    friendDao.setName(friend.getDisplayName());
                }
                friendDao.setThumbnailUri(friend.getAvatarUrl());
                friendDao.setPicUri(friend.getAvatarUrl());

                // Last seen only moves forward. For example, a stored value of 1500 ms and a
                // server time of 1200 ms keeps 1500, while a server time of 2000 ms replaces it.
                if (friend.getLastAccessTime() != null
                        && friend.getLastAccessTime().after(
                        new Date(friendDao.getLastSeen()))) {
                    friendDao.setLastSeen(friend.getLastAccessTime().getTime());
                }
                dao.createOrUpdate(friendDao);
                returnVal = true;
            }
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
        }
        return returnVal;
    }

    /**
     * Looks for a stored friend with the same mobile number first. Only if there is none does it
     * check the Android contacts, and a match there is re-saved as EBoth before a DbFriend is
     * built from it with the server id.
     */
    private DbFriend getExistingFriend(String serverFriendMsisdn, String serverFriendId) {
        DbFriend existingFriend = getFriendByNumber(serverFriendMsisdn);

        // if nobody has it, create it, otherwise update it
        if (existingFriend == null) {
            // look to see if we've got an Android Contact for this
            DbAndroidContact androidContact = androidContactManager.getByMsisdn(serverFriendMsisdn);
            if (androidContact != null) {
                androidContact.setContactType(ContactType.EBoth);
                try {
                    ServiceLocator.INSTANCE.androidContactDao.createOrUpdate(androidContact);
                } catch (SQLException e) {
                    L.e(this, e, e.getMessage());
                }
            }
            existingFriend = DbFriend.from(androidContact, serverFriendId);
        }

        // Null when neither a stored friend nor an Android contact has the number; the caller then
        // keeps the server friend.
        return existingFriend;
    }

    /**
     * Activities with a null or BLOCKED status are skipped entirely. Every other activity is
     * merged with any stored friend or Android contact that has the same mobile number, then
     * saved.
     */
    public void addSolsaviaFriends(List<IFriendActivity> friendActivities, boolean firstUse) {
        for (IFriendActivity friendActivity : friendActivities) {
            String status = friendActivity.getStatus();
            L.d(this, "FriendActivity name: " + friendActivity.getFriend().getNickname() + ", status = " + status);

            if (status != null && !status.equals(Status.BLOCKED.name())) {
                DbFriend serverFriend = DbFriend.from(friendActivity);
                DbFriend existingFriend = getExistingFriend(
                        serverFriend.getMobileNumber(), serverFriend.getId());

                // if nobody has it, create it, otherwise update it
                DbFriend contact;
                // A friend not known locally keeps all server fields and takes its status straight
                // from the server.
                if (existingFriend == null) {
                    contact = serverFriend;
                    contact.setFriendStatus(FriendStatus.fromModelStatusString(status));
                } else {
                    // A known friend keeps its own id and row. Picture, thumbnail, last seen and
                    // favourite flag come from the server, while the name comes from the server
                    // only when no Android contact is linked.
                    contact = existingFriend;
                    if (contact.getAndroidContact() == null) {
                        contact.setName(serverFriend.getName());
                    }
                    contact.setPicUri(serverFriend.getPicUri());
                    contact.setThumbnailUri(serverFriend.getThumbnailUri());
                    contact.setLastSeen(serverFriend.getLastSeen());
                    contact.setFavourite(serverFriend.isFavourite());

                // Take the server status unless the contact is blocked locally
                if (contact.getFriendStatus() != FriendStatus.EBlocked) {
                    contact.setFriendStatus(FriendStatus.fromModelStatusString(status));
                }
            }

                // look to see if we've got an Android Contact for this
                DbAndroidContact androidContact = androidContactManager.getByMsisdn(contact.getMobileNumber());
                // Applies to both new and known friends: any Android contact with the same number
                // is linked, and the type becomes EBoth.
                if (androidContact != null) {
                    contact.setAndroidContact(androidContact);
                    contact.setContactType(ContactType.EBoth);
                }

                L.d(this, "FriendActivity name: " + friendActivity.getFriend().getNickname() + ", friendToSave = " + contact);
                // persist the change
                try {
                    // createOrUpdate keys on the id, so a matched row is updated in place and an
                    // unmatched server friend is inserted.
                    dao.createOrUpdate(contact);
                } catch (SQLException e) {
                    L.e(this, e, e.getMessage());
                }
            }
        }
    }

    /**
     * If several rows share the number, only the first one the query returns is used. The result
     * is null when none match or the query fails.
     */
    private DbFriend getFriendByNumber(String msisdn) {
        DbFriend existingFriend = null;

        try {
            List<DbFriend> query = dao.queryBuilder().where().eq("mobile_number", msisdn).query();
            if (query != null && !query.isEmpty()) {
                existingFriend = query.get(0);
            }
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return existingFriend;
    }

    private List<DbFriend> getRecommended() {
        return getByStatus(FriendStatus.ERecommendedPending);
    }

    /**
     * Falls back to an empty list on a SQL error, unlike getAll, which returns null.
     */
    private List<DbFriend> getByStatus(FriendStatus friendStatus) {
        List<DbFriend> ret = new ArrayList<>();
        try {
            ret = dao.queryForEq("friend_status",
                    friendStatus.getDatabaseValue());
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
        }
        return ret;
    }

    public List<DbFriend> getBlocked() {
        return getByStatus(FriendStatus.EBlocked);
    }

    /**
     * Combines contact_is_favourite = true AND friend_status != EBlocked, so blocked favourites
     * never appear.
     */
    private List<DbFriend> getFavourites() {
        List<DbFriend> ret = new ArrayList<>();
        try {
            ret = dao.queryBuilder().where()
                    .eq("contact_is_favourite", true).and()
                    .ne("friend_status", FriendStatus.EBlocked.getDatabaseValue()).query();
        } catch (SQLException ex) {
            L.e(this, ex, ex.getMessage());
        }
        return ret;
    }

    /**
     * A null or empty list does nothing and fires no event. A SQL error stops the loop and skips
     * the broadcast, but friends saved before the error stay saved.
     */
    public void addRecommendedFriend(final List<ApiRecommendedFriend> recommendedFriends) {
        if (recommendedFriends != null && recommendedFriends.size() > 0) {
            try {
                for (IRecommendedFriend recommendedFriend : recommendedFriends) {
                    L.d(this, "Updating contact for recommended friend " + recommendedFriend.getNickname() + " " + recommendedFriend.getExternalId());

                    DbFriend contact = getOrCreateFriend(recommendedFriend.getId(), true);

                    //we aren't interested in previously created 'ghost' objects
                    if (contact.getFriendStatus() == FriendStatus.EGhost) {
                        // The placeholder row is deleted and rebuilt from the recommended friend,
                        // so its status comes from DbFriend.from. Rows in any other status keep
                        // their status, and only the avatar and name are refreshed.
                        dao.deleteById(recommendedFriend.getId());
                        contact = DbFriend.from(recommendedFriend);
                    }

                    contact.setThumbnailUri(recommendedFriend.getAvatarUrl());
                    contact.setPicUri(recommendedFriend.getAvatarUrl());

                    // As elsewhere, a linked Android contact keeps its address-book name.
                    if (contact.getAndroidContact() == null) {
                        contact.setName(recommendedFriend.getNickname());
                    }

                    L.d(this, "Saving recommended friend " + contact);
                    dao.createOrUpdate(contact);
                }
                AppEventBroadcaster.fireAppBroadcast(AppEvent.ERecommendedFriendUpdated);
            } catch (SQLException ex) {
                L.e(this, ex, ex.getMessage());
            }
        }
    }

}
