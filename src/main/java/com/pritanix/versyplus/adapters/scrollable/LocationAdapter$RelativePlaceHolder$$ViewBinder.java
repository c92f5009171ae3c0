/*
 * Fills a RelativePlaceHolder's three view fields from its item view, and sets them back to null
 * on unbind.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class LocationAdapter$RelativePlaceHolder$$ViewBinder<T extends LocationAdapter.RelativePlaceHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: findRequiredView fails with the field's name if the id is absent, and
   * castView converts the view to the field's type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.imageView_selected_tick, "field 'mSelected'");
    target.mSelected = finder.castView(view, R.id.imageView_selected_tick, "field 'mSelected'");
  }

  /**
   * Clears the fields so the holder no longer refers to the views.
   */
  @Override public void unbind(T target) {
    target.mName = null;
    target.mAddress = null;
    target.mSelected = null;
  }
}
