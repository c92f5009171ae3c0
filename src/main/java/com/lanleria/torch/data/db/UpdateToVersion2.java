/*
 * Runs once during the upgrade to version 2. update collects the local ids of messages flagged
 * has_media and then tries to load each full row. Any row whose load throws is passed to
 * rewriteMessage. rewriteMessage reads the raw blob with a plain SQLite query, clears it, and then
 * either saves a SerializableMedia rebuilt by getConvertedMedia or deletes the row. Errors are
 * logged and never rethrown, so this step never stops the later upgrade steps.
 */
package com.lanleria.torch.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanleria.torch.api.event.SerializableMedia;
import com.lanleria.torch.data.db.dao.MessageDao;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.manager.MediaUploadManager;
import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sytevia.classdesc;
import org.sytevia.content;
import org.sytevia.field;
import org.sytevia.instance;
import org.sytevia.jdeserialize;

// Messages whose serialized media blob can no longer be read are repaired by reading the blob
// with jdeserialize, extracting the SerializableMedia fields and storing a rebuilt media object.
// Messages that cannot be repaired are deleted.
class UpdateToVersion2 {

    public static void update(SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {

        MessageDao messageDao = null;
        List<DbMessage> messagesWithMedia = new ArrayList<>();

        try {
            messageDao = new MessageDao(connectionSource);
        } catch (SQLException e) {
            L.e(DatabaseUpdateHelper.class, e, "An issue occurred while creating the internal message DAO", true, true);
            return;
        }

        try {
            // Only local_id is selected, so the media column is not read here and the query can
            // succeed even when some blobs are unreadable. If it still fails, the list stays empty
            // and no message is checked.
            messagesWithMedia = messageDao.queryBuilder().selectColumns("local_id").where().eq("has_media", true).query();
        } catch (SQLException e) {
            L.e(DatabaseUpdateHelper.class, e, "An error occurred while trying to update the DB", true, true);
        }

        if (messagesWithMedia.isEmpty()) {
            L.d(DatabaseUpdateHelper.class, "Found no problematic image messages", true);
        }

        // Counts messages that failed to load, whether rewriteMessage then repaired them or
        // deleted them.
        int errorCount = 0;
        for (DbMessage message : messagesWithMedia) {
            if(migrateSerializableMediaForMessage(sqLiteDatabase, messageDao, message.getLocalId())) {
                errorCount++;
            }
        }

        L.d(DatabaseUpdateHelper.class, "Found " + errorCount + " issue(s) with image messages", true);
    }

    /**
     * Finds and fixes any messages with problematic media
     */
    private static boolean migrateSerializableMediaForMessage(SQLiteDatabase sqLiteDatabase, final MessageDao messageDao, final Long localId) {
        // Starts as true so that only a load that completes without an SQLException clears it. The
        // return value reports a broken row, not a failed repair.
        boolean errorFound = true;
        try {
            // If this message cannot be loaded, its media blob needs to be rewritten
            messageDao.queryBuilder().where().eq("local_id", localId).query();
            errorFound = false;
        } catch (SQLException e) {
            L.d(DatabaseUpdateHelper.class, "Found a problematic message with image, local ID " + localId, true);

            rewriteMessage(sqLiteDatabase, messageDao, localId);
        }
        return errorFound;
    }

    /**
     * This is where we are going to do the following:
     * - Extract the required information from the blob
     * - Remove the blob from the existing record
     * - Store the rebuilt media on the message, or delete the message if that fails
     */
    private static void rewriteMessage(SQLiteDatabase sqLiteDatabase, MessageDao messageDao, Long localId) {
        // Reads the blob through the raw SQLiteDatabase, so ORMLite does not try to turn the media
        // column back into an object.
        String query = "SELECT media FROM message WHERE local_id = "+localId;

        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        boolean migrationIssue = true;
        // If no row matches, nothing changes and the message is neither repaired nor deleted.
        if (cursor.moveToFirst()) {
            byte[] mediaData = cursor.getBlob(cursor.getColumnIndex("media"));

            SerializableMedia mediaObj = getConvertedMedia(mediaData);

            // Remove the media blob
            sqLiteDatabase.execSQL("UPDATE message SET media = null WHERE local_id = " + localId);

            // A null result from getConvertedMedia means the blob could not be turned back into
            // media.
            migrationIssue = mediaObj == null;

            // Loaded only after the blob has been set to null, so this load does not read the
            // value that made the earlier query throw.
            DbMessage dbMessage = messageDao.getMessage(localId);

            if (!migrationIssue) {
                dbMessage.setMedia(mediaObj);

                try {
                    messageDao.createOrUpdate(dbMessage);
                } catch (SQLException e) {
                    L.e(UpdateToVersion2.class, e, "An error occurred while trying to update media message", true, true);
                    migrationIssue = true;
                }
            }

            // Covers both an unreadable blob and a failed save. In either case the message,
            // already stripped of its blob, is deleted.
            if (migrationIssue) {
                // The message couldn't be migrated properly, so delete it from the DB
                try {
                    L.d(UpdateToVersion2.class, "Deleting broken message ID " + localId, true);
                    messageDao.delete(dbMessage);
                } catch (SQLException e) {
                    L.e(UpdateToVersion2.class, e, "An error occurred while trying to delete old media message", true, true);
                }
            }
        }
    }

    /**
     * Uses jdeserialize to read the serialization stream as class descriptions and field values,
     * without rebuilding the stored object itself. It takes only the first top-level object, finds
     * the class entry named like SerializableMedia, and copies its mediaId and localMediaFilename
     * string values. The MIME type is always JPEG, since it is not read from the blob. Any
     * exception or a missing value yields null.
     */
    private static SerializableMedia getConvertedMedia(byte[] mediaData) {
        SerializableMedia mediaObj = null;
        // Use jdeserialize to read the SerializableMedia object
        try {
            org.sytevia.jdeserialize jdeserialize = new jdeserialize(null);
            jdeserialize.run(new ByteArrayInputStream(mediaData), true);

            // Build the Media object
            String mimeType = MediaUploadManager.MimeType.JPEG.toString();
            String mediaId = null;
            String localMediaFilename = null;

            List<content> content = jdeserialize.getContent();
            if (content != null && !content.isEmpty()) {
                content serializedObject = content.get(0);
                if (serializedObject instanceof instance) {
                    instance instance = (org.sytevia.instance) serializedObject;
                    Map<classdesc, Map<field, Object>> fieldData = instance.fielddata;
                    if (fieldData != null && !fieldData.isEmpty()) {
                        for (classdesc classDesc : fieldData.keySet()) {
                            String objectName = classDesc.name;
                            if (SerializableMedia.class.getName().equals(objectName)) {
                                Map<field, Object> fieldMap = fieldData.get(classDesc);
                                for (field field : fieldMap.keySet()) {
                                    // Values that are not strings are skipped, as are string
                                    // fields with any other name.
                                    if (fieldMap.get(field) instanceof org.sytevia.stringobj) {
                                        org.sytevia.stringobj stringObject = (org.sytevia.stringobj) fieldMap.get(field);
                                        if ("mediaId".equals(field.name)) {
                                            mediaId = stringObject.value;
                                        } else if ("localMediaFilename".equals(field.name)) {
                                            localMediaFilename = stringObject.value;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Make sure the mediaId and media were set before rebuilding the message
            if (mediaId != null && localMediaFilename != null) {
                // Both values are required: for a blob holding only mediaId, the method returns
                // null and the message is deleted.
                mediaObj = new SerializableMedia(mimeType, mediaId, localMediaFilename);
                L.d(UpdateToVersion2.class, "Converted serialized media to " + mediaObj);
            }
        } catch (Exception e) {
            L.e(UpdateToVersion2.class, e, "An issue occurred while trying to read media object", true, true);
        }

        return mediaObj;
    }
}
