/*
 * Finds the place layout and place text in the source by id and assigns them to a
 * ContentPlaceView. Both lookups are optional, so absent ids give null fields, and unbind nulls
 * both fields.
 */
package com.pritanix.versyplus.view.place;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class ContentPlaceView$$ViewBinder<T extends ContentPlaceView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.content_location_layout, null);
    target.content_location_layout = finder.castView(view, R.id.content_location_layout, "field 'content_location_layout'");
    view = finder.findOptionalView(source, R.id.content_location_text, null);
    target.content_location_text = finder.castView(view, R.id.content_location_text, "field 'content_location_text'");
  }

  @Override public void unbind(T target) {
    target.content_location_layout = null;
    target.content_location_text = null;
  }
}
