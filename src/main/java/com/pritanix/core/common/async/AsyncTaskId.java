/*
 * Immutable two-part key naming a task within a group; equality and hashing use both parts, so it
 * can serve as a map or set key.
 */
package com.pritanix.core.common.async;

public final class AsyncTaskId {

    private final String groupId;
    private final String id;

    public AsyncTaskId(final String groupId, final String id) {
        this.groupId = groupId;
        this.id = id;
    }

    public String getGroupId() { return groupId; }

    public String getId() { return id; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;

        AsyncTaskId asyncTaskId = (AsyncTaskId) o;

        // Both fields must be non-null, since equals and hashCode call methods on them without
        // checks.
        return groupId.equals(asyncTaskId.groupId) && id.equals(asyncTaskId.id);
    }

    @Override
    public int hashCode() {
        int result = groupId.hashCode();
        // The 31 multiplier makes swapped pairs such as (a, b) and (b, a) usually hash
        // differently.
        result = 31*result + id.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AsyncTaskId{" +
                "groupId=" + this.groupId +
                ",id=" + this.id +
                "}";
    }
}
