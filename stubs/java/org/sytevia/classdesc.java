/*
 * Stand-in for part of jdeserialize (a Java serialization stream parser), which this project
 * carries under the package org.sytevia and whose sources are not in this tree. Only as much as
 * com.lanleria.torch.data.db.UpdateToVersion2 reads is here; the parser is in jdeserialize.java.
 */
package org.sytevia;

/**
 * A class description: name, serialVersionUID, flags (java.io.ObjectStreamConstants SC_*), the
 * fields in stream order, and the description of the superclass (null at the top).
 */
public class classdesc implements content {
    public String name;
    public long serialVersionUID;
    public byte descflags;
    public field[] fields = new field[0];
    public classdesc superclass;

    @Override
    public String toString() {
        return "classdesc " + name;
    }
}
