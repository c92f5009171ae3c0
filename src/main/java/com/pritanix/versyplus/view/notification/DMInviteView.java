/*
 * Shows a direct-message invite row. bindData checks the entry, notification type and content
 * passed by position, shows the sharer or author through the base view, and labels the join button
 * by the invite's state. The user's id and the notification id taken here are handed to the join
 * button's listener, so both are set before that listener is built. Views come from the layout
 * named by getLayoutId and are filled by DMInviteView$$ViewBinder.
 */
package com.pritanix.versyplus.view.notification;

import android.support.annotation.Nullable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IShareInfo;
import io.swagger.client.model.IUserFeedContent;

public class DMInviteView extends BaseUserView {

    /**
     * Filled by bindData and passed to the join button's click listener.
     */
    private String notifId;
    private String userId;
    private ModelUtils.NotificationType notificationType;
    private IFeedEntry iFeedEntry;
    private IUserFeedContent iUserFeedContent;

    /**
     * These are optional in binding, yet bindData uses both without checks, so the layout must
     * supply them.
     */
    @Nullable @Bind(R.id.join_button_layout) protected RelativeLayout joinButtonLayout;
    @Nullable @Bind(R.id.join_button_text) protected TextView joinButtonText;

    public DMInviteView(BaseNavigationListFragment currentFragment, BaseNotificationTileView baseNotificationTileView) {
        super(currentFragment, baseNotificationTileView);
    }

    @Override
    public boolean bindData(final IFeedEntryWrapper iFeedEntryWrapper, Object ... args) {
        // Same positional checks as in ContentView: a missing slot, wrong type or null value logs
        // and returns false, leaving the views untouched.
        try {
            iFeedEntry = (IFeedEntry)args[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "DMInviteView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception ex) {
            L.e("App-Versy", "DMInviteView.bindData - IFeedEntry not specified");
            return false;
        }

        try {
            notificationType = (ModelUtils.NotificationType)args[1];
            if (notificationType == null) {
                L.e("App-Versy", "DMInviteView.bindData - notification type is null");
                return false;
            }
        } catch (Exception ex) {
            L.e("App-Versy", "DMInviteView.bindData - notification type not specified");
            return false;
        }

        try {
            iUserFeedContent = (IUserFeedContent)args[2];
            if (iUserFeedContent == null) {
                L.e("App-Versy", "DMInviteView.bindData - IUserFeedContent is null");
                return false;
            }
        } catch (Exception ex) {
            L.e("App-Versy", "DMInviteView.bindData - IUserFeedContent not specified");
            return false;
        }

        notifId = ModelUtils.getNotificationId(iFeedEntry);

        // Check if the feed content is a shared content. If so, we'd like to
        // use the info about the user who shared the post.
        IFeedUser fullUser;

        if (ModelUtils.isRepostedContent(iUserFeedContent)) {
            IShareInfo shareInfo = iUserFeedContent.getShareInfo();
            fullUser = shareInfo.getSharer();
        } else {
            fullUser = iUserFeedContent.getAuthor();
        }

        setUpUser(fullUser);
        // Taken from the same user that setUpUser shows, so for a repost the listener gets the
        // sharer's id rather than the author's.
        userId = fullUser.getId();

        // Only pending and accepted invites set a label; in any other state the button keeps
        // whatever text it already had.
        if (ModelUtils.isInviteNotificationPending(iFeedEntry)) {
            joinButtonText.setTypeface(Utils.RobotoRegular(context));
            joinButtonText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.join));
        } else if (ModelUtils.isInviteNotificationAccepted(iFeedEntry)) {
            joinButtonText.setTypeface(Utils.RobotoRegular(context));
            joinButtonText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.joined));
        }

        notificationText.setTypeface(Utils.RobotoRegular(context));
        notificationText.setText(VersyApplication.instance.getApplicationContext().getString(R.string.dm_invite_notification));

        // Attached in every invite state, including accepted ones.
        joinButtonLayout.setOnClickListener(new ReplaceWithDirectMessagingFragmentListenerImpl(this, userId, iFeedEntry, notifId));

        // Any call that gets past the three argument checks returns true.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_notification_dm_invite;
    }
}
