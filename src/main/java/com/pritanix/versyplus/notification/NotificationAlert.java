/*
 * Abstract base that holds the immutable source, key and timestamp shared by every subclass. It
 * defines two kinds of sameness. equals requires the exact same class and all three fields, while
 * isMatchingAlert compares only source and key, so alerts that differ only in time match but are
 * not equal.
 */
package com.pritanix.versyplus.notification;

public abstract class NotificationAlert {

    public enum Source {PULL, GCM};

    protected final Source source;
    protected final String alertKey;
    protected final long timestamp;

    protected NotificationAlert(Source source, String alertKey, long timestamp) {
        this.source = source;
        this.alertKey = alertKey;
        this.timestamp = timestamp;
    }

    public Source getSource() {
        return source;
    }

    public String getAlertKey() {
        return alertKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (this == o) {
            equal = true;
        } else if ((o != null) && (getClass() == o.getClass())) {
            NotificationAlert that = (NotificationAlert) o;
            equal = (
                    (source == that.source) && (
                            (alertKey != null) ? alertKey.equals(that.alertKey) : (that.alertKey == null)
                    ) && (
                            timestamp == that.timestamp
                    ));
        }
        return equal;
    }

    /**
     * other must not be null: only identity is checked before its source is read.
     */
    public boolean isMatchingAlert(NotificationAlert other) {
        return (this == other) || (
                (source == other.source) && (
                        (alertKey != null) ? alertKey.equals(other.alertKey) : (other.alertKey == null)
                ));
    }

    @Override
    public int hashCode() {
        int result = (source != null) ? source.hashCode() : 0;
        result = (31 * result) + ((alertKey != null) ? alertKey.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does; a timestamp of 0 adds nothing.
        result = (31 * result) + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Ends with a trailing comma so subclasses can append their own fields right after it.
        return "source=" + source + "," +
                "alertKey=" + alertKey + "," +
                "timestamp=" + timestamp + "," ;
    }
}
