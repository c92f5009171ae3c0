/*
 * ButterKnife binder that finds each header view by id in the source and assigns it to the
 * matching field of the target. Every lookup is optional, so an id absent from the inflated layout
 * leaves its field null instead of throwing. unbind clears the same six fields, and subclass
 * binders call these methods before handling their own fields.
 */
package com.pritanix.versyplus.view.header;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseContentUserHeaderView$$ViewBinder<T extends BaseContentUserHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView returns null for an id missing from the layout, and castView keeps that
    // null.
    view = finder.findOptionalView(source, R.id.header_root, null);
    target.headerRoot = finder.castView(view, R.id.header_root, "field 'headerRoot'");
    view = finder.findOptionalView(source, R.id.premium_user_circle_layout, null);
    target.premiumCircleLayout = finder.castView(view, R.id.premium_user_circle_layout, "field 'premiumCircleLayout'");
    view = finder.findOptionalView(source, R.id.star_user_circle_layout, null);
    target.starCircleLayout = finder.castView(view, R.id.star_user_circle_layout, "field 'starCircleLayout'");
    view = finder.findOptionalView(source, R.id.profile_pic, null);
    target.profilePic = finder.castView(view, R.id.profile_pic, "field 'profilePic'");
    view = finder.findOptionalView(source, R.id.user_name, null);
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findOptionalView(source, R.id.time_stamp, null);
    target.postingDate = finder.castView(view, R.id.time_stamp, "field 'postingDate'");
  }

  /**
   * Clears every field bound above so the target stops referencing the views.
   */
  @Override public void unbind(T target) {
    target.headerRoot = null;
    target.premiumCircleLayout = null;
    target.starCircleLayout = null;
    target.profilePic = null;
    target.userName = null;
    target.postingDate = null;
  }
}
