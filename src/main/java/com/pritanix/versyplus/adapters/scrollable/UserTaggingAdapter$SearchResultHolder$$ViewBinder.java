/*
 * Binds the four views of a user tagging result row into a SearchResultHolder and releases them
 * again. bind looks up each view by its layout id through the Finder, then casts it into the
 * matching holder field. unbind sets the same four fields back to null so the holder stops
 * referencing the row's views.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserTaggingAdapter$SearchResultHolder$$ViewBinder<T extends UserTaggingAdapter.SearchResultHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails when the id is not in the row layout, and the quoted field name
        // is the label used in that failure.
        view = finder.findRequiredView(source, R.id.tagging_user_image, "field 'mUserImage'");
        target.mUserImage = finder.castView(view, R.id.tagging_user_image, "field 'mUserImage'");
        view = finder.findRequiredView(source, R.id.name, "field 'mUserName'");
        target.mUserName = finder.castView(view, R.id.name, "field 'mUserName'");
        view = finder.findRequiredView(source, R.id.premium_user_circle_layout, "field 'mPremiumUserLayout'");
        target.mPremiumUserLayout = finder.castView(view, R.id.premium_user_circle_layout, "field 'mPremiumUserLayout'");
        view = finder.findRequiredView(source, R.id.star_user_circle_layout, "field 'mStarUserLayout'");
        target.mStarUserLayout = finder.castView(view, R.id.star_user_circle_layout, "field 'mStarUserLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields that bind set, so the two methods must list the same views.
        target.mUserImage = null;
        target.mUserName = null;
        target.mPremiumUserLayout = null;
        target.mStarUserLayout = null;
    }
}
