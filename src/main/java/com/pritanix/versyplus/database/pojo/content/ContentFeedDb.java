/*
 * Maps one cached page of a feed to a database row for ORMLite, which builds instances through the
 * public no-argument constructor and fills the annotated fields. The id column is the primary key,
 * and generateCompositeId builds it from the parent id and the page start. So one parent and one
 * start share a single key. previous and next hold the starts of the neighbouring pages, and the
 * page body is kept as one string column. equals and hashCode compare every column, not only the
 * key.
 */
package com.pritanix.versyplus.database.pojo.content;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row for one cached page of a content feed, keyed by a composite id built from the parent id
 * and the page start.
 */
public final class ContentFeedDb {

    /**
     * Column names shared by the annotations below and by any query that filters or orders on
     * these columns.
     */
    public static final String ID = "id";
    public static final String PARENT_ID = "parent_id";
    public static final String START = "start";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String ICONTENT_PAGE = "icontent_page";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * id = true makes this the table's primary key; when ids come from generateCompositeId, one
     * parent and one start map to at most one row.
     */
    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = PARENT_ID)
    private String parentId;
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

    public ContentFeedDb() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    /**
     * Builds "parentId$start", for example "content:1" and 40 give "content:1$40". A null parentId
     * gives null.
     */
    public static String generateCompositeId(String parentId, long start) {
        // Stays null when parentId is null, because string concatenation would otherwise build an
        // id such as "null$40".
        String id = null;

        if (parentId != null) {
            id = parentId + "$" + start;
        }

        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentFeedDb that = (ContentFeedDb) o;

        // A null field equals only a null field; every column takes part, so two rows with the
        // same id but different timestamps are unequal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (parentId != null ? !parentId.equals(that.parentId) : that.parentId != null) return false;
        if (start != that.start) return false;
        if (previous != that.previous) return false;
        if (next != that.next) return false;
        if (iContentPage != null ? !iContentPage.equals(that.iContentPage) : that.iContentPage != null) return false;
        if (cachedTimestamp != that.cachedTimestamp) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        // Folds each long into an int by xoring its high and low 32 bits, as Long.hashCode does;
        // for example start 40 contributes 40.
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        result = 31 * result + (iContentPage != null ? iContentPage.hashCode() : 0);
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ContentFeedDb{" + "id=" + id + "," + "parentId=" + parentId + "," + "start=" + start + "," + "previous=" + previous + "," + "next=" + next + "," + "iContentPage=" + iContentPage + "," + "cachedTimestamp=" + cachedTimestamp + "}";
    }
}
