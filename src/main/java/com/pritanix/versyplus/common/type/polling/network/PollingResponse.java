/*
 * Holds a poll's HTTP status code together with the time the object was created, in milliseconds.
 */
package com.pritanix.versyplus.common.type.polling.network;

public class PollingResponse {

    public static final int NOT_MODIFIED_STATUS_CODE = 304;
    /**
     * Only 205 counts as modified; 304 and any other code give isModified false.
     */
    public static final int MODIFIED_STATUS_CODE = 205;

    private final int statusCode;
    private final long timestamp;

    public PollingResponse(int statusCode) {
        this.statusCode = statusCode;
        // The timestamp is taken here. Two responses with the same status that are built in
        // different milliseconds are therefore not equal.
        this.timestamp = System.currentTimeMillis();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isModified() {
        return statusCode == MODIFIED_STATUS_CODE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PollingResponse that = (PollingResponse) o;

        if (statusCode != that.statusCode) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        int result = statusCode;
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, as
        // Long.hashCode does.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PollingResponse{" +
                "statusCode=" + statusCode +
                ",timestamp=" + timestamp +
                '}';
    }
}
