/*
 * Static only, with no state: deleteLegacyData walks the Context's database list and its two files
 * folders, deleting matches one by one, and records completion in PreferenceUtils as the last
 * step.
 */
package com.pritanix.versyplus.common.util;

import android.content.Context;

import com.pritanix.versyplus.common.log.L;

import java.io.File;

/**
 * Removes what the older app of this product left behind when it is updated to this one.
 */
public final class LegacyUtils {

    private LegacyUtils() {
    }

    /**
     * Deletes the older app's database and the media files it kept in the app's files folders, then
     * marks the legacy data as deleted so this runs once. Its shared preferences are kept:
     * PreferenceUtils.getLegacyUser still reads the legacy user from them.
     */
    public static void deleteLegacyData(Context context) {
        L.i("Common-Versy", "LegacyUtils.deleteLegacyData - deleting legacy data...");

        // the older app named its database <package>.<app label>.db
        String legacyDatabasePrefix = context.getPackageName() + ".";
        for (String databaseName : context.databaseList()) {
            // Both the prefix and the ".db" ending must match; any other database of the app is
            // left alone.
            if (databaseName.startsWith(legacyDatabasePrefix) && databaseName.endsWith(".db")) {
                boolean deleted = context.deleteDatabase(databaseName);
                L.i("Common-Versy", "LegacyUtils.deleteLegacyData - deleted database: " + databaseName + ", " + deleted);
            }
        }

        // its downloaded media and assets were plain files at the top of these folders
        deleteFiles(context.getFilesDir());
        // getExternalFilesDir can return null when external storage is unavailable, and
        // deleteFiles skips a null folder.
        deleteFiles(context.getExternalFilesDir(null));

        // The flag is set even when some files could not be deleted; those failures are only
        // logged.
        PreferenceUtils.setLegacyDataDeleted(true);
        L.i("Common-Versy", "LegacyUtils.deleteLegacyData - deleting legacy data...done");
    }

    private static void deleteFiles(File dir) {
        File[] files = (dir != null) ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // Only plain files at the top level are deleted; subfolders and their contents
                // stay, and a folder whose listFiles gives null is skipped.
                if (file.isFile() && !file.delete()) {
                    L.w("Common-Versy", "LegacyUtils.deleteFiles - unable to delete file: " + file);
                }
            }
        }
    }
}
