/*
 * Wraps a discovered place page together with the timestamp it was cached at, and exposes that
 * timestamp through getTimestamp so the cache layer can treat it as a temporal entity. Only the
 * constructor sets the two fields, and nothing reassigns them. Equality and hashing take in both
 * fields, so the same page stored at two timestamps gives two unequal wrappers.
 */
package com.pritanix.versyplus.common.type.geo.discover;

import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.model.LocalRelativePlacePage;

public class CachedLocalRelativePlacePage implements CacheManager.CachedTemporalEntity {

    private long timestamp;
    private LocalRelativePlacePage localRelativePlacePage;

    public CachedLocalRelativePlacePage(long timestamp, LocalRelativePlacePage localRelativePlacePage) {
        this.timestamp = timestamp;
        this.localRelativePlacePage = localRelativePlacePage;
    }

    public LocalRelativePlacePage getLocalRelativePlacePage() {
        return localRelativePlacePage;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CachedLocalRelativePlacePage that = (CachedLocalRelativePlacePage) o;

        if (this.timestamp != that.timestamp ) return false;
        // A null page equals only another null page; otherwise the page's own equals method
        // decides.
        if (this.localRelativePlacePage != null ? !this
                .localRelativePlacePage.equals(that.localRelativePlacePage) : that
                .localRelativePlacePage != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves; for example,
        // 4294967301 (high 1, low 5) gives 4.
        int result = (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = 31 * result + (this.localRelativePlacePage != null ? this.localRelativePlacePage
                .hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CachedLocalRelativePlacePage{");
        sb.append("timestamp=").append(timestamp);
        sb.append(",localRelativePlacePage=").append(localRelativePlacePage);
        sb.append("}");
        return sb.toString();
    }
}
