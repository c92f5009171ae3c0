/*
 * Attaches a community row's new-content marker layout, label text and private padlock icon to a
 * CommunitiesItemViewHolder, failing if the inflated row lacks any of the three ids. unbind drops
 * the references again.
 */
package com.pritanix.versyplus.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class SidebarAdapter$CommunitiesItemViewHolder$$ViewBinder<T extends SidebarAdapter.CommunitiesItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sidebar_item_new_content, "field 'itemNewContentLayout'");
    target.itemNewContentLayout = finder.castView(view, R.id.sidebar_item_new_content, "field 'itemNewContentLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_item_text, "field 'itemText'");
    target.itemText = finder.castView(view, R.id.sidebar_item_text, "field 'itemText'");
    // The padlock is bound for every community row, private or not; the adapter only switches its
    // visibility.
    view = finder.findRequiredView(source, R.id.private_padlock_side_nav, "field 'privatePadlock'");
    target.privatePadlock = finder.castView(view, R.id.private_padlock_side_nav, "field 'privatePadlock'");
  }

  @Override public void unbind(T target) {
    target.itemNewContentLayout = null;
    target.itemText = null;
    target.privatePadlock = null;
  }
}
