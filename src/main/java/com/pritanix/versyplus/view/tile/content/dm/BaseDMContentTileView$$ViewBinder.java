/*
 * Looks up the five views a DM content tile uses by resource id in the given source and stores
 * them in the target's fields, then clears those fields on unbind. Every lookup is optional, so a
 * layout without one of the ids leaves that field null instead of failing.
 */
package com.pritanix.versyplus.view.tile.content.dm;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseDMContentTileView$$ViewBinder<T extends BaseDMContentTileView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.tileview_layout, null);
    target.tileviewLayout = finder.castView(view, R.id.tileview_layout, "field 'tileviewLayout'");
    view = finder.findOptionalView(source, R.id.message_layout, null);
    target.messageLayout = finder.castView(view, R.id.message_layout, "field 'messageLayout'");
    view = finder.findOptionalView(source, R.id.placeholder_layout, null);
    target.placeholderLayout = finder.castView(view, R.id.placeholder_layout, "field 'placeholderLayout'");
    view = finder.findOptionalView(source, R.id.status_image, null);
    target.statusImage = finder.castView(view, R.id.status_image, "field 'statusImage'");
    view = finder.findOptionalView(source, R.id.status_text, null);
    target.statusText = finder.castView(view, R.id.status_text, "field 'statusText'");
  }

  /**
   * Clears each bound field so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.tileviewLayout = null;
    target.messageLayout = null;
    target.placeholderLayout = null;
    target.statusImage = null;
    target.statusText = null;
  }
}
