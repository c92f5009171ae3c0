/*
 * Shows a list of places near the device's location so the user can pick one, and returns the
 * choice to the calling activity as JSON in the "relativePlaceStr" extra. The starting location
 * and selection come from the fragment arguments or saved state. SelectLocationActivity then feeds
 * further fixes into updateLocation, and each fix that moves far enough resets paging and requests
 * the first page again. Pages are read from the PlaceDiscoveryManager cache first and fetched from
 * the network when the cache has nothing; network results return through
 * PlaceDiscoveryListenerImpl. The precise-location switch starts and stops updates in the host
 * activity, and a good enough fix can finish the screen on its own.
 */
package com.pritanix.versyplus.fragments.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.SelectLocationActivity;
import com.pritanix.versyplus.adapters.scrollable.LocationAdapter;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ListItemWrapper;
import com.pritanix.versyplus.common.model.LocalRelativePlacePage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.RelativePlaceWrapper;
import com.pritanix.versyplus.common.type.geo.discover.CachedLocalRelativePlacePage;
import com.pritanix.versyplus.common.type.geo.discover.PlaceDiscoveryListener;
import com.pritanix.versyplus.common.type.geo.discover.PlaceDiscoveryManager;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.fragments.BaseStreamFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.RelativePlace;
import io.swagger.client.model.RelativePlacePage;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class SelectLocationFragment extends BaseStreamFragment implements LocationAdapter.OnLocationSelectedListener, View.OnClickListener {

    /**
     * Move threshold in degrees, tested separately on latitude and longitude. For example, a
     * latitude change from 51.50000 to 51.50015 gives 0.00015, which exceeds it and counts as a
     * move.
     */
    private final static double DELTA_TRIGGER = 0.0001;
    /**
     * Compared with Location.getAccuracy(), the estimated accuracy radius in metres, so a larger
     * value means a worse fix. Fixes at or below 30 count as good enough to finish automatically.
     */
    private static final int MIN_ACCURACY_THRESHOLD = 30;
    /**
     * With no required integer digits, 51.507351 formats as "51.51" and -0.127758 as "-.13", since
     * DecimalFormat rounds half-even to two places.
     */
    private static DecimalFormat coordFormat = new DecimalFormat("###.00");
    /**
     * Used only in log output, so that small deltas such as 0.00012 print in full as "0.000120"
     * instead of in exponent form.
     */
    private static DecimalFormat deltaFormat = new DecimalFormat("0.000000");
    private ServiceManager            serviceManager;
    private PlaceDiscoveryManager     placeDiscoveryManager;
    private RelativeLayout            mDownloadingLayout;
    private TextView                  mDownloadingText;
    /**
     * The most recently accepted fix. While it is null, both fetch overrides do nothing, so the
     * list stays empty until updateLocation supplies a fix.
     */
    private Location                  lastLocation;
    /**
     * The current choice, which Done returns. It comes from arguments or saved state, from a tap
     * in the adapter, or from the first list item when updateLocation finishes automatically.
     */
    private RelativePlace             mSelectedRelativePlace;
    private TextViewRobotoRegular     mDoneTextView;
    private ImageView                 mRemoveImageView;
    private Switch                    mPreciseLocationSwitch;
    private TextView                  mCoordsText;
    /**
     * Set in onStartedLocationUpdates and cleared in onStoppedLocationUpdates and onDestroy. A
     * dismissal through the cancel button or a touch leaves the reference in place.
     */
    private ProgressDialog            mDialog;
    private RelativeLayout            mNoLocationsLayout;

    /**
     * Stores the location and the place's JSON under the same keys that onCreate reads and
     * onSaveInstanceState writes. Passing the string "null" or a null string means no place is
     * preselected.
     */
    public static SelectLocationFragment newInstance(Location location, String relativePlaceString) {
        SelectLocationFragment fragment = new SelectLocationFragment();
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putString("relativePlaceStr", relativePlaceString);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs again each time the system re-creates the fragment, so the managers are always fetched
     * from the singleton rather than restored.
     */
    public SelectLocationFragment() {
        super();
        serviceManager = ServiceManager.getInstance();
        placeDiscoveryManager = serviceManager.getPlaceDiscoveryManager();
    }

    /**
     * Saved state takes precedence over the arguments, so a selection made by a tap survives
     * rotation. If the JSON fails to parse, the error is only logged and no place is selected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore from the saved state if there is one, otherwise from the arguments
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.containsKey("location")
                    ? (Location) savedInstanceState.getParcelable("location") : null;
            String relativePlaceStr = savedInstanceState.getString("relativePlaceStr", null);
            // The literal text "null" is skipped as well as a missing value, so that a serialized
            // null is not parsed into a place.
            if (relativePlaceStr != null && !relativePlaceStr.equals("null")) {
                try {
                    mSelectedRelativePlace = JSONUtils.jsonToObject(relativePlaceStr, RelativePlace.class);
                } catch (Exception e) {
                    L.e("App-Versy", "SelectLocationFragment - an error occurred recreating relative place from savedInstanceState.", e);
                }
            }
        } else {
            Bundle args = getArguments();
            if (args != null) {
                lastLocation = args.containsKey("location")
                        ? (Location) args.getParcelable("location") : null;
                String relativePlaceStr = args.getString("relativePlaceStr", null);
                if (relativePlaceStr != null && !relativePlaceStr.equals("null")) {
                    try {
                        mSelectedRelativePlace = JSONUtils.jsonToObject(relativePlaceStr, RelativePlace.class);
                    } catch (Exception e) {
                        L.e("App-Versy", "SelectLocationFragment - an error occurred recreating relative place", e);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null location is stored too; onCreate then finds the key and reads back null, which
        // has the same effect as leaving the key out.
        outState.putParcelable("location", lastLocation);
        if (mSelectedRelativePlace != null) {
            try {
                String relativePlaceStr = JSONUtils.objectToJSON(mSelectedRelativePlace);
                outState.putString("relativePlaceStr", relativePlaceStr);
            } catch (Exception e) {
                L.e("App-Versy", "SelectLocationFragment.OnSaveInstanceState - an error occurred converting relative place", e);
            }
        }
    }

    /**
     * Always returns null, so this screen provides no NavigationHelper location.
     */
    @Override
    public NavigationHelper.Location getCurrentLocation() {
        return null;
    }

    /**
     * Only views and listeners are wired here. The adapter is created later in onViewCreated, so
     * mStreamAdapter must not be used before then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_location, container, false);

        mDoneTextView = (TextViewRobotoRegular)view.findViewById(R.id.done);
        mDoneTextView.setOnClickListener(this);

        mRemoveImageView = (ImageView)view.findViewById(R.id.imageView_remove_location);
        mRemoveImageView.setOnClickListener(this);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.locations_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

        mList = (RecyclerView) view.findViewById(R.id.locations_list);

        // use a linear layout manager
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);

        // Setup small progress layout
        mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);
        mDownloadingText = (TextView) view.findViewById(R.id.download_progress_text);

        mCoordsText = (TextView)view.findViewById(R.id.location_precise_coords);

        mNoLocationsLayout = (RelativeLayout)view.findViewById(R.id.no_locations_layout);

        // The listener casts the host to SelectLocationActivity, so this fragment works only
        // inside that activity. A programmatic setChecked(false) also runs this listener, which is
        // how dismissing the dialog stops updates.
        mPreciseLocationSwitch = (Switch)view.findViewById(R.id.location_switch);
        mPreciseLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    L.d("App-Versy", "SelectLocationFragment.mPreciseLocationSwitch checked...");
                    SelectLocationActivity selectLocationActivity = (SelectLocationActivity)getActivity();
                    selectLocationActivity.startLocationUpdates();
                } else {
                    L.d("App-Versy", "SelectLocationFragment.mPreciseLocationSwitch unchecked...");
                    SelectLocationActivity selectLocationActivity = (SelectLocationActivity)getActivity();
                    selectLocationActivity.stopLocationUpdates();
                }
            }
        });

        setupScrollListener();
        return view;
    }

    /**
     * The adapter receives this fragment as its selection listener along with the restored
     * selection. It then shows the coordinates or the empty layout, and tries the cache with
     * network fallback. Without a location, that cache call does nothing and the first fetch waits
     * for updateLocation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mStreamAdapter = new LocationAdapter(this, new ArrayList<>(), this, mSelectedRelativePlace);

        mList.setAdapter((LocationAdapter) mStreamAdapter);

        // Initialize progress views state
        mDownloadingLayout.setVisibility(View.GONE);

        // Update UI for location
        updateLocationUI(lastLocation);

        // Attempt to restore data from cache
        fetchStreamDataFromCache((String)null, start, ModelUtils.STREAM_NO_SEQ, null, true);
    }

    @Override
    public void resetForFragmentClass(String arg) {
        // Nothing to do here
    }

    /**
     * A null place puts a null extra in the result, which the caller receives as "no location". If
     * serialization fails, the method returns without setting a result, so the activity stays
     * open.
     */
    private void returnResult(RelativePlace relativePlace, boolean isPreciseLocation) {
        String relativePlaceStr = null;
        if (relativePlace != null) {
            // Precise mode overwrites the place's coordinates with the fix, in the order
            // longitude, latitude, altitude. This needs lastLocation to be non-null; the only
            // precise caller, updateLocation, assigns it first.
            if (isPreciseLocation) {
                List<Double> coordinates = new ArrayList<>();
                coordinates.add(lastLocation.getLongitude());
                coordinates.add(lastLocation.getLatitude());
                coordinates.add(lastLocation.getAltitude());
                relativePlace.setCoordinates(coordinates);
                try {
                    relativePlaceStr = JSONUtils.objectToJSON(relativePlace);
                } catch (Exception e) {
                    L.e("App-Versy", "SelectLocationFragment.returnResult - an error occurred converting relative place precise", e);
                    return;
                }
            } else {
                try {
                    relativePlaceStr = JSONUtils.objectToJSON(relativePlace);
                } catch (Exception e) {
                    L.e("App-Versy", "SelectLocationFragment.returnResult - an error occurred converting relative place", e);
                    return;
                }
            }
        }
        // The activity is finished with RESULT_OK in every case, including removal, and plays the
        // left-to-right exit animation.
        Intent intent = new Intent();
        intent.putExtra("relativePlaceStr", relativePlaceStr);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Decides whether a new fix replaces the current one and whether to refetch or finish. The
     * first fix is always taken. After that, a less accurate fix is ignored unless the current fix
     * is itself worse than 30. A fix that moves more than DELTA_TRIGGER refetches page one. A fix
     * that barely moves replaces lastLocation, and if it is accurate to 30 or better, the first
     * listed place is returned with precise coordinates.
     */
    public void updateLocation(Location location) {
        L.d("App-Versy", "SelectLocationFragment.updateLocation - location: " + location);

        if (lastLocation == null) {
            L.d("App-Versy", "SelectLocationFragment.updateLocation - no current location, using location: " + location);
            lastLocation = location;
            updateLocationUI(location);
            resetFetchHeadFromServer(false);
        } else {
            float lastLocAccuracy = lastLocation.getAccuracy();
            float locAccuracy = location.getAccuracy();

            // For example, with a current accuracy of 50 and a new one of 80, the new fix is
            // dropped. With a current accuracy of 20 and a new one of 80, it still goes on to the
            // delta test, because the current fix is already good.
            if (locAccuracy > lastLocAccuracy && lastLocAccuracy > MIN_ACCURACY_THRESHOLD) {
                L.d("App-Versy", "SelectLocationFragment.updateLocation - less accurate, do nothing, locAccuracy: " + locAccuracy + ", lastLocAccuracy: " + lastLocAccuracy);
            } else {
                // Deltas compare absolute values, so each is the difference in distance from the
                // equator or the prime meridian on that axis.
                double longDelta = Math.abs(Math.abs(location.getLongitude()) - Math.abs(lastLocation.getLongitude()));
                double latDelta = Math.abs(Math.abs(location.getLatitude()) - Math.abs(lastLocation.getLatitude()));
                L.d("App-Versy", "SelectLocationFragment.updateLocation - location.getLongitude(): " + location.getLongitude() + ", lastLocation.getLongitude(): " + lastLocation.getLongitude() + ", longDelta: " + deltaFormat.format(longDelta));
                L.d("App-Versy", "SelectLocationFragment.updateLocation - location.getLatitude(): " + location.getLatitude() + ", lastLocation.getLatitude(): " + lastLocation.getLatitude() + ", latDelta: " + deltaFormat.format(latDelta));

                // A move clears the paging position and requests the first page over the network.
                // The old list stays on screen until the listener receives that first page and
                // clears it.
                if (longDelta > DELTA_TRIGGER || latDelta > DELTA_TRIGGER) {
                    L.d("App-Versy", "SelectLocationFragment.updateLocation - long/lat exceeds delta, update...");
                    lastLocation = location;
                    updateLocationUI(location);
                    resetFetchHeadFromServer(false);
                } else {
                    // Stationary fixes still replace lastLocation, so later deltas are measured
                    // from the newest fix and small drifts do not add up to a move.
                    lastLocation = location;
                    if (lastLocation.getAccuracy() > MIN_ACCURACY_THRESHOLD) {
                        L.d("App-Versy", "SelectLocationFragment.updateLocation - best location above min accuracy threshold, locAccuracy: " + locAccuracy);
                    } else {
                        // If the list is still empty, nothing is returned yet. The next
                        // stationary, accurate fix repeats this check after a page has loaded.
                        // Updates are stopped before returnResult finishes the activity.
                        if (mStreamAdapter.size() > 0) {
                            mSelectedRelativePlace = ((RelativePlaceWrapper)mStreamAdapter.getAbsoluteItem(0)).getRelativePlace();
                            L.d("App-Versy", "SelectLocationFragment.updateLocation - got best location, using mSelectedRelativePlace: " + mSelectedRelativePlace);
                            SelectLocationActivity selectLocationActivity = (SelectLocationActivity)getActivity();
                            selectLocationActivity.stopLocationUpdates();
                            returnResult(mSelectedRelativePlace, true);
                        } else {
                            L.d("App-Versy", "SelectLocationFragment.updateLocation - got best location, waiting for defaultRelativePlace");
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new dialog. The cancel button, back and a touch outside all dismiss it,
     * and the dismiss listener turns the switch off, which in turn stops updates.
     */
    public void onStartedLocationUpdates() {
        L.d("App-Versy", "SelectLocationFragment.onStartedLocationUpdates");
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.refining_location_dialog_title));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // app treats this as a cancel
        mDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal unchecks the switch, whether it comes from the cancel button, a
                // back press, a touch outside or onStoppedLocationUpdates. Unchecking then calls
                // stopLocationUpdates, so cancelling the dialog stops the updates. The dismissal
                // arrives posted, after the fragment may have left its activity.
                if (isAdded()) {
                    mPreciseLocationSwitch.setChecked(false);
                }
            }
        });
        mDialog.show();
    }

    /**
     * Dismissing here also runs the dismiss listener. If the switch is already off,
     * setChecked(false) causes no change and so makes no second stop call.
     */
    public void onStoppedLocationUpdates() {
        L.d("App-Versy", "SelectLocationFragment.onStoppedLocationUpdates");
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * A null location shows the no-locations layout. Otherwise the coordinates are shown truncated
     * with coordFormat, for example "(51.51..., -.13...)" for 51.507351, -0.127758.
     */
    private void updateLocationUI(Location location) {
        if (location == null)
        {
            // hide the coords
            mNoLocationsLayout.setVisibility(View.VISIBLE);
            mCoordsText.setVisibility(View.GONE);
        }
        else {
            // we have location, show the coords lat,lon
            mNoLocationsLayout.setVisibility(View.GONE);
            mCoordsText.setVisibility(View.VISIBLE);

            String latitudeText = coordFormat.format(location.getLatitude());
            String longitudeText = coordFormat.format(location.getLongitude());
            mCoordsText.setText("("+latitudeText+"..., "+longitudeText+"...)");
        }
    }

    /**
     * A dialog that is still showing is dismissed before the fragment goes away, so that it does
     * not outlive the activity's window.
     */
    @Override
    public void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Moves the paging fields back to the first page and then bypasses the cache, always going to
     * the network for the head page.
     */
    @Override
    public void resetFetchHeadFromServer(boolean isRefresh) {
        start = ModelUtils.STREAM_SEQ_START;
        position = -1;
        offset = 0;

        fetchStreamDataFromNetwork((String)null, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null, isRefresh);
    }


    @Override
    protected int getMaxResults() {
        return 10000;
    }

    /**
     * The user id is ignored; places depend only on lastLocation, and without one this call does
     * nothing.
     */
    @Override
    public void fetchStreamDataFromCache(String userId, long start, long previous, String nextState, boolean useNetworkFallback) {
        if (lastLocation != null) {
            fetchStreamDataFromCache(lastLocation, start, previous, nextState, useNetworkFallback);
        }
    }

    /**
     * A cache hit counts only when both the local page and its RelativePlacePage are present; even
     * an empty hit suppresses the network call. A miss or a DatabaseException falls through to a
     * network fetch when useNetworkFallback is set, and that fetch is always non-refreshing, so it
     * shows the downloading overlay.
     */
    private void fetchStreamDataFromCache(Location location, long start, long previous, String nextState, boolean useNetworkFallback) {
        boolean fetchFromNetwork = useNetworkFallback;

        try {
            // Attempt to restore event from cache
            CachedLocalRelativePlacePage cachedLocalRelativePlacePage = null;
            // The first page is looked up by location alone, while later pages also need their
            // start sequence.
            if (ModelUtils.isStreamSequenceStart(start)) {
                cachedLocalRelativePlacePage = placeDiscoveryManager.getCachedHeadPlaceDiscovery(location);
            } else {
                cachedLocalRelativePlacePage = placeDiscoveryManager.getCachedPlaceDiscovery(location, start);
            }
            if (cachedLocalRelativePlacePage != null) {
                LocalRelativePlacePage localRelativePlacePage = cachedLocalRelativePlacePage.getLocalRelativePlacePage();
                RelativePlacePage relativePlacePage = localRelativePlacePage != null ? localRelativePlacePage.getRelativePlacePage() : null;
                if (localRelativePlacePage != null && relativePlacePage != null) {
                    // The empty layout appears only when the adapter has nothing yet and the page
                    // is empty too. An empty later page keeps an existing list visible.
                    if (mStreamAdapter.size() == 0 && relativePlacePage.getPlaces().isEmpty()) {
                        mNoLocationsLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoLocationsLayout.setVisibility(View.GONE);
                    }
                    // An empty page marks the end of the stream: the last loaded item's next value
                    // is set to STREAM_NO_SEQ and the scroll listener is reset.
                    if (relativePlacePage.getPlaces().isEmpty()) {
                        // Clear end of page
                        ListItemWrapper listItemWrapper = mStreamAdapter.getAdjustedLastItem();
                        if (listItemWrapper != null) {
                            listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                        }
                        scrollListener.reset();
                    }
                    // Each place is wrapped with its page's start, previous and nextState, and its
                    // next value is fixed to STREAM_NO_SEQ, so paging information travels with
                    // every item.
                    List<RelativePlaceWrapper> wrapperList = new ArrayList<RelativePlaceWrapper>();
                    for (RelativePlace relativePlace : relativePlacePage.getPlaces()) {
                        wrapperList.add(new RelativePlaceWrapper(localRelativePlacePage.getStart(), localRelativePlacePage.getPrevious(), ModelUtils.STREAM_NO_SEQ, localRelativePlacePage.getNextState(), relativePlace));
                    }
                    // The page start is compared with the old this.start before this.start is
                    // moved to it, so the order of these two lines matters.
                    updateAdapter(wrapperList, ModelUtils.isStreamFirstBeforeSecond(localRelativePlacePage.getStart(), this.start), null);
                    this.start = localRelativePlacePage.getStart();

                    // We're good to not fetch from network.
                    fetchFromNetwork = false;
                }
            }
        } catch (DatabaseException e) {
            L.e("App-Versy", "SelectLocationFragment.fetchStreamDataFromCache - an error occurred fetching from cache", e);
        }

        // This uses the caller's start, previous and nextState, so the network request asks for
        // the same page the cache lacked.
        if (fetchFromNetwork) {
            fetchStreamDataFromNetwork((String)null, start, previous, nextState, false);
        }
    }

    @Override
    public void fetchStreamDataFromNetwork(String userId, long start, long previous, String nextState, boolean isRefreshing) {
        if (lastLocation != null) {
            fetchStreamDataFromNetwork(lastLocation, start, previous, nextState, isRefreshing);
        }
    }

    /**
     * Without a network connection, the base handler deals with it and no request is made.
     * Otherwise the progress UI is shown and a head or continuation request is started; the
     * listener or the catch block later undoes the same progress UI.
     */
    private void fetchStreamDataFromNetwork(Location location, long start, long previous, String nextState, boolean isRefreshing) {
        if (!networkConnectivityManager.isNetworkAvailable()) {
            L.w("App-Versy", "SelectLocationFragment.fetchStreamDataFromNetwork - no network connection");
            handleNoNetworkConnection(isRefreshing);
        } else {
            try {
                if (isRefreshing) {
                    // Use the swipe refresh layout progress if this is a refresh task
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    // Reset the container layout parameters to that of the base state
                    RelativeLayout.LayoutParams layoutParams;
                    // An empty list gets a full-screen overlay with light text, and a populated
                    // list gets a small centred one with dark text. Swiping stays disabled until
                    // the request ends.
                    if (mStreamAdapter.size() == 0) {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        // Change the background to support empty
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_fullscreen));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.lightGrey));
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                        // Change the background to support non-empty
                        mDownloadingLayout.setBackground(getResources().getDrawable(R.drawable.progress_background_small));
                        mDownloadingText.setTextColor(getResources().getColor(R.color.darkGrey));
                    }
                    mDownloadingLayout.setLayoutParams(layoutParams);
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    // Disable swiping while downloading to prevent secondary gestures.
                    mSwipeRefresh.setEnabled(false);
                }
                // Fetch from network
                PlaceDiscoveryListener placeDiscoveryListener = new PlaceDiscoveryListenerImpl(this, isRefreshing);
                AsyncTaskId asyncTaskId = null;
                // The first page needs only the location; later pages also send nextState, start
                // and previous from the item that asked for more.
                if (ModelUtils.isStreamSequenceStart(start)) {
                    asyncTaskId = placeDiscoveryManager.getHeadPlaceDiscovery(placeDiscoveryListener, location);
                } else {
                    asyncTaskId = placeDiscoveryManager.getPlaceDiscovery(placeDiscoveryListener, location, nextState, start, previous);
                }
                L.d("App-Versy", "SelectLocationFragment.fetchStreamDataFromNetwork - asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                L.e("App-Versy", "SelectLocationFragment.fetchStreamDataFromNetwork - an error occurred fetching from network", e);
                // A failure to start the request restores whichever progress UI was shown, flags
                // the scroll listener, and shows a short notice only while the fragment is
                // visible.
                if (isRefreshing) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    mDownloadingLayout.setVisibility(View.GONE);
                    mSwipeRefresh.setEnabled(true);
                }
                scrollListener.onError();
                if (isVisible()) {
                    Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A static class with a weak reference, so a pending request does not keep the fragment alive.
     * If the fragment has been collected, both callbacks do nothing. isRefreshing is fixed per
     * request and decides which progress UI to undo.
     */
    private static class PlaceDiscoveryListenerImpl implements PlaceDiscoveryListener {

        private final WeakReference<SelectLocationFragment> fragmentWeakRef;
        private final boolean isRefreshing;

        private PlaceDiscoveryListenerImpl(SelectLocationFragment fragment, boolean isRefreshing) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.isRefreshing = isRefreshing;
        }

        /**
         * A null page only clears the progress UI. The empty-page and wrapping steps are the same
         * as in the cache path, so changes to one belong in the other too.
         */
        @Override
        public void onPlaceDiscoveryUpdated(AsyncTaskId asyncTaskId, LocalRelativePlacePage localRelativePlacePage) {
            L.d("App-Versy", "SelectLocationFragment.PlaceDiscoveryListenerImpl.onPlaceDiscoveryUpdated - asyncTaskId: " + asyncTaskId);
            SelectLocationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }
                if (localRelativePlacePage != null) {
                    // A first page replaces the list instead of appending to it. This is how a
                    // refetch after a move or a pull-to-refresh drops the old places.
                    if (ModelUtils.isStreamSequenceStart(localRelativePlacePage.getStart())) {
                        fragment.mStreamAdapter.clearDataSet();
                        fragment.scrollListener.reset();
                    }
                    RelativePlacePage relativePlacePage = localRelativePlacePage.getRelativePlacePage();
                    if (relativePlacePage != null) {
                        if (fragment.mStreamAdapter.size() == 0 && relativePlacePage.getPlaces().isEmpty()) {
                            fragment.mNoLocationsLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.mNoLocationsLayout.setVisibility(View.GONE);
                        }
                        if (relativePlacePage.getPlaces().isEmpty()) {
                            // Clear end of page
                            ListItemWrapper listItemWrapper = fragment.mStreamAdapter.getAdjustedLastItem();
                            if (listItemWrapper != null) {
                                listItemWrapper.resetNextToNoSeq(ModelUtils.STREAM_NO_SEQ);
                            }
                            fragment.scrollListener.reset();
                        }
                        List<RelativePlaceWrapper> wrapperList = new ArrayList<RelativePlaceWrapper>();
                        for (RelativePlace relativePlace : relativePlacePage.getPlaces()) {
                            wrapperList.add(new RelativePlaceWrapper(localRelativePlacePage.getStart(), localRelativePlacePage.getPrevious(), ModelUtils.STREAM_NO_SEQ, localRelativePlacePage.getNextState(), relativePlace));
                        }
                        // As in the cache path, the comparison uses the fragment's old start
                        // before it is replaced.
                        fragment.updateAdapter(wrapperList, ModelUtils.isStreamFirstBeforeSecond(localRelativePlacePage.getStart(), fragment.start), null);
                        fragment.start = localRelativePlacePage.getStart();
                    }
                }
            }
        }

        /**
         * Progress UI is always cleared. The cast requires errors from this manager to be
         * VersyAsyncTaskError.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "SelectLocationFragment.PlaceDiscoveryListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            SelectLocationFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                if (isRefreshing) {
                    fragment.mSwipeRefresh.setRefreshing(false);
                } else {
                    fragment.mDownloadingLayout.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setEnabled(true);
                }
                // When handleServerError returns false, the error is treated as unhandled: the
                // scroll listener is flagged and a short notice is shown if the fragment is
                // visible.
                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                    fragment.scrollListener.onError();
                    if (fragment.isVisible()) {
                        Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Only records the tap; nothing is returned until Done is pressed.
     */
    @Override
    public void onLocationSelected(RelativePlace relativePlace) {
        L.d("App-Versy", "SelectLocationFragment.onLocationSelected - relativePlace: " + relativePlace);
        mSelectedRelativePlace = relativePlace;
    }

    /**
     * Remove always returns no place. Done returns the current selection without precise
     * coordinates.
     */
    @Override
    public void onClick(View v) {
        if (v == mRemoveImageView) {
            returnResult(null, false);
        } else if (v == mDoneTextView) {
            // If nothing was ever selected, this passes null and behaves like remove.
            returnResult(mSelectedRelativePlace, false);
        }
    }
}
