/*
 * Takes the id, creation time, type, recipient fields and reference type of an incoming event into
 * final fields, so subclasses can be serialised and passed on. The setters the event interface
 * requires do nothing, and the attribute getters return null, so attributes of the source event
 * are never carried over. Each subclass adds its own event-specific values on top of these.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.event.IEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public abstract class ApiEvent<E extends IEvent> implements Serializable, IEvent {
	
	private static final long serialVersionUID = -8149411957001704537L;
	
	private final Date created;
	private final String id;
	private final String type;
	private final String getTo;
	private final String[] recipients;
	private final REFERENCE_TYPE referenceType;
	
	public ApiEvent(E e) {
		this.id = e.getId();
		this.created = e.getCreated();
		this.type = e.getType();
		this.getTo = e.getTo();
		this.recipients = e.getRecipients();
		this.referenceType = e.getReferenceType();
	}
	
	
	// Getters
	
	public String getId() {
		return id;
	}

	public Date getCreated() {
		return created;
	}

	public String getType() {
		return type;
	}
	
	public String getTo() {
		return getTo;
	}

	public String[] getRecipients() {
		return recipients;
	}

	public REFERENCE_TYPE getReferenceType() {
		return referenceType;
	}

	// Setters
	
	@Override
	public void setId(String id) {
		// no-op
	}

	/**
	 * This setter and the others below ignore their argument, so values copied at construction are
	 * never changed through the interface.
	 */
	@Override
	public void setCreated(Date created) {
		// no-op        
	}

	@Override
	public void setType(String type) {
		// no-op
	}

	@Override
	public void setTo(String to) {
		// no-op
		
	}

	@Override
	public void setRecipients(String[] recipients) {
		// no-op
	}

	/**
	 * Attributes are not copied; callers get null rather than an empty map and must check for it.
	 */
	@Override
	public Object getAttribute(String name) {
		return null;
	}

	@Override
	public Map<String, Object> getAttributes() {
		return null;
	}

	@Override
	public void setAttribute(String name, Object attribute) {
		// no-op		
	}

	@Override
	public void setAttributes(Map<String, Object> attributes) {
		// no-op
	}
}
