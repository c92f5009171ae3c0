/*
 * Links the communities heading row to its holder. bind finds the title text and heading image by
 * id under source and assigns them to the target, failing with the quoted field name if either id
 * is absent. unbind sets both fields back to null.
 */
package com.pritanix.versyplus.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class SidebarAdapter$CommunitiesHeaderViewHolder$$ViewBinder<T extends SidebarAdapter.CommunitiesHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sidebar_heading_title, "field 'headingText'");
    target.headingText = finder.castView(view, R.id.sidebar_heading_title, "field 'headingText'");
    view = finder.findRequiredView(source, R.id.sidebar_heading_image, "field 'headingImage'");
    target.headingImage = finder.castView(view, R.id.sidebar_heading_image, "field 'headingImage'");
  }

  @Override public void unbind(T target) {
    target.headingText = null;
    target.headingImage = null;
  }
}
