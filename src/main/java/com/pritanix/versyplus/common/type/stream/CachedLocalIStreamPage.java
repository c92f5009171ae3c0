/*
 * Cache entry that holds one LocalIStreamPage with its long timestamp and implements
 * CacheManager.CachedTemporalEntity; VersyStreamManager and VersyNotificationsManager return it
 * from their cached lookups. The constructor sets both fields, and equals and hashCode treat two
 * entries as the same only when the timestamp and the page both match.
 */
package com.pritanix.versyplus.common.type.stream;

import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.model.LocalIStreamPage;

/**
 * CachedLocalIStreamPage
 */
public class CachedLocalIStreamPage implements CacheManager.CachedTemporalEntity {


    private long timestamp;
    private LocalIStreamPage localIStreamPage;


    public CachedLocalIStreamPage(long timestamp, LocalIStreamPage localIStreamPage) {
        this.timestamp = timestamp;
        this.localIStreamPage = localIStreamPage;
    }


    public LocalIStreamPage getLocalIStreamPage() {
        return localIStreamPage;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CachedLocalIStreamPage that = (CachedLocalIStreamPage) o;

        if (timestamp != that.timestamp) return false;
        // Pages compare with null handled: null equals null, and null never equals a non-null
        // page.
        return !(localIStreamPage != null ? !localIStreamPage.equals(that.localIStreamPage) : that.localIStreamPage != null);

    }

    @Override
    public int hashCode() {
        // The hash starts from the timestamp folded to 32 bits. For example, 0x300000004 ^ 0x3 =
        // 0x300000007, which truncates to 7.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (localIStreamPage != null ? localIStreamPage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CachedLocalSearchContentResults{" +
                "timestamp=" + timestamp +
                ",localIStreamPage=" + localIStreamPage +
                '}';
    }
}
