/*
 * Captures the server-changeable counters and flags of a feed item (likes, dislikes, children,
 * followers, category media and attributes, notification read state and status) together with a
 * timestamp, and writes them back onto another copy of the same item. Each from* factory fills
 * only the fields for its model type and leaves the rest at their defaults. A value must therefore
 * be applied with the apply method matching the factory that built it, since other fields would
 * write zeros or false. The apply methods change and return the object passed in.
 */
package com.pritanix.versyplus.database.delta;

import com.pritanix.versyplus.common.model.ModelUtils;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserFeedContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DeltaValue {
	/**
	 * Package-visible, unlike the other fields, so other code in this package can read the
	 * snapshot's time directly.
	 */
	long timestamp;
	
	// IUserFeedContent attributes
	private boolean hasLiked;
	private long likeCount;
	private boolean hasDisliked;
	private long dislikeCount;
	private long childCount;
	
	// ICategory / IFeedUser attributes
	private long followerCount;
	private IMedia categoryAvatarIMedia;
	private IMedia categoryCoverIMedia;
	
	// notification attributes
	private String status;
	private boolean isRead;
	
	// Attributes
	private Map<String, String> attributes;
	
	/**
	 * If ModelUtils yields a null status it is stored as null, and applyNotificationDelta then
	 * leaves the target's status unchanged.
	 */
	static DeltaValue fromNotification(long timestamp, IFeedEntry notification){
		DeltaValue delta = new DeltaValue();
		delta.timestamp = timestamp;
		delta.isRead = ModelUtils.isNotificationRead(notification);
		delta.status = ModelUtils.getInviteNotificationStatus(notification);
		return delta;
	}
	
	/**
	 * The read flag is always written, even when false, while the invite status is written only
	 * when the snapshot holds one.
	 */
	static IFeedEntry applyNotificationDelta(IFeedEntry notification, DeltaValue deltaValue){
		ModelUtils.setNotificationRead(notification, deltaValue.isRead);
		if(deltaValue.status != null){
			ModelUtils.setInviteNotificationStatus(notification, deltaValue.status);
		}
		return notification;
	}
	
	static DeltaValue fromIUserFeedContent(long timestamp, IUserFeedContent content){
		DeltaValue delta = new DeltaValue();
		delta.timestamp = timestamp;
		delta.hasLiked = content.getHasLiked();
		delta.likeCount = content.getLikeCount();
		delta.hasDisliked = content.getHasDisliked();
		delta.dislikeCount = content.getDislikeCount();
		delta.childCount = content.getChildCount();
		return delta;
	}
	
	/**
	 * All five like, dislike and child fields are overwritten unconditionally with the snapshot
	 * values.
	 */
	static IUserFeedContent applyDelta(IUserFeedContent content, DeltaValue deltaValue){
		content.setHasLiked(deltaValue.hasLiked);
		content.setLikeCount(deltaValue.likeCount);
		content.setHasDisliked(deltaValue.hasDisliked);
		content.setDislikeCount(deltaValue.dislikeCount);
		content.setChildCount(deltaValue.childCount);
		return content;
	}
	
	
	// delta for type IFeedUser
	static DeltaValue fromIFeedUser(long timestamp, IFeedUser user) {
		DeltaValue delta = new DeltaValue();
		delta.timestamp = timestamp;
		delta.followerCount = user.getFollowerCount();
		return delta;
	}

	/**
	 * Only followerCount is restored; other IFeedUser fields are left as they are.
	 */
	static IFeedUser applyDelta(IFeedUser user, DeltaValue deltaValue) {
		user.setFollowerCount(deltaValue.followerCount);
		return user;
	}
	
	
	// delta for type ICategory
	static DeltaValue fromICategory(long timestamp, ICategory category){
		DeltaValue delta = new DeltaValue();
		delta.timestamp = timestamp;
		delta.followerCount = category.getFollowerCount();
		delta.categoryAvatarIMedia = ModelUtils.getAvatar(category);
		delta.categoryCoverIMedia = ModelUtils.getBackground(category);
		delta.attributes = category.getAttributes();
		return delta;
	}
	
	/**
	 * Follower count and attributes are always overwritten, attributes even when the snapshot
	 * holds null. Avatar and cover replace entries in the media list only when they were captured
	 * non-null. A category without a media list gets a new empty one so the replacements have a
	 * target, and setMedia attaches that list to the category.
	 */
	static ICategory applyDelta(ICategory category, DeltaValue deltaValue){
		category.setFollowerCount(deltaValue.followerCount);
		List<IMedia> categoryMedia;
		if(category.getMedia() != null){
			categoryMedia = category.getMedia();
		} else {
			categoryMedia = new ArrayList<IMedia>();
		}
		if(deltaValue.categoryAvatarIMedia != null){
			ModelUtils.replaceAvatar(categoryMedia, deltaValue.categoryAvatarIMedia);
		}
		if(deltaValue.categoryCoverIMedia != null){
			ModelUtils.replaceBackground(categoryMedia, deltaValue.categoryCoverIMedia);
		}
		category.setMedia(categoryMedia);
		category.setAttributes(deltaValue.attributes);
		return category;
	}
	
	
	@Override
	public String toString(){
		// isRead and attributes are not included in the text.
		return "DeltaValue{timestamp=" + timestamp
				+ ",hasLiked=" + hasLiked
				+ ",likeCount=" + likeCount
				+ ",hasDisliked=" + hasDisliked
				+ ",dislikeCount=" + dislikeCount
				+ ",childCount=" + childCount
				+ ",followerCount=" + followerCount
				+ ",categoryAvatarIMedia=" + categoryAvatarIMedia
				+ ",categoryCoverIMedia=" + categoryCoverIMedia
				+ ",status=" + status
				+ "}";
	}
}
