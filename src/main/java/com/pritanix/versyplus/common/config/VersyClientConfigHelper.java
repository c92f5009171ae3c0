/*
 * Holds the client configuration as two maps: string values parsed from a JSON string kept in
 * preferences, and a caller-supplied map of typed defaults. It exposes one getter per known key.
 * Each getter looks in the loaded map first and falls back to the default map when the key is
 * absent or its text cannot be used. Frequency values given in seconds or minutes are converted to
 * milliseconds. getInstance(Map) must run once before getInstance() is usable. Its constructor
 * loads the stored map through refresh(), which callers may call again later to pick up a newer
 * stored string.
 */
package com.pritanix.versyplus.common.config;

import android.text.TextUtils;

import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.util.PreferenceUtils;

import io.swagger.client.model.StringMapWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A single shared instance is kept in the static field below. Every getter reads the current
 * clientConfig map on each call, so a refresh() between two calls can change what the same getter
 * returns.
 */
public final class VersyClientConfigHelper {
	/**
	 * Key strings looked up identically in the loaded map and in the default map, so a default map
	 * built by the caller must use these same strings. The suffix on a constant name (SECONDS,
	 * MINUTES or MILLIS) gives the unit of the stored number. The getters multiply SECONDS and
	 * MINUTES values into milliseconds and return MILLIS values unchanged.
	 */
	public static final String IMAGE_RESIZE_ENDPOINT_KEY = "image.resize.endpoint";
	public static final String MAX_CATEGORIES_PER_CONTENT_KEY = "max.categories.per.content";
	public static final String MIN_FIRSTUSE_CATEGORIES_KEY = "min.firstuse.categories";
	public static final String VERSY_STREAM_POLL_FREQUENCY_SECONDS_KEY = "versy.stream.poll.frequency";
	public static final String CONTENT_FEED_POLL_FREQUENCY_SECONDS_KEY = "contentfeed.poll.frequency";
	public static final String DIRECT_MESSAGING_FEED_POLL_FREQUENCY_SECONDS_KEY = "direct.horizon.polling.secs";
	public static final String EXTERNAL_SHARE_CAMPAIGNCODE_FORMAT_KEY = "external.share.campaigncode.format";
	public static final String ALERTS_POLL_FREQUENCY_SECONDS_KEY = "alerts.poll.frequency"; 
	public static final String MIN_REQUIRED_SEARCH_CHARACTERS_KEY = "minimum.required.search.characters";
	public static final String MAX_NUMBER_OF_CATEGORIES_KEY = "maximum.number.of.categories";
	public static final String NUMBER_OF_ITEMS_PER_PAGE_KEY = "number.of.items.per.page";
	public static final String NUMBER_USERS_PER_PAGE_KEY = "number.users.per.page";
	public static final String MIN_PASSWORD_CHARS_KEY = "min.password.chars";
	public static final String VERSY_TERMS_URL_KEY = "versy.terms";
	public static final String VERSY_PRIVACY_URL_KEY = "versy.privacy";
	public static final String MAX_VIDEO_MEGABYTES_KEY = "max.video.megabytes";
	public static final String MAX_IMAGE_MEGABYTES_KEY = "max.image.megabytes";
	public static final String MAX_BOOKMARKS_READ_KEY = "max.bookmarks.read";
	public static final String MAX_MESSAGE_CHAR_LIMIT_KEY = "max.message.character.limit";
	public static final String APPSFLYER_DEV_KEY = "appsflyer.devkey";
	/**
	 * The getter reading this key is getUserCategoriesSummaryDeltaPollFrequencyMillis, and it
	 * treats the stored number as minutes.
	 */
	public static final String VERSY_STREAM_DELTA_POLL_MINUTES_KEY = "versy.content.available.poll.frequency";
	public static final String LOCATION_UPDATE_FREQUENCY_MINUTES_KEY = "location.update.frequency";
	public static final String REPORT_IMPRESSIONS_ENABLED_KEY = "content.viewed.events.enabled";
	public static final String REPORT_IMPRESSIONS_MIN_VISIBLE_MILLIS_KEY = "content.viewed.events.time.on.deck";
	public static final String REPORT_IMPRESSIONS_FLUSH_FREQUENCY_MINUTES_KEY = "content.viewed.events.min.mins.to.flush";
	public static final String REPORT_IMPRESSIONS_FLUSH_MAX_RECORDS_KEY = "content.viewed.events.max.records.to.flush";
	public static final String VERSY_STARS_ICON_ENABLED_KEY = "vstar.icon.enabled";
	public static final String MAX_USER_MENTIONS_PER_MESSAGE_KEY = "max.user.mention.per.message";
	public static final String CHARS_BEFORE_CONNECTED_USER_CALL_KEY = "chars.before.connected.user.call";
	public static final String MAX_USERS_FOLLOWED_KEY = "max.users.followed";
	public static final String USER_CATEGORY_POLLING_SECONDS_KEY = "sidenav.interest.profile.polling.frequency.secs";
	public static final String CATEGORY_SWIPE_DELAY_MILLIS_KEY = "interest.swish.api.delay.millis";
	public static final String MIN_NUMBER_INTERESTS_ON_POST_KEY = "min.number.interests.on.post";
	public static final String INTEREST_STREAM_DEFAULT_ORDER_KEY = "interest.stream.default.order";
	public static final String DIRECT_MESSAGING_USERS_POLL_FREQUENCY_SECONDS_KEY = "direct.notification.polling.secs";
	public static final String DISPLAY_INTEREST_TAGS_KEY = "display.interest.tags";
	public static final String HIDE_POST_CONTENT_TITLE_KEY = "hide.title";

	/**
	 * Multipliers used by the frequency getters. MINUTE_MILLIS is 1000 * 60 = 60000. Both are int,
	 * so every converted result is computed in int arithmetic.
	 */
	public static final int SECOND_MILLIS = 1000;
	public static final int MINUTE_MILLIS = SECOND_MILLIS*60;
	
	/**
	 * Set once by getInstance(Map) and never cleared afterwards; getInstance() throws until it is
	 * set.
	 */
	private static VersyClientConfigHelper instance;

	/**
	 * Typed fallbacks: int getters cast their key's entry to Integer, boolean getters to Boolean
	 * and string getters to String, so each default must be of the matching type. The empty
	 * HashMap here is always replaced by the constructor's argument.
	 */
	private Map<String, Object> defaultClientConfig = new HashMap<String, Object>();
	/**
	 * Values parsed from the stored JSON, all held as strings. It starts empty, so every getter
	 * returns defaults until refresh() replaces it. Replacement swaps the whole map, so a key
	 * missing from a newer stored map reverts to its default rather than keeping the older value.
	 */
	private Map<String,String> clientConfig = new HashMap<String,String>();
	
	/**
	 * Stores the caller's map by reference, then loads the stored values at once, so the instance
	 * already reflects preferences when getInstance(Map) returns.
	 */
	private VersyClientConfigHelper(Map<String, Object> defaultClientConfig) {
		this.defaultClientConfig = defaultClientConfig;
		refresh();
	}

	/**
	 * @return The value of property image.resize.endpoint or the default value if the former is missing or empty.
	 */
	public String getImageResizeEndpoint() {
		// Unlike the number getters this one has no try block. TextUtils.isEmpty treats null and
		// the zero-length string as empty, but a string of spaces is returned as is. If the
		// default map has no entry for the key, null is returned.
		String value;
		
		if (clientConfig.containsKey(IMAGE_RESIZE_ENDPOINT_KEY)) {
			value = clientConfig.get(IMAGE_RESIZE_ENDPOINT_KEY);
			
			if(TextUtils.isEmpty(value)) {
				L.w("Common-Versy", String.format("VersyClientConfigHelper.getImageResizeEndpoint - property is null: %s", IMAGE_RESIZE_ENDPOINT_KEY));
				value = (String) defaultClientConfig.get(IMAGE_RESIZE_ENDPOINT_KEY);
			}
		} else {
			value = (String) defaultClientConfig.get(IMAGE_RESIZE_ENDPOINT_KEY);
		}

		return value;
	}

	public int getMaxCategoriesPerContent() {
		int value;
		
		try {
			// A present key is parsed with Integer.parseInt: "3" gives 3, while "3.0", " 3" or a
			// null value throw NumberFormatException and land in the catch, which returns the
			// default. An absent key skips parsing and unboxes the default directly.
			value = clientConfig.containsKey(MAX_CATEGORIES_PER_CONTENT_KEY) ? Integer.parseInt(clientConfig.get(MAX_CATEGORIES_PER_CONTENT_KEY)) : (Integer) defaultClientConfig.get(MAX_CATEGORIES_PER_CONTENT_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxCategoriesPerContent - an error occurred retrieving %s", MAX_CATEGORIES_PER_CONTENT_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_CATEGORIES_PER_CONTENT_KEY);
		}

		return value;
	}
	
	public int getMinNumberOfCategories() {
		int value;
		
		try {
			// Same lookup order as getMaxCategoriesPerContent. No range check is made, so a
			// parseable stored value wins even when it is zero or negative; a stored "-2" returns
			// -2.
			value = clientConfig.containsKey(MIN_FIRSTUSE_CATEGORIES_KEY) ? Integer.parseInt(clientConfig.get(MIN_FIRSTUSE_CATEGORIES_KEY)) : (Integer) defaultClientConfig.get(MIN_FIRSTUSE_CATEGORIES_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMinNumberOfCategories - an error occurred retrieving %s", MIN_FIRSTUSE_CATEGORIES_KEY), e);
			value = (Integer) defaultClientConfig.get(MIN_FIRSTUSE_CATEGORIES_KEY);
		}

		return value;
	}
	
	public int getVersyStreamPollFrequencyMillis() {
		int value;
		
		try {
			// The seconds value is multiplied in both branches, so a stored "30" gives 30 * 1000 =
			// 30000. The product is int arithmetic, so it stays exact only up to 2147483 seconds.
			value = clientConfig.containsKey(VERSY_STREAM_POLL_FREQUENCY_SECONDS_KEY) ? Integer.parseInt(clientConfig.get(VERSY_STREAM_POLL_FREQUENCY_SECONDS_KEY)) * SECOND_MILLIS : (Integer) defaultClientConfig.get(VERSY_STREAM_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getVersyStreamPollFrequencyMillis - an error occurred retrieving %s", VERSY_STREAM_POLL_FREQUENCY_SECONDS_KEY), e);
			value = (Integer) defaultClientConfig.get(VERSY_STREAM_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		}

		return value;
	}
	
	public int getContentFeedPollFrequencyMillis() {
		int value;
		
		try {
			// Same seconds-to-milliseconds conversion. For example, a default Integer of 60 with
			// no stored key yields 60000.
			value = clientConfig.containsKey(CONTENT_FEED_POLL_FREQUENCY_SECONDS_KEY) ? Integer.parseInt(clientConfig.get(CONTENT_FEED_POLL_FREQUENCY_SECONDS_KEY)) * SECOND_MILLIS : (Integer) defaultClientConfig.get(CONTENT_FEED_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getContentFeedPollFrequencyMillis - an error occurred retrieving %s", CONTENT_FEED_POLL_FREQUENCY_SECONDS_KEY), e);
			value = (Integer) defaultClientConfig.get(CONTENT_FEED_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		}

		return value;
	}
	
	public int getDirectMessagingFeedPollFrequencyMillis() {
		int value;
		try {
			// Reads the key direct.horizon.polling.secs. A stored "" fails parseInt, so the
			// default times 1000 is returned.
			value = clientConfig.containsKey(DIRECT_MESSAGING_FEED_POLL_FREQUENCY_SECONDS_KEY) ? Integer.parseInt(clientConfig.get(DIRECT_MESSAGING_FEED_POLL_FREQUENCY_SECONDS_KEY)) * SECOND_MILLIS : (Integer) defaultClientConfig.get(DIRECT_MESSAGING_FEED_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getDirectMessagingPollFrequencyMillis - an error occurred retrieving %s", DIRECT_MESSAGING_FEED_POLL_FREQUENCY_SECONDS_KEY), e);
			value = (Integer) defaultClientConfig.get(DIRECT_MESSAGING_FEED_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		}
		return value;
	}

	/**
	 * @return The value of property external.share.campaigncode.format or the default value if the former is missing or empty.
	 */
	public String getExternalShareCampaignCodeFormat() {
		String value;
		
		// A stored empty string for this key is treated like a missing key and the default is
		// used. Any other text is returned without checking its content.
		if (clientConfig.containsKey(EXTERNAL_SHARE_CAMPAIGNCODE_FORMAT_KEY)) {
			value = clientConfig.get(EXTERNAL_SHARE_CAMPAIGNCODE_FORMAT_KEY);
			
			if(TextUtils.isEmpty(value)) {
				L.w("Common-Versy", String.format("VersyClientConfigHelper.getExternalShareCampaignCodeFormat - property is null: %s", EXTERNAL_SHARE_CAMPAIGNCODE_FORMAT_KEY));
				value = (String) defaultClientConfig.get(EXTERNAL_SHARE_CAMPAIGNCODE_FORMAT_KEY);
			}
		} else {
			value = (String) defaultClientConfig.get(EXTERNAL_SHARE_CAMPAIGNCODE_FORMAT_KEY);
		}

		return value;
	}

	public int getAlertsPollFrequencyMillis() {
		int value;
		
		try {
			// A stored "15" gives 15000 milliseconds. A malformed value is passed with its
			// exception to L.w, then replaced by the default, which is also converted to
			// milliseconds.
			value = clientConfig.containsKey(ALERTS_POLL_FREQUENCY_SECONDS_KEY) ? Integer.parseInt(clientConfig.get(ALERTS_POLL_FREQUENCY_SECONDS_KEY)) * SECOND_MILLIS : (Integer) defaultClientConfig.get(ALERTS_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getAlertsPollFrequencyMillis - an error occurred retrieving %s", ALERTS_POLL_FREQUENCY_SECONDS_KEY), e);
			value = (Integer) defaultClientConfig.get(ALERTS_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		}

		return value;
	}
	
	public int getMinRequiredSearchCharacters() {
		int value;
		
		try {
			// The stored number is returned untouched, so a stored "0" yields 0 rather than the
			// default.
			value = clientConfig.containsKey(MIN_REQUIRED_SEARCH_CHARACTERS_KEY) ? Integer.parseInt(clientConfig.get(MIN_REQUIRED_SEARCH_CHARACTERS_KEY)) : (Integer) defaultClientConfig.get(MIN_REQUIRED_SEARCH_CHARACTERS_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMinRequiredSearchCharacters - an error occurred retrieving %s", MIN_REQUIRED_SEARCH_CHARACTERS_KEY), e);
			value = (Integer) defaultClientConfig.get(MIN_REQUIRED_SEARCH_CHARACTERS_KEY);
		}

		return value;
	}

	public int getMaxNumberOfCategories() {
		int value;
		
		try {
			// Follows the pattern of getMaxCategoriesPerContent but reads a separate key, so the
			// two limits can hold different numbers.
			value = clientConfig.containsKey(MAX_NUMBER_OF_CATEGORIES_KEY) ? Integer.parseInt(clientConfig.get(MAX_NUMBER_OF_CATEGORIES_KEY)) : (Integer) defaultClientConfig.get(MAX_NUMBER_OF_CATEGORIES_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxNumberOfCategories - an error occurred retrieving %s", MAX_NUMBER_OF_CATEGORIES_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_NUMBER_OF_CATEGORIES_KEY);
		}

		return value;
	}	
	
	public int getNumberOfItemsPerPage() {
		int value;
		
		try {
			// Page size as a plain count. No conversion or bounds are applied, so callers receive
			// exactly what was stored or defaulted.
			value = clientConfig.containsKey(NUMBER_OF_ITEMS_PER_PAGE_KEY) ? Integer.parseInt(clientConfig.get(NUMBER_OF_ITEMS_PER_PAGE_KEY)) : (Integer) defaultClientConfig.get(NUMBER_OF_ITEMS_PER_PAGE_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getNumberOfItemsPerPage - an error occurred retrieving %s", NUMBER_OF_ITEMS_PER_PAGE_KEY), e);
			value = (Integer) defaultClientConfig.get(NUMBER_OF_ITEMS_PER_PAGE_KEY);
		}

		return value;
	}
	
	public int getNumberUsersPerPage() {
		int value;
		
		try {
			// Separate key from the item page size, so user lists and item lists can page
			// differently. An unparseable value returns the default.
			value = clientConfig.containsKey(NUMBER_USERS_PER_PAGE_KEY) ? Integer.parseInt(clientConfig.get(NUMBER_USERS_PER_PAGE_KEY)) : (Integer) defaultClientConfig.get(NUMBER_USERS_PER_PAGE_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getNumberUsersPerPage - an error occurred retrieving %s", NUMBER_USERS_PER_PAGE_KEY), e);
			value = (Integer) defaultClientConfig.get(NUMBER_USERS_PER_PAGE_KEY);
		}

		return value;
	}	
	
	public int getMinPasswordCharacters() {
		int value;
		
		try {
			// A stored value beyond the int range, such as "3000000000", makes parseInt throw, so
			// the default is returned.
			value = clientConfig.containsKey(MIN_PASSWORD_CHARS_KEY) ? Integer.parseInt(clientConfig.get(MIN_PASSWORD_CHARS_KEY)) : (Integer) defaultClientConfig.get(MIN_PASSWORD_CHARS_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMinPasswordCharacters - an error occurred retrieving %s", MIN_PASSWORD_CHARS_KEY), e);
			value = (Integer) defaultClientConfig.get(MIN_PASSWORD_CHARS_KEY);
		}

		return value;
	}	
	
	public String getVersyTermsUrl() {
		String value;
		
		// Same rules as the other string getters: only an absent key, null or zero-length text
		// falls back to the default. Text that is not a well-formed URL is returned unchanged.
		if (clientConfig.containsKey(VERSY_TERMS_URL_KEY)) {
			value = clientConfig.get(VERSY_TERMS_URL_KEY);
			
			if(TextUtils.isEmpty(value)) {
				L.w("Common-Versy", String.format("VersyClientConfigHelper.getVersyTermsUrl - property is null: %s", VERSY_TERMS_URL_KEY));
				value = (String) defaultClientConfig.get(VERSY_TERMS_URL_KEY);
			}
		} else {
			value = (String) defaultClientConfig.get(VERSY_TERMS_URL_KEY);
		}

		return value;
		
	}
	
	public String getVersyPrivacyUrl() {
		String value;
		
		// Each call reads the current clientConfig, so a refresh() between calls can change the
		// URL returned.
		if (clientConfig.containsKey(VERSY_PRIVACY_URL_KEY)) {
			value = clientConfig.get(VERSY_PRIVACY_URL_KEY);
			
			if(TextUtils.isEmpty(value)) {
				L.w("Common-Versy", String.format("VersyClientConfigHelper.getVersyPrivacyUrl - property is null: %s", VERSY_PRIVACY_URL_KEY));
				value = (String) defaultClientConfig.get(VERSY_PRIVACY_URL_KEY);
			}
		} else {
			value = (String) defaultClientConfig.get(VERSY_PRIVACY_URL_KEY);
		}

		return value;
		
	}
	
	public int getMaxVideoMegabytes() {
		int value;
		
		try {
			// A stored "25" is returned as 25. The number is not converted into bytes here, so
			// callers scale it themselves.
			value = clientConfig.containsKey(MAX_VIDEO_MEGABYTES_KEY) ? Integer.parseInt(clientConfig.get(MAX_VIDEO_MEGABYTES_KEY)) : (Integer) defaultClientConfig.get(MAX_VIDEO_MEGABYTES_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxVideoMegabytes - an error occurred retrieving %s", MAX_VIDEO_MEGABYTES_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_VIDEO_MEGABYTES_KEY);
		}

		return value;
	}	
	
	public int getMaxImageMegabytes() {
		int value;
		
		try {
			// Same handling as the video limit but from its own key. A stored "10" returns 10 and
			// a stored "ten" returns the default.
			value = clientConfig.containsKey(MAX_IMAGE_MEGABYTES_KEY) ? Integer.parseInt(clientConfig.get(MAX_IMAGE_MEGABYTES_KEY)) : (Integer) defaultClientConfig.get(MAX_IMAGE_MEGABYTES_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxImageMegabytes - an error occurred retrieving %s", MAX_IMAGE_MEGABYTES_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_IMAGE_MEGABYTES_KEY);
		}

		return value;
	}	
	
	public int getMaxBookmarksRead() {
		int value;
		
		try {
			// Plain count parsed from text, with the default used when the key is absent or the
			// text is not an integer.
			value = clientConfig.containsKey(MAX_BOOKMARKS_READ_KEY) ? Integer.parseInt(clientConfig.get(MAX_BOOKMARKS_READ_KEY)) : (Integer) defaultClientConfig.get(MAX_BOOKMARKS_READ_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxBookmarksRead - an error occurred retrieving %s", MAX_BOOKMARKS_READ_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_BOOKMARKS_READ_KEY);
		}

		return value;
	}	
	
	public int getMaxMessageCharLimit() {
		int value;
		
		try {
			// The stored text must be a bare integer. For example, "280" returns 280, while "280
			// chars" throws inside parseInt and the default is used.
			value = clientConfig.containsKey(MAX_MESSAGE_CHAR_LIMIT_KEY) ? Integer.parseInt(clientConfig.get(MAX_MESSAGE_CHAR_LIMIT_KEY)) : (Integer) defaultClientConfig.get(MAX_MESSAGE_CHAR_LIMIT_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxMessageCharLimit - an error occurred retrieving %s", MAX_MESSAGE_CHAR_LIMIT_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_MESSAGE_CHAR_LIMIT_KEY);
		}

		return value;
	}
	
	public String getAppsflyerDevKey() {
		String value;
		
		// Returns the stored string when it is non-empty. The default entry must be a String,
		// because the cast sits outside any try block.
		if (clientConfig.containsKey(APPSFLYER_DEV_KEY)) {
			value = clientConfig.get(APPSFLYER_DEV_KEY);
			
			if(TextUtils.isEmpty(value)) {
				L.w("Common-Versy", String.format("VersyClientConfigHelper.getAppsflyerDevKey - property is null: %s", APPSFLYER_DEV_KEY));
				value = (String) defaultClientConfig.get(APPSFLYER_DEV_KEY);
			}
		} else {
			value = (String) defaultClientConfig.get(APPSFLYER_DEV_KEY);
		}

		return value;
	}	
	
	public int getUserCategoriesSummaryDeltaPollFrequencyMillis() {
		int value;
		
		try {
			// Minutes to milliseconds: a stored "5" gives 5 * 60000 = 300000. The int product
			// stays exact only up to 35791 minutes.
			value = clientConfig.containsKey(VERSY_STREAM_DELTA_POLL_MINUTES_KEY) ? Integer.parseInt(clientConfig.get(VERSY_STREAM_DELTA_POLL_MINUTES_KEY)) * MINUTE_MILLIS : (Integer) defaultClientConfig.get(VERSY_STREAM_DELTA_POLL_MINUTES_KEY) * MINUTE_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getUserCategoriesSummaryDeltaPollFrequencyMillis - an error occurred retrieving %s", VERSY_STREAM_DELTA_POLL_MINUTES_KEY), e);
			value = (Integer) defaultClientConfig.get(VERSY_STREAM_DELTA_POLL_MINUTES_KEY) * MINUTE_MILLIS;
		}

		return value;
	}	

	public int getLocationUpdateFrequencyMillis() {
		int value;
		
		try {
			// Same minutes conversion as the delta poll getter. A default of 10 with no stored key
			// gives 600000.
			value = clientConfig.containsKey(LOCATION_UPDATE_FREQUENCY_MINUTES_KEY) ? Integer.parseInt(clientConfig.get(LOCATION_UPDATE_FREQUENCY_MINUTES_KEY)) * MINUTE_MILLIS : (Integer) defaultClientConfig.get(LOCATION_UPDATE_FREQUENCY_MINUTES_KEY) * MINUTE_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getLocationUpdateFrequencyMillis - an error occurred retrieving %s", LOCATION_UPDATE_FREQUENCY_MINUTES_KEY), e);
			value = (Integer) defaultClientConfig.get(LOCATION_UPDATE_FREQUENCY_MINUTES_KEY) * MINUTE_MILLIS;
		}

		return value;
	}
	
	public boolean isReportImpressionsEnabled() {
		boolean value;
		
		try {
			// Boolean.parseBoolean never throws. It gives true only for "true" in any letter case
			// and false for anything else, including null, "yes" or "1". So a present but
			// malformed value yields false instead of the default; the default is used when the
			// key is absent.
			value = clientConfig.containsKey(REPORT_IMPRESSIONS_ENABLED_KEY) ? Boolean.parseBoolean(clientConfig.get(REPORT_IMPRESSIONS_ENABLED_KEY)) : (Boolean) defaultClientConfig.get(REPORT_IMPRESSIONS_ENABLED_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.isReportImpressionsEnabled - an error occurred retrieving %s", REPORT_IMPRESSIONS_ENABLED_KEY), e);
			value = (Boolean) defaultClientConfig.get(REPORT_IMPRESSIONS_ENABLED_KEY);
		}

		return value;
	}
	
	public int getReportImpressionsMinVisibleMillis() {
		int value;
		
		try {
			// Already in milliseconds, so the value is returned without multiplying; a stored
			// "1500" returns 1500.
			value = clientConfig.containsKey(REPORT_IMPRESSIONS_MIN_VISIBLE_MILLIS_KEY) ? Integer.parseInt(clientConfig.get(REPORT_IMPRESSIONS_MIN_VISIBLE_MILLIS_KEY)) : (Integer) defaultClientConfig.get(REPORT_IMPRESSIONS_MIN_VISIBLE_MILLIS_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getReportImpressionsMinVisibleMillis - an error occurred retrieving %s", REPORT_IMPRESSIONS_MIN_VISIBLE_MILLIS_KEY), e);
			value = (Integer) defaultClientConfig.get(REPORT_IMPRESSIONS_MIN_VISIBLE_MILLIS_KEY);
		}

		return value;
	}

	public int getReportImpressionsFlushFrequencyMillis() {
		int value;
		
		try {
			// Minutes again: a stored "2" becomes 2 * 60000 = 120000.
			value = clientConfig.containsKey(REPORT_IMPRESSIONS_FLUSH_FREQUENCY_MINUTES_KEY) ? Integer.parseInt(clientConfig.get(REPORT_IMPRESSIONS_FLUSH_FREQUENCY_MINUTES_KEY)) * MINUTE_MILLIS : (Integer) defaultClientConfig.get(REPORT_IMPRESSIONS_FLUSH_FREQUENCY_MINUTES_KEY) * MINUTE_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getReportImpressionsFlushFrequencyMillis - an error occurred retrieving %s", REPORT_IMPRESSIONS_FLUSH_FREQUENCY_MINUTES_KEY), e);
			value = (Integer) defaultClientConfig.get(REPORT_IMPRESSIONS_FLUSH_FREQUENCY_MINUTES_KEY) * MINUTE_MILLIS;
		}

		return value;
	}
	
	public int getReportImpressionsFlushMaxRecords() {
		int value;
		
		try {
			// A count of records, returned as parsed with no unit conversion.
			value = clientConfig.containsKey(REPORT_IMPRESSIONS_FLUSH_MAX_RECORDS_KEY) ? Integer.parseInt(clientConfig.get(REPORT_IMPRESSIONS_FLUSH_MAX_RECORDS_KEY)) : (Integer) defaultClientConfig.get(REPORT_IMPRESSIONS_FLUSH_MAX_RECORDS_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getReportImpressionsFlushMaxRecords - an error occurred retrieving %s", REPORT_IMPRESSIONS_FLUSH_MAX_RECORDS_KEY), e);
			value = (Integer) defaultClientConfig.get(REPORT_IMPRESSIONS_FLUSH_MAX_RECORDS_KEY);
		}

		return value;
	}
	
	public boolean isVersyStarsIconEnabled() {
		boolean value;
		
		try {
			// Same parseBoolean rule: a stored "TRUE" turns the flag on, while a stored "on" turns
			// it off even when the default is true.
			value = clientConfig.containsKey(VERSY_STARS_ICON_ENABLED_KEY) ? Boolean.parseBoolean(clientConfig.get(VERSY_STARS_ICON_ENABLED_KEY)) : (Boolean) defaultClientConfig.get(VERSY_STARS_ICON_ENABLED_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.isVersyStarsIconEnabled - an error occurred retrieving %s", VERSY_STARS_ICON_ENABLED_KEY), e);
			value = (Boolean) defaultClientConfig.get(VERSY_STARS_ICON_ENABLED_KEY);
		}

		return value;
	}
	
	public int getMaxUserMentionsPerMessage() {
		int value;
		
		try {
			// A stored "5" returns 5; non-integer text returns the default entry for this key.
			value = clientConfig.containsKey(MAX_USER_MENTIONS_PER_MESSAGE_KEY) ? Integer.parseInt(clientConfig.get(MAX_USER_MENTIONS_PER_MESSAGE_KEY)) : (Integer) defaultClientConfig.get(MAX_USER_MENTIONS_PER_MESSAGE_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxUserMentionsPerMessage - an error occurred retrieving %s", MAX_USER_MENTIONS_PER_MESSAGE_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_USER_MENTIONS_PER_MESSAGE_KEY);
		}

		return value;
	}
	
	public int getCharsBeforeConnectedUserCall() {
		int value;
		
		try {
			// A stored "2" returns 2 and a stored "two" returns the default. The value is a count
			// of characters, not a time.
			value = clientConfig.containsKey(CHARS_BEFORE_CONNECTED_USER_CALL_KEY) ? Integer.parseInt(clientConfig.get(CHARS_BEFORE_CONNECTED_USER_CALL_KEY)) : (Integer) defaultClientConfig.get(CHARS_BEFORE_CONNECTED_USER_CALL_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxUserMentionsPerMessage - an error occurred retrieving %s", CHARS_BEFORE_CONNECTED_USER_CALL_KEY), e);
			value = (Integer) defaultClientConfig.get(CHARS_BEFORE_CONNECTED_USER_CALL_KEY);
		}

		return value;
	}
	
	public int getMaxUsersFollowed() {
		int value;
		
		try {
			// Plain count with the usual fallback; no upper or lower bound is enforced here.
			value = clientConfig.containsKey(MAX_USERS_FOLLOWED_KEY) ? Integer.parseInt(clientConfig.get(MAX_USERS_FOLLOWED_KEY)) : (Integer) defaultClientConfig.get(MAX_USERS_FOLLOWED_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMaxUsersFollowed - an error occurred retrieving %s", MAX_USERS_FOLLOWED_KEY), e);
			value = (Integer) defaultClientConfig.get(MAX_USERS_FOLLOWED_KEY);
		}

		return value;
	}
	
	public int getUserCategoryPollingFrequencyMillis() {
		int value;
		
		try {
			// Seconds converted to milliseconds, so a stored "45" becomes 45000.
			value = clientConfig.containsKey(USER_CATEGORY_POLLING_SECONDS_KEY) ? Integer.parseInt(clientConfig.get(USER_CATEGORY_POLLING_SECONDS_KEY)) * SECOND_MILLIS : (Integer) defaultClientConfig.get(USER_CATEGORY_POLLING_SECONDS_KEY) * SECOND_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getUserCategoryPollingFrequencyMillis - an error occurred retrieving %s", USER_CATEGORY_POLLING_SECONDS_KEY), e);
			value = (Integer) defaultClientConfig.get(USER_CATEGORY_POLLING_SECONDS_KEY) * SECOND_MILLIS;
		}

		return value;
	}
	
	public int getCategorySwipeDelayMillis() {
		int value;
		
		try {
			// Already in milliseconds and returned as is; a stored "300" returns 300.
			value = clientConfig.containsKey(CATEGORY_SWIPE_DELAY_MILLIS_KEY) ? Integer.parseInt(clientConfig.get(CATEGORY_SWIPE_DELAY_MILLIS_KEY)) : (Integer) defaultClientConfig.get(CATEGORY_SWIPE_DELAY_MILLIS_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getCategorySwipeDelayMillis - an error occurred retrieving %s", CATEGORY_SWIPE_DELAY_MILLIS_KEY), e);
			value = (Integer) defaultClientConfig.get(CATEGORY_SWIPE_DELAY_MILLIS_KEY);
		}

		return value;
	}


	public int getMinInterestsOnPost() {
		int value;
		
		try {
			// Count parsed from text. Zero and negative numbers are returned unchanged, since only
			// parse failures trigger the default.
			value = clientConfig.containsKey(MIN_NUMBER_INTERESTS_ON_POST_KEY) ? Integer.parseInt(clientConfig.get(MIN_NUMBER_INTERESTS_ON_POST_KEY)) : (Integer) defaultClientConfig.get(MIN_NUMBER_INTERESTS_ON_POST_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getMinInterestsOnPost - an error occurred retrieving %s", MIN_NUMBER_INTERESTS_ON_POST_KEY), e);
			value = (Integer) defaultClientConfig.get(MIN_NUMBER_INTERESTS_ON_POST_KEY);
		}

		return value;
	}
	
	public String getInterestStreamDefaultOrderKey() {
		String value;
		
		// Returns the order name as stored. It is not compared against any known set of orders
		// here, so unexpected text reaches the caller unchanged.
		if (clientConfig.containsKey(INTEREST_STREAM_DEFAULT_ORDER_KEY)) {
			value = clientConfig.get(INTEREST_STREAM_DEFAULT_ORDER_KEY);
			
			if(TextUtils.isEmpty(value)) {
				L.w("Common-Versy", String.format("VersyClientConfigHelper.getInterestStreamDefaultOrderKey - property is null: %s", INTEREST_STREAM_DEFAULT_ORDER_KEY));
				value = (String) defaultClientConfig.get(INTEREST_STREAM_DEFAULT_ORDER_KEY);
			}
		} else {
			value = (String) defaultClientConfig.get(INTEREST_STREAM_DEFAULT_ORDER_KEY);
		}

		return value;
	}
	
	public int getDirectMessagingUsersPollFrequencyMillis() {
		int value;

		try {
			// Reads direct.notification.polling.secs, a different key from the feed poll getter,
			// though both multiply by SECOND_MILLIS; a stored "20" gives 20000.
			value = clientConfig.containsKey(DIRECT_MESSAGING_USERS_POLL_FREQUENCY_SECONDS_KEY) ? Integer.parseInt(clientConfig.get(DIRECT_MESSAGING_USERS_POLL_FREQUENCY_SECONDS_KEY)) * SECOND_MILLIS : (Integer) defaultClientConfig.get(DIRECT_MESSAGING_USERS_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.getDirectMessagingUsersPollFrequencyMillis - an error occurred retrieving %s", DIRECT_MESSAGING_USERS_POLL_FREQUENCY_SECONDS_KEY), e);
			value = (Integer) defaultClientConfig.get(DIRECT_MESSAGING_USERS_POLL_FREQUENCY_SECONDS_KEY) * SECOND_MILLIS;
		}
		return value;
	}
	
	public boolean isDisplayInterestTagsEnabled() {
		boolean value;
		
		try {
			// A stored "false" or any text other than "true" disables the tags even if the default
			// is true.
			value = clientConfig.containsKey(DISPLAY_INTEREST_TAGS_KEY) ? Boolean.parseBoolean(clientConfig.get(DISPLAY_INTEREST_TAGS_KEY)) : (Boolean) defaultClientConfig.get(DISPLAY_INTEREST_TAGS_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.isDisplayInterestTagsEnabled - an error occurred retrieving %s", DISPLAY_INTEREST_TAGS_KEY), e);
			value = (Boolean) defaultClientConfig.get(DISPLAY_INTEREST_TAGS_KEY);
		}

		return value;
	}
	
	public boolean isHidePostContentTitle() {
		boolean value;
		
		try {
			// Same boolean handling. With no stored key the Boolean default is unboxed, so it must
			// be present and of type Boolean.
			value = clientConfig.containsKey(HIDE_POST_CONTENT_TITLE_KEY) ? Boolean.parseBoolean(clientConfig.get(HIDE_POST_CONTENT_TITLE_KEY)) : (Boolean) defaultClientConfig.get(HIDE_POST_CONTENT_TITLE_KEY);
		} catch (Exception e) {
			L.w("Common-Versy", String.format("VersyClientConfigHelper.isHidePostContentTitle - an error occurred retrieving %s", HIDE_POST_CONTENT_TITLE_KEY), e);
			value = (Boolean) defaultClientConfig.get(HIDE_POST_CONTENT_TITLE_KEY);
		}

		return value;
	}

/////////////////////////////////////////////////////////////////////////////////////
//  Utility / Refresh methods
/////////////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Reload clientconfig from Preferences store, in the case that it has been updated.
	 */
	public void refresh() {
		// A null stored string leaves the current map untouched, so earlier loaded values or the
		// empty start map remain in use.
		String clientConfigPrefValue = PreferenceUtils.getClientConfigMap();

		if (clientConfigPrefValue != null) {
			try {
				// Any parse failure, including malformed JSON, is caught below, and the previously
				// loaded map stays in effect.
				StringMapWrapper stringMapWrapper = JSONUtils.jsonToObject(clientConfigPrefValue,StringMapWrapper.class);
				
				Map<String,String> newClientConfig = stringMapWrapper.getMap();
				// A wrapper with a null map is ignored for the same reason. A non-null empty map
				// does replace the current values, after which isEmpty() returns true.
				if (newClientConfig != null) {
					clientConfig = newClientConfig;
				}
			} catch (Exception e) {
				L.e("Common-Versy", "VersyClientConfigHelper.refresh - an error occurred retrieving stored client config", e);
			}
		}
	}
	
	/**
	 * True when no stored values are loaded; every getter then returns only defaults.
	 */
	public boolean isEmpty() {
		return (this.clientConfig.size() == 0);
	}
	
	@Override
	public String toString() {
		// Calls every getter, so the text shows the current values after fallback and conversion.
		// Any bad stored value triggers the same L.w calls the getter makes on its own.
		return "VersyClientConfigHelper{" + 
				"getImageResizeEndpoint()=" + getImageResizeEndpoint() +
				",getMaxCategoriesPerContent()=" + getMaxCategoriesPerContent() +
				",getMinNumberOfCategories()=" + getMinNumberOfCategories() +
				",getVersyStreamPollFrequencyMillis()=" + getVersyStreamPollFrequencyMillis() +
				",getContentFeedPollFrequencyMillis()=" + getContentFeedPollFrequencyMillis() +
				",getDirectMessagingFeedPollFrequencyMillis()=" + getDirectMessagingFeedPollFrequencyMillis() +
				",getExternalShareCampaignCodeFormat()=" + getExternalShareCampaignCodeFormat() +
				",getAlertsPollFrequencyMillis()=" + getAlertsPollFrequencyMillis() +
				",getMinRequiredSearchCharacters()=" + getMinRequiredSearchCharacters() +
				",getMaxNumberOfCategories()=" + getMaxNumberOfCategories() +
				",getNumberOfItemsPerPage()=" + getNumberOfItemsPerPage() +
				",getNumberUsersPerPage()=" + getNumberUsersPerPage() +
				",getMinPasswordCharacters()=" + getMinPasswordCharacters() +
				",getVersyTermsUrl()=" + getVersyTermsUrl() +
				",getVersyPrivacyUrl()=" + getVersyPrivacyUrl() +
				",getMaxVideoMegabytes()=" + getMaxVideoMegabytes() +
				",getMaxImageMegabytes()=" + getMaxImageMegabytes() +
				",getMaxBookmarksRead()=" + getMaxBookmarksRead() +
				",getMaxMessageCharLimit()=" + getMaxMessageCharLimit() +
				",getAppsflyerDevKey()=" + getAppsflyerDevKey() +
				",getUserCategoriesSummaryDeltaPollFrequencyMillis()=" + getUserCategoriesSummaryDeltaPollFrequencyMillis() +
				",getLocationUpdateFrequencyMillis()=" + getLocationUpdateFrequencyMillis() +
				",isReportImpressionsEnabled()=" + isReportImpressionsEnabled() +
				",getReportImpressionsMinVisibleMillis()=" + getReportImpressionsMinVisibleMillis() +
				",getReportImpressionsFlushFrequencyMillis()=" + getReportImpressionsFlushFrequencyMillis() +
				",getReportImpressionsFlushMaxRecords()=" + getReportImpressionsFlushMaxRecords() +
				",isVersyStarsIconEnabled()=" + isVersyStarsIconEnabled() +
				",getMaxUserMentionsPerMessage()=" + getMaxUserMentionsPerMessage() +
				",getCharsBeforeConnectedUserCall()=" + getCharsBeforeConnectedUserCall() +
				",getMaxUsersFollowed()=" + getMaxUsersFollowed() +
				",getUserCategoryPollingFrequencyMillis()=" + getUserCategoryPollingFrequencyMillis() +
				",getCategorySwipeDelayMillis()=" + getCategorySwipeDelayMillis() +
				",getMinInterestsOnPost()=" + getMinInterestsOnPost() +
				",getInterestStreamDefaultOrderKey()=" + getInterestStreamDefaultOrderKey() +
				",getDirectMessagingUsersPollFrequencyMillis()=" + getDirectMessagingUsersPollFrequencyMillis() +
				",isDisplayInterestTagsEnabled()=" + isDisplayInterestTagsEnabled() +
				",isHidePostContentTitle()=" + isHidePostContentTitle() +
				'}';
	}
	
	/**
	 * Get the current instance of VersyClientConfigHelper.
	 * 
	 * @return The current instance of VersyClientConfigHelper.
	 */
	public synchronized static VersyClientConfigHelper getInstance() {
		// Without an earlier getInstance(Map) call this throws IllegalStateException rather than
		// building an instance that has no defaults.
		if (instance == null) {
			// This method shouldn't be called without the instance being initialised with default properties.
			throw new IllegalStateException("VersyClientConfigHelper has not yet been initialised with the default client config");
		}

		return instance;
	}
	
	public synchronized static VersyClientConfigHelper getInstance(Map<String, Object> defaultClientConfig) {
		// Only the first call constructs the instance; later calls return it and ignore their
		// argument, so the defaults passed first are the ones kept. Both getInstance methods
		// synchronize on the class, so two concurrent first calls cannot build two instances.
		if (instance == null) { 
			instance = new VersyClientConfigHelper(defaultClientConfig);
		}

		return instance;
	}
}
