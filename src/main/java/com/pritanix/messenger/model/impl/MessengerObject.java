/*
 * Attribute-map base class: the accessors read and write one HashMap, and subclasses reach that
 * map directly through the protected field.
 */
package com.pritanix.messenger.model.impl;

import com.pritanix.messenger.model.IMessengerObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the keyed-attribute objects: every property lives in one attribute map.
 */
public class MessengerObject implements IMessengerObject {

    protected Map<String, Object> attributes = new HashMap<String, Object>();

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public void setAttributes(Map<String, Object> attributes) {
        // Replaces the map reference instead of copying it, so later changes through either holder
        // appear in both; a null map makes getAttribute and setAttribute throw
        // NullPointerException.
        this.attributes = attributes;
    }

    @Override
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Copies the other object's attributes into this one.
     */
    protected void populateFrom(IMessengerObject from) {
        if (from != null && from.getAttributes() != null) {
            // putAll merges the two maps: keys present in both take the other object's value, and
            // keys found only here are kept.
            attributes.putAll(from.getAttributes());
        }
    }
}
