package com.lanleria.okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Receives a stream of bytes. Use this interface to write data wherever it's needed: to the
 * network, storage, or a buffer in memory. Sinks may be layered to transform received data, such
 * as to compress, encrypt, throttle, or add protocol framing.
 *
 * <p>Most application code shouldn't operate on a sink directly, but rather on a {@link
 * com.lanleria.okio.BufferedSink} which is both more efficient and more convenient. Use
 * {@linkplain Okio#buffer(Sink) Okio.buffer()} to wrap any sink with a buffer.
 *
 * <p>Sinks are easy to test: just use a {@link Buffer} in your tests, and read
 * it back to verify that your code wrote the data that it was supposed to write.
 */
public interface Sink extends Closeable {
    /**
     * Removes {@code byteCount} bytes from {@code source} and appends them to this sink. Requires that
     * {@code source} is not this sink and {@code byteCount} bytes are present in it.
     */
    void write(Buffer source, long byteCount) throws IOException;

    /** Pushes all buffered bytes to their final destination. */
    void flush() throws IOException;

    /**
     * Returns the timeout for this sink.
     */
    Timeout timeout();

    /**
     * Pushes all buffered bytes to their final destination and releases the resources held by this
     * sink. It is an error to write a closed sink. It is safe to close a sink more than once.
     */
    @Override void close() throws IOException;
}
