package com.lanleria.torch.helper;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This enum is used to help accessing, reading and writing to the file explorer
 */
public enum FileHelper {
  INSTANCE;

  private final int jpegQuality = TorchApplication.instance.getResources().getInteger(R.integer.jpeg_quality);

  private static final String galleryAlbumName = TorchApplication.instance.getString(R.string.gallery_album_name);
  private final String messageImageNamePrefix = TorchApplication.instance.getString(R.string.message_image_prefix);
  private final String conversationPhotoNamePrefix = TorchApplication.instance.getString(R.string.group_photo_prefix);

  public static String userPhotoFileName;

  private static final File albumDirRoot;
  public static final File albumDir;
  public static final File invisibleAlbumDir;
  private static final File tempDir;

  // list of assets which need to be downloaded once and stored on the device (these are filenames of the assets)
  private static final List<String> brandingAssets;

  static {
    final String userImgName = TorchApplication.instance.getString(R.string.user_photo_album_name);
    // The name is forced to end in ".jpg". For example, "me" becomes "me.jpg", while "me.jpg"
    // stays as it is.
    if (!userImgName.endsWith(".jpg")) {
      userPhotoFileName = userImgName + ".jpg";
    } else {
      userPhotoFileName = userImgName;
    }
    // Album and temp roots are chosen once, when the class loads. A later mount or unmount changes
    // only the readiness checks, never these paths.
    albumDirRoot = canUseExternalStorage() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : TorchApplication.instance.getFilesDir();
    albumDir = new File(albumDirRoot + File.separator + galleryAlbumName);
    // This root needs no gallery subfolder. It lies in the app's own space, so files here are not
    // scanned into the public gallery.
    invisibleAlbumDir = canUseExternalStorage() ? TorchApplication.instance.getExternalFilesDir(null) : TorchApplication.instance.getFilesDir();
    // This may be null when external storage is reported as usable. createTempAlbumIfNotExists
    // guards against that case.
    tempDir = canUseExternalStorage() ? TorchApplication.instance.getExternalCacheDir() : TorchApplication.instance.getCacheDir();
    brandingAssets = Arrays.asList(new String[] {
        TorchApplication.instance.getString(R.string.splash_screen_asset_filename),
        TorchApplication.instance.getString(R.string.operator_logo_asset_filename)
    });
  }

  private static boolean canUseExternalStorage() {
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    String state = Environment.getExternalStorageState();

    // A read-only mount counts as unusable, because only a mount that is both readable and
    // writable returns true.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      mExternalStorageAvailable = true;
      mExternalStorageWriteable = false;
    }
    return mExternalStorageAvailable && mExternalStorageWriteable;
  }

  /**
   * @return filename for a new message image
   */
  public String getNewMessageImageName() {
    // Uniqueness rests on the millisecond clock. Two calls within the same millisecond give the
    // same name.
    return messageImageNamePrefix + new Date().getTime() + ".jpg";
  }

  /**
   * @param conversationGuid unique ID of the conversation
   * @return filename for the group photo in the specified conversation
   */
  public String getConversationImageName(String conversationGuid) {
    return conversationPhotoNamePrefix + conversationGuid + ".jpg";
  }

  /**
   * Copy file to a new location.
   *
   * @param srcFile source file
   * @param dstFile destination file
   */
  @SuppressWarnings("resource")
  public void copyFile(File srcFile, File dstFile) throws IOException {
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      mExternalStorageAvailable = true;
    }

    // Only a fully mounted, writable external storage allows the copy, even when both files are
    // internal. Every other state throws instead of returning.
    if (mExternalStorageAvailable && mExternalStorageWriteable) {
      if (srcFile.exists()) {
        L.d(FileHelper.this, "Performing file copy....");
        FileChannel src = new FileInputStream(srcFile).getChannel();
        FileChannel dst = new FileOutputStream(dstFile).getChannel();
        // A single transferFrom call may copy fewer than src.size() bytes. No loop here checks the
        // count.
        dst.transferFrom(src, 0, src.size());
        // The channels are closed only on success. An exception from the transfer leaves both
        // streams open.
        src.close();
        dst.close();
        L.d(FileHelper.this, "Finished file copy from " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
      } else {
        throw new RuntimeException(srcFile.getAbsolutePath() + " does not exist cannot copy file");
      }
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      throw new RuntimeException("Cannot write to " + dstFile.getAbsolutePath() + " need a writable external storage");
    } else {
      // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
      throw new RuntimeException("Cannot write to " + dstFile.getAbsolutePath() + " need a mounted external storage.");
    }
  }

  /**
   *
   * @param forRead true, if it will be checked for reading
   * @param forVisibleAlbum true, if it will be checked for the visible album
   * @return true, if it is valid to read from/write to the target mount point
   */
  public boolean areMountPointsReady(boolean forRead, boolean forVisibleAlbum) {
    return isTempDirReady(forRead) && isAlbumDirReady(forRead, forVisibleAlbum);
  }

  /**
   * @param forRead true, if it will be checked for reading
   * @param forVisibleAlbum true, if it will be checked for the visible album
   * @return true, if it is valid to read from/write to the target mount point
   */
  private boolean isAlbumDirReady(boolean forRead, boolean forVisibleAlbum) {
    // The visible album is checked against albumDir and the hidden one against invisibleAlbumDir.
    // Either check goes through the external or the internal path, depending on the current
    // storage state.
    return forVisibleAlbum ? (canUseExternalStorage() ? isExternalMountPointReady(forRead, albumDir) : isInternalMountPointReady(forRead, albumDir)) : (canUseExternalStorage() ? isExternalMountPointReady(forRead, invisibleAlbumDir) : isInternalMountPointReady(forRead, invisibleAlbumDir));
  }

  /**
   * @param forRead true, if it will be checked for reading
   * @return true, if it is valid to read from/write to the target mount point
   */
  private boolean isTempDirReady(boolean forRead) {
    return canUseExternalStorage() ? isExternalMountPointReady(forRead, tempDir) : isInternalMountPointReady(forRead, tempDir);
  }

  /**
   * @param forRead true, if is will be checked for reading
   * @param targetDir the target directory that the mount point will be checked
   * @return true, if the mount point of External storage is mounted and available for the target dir
   */
  private boolean isExternalMountPointReady(boolean forRead, File targetDir) {
    return isMountPointReady(forRead, targetDir, Environment.getExternalStorageState());
  }

  /**
   * @param forRead true, if is will be checked for reading
   * @param targetDir the target directory that the mount point will be checked
   * @return true, if the check passes
   */
  private boolean isInternalMountPointReady(boolean forRead, File targetDir) {
    // check storage state for internal storage on devices running on API 19 and above, otherwise no check is done
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? isMountPointReady(forRead, targetDir, Environment.getStorageState(targetDir)) : true;
  }

  /**
   * @param forRead true, if is will be checked for reading
   * @param targetDir the target directory that the mount point will be checked for access
   * @param storageState the stroage state of the mount point
   * @return true, if it is possible to do the requested action (read/write)
   */
  private boolean isMountPointReady(boolean forRead, File targetDir, String storageState){
    boolean isReady = false;
    try {
      // Reading needs only MEDIA_MOUNTED, while writing also needs targetDir.canWrite(). A null
      // targetDir raises an exception that is caught here, and the method reports not ready.
      isReady = (Environment.MEDIA_MOUNTED.equals(storageState) && (forRead || targetDir.canWrite()));
    } catch (NullPointerException npe) {}
    if(!isReady) {
      L.d(this, "The mount point is not ready");
    }
    return isReady;
  }

  /**
   * @return true, if the album dir exists or could be created
   */
  private boolean createGalleryAlbumIfNotExists() {
    // Only the visible album directory is created here, even when the caller targets the invisible
    // album.
    return albumDir.exists() || albumDir.mkdirs();
  }

  /**
   * @return true, if the temp dir exists or could be created
   */
  private boolean createTempAlbumIfNotExists() {
    return tempDir != null && (tempDir.exists() || tempDir.mkdirs());
  }

  /**
   * @param fileName name of the temp album file
   * @param forWriting checks, if it is valid to read from or write to the file in the temp album
   * @return the temp album file or null in case of invalid input
   */
  public File getTempFile(String fileName, boolean forWriting) {
    File tempFile = null;
    // The second argument is named forRead in isTempDirReady, so passing forWriting inverts its
    // meaning. With forWriting true, only the mount state is checked, not writability.
    if (fileName != null && createTempAlbumIfNotExists() && isTempDirReady(forWriting)) {
      tempFile = new File(tempDir, fileName);
      // delete any existing temp file in case of forWriting
      if (forWriting && tempFile.exists())
        tempFile.delete();
    }
    return tempFile;
  }

  /**
   * @param fileName name of the file
   * @param forWriting true, if the file is used for writing
   * @return the album file in writable state
   */
  public File getAlbumFile(String fileName, boolean forWriting) {
    return getAlbumFile(fileName, forWriting, true);
  }

  /**
   * @param fileName name of the file
   * @param forWriting true, if the file is used for writing
   * @param forVisibleAlbum true, if it is checked for the visible album
   * @return the album file in writable state
   */
  public File getAlbumFile(String fileName, boolean forWriting, boolean forVisibleAlbum) {
    File albumFile = null;
    File albumDirCurrent = forVisibleAlbum ? albumDir : invisibleAlbumDir;
    // As with the temp file, forWriting is passed where a forRead flag is expected.
    if (fileName != null && createGalleryAlbumIfNotExists() && isAlbumDirReady(forWriting, forVisibleAlbum)) {
      albumFile = new File(albumDirCurrent, fileName);
      // delete any existing album file in case of forWriting
      if (forWriting && albumFile.exists())
        albumFile.delete();
      }
    return albumFile;
  }

  /**
   * @param file the file to be checked
   * @return whether the given file is in the location of the gallery or not
   */
  private boolean fileIsInGallery(File file) {
    // This compares the immediate parent path only. A file in a subfolder of the album, or in the
    // invisible album, is not treated as "in gallery".
    return albumDir.getAbsolutePath().equals(file.getParent());
  }

  /**
   * Moves the given file into the gallery
   *
   * @param file file to move
   * @param filename filename
   * @param rotation bitmap rotation
   * @return the moved file, the given file if it is already in the gallery, or null
   */
  public File moveFileToGallery(boolean forUpload, File file, String filename, int rotation) {
    return moveFileToGallery(forUpload, file, filename, rotation, true);
  }

  /**
   * Moves the given file into the gallery
   *
   * @param file file to move
   * @param filename filename
   * @param rotation bitmap rotation
   * @param forVisibleAlbum true, if it should be put in the visible gallery (needed to let the camera app actually see the file)
   * @return the moved file, the given file if it is already in the gallery, or null
   */
  public File moveFileToGallery(boolean forUpload, File file, String filename, int rotation, boolean forVisibleAlbum) {
    File returnFile = null;

    if (file != null && file.exists() && createGalleryAlbumIfNotExists()) {
      if (fileIsInGallery(file)) {
        return file;
      }

      // An empty source has nothing to decode, so null is returned before any album file is
      // created or deleted.
      if (file.length() == 0L) {
        L.e(this, "Tried to move an empty file to gallery");
        return returnFile;
      }

      BufferedInputStream bitmapInputStream = null;
      BufferedInputStream bitmapInputStreamForDecode = null;
      try {
        // Two separate streams over the same file are opened, one for decoding and one for
        // copying, because each stream can be consumed only once.
        bitmapInputStreamForDecode = new BufferedInputStream(new FileInputStream(file));
        bitmapInputStream = new BufferedInputStream(new FileInputStream(file));
        returnFile = copyResizedBitmapInputStreamToGallery(forUpload, filename, bitmapInputStreamForDecode, bitmapInputStream, rotation, forVisibleAlbum);

        // let the gallery know about the new file - do not scan for temp album files
        if(returnFile != null && forVisibleAlbum)
          MediaScannerConnection.scanFile(TorchApplication.instance, new String[] {returnFile.toString()},
              null, new MediaScannerConnection.OnScanCompletedListener(){
            @Override
            public void onScanCompleted(String path, Uri uri) {
              L.d(this, "Scanned " + path + ";"+" uri=" + uri);
            }
          });

      } catch (FileNotFoundException e) {
        L.e(this, e, e.getMessage());
        returnFile = null;
      } finally {
        try {
          if (bitmapInputStreamForDecode != null) {
            bitmapInputStreamForDecode.close();
          }
          if (bitmapInputStream != null) {
            bitmapInputStream.close();
          }
        } catch (IOException e) {
          L.e(this, e, e.getMessage());
        }
      }
    }
    return returnFile;
  }

  /**
   * @param contentURI the content URI to access
   * @return the buffered input stream
   * @throws FileNotFoundException
   */
  public BufferedInputStream openContentStream(Uri contentURI)
      throws FileNotFoundException {
    InputStream inputStream = TorchApplication.instance.getContentResolver().openInputStream(contentURI);
    return new BufferedInputStream(inputStream);
  }

  /**
   * @param contentUri the content URI to use
   * @return the byte array with the data found at that URI
   */
  public byte[] getContentData(Uri contentUri) {
    byte[] byteArray = null;
    InputStream inputStream = null;
    try {
      inputStream = openContentStream(contentUri);
      // Any IOException, including a failure to open the URI, yields null instead of a partial
      // array. The input stream is closed in the finally block.
      byte[] buf = new byte[8192];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      int nbRead;
      while ((nbRead = inputStream.read(buf)) != -1) {
        baos.write(buf, 0, nbRead);
      }

      byteArray = baos.toByteArray();
    } catch (IOException e) {
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          L.e(this, e, e.getMessage());
        }
      }
    }
    return byteArray;
  }

  /**
   * Scale the bitmap which corresponds to the given input stream,
   * copy it into the gallery and return the file.
   *
   * @param forUpload true, if the resized bitmap will be used for upload (and max resolution should be used)
   * @param filename name of the file
   * @param bitmapInputStreamToDecodeFrom input stream of the bitmap file to decode
   * @param bitmapInputStreamToCopyFrom input stream of the bitmap file to copy
   * @param rotation bitmap rotation
   * @param forVisibleAlbum true, if it should be put in the visible gallery (needed to let the camera app actually see the file)
   * @return the moved file or null
   */
  private File copyResizedBitmapInputStreamToGallery(boolean forUpload, String filename, BufferedInputStream bitmapInputStreamToDecodeFrom, BufferedInputStream bitmapInputStreamToCopyFrom, int rotation, boolean forVisibleAlbum) {
    OutputStream outputStream = null;
    File movedFile = null;
    File albumFile = null;
    Bitmap bitmap = null;

    try {
      // Opening the album file for writing first deletes any existing file with the same name.
      albumFile = getAlbumFile(filename, true, forVisibleAlbum);

      if (albumFile == null)
        return null;

      try {
        outputStream = new BufferedOutputStream(new FileOutputStream(albumFile));
      } catch (FileNotFoundException e) {
        L.e(this, e, e.getMessage());
        return null;
      }

      // Create a scaled image bitmap for upload that is capped at the max possible resolution one above the screen size
      int upperLimit = forUpload ? BitmapHelper.maxResolutionForUpload : BitmapHelper.getScreenResolution();
      bitmap = BitmapHelper.INSTANCE.createScaledBitmapFromStream(bitmapInputStreamToDecodeFrom, bitmapInputStreamToCopyFrom,
                                                                  upperLimit);
      if (bitmap != null) {
        if (rotation != 0) {
          // Make sure to rotate the appropriate bitmap
          bitmap = RotationHelper.rotateIfNeeded(bitmap, rotation);
        }
        // The JPEG is written before the close in the finally block. getAlbumFile with forWriting
        // false only rebuilds the File; it does not delete it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);
        // If decoding fails, movedFile stays null, but the empty album file created by the stream
        // is left in place.
        movedFile = getAlbumFile(filename, false, forVisibleAlbum);
      }
    } finally {
      // flush the buffered JPEG data into the album file
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          L.e(this, e, e.getMessage());
        }
      }
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
    return movedFile;
  }

  /**
   * Copy the inputStream to target file
   *
   * @param targetFilename target file of the data to come
   * @param inputStream stream to store to the file
   * @return the target file
   */
  public File copyInputStreamToTempFolder(String targetFilename, BufferedInputStream inputStream)  {
    return copyInputStreamToFile(getTempFile(targetFilename, true), inputStream);
  }

  /**
   * Copy the input stream into the target file.
   *
   * @param targetFile target file
   * @param inputStream stream to store to the file
   */
  private File copyInputStreamToFile(File targetFile, BufferedInputStream inputStream)  {
    // A null target, for example when the temp dir is not ready, still closes the caller's stream,
    // so ownership always passes to this method.
    if(targetFile == null) {
      try {
        if (inputStream != null)
          inputStream.close();
      } catch (IOException e) {
        L.e(FileHelper.class, e, e.getMessage());
      }
      return null; }

    OutputStream outputStream = null;
    try
    {
      outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
      byte[] buffer = new byte[1024];
      int length;

      // The loop stops on a read of 0 or -1. A 0-byte read ends the copy early.
      while ((length = inputStream.read(buffer)) > 0)
      {
        outputStream.write(buffer, 0, length);
      }

      outputStream.flush();
    }
    catch (Exception e)
    {
      L.e(FileHelper.class, e, e.getMessage());
      // On failure, a partly written target file stays on disk, and null is returned.
      return null;
    }
    finally
    {
      try
      {
        if (inputStream != null)
          inputStream.close();
        if (outputStream != null) {outputStream.close();}
      }
      catch (IOException e)
      {
        L.e(FileHelper.class, e, e.getMessage());
      }
    }
    return targetFile;
  }

  /**
   * @return Array list of assets which have not been downloaded yet
   */
  public List<String> getMissingAssetsList() {
    List<String> missingAssetsList = new ArrayList<>();

    for(String asset : brandingAssets) {
      File tempFile = getTempFile(asset, false);
      // A null temp file means the storage is not ready. In that case the asset is not reported
      // missing, so nothing is downloaded.
      if (tempFile != null && !tempFile.exists()) {
        missingAssetsList.add(asset);
      }
    }

    return missingAssetsList;
  }
}
