/*
 * Shows the person and time for a content header, plus a premium or star badge, from the fields
 * that BaseContentHeaderView.bindData stores. For an outer repost it shows the sharer and the
 * share date; otherwise it shows the author and the creation date. The view fields are injected by
 * the matching binder and may be null. setUpUser uses the name, picture, date and both badge
 * layouts without null checks, so any layout used by a subclass needs those ids.
 */
package com.pritanix.versyplus.view.header;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IShareInfo;

import java.util.Date;

public abstract class BaseContentUserHeaderView extends BaseContentHeaderView {

    @Nullable @Bind(R.id.header_root) protected RelativeLayout headerRoot;
    @Nullable @Bind(R.id.premium_user_circle_layout) protected RelativeLayout premiumCircleLayout;
    @Nullable @Bind(R.id.star_user_circle_layout) protected RelativeLayout starCircleLayout;
    @Nullable @Bind(R.id.profile_pic) protected CircleImageView profilePic;
    @Nullable @Bind(R.id.user_name) protected TextView userName;
    @Nullable @Bind(R.id.time_stamp) protected TextView postingDate;

    /**
     * Singletons fetched once per view instance; the config helper decides whether star badges may
     * appear.
     */
    protected VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();
    protected ServiceManager serviceManager = ServiceManager.getInstance();

    protected BaseContentUserHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public void freeResources() {
        // The picture is an optional binding, so it can be null when the layout lacks it.
        if (profilePic != null) {
            GlideUtils.clear(profilePic);
        }
    }

    @Override
    public void reset() {
        // Re-enables the view only when it is currently disabled and makes no call otherwise;
        // isEnabled is inherited state.
        if (!isEnabled) {
            setEnabled(true);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        setViewEnabled(headerRoot, isEnabled);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        // Repost content takes its user and date from the share info, so the header credits
        // whoever shared the content rather than its author.
        if (isOuterRepostContent) {
            IShareInfo iShareInfo = iUserFeedContent.getShareInfo();
            setUpUser(iShareInfo.getSharer(), iShareInfo.getDateShared());
        } else {
            setUpUser(iUserFeedContent.getAuthor(), iUserFeedContent.getCreated());
        }

        return true;
    }

    private void setUpUser(IFeedUser iFeedUser, Date contentDate) {
        IMedia iMedia = ModelUtils.getAvatar(iFeedUser);

        // One listener, built from this view and the user's id, serves both the name and the
        // picture, so a tap on either acts the same.
        final BaseView.ReplaceWithUserFeedFragmentListenerImpl userClick = new BaseView.ReplaceWithUserFeedFragmentListenerImpl(this, iFeedUser.getId());
        userName.setOnClickListener(userClick);
        profilePic.setOnClickListener(userClick);

        userName.setTypeface(Utils.RobotoRegular(context));
        userName.setText(iFeedUser.getDisplayName());
        postingDate.setTypeface(Utils.RobotoRegular(context));
        postingDate.setText(Utils.getPostingDate(contentDate, context));

        // Premium outranks star: a user who is both premium and star shows only the premium badge.
        // The star badge also needs the config switch on. In every branch the other layout is
        // hidden, so a badge left over from an earlier bind does not stay visible.
        boolean isPremium = ModelUtils.isPremiumUser(iFeedUser);
        if (isPremium) {
            togglePremiumIcon(true);
            toggleStarIcon(false);
        } else if (ModelUtils.isVersyStarUser(iFeedUser)
                && versyClientConfigHelper.isVersyStarsIconEnabled()) {
            toggleStarIcon(true);
            togglePremiumIcon(false);
        } else {
            toggleStarIcon(false);
            togglePremiumIcon(false);
        }

        // The generic avatar drawable is passed as the fallback image.
        GlideUtils.loadIconImage(currentFragment, profilePic, iMedia, R.drawable.avatar_generic_lrg);
    }

    /**
     * GONE also removes the layout's space, so hidden badges leave no gap.
     */
    private void togglePremiumIcon(boolean isPremium) {
        if (isPremium) {
            premiumCircleLayout.setVisibility(View.VISIBLE);
        } else {
            premiumCircleLayout.setVisibility(View.GONE);
        }
    }

    private void toggleStarIcon(boolean isStar) {
        if (isStar) {
            starCircleLayout.setVisibility(View.VISIBLE);
        } else {
            starCircleLayout.setVisibility(View.GONE);
        }
    }
}
