/*
 * Binder for interest recommendation tiles: after the parent binds the read layout, bind resolves
 * the root, card and placeholder views by id and stores them on the tile, and unbind sets all of
 * them back to null.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class InterestRecommendationNotificationTileView$$ViewBinder<T extends InterestRecommendationNotificationTileView>
    extends BaseNotificationTileView$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Optional lookups mean an id absent from the inflated view leaves that field null.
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
