/*
 * Wires the reject and accept button layouts from the inflated layout into a
 * PrivateCatJoinRequestView and clears them on unbind; both lookups are optional, so a missing id
 * leaves the field null instead of failing.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class PrivateCatJoinRequestView$$ViewBinder<T extends PrivateCatJoinRequestView> extends BaseUserView$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so inherited fields are bound before these two buttons.
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.reject_button_layout, null);
    target.rejectButtonLayout = finder.castView(view, R.id.reject_button_layout, "field 'rejectButtonLayout'");
    view = finder.findOptionalView(source, R.id.accept_button_layout, null);
    target.acceptButtonLayout = finder.castView(view, R.id.accept_button_layout, "field 'acceptButtonLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling both fields drops the view's hold on the button layouts.
    target.rejectButtonLayout = null;
    target.acceptButtonLayout = null;
  }
}
