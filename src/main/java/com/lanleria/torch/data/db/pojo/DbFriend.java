/*
 * Maps a row of the friend table and builds friend rows from four sources: a recommended friend, a
 * client user, a friend activity and a stored Android contact. Each factory copies the source's
 * identifiers, name and avatar into the row and fixes the contact type for that source; all but
 * the activity factory also set a status. Contact type and friend status are kept as ints and
 * converted through the enums on each get and set. A friend may reference one DbAndroidContact,
 * and the messages it sent are gathered lazily from the message table. Equality and hashing use
 * the id alone.
 */
package com.lanleria.torch.data.db.pojo;

import com.lanleria.torch.data.ContactType;
import com.lanleria.torch.data.FriendStatus;
import com.j256.ormlite.dao.LazyForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.pritanix.messenger.model.addressbook.IFriendActivity;
import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;
import com.pritanix.messenger.model.user.IClientUser;

import java.util.Date;

/**
 * DbFriend provide the following functionality
 *
 * 1. Friend model for DAO
 * 2. Define the schema for the Friend
 * 3. Getter, setter for Friend Database Object
 *
 *
 */


@DatabaseTable(tableName = "friend")
public class DbFriend {

    /**
     * Column names used by the annotations below, so queries built with them match the schema.
     */
    public static final String ID = "friend_id";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String CONTACT_TYPE = "contact_type";
    public static final String FRIEND_STATUS = "friend_status";
    public static final String IS_INVITE_SENT = "is_invite_sent";
    public static final String CONTACT_IS_FAVOURITE = "contact_is_favourite";

    /**
     * Primary key supplied by the caller or a factory. The factories take it from the source's id,
     * or from the id argument for an Android contact.
     */
    @DatabaseField(id = true, columnName = ID)
    private String id;

    @DatabaseField(columnName = CONTACT_TYPE)
    private int contactType;

    @DatabaseField
    private String thumbnailUri;

    @DatabaseField
    private String picUri;

    /**
     * Milliseconds since the epoch, as given by Date.getTime in the factories; the Android contact
     * factory stores 0.
     */
    @DatabaseField
    private long lastSeen;

    @DatabaseField(columnName = MOBILE_NUMBER)
    private String mobileNumber;

    @DatabaseField
    private String name;


    /**
     * Non-null column; it holds 0 until setFriendStatus runs, which is still the case after
     * from(IFriendActivity).
     */
    @DatabaseField(canBeNull = false, columnName = FRIEND_STATUS)
    private int friendStatus;

    @DatabaseField(columnName = CONTACT_IS_FAVOURITE)
    private boolean isFavourite;

    /**
     * With foreignAutoCreate off, only the contact's id is stored, so the DbAndroidContact must be
     * saved on its own. It is loaded fully when this friend is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = true)
    private DbAndroidContact androidContact;

    @DatabaseField(columnName = IS_INVITE_SENT)
    private boolean isInviteSent;



    /**
     * DbMessage's only DbFriend field is sender, so ORMLite fills this collection with the
     * messages this friend sent. It is queried lazily and carries no ordering option.
     */
    @SuppressWarnings("unused") // This is self populated
    @ForeignCollectionField
    private LazyForeignCollection<DbMessage, Integer> messages;

    public DbFriend() {

    }

    /**
     * The avatar URL serves as both picture and thumbnail, the external id becomes the mobile
     * number, and the last-seen time is the moment of the call.
     */
    public static DbFriend from(IRecommendedFriend recommendedFriend) {
        DbFriend ret = new DbFriend();
        ret.setFriendStatus(FriendStatus.ERecommendedPending);
        ret.setPicUri(recommendedFriend.getAvatarUrl());
        ret.setThumbnailUri(recommendedFriend.getAvatarUrl());
        ret.setMobileNumber(recommendedFriend.getExternalId());
        ret.setId(recommendedFriend.getId());
        ret.setContactType(ContactType.ESolsavia);
        ret.setName(recommendedFriend.getNickname());
        ret.setLastSeen(new Date().getTime());
        ret.setInviteSent(false);
        return ret;
    }

    /**
     * Last seen is taken from the user's last access time, so that date must be non-null;
     * favourite is left at its default false.
     */
    public static DbFriend from(IClientUser clientUser) {
        DbFriend ret = new DbFriend();
        ret.setContactType(ContactType.ESolsavia);
        ret.setMobileNumber(clientUser.getExternalId());
        ret.setId(clientUser.getId());
        ret.setThumbnailUri(clientUser.getAvatarUrl());
        ret.setPicUri(clientUser.getAvatarUrl());
        ret.setLastSeen(clientUser.getLastAccessTime().getTime());
        ret.setName(clientUser.getDisplayName());
        ret.setFriendStatus(FriendStatus.EWeakRef);
        ret.setInviteSent(false);
        return ret;
    }

    /**
     * The id and nickname come from the nested friend object, and the favourite flag is copied
     * from it. No friend status is set, so the column keeps its default 0 until the caller sets
     * one.
     */
    public static DbFriend from(IFriendActivity friendActivity) {
        DbFriend ret = new DbFriend();
        ret.setContactType(ContactType.ESolsavia);
        ret.setMobileNumber(friendActivity.getExternalId());
        ret.setId(friendActivity.getFriend().getFriendId());
        ret.setThumbnailUri(friendActivity.getAvatarUrl());
        ret.setPicUri(friendActivity.getAvatarUrl());
        ret.setLastSeen(friendActivity.getLastConnected().getTime());
        ret.setName(friendActivity.getFriend().getNickname());
        ret.setFavourite(friendActivity.getFriend().isFavourite());
        ret.setInviteSent(false);
        return ret;
    }

    /**
     * A null contact yields null rather than a friend. Otherwise the row is active, has contact
     * type EBoth and a last-seen of 0, and it links back to the contact, which must be stored for
     * that reference to resolve.
     */
    public static DbFriend from(DbAndroidContact dbAndroidContact, String id) {
        DbFriend ret;

        if (dbAndroidContact == null) {
            ret = null;
        } else {
            ret = new DbFriend();
            ret.setId(id);
            ret.setMobileNumber(dbAndroidContact.getMobileNumber());
            ret.setThumbnailUri(dbAndroidContact.getThumbnailUri());
            ret.setPicUri(dbAndroidContact.getPicUri());
            ret.setLastSeen(0L);
            ret.setName(dbAndroidContact.getDisplayName());
            ret.setFavourite(false);
            ret.setFriendStatus(FriendStatus.EActive);
            ret.setContactType(ContactType.EBoth);
            ret.setAndroidContact(dbAndroidContact);
            ret.setInviteSent(false);
        }

        return ret;
    }

    public DbAndroidContact getAndroidContact() {
        return androidContact;
    }

    public void setAndroidContact(DbAndroidContact androidContact) {
        this.androidContact = androidContact;
    }

    public FriendStatus getFriendStatus() {
        return FriendStatus.fromValue(friendStatus);
    }

    public void setFriendStatus(FriendStatus friendStatus) {
        this.friendStatus = friendStatus.getDatabaseValue();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ContactType getContactType() {
        return ContactType.fromValue(contactType);
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType.getDatabaseValue();
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public String getPicUri() {
        return picUri;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isInviteSent() {
        return isInviteSent;
    }

    public void setInviteSent(boolean inviteSent) {
        isInviteSent = inviteSent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbFriend friend = (DbFriend) o;

        // Only the id decides equality; two friends with null ids are equal.
        if (id != null ? !id.equals(friend.id) : friend.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DbFriend{" +
                "id='" + id + '\'' +
                ", contactType=" + contactType +
                ", thumbnailUri='" + thumbnailUri + '\'' +
                ", picUri='" + picUri + '\'' +
                ", lastSeen=" + lastSeen +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", name='" + name + '\'' +
                ", friendStatus=" + friendStatus +
                ", isFavourite=" + isFavourite +
                ", androidContact=" + androidContact +
                ", isInviteSent=" + isInviteSent +
                '}';
    }
}
