/*
 * Stand-in for part of jdeserialize (a Java serialization stream parser), which this project
 * carries under the package org.sytevia and whose sources are not in this tree. Only as much as
 * com.lanleria.torch.data.db.UpdateToVersion2 reads is here; the parser is in jdeserialize.java.
 */
package org.sytevia;

import java.util.HashMap;
import java.util.Map;

/**
 * An object read from the stream: its class description and, for each class of its hierarchy,
 * the values of that class's fields (boxed primitives, or the content of object fields).
 */
public class instance implements content {
    public classdesc classdesc;
    /**
     * Unlike jdeserialize's instance, there is no annotations map here, because the parser drops
     * writeObject and externalizable data.
     */
    public Map<classdesc, Map<field, Object>> fielddata = new HashMap<classdesc, Map<field, Object>>();

    @Override
    public String toString() {
        return "instance of " + (classdesc == null ? null : classdesc.name);
    }
}
