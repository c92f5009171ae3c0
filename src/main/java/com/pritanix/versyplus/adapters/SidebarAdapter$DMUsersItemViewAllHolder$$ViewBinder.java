/*
 * Fills a DMUsersItemViewAllHolder with the five views of the direct-message 'view all' row. It
 * uses the same ids and field names as the communities view-all binder, so each of the two layouts
 * must define all five ids. bind looks up and casts each view under source and stores it on the
 * target; unbind clears every field.
 */
package com.pritanix.versyplus.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class SidebarAdapter$DMUsersItemViewAllHolder$$ViewBinder<T extends SidebarAdapter.DMUsersItemViewAllHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sidebar_placeholder_layout, "field 'viewPlaceholderLayout'");
    target.viewPlaceholderLayout = finder.castView(view, R.id.sidebar_placeholder_layout, "field 'viewPlaceholderLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_view_all_new_content, "field 'viewAllNewContentLayout'");
    target.viewAllNewContentLayout = finder.castView(view, R.id.sidebar_view_all_new_content, "field 'viewAllNewContentLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_view_all_layout, "field 'viewAllLayout'");
    target.viewAllLayout = finder.castView(view, R.id.sidebar_view_all_layout, "field 'viewAllLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_view_all_text, "field 'viewAllText'");
    target.viewAllText = finder.castView(view, R.id.sidebar_view_all_text, "field 'viewAllText'");
    view = finder.findRequiredView(source, R.id.sidebar_view_all_image, "field 'viewAllImage'");
    target.viewAllImage = finder.castView(view, R.id.sidebar_view_all_image, "field 'viewAllImage'");
  }

  /**
   * After these assignments the holder holds no view references until bind runs again.
   */
  @Override public void unbind(T target) {
    target.viewPlaceholderLayout = null;
    target.viewAllNewContentLayout = null;
    target.viewAllLayout = null;
    target.viewAllText = null;
    target.viewAllImage = null;
  }
}
