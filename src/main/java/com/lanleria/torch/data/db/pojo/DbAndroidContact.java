/*
 * Maps one row of the android_contact table to a Java object for ORMLite, keyed by the contact's
 * string id. Enum-valued fields are stored as ints and converted on each get and set through the
 * enums' fromValue and getDatabaseValue, so the table holds only numbers. A contact may point to
 * one DbFriend row, which ORMLite loads whenever the contact is read. Equality and hashing look at
 * the id alone.
 */
package com.lanleria.torch.data.db.pojo;

import com.lanleria.torch.data.AndroidContactStatus;
import com.lanleria.torch.data.ContactType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * DbAndroidContact provide the following functionality
 *
 * 1. Android contact model for DAO
 * 2. Define the schema for the android contact
 * 3. Getter, setter for Android contact Database Object
 *
 *
 */


@DatabaseTable(tableName = "android_contact")
public class DbAndroidContact {

    /**
     * Column names used by the annotations below, so queries built with these strings match the
     * schema.
     */
    public static final String CONTACT_TYPE = "CONTACT_TYPE";
    public static final String MOBILE_NUMBER = "mobileNumber";
    public static final String ANDROID_CONTACT_STATUS = "android_contact_status";


    /**
     * Primary key supplied by the caller, not generated, so it must be set before the row is
     * created.
     */
    @DatabaseField(id = true)
    private String id;  // (Android Contact ID)

    @DatabaseField (columnName = MOBILE_NUMBER)
    private String mobileNumber;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private String thumbnailUri;

    @DatabaseField
    private String picUri;

    @DatabaseField(columnName = CONTACT_TYPE)
    private int contactType;

    /**
     * Non-null column; as a primitive int it holds 0 if setStatus is never called.
     */
    @DatabaseField(canBeNull = false, columnName = ANDROID_CONTACT_STATUS)
    private int status;

    /**
     * With foreignAutoCreate off, only the friend's id is written, so the DbFriend row has to be
     * stored separately. With foreignAutoRefresh on, the whole friend is loaded each time this
     * contact is read.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = false, foreignAutoRefresh = true)
    private DbFriend friend;

    public DbAndroidContact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public DbFriend getFriend() {
        return friend;
    }

    public void setFriend(DbFriend friend) {
        this.friend = friend;
    }

    public AndroidContactStatus getStatus() {
        return AndroidContactStatus.fromValue(status);
    }

    /**
     * A null status throws NullPointerException, since getDatabaseValue is called on it; the same
     * holds for setContactType.
     */
    public void setStatus(AndroidContactStatus status) {
        this.status = status.getDatabaseValue();
    }

    public ContactType getContactType() {
        return ContactType.fromValue(contactType);
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType.getDatabaseValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbAndroidContact that = (DbAndroidContact) o;

        // Two contacts are equal when both ids are null or the ids match, whatever the other
        // fields hold.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DbAndroidContact{" +
                "id='" + id + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", thumbnailUri='" + thumbnailUri + '\'' +
                ", picUri='" + picUri + '\'' +
                ", contactType=" + getContactType() +
                ", friend=" + friend +
                ", status=" + getStatus() +
                '}';
    }

}
