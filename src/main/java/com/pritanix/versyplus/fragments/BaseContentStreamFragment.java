/*
 * Base for content stream screens. onCreateView inflates the shared stream layout and wires the
 * swipe refresh, the recycler list and its linear layout manager, a floating add-content button
 * and a go-to-search link. onViewCreated then attaches an empty PolyRootHolderAdapter. The
 * add-content button starts PostContentActivity for a result. On an OK result, onActivityResult
 * sets hasPostedContent and passes the returned extras to handleNewCommunityFromPostContent, which
 * may switch MainActivity to the new category. The refresh listener and the scroll listener come
 * from the inherited getSwipeRefreshLayoutListener and setupScrollListener.
 */
package com.pritanix.versyplus.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.adapters.scrollable.PolyRootHolderAdapter;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseContentStreamFragment extends BaseStreamFragment {

    public static final String CLASS_TAG = "BaseContentStreamFragment";

    protected boolean isFetching;
    /**
     * This is set to true when PostContentActivity returns RESULT_OK. It is not cleared in this
     * class.
     */
    protected boolean hasPostedContent;
    protected RelativeLayout mDownloadingLayout;
    protected RelativeLayout mNoStreamLayout;
    protected TextView mDownloadingText;
    protected TextView mGoToSearch;
    protected LinearLayout mUpdatesLayout;
    protected FloatingActionButton mAddContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_stream, container, false);
        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.stream_refresh);
        // The refresh spinner cycles through the accent and primary colours.
        mSwipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor);

        mSwipeRefresh.setOnRefreshListener(getSwipeRefreshLayoutListener());

        mList = (RecyclerView) v.findViewById(R.id.stream_list);
        mUpdatesLayout = (LinearLayout) v.findViewById(R.id.news_updates);
        // The updates banner starts hidden on every new view.
        mUpdatesLayout.setVisibility(View.GONE);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);
        mDownloadingLayout = (RelativeLayout) v.findViewById(R.id.download_layout_root);
        mDownloadingText = (TextView) v.findViewById(R.id.download_progress_text);
        mGoToSearch = (TextView) v.findViewById(R.id.go_to_search);
        this.setHasOptionsMenu(true);
        // The cast requires the host activity to be MainActivity. The search link's click handler
        // below uses this field.
        mMainActivity = (MainActivity) getActivity();
        mAddContent = (FloatingActionButton) v.findViewById(R.id.upload_content);
        mAddContent.setSize(FloatingActionButton.SIZE_NORMAL);
        mAddContent.setStrokeVisible(true);
        // The listener reaches the fragment only through a weak reference, so the button does not
        // keep the fragment alive.
        mAddContent.setOnClickListener(new AddContentListenerImpl(this));
        mGoToSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.replaceWithSearchEntitiesFragment(null, true);
            }
        });
        mNoStreamLayout = (RelativeLayout) v.findViewById(R.id.no_stream_layout);

        // setupScrollListener runs after the list, the layout manager and the other views are
        // assigned.
        setupScrollListener();
        Utils.hideKeyboard(v, getActivity().getApplicationContext());
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        // The adapter starts with an empty list and map, so the list has an adapter before any
        // stream data arrives.
        mStreamAdapter = new PolyRootHolderAdapter(this, new ArrayList<>(), new HashMap<>());
        mList.setAdapter((PolyRootHolderAdapter) mStreamAdapter);
        // The download progress layout is hidden until a subclass shows it.
        mDownloadingLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true when the first visible position is 0. When nothing is laid out (NO_POSITION),
     * it falls back to origPosition: 0 or less counts as top, anything higher does not. For
     * example, firstVisible 3 gives false, and NO_POSITION with origPosition 5 also gives false.
     */
    protected boolean isScrolledToTop() {
        boolean scrolledToTop = true;
        int firstVisible = mLinearLayoutManager.findFirstVisibleItemPosition();
        L.d("App-Versy", CLASS_TAG + ".isScrolledToTop - first visible item pos: " + firstVisible);
        if (firstVisible == RecyclerView.NO_POSITION) {
            if (origPosition <= 0) {
                L.d("App-Versy", CLASS_TAG + ".isScrolledToTop - origPosition <= 0, consider as scrolled to top");
            } else {
                L.d("App-Versy", CLASS_TAG + ".isScrolledToTop - origPosition == " + origPosition + ", not scrolled to top");
                scrolledToTop = false;
            }
        } else if (firstVisible != 0) {
            scrolledToTop = false;
        }
        return scrolledToTop;
    }

    /**
     * Declared final, so subclasses cannot override it. Only the post-content request with
     * RESULT_OK is acted on. A null result intent still sets hasPostedContent but skips the
     * new-community handling.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            L.i("App-Versy", CLASS_TAG + ".onActivityResult - returned from post content activity");
            hasPostedContent = true;
            if (intent != null) {
                handleNewCommunityFromPostContent(intent.getExtras());
            }
        }
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    /**
     * If the fragment has been collected, or its activity is null or finishing, the click does
     * nothing.
     */
    private static final class AddContentListenerImpl implements View.OnClickListener {
        private final WeakReference<BaseContentStreamFragment> fragmentWeakRef;

        private AddContentListenerImpl(BaseContentStreamFragment baseContentStreamFragment) {
            fragmentWeakRef = new WeakReference<BaseContentStreamFragment>(baseContentStreamFragment);
        }

        @Override
        public void onClick(View v) {
            BaseContentStreamFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                MainActivity mainActivity = (MainActivity)fragment.getActivity();
                if (mainActivity != null && !mainActivity.isFinishing()) {
                    Intent postPreviewIntent = new Intent(mainActivity, PostContentActivity.class);
                    // The activity is started from the fragment, so the result returns to this
                    // fragment's onActivityResult.
                    fragment.startActivityForResult(postPreviewIntent, VersyConstants.POST_CONTENT_ACTIVITY_REQUEST_ID);
                    // The slide transition is applied right after the activity starts.
                    mainActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        }
    }

}
