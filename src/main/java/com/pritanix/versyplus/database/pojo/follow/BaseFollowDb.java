/*
 * Provides the shared ORMLite column mapping for cached stream pages. Each row holds a user id, a
 * start position, previous and next positions, a nullable nextState string and the page body in
 * iStreamPage. The fields are protected and annotated here, so every subclass carries the same
 * columns. The primary key is a composite "userId$start" string that generateCompositeId builds
 * and the two static parse methods take apart.
 */
package com.pritanix.versyplus.database.pojo.follow;

import com.j256.ormlite.field.DatabaseField;
import com.pritanix.versyplus.common.model.ModelUtils;

public abstract class BaseFollowDb {
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String START = "start";
	public static final String PREVIOUS = "previous";
	public static final String NEXT = "next";
    public static final String NEXT_STATE = "next_state";
	public static final String ISTREAM_PAGE = "istream_page";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * Regex-escaped "$", needed because split treats its argument as a regular expression.
     */
    private final static String DIVIDER = "\\$";


	@DatabaseField(canBeNull = false, columnName = ID, id = true)
	protected String id;
	@DatabaseField(canBeNull = false, columnName = USER_ID)
	protected String userId;
	@DatabaseField(canBeNull = false, columnName = START)
	protected long start;
	@DatabaseField(canBeNull = true, columnName = PREVIOUS)
	protected long previous;
	@DatabaseField(canBeNull = true, columnName = NEXT)
	protected long next;
    @DatabaseField(canBeNull = true, columnName = NEXT_STATE)
    protected String nextState;
	@DatabaseField(canBeNull = false, columnName = ISTREAM_PAGE)
	protected String iStreamPage;
    @DatabaseField(canBeNull = false, columnName = CACHED_TIMESTAMP)
    protected long cachedTimestamp;

    public BaseFollowDb() {}

    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getStart() {
		return start;
	}
	public void setStart(long start) {
		this.start = start;
	}

	public long getPrevious() {
		return previous;
	}
	public void setPrevious(long previous) {
		this.previous = previous;
	}

	public long getNext() {
		return next;
	}
	public void setNext(long next) {
		this.next = next;
	}

    public String getNextState() {
        return nextState;
    }
    /**
     * The parameter is named next, but it sets nextState, not the numeric next position.
     */
    public void setNextState(String next) {
        this.nextState = next;
    }

	public String getIStreamPage() {
		return iStreamPage;
	}
	public void setIStreamPage(String iStreamPage) {
		this.iStreamPage = iStreamPage;
	}

    public long getCachedTimestamp() {
        return cachedTimestamp;
    }
    public void setCachedTimestamp ( long cachedTimestamp ) { this.cachedTimestamp = cachedTimestamp; }


    /**
     * Builds "userId$start", e.g. ("u7", 3) gives "u7$3"; a null userId yields null.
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
     * Returns everything before the first "$", or null when the id is null or splits to an empty
     * array.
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
     * Falls back to ModelUtils.STREAM_NO_SEQ for a null id, fewer than two parts or a second part
     * that Integer.parseInt rejects, so start values must fit in an int to round-trip. Parts after
     * the second are ignored: "u7$3$9" and "u7$3" both give 3.
     */
    public static long getStartFromCompositeId(String compositeId) {
        long start = ModelUtils.STREAM_NO_SEQ;

        if (compositeId != null) {
            String[] ids = compositeId.split(DIVIDER);

            if (ids.length < 2) {
                // Nothing to work with
                start = ModelUtils.STREAM_NO_SEQ;
            } else {
                // The composite id was properly formatted so lets extract what we need
                try {
                    // The int result widens to long on assignment.
                    start = Integer.parseInt(ids[1]);
                } catch (Exception e) {
                    start = ModelUtils.STREAM_NO_SEQ;
                }
            }
        }

        return start;
    }

    /**
     * Uses getClass rather than instanceof, so instances of two different subclasses are never
     * equal, even when every field matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseFollowDb that = (BaseFollowDb) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (start != that.start) return false;
        if (previous != that.previous) return false;
        if (next != that.next) return false;
        if (nextState != null ? !nextState.equals(that.nextState) : that.nextState != null) return false;
        if (iStreamPage != null ? !iStreamPage.equals(that.iStreamPage) : that.iStreamPage != null) return false;
        return cachedTimestamp == that.cachedTimestamp;
    }

    /**
     * Mixes the same eight fields as equals, folding each long to an int by XOR of its two halves.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        result = 31 * result + (nextState != null ? nextState.hashCode() : 0);
        result = 31 * result + (iStreamPage != null ? iStreamPage.hashCode() : 0);
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

	/**
	 * Emits only the field list with no class name or braces; each subclass wraps it, e.g.
	 * "VersyFollowersDb{id=...}".
	 */
	@Override
	public String toString() {
		return "id=" + id + "," +
		       "userId=" + userId + "," +
			   "start=" + start + "," +
               "previous=" + previous + "," +
               "next=" + next + "," +
               "nextState=" + nextState + "," +
			   "iStreamPage=" + iStreamPage + "," +
               "cachedTimestamp=" + cachedTimestamp;
	}
}
