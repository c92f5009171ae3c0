/*
 * Shows search results as category rows that the user can open or follow and unfollow, through a
 * RecyclerView adapter. The constructor copies the cached category bookmarks into a map keyed by
 * id. Each bind reads the row's name, description, private flag and follow state from that map and
 * from the bookmark manager. A tap on the follow tag calls toggleFollow, which checks the network
 * and the category limits and updates the row at once. It then asks the bookmark manager to add or
 * delete the bookmark, passing a weakly referencing listener that puts the row back and shows a
 * Snackbar if the request fails.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.SearchResultItemWrapper;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.BaseStreamFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEntitiesAdapter extends GenericScrollableAdapter<SearchResultItemWrapper, SearchEntitiesAdapter.SearchResultHolder> {

    /**
     * The only value getItemViewType returns; onCreateViewHolder ignores viewType, so every row
     * uses the interest layout.
     */
    private static final int VIEW_TYPE_INTEREST = 2;
    /**
     * Static and fetched once from its singleton, so the static BookmarkListenerImpl can read the
     * min category count without an adapter instance.
     */
    private static VersyClientConfigHelper        versyClientConfigHelper = VersyClientConfigHelper.getInstance();

    /**
     * Application context taken in the constructor; the holders use it for drawables, colours and
     * strings.
     */
    private Context mContext;
    /**
     * Static like versyClientConfigHelper, so the static listener can refresh user categories
     * after a successful add.
     */
    private static UserCategoryManager mUserCategoryManager = ServiceManager.getInstance().getUserCategoryManager();
    private static BookmarkManager mBookmarkManager = ServiceManager.getInstance().getBookmarkManager();
    /**
     * Snapshot of cached category bookmarks, id to bookmark, built once in the constructor.
     * toggleFollow only changes the state of entries already present, so a bookmark added later
     * has no entry and binds with isPending false.
     */
    private Map<String, IFeedBookmark> mBookmarkMap = new HashMap<String, IFeedBookmark>();

    /**
     * Needs the fragment to be attached, because getActivity() is dereferenced; a detached
     * fragment throws here.
     */
    public SearchEntitiesAdapter(BaseNavigationListFragment currentFragment, List<SearchResultItemWrapper> searchResults) {
        super(currentFragment, searchResults);
        mCurrentFragment = currentFragment;
        mContext = mCurrentFragment.getActivity().getApplicationContext();

        // If two cached bookmarks share an id, the later one in the list replaces the earlier one
        // in the map.
        final List<IFeedBookmark> categoriesBookmarks = mBookmarkManager.getCachedCategoryBookmarks();
        for (IFeedBookmark iFeedBookmark : categoriesBookmarks) {
            mBookmarkMap.put(iFeedBookmark.getId(), iFeedBookmark);
        }
    }

    /**
     * viewType is not consulted; every holder is a SearchInterestResultHolder on the interest
     * layout.
     */
    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        SearchResultHolder searchResultHolder;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_entities_interest, parent, false);
        searchResultHolder = new SearchInterestResultHolder(view);

        return searchResultHolder;
    }

    @Override
    public void onBindViewHolder(SearchResultHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates
            // SearchInterestResultHolder.
            displayInterestsView((SearchInterestResultHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_INTEREST;
    }

    /**
     * Holders are recycled, so every holder field set here (isPrivate, iEntitySummaryId,
     * isPending, isFollowing) is set again on each bind, so values from the previous row don't
     * carry over.
     */
    private void displayInterestsView(SearchInterestResultHolder holder, int position) {
        final SearchResultItemWrapper searchResultItemWrapper = mList.get(position);
        final IEntitySummary           iEntitySummary = searchResultItemWrapper.getIEntitySummary();

        holder.title.setText(iEntitySummary.getName());
        if (hasInterestDesc(iEntitySummary)) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(iEntitySummary.getDescription());
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // isPrivate is kept on the holder because toggleFollow later uses it to decide whether a
        // new follow starts as pending.
        if (ModelUtils.getCategoryType(iEntitySummary) == ModelUtils.CategoryType.PRIVATE) {
            holder.privatePadlockLayout.setVisibility(View.VISIBLE);
            holder.isPrivate = true;
        } else {
            holder.privatePadlockLayout.setVisibility(View.GONE);
            holder.isPrivate = false;
        }

        // toggleFollow reads this id back to choose and send the add or delete request.
        final String idEntitySummary = iEntitySummary.getId();
        holder.iEntitySummaryId = idEntitySummary;
        // Whether the row is followed comes from the live bookmark manager, but the pending state
        // comes from the constructor's snapshot map; a null id counts as not followed.
        final boolean isFollowing = idEntitySummary != null
                && mBookmarkManager.containsId(idEntitySummary);

        if (isFollowing) {
            final IFeedBookmark iFeedBookmark = mBookmarkMap.get(idEntitySummary);

            if (iFeedBookmark != null && iFeedBookmark.getState() != null) {
                // Both PENDING and REJECTED make setStateFollowing show the awaiting-acceptance
                // label; for example, state "REJECTED" gives isPending true, so the row reads
                // awaiting acceptance rather than following.
                holder.isPending = iFeedBookmark.getState().equals("PENDING") || iFeedBookmark.getState().equals("REJECTED");
            } else {
                holder.isPending = false;
            }

            // isPending must be set before this call, because setStateFollowing reads it to choose
            // the label.
            holder.setStateFollowing();
        } else {
            holder.setStateNotFollowing();
        }
    }


    private boolean hasInterestDesc(IEntitySummary iEntitySummary) {
        // True only for a non-null, non-empty description; an empty string hides the subtitle with
        // GONE, so it takes no space.
        return iEntitySummary.getDescription() != null && !TextUtils.isEmpty(iEntitySummary.getDescription());
    }

    // Using an implementation which has weak references to prevent leaks
    private static class BookmarkListenerImpl implements BookmarkListener {
        /**
         * Held weakly so a request still in progress does not keep the fragment or row alive; once
         * either is collected, the callbacks below do nothing for it.
         */
        private WeakReference<BaseStreamFragment> fragmentWeakRef;
        private WeakReference<SearchResultHolder> holderWeakRef;
        private String bookmarkId;
        /**
         * True when the listener belongs to an add (follow) request and false for a delete;
         * onError uses it to pick which state to put back and which message to show.
         */
        private boolean wasFollowingFailed;

        private BookmarkListenerImpl(WeakReference<BaseStreamFragment> fragmentWeakRef, WeakReference<SearchResultHolder> holderWeakRef, String bookmarkId, boolean wasFollowingFailed) {
            this.fragmentWeakRef = fragmentWeakRef;
            this.holderWeakRef = holderWeakRef;
            this.bookmarkId = bookmarkId;
            this.wasFollowingFailed = wasFollowingFailed;
        }

        @Override
        public void onCategoryBookmarksUpdated(AsyncTaskId asyncTaskId, List<IFeedBookmark> categoryBookmarks) {
            // Not implemented
        }

        /**
         * After a successful add, user categories are refreshed only while the fragment is still
         * reachable.
         */
        @Override
        public void onCategoryBookmarkAdded(AsyncTaskId asyncTaskId, IFeedBookmark iFeedBookmark) {
            L.i("App-Versy", "SearchEntitiesAdapter.BookmarkListenerImpl.onCategoryBookmarkAdded - asyncTaskId: " + asyncTaskId + ", iFeedBookmark: " + iFeedBookmark);
            final BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                mUserCategoryManager.refreshCurrentUserCategories();

                // TODO prompt user with options to view stream => select and refresh UI for Categories in navigation fragment or similar...?
            }
        }

        /**
         * A successful delete is only logged; the row already shows not following from
         * toggleFollow.
         */
        @Override
        public void onCategoryBookmarkDeleted(AsyncTaskId asyncTaskId, String categoryId, boolean isDeleted) {
            L.i("App-Versy", "SearchEntitiesAdapter.BookmarkListenerImpl.onCategoryBookmarkDeleted - asyncTaskId: " + asyncTaskId + ", categoryId: " + categoryId + ", isDeleted: " + isDeleted);
         }

        @Override
        public void onCategoryBookmarksSet(AsyncTaskId asyncTaskId) {
            // Not implemented
        }

        /**
         * Assumes every error passed here is a VersyAsyncTaskError, since it is cast without a
         * check. handleServerError returning true means the error was already handled, so the row
         * is left as is.
         */
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "SearchEntitiesAdapter.BookmarkListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            final BaseStreamFragment fragment = fragmentWeakRef.get();
            if (fragment != null && !AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                final SearchResultHolder holder = holderWeakRef.get();

                if (holder != null) {
                    final InputMethodManager imm = (InputMethodManager) holder.itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard, using the row's window token, before showing the
                    // Snackbar.
                    imm.hideSoftInputFromWindow(holder.itemView.getWindowToken(), 0); //hide keyboard

                    // A follow failed, so the row goes back to not following. The Snackbar is
                    // shown only while the fragment is visible, since it needs fragment.getView().
                    if (wasFollowingFailed) {
                        holder.setStateNotFollowing();
                        if (fragment.isVisible()) {
                            Pair<ServerResponseUtils.ServerValidationErrorType, String> parsedError = AppServerResponseUtils.parseServerError((VersyAsyncTaskError) error, fragment.getString(R.string.server_connection_issue));
                            // The server's too-many-bookmarks error gets the max-limit message;
                            // any other parsed error gets the generic follow-failed text.
                            if (parsedError.first == ServerResponseUtils.ServerValidationErrorType.TOO_MANY_BOOKMARKS) {
                                Snackbar.make(fragment.getView(), fragment.getString(R.string.follow_max_category_limit), Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(fragment.getView(), fragment.getString(R.string.following_interest_failed), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // An unfollow failed, so the row shows following again, using whatever
                        // isPending the holder still holds.
                        holder.setStateFollowing();
                        if (fragment.isVisible()) {
                            Pair<ServerResponseUtils.ServerValidationErrorType, String> parsedError = AppServerResponseUtils.parseServerError((VersyAsyncTaskError) error, fragment.getString(R.string.server_connection_issue));
                            if (parsedError.first == ServerResponseUtils.ServerValidationErrorType.TOO_FEW_BOOKMARKS) {
                                // The too-few-bookmarks error shows the minimum from client config
                                // in the message; other errors show the generic unfollow-failed
                                // text.
                                Snackbar.make(fragment.getView(), fragment.getString(R.string.follow_min_category_limit, versyClientConfigHelper.getMinNumberOfCategories()), Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(fragment.getView(), fragment.getString(R.string.unfollowing_interest_failed), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner, not static, so toggleFollow can use the adapter's mList, mCurrentFragment and
     * mBookmarkMap. isFollowing is changed only by the setState methods and chooses the direction
     * of the next toggle.
     */
    public abstract class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected boolean isFollowing;
        protected boolean isPending;
        protected boolean isPrivate;
        protected String iEntitySummaryId;

        public SearchResultHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty defaults; SearchInterestResultHolder overrides this and the two setState methods
         * with the real click handling and visuals.
         */
        @Override
        public void onClick(View v) {
            ;
        }

        public void setStateNotFollowing() {
            ;
        }

        public void setStateFollowing() {
            ;
        }

        /**
         * Updates the row first, then sends the request; onError puts the row back if the request
         * fails. Every early return leaves the row and the bookmarks unchanged.
         */
        public void toggleFollow() {
            try {
                // Without a network nothing is changed; only the no-network toast is shown.
                if (!mCurrentFragment.isNetworkAvailable()) {
                    mCurrentFragment.displayNoNetworkToast(mCurrentFragment.getView());
                } else {
                    AsyncTaskId asyncTaskId = null;
                    if (isFollowing) {
                        // Only category ids can be unfollowed; any other id is logged and ignored.
                        if (ModelUtils.isCategoryId(iEntitySummaryId)) {
                            L.i("App-Versy", "SearchEntitiesAdapter.SearchResultHolder.toggleFollow - removing category bookmark: " + iEntitySummaryId);
                        } else {
                            L.e("App-Versy", "SearchEntitiesAdapter.SearchResultHolder.toggleFollow - unable to hande remove of bookmark: " + iEntitySummaryId);
                            return;
                        }

                        // Refuse to unfollow when the user is already at the minimum number of categories
                        if (mBookmarkManager.getCachedBookmarksCount() <= versyClientConfigHelper.getMinNumberOfCategories()) {
                            // Example: with a minimum of 3 and 3 cached bookmarks, 3 <= 3, so the
                            // unfollow is refused and the long Snackbar states the minimum.
                            Snackbar.make(mCurrentFragment.getView(), mCurrentFragment.getString(R.string.categories_min_follow_limit_detailed, String.valueOf(versyClientConfigHelper.getMinNumberOfCategories())), Snackbar.LENGTH_LONG).show();
                            return;
                        }

                        // For a private category the snapshot's state is cleared to null, so a
                        // later bind that finds the id followed sets isPending false.
                        if (isPrivate) {
                            // If the holder has no adapter position (-1), this get throws and the
                            // catch below shows the connection Snackbar.
                            final SearchResultItemWrapper searchResultItemWrapper = mList.get(getAdapterPosition());
                            final IEntitySummary iEntitySummary = searchResultItemWrapper.getIEntitySummary();

                            if (mBookmarkMap.containsKey(iEntitySummary.getId())) {
                                mBookmarkMap.get(iEntitySummary.getId()).setState(null);
                            }
                        }

                        // The row shows not following before the delete is sent, so the tap
                        // responds at once.
                        setStateNotFollowing();

                        // false marks this listener as a delete, so an error puts the row back to
                        // following.
                        asyncTaskId = mBookmarkManager.deleteCategoryBookmark(new BookmarkListenerImpl(new WeakReference<>((BaseStreamFragment) mCurrentFragment), new WeakReference<>(this), iEntitySummaryId,false),
                                iEntitySummaryId);
                    } else {
                        if (ModelUtils.isCategoryId(iEntitySummaryId)) {
                            // Example: with a max of 10 and 10 cached bookmarks, 10 >= 10, so the
                            // follow is refused before any request is sent.
                            if (mBookmarkManager.getCachedBookmarksCount() >= versyClientConfigHelper.getMaxNumberOfCategories()) {
                                L.w("App-Versy", "SearchEntitiesAdapter.SearchResultHolder.toggleFollow - adding category bookmark, reached category bookmark limit - current count: " + mBookmarkManager.getCachedBookmarksCount() + ", max permitted: " + versyClientConfigHelper.getMaxNumberOfCategories());
                                Snackbar.make(mCurrentFragment.getView(), mCurrentFragment.getString(R.string.follow_max_category_limit), Snackbar.LENGTH_SHORT).show();
                                return;
                            } else {
                                L.i("App-Versy", "SearchEntitiesAdapter.SearchResultHolder.toggleFollow - adding category bookmark: " + iEntitySummaryId);
                            }
                        } else {
                            L.e("App-Versy", "SearchEntitiesAdapter.SearchResultHolder.toggleFollow - unable to hande adding of bookmark: " + iEntitySummaryId);
                            return;
                        }

                        // By default a private category starts as pending and a public one as
                        // accepted; the attribute check below can clear this.
                        isPending = isPrivate;

                        final SearchResultItemWrapper searchResultItemWrapper = mList.get(getAdapterPosition());
                        final IEntitySummary iEntitySummary = searchResultItemWrapper.getIEntitySummary();
                        // A private category whose creatorId equals the current user's id is
                        // followed straight away (ACCEPTED, not pending). Any other private
                        // category is marked PENDING. In both cases only an entry already in the
                        // map is updated.
                        if (iEntitySummary.getAttributes() != null) {
                            String visibility = (String) iEntitySummary.getAttributes().get("type");
                            if (visibility != null && visibility.equalsIgnoreCase("PRIVATE")) {
                                String creatorId = (String) iEntitySummary.getAttributes().get("creatorId");
                                if (creatorId != null && creatorId.equals(UserHelper.getInstance().getId())) {
                                    if (mBookmarkMap.containsKey(iEntitySummary.getId())) {
                                        mBookmarkMap.get(iEntitySummary.getId()).setState("ACCEPTED");
                                    }
                                    isPending = false;
                                } else {
                                    // TODO confirmation dialog here
                                    if (mBookmarkMap.containsKey(iEntitySummary.getId())) {
                                        mBookmarkMap.get(iEntitySummary.getId()).setState("PENDING");
                                    }
                                }
                            }
                        }

                        // Called after isPending is final, so the label is chosen correctly
                        // (awaiting acceptance or following).
                        setStateFollowing();

                        // true marks this listener as an add, so an error puts the row back to not
                        // following.
                        asyncTaskId = mBookmarkManager.addCategoryBookmark(new BookmarkListenerImpl(new WeakReference<>((BaseStreamFragment) mCurrentFragment), new WeakReference<>(this), iEntitySummaryId, true),
                                iEntitySummaryId);
                    }

                    L.d("App-Versy", "SearchEntitiesAdapter.SearchResultHolder.toggleFollow - asyncTaskId: " + asyncTaskId);
                }
            } catch (Exception e) {
                // Any exception above, such as a bad adapter position or a fragment that is not a
                // BaseStreamFragment, is logged; the Snackbar is shown only while the fragment is
                // visible.
                L.e("App-Versy", "SearchEntitiesAdapter.SearchResultHolder.toggleFollow - exception", e);
                if (mCurrentFragment.isVisible()) {
                    Snackbar.make(mCurrentFragment.getView(), mCurrentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Finds the row's views and sets this holder as click listener for both the category area and
     * the follow tag; onClick tells them apart by the view passed in.
     */
    private class SearchInterestResultHolder extends SearchResultHolder {

        protected TextView title;
        protected TextView subtitle;
        protected RelativeLayout privatePadlockLayout;
        protected TextView followingTextView;
        protected ImageView followingTick;
        protected LinearLayout followingLinearLayout;
        protected RelativeLayout clickableCategoryArea;

        public SearchInterestResultHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            title.setTypeface(Utils.RobotoRegular(itemView.getContext()));
            subtitle.setTypeface(Utils.RobotoRegular(itemView.getContext()));

            privatePadlockLayout = (RelativeLayout) itemView.findViewById(R.id.private_padlock);

            followingTextView = (TextView) itemView.findViewById(R.id.textView_search_following);
            followingTick = (ImageView) itemView.findViewById(R.id.imageView_search_following_tag_tick);
            followingLinearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_search_follow_tag_layout);
            clickableCategoryArea = (RelativeLayout) itemView.findViewById(R.id.clickable_list_item_category);
            clickableCategoryArea.setOnClickListener(this);
            followingLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the category area hides the keyboard and opens the category screen. This
            // needs the host activity to be MainActivity; anything else, or a missing position, is
            // caught and logged.
            if (v == clickableCategoryArea) {
                try {
                    final SearchResultItemWrapper searchResultItemWrapper = mList.get(getAdapterPosition());
                    final IEntitySummary           iEntitySummary = searchResultItemWrapper.getIEntitySummary();

                    final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //hide keyboard

                    String categoryId = iEntitySummary.getId();

                    // opens profile of category to follow from search screen
                    ((MainActivity) (mCurrentFragment.getActivity())).replaceWithCategoryFragment(categoryId, true);
                } catch (Exception e) {
                    L.e("App-Versy", "SearchEntitiesAdapter.SearchInterestResultHolder.onClick - an error occurred", e);
                }
            } else if (v == followingLinearLayout) {
                // A tap on the follow tag flips the follow state through the shared toggleFollow
                // logic.
                toggleFollow();
            }
        }

        @Override
        public void setStateNotFollowing() {
            // isFollowing is set here so the next toggleFollow sends an add; the tick is hidden
            // and the tag shows the plain follow text.
            isFollowing = false;
            followingLinearLayout.setBackground(mContext.getResources().getDrawable(R.drawable.tags_background));
            followingTextView.setTextColor(mContext.getResources().getColor(R.color.primaryColor));
            followingTextView.setText(mContext.getResources().getString(R.string.follow));
            followingTick.setVisibility(View.GONE);
        }

        @Override
        public void setStateFollowing() {
            // isFollowing is set here so the next toggleFollow sends a delete; the label depends
            // on isPending, which must be set before this call.
            isFollowing = true;
            followingLinearLayout.setBackground(mContext.getResources().getDrawable(R.drawable.following_background));
            followingTextView.setTextColor(mContext.getResources().getColor(R.color.white));
            if (isPending) {
                followingTextView.setText(mContext.getResources().getString(R.string.awaiting_acceptance));
            } else {
                followingTextView.setText(mContext.getResources().getString(R.string.following));
            }
            followingTick.setVisibility(View.VISIBLE);
        }


    }
}
