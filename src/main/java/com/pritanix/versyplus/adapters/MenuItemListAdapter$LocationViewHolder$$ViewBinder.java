/*
 * Connects LocationViewHolder's menuItemNames field to the TextView with id testMenuNames inside
 * the row view, and clears that field again on unbind.
 */
package com.pritanix.versyplus.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class MenuItemListAdapter$LocationViewHolder$$ViewBinder<T extends MenuItemListAdapter.LocationViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the row layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.testMenuNames, "field 'menuItemNames'");
    target.menuItemNames = finder.castView(view, R.id.testMenuNames, "field 'menuItemNames'");
  }

  @Override public void unbind(T target) {
    target.menuItemNames = null;
  }
}
