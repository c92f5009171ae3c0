/*
 * Looks up the four thumbnail and text views of a ContentView by resource ID after the base binder
 * has bound the shared user views, and clears those fields again on unbind. Each lookup is
 * optional, so a layout without one of these IDs leaves the matching field null instead of
 * throwing.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class ContentView$$ViewBinder<T extends ContentView> extends BaseUserView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base user views are bound first, and the content views are then filled in on the same
    // target.
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.content_thumbnail_layout, null);
    target.contentThumbnailLayout = finder.castView(view, R.id.content_thumbnail_layout, "field 'contentThumbnailLayout'");
    view = finder.findOptionalView(source, R.id.content_thumbnail, null);
    target.contentThumbnail = finder.castView(view, R.id.content_thumbnail, "field 'contentThumbnail'");
    view = finder.findOptionalView(source, R.id.content_thumbnail_play, null);
    target.contentThumbnailPlay = finder.castView(view, R.id.content_thumbnail_play, "field 'contentThumbnailPlay'");
    view = finder.findOptionalView(source, R.id.content_text, null);
    target.contentText = finder.castView(view, R.id.content_text, "field 'contentText'");
  }

  @Override public void unbind(T target) {
    // The base fields are released first, then the four content fields here, so the view holds no
    // reference to them afterwards.
    super.unbind(target);

    target.contentThumbnailLayout = null;
    target.contentThumbnail = null;
    target.contentThumbnailPlay = null;
    target.contentText = null;
  }
}
