/*
 * Binds the five optional views of a BaseUserView. bind looks each one up by id in source,
 * allowing it to be missing, and casts it to the field's type, so a view absent from the layout
 * leaves its field null. unbind sets all five back to null so the target no longer refers to the
 * layout's views.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseUserView$$ViewBinder<T extends BaseUserView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view comes back null, and the cast passes null through, so the field simply stays
    // null.
    view = finder.findOptionalView(source, R.id.profile_pic, null);
    target.profilePic = finder.castView(view, R.id.profile_pic, "field 'profilePic'");
    view = finder.findOptionalView(source, R.id.premium_user_circle_layout, null);
    target.premiumCircleLayout = finder.castView(view, R.id.premium_user_circle_layout, "field 'premiumCircleLayout'");
    view = finder.findOptionalView(source, R.id.star_user_circle_layout, null);
    target.starCircleLayout = finder.castView(view, R.id.star_user_circle_layout, "field 'starCircleLayout'");
    view = finder.findOptionalView(source, R.id.user_name, null);
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findOptionalView(source, R.id.notification_text, null);
    target.notificationText = finder.castView(view, R.id.notification_text, "field 'notificationText'");
  }

  @Override public void unbind(T target) {
    target.profilePic = null;
    target.premiumCircleLayout = null;
    target.starCircleLayout = null;
    target.userName = null;
    target.notificationText = null;
  }
}
