/*
 * Looks up the three optional layouts of a level-0 tile by id in the inflated source and stores
 * them in the tile's fields, then sets them back to null on unbind.
 */
package com.pritanix.versyplus.view.tile.content.lev0;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseLev0ContentTileView$$ViewBinder<T extends BaseLev0ContentTileView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView returns null when the id is absent, so a layout that lacks one of these
    // views leaves the field null instead of failing the bind.
    view = finder.findOptionalView(source, R.id.root_layout, null);
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
    view = finder.findOptionalView(source, R.id.tileview_layout, null);
    target.tileviewLayout = finder.castView(view, R.id.tileview_layout, "field 'tileviewLayout'");
    view = finder.findOptionalView(source, R.id.placeholder_layout, null);
    target.placeholderLayout = finder.castView(view, R.id.placeholder_layout, "field 'placeholderLayout'");
  }

  @Override public void unbind(T target) {
    target.rootLayout = null;
    target.tileviewLayout = null;
    target.placeholderLayout = null;
  }
}
