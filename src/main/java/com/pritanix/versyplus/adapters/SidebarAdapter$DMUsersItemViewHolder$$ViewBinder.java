/*
 * Binds the two views of a direct-message user row, the new-content marker layout and the name
 * text, onto a DMUsersItemViewHolder; unbind resets both to null. Unlike the community row, no
 * padlock is looked up, so the DM item layout needs only these two ids.
 */
package com.pritanix.versyplus.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class SidebarAdapter$DMUsersItemViewHolder$$ViewBinder<T extends SidebarAdapter.DMUsersItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sidebar_item_new_content, "field 'itemNewContentLayout'");
    target.itemNewContentLayout = finder.castView(view, R.id.sidebar_item_new_content, "field 'itemNewContentLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_item_text, "field 'itemText'");
    target.itemText = finder.castView(view, R.id.sidebar_item_text, "field 'itemText'");
  }

  @Override public void unbind(T target) {
    target.itemNewContentLayout = null;
    target.itemText = null;
  }
}
