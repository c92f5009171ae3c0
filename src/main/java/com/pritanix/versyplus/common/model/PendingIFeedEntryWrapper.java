/*
 * Extends the feed-entry wrapper with everything needed to resend a post made on this device, and
 * always marks its source as LOCAL. Both constructors set that source. The full constructor also
 * takes the entry state and the post's task id, parent, location, mentions, place and upload
 * media, while the empty one relies on the setters being called afterwards. Instances sort newest
 * first through compareTo and are told apart by the task id on top of the parent's equality.
 */
package com.pritanix.versyplus.common.model;

import com.pritanix.versyplus.common.upload.UploadMedia;

import io.swagger.client.model.Geometry;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMention;
import io.swagger.client.model.Place;

import java.util.List;

/**
 * Wrapper of a locally posted entry while the server has not (or has only just) accepted it. It
 * keeps what the post needs to be sent again: task, parent, location, mentions, place and media.
 * It is stored as JSON, so it has a no-argument constructor and setters.
 */
public final class PendingIFeedEntryWrapper extends IFeedEntryWrapper implements Comparable<PendingIFeedEntryWrapper> {

    /**
     * The only field here that takes part in equals and hashCode.
     */
    private String taskId;
    /**
     * Kept as given and printed by toString; it has no effect on equality or ordering.
     */
    private String parentId;
    private Geometry location;
    /**
     * The list is stored as passed, not copied, so later changes made by the caller show up here.
     */
    private List<IMention> mentions;
    private Place place;
    private UploadMedia uploadMedia;

    public PendingIFeedEntryWrapper() {
        super();
        // source is inherited and assigned directly; state stays at whatever the parent's
        // no-argument constructor leaves.
        this.source = Source.LOCAL;
    }

    public PendingIFeedEntryWrapper(IFeedEntry iFeedEntry, long start, State state, String taskId, String parentId,
            Geometry location, List<IMention> mentions, Place place, UploadMedia uploadMedia) {
        super(iFeedEntry, start);
        this.source = Source.LOCAL;
        this.state = state;
        this.taskId = taskId;
        this.parentId = parentId;
        this.location = location;
        this.mentions = mentions;
        this.place = place;
        this.uploadMedia = uploadMedia;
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

    public Geometry getLocation() {
        return location;
    }

    public void setLocation(Geometry location) {
        this.location = location;
    }

    public List<IMention> getMentions() {
        return mentions;
    }

    public void setMentions(List<IMention> mentions) {
        this.mentions = mentions;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public UploadMedia getUploadMedia() {
        return uploadMedia;
    }

    public void setUploadMedia(UploadMedia uploadMedia) {
        this.uploadMedia = uploadMedia;
    }

    /**
     * Newest first: start is the creation time in millis, and a feed lists its newest entry first.
     */
    @Override
    public int compareTo(PendingIFeedEntryWrapper another) {
        // The arguments are swapped. With starts of 2000 and 1000, comparing the 2000 entry gives
        // Long.compare(1000, 2000), a negative value, so it sorts first.
        return Long.compare(another.getStart(), getStart());
    }

    /**
     * Local entries have no server id yet, so the task id tells two pending entries apart.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        PendingIFeedEntryWrapper that = (PendingIFeedEntryWrapper) o;

        // Location, mentions, place, media and parent id do not affect equality, and two entries
        // with null task ids are equal when the parent fields match.
        if ((taskId != null) ? !taskId.equals(that.taskId) : (that.taskId != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes only taskId on top of the parent, matching equals, so equal entries always hash
        // alike.
        result = 31 * result + ((taskId != null) ? taskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the task and parent ids are printed; location, mentions, place and media are left
        // out.
        StringBuilder buffy = new StringBuilder().append("PendingIFeedEntryWrapper{")
                .append(super.toString())
                .append(",taskId=").append(taskId)
                .append(",parentId=").append(parentId)
                .append("}");
        return buffy.toString();
    }
}
