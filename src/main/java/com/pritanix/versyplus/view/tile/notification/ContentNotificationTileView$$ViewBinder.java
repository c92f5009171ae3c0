/*
 * Extends the base binder for content notification tiles: bind first lets the parent set the read
 * layout, then looks up the root, card and placeholder views by id; unbind clears the parent's
 * field and these three.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class ContentNotificationTileView$$ViewBinder<T extends ContentNotificationTileView>
    extends BaseNotificationTileView$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup is optional, so a layout without one of these ids leaves the matching field
    // null.
    view = finder.findOptionalView(source, R.id.root_layout, null);
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
    view = finder.findOptionalView(source, R.id.tileview_layout, null);
    target.tileviewLayout = finder.castView(view, R.id.tileview_layout, "field 'tileviewLayout'");
    view = finder.findOptionalView(source, R.id.placeholder_layout, null);
    target.placeholderLayout = finder.castView(view, R.id.placeholder_layout, "field 'placeholderLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.rootLayout = null;
    target.tileviewLayout = null;
    target.placeholderLayout = null;
  }
}
