/*
 * Holds the description of one piece of media to be uploaded, the type that UserAssetsManager
 * takes for avatar and background uploads. It keeps the mime type, pixel size, byte size, media
 * type, duration as milliseconds and as text, local paths and URIs for the image, the video and
 * each of their thumbnails, a file name, three source flags, a gif flag and an orientation. Each
 * setter stores its argument unchanged, with no checks, so callers fill in the fields in whatever
 * order suits them. equals and hashCode use the same twenty-one fields, and toString prints a
 * subset of them.
 */
package com.pritanix.versyplus.common.upload;

import com.pritanix.versyplus.common.model.ModelUtils;

import java.io.Serializable;

/**
 * mimeType + content - comes from camera preview or gallery pick
 * 
 * mediaType + media properties + uri - comes from upon upload
 * 
 * thumbnail uri - after upload is complete.
 */
public class UploadMedia implements Serializable {
	private String mMimeType; // only for gif, video, image
	private int mMediaWidth;
	private int mMediaHeight;
	/**
	 * Read and written only through setMediaSize and getMediaSize. Being an int, it holds byte
	 * counts up to Integer.MAX_VALUE.
	 */
	private int byteLength;
	private ModelUtils.MediaType mMediaType; // only for gif, video, image
	/**
	 * Stays 0 until setMediaDurationMillis is called, and 0 takes part in equals and hashCode like
	 * any other value.
	 */
	private long mMediaDurationMillis; // only for gif, video
	private String mMediaDurationStr; // only for gif, video
	private String mImagePath; // only for gif, image
	private String mImageUri; // only for gif, image
	private String mImageThumbnailPath; // only for gif, video, image
	private String mImageThumbnailUri; // only for gif, video, image
	private String mVideoPath; // only for gif, short video, video
	private String mVideoUri; // only for gif, short video, video
	private String mVideoThumbnailPath; // only for gif, video, image
	private String mVideoThumbnailUri; // only for gif, video, image
	/**
	 * Read and written only through setFileName and getFileName; no other accessor touches it.
	 */
	private String mImageName;
	/**
	 * The three source flags start false and have separate setters, so nothing here stops more
	 * than one of them from being true at once.
	 */
	private boolean mCameraPreview = false;
	private boolean mImageGallery = false;
	private boolean mVideoGallery = false;
	/**
	 * Independent of mMediaType: setting either one leaves the other as it was.
	 */
	private boolean mIsGif;
	/**
	 * Stored as a raw int with no range check; it defaults to 0.
	 */
	private int mOrientation;

	public void setImageThumbnailUri(String imageThumbnailUri) {
		mImageThumbnailUri = imageThumbnailUri;
	}
	
	public String getImageThumbnailUri() {
		return mImageThumbnailUri;
	}

	public void setFileName(String fileName) {
		mImageName = fileName;
	}

	public String getFileName() {
		return mImageName;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImageUri(String imageUri) {
		mImageUri = imageUri;
	}

	public String getImageUri() {
		return mImageUri;
	}

	public void setVideoThumbnailUri(String videoThumbnailUri) {
		mVideoThumbnailUri = videoThumbnailUri;
	}
	
	public String getVideoThumbnailUri() {
		return mVideoThumbnailUri;
	}

	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
	}
	
	public String getVideoPath() {
		return mVideoPath;
	}

	public void setVideoUri(String videoUri) {
		mVideoUri = videoUri;
	}
	
	public String getVideoUri() {
		return mVideoUri;
	}

	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}
	
	public String getMimeType() {
		return mMimeType;
	}
	
	public void setCameraPreview(boolean camera) {
		mCameraPreview = camera;
	}

	public boolean getCameraPreview() {
		return mCameraPreview;
	}
	
	public void setImageGallery(boolean gallery) {
		mImageGallery = gallery;
	}
	
	public boolean getImageGallery() {
		return mImageGallery;
	}

	public void setVideoGallery(boolean gallery) {
		mVideoGallery = gallery;
	}
	
	public boolean getVideoGallery() {
		return mVideoGallery;
	}
	
	public void setImageThumbnailPath(String path) {
		mImageThumbnailPath = path;
	}
	
	public String getImageThumbnailPath() {
		return mImageThumbnailPath;
	}
	
	public void setVideoThumbnailPath(String path) {
		mVideoThumbnailPath = path;
	}
	
	public String getVideoThumbnailPath() {
		return mVideoThumbnailPath;
	}
	
	public void setMediaDurationMillis(long duration) {
		mMediaDurationMillis = duration;
	}
	
	public long getMediaDurationMillis() {
		return mMediaDurationMillis;
	}

	public void setMediaHeight(int height) {
		mMediaHeight = height;
	}
	
	public int getMediaHeight() {
		return mMediaHeight;
	}

	public void setMediaWidth(int width) {
		mMediaWidth = width;
	}
	
	public int getMediaWidth() {
		return mMediaWidth;
	}

	public void setMediaSize(int byteLength) {
		this.byteLength = byteLength;
	}
	
	public int getMediaSize() {
		return byteLength;
	}

	public void setMediaType(ModelUtils.MediaType mediaType) {
		mMediaType = mediaType;
	}
	
	public ModelUtils.MediaType getMediaType() {
		return mMediaType;
	}

	public void setMediaDurationStr(String duration) {
		mMediaDurationStr = duration;
	}
	
	public String getMediaDurationStr() {
		return mMediaDurationStr;
	}
	
	public void setIsGif(boolean gif) {
		mIsGif = gif;
	}
	
	public boolean getIsGif() {
		return mIsGif;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}
	
	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * Two objects are equal only when all twenty-one fields match, including the local paths, so
	 * the same media described with different paths counts as unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Because this compares getClass rather than using instanceof, an instance of a subclass
		// is never equal to a plain UploadMedia.
		if (o == null || getClass() != o.getClass()) return false;

		UploadMedia that = (UploadMedia) o;

		// The primitive fields are compared first, since they are cheap to check and can reject a
		// mismatch before any string comparison runs.
		if (mCameraPreview != that.mCameraPreview) return false;
		if (mImageGallery != that.mImageGallery) return false;
		if (mVideoGallery != that.mVideoGallery) return false;
		if (mMediaDurationMillis != that.mMediaDurationMillis) return false;
		if (mMediaHeight != that.mMediaHeight) return false;
		if (mMediaWidth != that.mMediaWidth) return false;
		if (byteLength != that.byteLength) return false;
		if (mIsGif != that.mIsGif) return false;
		if (mOrientation != that.mOrientation) return false;
		// Each reference field is compared null-safely. Two nulls count as equal, while a null
		// against a non-null value makes the objects unequal.
		if (mImageThumbnailUri != null ? !mImageThumbnailUri.equals(that.mImageThumbnailUri) : that.mImageThumbnailUri != null)
			return false;
		if (mImagePath != null ? !mImagePath.equals(that.mImagePath) : that.mImagePath != null) return false;
		if (mImageUri != null ? !mImageUri.equals(that.mImageUri) : that.mImageUri != null) return false;
		if (mImageThumbnailPath != null ? !mImageThumbnailPath.equals(that.mImageThumbnailPath) : that.mImageThumbnailPath != null)
			return false;
		if (mVideoThumbnailUri != null ? !mVideoThumbnailUri.equals(that.mVideoThumbnailUri) : that.mVideoThumbnailUri != null)
			return false;
		if (mVideoThumbnailPath != null ? !mVideoThumbnailPath.equals(that.mVideoThumbnailPath) : that.mVideoThumbnailPath != null)
			return false;
		if (mVideoPath != null ? !mVideoPath.equals(that.mVideoPath) : that.mVideoPath != null) return false;
		if (mVideoUri != null ? !mVideoUri.equals(that.mVideoUri) : that.mVideoUri != null) return false;
		if (mMimeType != null ? !mMimeType.equals(that.mMimeType) : that.mMimeType != null) return false;
		if (mImageName != null ? !mImageName.equals(that.mImageName) : that.mImageName != null) return false;
		if (mMediaDurationStr != null ? !mMediaDurationStr.equals(that.mMediaDurationStr) : that.mMediaDurationStr != null)
			return false;
		// The media type is compared with ==, by reference, so two nulls count as equal.
		return mMediaType == that.mMediaType;

	}

	/**
	 * Starts from the first field's hash and, for every further field, multiplies the running
	 * result by 31 and adds that field's hash. A null counts as 0 and a boolean as 1 or 0. It
	 * covers the same fields as equals, so equal objects always get equal hashes. For example, a
	 * freshly built instance gives 0 at every step and hashes to 0. Since mOrientation is added
	 * last, setting only mOrientation to 1 gives 31*0+1 = 1.
	 */
	@Override
	public int hashCode() {
		int result = mImageThumbnailUri != null ? mImageThumbnailUri.hashCode() : 0;
		result = 31 * result + (mImagePath != null ? mImagePath.hashCode() : 0);
		result = 31 * result + (mImageUri != null ? mImageUri.hashCode() : 0);
		result = 31 * result + (mImageThumbnailPath != null ? mImageThumbnailPath.hashCode() : 0);
		result = 31 * result + (mVideoThumbnailUri != null ? mVideoThumbnailUri.hashCode() : 0);
		result = 31 * result + (mVideoThumbnailPath != null ? mVideoThumbnailPath.hashCode() : 0);
		result = 31 * result + (mVideoPath != null ? mVideoPath.hashCode() : 0);
		result = 31 * result + (mVideoUri != null ? mVideoUri.hashCode() : 0);
		result = 31 * result + (mMimeType != null ? mMimeType.hashCode() : 0);
		result = 31 * result + (mCameraPreview ? 1 : 0);
		result = 31 * result + (mImageGallery ? 1 : 0);
		result = 31 * result + (mVideoGallery ? 1 : 0);
		result = 31 * result + (mImageName != null ? mImageName.hashCode() : 0);
		// Folds the 64-bit duration into an int by XOR-ing its high and low halves. For 5000 ms
		// the high half is 0, so the term adds 5000.
		result = 31 * result + (int) (mMediaDurationMillis ^ (mMediaDurationMillis >>> 32));
		result = 31 * result + mMediaHeight;
		result = 31 * result + mMediaWidth;
		result = 31 * result + byteLength;
		result = 31 * result + (mMediaDurationStr != null ? mMediaDurationStr.hashCode() : 0);
		result = 31 * result + (mMediaType != null ? mMediaType.hashCode() : 0);
		result = 31 * result + (mIsGif ? 1 : 0);
		result = 31 * result + mOrientation;
		return result;
	}

	/**
	 * Prints sixteen fields and leaves out the file name, the three source flags and the gif flag,
	 * so two instances that print the same can still be unequal. Null strings print as "null".
	 */
	@Override
	public String toString() {
		return "UploadMedia{" +
				"mMimeType=" + mMimeType +
				",mMediaWidth=" + mMediaWidth +
				",mMediaHeight=" + mMediaHeight +
				",byteLength=" + byteLength +
				",mMediaType=" + mMediaType +
				",mMediaDurationMillis=" + mMediaDurationMillis +
				",mMediaDurationStr=" + mMediaDurationStr +
				",mImagePath=" + mImagePath +
				",mImageUri=" + mImageUri +
				",mImageThumbnailPath=" + mImageThumbnailPath +
				",mImageThumbnailUri=" + mImageThumbnailUri +
				",mVideoPath=" + mVideoPath +
				",mVideoUri=" + mVideoUri +
				",mVideoThumbnailPath=" + mVideoThumbnailPath +
				",mVideoThumbnailUri=" + mVideoThumbnailUri +
				"mOrientation=" + mOrientation +
				"}";
	}
}
