/*
 * Static helpers that classify, convert and inspect the io.swagger.client.model feed types for
 * this Android code. Entity ids are classified by lower-cased string prefixes such as content: or
 * category:, and category and tag ids are built or stripped with the same prefixes. Media lists
 * are searched by a type value stored in each IMedia attribute map, falling back from uploaded to
 * thumbnail to the first item, and the uploaded item may be swapped for a child variant picked
 * from connectivity at call time. Ownership checks compare ids with the current user id from
 * UserHelper, and notification entries are mapped to NotificationType, with read flags reached by
 * reflection and invite status kept in each notification's data field. Local placeholder content
 * and media are built from an UploadMedia.
 */
package com.pritanix.versyplus.common.model;

import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.user.UserHelper;

import io.swagger.client.model.CategoryFeedNotification;
import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.ContentFeedNotification;
import io.swagger.client.model.EntityIdentifier;
import io.swagger.client.model.Geometry;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IDefaultCategory;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedContent;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMention;
import io.swagger.client.model.IShareInfo;
import io.swagger.client.model.IURLInfo;
import io.swagger.client.model.IUser;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.MultiCategoryFeedNotification;
import io.swagger.client.model.Place;
import io.swagger.client.model.RelativePlace;
import io.swagger.client.model.UserAndCategoryFeedNotification;
import io.swagger.client.model.UserAndContentFeedNotification;
import io.swagger.client.model.UserCategoryAndContentFeedNotification;
import io.swagger.client.model.UserFeedNotification;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A number of utilities for working with IEntities, IFeedEntries, and other data models
 */
public final class ModelUtils {

    // Parsing the id to determine context 

    public static final String CONTENT_PREFIX = "content:";
    public static final String CATEGORY_PREFIX = "category:";
    public static final String USER_PREFIX = "user:";
    public static final String PRIVATE_PREFIX = "private:";
    public static final String DM_PREFIX = "direct:";
    public static final String REF_PREFIX = "ref:";
    public static final String TAG_PREFIX = "tag:";

    // Invites / key statuses
    public static final String INVITE_PENDING = "PENDING";
    public static final String INVITE_ACCEPTED = "ACCEPTED";
    public static final String INVITE_REJECTED = "REJECTED";

    // Individual IFeedEntry types
    public static final String CATEGORY = "category";
    public static final String TAG = "tag";
    public static final String USER = "user";
    public static final String CONTENT = "content";
    public static final String REF = "ref";
    public static final String DM = "direct";
    public static final String PRIVATE = "private";

    public static final String HASHTAG = "#";

    //IMEDIA Constants
    public static final String IMEDIA_ATTRIBUTE_LOOP_COUNT_KEY = "loopCount";
    /**
     * Key and special value read by getIMediaLoopAttribute from an IMedia attribute map; the value
     * is compared exactly, so "Forever" is handed to Integer.parseInt, fails and yields
     * LOOP_COUNT_UNKNOWN.
     */
    public static final String IMEDIA_ATTRIBUTE_LOOP_COUNT_FOREVER = "forever";

    //IEntitySummary Constants
    public static final String IENTITY_SUMMARY_STAR_KEY = "versy.user.star";
    /**
     * Attribute keys read from IEntitySummary.getAttributes() by getIEntitySummarySpecialType and
     * isIEntitySummaryStar; the special type value must be stored as a String and the star value
     * as a Boolean, because each is cast directly.
     */
    public static final String IENTITY_SUMMARY_SPECIAL_TYPE_KEY = "versy.user.specialType";
    public static final String IENTITY_SUMMARY_PREMIUM = "Premium";

    // Stream sequence stuff
    public static long FEED_SEQ_START = 50000000L;
    public static long FEED_SEQ_FINISH = 1L;
    public static long FEED_NO_SEQ = -1L;

    /**
     * Stream sequences run upward from STREAM_SEQ_START, so isStreamFirstBeforeSecond treats the
     * smaller number as earlier, and STREAM_NO_SEQ marks an entry without a sequence.
     */
    public static long STREAM_SEQ_START = 0L;
    public static long STREAM_NO_SEQ = -1L;

    // Used to parse the height and width from the attributes of IMedia
    public static final String HEIGHT = "height";
    /**
     * Read by getImageDimensions; generateMediaAttributes writes the same literals "height" and
     * "width", so both sides must change together.
     */
    public static final String WIDTH = "width";

    // Loop count values parsed from the IMedia attributes
    public static final int LOOP_COUNT_UNKNOWN = -1;
    /**
     * Results of getIMediaLoopAttribute: the attribute text "forever" maps to LOOP_COUNT_FOREVER,
     * while a missing, empty or non-numeric value maps to LOOP_COUNT_UNKNOWN.
     */
    public static final int LOOP_COUNT_FOREVER = 0;

    /**
     * Each constant's attValue is the text stored in an IMedia attribute map under the MEDIA_TYPE
     * key; generateMediaAttributes and generateLocalThumbnailIMedia write it and getIMedia matches
     * on it exactly. ANDROID_HIGH and ANDROID_LOW are only looked for among the children of the
     * uploaded item, as chosen by determineVariantMediaType.
     */
    public enum MediaType {

        UPLOADED("uploaded"), THUMBNAIL("thumbnail"), BACKGROUND("background"), ICON("icon"), ANDROID_HIGH("android-high"), ANDROID_LOW("android-low");

        /**
         * Compared with String.equals in getIMedia, so the match is case-sensitive.
         */
        private final String attValue;

        private MediaType(String attValue) {
            this.attValue = attValue;
        }

    }

    /**
     * Client-side notification kinds returned by getNotificationType, which maps the
     * NotificationTypeEnum of each notification model class onto these values;
     * isContentNotificationType groups some of them as content notifications.
     */
    public enum NotificationType {
        USER_INITIATED_PRIVATE_CONVERSATION_NOTIFICATION,
        PUBLIC_CONTENT_FOLLOWED_NOTIFICATION,
        PRIVATE_CONTENT_ACTIVITY_NOTIFICATION,
        PUBLIC_CONTENT_ACTIVITY_NOTIFICATION,
        DM_INVITE_NOTIFICATION,
        NEW_KING_ACTIVITY_NOTIFICATION,
        USER_MENTION_NOTIFICATION,
        INTEREST_RECOMMENDATION_NOTIFICATION,
        KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION,
        KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2,
        PRIVATE_CATEGORY_JOIN_REQUEST_NOTIFICATION,
        PRIVATE_CATEGORY_JOIN_REQUEST_ACCEPTED_NOTIFICATION,
    }
    
    /**
     * Result of both getCategoryType overloads: UNDEFINED stands for a missing or unrecognised
     * type, while a null input yields null rather than UNDEFINED.
     */
    public enum CategoryType {
        UNDEFINED,
        PRIVATE,
        PUBLIC
    }

    /**
     * Result of getBookmarkState, parsed case-insensitively from IFeedBookmark.getState().
     */
    private enum BookmarkState {
        UNDEFINED,
        PENDING,
        ACCEPTED,
        REJECTED
    }

    /**
     * Tells replaceIMedia which lookup, getAvatar or getBackground, finds the entry to replace.
     */
    private enum ImageType {
        AVATAR,
        BACKGROUND
    }

    /**
     * Upper-case state texts with the same spelling as the INVITE_ constants; getBookmarkState
     * compares against lower-cased literals instead, so it accepts any letter case.
     */
    public static final String IFEED_BOOKMARK_STATE_PENDING = "PENDING";
    public static final String IFEED_BOOKMARK_STATE_ACCEPTED = "ACCEPTED";
    public static final String IFEED_BOOKMARK_STATE_REJECTED = "REJECTED";
    
    public static final String CATEGORY_TYPE_VALUE_PRIVATE = "PRIVATE";

    /**
     * No instances; every member is static.
     */
    private ModelUtils() {}

    /**
     * Returns null for a null category, UNDEFINED when the type is null or is neither PRIVATE nor
     * PUBLIC, and otherwise the matching CategoryType.
     */
    public static CategoryType getCategoryType(IUserCategory category) {
        final CategoryType categoryType;

        if (category == null) {
            categoryType = null;
        }
        else {
            IUserCategory.TypeEnum type = category.getType();
            if (type == null) {
                categoryType = CategoryType.UNDEFINED;
            }
            else {
                if (type == IUserCategory.TypeEnum.PRIVATE) {
                    categoryType = CategoryType.PRIVATE;
                }
                else if (type == IUserCategory.TypeEnum.PUBLIC) {
                    categoryType = CategoryType.PUBLIC;
                }
                else {
                    categoryType = CategoryType.UNDEFINED;
                }
            }
        }
        return categoryType;
    }
    
    /**
     * Reads the "type" attribute, which must be a String since it is cast directly, and compares
     * it case-insensitively: "Private" gives PRIVATE, an empty or missing value gives UNDEFINED,
     * and "group" gives UNDEFINED. A null summary or a null attribute map gives null, unlike the
     * IUserCategory overload, which gives UNDEFINED for a missing type.
     */
    public static CategoryType getCategoryType(IEntitySummary entitySummary) {
        final CategoryType categoryType;

        if (entitySummary == null) {
            categoryType = null;
        }
        else {
            Map<String, Object> attributeMap = entitySummary.getAttributes();
            if (attributeMap == null) {
                categoryType = null;
            }
            else {
                String categoryTypeString = (String) attributeMap.get("type");
                if (TextUtils.isEmpty(categoryTypeString)) {
                    categoryType = CategoryType.UNDEFINED;
                }
                else {
                    if (categoryTypeString.toLowerCase().equals("private")) {
                        categoryType = CategoryType.PRIVATE;
                    }
                    else if (categoryTypeString.toLowerCase().equals("public")) {
                        categoryType = CategoryType.PUBLIC;
                    }
                    else {
                        categoryType = CategoryType.UNDEFINED;
                    }
                }
            }
        }
        return categoryType;
    }

    /**
     * Case-insensitive: "Accepted" gives ACCEPTED, an empty or null state gives UNDEFINED, any
     * other text gives UNDEFINED, and a null bookmark gives null.
     */
    public static BookmarkState getBookmarkState(IFeedBookmark feedBookmark) {
        final BookmarkState bookmarkState;

        if (feedBookmark == null) {
            bookmarkState = null;
        }
        else {
            String bookmarkStateString = feedBookmark.getState();
            if (TextUtils.isEmpty(bookmarkStateString)) {
                bookmarkState = BookmarkState.UNDEFINED;
            }
            else {
                if (bookmarkStateString.toLowerCase().equals("rejected")) {
                    bookmarkState = BookmarkState.REJECTED;
                }
                else if (bookmarkStateString.toLowerCase().equals("pending")) {
                    bookmarkState = BookmarkState.PENDING;
                }
                else if (bookmarkStateString.toLowerCase().equals("accepted")) {
                    bookmarkState = BookmarkState.ACCEPTED;
                }
                else {
                    bookmarkState = BookmarkState.UNDEFINED;
                }
            }
        }
        return bookmarkState;
    }
    
    /**
     * True only when the category's type maps to PRIVATE and its non-empty creator id equals the
     * id UserHelper reports for the current user; a PUBLIC category created by the same user gives
     * false.
     */
    public static boolean isMyPrivateCategory(IUserCategory category) {
        boolean isMine = false;
        
        if (category != null) {
            CategoryType categoryType = getCategoryType(category);
            if (categoryType == CategoryType.PRIVATE) {
                String userId = UserHelper.getInstance().getId();
                String creatorId = category.getCreatorId();
                if (!TextUtils.isEmpty(creatorId) && creatorId.equals(userId)) {
                    isMine = true;
                }
            }
        }
        
        return isMine;
    }

    /**
     * Copies the shared profile fields into a new IFeedUser; userPrivate must be non-null because
     * it is dereferenced without a check, and fields not listed stay at the IFeedUser defaults.
     */
    public static IFeedUser convertToIFeedUser(IUserPrivate userPrivate) {
        IFeedUser feedUser = new IFeedUser();

        feedUser.setCreated(userPrivate.getCreated());
        feedUser.setDescription(userPrivate.getDescription());
        feedUser.setUsername(userPrivate.getUsername());
        feedUser.setWebSite(userPrivate.getWebSite());
        feedUser.setLocation(userPrivate.getLocation());
        feedUser.setId(userPrivate.getId());
        feedUser.setDisplayName(userPrivate.getDisplayName());
        feedUser.setUpdated(userPrivate.getUpdated());
        feedUser.setName(userPrivate.getName());
        feedUser.setCreatorId(userPrivate.getCreatorId());
        feedUser.setMedia(userPrivate.getMedia());

        return feedUser;
    }

    /**
     * Copies the same profile fields as convertToIFeedUser into a new IUser; userPrivate must be
     * non-null.
     */
    public static IUser convertToIUser(IUserPrivate userPrivate) {
        IUser user = new IUser();

        user.setCreated(userPrivate.getCreated());
        user.setDescription(userPrivate.getDescription());
        user.setUsername(userPrivate.getUsername());
        user.setWebSite(userPrivate.getWebSite());
        user.setLocation(userPrivate.getLocation());
        user.setId(userPrivate.getId());
        user.setDisplayName(userPrivate.getDisplayName());
        user.setUpdated(userPrivate.getUpdated());
        user.setName(userPrivate.getName());
        user.setCreatorId(userPrivate.getCreatorId());
        user.setMedia(userPrivate.getMedia());

        user.setDisplayName(userPrivate.getDisplayName());
        user.setLastSeen(user.getLastSeen());
        user.setSpecialType(user.getSpecialType());

        return user;
    }

    /**
     * Builds a bookmark from a user: ids and timestamps copy across, and the summary name falls
     * back to the display name when the name is null or empty, so name "" with display name "dn"
     * gives "dn".
     */
    public static IFeedBookmark convertToIFeedBookmark(IFeedUser feedUser) {
        IFeedBookmark feedBookmark = new IFeedBookmark();

        feedBookmark.setId(feedUser.getId());
        feedBookmark.setCreatorId(feedUser.getCreatorId());
        feedBookmark.setCreated(feedUser.getCreated());
        feedBookmark.setUpdated(feedUser.getUpdated());

        IEntitySummary entitySummary = new IEntitySummary();
        entitySummary.setName(TextUtils.isEmpty(feedUser.getName()) ? feedUser.getDisplayName() : feedUser.getName());
        entitySummary.setId(feedUser.getId());
        entitySummary.setDescription(feedUser.getDescription());

        entitySummary.setMedia(feedUser.getMedia());

        feedBookmark.setSummary(entitySummary);
        return feedBookmark;
    }

    /**
     * Same shape as the IFeedUser overload, with the same name-to-display-name fallback, but no
     * description is copied into the summary.
     */
    public static IFeedBookmark convertToIFeedBookmark(IUserCategory category) {
        IFeedBookmark feedBookmark = new IFeedBookmark();

        feedBookmark.setId(category.getId());
        feedBookmark.setCreatorId(category.getCreatorId());
        feedBookmark.setCreated(category.getCreated());
        feedBookmark.setUpdated(category.getUpdated());

        IEntitySummary entitySummary = new IEntitySummary();
        entitySummary.setName(TextUtils.isEmpty(category.getName()) ? category.getDisplayName() : category.getName());
        entitySummary.setId(category.getId());

        entitySummary.setMedia(category.getMedia());

        feedBookmark.setSummary(entitySummary);
        return feedBookmark;
    }

    /**
     * Field-by-field copy from RelativePlace; a null input gives null.
     */
    public static Place convertToPlace(RelativePlace relativePlace) {
        final Place place;
        if (relativePlace == null) {
            place = null;
        }
        else {
            place = new Place();

            place.setId(relativePlace.getId());
            place.setPlaceName(relativePlace.getPlaceName());
            place.setCoordinates(relativePlace.getCoordinates());
            place.setDataSource(relativePlace.getDataSource());
            place.setCountryCode(relativePlace.getCountryCode());
            place.setDate(relativePlace.getDate());
            place.setType(relativePlace.getType());
            place.setPlaceAddress(relativePlace.getPlaceAddress());
        }

        return place;
    }

    /**
     * Builds a placeholder IUserFeedContent locally from the given values: tempId becomes the id,
     * counters start at zero, like and dislike flags are false and the creation time is the
     * current clock. The author comes from UserHelper's user, which must be non-null for
     * convertToIFeedUser, and categories and mentions are stored as passed.
     */
    public static IUserFeedContent generateLocalIUserFeedContent(String parentId, String tempId, String name, String message, List<String> categories,
            List<IMention> mentions, Place place, UploadMedia uploadMedia) {

        UserHelper userHelper = UserHelper.getInstance();


        IUserFeedContent iUserFeedContent = new IUserFeedContent();

        iUserFeedContent.setId(tempId);
        iUserFeedContent.setName(name);
        iUserFeedContent.setMessage(message);
        iUserFeedContent.setAuthor(ModelUtils.convertToIFeedUser(userHelper.getUser()));
        iUserFeedContent.setChildCount(0L);
        iUserFeedContent.setHasLiked(false);
        iUserFeedContent.setHasDisliked(false);
        iUserFeedContent.setLikeCount(0L);
        iUserFeedContent.setDislikeCount(0L);
        iUserFeedContent.setCreated(new Date());
        // With no parentId the post is parented to the current user's own id.
        if(parentId == null) {
            parentId = userHelper.getId();
        }
        iUserFeedContent.setParentId(parentId);
        iUserFeedContent.setFollowerCount(0L);
        iUserFeedContent.setCategoryIds(categories);
        iUserFeedContent.setRedacted(false);
        iUserFeedContent.setUpdated(null);
        iUserFeedContent.setCreatorId(userHelper.getId());
        // -1 equals FEED_NO_SEQ and STREAM_NO_SEQ, so the sequence checks treat this entry as
        // having no sequence.
        iUserFeedContent.setSequence(-1L);
        iUserFeedContent.setRecentActivityCount(0L);
        iUserFeedContent.setShareCount(0L);
        iUserFeedContent.setLikeCount(0L);
        iUserFeedContent.setMentions(mentions);
        iUserFeedContent.setPlace(place);

        // With an upload the media list holds exactly one item built by generateLocalIMedia;
        // without one the media is null, not an empty list.
        if (uploadMedia != null) {
            List<IMedia> mediaList = new ArrayList<IMedia>();
            mediaList.add(generateLocalIMedia(uploadMedia));
            iUserFeedContent.setMedia(mediaList);
        }
        else {
            iUserFeedContent.setMedia(null);
        }

        return iUserFeedContent;
    }

    /**
     * Builds the parent media item for an upload with a single thumbnail child; since uploadMedia
     * is non-null in this branch, generateLocalThumbnailIMedia never returns null here, so
     * childMedia is always set. The id is the literal "undefined".
     */
    public static IMedia generateLocalIMedia(UploadMedia uploadMedia) {
        final IMedia theMedia;

        if (uploadMedia == null) {
            theMedia = null;
        }
        else {
            theMedia = new IMedia();
            // Must be non-null, because the startsWith checks below dereference it.
            String parentMimeType = uploadMedia.getMimeType();

            theMedia.setId("undefined");
            theMedia.setAttributes(generateMediaAttributes(uploadMedia));

            IMedia thumbnailMedia = generateLocalThumbnailIMedia(uploadMedia);
            if (thumbnailMedia != null) {
                List<IMedia> childMediaList = new ArrayList<IMedia>();
                childMediaList.add(thumbnailMedia);
                theMedia.setChildMedia(childMediaList);
            }
            
            theMedia.setMimeType(parentMimeType);
            // The URL source is chosen by MIME prefix: "image/png" takes the image path and
            // "video/mp4" the video path, while audio only logs a warning and any other type
            // leaves the URL unset.
            if (parentMimeType.startsWith("image/")) {
                theMedia.setMediaUrl(uploadMedia.getImagePath());
            }
            else if (parentMimeType.startsWith("video/")) {
                theMedia.setMediaUrl(uploadMedia.getVideoPath());
            }
            else if (parentMimeType.startsWith("audio/")) {
                Log.w("Common-Versy", "ModelUtils.generateLocalIMedia - audio not currently supported, uploadMedia: " + uploadMedia);
            }
        }

        return theMedia;
    }
    
    /**
     * Builds the thumbnail child: its attribute map holds only MEDIA_TYPE set to "thumbnail",
     * which is what getThumbnail searches for, and its MIME type is always image/jpeg whatever the
     * parent's type. The URL comes from the image or video thumbnail path by the parent's MIME
     * prefix; audio and other types leave it unset.
     */
    public static IMedia generateLocalThumbnailIMedia(UploadMedia uploadMedia) {
        final IMedia thumbnailMedia;

        if (uploadMedia == null) {
            thumbnailMedia = null;
        }
        else {
            thumbnailMedia = new IMedia();
            String parentMimeType = uploadMedia.getMimeType();

            thumbnailMedia.setId("undefined");
            
            Map<String, String> attributesMap = new HashMap<String, String>();
            attributesMap.put(MEDIA_TYPE, MediaType.THUMBNAIL.attValue);
            thumbnailMedia.setAttributes(attributesMap);
            
            thumbnailMedia.setChildMedia(null);
            thumbnailMedia.setMimeType(IMAGE_JPEG);
            
            if (parentMimeType.startsWith("image/")) {
                thumbnailMedia.setMediaUrl(uploadMedia.getImageThumbnailPath());
            }
            else if (parentMimeType.startsWith("video/")) {
                thumbnailMedia.setMediaUrl(uploadMedia.getVideoThumbnailPath());
            }
            else if (parentMimeType.startsWith("audio/")) {
                Log.w("Common-Versy", "ModelUtils.generateLocalThumbnailIMedia - audio not currently supported, uploadMedia: " + uploadMedia);
            }
        }

        return thumbnailMedia;
    }

    private static final String IMAGE_JPEG = "image/jpeg";

    /**
     * The attribute key under which every media type value is written and looked up;
     * generateMediaAttributes, generateLocalThumbnailIMedia and getIMedia all rely on it, so
     * changing it breaks lookups in any attribute map written with the current key.
     */
    private static final String MEDIA_TYPE = "category";
    
    /**
     * Both wrappers modify parentMediaList in place and return that same list.
     */
    public static List<IMedia> replaceAvatar(List<IMedia> parentMediaList, IMedia newAvatar) {
        return replaceIMedia(parentMediaList, newAvatar, ImageType.AVATAR);
    }
    
    public static List<IMedia> replaceBackground(List<IMedia> parentMediaList, IMedia newBackground) {
        return replaceIMedia(parentMediaList, newBackground, ImageType.BACKGROUND);
    }
    
    /**
     * Removes the item that getAvatar or getBackground picks and appends newMedia at the end.
     * Nothing changes when the list is null or empty or newMedia is null, so an empty list never
     * gains its first avatar here. Because getAvatar falls back from icon to thumbnail to
     * uploaded, a list without an icon loses its thumbnail or uploaded item instead; if the picked
     * item is a child variant, which is not in the list, nothing is removed but newMedia is still
     * appended.
     */
    private static List<IMedia> replaceIMedia(List<IMedia> parentMediaList, IMedia newMedia, ImageType imageType) {
        if (parentMediaList != null && !parentMediaList.isEmpty()) {
            if (newMedia != null) {
                IMedia currentAvatar = null;
                switch (imageType) {
                case AVATAR:
                    currentAvatar = getAvatar(parentMediaList);
                    break;
                case BACKGROUND:
                    currentAvatar = getBackground(parentMediaList);
                    break;
                }

                if (currentAvatar != null) {
                    parentMediaList.remove(currentAvatar);
                }
                parentMediaList.add(newMedia);
            }
        }

        return parentMediaList;
    }

    /**
     * Builds the string attribute map for an upload. Height, width, size and duration are added
     * only when positive, so 0 leaves the key out, while the media type is always present and
     * defaults to "uploaded" when the upload has none.
     */
    public static Map<String, String> generateMediaAttributes(UploadMedia uploadMedia) {
        final Map<String, String> aValsMap;
        if (uploadMedia == null) {
            aValsMap = null;
        }
        else {
            aValsMap = new HashMap<String, String>();

            // HEIGHT
            int height = uploadMedia.getMediaHeight();
            if (height > 0) {
                aValsMap.put("height", height + "");
            }

            // WIDTH
            int width = uploadMedia.getMediaWidth();
            if (width > 0) {
                aValsMap.put("width", width + "");
            }

            // SIZE
            int size = uploadMedia.getMediaSize();
            if (size > 0) {
                aValsMap.put("size", size + "");
            }

            // DURATION
            long durationMillis = uploadMedia.getMediaDurationMillis();
            if (durationMillis > 0) {
                // Milliseconds become seconds written as a float: 2500 gives "2.5" and 1000 gives
                // "1.0".
                aValsMap.put("duration", durationMillis / 1000f + "");
            }

            // MEDIA_TYPE AKA CATEGORY
            MediaType mediaType = uploadMedia.getMediaType();
            aValsMap.put(MEDIA_TYPE, mediaType != null ? mediaType.attValue : MediaType.UPLOADED.attValue);
        }

        return aValsMap;
    }

    /**
     * Check if the id is a tag id
     * 
     * @param id
     *            the id of the content to check
     * @return true if a tag id, otherwise false
     */
    public static boolean isTagId(String id) {
        return isSpecificId(id, TAG_PREFIX);
    }
    
    /**
     * Check if the id is a content id
     * 
     * @param id
     *            the id of the content to check
     * @return true if a content id, otherwise false
     */
    public static boolean isContentId(String id) {
        return isSpecificId(id, CONTENT_PREFIX);
    }

    /**
     * Check if the id is a category id
     * 
     * @param id
     *            the id of the entity to check
     * @return true if a category id, otherwise false
     */
    public static boolean isCategoryId(String id) {
        return isSpecificId(id, CATEGORY_PREFIX);
    }

    /**
     * Check if the id is a user id
     * 
     * @param id
     *            the id of the entity to check
     * @return true if a user id, otherwise false
     */
    public static boolean isUserId(String id) {
        return isSpecificId(id, USER_PREFIX);
    }

    /**
     * Check if the id is a share/repost id
     * 
     * @param id
     *            the id of the entity to check
     * @return true if a share/repost id, otherwise false
     */
    public static boolean isShareId(String id) {
        return isSpecificId(id, REF_PREFIX);
    }

    /**
     * Check if the id is a direct message id
     * 
     * @param id
     *            the id of the entity to check
     * @return true if a direct message id, otherwise false
     */
    public static boolean isDirectMessageId(String id) {
        return isSpecificId(id, DM_PREFIX);
    }

    /**
     * Check if the id is a content or a share id
     * 
     * @param id
     *            the id of the entity to check
     * @return true if a content or a share id, otherwise false
     */
    public static boolean isAnyContentId(String id) {
        // Same test as isAnyPublicContentId.
        return isContentId(id) || isShareId(id);
    }

    /**
     * Check if the id is a content, a share, or a direct message id
     * 
     * @param id
     *            the id of the entity to check
     * @return true if an id that can be reported, otherwise false
     */
    public static boolean isAnyReportableContentId(String id) {
        // Adds direct-message ids to the content and share prefixes.
        return isContentId(id) || isShareId(id) || isDirectMessageId(id);
    }

    /**
     * Check if the id is a content or a share id
     * 
     * @param id
     *            the id of the entity to check
     * @return true if a content or a share id, otherwise false
     */
    public static boolean isAnyPublicContentId(String id) {
        return isContentId(id) || isShareId(id);
    }

    /**
     * Check if the id is a specific type by checking against the prefix
     * 
     * @param id
     *            the id to check
     * @param prefix
     *            the prefix of the content type
     * @return true if the lower-cased id starts with the prefix, otherwise false
     */
    private static boolean isSpecificId(String id, String prefix) {
        // The id is lower-cased but the prefix is not, so prefixes must be lower case:
        // "Content:42" matches CONTENT_PREFIX, while a prefix containing capitals would never
        // match. Null or empty ids give false.
        if (!TextUtils.isEmpty(id)) {
            id = id.toLowerCase();
            if (id.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the {@link IUserFeedContent} represents a repost
     * 
     * @param feedContent
     *            the {@link IUserFeedContent} to be checked
     * @return true if a repost, otherwise false
     */
    public static boolean isRepostedContent(IUserFeedContent feedContent) {
        // A repost needs both a ref: id and non-null share info; a ref: id without share info does
        // not count.
        return feedContent != null && isShareId(feedContent.getId()) && feedContent.getShareInfo() != null;
    }

    /**
     * Check if the {@link IUserFeedContent} is redacted
     * 
     * @param feedContent
     *            the {@link IUserFeedContent} to be checked
     * @return true if redacted, otherwise false
     */
    public static boolean isRedactedContent(IUserFeedContent feedContent) {
        // A null content or a null redacted flag gives false; otherwise the stored flag is
        // returned.
        return feedContent != null && feedContent.getRedacted() != null ? feedContent.getRedacted() : false;
    }

    /**
     * Check if the {@link IUserFeedContent} represents a repost and the repost content is redacted
     * 
     * @param feedContent
     *            the {@link IUserFeedContent} to be checked
     * @return true if redacted, otherwise false
     */
    public static boolean isRedactedRepost(IUserFeedContent feedContent) {
        // Looks only at the share info's redacted flag, so a post that is itself redacted but is
        // not a repost gives false.
        boolean isRedactedRepost = false;

        if (feedContent != null && isRepostedContent(feedContent)) {
            IShareInfo shareInfo = feedContent.getShareInfo();

            if (shareInfo != null && shareInfo.getRedacted() != null) {
                isRedactedRepost = shareInfo.getRedacted();
            }
        }

        return isRedactedRepost;
    }

    /**
     * Check if the {@link IEntitySummary} for a king is the currently logged in user
     * 
     * @param kingEntitySummary
     *            the {@link IEntitySummary} to be checked
     * @return true if logged in user is king, otherwise false
     */
    public static boolean isMeKingOfInterest(IEntitySummary kingEntitySummary) {
        // Compares the summary's own id, not a creator id, with the current user id; a null or
        // empty id never matches.
        boolean isMe = false;

        if (kingEntitySummary != null) {
            String userId = UserHelper.getInstance().getId();
            String kingId = kingEntitySummary.getId();
            isMe = !TextUtils.isEmpty(kingId) && kingId.equals(userId);
        }

        return isMe;
    }

    /**
     * Check if the currently logged in user is the creator of the specified category
     * 
     * @param category
     *            the {@link ICategory} to be checked
     * @return true if logged in user is the creator, otherwise false
     */
    public static boolean isMeCreatorOfCategory(ICategory category) {
        boolean isMe = false;

        if (category != null) {
            String userId = UserHelper.getInstance().getId();
            String creatorId = category.getCreatorId();
            isMe = !TextUtils.isEmpty(creatorId) && creatorId.equals(userId);
        }

        return isMe;
    }

    /**
     * Check if the {@link IUserFeedContent} has URL summary information available
     * 
     * @param feedContent
     *            the {@link IUserFeedContent} to be checked
     * @return true if any URL summary information available, otherwise false
     */
    public static boolean hasUrlSummaryToShow(IUserFeedContent feedContent) {
        // Reposts report no summary even when URLs are present.
        boolean hasSummary = false;

        if (feedContent != null) {
            List<IURLInfo> urls = feedContent.getUrls();
            hasSummary = urls != null && !urls.isEmpty() && !isRepostedContent(feedContent);
        }

        return hasSummary;
    }

    /**
     * Always returns a new list, empty for null or empty input, with each element passed through
     * stripCategoryId.
     */
    public static List<String> stripCategoryIds(List<String> categories) {
        List<String> strippedList = new ArrayList<String>();
        if (categories != null && !categories.isEmpty()) {
            for (String raw : categories) {
                strippedList.add(ModelUtils.stripCategoryId(raw));
            }
        }

        return strippedList;
    }
    
    /**
     * Unlike isCategoryId this is case-sensitive, and replace removes every occurrence of the
     * prefix: "category:music" gives "music", while "Category:music" is returned unchanged.
     */
    public static String stripCategoryId(String rawCategory) {
        if (!TextUtils.isEmpty(rawCategory) && rawCategory.startsWith(CATEGORY_PREFIX)) {
            rawCategory = rawCategory.replace(CATEGORY_PREFIX, "");
        }
        return rawCategory;
    }

    /**
     * Prefixes and lower-cases only ids that lack the exact prefix: "Music" gives
     * "category:music", while "category:Music" is returned as is, keeping its capital.
     */
    public static String convertToCategoryId(String rawCategory) {
        if (!TextUtils.isEmpty(rawCategory) && !rawCategory.startsWith(CATEGORY_PREFIX)) {
            rawCategory = CATEGORY_PREFIX.concat(rawCategory.toLowerCase());
        }
        return rawCategory;
    }

    /**
     * Converts List<IDefaultCategory> to List<ICategory>.
     */
    public static List<ICategory> convertToICategoryList(List<IDefaultCategory> categoryList) {
        // Entries whose category identifier is null or whose entity id is empty are skipped; each
        // kept entity id becomes the name as given and the id through convertToCategoryId, so
        // "Music" gives name "Music" and id "category:music".
        List<ICategory> iCategoryList = new ArrayList<ICategory>();
        if (categoryList != null && !categoryList.isEmpty()) {
            for (IDefaultCategory ic : categoryList) {
                EntityIdentifier c = ic.getCategory();
                if (c != null) {
                    String str = ic.getCategory().getEntityId();
                    if (!TextUtils.isEmpty(str)) {
                        ICategory icategory = new ICategory();
                        icategory.setName(str);
                        icategory.setId(ModelUtils.convertToCategoryId(str));
                        iCategoryList.add(icategory);
                    }
                }
            }
        }
        return iCategoryList;
    }

    /**
     * Converts List<String> of category IDs to List<ICategory>.
     */
    public static List<ICategory> convertCategoryIdToICategoryList(List<String> categoryIdList) {
        // Elements map one-to-one through convertToICategory, so a null or empty id in the input
        // puts a null element into the result.
        List<ICategory> iCategoryList = new ArrayList<ICategory>();
        if (categoryIdList != null && !categoryIdList.isEmpty()) {
            for (String c : categoryIdList) {
                iCategoryList.add(ModelUtils.convertToICategory(c));
            }
        }
        return iCategoryList;
    }

    /**
     * Name and display name are both the id with the category prefix stripped; null or empty input
     * gives null.
     */
    public static CategoryInput convertToCategoryInput(String rawID) {
        final CategoryInput ci;
        if (TextUtils.isEmpty(rawID)) ci = null;
        else {
            ci = new CategoryInput();
            ci.setName(stripCategoryId(rawID));
            ci.setDisplayName(stripCategoryId(rawID));
        }
        return ci;
    }

    /**
     * Keeps the raw id as given and uses the stripped form for name and display name:
     * "category:music" gives id "category:music" and name "music".
     */
    public static ICategory convertToICategory(String rawID) {
        final ICategory ci;
        if (TextUtils.isEmpty(rawID)) ci = null;
        else {
            ci = new ICategory();
            ci.setId(rawID);
            ci.setName(stripCategoryId(rawID));
            ci.setDisplayName(stripCategoryId(rawID));
        }
        return ci;
    }

    /**
     * Copies the shared category fields; PRIVATE and PUBLIC map across to the ICategory type, and
     * a null type leaves it unset.
     */
    public static ICategory convertToICategory(IUserCategory uc) {
        final ICategory ic;
        if (uc == null) ic = null;
        else {
            ic = new ICategory();

            ic.setAttributes(uc.getAttributes());
            ic.setMedia(uc.getMedia());
            ic.setCreated(uc.getCreated());
            ic.setCreatorId(uc.getCreatorId());
            ic.setDisplayName(uc.getDisplayName());
            ic.setFollowerCount(uc.getFollowerCount());
            ic.setKing(uc.getKing());
            ic.setRanking(uc.getRanking());
            ic.setName(uc.getName());
            ic.setId(uc.getId());
            ic.setUpdated(uc.getUpdated());
            ic.setUrl(uc.getUrl());

            if (uc.getType() != null) {
                switch (uc.getType()) {
                    case PRIVATE:
                        ic.setType(ICategory.TypeEnum.PRIVATE);
                        break;
                    case PUBLIC:
                        ic.setType(ICategory.TypeEnum.PUBLIC);
                        break;
                }
            }
        }
        return ic;
    }

    /**
     * Writes the ICategory fields into the given IUserCategory and returns that same instance, not
     * a copy; the id is overwritten too, and the type is not copied. A null category leaves the
     * target untouched, and a null target gives null.
     */
    public static IUserCategory updateUserCategoryFromCategory(IUserCategory iUserCategory, ICategory category) {
        final IUserCategory updatedUserCategory;
        if (iUserCategory == null) {
            updatedUserCategory = null;
        } else if (category == null) {
            updatedUserCategory = iUserCategory;
        } else {
            updatedUserCategory = iUserCategory;

            updatedUserCategory.setAttributes(category.getAttributes());
            updatedUserCategory.setMedia(category.getMedia());
            updatedUserCategory.setCreated(category.getCreated());
            updatedUserCategory.setCreatorId(category.getCreatorId());
            updatedUserCategory.setDisplayName(category.getDisplayName());
            updatedUserCategory.setFollowerCount(category.getFollowerCount());
            updatedUserCategory.setKing(category.getKing());
            updatedUserCategory.setRanking(category.getRanking());
            updatedUserCategory.setName(category.getName());
            updatedUserCategory.setId(category.getId());
            updatedUserCategory.setUpdated(category.getUpdated());
            updatedUserCategory.setUrl(category.getUrl());
        }

        return updatedUserCategory;
    }
    
    /**
     * Case-sensitive like stripCategoryId: "tag:fun" gives "fun", while "Tag:fun" is returned
     * unchanged.
     */
    public static String stripTagId(String rawTag) {
        if (!TextUtils.isEmpty(rawTag) && rawTag.startsWith(TAG_PREFIX)) {
            rawTag = rawTag.replace(TAG_PREFIX, "");
        }
        return rawTag;
    }

    /**
     * Same rule as convertToCategoryId: "Fun" gives "tag:fun", while "tag:Fun" is returned
     * unchanged.
     */
    public static String convertToTagId(String rawTag) {
        if (!TextUtils.isEmpty(rawTag) && !rawTag.startsWith(TAG_PREFIX)) {
            rawTag = TAG_PREFIX.concat(rawTag.toLowerCase());
        }
        return rawTag;
    }
    
    
    /**
     * Adds a leading '#' only when missing: "fun" gives "#fun" and "#fun" stays as is; null or
     * empty input is returned unchanged.
     */
    public static String convertToTagText(String rawTag) {
        if (!TextUtils.isEmpty(rawTag) && !rawTag.startsWith(HASHTAG)) {
            rawTag = HASHTAG.concat(rawTag);
        }
        return rawTag;
    }
    
    /**
     * Builds a Point whose coordinate list is longitude, then latitude, then altitude only when
     * the fix has one, so it holds two or three values; the date is the fix time from
     * Location.getTime().
     */
    public static Geometry convertToGeometry(Location location) {
        final Geometry geometry;
        if (location == null) {
            geometry = null;
        }
        else {
            geometry = new Geometry();
            geometry.setType("Point");

            List<Double> coordinates = new ArrayList<Double>();
            coordinates.add(location.getLongitude());
            coordinates.add(location.getLatitude());
            if (location.hasAltitude()) {
                coordinates.add(location.getAltitude());
            }
            Date timestamp = new Date(location.getTime());

            geometry.setDate(timestamp);
            geometry.setCoordinates(coordinates);
        }

        return geometry;
    }
    
    /**
     * Both overloads compare against their own type's Premium enum constant; a null user or a null
     * special type gives false.
     */
    public static boolean isPremiumUser(IUserPrivate iUser) {
        return iUser != null && iUser.getSpecialType() != null && iUser.getSpecialType() == IUserPrivate.SpecialTypeEnum.Premium;
    }
    
    public static boolean isPremiumUser(IFeedUser iUser) {
        return iUser != null && iUser.getSpecialType() != null && iUser.getSpecialType() == IFeedUser.SpecialTypeEnum.Premium;
    }
    
    /**
     * A null user or a null flag gives false; otherwise the stored flag is returned.
     */
    public static boolean isVersyStarUser(IFeedUser iUser) {
        return iUser != null && iUser.getVersyStar() != null ? iUser.getVersyStar() : false;
    }

    /**
     * Keys are lower-cased and given the category prefix, so ids "Music" and "CATEGORY:Music" both
     * land under "category:music", and for such duplicates the later category wins. Each
     * category's id must be non-null.
     */
    public static Map<String, ICategory> generateCategoryLookupMap(List<ICategory> categories) {
        Map<String, ICategory> categoryMap = new HashMap<String, ICategory>();

        if (categories != null && !categories.isEmpty()) {
            for (ICategory category : categories) {
                String categoryId = category.getId().toLowerCase();
                if (!categoryId.startsWith(CATEGORY_PREFIX)) {
                    categoryId = CATEGORY_PREFIX.concat(categoryId);
                }
                categoryMap.put(categoryId, category);
            }
        }

        return categoryMap;
    }

    /**
     * Both start checks are exact matches against the start constants.
     */
    public static boolean isStreamSequenceStart(long sequence) {
        return sequence == STREAM_SEQ_START;
    }

    public static boolean isFeedSequenceStart(long sequence) {
        return sequence == FEED_SEQ_START;
    }

    /**
     * Any value above STREAM_NO_SEQ passes, including 0.
     */
    public static boolean isValidStreamSequenceStart(long sequence) {
        return sequence > STREAM_NO_SEQ;
    }

    /**
     * Inclusive at both ends: 1 and 50000000 pass, while 0 and FEED_NO_SEQ fail.
     */
    public static boolean isValidFeedSequenceRange(long sequence) {
        return sequence <= FEED_SEQ_START && sequence >= FEED_SEQ_FINISH;
    }

    public static boolean isNotStreamSequence(long sequence) {
        return sequence == STREAM_NO_SEQ;
    }

    public static boolean isNotFeedSequence(long sequence) {
        return sequence == FEED_NO_SEQ;
    }

    /**
     * Streams count upward and feeds downward, so the stream and feed tests use opposite
     * comparisons, and the reverse-feed test uses the stream comparison. For feed sequences 500
     * and 300, isFeedFirstBeforeSecond(500, 300) is true and isStreamFirstBeforeSecond(500, 300)
     * is false.
     */
    public static boolean isStreamFirstBeforeSecond(long firstSequence, long secondSequence) {
        return firstSequence < secondSequence;
    }

    public static boolean isFeedFirstBeforeSecond(long firstSequence, long secondSequence) {
        return firstSequence > secondSequence;
    }

    public static boolean isReverseFeedFirstBeforeSecond(long firstSequence, long secondSequence) {
        return firstSequence < secondSequence;
    }

    /**
     * The first lineage element is taken as the direct parent; a null or empty lineage gives null.
     */
    public static IUserFeedContent getParentContent(IUserFeedPage userFeedPage) {
        return userFeedPage != null && userFeedPage.getLineage() != null && !userFeedPage.getLineage().isEmpty() ? userFeedPage.getLineage().get(0) : null;
    }

    public static IFeedUser getUltimateParent(IUserFeedPage userFeedPage) {
        return userFeedPage != null && userFeedPage.getUltimateParent() != null ? userFeedPage.getUltimateParent() : null;
    }

    /**
     * Prefers the first lineage element's id and falls back to the ultimate parent's id when the
     * lineage is null or empty.
     */
    public static String getParentId(IUserFeedPage iUserFeedPage) {
        String parentId = null;

        if (iUserFeedPage != null) {
            if (iUserFeedPage.getLineage() != null && !iUserFeedPage.getLineage().isEmpty()) {
                parentId = iUserFeedPage.getLineage().get(0).getId();
            }
            else if (iUserFeedPage.getUltimateParent() != null) {
                parentId = iUserFeedPage.getUltimateParent().getId();
            }
        }

        return parentId;
    }

    /**
     * Uses the second lineage element, otherwise the ultimate parent: lineage [A, B, C] gives B's
     * id, while a lineage of only [A] skips A and gives the ultimate parent's id.
     */
    public static String getUpLevelParentId(IUserFeedPage iUserFeedPage) {
        String upLevelParentId = null;

        if (iUserFeedPage != null) {
            if (iUserFeedPage.getLineage() != null && iUserFeedPage.getLineage().size() >= 2) {
                upLevelParentId = iUserFeedPage.getLineage().get(1).getId();
            }
            else if (iUserFeedPage.getUltimateParent() != null) {
                upLevelParentId = iUserFeedPage.getUltimateParent().getId();
            }
        }

        return upLevelParentId;
    }

    /**
     * Unwraps the entry through getIFeedContent and keeps the result only when it is an
     * IUserFeedContent.
     */
    public static IUserFeedContent getIUserFeedContent(IFeedEntry feedEntry) {
        IFeedContent feedContent = getIFeedContent(feedEntry);
        return feedContent != null && feedContent instanceof IUserFeedContent ? (IUserFeedContent) feedContent : null;
    }

    /**
     * Content entries are returned as themselves, and the three content-carrying notification
     * classes return their wrapped feed content; user notifications, bookmarks and any other entry
     * type give null. The IUserFeedContent branch runs first but yields the same object the
     * IFeedContent branch would.
     */
    public static IFeedContent getIFeedContent(IFeedEntry feedEntry) {
        IFeedContent feedContent = null;

        if (feedEntry != null) {
            if (feedEntry instanceof IUserFeedContent) {
                feedContent = (IUserFeedContent) feedEntry;
            }
            else if (feedEntry instanceof IFeedContent) {
                feedContent = (IFeedContent) feedEntry;
            }
            else if (feedEntry instanceof ContentFeedNotification) {
                ContentFeedNotification contentFeedEntry = (ContentFeedNotification) feedEntry;
                feedContent = contentFeedEntry.getFeedContent();
            }
            else if (feedEntry instanceof UserAndContentFeedNotification) {
                UserAndContentFeedNotification contentFeedEntry = (UserAndContentFeedNotification) feedEntry;
                feedContent = contentFeedEntry.getFeedContent();
            }            
            else if (feedEntry instanceof UserCategoryAndContentFeedNotification) {
                UserCategoryAndContentFeedNotification contentFeedEntry = (UserCategoryAndContentFeedNotification) feedEntry;
                feedContent = contentFeedEntry.getFeedContent();
            }
            else if (feedEntry instanceof UserFeedNotification) {
                // no content
            }
            else if (feedEntry instanceof IFeedBookmark) {
                // no content
            }
        }

        return feedContent;
    }

    /**
     * Matches on creatorId first; only when creatorId is null, not merely empty, does it fall back
     * to the author's id, so a creatorId of "" gives false without the author being checked.
     */
    public static boolean isMyPublicContent(IUserFeedContent feedContent) {
        boolean mine = false;

        if (feedContent != null) {
            String userId = UserHelper.getInstance().getId();
            String creatorId = feedContent.getCreatorId();

            if (!TextUtils.isEmpty(creatorId) && creatorId.equals(userId)) {
                mine = true;
            }
            else if (creatorId == null) {
                IFeedUser author = feedContent.getAuthor();
                if (author != null) {
                    creatorId = author.getId();
                    mine = !TextUtils.isEmpty(creatorId) && creatorId.equals(userId);
                }
            }
        }

        return mine;
    }

    /**
     * Only content: ids qualify, and ownership is judged by the parent's creator id rather than
     * the post's own creator.
     */
    public static boolean isMyPublicChat(IUserFeedContent feedContent) {
        boolean mine = false;

        if (feedContent != null && ModelUtils.isContentId(feedContent.getId())) {
            String userId = UserHelper.getInstance().getId();
            String parentCreatorId = feedContent.getParentCreatorId();

            if (!TextUtils.isEmpty(parentCreatorId) && parentCreatorId.equals(userId)) {
                mine = true;
            }
        }

        return mine;
    }
    
    
    /**
     * Ownership of a repost is decided by the sharer's id.
     */
    public static boolean isMyPublicRepostedContent(IShareInfo shareInfo) {
        boolean mine = false;

        if (shareInfo != null) {
            IFeedUser sharer = shareInfo.getSharer();

            if (sharer != null) {
                String sharerId = sharer.getId();
                String userId = UserHelper.getInstance().getId();

                if (!TextUtils.isEmpty(sharerId) && sharerId.equals(userId)) {
                    mine = true;
                }
            }
        }

        return mine;
    }

    /**
     * Gives the same result as isMyPublicContent.
     */
    public static boolean isMyContent(IUserFeedContent feedContent) {
        boolean mine = false;

        if (feedContent != null) {
            mine = isMyPublicContent(feedContent);
        }

        return mine;
    }
    
    /**
     * wrapper must be non-null; its own hidden flag is checked before the content rule.
     */
    public static boolean isHidden(IFeedEntryWrapper wrapper, IUserFeedContent feedContent) {
        return wrapper.isHidden() || isHidden(feedContent);
    }

    /**
     * Hidden means redacted with a child count of 0, or a repost whose share info is redacted with
     * a child count of 0; a redacted post with child count 2 is not hidden. The redacted flags and
     * child count are unboxed, so each must be non-null whenever it is reached.
     */
    public static boolean isHidden(IUserFeedContent feedContent) {
        return (feedContent.getRedacted() && feedContent.getChildCount() == 0) || 
                (ModelUtils.isRepostedContent(feedContent) && feedContent.getShareInfo().getRedacted() && feedContent.getChildCount() == 0);
    }

    /**
     * Pending means the wrapper is a PendingIFeedEntryWrapper.
     */
    public static boolean isPendingType(IFeedEntryWrapper wrapper) {
        return wrapper == null ? false : wrapper instanceof PendingIFeedEntryWrapper;
    }

    /**
     * Pending wrappers are further told apart by their state, content available versus posting
     * failed.
     */
    public static boolean isContentAvailablePendingType(IFeedEntryWrapper wrapper) {
        return wrapper != null && isPendingType(wrapper) && wrapper.getState() == IFeedEntryWrapper.State.CONTENT_AVAILABLE;
    }

    public static boolean isContentPostingFailedPendingType(IFeedEntryWrapper wrapper) {
        return wrapper != null && isPendingType(wrapper) && wrapper.getState() == IFeedEntryWrapper.State.POSTING_FAILED;
    }

    /**
     * Each invite check reads the status text through getInviteNotificationStatus and compares it
     * after trimming and upper-casing.
     */
    public static boolean isInviteNotificationPending(IFeedEntry feedEntry) {
        return feedEntry == null ? false : isInviteNotificationStatus(feedEntry, INVITE_PENDING);
    }

    public static boolean isInviteNotificationAccepted(IFeedEntry feedEntry) {
        return feedEntry == null ? false : isInviteNotificationStatus(feedEntry, INVITE_ACCEPTED);
    }

    public static boolean isInviteNotificationRejected(IFeedEntry feedEntry) {
        return feedEntry == null ? false : isInviteNotificationStatus(feedEntry, INVITE_REJECTED);
    }

    /**
     * The invite status lives in the data field of five notification classes;
     * MultiCategoryFeedNotification, UserCategoryAndContentFeedNotification and all other entries
     * give null.
     */
    public static String getInviteNotificationStatus(IFeedEntry feedEntry) {
        String inviteStatus = null;
        if (feedEntry != null) {
            if (feedEntry instanceof ContentFeedNotification) {
                ContentFeedNotification notificationEntry = (ContentFeedNotification) feedEntry;
                inviteStatus = notificationEntry.getData();
            }
            else if (feedEntry instanceof UserAndContentFeedNotification) {
                UserAndContentFeedNotification notificationEntry = (UserAndContentFeedNotification) feedEntry;
                inviteStatus = notificationEntry.getData();
            }
            else if (feedEntry instanceof UserFeedNotification) {
                UserFeedNotification notificationEntry = (UserFeedNotification) feedEntry;
                inviteStatus = notificationEntry.getData();
            }
            else if (feedEntry instanceof CategoryFeedNotification) {
                CategoryFeedNotification notificationEntry = (CategoryFeedNotification) feedEntry;
                inviteStatus = notificationEntry.getData();
            }
            else if (feedEntry instanceof UserAndCategoryFeedNotification) {
                UserAndCategoryFeedNotification notificationEntry = (UserAndCategoryFeedNotification) feedEntry;
                inviteStatus = notificationEntry.getData();
            }
        }
        return inviteStatus;
    }

    private static boolean isInviteNotificationStatus(IFeedEntry feedEntry, String expectedStatus) {
        boolean isStatus = false;

        if (feedEntry != null) {
            String inviteStatus = getInviteNotificationStatus(feedEntry);
            // Normalises before comparing, so " accepted " matches INVITE_ACCEPTED, while an empty
            // or missing status matches nothing.
            isStatus = !TextUtils.isEmpty(inviteStatus) && inviteStatus.trim().toUpperCase().equals(expectedStatus);
        }

        return isStatus;
    }

    public static void setInviteNotificationAccepted(IFeedEntry feedEntry) {
        setInviteNotificationStatus(feedEntry, INVITE_ACCEPTED);
    }

    public static void setInviteNotificationRejected(IFeedEntry feedEntry) {
        setInviteNotificationStatus(feedEntry, INVITE_REJECTED);
    }

    public static void setInviteNotificationPending(IFeedEntry feedEntry) {
        setInviteNotificationStatus(feedEntry, INVITE_PENDING);
    }

    /**
     * Writes status into the same data field getInviteNotificationStatus reads; a null status or
     * an entry of another class is ignored without error.
     */
    public static void setInviteNotificationStatus(IFeedEntry feedEntry, String status) {
        if (feedEntry != null && status != null) {
            if (feedEntry instanceof ContentFeedNotification) {
                ContentFeedNotification notificationEntry = (ContentFeedNotification) feedEntry;
                notificationEntry.setData(status);
            }
            else if (feedEntry instanceof UserAndContentFeedNotification) {
                UserAndContentFeedNotification notificationEntry = (UserAndContentFeedNotification) feedEntry;
                notificationEntry.setData(status);
            }
            else if (feedEntry instanceof UserFeedNotification) {
                UserFeedNotification notificationEntry = (UserFeedNotification) feedEntry;
                notificationEntry.setData(status);
            }
            else if (feedEntry instanceof CategoryFeedNotification) {
                CategoryFeedNotification notificationEntry = (CategoryFeedNotification) feedEntry;
                notificationEntry.setData(status);
            }
            else if (feedEntry instanceof UserAndCategoryFeedNotification) {
                UserAndCategoryFeedNotification notificationEntry = (UserAndCategoryFeedNotification) feedEntry;
                notificationEntry.setData(status);
            }
        }
    }

    /**
     * An entry counts as a notification only if getNotificationType maps it, so a notification
     * with an unmapped type value, including every UserFeedNotification, is treated as no
     * notification here and by the read-flag helpers.
     */
    public static boolean isNotificationType(IFeedEntry feedEntry) {
        return feedEntry != null && getNotificationType(feedEntry) != null;
    }

    public static String getNotificationId(IFeedEntry feedEntry) {
        return isNotificationType(feedEntry) ? feedEntry.getId() : null;
    }

    /**
     * Reflection reaches getHasRead on whichever concrete notification class the entry is. A null
     * result gives false, and a missing method, an invocation failure or a non-Boolean result is
     * logged and also gives false.
     */
    public static boolean isNotificationRead(IFeedEntry feedEntry) {
        boolean isNotificationRead = false;

        // uses reflection to access the getHasRead method of the concrete notification model
        if (isNotificationType(feedEntry)) {
            Class<?> theClass = feedEntry.getClass();
            try {
                Method getHasReadMethod = theClass.getMethod("getHasRead");
                Object isReadObj = getHasReadMethod.invoke(feedEntry);

                if (isReadObj != null) {
                    isNotificationRead = (Boolean) isReadObj;
                }
            }
            catch (Exception e) {
                Log.e("Common-Versy", "ModelUtils.isNotificationRead - unable to reflect notification.getHasRead", e);
            }
        }

        return isNotificationRead;
    }

    /**
     * Looks up setHasRead with a boxed Boolean parameter, so the model must declare it with that
     * type; isRead is boxed by invoke. Failures are only logged, and the same entry is returned
     * either way.
     */
    public static IFeedEntry setNotificationRead(IFeedEntry feedEntry, boolean isRead) {
        // uses reflection to access the setHasRead method of the concrete notification model
        if (isNotificationType(feedEntry)) {
            Class<?> theClass = feedEntry.getClass();
            try {
                Method setHasReadMethod = theClass.getMethod("setHasRead", Boolean.class);
                setHasReadMethod.invoke(feedEntry, isRead);
            }
            catch (Exception e) {
                Log.e("Common-Versy", "ModelUtils.setNotificationRead - unable to reflect notification.setHasRead", e);
            }
        }

        return feedEntry;
    }

    /**
     * Checks each notification class in turn and maps its NotificationTypeEnum; values without a
     * case here, and entries that are none of these classes, give null.
     */
    public static NotificationType getNotificationType(IFeedEntry feedEntry) {
        NotificationType notificationType = null;

        if (feedEntry == null) {
            // notificationType stays null
        }
        else if (feedEntry instanceof ContentFeedNotification) {
            ContentFeedNotification contentFeedEntry = (ContentFeedNotification) feedEntry;
            ContentFeedNotification.NotificationTypeEnum inputNotificationType = contentFeedEntry.getNotificationType();

            switch (inputNotificationType) {
                case USER_INITIATED_PRIVATE_CONVERSATION:
                    notificationType = NotificationType.USER_INITIATED_PRIVATE_CONVERSATION_NOTIFICATION;
                    break;
                case CONTENT_FOLLOWED_NOTIFICATION:
                    notificationType = NotificationType.PUBLIC_CONTENT_FOLLOWED_NOTIFICATION;
                    break;
                // Activity is reported as public only when the wrapped content has a content: or
                // ref: id; any other id, or missing content, is logged and the result stays null.
                case CONTENT_ACTIVITY_NOTIFICATION:
                    IFeedContent feedContent = ((ContentFeedNotification) feedEntry).getFeedContent();

                    if (feedContent != null) {
                        if (ModelUtils.isAnyPublicContentId(feedContent.getId())) {
                            notificationType = NotificationType.PUBLIC_CONTENT_ACTIVITY_NOTIFICATION;
                        }
                        else {
                            Log.e("Common-Versy", "ModelUtils.getNotificationType - unable to parse ContentFeedNotification.CONTENT_ACTIVITY_NOTIFICATION, id: "
                                    + feedContent.getId());
                        }
                    }
                    else {
                        Log.e("Common-Versy", "ModelUtils.getNotificationType - unable to parse ContentFeedNotification.CONTENT_ACTIVITY_NOTIFICATION, iFeedEntry is null");
                    }
                    break;
                case USER_MENTIONED_NOTIFICATION:
                    notificationType = NotificationType.USER_MENTION_NOTIFICATION;
                    break;
                default:

                    break;
            }
        }
        else if (feedEntry instanceof UserAndContentFeedNotification) {
            UserAndContentFeedNotification contentFeedEntry = (UserAndContentFeedNotification) feedEntry;
            UserAndContentFeedNotification.NotificationTypeEnum inputNotificationType = contentFeedEntry.getNotificationType();

            switch (inputNotificationType) {
                case INVITE_NOTIFICATION:
                    notificationType = NotificationType.DM_INVITE_NOTIFICATION;
                    break;
                default:

                    break;
            }
        }
        else if (feedEntry instanceof UserFeedNotification) {
            UserFeedNotification userFeedEntry = (UserFeedNotification) feedEntry;
            UserFeedNotification.NotificationTypeEnum inputNotificationType = userFeedEntry.getNotificationType();

            // No UserFeedNotification value is mapped, so these entries always give null.
            switch (inputNotificationType) {
                default:

                    break;
            }
        }
        else if (feedEntry instanceof CategoryFeedNotification) {
            CategoryFeedNotification categoryFeedEntry = (CategoryFeedNotification) feedEntry;
            CategoryFeedNotification.NotificationTypeEnum inputNotificationType = categoryFeedEntry.getNotificationType();

            switch (inputNotificationType) {
                case NEW_KING_ACTIVITY_NOTIFICATION:
                    notificationType = NotificationType.NEW_KING_ACTIVITY_NOTIFICATION;
                    break;
                case PRIVATE_CATEGORY_JOIN_ACCEPTED:
                    notificationType = NotificationType.PRIVATE_CATEGORY_JOIN_REQUEST_ACCEPTED_NOTIFICATION;
                    break;
                default:

                    break;
            }
        }
        else if (feedEntry instanceof UserAndCategoryFeedNotification) {
            UserAndCategoryFeedNotification userCategoryFeedEntry = (UserAndCategoryFeedNotification) feedEntry;
            UserAndCategoryFeedNotification.NotificationTypeEnum inputNotificationType = userCategoryFeedEntry.getNotificationType();

            switch (inputNotificationType) {
                case KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION:
                    notificationType = NotificationType.KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION;
                    break;
                case PRIVATE_CATEGORY_PENDING_JOIN:
                    notificationType = NotificationType.PRIVATE_CATEGORY_JOIN_REQUEST_NOTIFICATION;
                    break;
                default:

                    break;
            }
        }
        else if (feedEntry instanceof MultiCategoryFeedNotification) {
            MultiCategoryFeedNotification multiCategoryFeedEntry = (MultiCategoryFeedNotification) feedEntry;
            MultiCategoryFeedNotification.NotificationTypeEnum inputNotificationType = multiCategoryFeedEntry.getNotificationType();

            switch (inputNotificationType) {
                case INTEREST_RECOMMENDATION_NOTIFICATION:
                    notificationType = NotificationType.INTEREST_RECOMMENDATION_NOTIFICATION;
                    break;
                default:

                    break;
            }
        } 
        else if (feedEntry instanceof UserCategoryAndContentFeedNotification) {
            UserCategoryAndContentFeedNotification userCategoryAndContentFeedNotification = (UserCategoryAndContentFeedNotification) feedEntry;
            UserCategoryAndContentFeedNotification.NotificationTypeEnum inputNotificationType = userCategoryAndContentFeedNotification.getNotificationType();

            switch (inputNotificationType) {
                case KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2:
                    notificationType = NotificationType.KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2;
                    break;
                default:

                    break;
            }
        }

        return notificationType;
    }

    /**
     * Six types count as content notifications; each case sets true and falls through to the
     * default branch, which only breaks. notificationType must be non-null, as a switch on a null
     * enum throws.
     */
    public static boolean isContentNotificationType(NotificationType notificationType) {
        boolean isContentNotification = false;

        switch (notificationType) {
            case USER_INITIATED_PRIVATE_CONVERSATION_NOTIFICATION:
            case PUBLIC_CONTENT_FOLLOWED_NOTIFICATION:
            case PRIVATE_CONTENT_ACTIVITY_NOTIFICATION:
            case PUBLIC_CONTENT_ACTIVITY_NOTIFICATION:
            case USER_MENTION_NOTIFICATION:
            case KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2:
                isContentNotification = true;
            default:

                break;
        }

        return isContentNotification;
    }

    /**
     * Unwraps the entry to its feed content and picks that content's main media.
     */
    public static IMedia getMedia(IFeedEntry feedEntry) {
        if (feedEntry != null) {
            IFeedContent feedContent = ModelUtils.getIFeedContent(feedEntry);
            return feedContent != null ? getMedia(feedContent) : null;
        }

        else return null;
    }

    /**
     * Prefers the uploaded item or its connectivity-based child variant, then the thumbnail, then
     * the first list item; a null or empty list gives null.
     */
    private static IMedia getMedia(IFeedContent feedContent) {
        final IMedia media;

        if (feedContent != null) {
            List<IMedia> mediaMap = feedContent.getMedia();

            IMedia uploaded = getUploaded(mediaMap);
            media = uploaded != null ? uploaded : getThumbnail(mediaMap);

            if (media == null && mediaMap != null && !mediaMap.isEmpty()) {
                return mediaMap.get(0);
            }
            else {
                return media;
            }
        }

        else return null;

    }

    /**
     * Each getAvatar overload returns null for a null owner and otherwise delegates to the list
     * lookup, which tries icon, then thumbnail, then uploaded.
     */
    public static IMedia getAvatar(IFeedUser user) {
        return user != null ? getAvatar(user.getMedia()) : null;
    }

    public static IMedia getAvatar(ICategory category) {
        return category != null ? getAvatar(category.getMedia()) : null;
    }

    public static IMedia getAvatar(IUserCategory userCategory) {
        return userCategory != null ? getAvatar(userCategory.getMedia()) : null;
    }

    public static IMedia getAvatar(IUserPrivate user) {
        return user != null ? getAvatar(user.getMedia()) : null;
    }
    
    public static IMedia getAvatar(IUser user) {
        return user != null ? getAvatar(user.getMedia()) : null;
    }

    public static IMedia getAvatar(IEntitySummary user) {
        return user != null ? getAvatar(user.getMedia()) : null;
    }

    /**
     * Background lookups return the first media whose type value is "background".
     */
    public static IMedia getBackground(IFeedUser user) {
        return user != null ? getBackground(user.getMedia()) : null;
    }

    public static IMedia getBackground(ICategory category) {
        return category != null ? getBackground(category.getMedia()) : null;
    }

    /**
     * Picks the content's main media, then searches that item's children for the thumbnail; when
     * the main media is itself a thumbnail without children, the result is null.
     */
    public static IMedia getThumbnail(IUserFeedContent feedContent) {
        if (feedContent != null) {
            return getThumbnail(getMedia(feedContent));
        }
        return null;
    }

    public static IMedia getThumbnail(IMedia media) {
        return media != null ? getThumbnail(media.getChildMedia()) : null;
    }

    public static IMedia getBackground(IUserPrivate user) {
        return user != null ? getBackground(user.getMedia()) : null;
    }

    /**
     * Finds the first "uploaded" item; when it has children and a network is available, it returns
     * the android-low child on a mobile connection or the android-high child otherwise, falling
     * back to the uploaded item itself when no such child exists or there is no network.
     */
    private static IMedia getUploaded(List<IMedia> mediaMap) {
        final IMedia media;
        media = getIMedia(mediaMap, MediaType.UPLOADED);

        if (media != null) {
            List<IMedia> childMediaMap = media.getChildMedia();

            if (childMediaMap != null && !childMediaMap.isEmpty()) {
                MediaType mediaType = determineVariantMediaType();

                if (mediaType != null) {
                    IMedia childMedia = getIMedia(childMediaMap, mediaType);

                    if (childMedia != null) {
                        return childMedia;
                    }
                    else {
                        return media;
                    }
                }
                else {
                    return media;
                }
            }
            else {
                return media;
            }
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns null when no network is available, so getUploaded keeps the uploaded parent.
     */
    private static MediaType determineVariantMediaType() {
        NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
        MediaType mediaType = null;

        if (networkConnectivityManager.isNetworkAvailable()) {
            mediaType = networkConnectivityManager.isMobileConnection() ? MediaType.ANDROID_LOW : MediaType.ANDROID_HIGH;
        }

        return mediaType;
    }

    private static IMedia getIcon(List<IMedia> mediaMap) {
        return getIMedia(mediaMap, MediaType.ICON);
    }

    private static IMedia getThumbnail(List<IMedia> mediaMap) {
        return getIMedia(mediaMap, MediaType.THUMBNAIL);
    }

    /**
     * Missing keys count as 0, so a map holding only width "640" gives (640, 0); a null attribute
     * map gives null, and a non-numeric value throws inside the try, is logged and also gives
     * null.
     */
    public static Pair<Integer, Integer> getImageDimensions(IMedia iMedia) {
        Pair<Integer, Integer> dims = null;
        
        if (iMedia == null) {
            // do nothing
        }
        else {
            try {
                Map<String, String> attributesMap = iMedia.getAttributes();
                if (attributesMap != null) {
                    int width = attributesMap.containsKey(WIDTH) ? Integer.parseInt(attributesMap.get(WIDTH)) : 0;
                    int height = attributesMap.containsKey(HEIGHT) ? Integer.parseInt(attributesMap.get(HEIGHT)) : 0;
                    dims = new Pair<Integer, Integer>(width, height);
                }
            }
            catch (Exception e) {
                Log.e("Common-Versy", "ModelUtils.getImageDimensions - unable to parse width/height for iMedia: " + iMedia, e);
            }
        }
        
        return dims;
    }

    private static IMedia getBackground(List<IMedia> mediaMap) {
        return getIMedia(mediaMap, MediaType.BACKGROUND);
    }

    /**
     * Returns the first item whose MEDIA_TYPE attribute equals the type's attValue exactly, so
     * with two thumbnails the earlier one wins; list elements must be non-null.
     */
    private static IMedia getIMedia(List<IMedia> mediaMap, MediaType mediaType) {
        if (mediaMap != null && !mediaMap.isEmpty()) {
            for (IMedia media : mediaMap) {
                Map<String, String> attsMap = media.getAttributes();
                if (attsMap != null && attsMap.containsKey(MEDIA_TYPE) && attsMap.get(MEDIA_TYPE).equals(mediaType.attValue)) {
                    return media;
                }
            }
        }
        return null;
    }

    /**
     * Icon takes priority, then thumbnail, then the uploaded item or its variant.
     */
    private static IMedia getAvatar(List<IMedia> mediaMap) {
        if (mediaMap != null && !mediaMap.isEmpty()) {
            IMedia avatar = getIcon(mediaMap);
            avatar = avatar != null ? avatar : getThumbnail(mediaMap);
            avatar = avatar != null ? avatar : getUploaded(mediaMap);
            return avatar;
        }
        else {
            return null;
        }
    }

    /**
     * Both entitySummary and its attribute map must be non-null because they are dereferenced
     * directly; the value under the special type key is cast to String, and a missing key gives
     * null.
     */
    @Nullable 
    public static String getIEntitySummarySpecialType(IEntitySummary entitySummary) {
        String specialType =  null;
        Object specialTypeObject;
        if ((specialTypeObject = entitySummary.getAttributes().get(IENTITY_SUMMARY_SPECIAL_TYPE_KEY)) != null) {
            specialType = (String) specialTypeObject;
        }
        return specialType;
    }

    /**
     * Same preconditions as getIEntitySummarySpecialType; a missing key gives false, and a stored
     * value must be a Boolean because it is cast directly.
     */
    public static boolean isIEntitySummaryStar(IEntitySummary entitySummary) {
        boolean isStar = false;
        Object starObject;
        if ((starObject = entitySummary.getAttributes().get(IENTITY_SUMMARY_STAR_KEY)) != null) {
            isStar = (Boolean) starObject;
        }
        return isStar;
    }

    /**
     * iMedia must be non-null. "forever" gives 0, "3" gives 3, "x" is logged and gives -1, and a
     * missing or empty value gives -1 without logging.
     */
    public static int getIMediaLoopAttribute(final IMedia iMedia) {
        int loopCount = LOOP_COUNT_UNKNOWN;
        final Map<String, String> attributes = iMedia.getAttributes();
        if (attributes != null) {
            String loopCountVal = attributes.get(IMEDIA_ATTRIBUTE_LOOP_COUNT_KEY);
            if (!TextUtils.isEmpty(loopCountVal)) {
                if (loopCountVal.equals(IMEDIA_ATTRIBUTE_LOOP_COUNT_FOREVER)) {
                    loopCount = LOOP_COUNT_FOREVER;
                } else {
                    try {
                        loopCount = Integer.parseInt(loopCountVal);
                    } catch (final NumberFormatException e) {
                        L.i("App-Versy", "ModelUtils.getIMediaLoopAttribute, LoopCount is missing, setting to -1.");
                        loopCount = LOOP_COUNT_UNKNOWN;
                    }
                }
            }
        }
        return loopCount;
    }
}
