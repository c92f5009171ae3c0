/*
 * Finds the four pending-banner widgets in the source by resource id and stores them on a
 * ContentPendingView. Each lookup is optional, so a missing id leaves its field null instead of
 * failing. unbind clears the same four fields, so the target no longer references the views.
 */
package com.pritanix.versyplus.view.pending;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class ContentPendingView$$ViewBinder<T extends ContentPendingView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.pending_root, null);
    target.pendingRoot = finder.castView(view, R.id.pending_root, "field 'pendingRoot'");
    view = finder.findOptionalView(source, R.id.pending_details_root, null);
    target.pendingDetailsRoot = finder.castView(view, R.id.pending_details_root, "field 'pendingDetailsRoot'");
    view = finder.findOptionalView(source, R.id.pending_icon, null);
    target.pendingIcon = finder.castView(view, R.id.pending_icon, "field 'pendingIcon'");
    view = finder.findOptionalView(source, R.id.pending_heading, null);
    target.pendingHeading = finder.castView(view, R.id.pending_heading, "field 'pendingHeading'");
  }

  /**
   * Must clear exactly the fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.pendingRoot = null;
    target.pendingDetailsRoot = null;
    target.pendingIcon = null;
    target.pendingHeading = null;
  }
}
