/*
 * Runs the version-2 migration on a message row whose media blob was serialized under a different
 * serialVersionUID, then checks that the media reads back. The row is inserted as raw column
 * values through the helper's writable database, and the migration runs on that same database. The
 * result is read through the message DAO, so the blob is tested as stored rather than as the DAO
 * would write it.
 */
package com.lanleria.torch.data.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lanleria.torch.ServiceLocator;
import com.lanleria.torch.TorchHost;
import com.lanleria.torch.api.event.SerializableMedia;
import com.lanleria.torch.data.MessageState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UpdateToVersion2Test {

    @After
    public void settle() throws Exception {
        // Runs after every test, whether it passed or failed.
        TorchHost.settle();
    }

    /**
     * A media blob written by another version of SerializableMedia cannot be read back as an
     * object; the migration reads its fields from the stream and stores the media again.
     */
    @Test
    public void rebuildsMediaSerializedByAnotherClassVersion() throws Exception {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        SQLiteDatabase db = locator.databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("conv_id_msg", "conversation-v1");
        values.put("msg_state", MessageState.EReceived.getDatabaseValue());
        values.put("msg_timestamp", 1L);
        values.put("has_media", true);
        values.put("media", withOtherSerialVersionUid(new SerializableMedia("image/png", "media-7", "IMG_7.png")));
        // insert returns the new row id, and the DAO looks the message up by that id. A value of
        // -1 would mean the insert failed.
        long localId = db.insert("message", null, values);

        UpdateToVersion2.update(db, locator.databaseHelper.getConnectionSource());

        SerializableMedia media = locator.messageDao.getMessage(localId).getMedia();
        assertEquals("media-7", media.getMediaId());
        assertEquals("IMG_7.png", media.getLocalMediaFilename());
    }

    /**
     * Serializes the object normally, then flips the lowest bit of its serialVersionUID in the
     * stream. Reading it back with the current class is then refused as incompatible, while the
     * field data stays intact.
     */
    private static byte[] withOtherSerialVersionUid(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        byte[] stream = bytes.toByteArray();
        // the class name (UTF) is followed by the 8 bytes of the serialVersionUID
        byte[] name = object.getClass().getName().getBytes(StandardCharsets.UTF_8);
        // ISO-8859-1 maps each byte to exactly one char, so the string index equals the byte
        // offset. Adding the name's length lands on the first of the UID bytes. The UTF-8 name
        // bytes are decoded the same way, so they match byte for byte.
        int at = new String(stream, StandardCharsets.ISO_8859_1).indexOf(new String(name, StandardCharsets.ISO_8859_1)) + name.length;
        // at + 7 is the last of the 8 big-endian UID bytes, which is the least significant one.
        // XOR with 1 therefore moves the UID by one; for example, 42 becomes 43.
        stream[at + 7] ^= 1;
        return stream;
    }
}
