/*
 * Binds the seven optional media views of a MediaContentViewProxy from a source view into its
 * fields, and clears them again on unbind. Each id is looked up with findOptionalView, so an id
 * missing from the layout leaves its field null instead of failing. castView converts the found
 * view to the field's declared type and uses the quoted field name in any cast error.
 */
package com.pritanix.versyplus.view.content;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class MediaContentViewProxy$$ViewBinder<T extends MediaContentViewProxy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A null media_view here is why the proxy's constructor guards setTag with a
    // NullPointerException catch.
    view = finder.findOptionalView(source, R.id.media_texture, null);
    target.media_view = finder.castView(view, R.id.media_texture, "field 'media_view'");
    view = finder.findOptionalView(source, R.id.play, null);
    target.playbutton = finder.castView(view, R.id.play, "field 'playbutton'");
    view = finder.findOptionalView(source, R.id.loading, null);
    target.progress = finder.castView(view, R.id.loading, "field 'progress'");
    view = finder.findOptionalView(source, R.id.retry, null);
    target.retry = finder.castView(view, R.id.retry, "field 'retry'");
    view = finder.findOptionalView(source, R.id.media_controller_anchor, null);
    target.controllerAnchor = finder.castView(view, R.id.media_controller_anchor, "field 'controllerAnchor'");
    view = finder.findOptionalView(source, R.id.media_thumbnail, null);
    target.mediaThumbnail = finder.castView(view, R.id.media_thumbnail, "field 'mediaThumbnail'");
    view = finder.findOptionalView(source, R.id.player_overlay, null);
    target.playerOverlay = finder.castView(view, R.id.player_overlay, "field 'playerOverlay'");
  }

  /**
   * Nulls exactly the seven fields that bind sets, so the two lists must be changed together when
   * a field is added.
   */
  @Override public void unbind(T target) {
    target.media_view = null;
    target.playbutton = null;
    target.progress = null;
    target.retry = null;
    target.controllerAnchor = null;
    target.mediaThumbnail = null;
    target.playerOverlay = null;
  }
}
