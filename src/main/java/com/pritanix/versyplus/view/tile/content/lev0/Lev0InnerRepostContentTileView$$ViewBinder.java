/*
 * Fills the repost tile's single root layout field from the inflated source by id, leaving it null
 * if absent, and clears it on unbind.
 */
package com.pritanix.versyplus.view.tile.content.lev0;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class Lev0InnerRepostContentTileView$$ViewBinder<T extends Lev0InnerRepostContentTileView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.repost_root_layout, null);
    target.repostRootLayout = finder.castView(view, R.id.repost_root_layout, "field 'repostRootLayout'");
  }

  @Override public void unbind(T target) {
    target.repostRootLayout = null;
  }
}
