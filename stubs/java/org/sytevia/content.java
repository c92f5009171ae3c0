/*
 * Stand-in for part of jdeserialize (a Java serialization stream parser), which this project
 * carries under the package org.sytevia and whose sources are not in this tree. Only as much as
 * com.lanleria.torch.data.db.UpdateToVersion2 reads is here; the parser is in jdeserialize.java.
 */
package org.sytevia;

/**
 * Anything read from the stream that gets a handle: objects, class descriptions, strings, arrays,
 * enum constants, classes, and block data.
 */
public interface content {
}
