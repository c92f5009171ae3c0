/*
 * Application subclass that does one-time process startup and keeps process-wide static state.
 * onCreate sets up Fabric with Twitter, adding Crashlytics outside debug builds. It then builds a
 * bootstrap map and a default client config map from resources and hands both to ServiceManager.
 * After that it clears cached media and legacy data, registers a Glide loader for video thumbnails
 * and registers itself for activity lifecycle callbacks. The splash screen and location permission
 * flags live only in static fields, so they start false in every new process. Pausing MainActivity
 * sends a local broadcast that other components can listen for.
 */
package com.pritanix.versyplus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.pritanix.core.common.file.FileUtils;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.util.LegacyUtils;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.service.ServiceVersyApplication;
import com.pritanix.versyplus.video.VideoThumbnail;
import com.pritanix.versyplus.video.VideoThumbnailLoader;
import com.squareup.leakcanary.RefWatcher;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own lifecycle listener in onCreate, so the callbacks below see every
 * activity in the process, not only MainActivity.
 */
public class VersyApplication extends ServiceVersyApplication 
	implements Application.ActivityLifecycleCallbacks {
	
	/** Intent we send out when the main activity has been paused */
	public static final String ACTIVITY_PAUSED_INTENT = "com.pritanix.versyplus.APP_PAUSED";
		
	// Splash screen flag
	private static boolean hasShownSplashScreen = false;
	
	/**
	 * Not persisted: both location flags start false in each new process and change only through
	 * the setters below.
	 */
	private static boolean hasLocationPermissions = false;
	private static boolean hasCheckedLocationPermissions = false;
	
	/** App start time in milliseconds */
	private static long startTimeMillis;
	
	private RefWatcher refWatcher;

	@Override
	public void onCreate() {

		super.onCreate();
		L.i("App-Versy", "VersyApplication.onCreate...");
		
		// Recorded once per process here, and getUpTime measures from this value; before onCreate
		// runs the field is 0, so getUpTime would return the current epoch time.
		startTimeMillis = System.currentTimeMillis();

		// Twitter SDK
		// Set up Twitter
		TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_consumer_key),
				getString(R.string.twitter_consumer_secret));

		// Debug builds register only the Twitter kit, while other builds also register Crashlytics
		// for crash reporting.
		if(! VersyApplicationUtils.isDebugBuild()) {
			Fabric.with(this, new Crashlytics(), new Twitter(authConfig));
		} else {
			Fabric.with(this, new Twitter(authConfig));
		}
				
		// Get the bootstrap config
		Map<String, String> bootstrapConfig = getBootstrapConfig();
		// Values are a mix of Strings, Integers and Booleans read from resources, hence Object as
		// the value type.
		Map<String, Object> defaultClientConfig = getDefaultClientConfig();
		
		// initialize service manager which will kick off the bootstrap process
		ServiceManager.getInstance(bootstrapConfig, defaultClientConfig);

		// delete any cached media files
		FileUtils.deleteCachedFiles();
		
		// delete the legacy data if necessary
		if (!PreferenceUtils.isLegacyDataDeleted()) {		
			// Runs only while the preference reports legacy data as not yet deleted.
			LegacyUtils.deleteLegacyData(this);			
		}
		
		// video tiles load their thumbnails from a frame of the video
		Glide.get(this).register(VideoThumbnail.class, InputStream.class, new VideoThumbnailLoader.Factory());

		// track activity lifecycle events
		this.registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Builds the three bootstrap entries (stack id, secure and unsecure API endpoints) from string
	 * resources; the key names are the lookup contract for whoever reads the map, so renaming one
	 * here breaks that lookup.
	 */
	private Map<String, String> getBootstrapConfig() {

		Map<String, String> bootstrapConfig = new HashMap<String, String>();
		bootstrapConfig.put("stackIdKey", getString(R.string.stack_id));
		bootstrapConfig.put("secureApiEndpointKey", getString(R.string.secure_api_endpoint));
		bootstrapConfig.put("unsecureApiEndpointKey", getString(R.string.unsecure_api_endpoint));

		// Logs the stack id and the full map, including endpoints, at info level on every process
		// start.
		L.i("App-Versy", "VersyApplication.getBootstrapConfig - bootstrap stack id: " + getString(R.string.stack_id));
		L.i("App-Versy", "VersyApplication.getBootstrapConfig - bootstrap config: " + bootstrapConfig);

		return bootstrapConfig;
	}

	/**
	 * Collects default client settings from resources under dotted keys, passed to ServiceManager
	 * together with the bootstrap config; changing a default means editing the resource value, not
	 * this method.
	 */
	private Map<String, Object> getDefaultClientConfig() {

		Map<String, Object> defaultClientConfig = new HashMap<String, Object>();
		defaultClientConfig.put("image.resize.endpoint", getString(R.string.image_resize_endpoint));
		// getInteger results are autoboxed to Integer and getBoolean results to Boolean, so
		// readers of this map must cast to those wrapper types, not to Long or String.
		defaultClientConfig.put("max.categories.per.content", getResources().getInteger(R.integer.max_categories_per_content));
		defaultClientConfig.put("min.firstuse.categories", getResources().getInteger(R.integer.min_firstuse_categories));
		defaultClientConfig.put("versy.stream.poll.frequency", getResources().getInteger(R.integer.versy_stream_poll_frequency));
		defaultClientConfig.put("contentfeed.poll.frequency", getResources().getInteger(R.integer.contentfeed_poll_frequency));
		defaultClientConfig.put("direct.horizon.polling.secs", getResources().getInteger(R.integer.direct_horizon_polling_secs));			
		defaultClientConfig.put("external.share.campaigncode.format", getString(R.string.external_share_campaigncode_format));
		defaultClientConfig.put("alerts.poll.frequency", getResources().getInteger(R.integer.alerts_poll_frequency));
		defaultClientConfig.put("minimum.required.search.characters", getResources().getInteger(R.integer.minimum_required_search_characters));
		defaultClientConfig.put("maximum.number.of.categories", getResources().getInteger(R.integer.maximum_number_of_categories));
		defaultClientConfig.put("number.of.items.per.page", getResources().getInteger(R.integer.number_of_items_per_page));
		defaultClientConfig.put("number.users.per.page", getResources().getInteger(R.integer.number_users_per_page));
		defaultClientConfig.put("min.password.chars", getResources().getInteger(R.integer.min_password_chars));
		defaultClientConfig.put("versy.terms", getString(R.string.versy_terms));
		defaultClientConfig.put("versy.privacy", getString(R.string.versy_privacy));
		defaultClientConfig.put("max.video.megabytes", getResources().getInteger(R.integer.max_video_megabytes));
		defaultClientConfig.put("max.image.megabytes", getResources().getInteger(R.integer.max_image_megabytes));
		defaultClientConfig.put("max.bookmarks.read", getResources().getInteger(R.integer.max_bookmarks_read));
		defaultClientConfig.put("max.message.character.limit", getResources().getInteger(R.integer.max_message_character_limit));
		defaultClientConfig.put("appsflyer.devkey", getString(R.string.appsflyer_devkey));
		defaultClientConfig.put("versy.content.available.poll.frequency", getResources().getInteger(R.integer.versy_content_available_poll_frequency));
		defaultClientConfig.put("location.update.frequency", getResources().getInteger(R.integer.location_update_frequency));

		// Content-viewed event settings: an on/off Boolean plus timing and batch-size limits read
		// as integers.
		defaultClientConfig.put("content.viewed.events.enabled", getResources().getBoolean(R.bool.content_viewed_events_enabled));
		defaultClientConfig.put("content.viewed.events.time.on.deck", getResources().getInteger(R.integer.content_viewed_events_time_on_deck));
		defaultClientConfig.put("content.viewed.events.min.mins.to.flush", getResources().getInteger(R.integer.content_viewed_events_min_mins_to_flush));
		defaultClientConfig.put("content.viewed.events.max.records.to.flush", getResources().getInteger(R.integer.content_viewed_events_max_records_to_flush));

		defaultClientConfig.put("vstar.icon.enabled", getResources().getBoolean(R.bool.vstar_icon_enabled));			
		defaultClientConfig.put("max.user.mention.per.message", getResources().getInteger(R.integer.max_user_mentions_per_message));			
		defaultClientConfig.put("chars.before.connected.user.call", getResources().getInteger(R.integer.chars_before_connected_user_call));			
		defaultClientConfig.put("max.users.followed", getResources().getInteger(R.integer.max_users_followed));			
		defaultClientConfig.put("sidenav.interest.profile.polling.frequency.secs", getResources().getInteger(R.integer.sidenav_interest_profile_polling_frequency_secs));
		defaultClientConfig.put("interest.swish.api.delay.millis", getResources().getInteger(R.integer.interest_swish_api_delay_millis));
		defaultClientConfig.put("min.number.interests.on.post", getResources().getInteger(R.integer.min_number_interests_on_post));			
		// One of the few String entries among the integers, so consumers must not cast it to
		// Integer.
		defaultClientConfig.put("interest.stream.default.order", getString(R.string.interest_stream_default_order));			
		defaultClientConfig.put("direct.notification.polling.secs", getResources().getInteger(R.integer.direct_notification_polling_secs));
		defaultClientConfig.put("display.interest.tags", getResources().getBoolean(R.bool.display_interest_tags_enabled));
		defaultClientConfig.put("hide.title", getResources().getBoolean(R.bool.hide_title));			
		
		// Logs the whole default map at info level, once per process start.
		L.i("App-Versy", "VersyApplication.getDefaultClientConfig - default client config: " + defaultClientConfig);

		return defaultClientConfig;
	}

	/**
	 * Returns null, so the null check in BaseAppCompatActivity.onDestroy skips watching any
	 * activity.
	 */
	public static RefWatcher getRefWatcher() {
		return null;
	}
	
	/**
	 * Resets UI-related state when the app UI restarts: it clears NavigationHelper first, then
	 * asks ServiceManager to drop the caches it ties to a UI restart. The method is static, so
	 * callers need no Application reference.
	 */
	public static void handleAppUIRestart() {
		
		L.i("App-Versy", "VersyApplication.handleAppUIRestart");
		
		// clear navigation helper
		NavigationHelper navigationHelper = NavigationHelper.getInstance();
		navigationHelper.clear();
		
		// clear certain service manager caches
		ServiceManager serviceManager = ServiceManager.getInstance();
		serviceManager.resetCachesOnAppUIRestart();
	}
	
	/**
	 * Static flag, so the splash screen counts as not shown again after the process is killed.
	 */
	public static boolean hasShownSplashScreen() {
		return hasShownSplashScreen;
	}
	
	public static void setShownSplashScreen(boolean hasShownSplashScreen) {
		VersyApplication.hasShownSplashScreen = hasShownSplashScreen;
	}
	
	/**
	 * Whether or not location permissions have been acquired
	 * @return True if the user has accepted the permission request, false if not
	 */
	public static boolean hasLocationPermissions() {
		return hasLocationPermissions;
	}
	
	/**
	 * Saves the current state of location permissions
	 * @param hasPermissions A value indicating whether or not the user has accepted the permission request
	 */
	public static void setLocationPermissions(boolean hasPermissions) {
		hasLocationPermissions = hasPermissions;
	}
	
	/**
	 * Whether or not location permissions have been checked yet
	 * @return True if they've been checked already, false if haven't
	 */
	public static boolean hasCheckedLocationPermissions() {
		return hasCheckedLocationPermissions;
	}
	
	/**
	 * Sets whether or not location permissions have been checked
	 * @param hasChecked True if location permissions have been checked, false if not
	 */
	public static void setCheckedLocationPermissions(boolean hasChecked) {
		hasCheckedLocationPermissions = hasChecked;
	}
	
	/** 
	 * Get app up time in milliseconds
	 * @return milliseconds elapsed since the application was created
	 */
	public static long getUpTime() {
		// Example: onCreate at 1000 ms and a call at 4500 ms gives 3500. The value is based on
		// wall-clock time, so a system clock change shifts the result.
		return (System.currentTimeMillis() - startTimeMillis);
	}

	// ActivityLifecycleCallbacks
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

	/**
	 * The lifecycle callbacks other than onActivityPaused are empty.
	 */
	@Override
	public void onActivityStarted(Activity activity) { }

	@Override
	public void onActivityResumed(Activity activity) { }

	@Override
	public void onActivityPaused(Activity activity) {
		
		// Only MainActivity's pause is broadcast; other activities pausing send nothing.
		if (activity instanceof MainActivity) {
			// send the pause event
			Intent notifyPauseIntent = new Intent(VersyApplication.ACTIVITY_PAUSED_INTENT);
			// LocalBroadcastManager delivers only within this process, to receivers registered for
			// ACTIVITY_PAUSED_INTENT.
			LocalBroadcastManager.getInstance(this).sendBroadcast(notifyPauseIntent);
		}				
	}

	@Override
	public void onActivityStopped(Activity activity) { }

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) { }

	@Override
	public void onActivityDestroyed(Activity activity) { }
	
	// ActivityLifecycleCallbacks end
}
