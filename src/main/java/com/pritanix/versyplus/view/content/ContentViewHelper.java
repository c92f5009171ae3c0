package com.pritanix.versyplus.view.content;

import android.text.TextUtils;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.content.impl.BaseRootContentView;
import com.pritanix.versyplus.view.content.impl.image.HeadingImageView;
import com.pritanix.versyplus.view.content.impl.image.HeadingTextImageView;
import com.pritanix.versyplus.view.content.impl.image.ImageView;
import com.pritanix.versyplus.view.content.impl.media.HeadingMediaView;
import com.pritanix.versyplus.view.content.impl.media.HeadingTextMediaView;
import com.pritanix.versyplus.view.content.impl.media.MediaView;
import com.pritanix.versyplus.view.content.impl.text.HeadingTextView;
import com.pritanix.versyplus.view.content.impl.text.HeadingView;

import io.swagger.client.model.IFeedContent;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserFeedContent;

/**
 * Maps feed entries to content view type codes and builds the matching view.
 */
public class ContentViewHelper {

	/**
	 * View type codes from 1 to 8; any other value passed to getContentView falls back to
	 * HeadingView.
	 */
	public static final int CONTENT_HEADING = 1;
	public static final int CONTENT_HEADING_TEXT = 2;
	public static final int CONTENT_HEADING_TEXT_IMAGE = 3;
	public static final int CONTENT_HEADING_IMAGE = 4;
	public static final int CONTENT_HEADING_MEDIA = 5;
	public static final int CONTENT_HEADING_TEXT_MEDIA = 6;
	public static final int CONTENT_IMAGE = 7;
	public static final int CONTENT_MEDIA = 8;
	
	/**
	 * Media kinds decided from the mime type; -1 means unknown.
	 */
	public static final int MEDIA_IMAGE = 1;
	public static final int MEDIA_VIDEO = 2;
	public static final int MEDIA_AUDIO = 3;
	
	private ContentViewHelper() {
		// prevent instantiation
	}
	
	public static BaseContentView getContentView(final BaseNavigationListFragment currentFragment, final int newContentViewType) {
		BaseRootContentView contentView = null;
		switch (newContentViewType) {
		case CONTENT_HEADING :
			contentView = new HeadingView(currentFragment); 
			break;
		case CONTENT_HEADING_TEXT :
			contentView = new HeadingTextView(currentFragment); 
			break;
		case CONTENT_HEADING_IMAGE : 
			contentView = new HeadingImageView(currentFragment);
			break;
		case CONTENT_HEADING_MEDIA : 
			contentView = new HeadingMediaView(currentFragment);
			break;
		case CONTENT_HEADING_TEXT_IMAGE : 
			contentView = new HeadingTextImageView(currentFragment);
			break;
		case CONTENT_HEADING_TEXT_MEDIA : 
			contentView = new HeadingTextMediaView(currentFragment);
			break;
		case CONTENT_IMAGE : 
			contentView = new ImageView(currentFragment);
			break;
		case CONTENT_MEDIA : 
			contentView = new MediaView(currentFragment);
			break;
		default :
			contentView = new HeadingView(currentFragment);
			break;
		}
		return contentView;
	}
	
	public static int getContentViewType(final IFeedEntry iFeedEntry) {
		// -1 marks a type not yet decided; the end of the method turns it into CONTENT_HEADING.
		int viewType = -1;
		final IFeedContent iFeedContent = ModelUtils.getIFeedContent(iFeedEntry);
		if(iFeedContent != null) {
			if(iFeedContent instanceof IUserFeedContent) {
				// Media with an unknown or missing mime type leaves -1, so text rules below still
				// apply.
				if(iFeedContent.getMedia() != null && !iFeedContent.getMedia().isEmpty()) {
					viewType = getMediaContentViewType(iFeedContent);
				} 
				if(viewType == -1) {
					// Text checks use TextUtils.isEmpty, so empty strings count as absent, unlike
					// the null checks in the media path.
					if(!TextUtils.isEmpty(iFeedContent.getName())) {
						viewType = CONTENT_HEADING;
						if(!TextUtils.isEmpty(iFeedContent.getMessage())) {
							viewType = CONTENT_HEADING_TEXT;
						} 
					} else {
						// name is empty, so check whether there is a message
						if(!TextUtils.isEmpty(iFeedContent.getMessage())) {
							// name is empty and message is NOT empty, so use CONTENT_HEADING
							viewType = CONTENT_HEADING;
						}
					}	
				}
			} else {
				L.e("App-Versy", "ContentHolderFactory.getViewType - iFeedEntry doesn't contain IUserFeedContent: " + iFeedEntry);
			}
		} else {
			L.e("App-Versy", "ContentHolderFactory.getViewType - iFeedEntry is null");
		}
		// Missing content, non-user content and content with nothing to show all end up as
		// CONTENT_HEADING.
		if(viewType == -1) {
			// default to CONTENT_HEADING
			viewType = CONTENT_HEADING;
		}
		return viewType;
	}
	
	private static int getMediaContentViewType(final IFeedContent iFeedContent) {
		int viewType = -1;
		final IMedia iMedia = ModelUtils.getMedia(iFeedContent);
		if(iMedia != null) {
			final String mimeType = iMedia.getMimeType();
			if(!TextUtils.isEmpty(mimeType)) {
				final int mediaType = getMediaType(mimeType);
				switch(mediaType) {
				case MEDIA_IMAGE :
					// Null checks only: an empty name or message still counts as present here.
					if(iFeedContent.getName() != null) {
						// name is not null
						if(iFeedContent.getMessage() != null) {
							// name and message are NOT null, so use CONTENT_HEADING_TEXT_IMAGE
							viewType = CONTENT_HEADING_TEXT_IMAGE; // HEADING TEXT IMAGE
						} else {
							// message is null, so use CONTENT_HEADING_IMAGE
							viewType = CONTENT_HEADING_IMAGE; // HEADING IMAGE
						}
					} else {
						// name is null, so check whether there is a message
						if(iFeedContent.getMessage() != null) {
							// name is null and message is NOT null, so use CONTENT_HEADING_IMAGE
							viewType = CONTENT_HEADING_IMAGE; // HEADING IMAGE
						} else {
							// name and message are null so use CONTENT_IMAGE
							viewType = CONTENT_IMAGE; // IMAGE
						}
					}	
					break;
				// Audio and video share the same media views.
				case MEDIA_AUDIO :
				case MEDIA_VIDEO :
					if(iFeedContent.getName() != null) {
						// name is not null
						if(iFeedContent.getMessage() != null) {
							// name and message are NOT null, so use CONTENT_HEADING_TEXT_MEDIA
							viewType = CONTENT_HEADING_TEXT_MEDIA; // HEADING TEXT MEDIA
						} else {
							// message is null, so use CONTENT_HEADING_MEDIA
							viewType = CONTENT_HEADING_MEDIA; // HEADING MEDIA
						}
					} else {
						// name is null, so check whether there is a message
						if(iFeedContent.getMessage() != null) {
							// name is null and message is NOT null, so use CONTENT_HEADING_MEDIA
							viewType = CONTENT_HEADING_MEDIA; // HEADING MEDIA
						} else {
							// name and message are null so use CONTENT_MEDIA
							viewType = CONTENT_MEDIA; // AUDIO VIDEO
						}
					}	
					break;
				default :
					// unknown media type
					
					break;
				}
			}
		}
		return viewType;
	}
	
	/**
	 * The prefix match is case-insensitive and ignores surrounding spaces, so " Image/JPEG" gives
	 * MEDIA_IMAGE.
	 */
	private static int getMediaType(final String mimeType) {
		int mediaType = -1;
		if(!TextUtils.isEmpty(mimeType)) {
			final String mimeTypeLC = mimeType.toLowerCase().trim();
			if(mimeTypeLC.startsWith("image/")) {
				mediaType = MEDIA_IMAGE;
			} else if(mimeTypeLC.startsWith("audio/")){
				mediaType = MEDIA_AUDIO;
			} else if(mimeTypeLC.startsWith("video/")) {
				mediaType = MEDIA_VIDEO;
			} else {
				// "application/png" is also treated as an image.
				if(mimeTypeLC.equals("application/png")) {
					mediaType = MEDIA_IMAGE;
				}
			}	
		}
		return mediaType;
	}

}
