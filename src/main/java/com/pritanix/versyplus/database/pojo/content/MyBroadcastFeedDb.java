/*
 * Maps one cached page of a single feed to an ORMLite row, built through the public no-argument
 * constructor. The page start alone is the primary key, with no parent id, so each start holds
 * exactly one row. previous and next hold the starts of the neighbouring pages, and the page body
 * is stored as one string. equals and hashCode cover every column.
 */
package com.pritanix.versyplus.database.pojo.content;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row for one cached page of the user's own feed, keyed by its start, with links to the
 * previous and next pages.
 */
public final class MyBroadcastFeedDb {

    public static final String START = "start";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String ICONTENT_PAGE = "icontent_page";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * Primary key: two pages stored with the same start refer to one row, so a given start holds
     * only one cached page.
     */
    @DatabaseField(canBeNull = false, columnName = START, id = true)
    private long start;
    @DatabaseField(canBeNull = true, columnName = PREVIOUS)
    private long previous;
    @DatabaseField(canBeNull = true, columnName = NEXT)
    private long next;
    @DatabaseField(canBeNull = false, columnName = ICONTENT_PAGE)
    private String iContentPage;
    @DatabaseField(canBeNull = false, columnName = CACHED_TIMESTAMP)
    private long cachedTimestamp;

    public MyBroadcastFeedDb() {}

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

    public String getIContentPage() {
        return iContentPage;
    }

    public void setIContentPage(String iContentPage) {
        this.iContentPage = iContentPage;
    }

    public long getCachedTimestamp() {
        return cachedTimestamp;
    }

    public void setCachedTimestamp(long cachedTimestamp) {
        this.cachedTimestamp = cachedTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MyBroadcastFeedDb that = (MyBroadcastFeedDb) o;

        // Compares the same fields that hashCode mixes, so equal objects always produce equal
        // hashes.
        if (start != that.start) return false;
        if (previous != that.previous) return false;
        if (next != that.next) return false;
        if (iContentPage != null ? !iContentPage.equals(that.iContentPage) : that.iContentPage != null) return false;
        if (cachedTimestamp != that.cachedTimestamp) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each long is reduced to an int by xoring its upper 32 bits into the lower ones; start 5
        // with previous 0 gives 5, then 31 * 5 + 0 = 155 after the second step.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        result = 31 * result + (iContentPage != null ? iContentPage.hashCode() : 0);
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "MyBroadcastFeedDb{" + "start=" + start + "," + "previous=" + previous + "," + "next=" + next + "," + "iContentPage=" + iContentPage + "," + "cachedTimestamp=" + cachedTimestamp + "}";
    }
}
