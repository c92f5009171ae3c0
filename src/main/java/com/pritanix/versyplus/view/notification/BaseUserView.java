/*
 * Base for notification rows that show a user: it fills in the name and avatar, shows a premium
 * badge, a star badge or neither, and makes both the name and the avatar open that user's feed.
 * The views are bound as optional, yet the setup and toggle methods use them without null checks.
 * A subclass must therefore inflate a layout that has all five views before calling setUpUser.
 */
package com.pritanix.versyplus.view.notification;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;

import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;

public abstract class BaseUserView extends BaseNotificationView {

    /**
     * All five bindings are optional; only freeResources checks them for null.
     */
    @Nullable @Bind(R.id.profile_pic) protected ImageView profilePic;
    @Nullable @Bind(R.id.premium_user_circle_layout) protected RelativeLayout premiumCircleLayout;
    @Nullable @Bind(R.id.star_user_circle_layout) protected RelativeLayout starCircleLayout;
    @Nullable @Bind(R.id.user_name) protected TextView userName;
    @Nullable @Bind(R.id.notification_text) protected TextView notificationText;

    /**
     * setUpUser reads this to decide whether the star badge may show.
     */
    protected VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();
    protected ServiceManager serviceManager = ServiceManager.getInstance();

    protected BaseUserView(BaseNavigationListFragment currentFragment, BaseNotificationTileView baseNotificationTileView) {
        super(currentFragment, baseNotificationTileView);
    }

    /**
     * Hands the avatar view to GlideUtils.clear, the counterpart of the loadIconImage call in
     * setUpUser; rows whose layout has no avatar skip it.
     */
    @Override
    public void freeResources() {
        if (profilePic != null) {
            GlideUtils.clear(profilePic);
        }
    }

    /**
     * One listener, built from the user id, serves both the name and the avatar, so either one
     * opens the same user feed.
     */
    protected void setUpUser(IFeedUser iFeedUser) {
        IMedia iMedia = ModelUtils.getAvatar(iFeedUser);
        BaseView.ReplaceWithUserFeedFragmentListenerImpl replaceWithUserFeedFragmentListenerImpl = new BaseView.ReplaceWithUserFeedFragmentListenerImpl(this, iFeedUser.getId());
        userName.setOnClickListener(replaceWithUserFeedFragmentListenerImpl);
        profilePic.setOnClickListener(replaceWithUserFeedFragmentListenerImpl);

        userName.setTypeface(Utils.RobotoRegular(context));
        userName.setText(iFeedUser.getDisplayName());

        // Premium wins over star. A premium star user shows only the premium badge, a star user
        // shows the star badge only when the config flag is on, and anyone else shows neither, so
        // at most one badge is visible after this call.
        boolean isPremium = ModelUtils.isPremiumUser(iFeedUser);
        if (isPremium) {
            togglePremiumIcon(true);
            toggleStarIcon(false);
        }
        else {
            if (ModelUtils.isVersyStarUser(iFeedUser) &&
                    versyClientConfigHelper.isVersyStarsIconEnabled()) {
                toggleStarIcon(true);
                togglePremiumIcon(false);
            } else {
                toggleStarIcon(false);
                togglePremiumIcon(false);
            }
        }

        GlideUtils.loadIconImage(currentFragment, profilePic, iMedia, R.drawable.avatar_generic_lrg);
    }

    /**
     * No premium or star status is read for an entity summary, so both badges are hidden; this
     * also resets any badge an earlier setUpUser call left visible on this row.
     */
    protected void setUpUser(IEntitySummary iEntitySummary) {
        IMedia iMedia = ModelUtils.getAvatar(iEntitySummary);
        BaseView.ReplaceWithUserFeedFragmentListenerImpl replaceWithUserFeedFragmentListenerImpl = new BaseView.ReplaceWithUserFeedFragmentListenerImpl(this, iEntitySummary.getId());
        userName.setOnClickListener(replaceWithUserFeedFragmentListenerImpl);
        profilePic.setOnClickListener(replaceWithUserFeedFragmentListenerImpl);

        userName.setTypeface(Utils.RobotoRegular(context));
        userName.setText(iEntitySummary.getName());

        togglePremiumIcon(false);
        toggleStarIcon(false);

        GlideUtils.loadIconImage(currentFragment, profilePic, iMedia, R.drawable.avatar_generic_lrg);
    }

    /**
     * Badges are hidden with GONE rather than INVISIBLE, so a hidden badge takes no layout space.
     */
    private void togglePremiumIcon(boolean isPremium) {
        if (isPremium) {
            premiumCircleLayout.setVisibility(View.VISIBLE);
        }
        else {
            premiumCircleLayout.setVisibility(View.GONE);
        }
    }

    private void toggleStarIcon(boolean isStar) {
        if (isStar) {
            starCircleLayout.setVisibility(View.VISIBLE);
        }
        else {
            starCircleLayout.setVisibility(View.GONE);
        }
    }

}
