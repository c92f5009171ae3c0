/*
 * Declares the read side of the byte-stream abstraction: read moves bytes into a Buffer and
 * reports how many moved, with -1 signalling exhaustion, so callers loop until they see -1, while
 * timeout exposes the source's Timeout.
 */
package com.lanleria.okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes. Use this interface to read data from wherever it's located: from the
 * network, storage, or a buffer in memory. Sources may be layered to transform supplied data, such
 * as to decompress, decrypt, or remove protocol framing.
 *
 * <p>Most applications shouldn't operate on a source directly, but rather on a {@link BufferedSource}
 * which is both more efficient and more convenient. Use {@linkplain Okio#buffer(Source) Okio.buffer()}
 * to wrap any source with a buffer.
 *
 * <p>Sources are easy to test: just use a {@link Buffer} in your tests, and fill
 * it with the data your application is to read.
 */
public interface Source extends Closeable {
    /**
     * Removes at least 1, and up to {@code byteCount} bytes from this source and appends them to
     * {@code sink}. Returns the number of bytes read, or -1 if this source is exhausted.
     */
    long read(Buffer sink, long byteCount) throws IOException;

    /**
     * Returns the timeout for this source.
     */
    Timeout timeout();

    /**
     * Follows the Closeable contract: it releases what this source holds, and calling it on an
     * already closed source has no effect.
     */
    @Override void close() throws IOException;
}
