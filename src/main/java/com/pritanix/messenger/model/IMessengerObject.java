/*
 * Objects carrying a map of named attributes, accessed whole or one key at a time.
 */
package com.pritanix.messenger.model;

import java.util.Map;

public interface IMessengerObject {

    public Map<String, Object> getAttributes();

    public void setAttributes(Map<String, Object> attributes);

    public Object getAttribute(String key);

    public void setAttribute(String key, Object value);

}
