/*
 * Wraps a server IFeedEntry for display in a feed list, adding where the entry came from, its
 * posting state, whether its entity is hidden and a content direction. The constructors pass the
 * paging values (start, previous, next, nextState) up to ListItemWrapper, and any value not passed
 * keeps that class's default. equals and hashCode identify a wrapper by its paging values, its
 * entry id, source, state and hidden flag. The entry object itself is replaceable through
 * setIFeedEntry.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.IFeedEntry;

public class IFeedEntryWrapper extends ListItemWrapper {

	public enum Source {SERVER, LOCAL}; //local is a locally posted content
    public enum State {NONE, POSTING, POSTING_FAILED, POSTING_SUCCESS, CONTENT_AVAILABLE}; //POSTING is a locally posted content awaiting the server | POSTING_FAILED is a locally posted content the server failed to accept | NONE is default
    public enum ContentDirection {NO_DIRECTION, LEFT_DIRECTION, RIGHT_DIRECTION};
	
	protected IFeedEntry iFeedEntry;
	/**
	 * A new wrapper counts as server content in state NONE until the caller sets something else.
	 */
	protected Source source = Source.SERVER;
	protected State state = State.NONE;
	protected boolean isHidden; //flag telling the UI that the entity of this iFeedEntry has been hidden
	protected ContentDirection contentDirection = ContentDirection.NO_DIRECTION;
	
	/**
	 * With no arguments the entry is null and every paging value keeps its ListItemWrapper default
	 * of -1.
	 */
	public IFeedEntryWrapper() {
		super();
	}
	
	
	public IFeedEntryWrapper(IFeedEntry iFeedEntry) {
		super();
		this.iFeedEntry = iFeedEntry;
	}
	
	
	/**
	 * Only start is set here, so previous and next stay -1 and nextState stays null.
	 */
	public IFeedEntryWrapper(IFeedEntry iFeedEntry, long start) {
		super(start);
		this.iFeedEntry = iFeedEntry;
	}
	
	public IFeedEntryWrapper(long start, long previous, long next, IFeedEntry iFeedEntry) {
		super(start, previous, next);
		this.iFeedEntry = iFeedEntry;
	}
	
	public IFeedEntryWrapper(long start, long previous, long next, String nextState, IFeedEntry iFeedEntry) {
		super(start, previous, next, nextState);
		this.iFeedEntry = iFeedEntry;
	}
	
	public IFeedEntryWrapper(long start, long previous, long next, IFeedEntry iFeedEntry, boolean isHidden) {
		super(start, previous, next);
		this.iFeedEntry = iFeedEntry;
		this.isHidden = isHidden;
	}

	public IFeedEntryWrapper(long start, long previous, long next, String nextState, IFeedEntry iFeedEntry, boolean isHidden) {
		super(start, previous, next, nextState);
		this.iFeedEntry = iFeedEntry;
		this.isHidden = isHidden;
	}


	public IFeedEntry getIFeedEntry() {
		return iFeedEntry;
	}


	public void setIFeedEntry(IFeedEntry iFeedEntry) {
		this.iFeedEntry = iFeedEntry;
	}

	public State getState() {
		return state;
	}


	public void setState(State state) {
		this.state = state;
	}

	public Source getSource() {
		return source;
	}


	public void setSource(Source source) {
		this.source = source;
	}
	
	public boolean isHidden() {
		return isHidden;
	}


	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	
	public ContentDirection getContentDirection() {
		return contentDirection;
	}


	public void setContentDirection(ContentDirection contentDirection) {
		this.contentDirection = contentDirection;
	}

	/**
	 * Compares the paging fields through super.equals, then the entry id (two null ids count as
	 * equal), source, state and the hidden flag. contentDirection and the entry's other fields are
	 * not compared. Both wrappers need a non-null iFeedEntry here, because getId is called on each
	 * without a null check.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        IFeedEntryWrapper that = (IFeedEntryWrapper) o;

        if ((iFeedEntry.getId() != null) ? !iFeedEntry.getId().equals(that.iFeedEntry.getId()) : (that.iFeedEntry.getId() != null)) return false;
        if (source != that.source) return false;
        if (state != that.state) return false;
        if (isHidden != that.isHidden) return false;

        return true;
    }

    /**
     * Hashes the same fields that equals compares, so equal wrappers get equal hashes. It also
     * needs a non-null iFeedEntry.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((iFeedEntry.getId() != null) ? iFeedEntry.getId().hashCode() : 0);
        result = 31 * result + ((source != null) ? source.hashCode() : 0);
        result = 31 * result + ((state != null) ? state.hashCode() : 0);
        result = 31 * result + (isHidden ? 1 : 0);
        return result;
    }

    /**
     * The superclass string already ends in a comma, so the id field follows it directly. A null
     * entry prints "null" instead of an id.
     */
    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder().append("IFeedEntryWrapper{")
                .append(super.toString())
                .append("iFeedEntry.getId()=").append(iFeedEntry != null ? iFeedEntry.getId() : "null").append(",")
                .append("source=").append(source).append(",")
                .append("state=").append(state).append(",")
                .append("isHidden=").append(isHidden).append(",")
                .append("contentDirection=").append(contentDirection)
                .append("}");
        return buffy.toString();
    }
}
