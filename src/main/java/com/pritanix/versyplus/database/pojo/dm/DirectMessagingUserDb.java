/*
 * Maps one cached direct-messaging user to an ORMLite row keyed by id, with the user data stored
 * as a single non-null String in iDirectMessagingUser.
 */
package com.pritanix.versyplus.database.pojo.dm;

import com.j256.ormlite.field.DatabaseField;

public final class DirectMessagingUserDb {
    public final static String ID = "id";
    public final static String DM_USER = "dm_user";

    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = DM_USER)
    private String iDirectMessagingUser;

    public DirectMessagingUserDb () {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIDirectMessagingUser ( ) {
        return iDirectMessagingUser;
    }

    public void setIDirectMessagingUser ( String iDirectMessagingUser ) {
        this.iDirectMessagingUser = iDirectMessagingUser;
    }

    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass ( ) != o.getClass ( ) ) return false;

        DirectMessagingUserDb that = ( DirectMessagingUserDb ) o;

        if ( id != null ? !id.equals ( that.id ) : that.id != null ) return false;
        // The negated ternary is true when the two user strings are equal or both null, so objects
        // match only when id and the user string both match.
        return !( iDirectMessagingUser != null ? !iDirectMessagingUser.equals ( that.iDirectMessagingUser ) : that.iDirectMessagingUser != null );

    }

    /**
     * Hashes the same two fields as equals, so equal objects share a hash.
     */
    @Override
    public int hashCode ( ) {
        int result = id != null ? id.hashCode ( ) : 0;
        result = 31 * result + ( iDirectMessagingUser != null ? iDirectMessagingUser.hashCode ( ) : 0 );
        return result;
    }

    @Override
    public String toString ( ) {
        return "DirectMessagingUserDb{" + "id=" + id + "," + "iDirectMessagingUser=" + iDirectMessagingUser + "}";
    }

}
