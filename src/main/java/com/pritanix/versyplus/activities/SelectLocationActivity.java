package com.pritanix.versyplus.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.fragments.location.SelectLocationFragment;
import com.pritanix.versyplus.location.LocationHelper;

public class SelectLocationActivity extends BaseAppCompatActivity implements LocationListener {
	
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Half the normal interval: 5000 / 2 = 2500 ms between the fastest accepted updates.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
	
	private static final int REQUEST_LOCATION = 199;
	
	private LocationRequest locationRequest;
	
	// is precise location checked from the UI
	private boolean isPreciseLocationChecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);
		
		locationRequest = createLocationRequest();
		
		L.d("App-Versy", "SelectLocationActivity.onCreate - locationRequest: " + locationRequest);
		
		// Use the current location known to the location helper
		Location initialLocation = LocationHelper.getInstance().getLocation();

		L.d("App-Versy", "SelectLocationActivity.onCreate - initial location: " + initialLocation);
		
		String relativePlaceStr = getIntent().getStringExtra("relativePlaceStr");
		
        Fragment fragment = SelectLocationFragment.newInstance(initialLocation, relativePlaceStr);
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        ft.replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
	}
	
	public void startLocationUpdates() {
		L.d("App-Versy", "SelectLocationActivity.startLocationUpdates...");
		// indicates that we're now tracking precise location, turn this on before doing anything
		isPreciseLocationChecked = true;
		
		if (VersyApplication.hasLocationPermissions()) {
			// user already granted permission to use device location (no prompt)
			requestLocationUpdates();
		} else {
			// Only reached without permission. The settings check runs at most once, because the
			// flag is set before the async request.
			if (!VersyApplication.hasLocationPermissions() && 
					!VersyApplication.hasCheckedLocationPermissions()) {
				// location permissions are not yet enabled for the device, this should 
				// be the first time we're asking
				// make sure we don't ask again
				
				// Note: just because we ask the user if its ok to use device location does not mean the device itself
				// has its location permission enabled
				VersyApplication.setCheckedLocationPermissions(true);
				
				LocationSettingsRequest.Builder builder = 
						new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
				
				PendingResult<LocationSettingsResult> result = 
						LocationServices.SettingsApi.checkLocationSettings(
								googleApiClient,
								builder.build()
						);
				
				// The callback runs asynchronously. SUCCESS grants permission and starts updates
				// at once; RESOLUTION_REQUIRED defers to onActivityResult with REQUEST_LOCATION.
				result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
					
					public void onResult(LocationSettingsResult result) {
						final Status status = result.getStatus();
						
						switch(status.getStatusCode()) {
							case LocationSettingsStatusCodes.SUCCESS:
								L.d("App-Versy", "SelectLocationActivity.startLocationUpdates.onResult - " +
									"LocationSettingsStatusCodes.SUCCESS");

								// use device location permission granted 
								VersyApplication.setLocationPermissions(true);
								
								// User has enabled precise location track in versy, start location updates
								requestLocationUpdates();
								
								break;
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								L.d("App-Versy", "SelectLocationActivity.startLocationUpdates.onResult - " +
									"LocationSettingsStatusCodes.RESOLUTION_REQUIRED");

								// Location settings are not satisfied, but this can be fixed
						        // by showing the user a dialog.
								try {
									// Show the dialog by calling startResolutionForResult(),
						            // and check the result in onActivityResult().
									status.startResolutionForResult(
											SelectLocationActivity.this,
											REQUEST_LOCATION
									);
								} catch (IntentSender.SendIntentException e) {
									// Ignore the error.
								}
								
								break;
							case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
								L.w("App-Versy", "SelectLocationActivity.startLocationUpdates.onResult - " +
										"LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");

								// Location settings are not satisfied. However, we have no way to fix the
								// settings so we won't show the dialog.
								
								break;
						} // end switch
					}
				});
				
			} // end if location permissions are not enabled and have not been checked yet
		}
	}
	
	public void stopLocationUpdates() {
		L.d("App-Versy", "SelectLocationActivity.stopLocationUpdates...");
		// indicates that we're no longer tracking precise location, turn this off before doing anything
		isPreciseLocationChecked = false;
		
		cancelRequestLocationUpdates();
	}
	
	/**
	 * Only REQUEST_LOCATION is handled. Other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_LOCATION:
		        switch (resultCode) {
		            case RESULT_OK:
		            {
		            	L.d("App-Versy", "SelectLocationActivity.onActivityResult - REQUEST_LOCATION, RESULT_OK");
		            	
						// use device location permission granted 
						VersyApplication.setLocationPermissions(true);
						
						// User has enabled precise location track in versy, start location updates
						requestLocationUpdates();

		                break;
		            }
		                
		            case RESULT_CANCELED:
		            {
		            	L.w("App-Versy", "SelectLocationActivity.onActivityResult - REQUEST_LOCATION, RESULT_CANCELED");
		                break;
		            }
		            default:
		            	L.e("App-Versy", "SelectLocationActivity.onActivityResult - REQUEST_LOCATION, " +
		            			"unknown result code: " + resultCode);
		            
		        }
		        
            default:
            	break;
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Resumes updates only if connected, permitted and precise location is checked; otherwise
        // nothing happens.
        requestLocationUpdates();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Stops updates while paused so the listener does not outlive the visible activity.
    	cancelRequestLocationUpdates();
    }
    
    @Override
	public void onConnected(Bundle bundle) {
		super.onConnected(bundle);
		
		// Covers the case where the client connects after onResume, when the earlier request was
		// skipped.
		requestLocationUpdates();
	}
    
    /*
     * This should only execute if it is required and we have permissions to do it
     */
    private void requestLocationUpdates() {
		// All three conditions must hold. The client must be connected, because the location API
		// calls need a connected client.
		if (googleApiClient.isConnected() &&
				VersyApplication.hasLocationPermissions() && isPreciseLocationChecked) {
			L.d("App-Versy", "SelectLocationActivity.requestLocationUpdates - " +
					"start requesting location updates...");
			
			SelectLocationFragment fragment = (SelectLocationFragment) 
        			getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			
        	if (fragment != null) {
        		fragment.onStartedLocationUpdates();
        	}
        	
        	// Request location updates using static settings
        	LocationServices.FusedLocationApi.requestLocationUpdates(
        			googleApiClient, locationRequest, this);
		}
    }
    
    private void cancelRequestLocationUpdates() {
		// Unlike start, this does not check isPreciseLocationChecked, so pausing always removes
		// updates once connected and permitted.
		if (googleApiClient.isConnected() &&
				VersyApplication.hasLocationPermissions()) {
			L.d("App-Versy", "SelectLocationActivity.cancelRequestLocationUpdates - " +
					"stop requesting location updates...");
			
			SelectLocationFragment fragment = (SelectLocationFragment) 
					getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			
			if (fragment != null) {
				fragment.onStoppedLocationUpdates();
			}
			
			// Remove location updates
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}
	
	/**
	 * Set the parameters for the location request
	 */
	private LocationRequest createLocationRequest() {
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return locationRequest;
	}
	
    /**
     * @see com.google.android.gms.location.LocationListener#onLocationChanged(android.location.Location)
     */
	@Override
	public void onLocationChanged(Location location) {
		L.d("App-Versy", "SelectLocationActivity.onLocationChanged - location: " + location);
		
	    SelectLocationFragment fragment = (SelectLocationFragment) 
	    				getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		
	    if (fragment != null) {
	        // Location changes are forwarded only while a SelectLocationFragment is in the
	        // container.
	        fragment.updateLocation(location);
	    }
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
