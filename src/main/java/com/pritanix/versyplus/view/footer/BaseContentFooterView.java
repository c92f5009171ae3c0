/*
 * Base for content footers that show and change the like state of a feed item. bindData takes the
 * feed entry and the user content from the extra args and stores them for subclasses, which draw
 * the vote area through displayVotingView. A click on the like button goes through
 * LikeVoteListener, which updates the model and the view at once, records a delta and then sends
 * the request. LikeListenerImpl undoes that change if the request fails. The nested listeners hold
 * the footer only through weak references and drop the event once it has been collected.
 */
package com.pritanix.versyplus.view.footer;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.type.like.LikeListener;
import com.pritanix.versyplus.common.type.like.LikeManager;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.ExternalShareHelper;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tutorial.TutorialPopup;
import com.pritanix.versyplus.view.BaseView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;

public abstract class BaseContentFooterView extends BaseView {

    /**
     * Both fields are filled by bindData from args[0] and args[1]. The entry is stored before the
     * content is checked, so a bind that fails on the content still replaces the entry.
     */
    protected IFeedEntry iFeedEntry;
    protected IUserFeedContent iUserFeedContent;

    /**
     * Looked up from the ServiceManager singleton once, when the footer is constructed.
     */
    protected ServiceManager serviceManager = ServiceManager.getInstance();
    protected DeltaManager deltaManager = serviceManager.getDeltaManager();
    protected LikeManager likeManager = serviceManager.getLikeManager();
    
    protected BaseContentFooterView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    /**
     * iFeedEntryWrapper is not read here; args must hold the feed entry and then the user content.
     * A missing arg (ArrayIndexOutOfBoundsException) or a wrong type (ClassCastException) is
     * caught and logged. A null value also returns false, so callers get false rather than an
     * exception.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        /** Check IFeedEntry */
        try {
            iFeedEntry = (IFeedEntry) args[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "BaseContentFooterView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentFooterView.bindData - IFeedEntry not specified");
            return false;
        }
        /** Check IUserFeedContent */
        try {
            iUserFeedContent = (IUserFeedContent) args[1];
            if (iUserFeedContent == null) {
                L.e("App-Versy", "BaseContentFooterView.bindData - IUserFeedContent is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentFooterView.bindData - IUserFeedContent not specified");
            return false;
        }
        return true;
    }

    /**
     * Called by the listeners after every local or reverted like change, so subclasses must redraw
     * the like state from the given content alone.
     */
    protected abstract void displayVotingView(IUserFeedContent iUserFeedContent);

    
    
    /** Listener to handle clicking of the external share icon */
    protected static class ExternalShareListenerImpl implements View.OnClickListener {

        /**
         * Held weakly so the listener does not keep the footer reachable; a cleared reference
         * makes the click do nothing.
         */
        private final WeakReference<BaseContentFooterView> viewWeakRef;

        private final String shortUrl;
        private final String contentId;

        protected ExternalShareListenerImpl(BaseContentFooterView baseContentFooterView, String contentId, String shortUrl) {
            this.viewWeakRef = new WeakReference<BaseContentFooterView>(baseContentFooterView);
            this.contentId = contentId;
            this.shortUrl = shortUrl;
        }

        @Override
        public void onClick(View v) {
            BaseContentFooterView baseContentFooterView = viewWeakRef.get();
            if (baseContentFooterView == null || baseContentFooterView.currentFragment == null) {
                return;
            }
            
            // The cast requires the fragment's activity to be a MainActivity; an absent or
            // finishing activity ends the click silently.
            MainActivity activity = (MainActivity) baseContentFooterView.currentFragment.getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The share needs both values; an empty or null one logs a warning and skips the
            // share.
            if(TextUtils.isEmpty(shortUrl)) {
                L.w("App-Versy", "BaseContentFooterView.ExternalShareListenerImpl.onClick - external share, short url is null");
                return;
            }

            if(TextUtils.isEmpty(contentId)) {
                L.w("App-Versy", "BaseContentFooterView.ExternalShareListenerImpl.onClick - external share, contentId is null");
                return;
            }

            L.i("App-Versy", "BaseContentFooterView.ExternalShareListenerImpl.onClick - external share, content id: " + contentId);
            ExternalShareHelper.shareContentId(activity, shortUrl, contentId);
        }
    }

    
    
    /** Callback for like requests - on error it reverts the local like change */
    protected static class LikeListenerImpl implements LikeListener {

        /**
         * The same reference object the creating LikeVoteListener holds, passed in rather than
         * wrapped again.
         */
        private final WeakReference<BaseContentFooterView> viewWeakRef;
        private final IUserFeedContent feedContent;
        /**
         * It is 1 when the request added a like and -1 when it removed one. onError reverses the
         * change by this sign; 0 leaves the model as it is.
         */
        private final int likeChanged;

        protected LikeListenerImpl(WeakReference<BaseContentFooterView> viewWeakRef, IUserFeedContent feedContent, int likeChanged) {
            this.viewWeakRef = viewWeakRef;
            this.feedContent = feedContent;
            this.likeChanged = likeChanged;
        }

        @Override
        public void onLikeAdded(AsyncTaskId asyncTaskId, String parentId, boolean isLiked) {
            L.i("App-Versy", "BaseContentFooterView.LikeListenerImpl.onLikeAdded - objectId: " + parentId + ", isAdded: " + isLiked);
        }

        @Override
        public void onDislikeAdded(AsyncTaskId asyncTaskId, String parentId, boolean isLiked) {
            L.i("App-Versy", "BaseContentFooterView.LikeListenerImpl.onDislikeAdded - objectId: " + parentId + ", isAdded: " + isLiked);
        }

        @Override
        public void onLikeDislikeRemoved(AsyncTaskId asyncTaskId, String parentId, boolean isLiked) {
            L.i("App-Versy", "BaseContentFooterView.LikeListenerImpl.onLikeDislikeRemoved - objectId: " + parentId + ", isRemoved: " + isLiked);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError asyncTaskError) {
            L.e("App-Versy", "BaseContentFooterView.LikeListenerImpl.onError - error: " + asyncTaskError);

            BaseContentFooterView baseContentFooterView = this.viewWeakRef.get();
            if (baseContentFooterView == null) {
                return;
            }

            // When the server error helper reports the error as handled, the local like change is
            // kept and nothing is redrawn.
            if (AppServerResponseUtils.handleServerError((VersyAsyncTaskError)asyncTaskError, baseContentFooterView.currentFragment.getActivity())) {
                // The server error has already been handled
                return;
            }

            // Example: a count of 5 becomes 6 with hasLiked true on click. If the add then fails,
            // likeChanged is 1, so hasLiked goes back to false and the count back to 5.
            if (likeChanged > 0) {
                feedContent.setHasLiked(false);
                feedContent.setLikeCount(feedContent.getLikeCount() - 1);
            } else if (likeChanged < 0) {
                feedContent.setHasLiked(true);
                feedContent.setLikeCount(feedContent.getLikeCount() + 1);
            }

            // The restored state is redrawn and passed to addDelta again, just as the click did
            // for the optimistic change.
            baseContentFooterView.displayVotingView(feedContent);
            baseContentFooterView.deltaManager.addDelta(feedContent);
            L.i("App-Versy", "BaseContentFooterView.LikeListenerImpl.onError - reset parent content delta");

            // The Snackbar appears only while the fragment is visible, since it is attached to the
            // fragment's view.
            if (baseContentFooterView.currentFragment.isVisible()) {
                Snackbar.make(baseContentFooterView.currentFragment.getView(), baseContentFooterView.currentFragment.getString(R.string.updating_vote_failed), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /** Listener to handle clicking of the like button - it sends requests to toggle the like */
    protected static class LikeVoteListener implements View.OnClickListener {

        private final WeakReference<BaseContentFooterView> viewWeakRef;
        private final IUserFeedContent feedContent;
        
        protected LikeVoteListener(BaseContentFooterView baseContentFooterView, IUserFeedContent iUserFeedContent) {
            this.viewWeakRef = new WeakReference<BaseContentFooterView>(baseContentFooterView);
            this.feedContent = iUserFeedContent;
        }

        @Override
        public void onClick(View v) {
            BaseContentFooterView baseContentFooterView = this.viewWeakRef.get();
            if(baseContentFooterView == null) {
                return;
            }
            
            BaseFragment currentFragment = baseContentFooterView.currentFragment;
            if(currentFragment == null) {
                return;
            }
            
            /** Check for network */
            try {
                // An exception from the network check is only logged, and the click then goes on
                // as though the network were available.
                if (!currentFragment.isNetworkAvailable()) {
                    currentFragment.displayNoNetworkToast(v);
                    return;
                }
            } catch (Exception e) {
                L.e("App-Versy", "BaseContentFooterView.displayVotingView.onClick Exception attempting to show no network Toast.");
            }
            
            /** Show the like tutorial if the user has not seen it yet */
            showLikeClickedTutorialIfNeeded(baseContentFooterView, currentFragment);

            /** Update the view and data model */
            boolean isLiked = feedContent.getHasLiked();
            // The update is optimistic: the model, the view and the delta change before the
            // request is sent, and the callback gets the sign of this change. Example: unliked
            // with 3 likes becomes liked with 4, and the callback gets 1.
            if (!isLiked) {
                /** Update the model */
                feedContent.setHasLiked(true);
                feedContent.setLikeCount(feedContent.getLikeCount() + 1);
                /** Update the view accordingly */
                baseContentFooterView.displayVotingView(feedContent);
                /** Add the delta */
                baseContentFooterView.deltaManager.addDelta(feedContent);
                L.i("App-Versy", "BaseContentFooterView.LikeVoteListener.onClick - added parent content delta");
                // If starting the request throws, the local change is not reverted here; only a
                // Snackbar reports the failure.
                try {
                    /** Add the like */
                    baseContentFooterView.likeManager.addLike(new LikeListenerImpl(viewWeakRef, feedContent, 1), feedContent.getId());   
                } catch (Exception e) {
                    L.e("App-Versy", "BaseContentFooterView.LikeVoteListener.onClick - unable to add like", e);
                    Snackbar.make(currentFragment.getView(), currentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            } else if (isLiked) {
                /** Update the model */
                feedContent.setHasLiked(false);
                // Removal mirrors the add: the count drops by one and the callback gets -1, so a
                // failure restores the like.
                feedContent.setLikeCount(feedContent.getLikeCount() - 1);
                /** Update the view accordingly */
                baseContentFooterView.displayVotingView(feedContent);
                /** Add the delta */
                baseContentFooterView.deltaManager.addDelta(feedContent);
                L.i("App-Versy", "BaseContentFooterView.LikeVoteListener.onClick - added parent content delta");
                try {
                    /** Remove the like */
                    baseContentFooterView.likeManager.removeLikeDislike(new LikeListenerImpl(viewWeakRef, feedContent, -1), feedContent.getId());
                } catch (Exception e) {
                    L.e("App-Versy", "BaseContentFooterView.LikeVoteListener.onClick - unable to remove like/dislike", e);
                    Snackbar.make(currentFragment.getView(), currentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
        
        /** Shows the like-clicked tutorial popup once, on level 0 footers only */
        private void showLikeClickedTutorialIfNeeded(BaseContentFooterView baseContentFooterView, Fragment currentFragment) {
            // Only level 0 footers show this tutorial, anchored on their replies layout, and only
            // until the preference records it as seen.
            if (!PreferenceUtils.hasSeenTutorialLikeClicked() && baseContentFooterView instanceof Lev0ContentFooterView) {
                Lev0ContentFooterView lev0ContentFooterView = (Lev0ContentFooterView)baseContentFooterView;
                // The seen flag is set only when the popup is actually shown. A click while
                // another popup is showing leaves the flag unset, so a later click tries again.
                if (!TutorialPopup.isShowingPopup) {
                    TutorialPopup likeClickedPopup = new TutorialPopup(currentFragment.getActivity(), 8, null);
                    likeClickedPopup.showPopup(lev0ContentFooterView.getRepliesLayout());
                    PreferenceUtils.setHasSeenTutorialLikeClicked(true);
                }
            }           
        }
    }
}
