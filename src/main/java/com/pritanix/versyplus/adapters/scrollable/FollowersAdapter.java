/*
 * Binds a list of feed entry wrappers to follower rows, showing each bookmark's summary name (or
 * its id when there is no summary) and avatar. For the creator of a private category it also shows
 * accept and reject controls, chosen by each bookmark's state. The fragment passes the list and a
 * category id to the constructor, and setOriginatingCategory then decides whether the category is
 * private and whether the current user created it; onBindViewHolder reads those two flags. Tapping
 * a row opens that user's feed. Tapping accept or reject sends a join-request call through the
 * shared UserCategoryManager, and a JoinRequestListenerImpl writes the resulting state back into
 * the matching entry in mList.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserCategory;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Rows and clicks read mList and mCurrentFragment from GenericScrollableAdapter. The accept and
 * reject clicks read sourceSummary's id, so setOriginatingCategory must run before them; if
 * sourceSummary is still null the call throws, and the catch in onClick logs it.
 */
public class FollowersAdapter extends GenericScrollableAdapter<IFeedEntryWrapper, FollowersAdapter.BookmarkViewHolder> {

    private Context mContext;

    /**
     * Holds the views of one row; bookmarkId is what the accept and reject clicks send, and
     * onBindViewHolder sets it before those icons can be tapped.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private boolean mFollowing = false;

        private RelativeLayout rootLayout;
        private CircleImageView followerImage;
        private TextView name;
        private TextView bio;
        private ImageView interest_status;
        private RelativeLayout privateCreatorIndicator;

        private TextViewRobotoRegular acceptRejectTextView;
        private ImageView acceptIcon;
        private ImageView rejectIcon;
        /**
         * Id of the entry last bound to this holder; it changes whenever the holder is recycled
         * for another position.
         */
        private String bookmarkId;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
             rootLayout = (RelativeLayout) itemView.findViewById(R.id.follow_root);
            followerImage = (CircleImageView)itemView.findViewById(R.id.follow_image);
            name = (TextView)itemView.findViewById(R.id.name);
            bio = (TextView)itemView.findViewById(R.id.bio);
            interest_status = (ImageView)itemView.findViewById(R.id.interests_status);
            privateCreatorIndicator = (RelativeLayout)itemView.findViewById(R.id.private_spanner_followers_adapter);
            acceptRejectTextView = (TextViewRobotoRegular) itemView.findViewById(R.id.textView_followers_reject_accept);
            acceptIcon = (ImageView)itemView.findViewById(R.id.imageView_private_accept);
            rejectIcon = (ImageView)itemView.findViewById(R.id.imageView_private_reject);

            name.setTypeface(Utils.RobotoRegular(itemView.getContext()));
            bio.setTypeface(Utils.RobotoRegular(itemView.getContext()));

            // Bio and interest status stay hidden for every row, because nothing in this adapter
            // shows them again.
            followerImage.setVisibility(View.VISIBLE);
            bio.setVisibility(View.GONE);
            interest_status.setVisibility(View.GONE);

            // The holder answers accept and reject clicks itself; the row click is attached in
            // onBindViewHolder, and only for bookmark entries.
            acceptIcon.setOnClickListener(this);
            rejectIcon.setOnClickListener(this);

            // Default to not following
            setStateNotFollowing();
        }

        public void setOnClickListener() {
            rootLayout.setOnClickListener(this);
        }

        public void unsetOnClickListener() {
            itemView.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. Each branch first checks the network and
            // returns after a toast when it is down, and wraps its work in a try so any exception
            // is logged instead of escaping the click handler.
            switch(v.getId()) {
                case R.id.follow_root:
                    try {
                        if (!mCurrentFragment.isNetworkAvailable()) {
                            mCurrentFragment.displayNoNetworkToast(mCurrentFragment.getView());
                            return;
                        }
                        // getAdapterPosition gives the row's current position, so the entry read
                        // is the one shown there now. A holder with no position yields -1, get
                        // throws, and the catch logs it.
                        IFeedEntryWrapper iFeedEntryWrapper = mList.get(getAdapterPosition());
                        IFeedEntry iFeedEntry = iFeedEntryWrapper.getIFeedEntry();
                        ((MainActivity)mCurrentFragment.getActivity()).replaceWithUserFeedFragment(iFeedEntry.getId(), true);
                    }
                    catch (Exception e) {
                        L.e("App-Versy", "FollowersAdapter.BookmarkViewHolder.onClick - exception", e);
                    }
                    break;
                case R.id.imageView_private_reject:
                    try {
                        if (!mCurrentFragment.isNetworkAvailable()) {
                            mCurrentFragment.displayNoNetworkToast(mCurrentFragment.getView());
                            return;
                        }
                        // Sends the reject for the category (sourceSummary's id) and this row's
                        // bookmark id. The icons switch to the REJECTED look from onBindViewHolder
                        // at once, before the listener hears back.
                        userCategoryManager.rejectUserCategoryJoinRequest(new JoinRequestListenerImpl(BookmarkViewHolder.this, FollowersAdapter.this),
                                sourceSummary.getId(), bookmarkId);
                        acceptRejectTextView.setVisibility(View.VISIBLE);
                        acceptIcon.setVisibility(View.VISIBLE);
                        rejectIcon.setVisibility(View.GONE);
                    }
                    catch (Exception e) {
                        L.e("App-Versy", "PrivateCatJoinRequestView.bindData - unable to reject join request", e);
                    }

                    break;
                case R.id.imageView_private_accept:
                    try {
                        if (!mCurrentFragment.isNetworkAvailable()) {
                            mCurrentFragment.displayNoNetworkToast(mCurrentFragment.getView());
                            return;
                        }
                        // Sends the accept the same way; the icons switch at once to the ACCEPTED
                        // look from onBindViewHolder (reject shown, accept invisible, text gone).
                        userCategoryManager.acceptUserCategoryJoinRequest(new JoinRequestListenerImpl(BookmarkViewHolder.this, FollowersAdapter.this),
                                sourceSummary.getId(), bookmarkId);
                         acceptRejectTextView.setVisibility(View.GONE);
                        rejectIcon.setVisibility(View.VISIBLE);
                        acceptIcon.setVisibility(View.INVISIBLE);
                    }
                    catch (Exception e) {
                        L.e("App-Versy", "PrivateCatJoinRequestView.bindData - unable to accept join request", e);
                    }
                    break;
            }
        }

        private void setStateNotFollowing() {
            mFollowing = false;
        }
        private void setStateFollowing() {
            mFollowing = true;
        }
    }

    /**
     * Receives the result of one accept or reject call. It is static and holds the holder and
     * adapter only through weak references, so a pending request does not keep them reachable.
     */
    private static class JoinRequestListenerImpl implements UserCategoryListener {

        private final WeakReference<BookmarkViewHolder> bookmarkViewHolderWeakReference;
        private final WeakReference<FollowersAdapter> followersAdapterWeakReference;
        private final String requestBookmarkId;

        private JoinRequestListenerImpl(BookmarkViewHolder bookmarkViewHolder, FollowersAdapter followersAdapter) {
            bookmarkViewHolderWeakReference = new WeakReference<BookmarkViewHolder>(bookmarkViewHolder);
            followersAdapterWeakReference = new WeakReference<FollowersAdapter>(followersAdapter);
            // The id is copied now rather than read from the holder later, since the holder may be
            // rebound to another entry before the answer arrives.
            requestBookmarkId = bookmarkViewHolder.bookmarkId;
        }

        /**
         * Scans the adapter's list in order and returns the first entry whose id equals id,
         * skipping wrappers with no entry. Returns null for a null id or when nothing matches.
         */
        private static IFeedEntry findEntry(FollowersAdapter adapter, String id) {
            if (id == null) {
                return null;
            }
            for (IFeedEntryWrapper wrapper : adapter.mList) {
                IFeedEntry entry = wrapper.getIFeedEntry();
                if (entry != null && id.equals(entry.getId())) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * The category list and add callbacks play no part in a join request and stay empty.
         */
        @Override
        public void onUserCategoriesUpdated(AsyncTaskId asyncTaskId, List<IUserCategory> iUserCategories) {
        }

        @Override
        public void onUserCategoriesAdded(AsyncTaskId asyncTaskId) {
        }

        @Override
        public void onAcceptCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isAccepted) {
            L.i("App-Versy", "FollowersAdapter.JoinRequestListenerImpl.onAcceptCategoryJoinRequest - categoryId: "+categoryId
                    +", userId: "+userId
                    +", isAccepted: "+isAccepted);
            // The holder is only checked, not used: if it has been collected the result is
            // dropped. Otherwise the state is written into the model entry, not into the views,
            // and the row shows it the next time it is bound.
            BookmarkViewHolder bookmarkViewHolder = bookmarkViewHolderWeakReference.get();
            if (bookmarkViewHolder != null) {
                FollowersAdapter followersAdapter = followersAdapterWeakReference.get();
                if (followersAdapter != null) {
                    if (isAccepted) {
                        // The entry is looked up by the id the request was sent for, so the state
                        // is written to that entry wherever it is now.
                        IFeedEntry iFeedEntry = findEntry(followersAdapter, requestBookmarkId);
                        // When isAccepted is false the entry is left unchanged, and the icons
                        // already switched in onClick stay as they are.
                        if (iFeedEntry != null && iFeedEntry instanceof IFeedBookmark) {
                            ((IFeedBookmark)iFeedEntry).setState("ACCEPTED");
                        }
                    }
                }
            }
        }

        @Override
        public void onRejectCategoryJoinRequest(AsyncTaskId asyncTaskId, String categoryId, String userId, boolean isRejected) {
            L.i("App-Versy", "FollowersAdapter.JoinRequestListenerImpl.onRejectCategoryJoinRequest - categoryId: "+categoryId
                    +", userId: "+userId
                    +", isRejected: "+isRejected);
            BookmarkViewHolder bookmarkViewHolder = bookmarkViewHolderWeakReference.get();
            if (bookmarkViewHolder != null) {
                FollowersAdapter followersAdapter = followersAdapterWeakReference.get();
                if (followersAdapter != null) {
                    // The reject result works the same way: only a true isRejected writes REJECTED
                    // into the entry found by the copied id.
                    if (isRejected) {
                        IFeedEntry iFeedEntry = findEntry(followersAdapter, requestBookmarkId);
                        if (iFeedEntry != null && iFeedEntry instanceof IFeedBookmark) {
                            ((IFeedBookmark)iFeedEntry).setState("REJECTED");
                        }
                    }
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "FollowersAdapter.JoinRequestListenerImpl.onError - asyncTaskId: "+asyncTaskId
                    +", error: "+error);
            // Passes the error, cast to VersyAsyncTaskError, to the shared server-error handler;
            // nothing else is done, so the icons changed in onClick stay switched.
            if (!ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
            }
        }
    }

    /**
     * Static, so every adapter instance shares one manager, taken from the service manager
     * singleton when the class is first loaded.
     */
    private static ServiceManager serviceManager =  ServiceManager.getInstance();
    private static UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    private IEntitySummary sourceSummary;
    /**
     * Both flags start false and only setOriginatingCategory sets them. Rows bound before that
     * call therefore show no creator badge and no accept or reject controls.
     */
    private boolean isPrivateCategory;
    private boolean showCreatorLayout;

    private IUserCategory iUserCategory;


    public FollowersAdapter(BaseNavigationListFragment currentFragment, List<IFeedEntryWrapper> bookmarks, String categoryId ) {
        super(currentFragment, bookmarks);
        this.mContext = mCurrentFragment.getActivity().getApplicationContext();
        // Caches the category for the given id; setOriginatingCategory replaces it when the source
        // category turns out to be private.
        iUserCategory = serviceManager.getUserCategoryManager().getCachedUserCategory(categoryId);
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_followers_adapter, null);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        IFeedEntryWrapper iFeedEntryWrapper = mList.get(position);
        IFeedEntry iFeedEntry = iFeedEntryWrapper.getIFeedEntry();
        if (iFeedEntry != null && iFeedEntry instanceof IFeedBookmark) {
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.setOnClickListener();

            IFeedBookmark iFeedBookmark = (IFeedBookmark) iFeedEntry;
            String bookmarkId = iFeedBookmark.getId();
            // The label falls back to the bookmark id. For example, id "b1" with summary name
            // "Ann" shows "Ann", and with no summary it shows "b1".
            String text = bookmarkId;
            if (iFeedBookmark.getSummary() != null) {
                text = iFeedBookmark.getSummary().getName();
            }
            // Stored on the holder so the accept and reject clicks send this row's id.
            holder.bookmarkId = bookmarkId;
            holder.name.setText(text);
            // Keeps setImage's list lookup within range.
            if (position < mList.size()) {
                setImage(holder.followerImage, position);
            }
            // Position 0 is treated as the category creator: in a private category only that row
            // gets the badge, and it never gets the accept or reject controls.
            if (position == 0 && isPrivateCategory == true) {
                holder.privateCreatorIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.privateCreatorIndicator.setVisibility(View.GONE);
            }
            // Only the creator of a private category sees the controls, and never on the first
            // row. Each known state sets all three views: ACCEPTED shows reject only, PENDING
            // shows both icons, and REJECTED shows the text and accept. A null or unknown state
            // leaves the views as the recycled holder had them.
            if (showCreatorLayout && position != 0) {
                if (iFeedBookmark.getState() != null) {

                    if (iFeedBookmark.getState().equals("ACCEPTED")) {
                        holder.rejectIcon.setVisibility(View.VISIBLE);
                        holder.acceptIcon.setVisibility(View.INVISIBLE);
                        holder.acceptRejectTextView.setVisibility(View.GONE);
                    }
                    else if (iFeedBookmark.getState().equals("PENDING")) {
                        holder.acceptRejectTextView.setVisibility(View.GONE);
                        holder.rejectIcon.setVisibility(View.VISIBLE);
                        holder.acceptIcon.setVisibility(View.VISIBLE);
                    }
                    else if (iFeedBookmark.getState().equals("REJECTED")) {
                        holder.acceptRejectTextView.setVisibility(View.VISIBLE);
                        holder.rejectIcon.setVisibility(View.GONE);
                        holder.acceptIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {
                // Non-creators, non-private categories and row 0 have all three controls hidden.
                holder.acceptRejectTextView.setVisibility(View.GONE);
                holder.acceptIcon.setVisibility(View.GONE);
                holder.rejectIcon.setVisibility(View.GONE);
            }
        }
        else {
            // A missing or non-bookmark entry keeps its row's space but hides it, and the click
            // listener on itemView is set to null.
            L.w("App-Versy", "FollowersAdapter.onBindViewHolder - iFeedEntry is null or not instance of IFeedBookmark, iFeedEntry: "+iFeedEntry);
            holder.rootLayout.setVisibility(View.INVISIBLE);
            holder.unsetOnClickListener();

        }
    }

    /**
     * After GlideUtils.clear on the view, loads the summary's avatar through GlideUtils when its
     * media url is non-empty, and otherwise shows the generic avatar. The entry is cast straight
     * to IFeedBookmark; in the code shown, the only caller is the bookmark branch of
     * onBindViewHolder.
     */
    private void setImage(CircleImageView imageView, int position){
        GlideUtils.clear(imageView);
        IFeedBookmark iFeedBookmark = (IFeedBookmark) mList.get(position).getIFeedEntry();
        // A null entry leaves the view as it is after the clear call.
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

    /**
     * Records the category this followers list belongs to. Only an attributes "type" equal to
     * PRIVATE (in any case) marks it private; the cached category for the summary's id then sets
     * showCreatorLayout, which is true when its creator id equals UserHelper's current id. A null
     * summary, missing attributes or a non-private type leave both flags as they were, and so does
     * a missing cached category for showCreatorLayout.
     */
    public void setOriginatingCategory(IEntitySummary iEntitySummary){
        sourceSummary = iEntitySummary;
        if(sourceSummary != null && sourceSummary.getAttributes() != null) {
            String type = (String) sourceSummary.getAttributes().get("type");
            if (type != null && type.equalsIgnoreCase("PRIVATE")) {
                isPrivateCategory = true;
                iUserCategory = serviceManager.getUserCategoryManager().getCachedUserCategory(iEntitySummary.getId());
                if (iUserCategory != null) {
                    if (iUserCategory.getCreatorId() != null) {
                        showCreatorLayout = iUserCategory.getCreatorId().equals(UserHelper.getInstance().getId());
                    }
                    else {
                        showCreatorLayout = false;
                    }
                }
            }

        }
    }


}
