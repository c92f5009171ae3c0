/*
 * Shared base for feed-item views that show an upload-failed banner for content that is still
 * being published. bindData reads the feed entry and the user content from the positional args.
 * Subclasses then call togglePending with their own banner widgets. Only the POSTING_FAILED state
 * fills the banner and attaches a click listener that retries the publish through the
 * PublishContentManager taken from the ServiceManager singleton at construction. The listener
 * holds this view weakly and checks the network before choosing which retry call to make.
 */
package com.pritanix.versyplus.view.pending;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;

public abstract class BaseContentPendingView extends BaseView {

    protected ServiceManager serviceManager;

    protected PublishContentManager publishContentManager;

    protected IFeedEntry iFeedEntry;

    protected IUserFeedContent iUserFeedContent;

    protected BaseContentPendingView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);

        // serviceManager must be assigned first, because the next line reads the publish manager
        // from it; every click listener later uses that same manager.
        this.serviceManager = ServiceManager.getInstance();
        this.publishContentManager = serviceManager.getPublishContentManager();
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        try {
            // Empty args throws ArrayIndexOutOfBoundsException and a wrong type throws
            // ClassCastException; both are caught and return false, so iUserFeedContent keeps
            // whatever value an earlier bind left.
            iFeedEntry = (IFeedEntry) args[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "BaseContentPendingView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentPendingView.bindData - IFeedEntry not specified");
            return false;
        }

        // Unlike the entry check, a bad second arg still leaves iFeedEntry assigned; for example
        // args {entry} sets iFeedEntry and returns false.
        boolean rtn = true;
        try {
            iUserFeedContent = (IUserFeedContent) args[1];
            if (iUserFeedContent == null) {
                L.e("App-Versy", "BaseContentPendingView.bindData - IUserFeedContent is null");
                rtn = false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentPendingView.bindData - IUserFeedContent not specified");
            rtn = false;
        }

        return rtn;
    }

    /**
     * Returns true only for POSTING_FAILED, after filling the banner, and callers use the result
     * to show or hide it. A null state logs a warning and returns false. Any other state leaves
     * the widgets untouched and returns false.
     */
    protected boolean togglePending(PendingIFeedEntryWrapper pendingIFeedEntryWrapper, View notificationRoot, TextView notificationHeading, ImageView notificationIcon) {
        boolean rtn = false;
        IFeedEntryWrapper.State state = pendingIFeedEntryWrapper.getState();

        if (state == null) {
            L.w("App-Versy", "BaseContentPendingView.togglePending - PendingIFeedEntryWrapper state not defined: " + pendingIFeedEntryWrapper);
        } else {
            switch (state) {
                case POSTING_FAILED:
                    rtn = true;
                    displayUploadFailedNotification(pendingIFeedEntryWrapper, notificationRoot, notificationHeading, notificationIcon);
                    break;
                default:
                    break;
            }
        }

        return rtn;
    }

    /**
     * Replaces any listener already on notificationRoot, and reads text, colour and icon through
     * the application context rather than the fragment.
     */
    private void displayUploadFailedNotification(PendingIFeedEntryWrapper pendingIFeedEntryWrapper, View notificationRoot, TextView notificationHeading, ImageView notificationIcon) {
        //Set the notification root click handling
        notificationRoot.setOnClickListener(new RepublishPendingContentOnClickListenerImpl(this, pendingIFeedEntryWrapper));

        notificationHeading.setText(VersyApplication.instance.getApplicationContext().getString(R.string.lev1_upload_failed_notification));
        notificationHeading.setTextColor(VersyApplication.instance.getApplicationContext().getResources().getColor(R.color.red_text));
        Utils.setImageBackground(VersyApplication.instance.getApplicationContext(), notificationIcon, R.drawable.ic_alert_red);
    }

    /**
     * Static, and it holds the view through a WeakReference, so a listener left on a widget does
     * not keep the view reachable; once the view is collected, a click does nothing.
     */
    private static class RepublishPendingContentOnClickListenerImpl implements android.view.View.OnClickListener {

        private final WeakReference<BaseContentPendingView> viewWeakRef;

        private final PendingIFeedEntryWrapper pendingIFeedEntryWrapper;

        private RepublishPendingContentOnClickListenerImpl(BaseContentPendingView baseContentPendingView, PendingIFeedEntryWrapper pendingIFeedEntryWrapper) {
            this.viewWeakRef = new WeakReference<BaseContentPendingView>(baseContentPendingView);
            this.pendingIFeedEntryWrapper = pendingIFeedEntryWrapper;
        }

        @Override
        public void onClick(View v) {
            BaseContentPendingView baseContentPendingView = viewWeakRef.get();
            if (baseContentPendingView != null) {
                if (pendingIFeedEntryWrapper == null) {
                    L.w("App-Versy", "BaseContentPendingView.RepublishPendingContentOnClickListenerImpl.onClick - pendingIFeedEntryWrapper is null");
                } else {
                    try {
                        // When offline, the fragment's no-network toast is shown and no retry is
                        // attempted.
                        if (!baseContentPendingView.currentFragment.isNetworkAvailable()) {
                            baseContentPendingView.currentFragment.displayNoNetworkToast(baseContentPendingView.currentFragment.getView());
                            return;
                        }

                        L.i("App-Versy", "BaseContentPendingView.RepublishPendingContentOnClickListenerImpl.onClick - pendingIFeedEntryWrapper: " + pendingIFeedEntryWrapper);
                        // If the signed-in user's id equals the wrapper's parent id, the item is
                        // retried as the user's own broadcast; otherwise it is retried as a
                        // content feed entry.
                        if (UserHelper.getInstance().getId().equals(pendingIFeedEntryWrapper.getParentId())) {
                            baseContentPendingView.publishContentManager.retryPublishMyBroadcastFeed(pendingIFeedEntryWrapper);
                        } else {
                            baseContentPendingView.publishContentManager.retryPublishContentFeed(pendingIFeedEntryWrapper);
                        }
                    } catch (Exception e) {
                        // Any failure in the retry path, including a null user id here, is logged
                        // and shown as a short server-connection snackbar.
                        L.e("App-Versy", "BaseContentPendingView.RepublishPendingContentOnClickListenerImpl.onClick - unable to republish", e);
                        Snackbar.make(baseContentPendingView.currentFragment.getView(), baseContentPendingView.currentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
