/*
 * Stand-in for part of jdeserialize (a Java serialization stream parser), which this project
 * carries under the package org.sytevia and whose sources are not in this tree. Only as much as
 * com.lanleria.torch.data.db.UpdateToVersion2 reads is here; the parser is in jdeserialize.java.
 */
package org.sytevia;

/**
 * A serializable field of a class description: its name and its type code ('I', 'J', 'L', '[', ...),
 * with the class name for object fields.
 */
public class field {
    public final char type;
    public final String name;
    public final String classname;

    public field(char type, String name, String classname) {
        this.type = type;
        this.name = name;
        this.classname = classname;
    }

    @Override
    public String toString() {
        return type + " " + name;
    }
}
