/*
 * Common base for the app's activities that ties each screen's lifecycle to app-wide services. The
 * constructor fetches singleton managers, and onCreate builds a Google API client for location.
 * onStart connects that client, starts polling and reporting if they are not running, refreshes
 * data, checks Google Play Services and GCM and sets delta alarms, while onStop disconnects the
 * client. Once connected, the client pushes the last known location into LocationHelper. onResume
 * and onPause flip the application's foreground flag, and helpers cover full-screen mode, network
 * checks and a no-network toast.
 */
package com.pritanix.versyplus.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.delta.DeltaAlarmHelper;
import com.pritanix.versyplus.google.gcm.GcmHelper;
import com.pritanix.versyplus.google.play.GooglePlayServicesHelper;
import com.pritanix.versyplus.impression.ReportingManager;
import com.pritanix.versyplus.location.LocationHelper;
import com.pritanix.versyplus.misc.RefreshDataUtils;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.service.ServiceManager;
import com.squareup.leakcanary.RefWatcher;

public abstract class BaseAppCompatActivity extends AppCompatActivity
	implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected GoogleApiClient googleApiClient;
    
    //
    // Instance Variables
    //
    
    // service managers
    private ServiceManager serviceManager = ServiceManager.getInstance();
    /**
     * Field initialisers run in textual order, so serviceManager is already assigned when this
     * line reads it.
     */
    private BookmarkManager bookmarkManager = serviceManager.getBookmarkManager();
    
    private VersyClientConfigHelper versyClientConfigHelper;
    private MasterPollingManager masterPollingManager;
    private ReportingManager reportingManager;
    
    //
    // END - Instance Variables
    //
    
    public BaseAppCompatActivity() {
    	
        // super constructor
        super();
        
        // Fetched in the constructor, so these managers are obtained before onCreate runs.
        versyClientConfigHelper = VersyClientConfigHelper.getInstance();
        masterPollingManager = MasterPollingManager.getInstance();
        reportingManager = ReportingManager.getInstance();
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // The null check lets a subclass assign its own client before calling super.onCreate.
        if (googleApiClient == null) {
	        googleApiClient = new GoogleApiClient.Builder(this)
	                .addConnectionCallbacks(this)
	                .addOnConnectionFailedListener(this)
	                .addApi(LocationServices.API)
	                .build();
        }
    }

    @Override
    protected void onStart() {

    	super.onStart();

    	// The client is connected in onStart and disconnected in onStop, so location callbacks
    	// arrive only between the two.
    	googleApiClient.connect();

        // start master polling manager (if not currently running)        
        if(!masterPollingManager.isRunning()){
        	// Every activity's onStart reaches here, and the isRunning checks stop a second start
        	// when the user moves between activities.
        	masterPollingManager.startMasterPolling();        	
        }
        if(!reportingManager.isRunning()) {
        	reportingManager.startReporting();
        }        
        
        // refresh data on activity start
        RefreshDataUtils.refreshOnActivityStart(this);
        
        // Verify Google Play Services and also verify (and update if needed) GCM Settings
        if (GooglePlayServicesHelper.getInstance().isGooglePlayServicesAvailable()) {
        	
        	L.d("App-Versy", "BaseAppCompatActivity.onStart - google play services is available, verify gcm...");
        	GcmHelper.getInstance().verifyGcm();
        } else {
        	
        	L.w("App-Versy", "BaseAppCompatActivity.onStart -  google play services is unavailable, attempt to setup...");
        	// Without Play Services, GCM is not verified on this start; this call tries to update
        	// Play Services instead.
        	GooglePlayServicesHelper.getInstance().updateGooglePlayServices(this);
        }
        
        // Delta alarms and / or content creation
        DeltaAlarmHelper.getInstance().setInitialAlarmFromActivity();
    }
    
    @Override
    protected void onResume() {    	
    	super.onResume();
    	// Every activity reports foreground on resume and background on pause; when switching
    	// activities, the flag briefly goes false and then true again.
    	VersyApplication.instance.setAppInForeground(true);
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	VersyApplication.instance.setAppInForeground(false);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	googleApiClient.disconnect();
    }
    
    @Override
    public void onDestroy() {
    	
    	// An exception from super.onDestroy is logged and swallowed, so the reference-watching
    	// step below still runs.
    	try {
    		
    		// calling super
    		super.onDestroy();
    	} catch(Exception e) {
    		
    		L.e("App-Versy", "BaseAppCompatActivity.onDestroy - exception", e);
    	}
    	
    	// watch the reference
		RefWatcher refWatcher = VersyApplication.getRefWatcher();
		// getRefWatcher returns null, so this branch does not run.
		if(refWatcher != null) {
			refWatcher.watch(this);
		}    
    }
    
    @Override
	public void onConnected(Bundle bundle) {
 
    	// getLastLocation can return null, and only a non-null value updates LocationHelper.
    	Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    	L.d("App-Versy", "BaseAppCompatActivity.onConnected - connected, last location: " + lastLocation);
    	if(lastLocation != null) { 		
    		LocationHelper.getInstance().setLocation(lastLocation);
    	}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
		L.d("App-Versy", "BaseAppCompatActivity.onConnectionSuspended");
    	// Reconnects straight away after a suspension.
    	googleApiClient.connect();
	}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.e("App-Versy", "BaseAppCompatActivity.onConnectionFailed - connectionResult: " + connectionResult);
    }
	
    protected boolean isFollowingMinUserCategories() {     
        // True when the cached bookmark count reaches the configured minimum; for example, 3
        // bookmarks with a minimum of 3 gives true. The answer comes from the cache, not a fresh
        // fetch.
        return (bookmarkManager.getCachedBookmarksCount() >= versyClientConfigHelper.getMinNumberOfCategories());
    }
    
    protected void setFullScreen(boolean fullscreen, int orientation) {

    	if(fullscreen) {
    	    
    		// Landscape adds HIDE_NAVIGATION to FULLSCREEN, while portrait hides only the status
    		// bar.
    		int uiOptions = 0;

    		// landscape also hides the navigation bar
    		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
    			uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    		} else {
    			uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
    		}


    	    // Below API 16 the window FLAG_FULLSCREEN is used, because SYSTEM_UI_FLAG_FULLSCREEN
    	    // needs API 16; newer versions set the flags on the decor view.
    	    if (Build.VERSION.SDK_INT < 16) {

    	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	    } else if (Build.VERSION.SDK_INT >= 19) {
    	        // for new api versions.
    	        View decorView = getWindow().getDecorView();
    	        decorView.setSystemUiVisibility(uiOptions);
    	    } else {
    	        // old, low, api versions.
    	        View decorView = getWindow().getDecorView();
    	        decorView.setSystemUiVisibility(uiOptions);
    	    }

    	    // getSupportActionBar may return null when no action bar is set; any exception is
    	    // ignored so full screen still applies.
    	    try { // ignore if the action bar is unavailable
    	    	getSupportActionBar().hide();
    	    } catch(Exception e) { }
    	} else {
    		
    		if (Build.VERSION.SDK_INT < 16) {

    		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		} else {

    			// Clears both the decor view flags and the window flag, so leaving full screen
    			// works whichever path set it.
    			getWindow().getDecorView().setSystemUiVisibility(0);
    			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		}

    		try { // ignore if the action bar is unavailable
    	    	getSupportActionBar().show();
    	    } catch(Exception e) { }
    	}
    }
    
    public boolean isNetworkAvailable() {
    	
    	NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
    	return networkConnectivityManager.isNetworkAvailable();
    }
    
    public void displayNoNetworkToast() {
		// Inflates a custom layout for a long toast; the parent is null because a toast's view is
		// not attached to the activity's hierarchy.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.no_network_toast,null);
		Toast toast = new Toast(BaseAppCompatActivity.this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}   
}
