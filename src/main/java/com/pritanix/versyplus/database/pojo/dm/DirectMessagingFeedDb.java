/*
 * Holds one cached page of a user's direct-messaging feed as an ORMLite-mapped row, with the page
 * body stored as a String in iContentPage. The primary key is a composite string that
 * generateCompositeId builds from the user id and start position. The two parse methods split that
 * key apart on the same "$" separator, so keys must be built through generateCompositeId for
 * parsing to work. equals and hashCode cover every mapped field, not only the key.
 */
package com.pritanix.versyplus.database.pojo.dm;

import com.j256.ormlite.field.DatabaseField;

public final class DirectMessagingFeedDb {

    /**
     * Column names used by the annotations below; they are public, so other code can name the same
     * columns.
     */
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String DM_FEED_ID = "dm_feed_id";
    public static final String START = "start";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String ICONTENT_PAGE = "icontent_page";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * Regex form of the "$" separator: split takes a regex, and a bare "$" would only match the
     * end of input.
     */
    private final static String DIVIDER = "\\$";

    /**
     * Primary key, holding the userId$start value that the static helpers build and parse.
     */
    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = USER_ID)
    private String userId;
    @DatabaseField(canBeNull = false, columnName = DM_FEED_ID)
    private String dmFeedId;
    @DatabaseField(canBeNull = false, columnName = START)
    private long start;
    @DatabaseField(canBeNull = true, columnName = PREVIOUS)
    private long previous;
    @DatabaseField(canBeNull = true, columnName = NEXT)
    private long next;
    @DatabaseField(canBeNull = false, columnName = ICONTENT_PAGE)
    private String iContentPage;
    @DatabaseField(canBeNull = false, columnName = CACHED_TIMESTAMP)
    private long cachedTimestamp;

    public DirectMessagingFeedDb ( ){ }

    public String getId ( ) {
        return id;
    }

    public void setId ( String id ) { this.id = id; }

    public String getUserId ( ) {
        return userId;
    }

    public void setUserId ( String userId ) { this.userId = userId; }

    public String getDMFeedId ( ) { return dmFeedId; }

    public void setDMFeedId ( String dmFeedId ) { this.dmFeedId = dmFeedId; }

    public long getStart ( ) {
        return start;
    }

    public void setStart ( long start ) { this.start = start; }

    public long getPrevious ( ) {
        return previous;
    }

    public void setPrevious ( long previous ) { this.previous = previous; }

    public long getNext ( ) {
        return next;
    }

    public void setNext ( long next ) { this.next = next; }

    public String getIContentPage () {
        return iContentPage;
    }

    public void setIContentPage ( String iContentPage ) { this.iContentPage = iContentPage; }

    public long getCachedTimestamp ( ) {
        return cachedTimestamp;
    }

    public void setCachedTimestamp ( long cachedTimestamp ) { this.cachedTimestamp = cachedTimestamp; }

    /**
     * Joins userId and start with "$", e.g. ("u1", 42) gives "u1$42"; a null userId gives null.
     * The parsers only round-trip when userId itself contains no "$".
     */
    public static String generateCompositeId(String userId, long start) {
        String id = null;

        if (userId != null) {
            // DIVIDER is a regex; the literal separator it matches is "$"
            id = userId + "$" + start;
        }

        return id;
    }

    /**
     * Returns the text before the first "$", so "u1$42" gives "u1"; a null id, or a string made
     * only of dividers (which splits to an empty array), gives null.
     */
    public static String getUserIdFromCompositeId(String compositeId) {
        String userId = null;

        if (compositeId != null) {
            String[] ids = compositeId.split(DIVIDER);

            if (ids.length != 0) {
                userId = ids[0];
            }
        }

        return userId;
    }

    /**
     * Returns -1 unless the id splits into exactly two parts and the second parses as a long:
     * "u1$42" gives 42, "u1$" gives -1 because split drops trailing empty strings, and "a$b$7"
     * gives -1 because it has three parts.
     */
    public static long getStartFromCompositeId(String compositeId) {
        long start = -1L;

        if (compositeId != null) {
            String[] ids = compositeId.split(DIVIDER);

            if (ids.length == 2) {
                // The composite id was properly formatted so lets extract what we need
                try {
                    start = Long.parseLong(ids[1]);
                } catch (Exception e) {
                    start = -1;
                }
            }
        }

        return start;
    }

    /**
     * Compares every mapped column, with null-safe checks for the strings, so rows with the same
     * id but a different cachedTimestamp are not equal.
     */
    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass ( ) != o.getClass ( ) ) return false;

        DirectMessagingFeedDb that = ( DirectMessagingFeedDb ) o;

        if ( id != null ? !id.equals ( that.id ) : that.id != null ) return false;
        if ( userId != null ? !userId.equals ( that.userId ) : that.userId != null ) return false;
        if ( dmFeedId != null ? !dmFeedId.equals ( that.dmFeedId ) : that.dmFeedId != null ) return false;
        if ( start != that.start ) return false;
        if ( previous != that.previous ) return false;
        if ( next != that.next ) return false;
        if ( iContentPage != null ? !iContentPage.equals ( that.iContentPage ) : that.iContentPage != null )
            return false;
        return cachedTimestamp == that.cachedTimestamp;
    }

    /**
     * Hashes the same fields as equals with the 31 multiplier, folding each long to an int by XOR
     * of its high and low halves.
     */
    @Override
    public int hashCode ( ) {
        int result = id != null ? id.hashCode ( ) : 0;
        result = 31 * result + ( userId != null ? userId.hashCode ( ) : 0 );
        result = 31 * result + ( dmFeedId != null ? dmFeedId.hashCode ( ) : 0 );
        result = 31 * result + ( int ) ( start ^ ( start >>> 32 ) );
        result = 31 * result + ( int ) ( previous ^ ( previous >>> 32 ) );
        result = 31 * result + ( int ) ( next ^ ( next >>> 32 ) );
        result = 31 * result + ( iContentPage != null ? iContentPage.hashCode ( ) : 0 );
        result = 31 * result + ( int ) ( cachedTimestamp ^ ( cachedTimestamp >>> 32 ) );
        return result;
    }

    @Override
    public String toString ( ) {
        return "ContentFeedDb{" + "id=" + id + "," + "userId=" + userId + "," +  "dmFeedId=" + dmFeedId + "," + "start=" + start + "," + "previous=" + previous + "," + "next=" + next + "," + "iContentPage=" + iContentPage + "," + "cachedTimestamp=" + cachedTimestamp + "}";
    }
}
