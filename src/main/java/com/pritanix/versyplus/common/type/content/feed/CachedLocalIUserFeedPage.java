/*
 * Pairs a LocalIUserFeedPage with a timestamp and exposes that timestamp as a
 * CacheManager.CachedTemporalEntity. Equality and hashing use both fields, so entries that hold
 * equal pages but different timestamps are not equal.
 */
package com.pritanix.versyplus.common.type.content.feed;

import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;

public class CachedLocalIUserFeedPage implements CacheManager.CachedTemporalEntity {

    private long timestamp;
    private LocalIUserFeedPage localIUserFeedPage;

    public CachedLocalIUserFeedPage(long timestamp, LocalIUserFeedPage localIUserFeedPage) {
        this.timestamp = timestamp;
        this.localIUserFeedPage = localIUserFeedPage;
    }

    public LocalIUserFeedPage getLocalIUserFeedPage() {
        return localIUserFeedPage;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CachedLocalIUserFeedPage that = (CachedLocalIUserFeedPage) o;

        if (timestamp != that.timestamp) return false;
        // Compares pages in a null-aware way: two null pages count as equal, and a null page never
        // equals a non-null one.
        return !(localIUserFeedPage != null ? !localIUserFeedPage.equals(that.localIUserFeedPage) : that.localIUserFeedPage != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves, the same
        // result as Long.hashCode.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (localIUserFeedPage != null ? localIUserFeedPage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CachedLocalIUserFeedPage{" +
                "timestamp=" + timestamp +
                ",localIUserFeedPage=" + localIUserFeedPage +
                '}';
    }
}
