/*
 * Binds the join button layout and its label for a DMInviteView on top of the base user views, and
 * nulls them on unbind after the base fields. Both lookups are optional, so a missing ID leaves
 * its field null rather than throwing.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class DMInviteView$$ViewBinder<T extends DMInviteView> extends BaseUserView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.join_button_layout, null);
    target.joinButtonLayout = finder.castView(view, R.id.join_button_layout, "field 'joinButtonLayout'");
    view = finder.findOptionalView(source, R.id.join_button_text, null);
    target.joinButtonText = finder.castView(view, R.id.join_button_text, "field 'joinButtonText'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.joinButtonLayout = null;
    target.joinButtonText = null;
  }
}
