/*
 * Plain ORMLite entity with two non-null string columns; equality and hash cover both, so two rows
 * with the same id but different bookmark text are unequal.
 */
package com.pritanix.versyplus.database.pojo.bookmark;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row that stores one bookmark as a string, keyed by the bookmark id.
 */
public final class BookmarkDb {

    public static final String ID = "id";
    public static final String IFEED_BOOKMARK = "ifeed_bookmark";

    /**
     * id = true makes this column the primary key, so each bookmark id can have only one row.
     */
    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    /**
     * canBeNull = false makes the column NOT NULL, so a row without bookmark text cannot be
     * stored.
     */
    @DatabaseField(canBeNull = false, columnName = IFEED_BOOKMARK)
    private String iFeedBookmark;

    /**
     * ORMLite creates rows through this no-argument constructor before setting the fields.
     */
    public BookmarkDb() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIFeedBookmark() {
        return iFeedBookmark;
    }

    public void setIFeedBookmark(String iFeedBookmark) {
        this.iFeedBookmark = iFeedBookmark;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookmarkDb that = (BookmarkDb) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (iFeedBookmark != null ? !iFeedBookmark.equals(that.iFeedBookmark) : that.iFeedBookmark != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (iFeedBookmark != null ? iFeedBookmark.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BookmarkDb{" + "id=" + id + "," + "iFeedBookmark=" + iFeedBookmark + "}";
    }
}
