/*
 * Stand-in for part of jdeserialize (a Java serialization stream parser), which this project
 * carries under the package org.sytevia and whose sources are not in this tree. Only as much as
 * com.lanleria.torch.data.db.UpdateToVersion2 reads is here; the parser is in jdeserialize.java.
 */
package org.sytevia;

/**
 * A string written to the stream (TC_STRING or TC_LONGSTRING).
 */
public class stringobj implements content {
    public final String value;

    public stringobj(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "\"" + value + "\"";
    }
}
