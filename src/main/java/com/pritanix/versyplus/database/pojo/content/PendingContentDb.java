/*
 * Maps one pending post to an ORMLite row of three strings: the task id as primary key, a cache
 * key, and the pending wrapper in string form. ORMLite builds instances through the no-argument
 * constructor. equals and hashCode use all three columns.
 */
package com.pritanix.versyplus.database.pojo.content;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row for one locally posted item of content, keyed by its task id; the cache key and the
 * pending wrapper are stored as strings.
 */
public final class PendingContentDb {

    public static final String ID = "id";
    public static final String CACHE_KEY = "cache_key";
    public static final String PENDING_WRAPPER = "pending_wrapper";

    /**
     * Primary key, so one task id identifies at most one pending row.
     */
    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    /**
     * All three columns are declared not null, so the table rejects a row written while any of
     * these fields is still null.
     */
    @DatabaseField(canBeNull = false, columnName = CACHE_KEY)
    private String cacheKey;
    @DatabaseField(canBeNull = false, columnName = PENDING_WRAPPER)
    private String pendingWrapper;

    public PendingContentDb() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getPendingWrapper() {
        return pendingWrapper;
    }

    public void setPendingWrapper(String pendingWrapper) {
        this.pendingWrapper = pendingWrapper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingContentDb that = (PendingContentDb) o;

        // Each string is compared null-safely: two nulls are equal, and a null and a value are
        // not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (cacheKey != null ? !cacheKey.equals(that.cacheKey) : that.cacheKey != null) return false;
        if (pendingWrapper != null ? !pendingWrapper.equals(that.pendingWrapper) : that.pendingWrapper != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the id hash and mixes in the other two fields with the factor 31; a null
        // field adds 0.
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (cacheKey != null ? cacheKey.hashCode() : 0);
        result = 31 * result + (pendingWrapper != null ? pendingWrapper.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PendingContentDb{" + "id=" + id + "," + "cacheKey=" + cacheKey + "," + "pendingWrapper=" + pendingWrapper + "}";
    }
}
