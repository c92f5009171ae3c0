/*
 * Bounded map built on LinkedHashMap's access ordering and its eviction hook.
 */
package com.pritanix.core.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that keeps at most maxEntries entries, evicting the least recently used one first.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = -2411574283658932765L;

    private final int maxEntries;

    public LRUCache(int maxEntries) {
        // The true flag orders entries by access, so get and put move an entry to the end and the
        // eldest entry is the least recently used one.
        super(16, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after every insertion: with maxEntries 2, a third put makes size 3, so the
        // eldest entry is dropped; with maxEntries 0 or less nothing stays stored.
        return size() > maxEntries;
    }
}
