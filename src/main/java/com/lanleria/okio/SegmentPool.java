/*
 * Keeps a lock-guarded, singly linked stack of idle Segment objects shared through INSTANCE: take
 * pops the head or allocates a new segment when the stack is empty, and recycle pushes an unlinked
 * segment back onto it.
 */
package com.lanleria.okio;

/**
 * A collection of unused segments.
 * This pool is a thread-safe static singleton.
 */
final class SegmentPool {
    /** The maximum number of bytes to pool. */
    // TODO: Is 64 KiB a good maximum size? Do we ever have that many idle segments?
    static final long MAX_SIZE = 64 * 1024; // 64 KiB.

    /** Singleton instance. */
    static final SegmentPool INSTANCE = new SegmentPool();

    /** The total bytes in the pool. */
    long byteCount;

    /** The next segment in the singly-linked list of segments. Null indicates the pool is empty. */
    private Segment next;

    private SegmentPool() {
    }

    Segment take() {
        synchronized (SegmentPool.this) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                // Clears the link so a segment handed out never points back into the pool.
                result.next = null;
                byteCount -= 2048;
                return result;
            }
        }
        // Allocation happens outside the lock, so an empty pool never holds the monitor while a
        // segment is built.
        return new Segment(); // Pool is empty.
    }

    void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        synchronized (SegmentPool.this) {
            // Each pooled segment counts as 2048 bytes against MAX_SIZE, so at most 65536 / 2048 =
            // 32 segments are kept and any further ones are simply dropped.
            if (byteCount + 2048 > MAX_SIZE) return; // Pool is full.
            byteCount += 2048;
            segment.next = next;
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
