/*
 * Abstract base for search result screens that keeps one search query string. The query comes from
 * the "arg" key of the saved state or, if there is no saved state, of the fragment arguments, and
 * it is written back under the same key on save. Once the view exists, the query sets the toolbar
 * title and the scroll listener id, and the current page is requested from the cache. A reset
 * rewinds start, position and offset and requests the head page from the network through the fetch
 * methods that the tag subclass overrides.
 */
package com.pritanix.versyplus.fragments.search.content;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseContentStreamFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;

public abstract class BaseSearchContentFragment extends BaseContentStreamFragment {

    public static final String CLASS_TAG = "BaseSearchContentFragment";

    protected String query;
    protected TextView mActionBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extract the search query
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments; a missing key leaves query null, and
            // that null then reaches the title, the scroll id and the fetches.
            query = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
        } else {
            Bundle args = getArguments();
            if (args != null) {
                query = args.containsKey("arg") ? args.getString("arg") : null;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "arg" key that onCreate reads first when state is restored.
        outState.putString("arg", query);
    }

    @Override
    public void resetForFragmentClass(String fragmentArg) {
        NavigationHelper.getInstance().resetForFragmentClass(getClass(), fragmentArg, ModelUtils.STREAM_SEQ_START, -1, 0);
    }

    @Override
    public void resetFetchHeadFromServer(boolean resetFeedOnError) {
        start = ModelUtils.STREAM_SEQ_START;
        position = -1; // reset position to start from the top
        offset = 0; // reset offset within a scroll position
        resetForFragmentClass(query);
        // Requests the head page with no previous sequence and no next state; resetFeedOnError is
        // passed in the isRefreshing position, so in the tag subclass it chooses the swipe spinner
        // over the downloading overlay.
        fetchStreamDataFromNetwork(query, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ, null, resetFeedOnError);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        mMainActivity = (MainActivity)getActivity();

        // update the action bar
        IToolBarListener toolBarListener = getToolBarListener();
        if (toolBarListener != null) {
            // The title is the query with its category id stripped, cut off at
            // ACTIONBAR_MAX_CHARACTERS.
            toolBarListener.setToolBarTitle(Utils.setWordCutOffPoint(ModelUtils.stripCategoryId(query), VersyConstants.ACTIONBAR_MAX_CHARACTERS));
        }

        // set the scroll listener id
        scrollListener.setId(query);

        // fetch the base search results from the cache
        fetchStreamDataFromCache(query, start, ModelUtils.STREAM_NO_SEQ, null, true);
    }

    @Override
    public final NavigationHelper.Location getCurrentLocation() {
        NavigationHelper.Location location = super.getCurrentLocation();
        // Adds the query so the returned location also identifies which search this screen shows.
        location.setArg(query);
        return location;
    }

    @Override
    public String getFragmentClassIdentifier() {
        // Subclasses that do not override this, such as the tag fragment, report this same
        // identifier.
        return CLASS_TAG;
    }

}
