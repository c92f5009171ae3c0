/*
 * Connects the avatar row's views to an AvatarViewHolder. bind looks up each view by resource id
 * inside source, casts it to the field's type and stores it on the target. unbind sets the same
 * three fields back to null. Each lookup is required, so a layout lacking one of the ids fails at
 * bind time with a message naming the field.
 */
package com.pritanix.versyplus.adapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;

import de.hdodenhof.circleimageview.CircleImageView;

public class SidebarAdapter$AvatarViewHolder$$ViewBinder<T extends SidebarAdapter.AvatarViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sidebar_avatar_layout_inner, "field 'avatarInnerLayout'");
    target.avatarInnerLayout = finder.castView(view, R.id.sidebar_avatar_layout_inner, "field 'avatarInnerLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_circleImageView, "field 'circleImageView'");
    target.circleImageView = finder.castView(view, R.id.sidebar_circleImageView, "field 'circleImageView'");
    view = finder.findRequiredView(source, R.id.sidebar_user_name, "field 'name'");
    target.name = finder.castView(view, R.id.sidebar_user_name, "field 'name'");
  }

  /**
   * Clears the fields so the holder no longer refers to the row's views until bind runs again.
   */
  @Override public void unbind(T target) {
    target.avatarInnerLayout = null;
    target.circleImageView = null;
    target.name = null;
  }
}
