/*
 * Stand-in for part of jdeserialize (a Java serialization stream parser), which this project
 * carries under the package org.sytevia and whose sources are not in this tree. Only as much as
 * com.lanleria.torch.data.db.UpdateToVersion2 reads is here.
 */
package org.sytevia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a Java serialization stream (java.io.ObjectOutputStream's format, protocol version 2)
 * structurally, without loading any of the classes named in it: after {@link #run} the top-level
 * contents are in {@link #getContent()}.
 */
public class jdeserialize implements ObjectStreamConstants {

    /** Array, enum constant, class or block data: read so that the stream can go on. */
    private static class other implements content {
        /**
         * Arrays, enum constants, classes and block data all become this private type, so a caller
         * cannot read their contents. jdeserialize instead gives them its public arrayobj,
         * enumobj, classobj and blockdata types.
         */
        final Object value;

        other(Object value) {
            this.value = value;
        }
    }

    private static final content END_BLOCK = new other("TC_ENDBLOCKDATA");

    private final String filename;
    private final List<content> handles = new ArrayList<content>();
    private List<content> content;
    private DataInputStream dis;

    /**
     * @param filename name of the stream's source, for messages only (may be null)
     */
    public jdeserialize(String filename) {
        this.filename = filename;
    }

    public List<content> getContent() {
        return content;
    }

    /**
     * Reads the whole stream.
     *
     * @param shouldConnect kept for the callers; member classes are not connected here
     */
    public void run(InputStream is, boolean shouldConnect) throws IOException {
        dis = new DataInputStream(is);
        if (dis.readShort() != STREAM_MAGIC || dis.readShort() != STREAM_VERSION) {
            throw new ValidityException("not a serialization stream (version 2)" + (filename == null ? "" : ": " + filename));
        }
        content = new ArrayList<content>();
        int tc;
        while ((tc = dis.read()) != -1) {
            content.add(read((byte) tc));
        }
    }

    private content read(byte tc) throws IOException {
        switch (tc) {
            case TC_NULL:
                return null;
            case TC_REFERENCE:
                return handles.get(dis.readInt() - baseWireHandle);
            case TC_OBJECT:
                return readObject();
            case TC_CLASSDESC:
            case TC_PROXYCLASSDESC:
                return readNewClassDesc(tc);
            case TC_STRING:
                return handle(new stringobj(dis.readUTF()));
            case TC_LONGSTRING:
                return handle(new stringobj(readLongUtf(dis.readLong())));
            case TC_ARRAY:
                return readArray();
            case TC_ENUM: {
                readClassDesc();
                other constant = handle(new other(null));
                // The constant's name is read and then dropped. jdeserialize's enumobj keeps that
                // name.
                read(dis.readByte());
                return constant;
            }
            case TC_CLASS: {
                readClassDesc();
                return handle(new other(null));
            }
            case TC_BLOCKDATA:
                return readBlock(dis.readUnsignedByte());
            case TC_BLOCKDATALONG:
                return readBlock(dis.readInt());
            case TC_ENDBLOCKDATA:
                return END_BLOCK;
            case TC_RESET:
                handles.clear();
                return read(dis.readByte());
            case TC_EXCEPTION: {
                handles.clear();
                content exception = read(dis.readByte());
                handles.clear();
                throw new ExceptionReadException(exception);
            }
            default:
                throw new ValidityException("unknown type code 0x" + Integer.toHexString(tc & 0xff));
        }
    }

    private <C extends content> C handle(C c) {
        handles.add(c);
        return c;
    }

    private content readBlock(int length) throws IOException {
        byte[] data = new byte[length];
        dis.readFully(data);
        return new other(data);
    }

    private classdesc readClassDesc() throws IOException {
        content c = read(dis.readByte());
        if (c != null && !(c instanceof classdesc)) {
            throw new ValidityException("class description expected, found " + c);
        }
        return (classdesc) c;
    }

    private classdesc readNewClassDesc(byte tc) throws IOException {
        classdesc cd = new classdesc();
        if (tc == TC_PROXYCLASSDESC) {
            handle(cd);
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                // The proxy's interface names are read and dropped, whereas jdeserialize keeps
                // them on the classdesc.
                dis.readUTF();
            }
            cd.name = "(proxy)";
        } else {
            cd.name = dis.readUTF();
            cd.serialVersionUID = dis.readLong();
            handle(cd);
            cd.descflags = dis.readByte();
            field[] fields = new field[dis.readShort()];
            for (int i = 0; i < fields.length; i++) {
                char type = (char) dis.readByte();
                String name = dis.readUTF();
                String classname = null;
                if (type == 'L' || type == '[') {
                    content c = read(dis.readByte());
                    classname = ((stringobj) c).value;
                }
                fields[i] = new field(type, name, classname);
            }
            cd.fields = fields;
        }
        skipAnnotation();
        cd.superclass = readClassDesc();
        return cd;
    }

    /** Class or object annotation: contents up to TC_ENDBLOCKDATA. */
    private void skipAnnotation() throws IOException {
        while (read(dis.readByte()) != END_BLOCK) {
            // read and dropped
        }
    }

    private instance readObject() throws IOException {
        instance inst = new instance();
        inst.classdesc = readClassDesc();
        handle(inst);

        // values come for the topmost serializable class first
        List<classdesc> hierarchy = new ArrayList<classdesc>();
        for (classdesc cd = inst.classdesc; cd != null; cd = cd.superclass) {
            hierarchy.add(0, cd);
        }
        for (classdesc cd : hierarchy) {
            if ((cd.descflags & SC_EXTERNALIZABLE) != 0) {
                if ((cd.descflags & SC_BLOCK_DATA) == 0) {
                    throw new ValidityException("cannot read externalizable data of " + cd.name + " without block data");
                }
                // Externalizable contents are read and dropped here, whereas jdeserialize keeps
                // them as annotations of the instance.
                skipAnnotation();
                continue;
            }
            Map<field, Object> values = new HashMap<field, Object>();
            for (field f : cd.fields) {
                values.put(f, readValue(f.type));
            }
            inst.fielddata.put(cd, values);
            if ((cd.descflags & SC_WRITE_METHOD) != 0) {
                // Data written by a custom writeObject after the fields is dropped as well.
                // jdeserialize keeps it in the instance's annotations.
                skipAnnotation();
            }
        }
        return inst;
    }

    private Object readValue(char type) throws IOException {
        switch (type) {
            case 'B':
                return dis.readByte();
            case 'C':
                return dis.readChar();
            case 'D':
                return dis.readDouble();
            case 'F':
                return dis.readFloat();
            case 'I':
                return dis.readInt();
            case 'J':
                return dis.readLong();
            case 'S':
                return dis.readShort();
            case 'Z':
                return dis.readBoolean();
            case 'L':
            case '[':
                return read(dis.readByte());
            default:
                throw new ValidityException("unknown field type " + type);
        }
    }

    private content readArray() throws IOException {
        classdesc cd = readClassDesc();
        List<Object> values = new ArrayList<Object>();
        other array = handle(new other(values));
        int size = dis.readInt();
        char type = cd.name.charAt(1);
        for (int i = 0; i < size; i++) {
            values.add(readValue(type));
        }
        return array;
    }

    /** Modified UTF-8 of the given length (TC_LONGSTRING). */
    private String readLongUtf(long length) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (long i = 0; i < length; i++) {
            int a = dis.readUnsignedByte();
            if ((a & 0x80) == 0) {
                sb.append((char) a);
            } else if ((a & 0xe0) == 0xc0) {
                sb.append((char) (((a & 0x1f) << 6) | (dis.readUnsignedByte() & 0x3f)));
                i++;
            } else {
                int b = dis.readUnsignedByte();
                int c = dis.readUnsignedByte();
                sb.append((char) (((a & 0x0f) << 12) | ((b & 0x3f) << 6) | (c & 0x3f)));
                i += 2;
            }
        }
        return sb.toString();
    }
}
