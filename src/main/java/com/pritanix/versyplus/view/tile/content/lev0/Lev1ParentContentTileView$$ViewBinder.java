/*
 * Extends the base tile binder, binding the three shared layouts through super first and then the
 * two view-more-replies views, and on unbind clears both sets so no view references outlive the
 * layout.
 */
package com.pritanix.versyplus.view.tile.content.lev0;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class Lev1ParentContentTileView$$ViewBinder<T extends Lev1ParentContentTileView> extends BaseLev0ContentTileView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.view_more_replies_layout, null);
    target.viewMoreRepliesLayout = finder.castView(view, R.id.view_more_replies_layout, "field 'viewMoreRepliesLayout'");
    view = finder.findOptionalView(source, R.id.view_more_replies, null);
    target.viewMoreReplies = finder.castView(view, R.id.view_more_replies, "field 'viewMoreReplies'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.viewMoreRepliesLayout = null;
    target.viewMoreReplies = null;
  }
}
