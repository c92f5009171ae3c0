/*
 * Shows a list of interest bookmarks, each row with a name built from the bookmark id, an optional
 * follower count and a toggle that follows or unfollows that category. Binding reads each row's
 * entry from the list and asks the shared bookmark manager whether the id is already bookmarked,
 * which picks the toggle icon. A tap on the toggle changes the icon at once and then starts an add
 * or delete request. That request's listener puts the icon back on failure and explains why in a
 * snackbar. Before any request is sent, follow counts are checked against the configured minimum
 * and maximum, and a tap elsewhere on a row opens that category's screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMedia;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterestBookmarkAdapter extends GenericScrollableAdapter<IFeedEntryWrapper, InterestBookmarkAdapter.BookmarkViewHolder> {

    /**
     * These statics come from singletons and are shared by every adapter instance and by the
     * static nested listeners, which have no adapter reference.
     */
    private static VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();
    /**
     * The minimum is read once, when the class first loads, and that value is used by every later
     * unfollow check and snackbar text.
     */
    private static int MIN_CATEGORIES = VersyClientConfigHelper.getInstance().getMinNumberOfCategories();
    private static ServiceManager serviceManager = ServiceManager.getInstance();
    private static UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    private static BookmarkManager bookmarkManager = serviceManager.getBookmarkManager();
    /**
     * Application context, used by binding and by the holders to load strings and drawables
     * without keeping the fragment's activity.
     */
    private Context mContext;

    public InterestBookmarkAdapter(BaseNavigationListFragment currentFragment, List<IFeedEntryWrapper> bookmarks) {
        super(currentFragment, bookmarks);

        mContext = currentFragment.getActivity().getApplicationContext();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_follow, null);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BookmarkViewHolder holder, final int position) {
        IFeedEntry iFeedEntry = mList.get(position).getIFeedEntry();

        // Only bookmark entries are drawn. Any other entry keeps its place in the list but is
        // hidden and cannot be clicked.
        if (iFeedEntry != null && iFeedEntry instanceof IFeedBookmark) {
            holder.rootLayout.setVisibility(View.VISIBLE);
            // The row click is attached again here because a recycled holder may have had it
            // cleared by the else branch below.
            holder.setOnClickListener();

            IFeedBookmark iFeedBookmark = (IFeedBookmark) iFeedEntry;
            final String bookmarkId = iFeedBookmark.getId();

            String name = Utils.capitalizeEachWord(ModelUtils.stripCategoryId(bookmarkId));
            // The follower text starts empty and stays empty when the id is not in categoryHashMap
            // or has no count, so a recycled row never keeps an earlier row's count.
            String numberOfFollowers = "";

            ICategory iCategory = categoryHashMap.get(bookmarkId);
            if (iCategory != null) {
                if (iCategory.getFollowerCount() != null) {
                    numberOfFollowers = mContext.getString(R.string.category_number_of_followers, iCategory.getFollowerCount());
                }
                else {
                    numberOfFollowers = "";
                }
            }

            // The holder remembers which bookmark it now shows. The id-checked state setters
            // compare against this value when a request result arrives later.
            holder.bookmarkId = bookmarkId;
            holder.name.setText(name);

            holder.bio.setText(numberOfFollowers);

            // A new listener is made on each bind, so a recycled holder's toggle always acts on
            // the bookmark it currently shows.
            holder.interest_status.setOnClickListener(new FollowOnClickListener(mCurrentFragment, holder, bookmarkId));

            // The icon comes from the manager's cached ids. The holder's own flag is overwritten
            // here on every bind.
            if (bookmarkManager.containsId(bookmarkId)) {
                holder.setStateFollowing();
            }
            else {
                holder.setStateNotFollowing();
            }
        }
        else {
            L.w("App-Versy", "InterestBookmarkAdapter.onBindViewHolder - iFeedEntry is null or not instance of IFeedBookmark, iFeedEntry: " + iFeedEntry);
            // INVISIBLE rather than GONE, so the row still takes up its height.
            holder.rootLayout.setVisibility(View.INVISIBLE);
            holder.unsetOnClickListener();
        }
    }

    /**
     * Clears any earlier image load on the view, then loads the avatar from the bookmark's
     * summary, or the generic avatar when there is no media or its url is empty. The cast expects
     * the entry at this position to be a bookmark.
     */
    private void setImage(CircleImageView imageView, int position) {
        GlideUtils.clear(imageView);

        IFeedBookmark iFeedBookmark = (IFeedBookmark) mList.get(position).getIFeedEntry();

        if (iFeedBookmark != null) {
            IMedia iMedia = ModelUtils.getAvatar(iFeedBookmark.getSummary());

            if (iMedia != null && !TextUtils.isEmpty(iMedia.getMediaUrl())) {
                GlideUtils.loadIconImage(mCurrentFragment, imageView, iMedia, R.drawable.avatar_generic_lrg);
            }
            else {
                imageView.setImageResource(R.drawable.avatar_generic_lrg);
            }
        }
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String bookmarkId;
        private RelativeLayout rootLayout;
        private CircleImageView followerImage;
        private TextView name;
        private TextView bio;
        private ImageView interest_status;

        /**
         * Mirrors the toggle icon. FollowOnClickListener reads it to choose between an unfollow
         * and a follow.
         */
        private boolean mFollowing = false;

        public BookmarkViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout)itemView.findViewById(R.id.follow_root);
            followerImage = (CircleImageView)itemView.findViewById(R.id.follow_image);
            name = (TextView)itemView.findViewById(R.id.name);
            bio = (TextView)itemView.findViewById(R.id.bio);
            interest_status = (ImageView)itemView.findViewById(R.id.interests_status);

            name.setTypeface(Utils.RobotoRegular(itemView.getContext()));
            bio.setTypeface(Utils.RobotoRegular(itemView.getContext()));

            // Every row hides the image and shows the bio line. The toggle starts as not following
            // until binding sets the real state.
            followerImage.setVisibility(View.GONE);
            bio.setVisibility(View.VISIBLE);

            interest_status.setVisibility(View.VISIBLE);
            setStateNotFollowing();
        }

        public void setOnClickListener() {
            itemView.setOnClickListener(this);
        }

        public void unsetOnClickListener() {
            itemView.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            // A NO_POSITION value or a fragment hosted by another activity makes this block throw.
            // The exception is logged and nothing opens.
            try {
                IFeedEntryWrapper iFeedEntryWrapper = mList.get(getAdapterPosition());
                IFeedEntry iFeedEntry = iFeedEntryWrapper.getIFeedEntry();

                MainActivity mainActivity = ((MainActivity)mCurrentFragment.getActivity());
                mainActivity.replaceWithCategoryFragment(iFeedEntry.getId(), true);
            }
            catch (Exception e) {
                L.e("App-Versy", "InterestBookmarkAdapter.BookmarkViewHolder.onClick - exception", e);
            }
        }


        /**
         * Applies only if the holder still shows the given bookmark. Holders are recycled, so a
         * late result for a row that scrolled away leaves the new row's icon as it is.
         */
        private void setStateNotFollowing(String bookmarkId) {
            if (bookmarkId.equals(this.bookmarkId)) {
                setStateNotFollowing();
            }
        }

        /**
         * The icon and the flag always change together, so the flag matches what the user sees.
         */
        private void setStateNotFollowing() {
            interest_status.setBackground(mContext.getResources().getDrawable(R.drawable.ic_plus_circle));
            mFollowing = false;
        }

        private void setStateFollowing(String bookmarkId) {
            if (bookmarkId.equals(this.bookmarkId)) {
                setStateFollowing();
            }
        }

        private void setStateFollowing() {
            interest_status.setBackground(mContext.getResources().getDrawable(R.drawable.ic_close_circle));
            mFollowing = true;
        }
    }

    /**
     * Static and holding only weak references, so a pending click handler keeps neither the
     * fragment nor the holder alive. If either has been collected, the click does nothing.
     */
    private static class FollowOnClickListener implements View.OnClickListener {

        private WeakReference<BaseNavigationListFragment> fragmentWeakRef;
        private WeakReference<BookmarkViewHolder> holderWeakRef;
        private String bookmarkId;

        private FollowOnClickListener(BaseNavigationListFragment currentFragment, BookmarkViewHolder bookmarkViewHolder, String bookmarkId) {
            this.fragmentWeakRef = new WeakReference<BaseNavigationListFragment>(currentFragment);
            this.holderWeakRef = new WeakReference<BookmarkViewHolder>(bookmarkViewHolder);
            this.bookmarkId = bookmarkId;
        }

        @Override
        public void onClick(View v) {
            BaseNavigationListFragment fragment = fragmentWeakRef.get();

            if (fragment != null) {
                BookmarkViewHolder holder = holderWeakRef.get();

                if (holder != null) {
                    try {
                        AsyncTaskId asyncTaskId;

                        // Without a network only a toast is shown, and the icon and the bookmarks
                        // stay as they are.
                        if (!fragment.isNetworkAvailable()) {
                            fragment.displayNoNetworkToast(fragment.getView());
                        }
                        else {
                            if (holder.mFollowing) {
                                // For example, with a minimum of 3 and 3 cached bookmarks, 3 <= 3
                                // holds, so a snackbar shows and no request is sent. With 4
                                // cached, the unfollow goes ahead.
                                if (bookmarkManager.getCachedBookmarksCount() <= MIN_CATEGORIES) {
                                    Snackbar snackbar = Snackbar.make(fragment.getView(), fragment.getString(R.string.categories_min_follow_limit_detailed, String.valueOf(MIN_CATEGORIES)), Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                    return;
                                }

                                L.i("App-Versy", "InterestBookmarkAdapter.FollowOnClickListener - removing category bookmark: " + bookmarkId);
                                // The icon flips before the request so the row responds at once.
                                // The listener gets false, so a failure puts the following state
                                // back.
                                holder.setStateNotFollowing();
                                asyncTaskId = bookmarkManager.deleteCategoryBookmark(new BookmarkListenerImpl(fragmentWeakRef, holderWeakRef, bookmarkId, false), bookmarkId);
                            }
                            else {
                                L.i("App-Versy", "InterestBookmarkAdapter.FollowOnClickListener - adding category bookmark: " + bookmarkId);

                                // For example, with a maximum of 10 and 10 cached bookmarks, the
                                // follow is refused before the icon changes.
                                if (bookmarkManager.getCachedBookmarksCount() >= versyClientConfigHelper.getMaxNumberOfCategories()) {
                                    L.w("App-Versy", "InterestBookmarkAdapter.FollowOnClickListener - adding category bookmark, reached category bookmark limit - current count: " + bookmarkManager.getCachedBookmarksCount() + ", max permitted: " + versyClientConfigHelper.getMaxNumberOfCategories());
                                    Snackbar.make(fragment.getView(), fragment.getString(R.string.follow_max_category_limit), Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                holder.setStateFollowing();
                                // The listener gets true, so a failed add turns the icon back to
                                // not following.
                                asyncTaskId = bookmarkManager.addCategoryBookmark(new BookmarkListenerImpl(fragmentWeakRef, holderWeakRef, bookmarkId, true), bookmarkId);
                            }
                            L.d("App-Versy", "InterestBookmarkAdapter.FollowOnClickListener - asyncTaskId: " + asyncTaskId);
                        }
                    }
                    catch (Exception e) {
                        // Any exception from the checks or from starting the request is logged. A
                        // connection snackbar is shown only while the fragment is visible, since
                        // its view anchors the snackbar.
                        L.e("App-Versy", "InterestBookmarkAdapter.FollowOnClickListener - exception", e);

                        if (fragment.isVisible()) {
                            Snackbar.make(fragment.getView(), fragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the outcome of one add or delete started by FollowOnClickListener, and shares that
     * click's weak references and bookmark id.
     */
    private static class BookmarkListenerImpl implements BookmarkListener {

        private WeakReference<BaseNavigationListFragment> fragmentWeakRef;
        private WeakReference<BookmarkViewHolder> holderWeakRef;
        private String bookmarkId;
        // true when the failed request was a follow (add), false when it was an unfollow (delete)
        private boolean wasFollowingFailed;

        private BookmarkListenerImpl(WeakReference<BaseNavigationListFragment> fragmentWeakRef, WeakReference<BookmarkViewHolder> holderWeakRef, String bookmarkId, boolean wasFollowingFailed) {
            this.fragmentWeakRef = fragmentWeakRef;
            this.holderWeakRef = holderWeakRef;
            this.bookmarkId = bookmarkId;
            this.wasFollowingFailed = wasFollowingFailed;
        }

        @Override
        public void onCategoryBookmarksUpdated(AsyncTaskId asyncTaskId, List<IFeedBookmark> categoryBookmarks) {

        }

        @Override
        public void onCategoryBookmarkAdded(AsyncTaskId asyncTaskId, IFeedBookmark iFeedBookmark) {
            L.i("App-Versy", "InterestBookmarkAdapter.BookmarkListenerImpl.onCategoryBookmarkAdded - asyncTaskId: " + asyncTaskId + ", iFeedBookmark: " + iFeedBookmark);

            // After a successful add, the current user's categories are refreshed. A delete result
            // is only logged.
            userCategoryManager.refreshCurrentUserCategories();
        }

        @Override
        public void onCategoryBookmarkDeleted(AsyncTaskId asyncTaskId, String categoryId, boolean isDeleted) {
            L.i("App-Versy", "InterestBookmarkAdapter.BookmarkListenerImpl.onCategoryBookmarkDeleted - asyncTaskId: " + asyncTaskId + ", categoryId: " + categoryId + ", isDeleted: " + isDeleted);
        }

        @Override
        public void onCategoryBookmarksSet(AsyncTaskId asyncTaskId) {

        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "InterestBookmarkAdapter.BookmarkListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);

            // A collected fragment means the screen is gone, so an error is only logged.
            BaseNavigationListFragment fragment = fragmentWeakRef.get();

            if (fragment != null) {
                // handleServerError gets the error first. When it returns true, the icon is left
                // as it is and no snackbar shows here.
                if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())) {
                    BookmarkViewHolder bookmarkViewHolder = holderWeakRef.get();

                    if (bookmarkViewHolder != null) {
                        if (wasFollowingFailed) {
                            // A failed follow turns the icon back to not following, but only if
                            // this holder still shows the same bookmark.
                            bookmarkViewHolder.setStateNotFollowing(bookmarkId);

                            if (fragment.isVisible()) {
                                // The connection-issue text is passed as the fallback message.
                                // Only the error type in first is used to pick the snackbar.
                                Pair<ServerResponseUtils.ServerValidationErrorType, String> parsedError = AppServerResponseUtils.parseServerError((VersyAsyncTaskError) error, fragment.getString(R.string.server_connection_issue));

                                if (parsedError.first == ServerResponseUtils.ServerValidationErrorType.TOO_MANY_BOOKMARKS) {
                                    Snackbar.make(fragment.getView(), fragment.getString(R.string.follow_max_category_limit), Snackbar.LENGTH_SHORT).show();
                                }
                                else {
                                    Snackbar.make(fragment.getView(), fragment.getString(R.string.following_interest_failed), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else {
                            // A failed unfollow puts the following icon back. A TOO_FEW_BOOKMARKS
                            // reply shows the minimum as read from the config at this moment.
                            bookmarkViewHolder.setStateFollowing(bookmarkId);

                            if (fragment.isVisible()) {
                                Pair<ServerResponseUtils.ServerValidationErrorType, String> parsedError = AppServerResponseUtils.parseServerError((VersyAsyncTaskError) error, fragment.getString(R.string.server_connection_issue));

                                if (parsedError.first == ServerResponseUtils.ServerValidationErrorType.TOO_FEW_BOOKMARKS) {
                                    Snackbar.make(fragment.getView(),fragment.getString(R.string.follow_min_category_limit, versyClientConfigHelper.getMinNumberOfCategories()), Snackbar.LENGTH_SHORT).show();
                                }
                                else {
                                    Snackbar.make(fragment.getView(), fragment.getString(R.string.unfollowing_interest_failed), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
