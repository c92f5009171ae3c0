/*
 * Holds a contact built from a DbFriend database row and convertible into a messenger Friend owned
 * by the user stored in preferences. Equality and hashing cover all ten fields, and ordering sorts
 * by nickname with names starting A to Z first.
 */
package com.lanleria.torch.data.app;

import com.lanleria.torch.api.User;
import com.lanleria.torch.data.ContactType;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.StringUtils;
import com.pritanix.messenger.model.impl.addressbook.Friend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable, Comparable<Contact> {
    /**
     * Changing this value makes previously serialized Contact objects fail to deserialize.
     */
    private static final long serialVersionUID = -7039561108347972027L;
    public static final String NUM_NEW_ITEMS = "new_items_count";

    protected final String id;
    protected final String nickName;
    protected final String phoneNo;
    protected final String thumbNailUri;
    protected final String picUri;
    /**
     * Kept as the ContactType database integer; getType decodes it on each call.
     */
    protected final int type;
    protected boolean favourite;
    protected FriendStatus status;
    protected final long lastSeen;
    protected boolean isInviteSent;


    /**
     * type must be non-null, because only its database value is read and stored.
     */
    protected Contact(String id, String nickName, String phoneNo, String thumbNailUri, String picUri, boolean favourite, FriendStatus status, long lastSeen, ContactType type, boolean isInviteSent) {
        this.id = id;
        this.nickName = nickName;
        this.phoneNo = phoneNo;
        this.thumbNailUri = thumbNailUri;
        this.picUri = picUri;
        this.favourite = favourite;
        this.status = status;
        this.lastSeen = lastSeen;
        this.type = type.getDatabaseValue();
        this.isInviteSent = isInviteSent;
    }

    /**
     * Builds the messenger model Friend keyed by the stored user's id and this contact's id,
     * copying only the favourite flag and the nickname; no other field is carried over.
     */
    public static Friend from(Contact contact) {
        // Preference.User must hold a User object here, since the result is cast and its id read
        // directly.
        Friend ret = new Friend(((User) Preference.User.get()).getId(), contact.getId());
        ret.setFavourite(contact.isFavourite());
        ret.setNickname(contact.getNickName());
        return ret;
    }

    /**
     * A null row gives null. When the row has no name, the mobile number is used as the nickname,
     * while phoneNo still receives the same number.
     */
    public static Contact from(DbFriend friend) {
        return friend == null ? null : new Contact(friend.getId(), friend.getName() == null ? friend.getMobileNumber() : friend.getName(), friend.getMobileNumber(), friend.getThumbnailUri(), friend.getPicUri(), friend.isFavourite(), friend.getFriendStatus(), friend.getLastSeen(), friend.getContactType(), friend.isInviteSent());
    }

    /**
     * Converts each row through from(DbFriend) in list order; a null row becomes a null element
     * rather than being skipped.
     */
    public static List<Contact> fromFriend(List<DbFriend> friends) {
        List<Contact> ret = new ArrayList<Contact>();
        for (DbFriend friend : friends) {
            ret.add(from(friend));
        }
        return ret;
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getThumbNailUri() {
        return thumbNailUri;
    }

    public String getPicUri() {
        return picUri;
    }

    /**
     * Rebuilds the enum from the stored integer on every call.
     */
    public ContactType getType() {
        return ContactType.fromValue(type);
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setStatus(FriendStatus status) {
        this.status = status;
    }

    public FriendStatus getStatus() {
        return status;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public boolean isInviteSent() {
        return isInviteSent;
    }

    public void setInviteSent(boolean isInviteSent) {
        this.isInviteSent = isInviteSent;
    }

    /**
     * Compares every field, including the mutable favourite, status and invite flags, so changing
     * one of these changes both equality and hashCode; a Contact should not be altered while it
     * sits in a HashSet or serves as a HashMap key. The getClass check means a subclass instance
     * never equals a plain Contact.
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final Contact contact = (Contact) o;
            if (favourite == contact.favourite) {
                if (lastSeen == contact.lastSeen) {
                    if (type == contact.type) {
                        if (id != null ? id.equals(contact.id) : contact.id == null) {
                            if (nickName != null ? nickName.equals(contact.nickName) : contact.nickName == null) {
                                if (phoneNo != null ? phoneNo.equals(contact.phoneNo) : contact.phoneNo == null) {
                                    if (picUri != null ? picUri.equals(contact.picUri) : contact.picUri == null) {
                                        // Enum constants are singletons, so identity comparison is
                                        // enough for status.
                                        if (status == contact.status) {
                                            if (thumbNailUri != null ? thumbNailUri.equals(contact.thumbNailUri) : contact.thumbNailUri == null) {
                                                if (isInviteSent == contact.isInviteSent) {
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
     * Combines the same fields as equals with the usual 31 multiplier, so equal contacts always
     * hash alike; null fields contribute 0.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (phoneNo != null ? phoneNo.hashCode() : 0);
        result = 31 * result + (thumbNailUri != null ? thumbNailUri.hashCode() : 0);
        result = 31 * result + (picUri != null ? picUri.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (favourite ? 1 : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        // Folds the 64-bit lastSeen into 32 bits by XOR-ing its high and low halves, as
        // Long.hashCode does.
        result = 31 * result + (int) (lastSeen ^ (lastSeen >>> 32));
        result = 31 * result + (isInviteSent ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "id='" + id + '\'' +
                ", nickName='" + nickName + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                ", thumbNailUri='" + thumbNailUri + '\'' +
                ", picUri='" + picUri + '\'' +
                ", type=" + type +
                ", favourite=" + favourite +
                ", status=" + status +
                ", lastSeen=" + lastSeen +
                ", isInviteSent=" + isInviteSent +
                '}';
    }

    /**
     * Compare to another {@link com.lanleria.torch.data.app.Contact}. Sort contact by names.
     * Names response to the regular expression [A-Z] are at the top of the contact list.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Contact another) {
        // A null argument compares as equal rather than throwing.
        final int ret;
        if (another == null) {
            ret = 0;
        } else {
            // String.valueOf turns a null nickname into a non-null string, so compareToIgnoreCase
            // never receives null.
            String lhs = String.valueOf(getNickName());
            String rhs = String.valueOf(another.getNickName());
            // Example: "alice" against "Bob" compares case-insensitively and comes first; "42nd"
            // against "Zed" returns 1, so the digit-led name sorts after; two non-alphabetic names
            // such as "#1" and "_x" fall back to compareToIgnoreCase.
            if (isAlphabetic(lhs)) {
                if (isAlphabetic(rhs)) {
                    ret = lhs.compareToIgnoreCase(rhs);
                } else {
                    ret = -1;
                }
            } else {
                if (isAlphabetic(rhs)) {
                    ret = 1;
                } else {
                    ret = lhs.compareToIgnoreCase(rhs);
                }
            }
        }

        return ret;
    }

    private static final String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * True only when the first character, upper-cased, is one of A to Z; empty strings give false
     * and accented letters such as É count as non-alphabetic.
     */
    private boolean isAlphabetic(final String nickName) {
        return !StringUtils.isNullOrEmpty(nickName) && alpha.contains(nickName.substring(0, 1).toUpperCase());
    }
}
