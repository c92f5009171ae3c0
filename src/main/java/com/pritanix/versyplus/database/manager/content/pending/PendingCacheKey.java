/*
 * Identifies one pending feed entry: it is stored as JSON in each pending row and used as the key
 * of the pending map. equals and hashCode cover all five fields, so two keys for the same taskId
 * but different timestamps or contentId are different map keys. Changing any field of a key
 * already in a hash map makes later lookups with that object miss, so a changed key has to be put
 * in again.
 */
package com.pritanix.versyplus.database.manager.content.pending;

import java.util.Date;

public class PendingCacheKey {

    private String taskId;
    private String parentId;
    /**
     * Not set by the two-argument constructor, so it stays null until setContentId is called.
     */
    private String contentId;
    // timestamp in millis added to pending local cache
    private long addedTimestamp;
    // timestamp in millis when posted successfully, 0 if not posted successfully
    private long postedSuccessTimestamp;
    
    public PendingCacheKey() {
        super();
    }
    
    /**
     * Leaves contentId null and both timestamps 0, which the pending rebuild treats as never
     * expiring.
     */
    public PendingCacheKey(String taskId, String parentId) {
        super();
        this.taskId = taskId;
        this.parentId = parentId;
    }
    
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getAddedTimestamp() {
        return addedTimestamp;
    }

    public void setAddedTimestamp(long addedTimestamp) {
        this.addedTimestamp = addedTimestamp;
    }

    public long getPostedSuccessTimestamp() {
        return postedSuccessTimestamp;
    }

    public void setPostedSuccessTimestamp(long postedSuccessTimestamp) {
        this.postedSuccessTimestamp = postedSuccessTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingCacheKey that = (PendingCacheKey) o;

        // Null fields compare equal only to null; both timestamps must match exactly as well.
        if (taskId != null ? !taskId.equals(that.taskId) : that.taskId != null) return false;
        if (parentId != null ? !parentId.equals(that.parentId) : that.parentId != null) return false;
        if (contentId != null ? !contentId.equals(that.contentId) : that.contentId != null) return false;
        if (addedTimestamp != that.addedTimestamp) return false;
        return postedSuccessTimestamp == that.postedSuccessTimestamp;

    }

    @Override
    public int hashCode() {
        int result = taskId != null ? taskId.hashCode() : 0;
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        result = 31 * result + (contentId != null ? contentId.hashCode() : 0);
        // Folds each 64-bit timestamp into 32 bits by XORing its halves, as Long.hashCode does.
        result = 31 * result + (int) (addedTimestamp ^ (addedTimestamp >>> 32));
        result = 31 * result + (int) (postedSuccessTimestamp ^ (postedSuccessTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Unset timestamps print as the epoch date rather than as absent, because new Date(0) is
        // used for 0.
        return "PendingCacheKey{" +
                "taskId=" + taskId +
                ",parentId=" + parentId +
                ",contentId=" + contentId +
                ",addedTimestamp=" + new Date(addedTimestamp) +
                ",postedSuccessTimestamp=" + new Date(postedSuccessTimestamp) +
                '}';
    }
}
