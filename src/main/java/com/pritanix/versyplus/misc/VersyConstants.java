package com.pritanix.versyplus.misc;

/**
 * Shared keys and codes used across screens. Values in different groups overlap (AVATAR_IMAGE and
 * SHARED_TEXT are both 1), so compare a value only with constants from its own group.
 */
public interface VersyConstants {

    /** Maximum length of a category description */
    public static final int CATEGORY_DESCRIPTION_CHAR_LIMIT = 140;
    /**
     * Fixed caps for the title text and for the shortest allowed post.
     */
    public static final int ACTIONBAR_MAX_CHARACTERS = 20;
    public static final int MIN_POST_LENGTH = 2;

    /** keys for the span arrays */
    public static final String INT_SPAN_START_ARRAY = "intSpanStartArray";
    /**
     * Start, end and flag arrays are read together by index, so all three must have the same
     * length and order as the span array they describe.
     */
    public static final String INT_SPAN_END_ARRAY = "intSpanEndArray";
    public static final String INT_SPAN_FLAG_ARRAY = "intSpanFlagArray";
    public static final String PARCELABLE_SPAN_ARRAY = "parcelableSpanArray";

    /** defining constants for intent launch flow */
    public static final String INTENT_LAUNCH_FLAG = "intentLaunchFlag";

    /**
     * Extra key that travels with INTENT_LAUNCH_FLAG.
     */
    public static final String INTENT_LAUNCH_ALERT_KEY = "intentLaunchAlertKey";

    /**
     * Stream selector. Only 0 and 1 are defined.
     */
    public static final int VERSY_STREAM = 0;
    public static final int NOTIFICATION_STREAM = 1;

    /** defining the category key */
    public static final String ALL_CATEGORIES_KEY = "allCategoriesKey";
    /**
     * The value 1 also appears in the LAUNCH_, SOFTKEYS_, KEYBOARD_ and dialog groups. It is not
     * interchangeable with them.
     */
    public static final int NAV_NOTIFICATION_ICON = 1;

    /**
     * Each tile layout is a constant. Adding or reordering constants changes their ordinal values.
     */
    public static enum TileType {
        CONVERSATION_LEFT,
        CONVERSATION_RIGHT,
        CONVERSATION_PARENT,
        DM_LEFT,
        DM_RIGHT,
        FEED
    }

    // START - MEDIA TYPES
    public static final String ARG = "arg";
    /**
     * Plain string keys, not MIME types.
     */
    public static final String VIEW = "view";

    public static final String LOCATION = "location";

    public static final String GIF = "gif";

    /**
     * MIME type prefixes end in '/', so a startsWith check on "image/png" matches IMAGE while
     * "png" alone does not. PNG and MP4 are the subtypes only.
     */
    public static final String IMAGE = "image/";
    public static final String PNG = "png";

    public static final String TEXT = "text/";

    public static final String VIDEO = "video/";
    public static final String MP4 = "mp4";

    // END - MEDIA TYPES

    // codes to identify the request and response in onActivityResult
    public static final int PROFILE_ACTIVITY_REQUEST_ID = 101;
    /**
     * Request codes must be unique among results delivered to the same onActivityResult. A
     * Fragment-started request must fit in the lower 16 bits, which all of these do.
     */
    public static final int POST_CONTENT_ACTIVITY_REQUEST_ID = 201;
    public static final int SELECT_MEDIA_REQUEST_ID = 301;
    public static final int SELECT_LOCATION_REQUEST_ID = 401;
    public static final int CATEGORY_EDIT_ACTIVITY_REQUEST_ID = 501;
    /**
     * 50 breaks the x01 pattern of the other codes. It stays distinct only as long as no new code
     * reuses 50.
     */
    public static final int PRIVATE_LIST_REQUEST_ID = 50;
    public static final int CREATE_COMMUNITY_REQUEST_ID = 601;
    public static final int SELECT_COMMUNITY_REQUEST_ID = 701;

    /**
     * Extra key, separate from the GIF subtype string.
     */
    public static final String IS_GIF = "is_gif";

    // START - SENDING OBJECT ARRAYLIST<OBJECT> AS EXTRA TO INTENTS
    public static final String EXISTING_NEW_COMMUNITIES = "existingNewCommunities";
    // END - SENDING OBJECT ARRAYLIST<OBJECT> AS EXTRA TO INTENTS

    // START - PICTURE AND SHARE TYPES
    public static final int AVATAR_IMAGE = 1;
    /**
     * Avatar and background are picture types 1 and 2. Shared text and image reuse 1 and 2 in
     * their own namespace.
     */
    public static final int BACKGROUND_IMAGE = 2;
    public static final int SHARED_TEXT = 1;
    public static final int SHARED_IMAGE = 2;
    // END - PICTURE AND SHARE TYPES

    // START - MEDIA HOLDER TYPES
    public static final int HOLDER_TYPE_CAMERA_PREVIEW = 11;
    /**
     * Holder types start at 11 so they stay distinct from the small values used elsewhere.
     */
    public static final int HOLDER_TYPE_IMAGE_GALLERY_SELECT = 12;
    public static final int HOLDER_TYPE_GALLERY_PREVIEW = 13;
    public static final int HOLDER_TYPE_VIDEO_GALLERY_SELECT = 14;
    // END - MEDIA HOLDER TYPES

    // START - SENDING OBJECT AS EXTRA TO INTENTS - DO NOT PASS PARCELABLES AS THEY ARE TOO BIG
    public static final String SHARED_TYPE = "sharedType";
    /**
     * Extra keys for the intent extras listed in this block.
     */
    public static final String SHARED_URI = "sharedUri";
    public static final String IMAGE_URL = "image_url";
    public static final String OFFSET = "offset";
    public static final String PIC_TYPE = "picType";
    public static final String IMEDIA = "iMedia";
    public static final String POSITION = "position";
    public static final String START = "start";
    // END - SENDING OBJECT AS EXTRA TO INTENTS - DO NOT PASS PARCELABLES AS THEY ARE TOO BIG

    public static final String PRIVATE_CHAT_MANAGE = "privateChatManage";
    public static final String USERNAME_TO_ID_MAP = "userNameToIdMap";
    /**
     * The key string is snake_case, unlike its constant name, so look it up by constant rather
     * than by a guessed literal.
     */
    public static final String PRIVATE_CHAT_MAP = "private_hash";
    public static final String OBJECT_ID = "objectId";
    public static final String RECIPIENTS_LIST = "recipientsList";
    public static final String IUSER_CATEGORY = "iUserCategory";
    public static final String IUSER_CATEGORY_LIST = "iUserCategoryList";
    public static final String IS_CREATE_NOW = "isCreateNow";

    public static final String ICATEGORY = "iCategory";
    public static final String NEW_CATEGORY_LIST = "newCategoryList";
    public static final String NEW_CATEGORY_MAP = "newCategoryMap";
    public static final String CATEGORY_IDS = "categoryIds";
    public static final String CATEGORY_ID = "categoryId";

    // START - FOR ANALYTICS
    public static final String CAMPAIGN_ID = "campaignId";
    // END - FOR ANALYTICS

    // START - FOR POST CONTENT ACTIVITY
    public static final String FROM_POST_ACTIVITY = "fromPostActivity";
    /**
     * Extra key that carries a height value.
     */
    public static final String USER_TAGGING_FRAGMENT_HEIGHT = "userTaggingFragmentHeight";
    // END - FOR POST CONTENT ACTIVITY

    public static final String CONVERSATION_REPLY_TEXT = "conversationReplyText";

    public static final String QUICK_POST_TEXT = "quickPostText";

    public static final String QUERY = "query";

    public static final String CONTENT_ID = "contentId";

    public static final String PROPERTIES = "properties";

    public static final String RELATIVE_PLACE_STR = "relativePlaceStr";

    /**
     * Capitalised type labels. Any comparison against them must match case exactly.
     */
    public static final String RELATIVE_PLACE_TYPE_PRECISE = "Precise";
    public static final String RELATIVE_PLACE_TYPE_POINT = "Point";

    /**
     * The numbers are not contiguous: 2 is unused and LAUNCH_DM is 8. Check for unused values
     * before adding a new one.
     */
    public static final int LAUNCH_CONVERSATION = 1;
    public static final int LAUNCH_DM = 8;
    public static final int LAUNCH_NOTIFICATIONS = 3;
    public static final int LAUNCH_SEARCH = 4;
    public static final int LAUNCH_CAMPAIGN = 5;
    public static final int LAUNCH_CATEGORY = 6;
    public static final int LAUNCH_CATEGORY_VIEW_PAGER = 7;

    // START - AUDIO
    public static final String AUDIO = "audio/";
    // END - AUDIO

    public static final int SOFTKEYS_SHOWN = 1;
    /**
     * SOFTKEYS_ and KEYBOARD_ states use the same 1 and 2 but describe separate things.
     */
    public static final int SOFTKEYS_HIDDEN = 2;

    public static final int KEYBOARD_SHOWN = 1;
    public static final int KEYBOARD_HIDDEN = 2;

    // START - DIALOG TYPE
    public static final int VERSY_FORCE_UPDATE_DIALOG = 1;
    /**
     * Dialog type codes, 1 to 3.
     */
    public static final int VERSY_SERVER_MAINTENCE_DIALOG = 2;
    public static final int VERSY_ACCOUNT_SUSPENDED_DIALOG = 3;
    // END - DIALOG TYPE

    // START - LAUNCH TYPE
    public static final int SETTINGS_ACTIVITY = 2;
    /**
     * Launch type codes. There is no value 1 in this group.
     */
    public static final int LOGOUT_ACTIVITY = 3;
    // END - LAUNCH TYPE

    public static final String PARENT_ID = "parentId";

    // START - CONSTANTS
    public static final int SECOND_MILLIS = 1000;
    /**
     * 60 * 1000 = 60,000. HOUR_MILLIS = 3,600,000, which is still well within int range.
     */
    public static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final int MINUTES_IN_HR = 60;
    /**
     * 24 * 60 = 1,440 minutes in a day, and 7 * 1,440 = 10,080 minutes in a week.
     */
    public static final int MINUTES_IN_DAY = 24 * MINUTES_IN_HR;
    public static final int MINUTES_IN_WEEK = 7 * MINUTES_IN_DAY;
    // END - CONSTANTS

    // START - FOR AUTOCOMPLETE TEXTVIEW
    public static final String SEARCH_STRING = "searchString";

    public static final String USER_NAME = "userName";

    public static final String USER_ID = "userId";

    public static final String DID_ORIGINATE_FROM_SIGN_IN = "didOriginateFromSignIn";

    public static final String UPLOAD_MEDIA = "uploadMedia";
    // END - FOR AUTOCOMPLETE TEXTVIEW

    public static final int REDACT_SHARE = 1;
    /**
     * Redaction target codes, 1 and 2.
     */
    public static final int REDACT_CONTENT = 2;

    public static final int DEFAULT_MAP_ZOOM = 13;

    // SENDING STRING[] AS EXTRA TO INTENTS
    public static final String ARBITRARY_KEY_TYPE = "type";
    /**
     * Keys for entries inside a String[] extra, not for separate intent extras.
     */
    public static final String ARBITRARY_KEY_CREATOR_ID = "creatorId";
}
