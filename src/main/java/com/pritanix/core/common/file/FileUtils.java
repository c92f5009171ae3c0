/*
 * Manages a temporary file area under the app cache directory, using external storage when it is
 * mounted writable and internal storage otherwise, chosen once when the class loads. Callers copy
 * streams into it by file name, resolve or delete single files, and can purge it, which removes
 * only entries older than a retention time read from resources. Loading the class reads
 * CommonApplication.instance, so the application's onCreate must have run first.
 */
package com.pritanix.core.common.file;

import android.os.Environment;
import android.os.Handler;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.R;
import com.pritanix.core.common.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Retention window in milliseconds; entries modified within this long before now survive a
     * purge.
     */
    private static final int RETAIN_TEMP_CACHE_FILES_MAX_MILLIS = CommonApplication.instance.getResources().getInteger(R.integer.retain_temp_cache_files_max_millis);
    /**
     * Resolved once, so a later change in external storage state does not move the root.
     */
    private static final File TEMP_ROOT_DIR = getRootTempDir();

    private FileUtils() {}

    public static File getTempFile(final String filename) {
        return _getTempFile(filename);
    }

    public static File copyToTempDir(final InputStream srcInputStream, final String destFilename, final boolean overwrite) throws IOException {

        return copyToFile(srcInputStream, _getTempFile(destFilename), overwrite);
    }

    public static boolean deleteTempFile(final String filename) { return deleteFile(_getTempFile(filename)); }

    /**
     * Children are visited before their parent, and File.delete on a directory succeeds only when
     * it is empty. With isRootDir true the root itself is kept. Example: with a retention of R ms,
     * a file last modified R+1 ms ago is deleted and one modified R-1 ms ago is kept.
     */
    public static void recursiveDelete(final File fileOrDir, final boolean isRootDir) {
        if (fileOrDir != null && fileOrDir.isDirectory()) {
            String[] children = fileOrDir.list();
            for (int i = 0; i < children.length; i++) {
                recursiveDelete(new File(fileOrDir, children[i]), false);
            }
        }
        if (!isRootDir && fileOrDir != null && fileOrDir.lastModified() < (System.currentTimeMillis() - RETAIN_TEMP_CACHE_FILES_MAX_MILLIS)) {
            fileOrDir.delete();
        }
    }

    public static boolean canUseExternalStorage() {
        boolean canRead;
        boolean canWrite;
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            canRead = true;
            canWrite = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            canRead = true;
            canWrite = false;
        } else {
            canRead = false;
            canWrite = false;
        }

        // A read-only mount gives false because both reading and writing are required.
        return canRead && canWrite;
    }


    /**
     * Delete all cached files
     */
    public static void deleteCachedFiles() {

        // The Handler binds to the calling thread's Looper, so the purge runs later on that
        // thread; errors during it are logged, not thrown.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                L.i("Common-Core", "FileUtils.deleteCachedFiles - deleting cached files data...");

                try {
                    L.i("Common-Core", "FileUtils.deleteCachedFiles - emptying temp dir..." + TEMP_ROOT_DIR);
                    recursiveDelete(TEMP_ROOT_DIR, true);
                    L.i("Common-Core", "FileUtils.deleteCachedFiles - emptying temp dir...done");
                } catch (Exception e) {
                    L.e("Common-Core", "FileUtils.deleteCachedFiles - an error occurred emptying temp dir: " + e.getMessage());
                }

                L.i("Common-Core", "FileUtils.deleteCachedFiles - deleting cached files...done");
            }
        });
    }

    private static boolean deleteFile(final File file ) {
        return file.delete();
    }

    /**
     * An existing destination is refused unless overwrite is true, in which case it is deleted
     * first; either failure throws IOException. Data is copied in 1 KB chunks until read returns
     * -1, and only the output stream is closed here.
     */
    private static File copyToFile(final InputStream srcInputStream, final File destFile, final boolean overwrite) throws IOException {
        if (destFile.exists()) {
            if (!overwrite) {
                throw new IOException("File already exists: " + destFile);
            }

            if (!destFile.delete()) {
                throw new IOException("Unable to delete file: " + destFile);
            }
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int read = 0;

            while((read = srcInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        return destFile;
    }

    private static File _getTempFile(final String filename) {
        return new File(TEMP_ROOT_DIR + File.separator + filename);
    }

    private static File getRootTempDir() {
        return canUseExternalStorage() ? CommonApplication.instance.getExternalCacheDir() : CommonApplication.instance.getCacheDir();
    }
}
