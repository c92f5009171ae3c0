/*
 * Binds the tile's five layout views by resource id onto the target's fields and clears them
 * again. bind looks up each id with findOptionalView, which allows the view to be absent, casts it
 * to the field's widget type and stores it. unbind nulls the same five fields so the target no
 * longer holds those views.
 */
package com.pritanix.versyplus.view.tile.content.lev1;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseLev1ContentTileView$$ViewBinder<T extends com.pritanix.versyplus.view.tile.content.lev1.BaseLev1ContentTileView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findOptionalView(source, R.id.tileview_layout, null);
    target.tileviewLayout = (LinearLayout) finder.castView(view, R.id.tileview_layout, "field 'tileviewLayout'");
    view = (View) finder.findOptionalView(source, R.id.message_layout, null);
    target.messageLayout = (LinearLayout) finder.castView(view, R.id.message_layout, "field 'messageLayout'");
    view = (View) finder.findOptionalView(source, R.id.placeholder_layout, null);
    target.placeholderLayout = (RelativeLayout) finder.castView(view, R.id.placeholder_layout, "field 'placeholderLayout'");
    view = (View) finder.findOptionalView(source, R.id.status_image, null);
    target.statusImage = (ImageView) finder.castView(view, R.id.status_image, "field 'statusImage'");
    view = (View) finder.findOptionalView(source, R.id.status_text, null);
    target.statusText = (TextView) finder.castView(view, R.id.status_text, "field 'statusText'");
  }

  /**
   * Clears the same five fields that bind sets, so the two methods must be kept in step when a
   * field is added or removed.
   */
  @Override public void unbind(T target) {
    target.tileviewLayout = null;
    target.messageLayout = null;
    target.placeholderLayout = null;
    target.statusImage = null;
    target.statusText = null;
  }
}
