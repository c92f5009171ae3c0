/*
 * Binds the views of a DM invite notification tile: the parent binder sets the read layout, then
 * the root, card and placeholder views are fetched by id and assigned; unbind nulls all four
 * fields.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class DMInviteNotificationTileView$$ViewBinder<T extends DMInviteNotificationTileView>
    extends BaseNotificationTileView$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Lookups are optional, so an id not found in the inflated hierarchy leaves its field null.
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
