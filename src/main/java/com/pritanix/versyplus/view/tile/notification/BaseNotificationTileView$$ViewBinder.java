/*
 * Looks up the read-indicator layout in an inflated view and stores it on the tile on bind; unbind
 * clears the field.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseNotificationTileView$$ViewBinder<T extends BaseNotificationTileView>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // An absent id yields null here instead of an error.
    view = finder.findOptionalView(source, R.id.notification_read_layout, null);
    target.notificationReadLayout = finder.castView(view, R.id.notification_read_layout, "field 'notificationReadLayout'");
  }

  @Override public void unbind(T target) {
    target.notificationReadLayout = null;
  }
}
