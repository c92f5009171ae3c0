/*
 * Holds the ORMLite column mapping shared by the stream subclasses. Each row is keyed by its start
 * value and carries previous and next values, an optional next-state string, a required page
 * string and a cached timestamp. The subclasses add only a type name in toString. Because equals
 * compares getClass, rows of different subclasses never compare equal, even when every field
 * matches.
 */
package com.pritanix.versyplus.database.pojo.stream;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseStreamDb {
    public static final String START = "start";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String NEXT_STATE = "next_state";
    public static final String ISTREAM_PAGE = "istream_page";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * id = true makes start the primary key, so ORMLite finds, updates and deletes rows by this
     * value, and two objects with the same start map to one row.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = START)
    private long start;

    /**
     * Primitive long, so a value never set reads as 0 rather than null. The same holds for next.
     */
    @DatabaseField(canBeNull = true, columnName = PREVIOUS)
    private long previous;

    @DatabaseField(canBeNull = true, columnName = NEXT)
    private long next;

    @DatabaseField(canBeNull = true, columnName = NEXT_STATE)
    private String nextState;

    /**
     * Non-null column, so the table gets NOT NULL here and saving a row with a null page string
     * fails.
     */
    @DatabaseField(canBeNull = false, columnName = ISTREAM_PAGE)
    private String iStreamPage;

    /**
     * Primitive long, so an unset timestamp is stored as 0.
     */
    @DatabaseField(canBeNull = false, columnName = CACHED_TIMESTAMP)
    private long cachedTimestamp;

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

    public void setNextState(String nextState) {
        this.nextState = nextState;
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

    public void setCachedTimestamp(long cachedTimestamp) {
        this.cachedTimestamp = cachedTimestamp;
    }

    /**
     * Compares every mapped field, including cachedTimestamp, so two copies of the row for the
     * same start differ once one is re-cached with a new timestamp.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseStreamDb that = (BaseStreamDb) o;

        if (start != that.start) return false;
        if (previous != that.previous) return false;
        if (next != that.next) return false;
        if (nextState != null ? !nextState.equals(that.nextState) : that.nextState != null) return false;
        if (iStreamPage != null ? !iStreamPage.equals(that.iStreamPage) : that.iStreamPage != null) return false;
        return cachedTimestamp == that.cachedTimestamp;
    }

    /**
     * Folds each long into an int by XOR of its high and low halves, as Long.hashCode does. It
     * combines them with the 31 multiplier over the same fields equals uses, keeping the two
     * consistent.
     */
    @Override
    public int hashCode() {
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        result = 31 * result + (nextState != null ? nextState.hashCode() : 0);
        result = 31 * result + (iStreamPage != null ? iStreamPage.hashCode() : 0);
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

    /**
     * Ends with a trailing comma, which subclasses wrap in braces, e.g.
     * VersyStreamDb{start=5,...,cachedTimestamp=9,}.
     */
    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder();
        buffy.append("start=").append(start);
        buffy.append(",previous=").append(previous);
        buffy.append(",next=").append(next);
        buffy.append(",nextState=").append(nextState);
        buffy.append(",iStreamPage=").append(iStreamPage);
        buffy.append(",cachedTimestamp=").append(cachedTimestamp);
        buffy.append(",");
        return buffy.toString();
    }
}
