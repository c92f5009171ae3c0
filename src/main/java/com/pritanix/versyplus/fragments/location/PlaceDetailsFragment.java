/*
 * Shows one place: newInstance stores the Place as JSON in the arguments, onCreate parses it back,
 * and onViewCreated fills the name, address and toolbar title, wires the toolbar's directions
 * text, then fetches the extra details. Details come from PlaceDetailsManager's cache when it
 * holds them, otherwise from an async request whose answer comes back through a listener that
 * holds the fragment weakly, so a late answer for a destroyed view is dropped. The downloading
 * layout shows only while that request is open. A missing or unparsable place leaves every field
 * blank and skips both the toolbar wiring and the fetch.
 */
package com.pritanix.versyplus.fragments.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.geo.place.CachedPlaceDetails;
import com.pritanix.versyplus.common.type.geo.place.PlaceDetailsListener;
import com.pritanix.versyplus.common.type.geo.place.PlaceDetailsManager;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.Place;
import io.swagger.client.model.PlaceDetail;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows a place tagged on a post: its name and address, the details the server has for it (from
 * the cache first), and directions to it through the toolbar's directions text.
 */
public final class PlaceDetailsFragment extends BaseFragment {

    /**
     * Used both as the fragment identifier and as the prefix of every log line here.
     */
    public static final String CLASS_TAG = "PlaceDetailsFragment";

    /**
     * Taken from the ServiceManager singleton whenever a fragment object is constructed, including
     * when the system recreates it.
     */
    private PlaceDetailsManager placeDetailsManager = ServiceManager.getInstance().getPlaceDetailsManager();
    /**
     * Null when the arguments lack the JSON or it cannot be parsed; onViewCreated returns early
     * then, so the other methods that read place only run when it is set.
     */
    private Place place;

    private TextView mPlaceName;
    private TextView mPlaceAddress;
    private TextView mPhoneNumber;
    private TextView mWebSite;
    private RelativeLayout mDownloadingLayout;
    /**
     * A view of the activity's toolbar, not of this fragment's layout; it is kept so its click
     * listener can be cleared in onDestroyView.
     */
    private View mDirectionsView;

    /**
     * The place travels as JSON under the "arg" key.
     */
    public static PlaceDetailsFragment newInstance(Place place) {
        // If serialization throws, the fragment still gets a bundle, just without the place, and
        // onCreate then leaves place null.
        PlaceDetailsFragment fragment = new PlaceDetailsFragment();
        Bundle args = new Bundle();
        try {
            args.putString("arg", JSONUtils.objectToJSON(place));
        } catch (Exception e) {
            L.e("App-Versy", CLASS_TAG + ".newInstance - an error occurred converting the place", e);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments outlive a recreation, so the place is always read from them.
        Bundle args = getArguments();
        if (args != null && args.getString("arg") != null) {
            try {
                // A parse failure is only logged and leaves place null.
                place = JSONUtils.jsonToObject(args.getString("arg"), Place.class);
            } catch (Exception e) {
                L.e("App-Versy", CLASS_TAG + ".onCreate - an error occurred reading the place", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views here; filling them waits for onViewCreated, after onCreate has read
        // the place.
        View view = inflater.inflate(R.layout.fragment_place_details, container, false);
        mPlaceName = (TextView) view.findViewById(R.id.place_name);
        mPlaceAddress = (TextView) view.findViewById(R.id.place_address);
        mPhoneNumber = (TextView) view.findViewById(R.id.place_phone_number);
        mWebSite = (TextView) view.findViewById(R.id.place_web_site);
        mDownloadingLayout = (RelativeLayout) view.findViewById(R.id.download_layout_root);

        // The font cache returns null when the font asset cannot be read.
        mPlaceName.setTypeface(Utils.RobotoRegular(getActivity()));
        mPlaceAddress.setTypeface(Utils.RobotoRegular(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden first so the loader never shows for a null place or a cache hit; only the network
        // path in fetchPlaceDetails turns it on.
        mDownloadingLayout.setVisibility(View.GONE);
        if (place == null) {
            return;
        }
        mPlaceName.setText(place.getPlaceName());
        mPlaceAddress.setText(place.getPlaceAddress());

        IToolBarListener toolBarListener = getToolBarListener();
        if (toolBarListener != null) {
            // Long names are cut at a word boundary to ACTIONBAR_MAX_CHARACTERS and end with an
            // ellipsis.
            toolBarListener.setToolBarTitle(Utils.setWordCutOffPoint(place.getPlaceName(), VersyConstants.ACTIONBAR_MAX_CHARACTERS));
            toolBarListener.toggleDirectionsTextVisibility(true);
        }
        // The directions text belongs to the activity's toolbar; it is wired while this screen
        // shows and unwired in onDestroyView.
        mDirectionsView = getActivity().findViewById(R.id.textView_directions_toolbar);
        if (mDirectionsView != null) {
            // The listener holds the fragment weakly, so the activity's toolbar view does not keep
            // a removed fragment alive.
            mDirectionsView.setOnClickListener(new DirectionsListenerImpl(this));
        }

        fetchPlaceDetails();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDirectionsView != null) {
            // Clearing the listener stops clicks reaching a fragment whose views are gone; the
            // next onViewCreated looks the view up again.
            mDirectionsView.setOnClickListener(null);
            mDirectionsView = null;
        }
    }

    /**
     * The cache is keyed by the place's data source and id. A cached entry without details counts
     * as a miss, and a cache error falls through to the network rather than stopping.
     */
    private void fetchPlaceDetails() {
        try {
            CachedPlaceDetails cachedPlaceDetails = placeDetailsManager.getCachedPlaceDetails(place.getDataSource(), place.getId());
            if (cachedPlaceDetails != null && cachedPlaceDetails.getPlaceDetails() != null) {
                showPlaceDetails(cachedPlaceDetails.getPlaceDetails());
                return;
            }
        } catch (Exception e) {
            L.e("App-Versy", CLASS_TAG + ".fetchPlaceDetails - an error occurred reading the cache", e);
        }

        // Offline with nothing cached, only the snackbar is shown and no request is made.
        if (!isNetworkAvailable()) {
            displayNoNetworkSnackBar(getView());
            return;
        }
        try {
            // Shown before the request starts; the listener hides it again on both success and
            // error.
            mDownloadingLayout.setVisibility(View.VISIBLE);
            // The returned id is only logged; the result comes back through
            // PlaceDetailsListenerImpl.
            AsyncTaskId asyncTaskId = placeDetailsManager.getPlaceDetails(new PlaceDetailsListenerImpl(this), place.getDataSource(), place.getId());
            L.d("App-Versy", CLASS_TAG + ".fetchPlaceDetails - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", CLASS_TAG + ".fetchPlaceDetails - an error occurred fetching from network", e);
            // When starting the request throws, no callback will come, so the loader must be
            // hidden here.
            mDownloadingLayout.setVisibility(View.GONE);
            Snackbar.make(getView(), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Each row's visibility follows its value: null or empty hides it, so a place with a phone
     * number but no website shows only the phone row.
     */
    private void showPlaceDetails(PlaceDetail placeDetail) {
        mPhoneNumber.setText(placeDetail.getPhoneNumber());
        mPhoneNumber.setVisibility(TextUtils.isEmpty(placeDetail.getPhoneNumber()) ? View.GONE : View.VISIBLE);
        mWebSite.setText(placeDetail.getWebSite());
        mWebSite.setVisibility(TextUtils.isEmpty(placeDetail.getWebSite()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * Checks both the weak reference and getView() before touching any view, so an answer that
     * arrives after the view was destroyed changes nothing.
     */
    private static final class PlaceDetailsListenerImpl implements PlaceDetailsListener {
        private final WeakReference<PlaceDetailsFragment> fragmentWeakRef;

        private PlaceDetailsListenerImpl(PlaceDetailsFragment fragment) {
            this.fragmentWeakRef = new WeakReference<PlaceDetailsFragment>(fragment);
        }

        @Override
        public void onPlaceDetailsUpdated(AsyncTaskId asyncTaskId, PlaceDetail placeDetail) {
            L.d("App-Versy", CLASS_TAG + ".PlaceDetailsListenerImpl.onPlaceDetailsUpdated - placeDetail: " + placeDetail);
            PlaceDetailsFragment fragment = fragmentWeakRef.get();
            if (fragment != null && fragment.getView() != null) {
                fragment.mDownloadingLayout.setVisibility(View.GONE);
                // A null result only hides the loader and leaves the rows as the layout has them.
                if (placeDetail != null) {
                    fragment.showPlaceDetails(placeDetail);
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", CLASS_TAG + ".PlaceDetailsListenerImpl.onError - error: " + error);
            PlaceDetailsFragment fragment = fragmentWeakRef.get();
            if (fragment != null && fragment.getView() != null) {
                fragment.mDownloadingLayout.setVisibility(View.GONE);
                // The error is cast to VersyAsyncTaskError for handleServerError; the generic
                // snackbar appears only when that call returns false and the fragment is visible.
                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity()) && fragment.isVisible()) {
                    Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens a maps app at the place. Coordinates come as longitude, latitude.
     */
    private static final class DirectionsListenerImpl implements View.OnClickListener {
        private final WeakReference<PlaceDetailsFragment> fragmentWeakRef;

        private DirectionsListenerImpl(PlaceDetailsFragment fragment) {
            this.fragmentWeakRef = new WeakReference<PlaceDetailsFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            PlaceDetailsFragment fragment = fragmentWeakRef.get();
            // The click may come after the fragment was collected or detached; nothing happens
            // then.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            List<Double> coordinates = fragment.place.getCoordinates();
            // Both values are needed; a shorter list is logged and the click ignored.
            if (coordinates == null || coordinates.size() < 2) {
                L.w("App-Versy", CLASS_TAG + ".DirectionsListenerImpl.onClick - place has no coordinates");
                return;
            }
            // Index 1 is the latitude, so stored coordinates [-73.98, 40.75] become
            // "40.75,-73.98".
            String latLng = coordinates.get(1) + "," + coordinates.get(0);
            // The query repeats the point and adds the encoded name in parentheses, the geo URI
            // form that lets a maps app label the pin.
            Uri uri = Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + Uri.encode(fragment.place.getPlaceName()) + ")");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity would throw when no app handles geo URIs, so the click does nothing
            // then.
            if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                fragment.startActivity(intent);
            }
        }
    }
}
