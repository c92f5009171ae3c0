/*
 * Connects a BlockedUserViewHolder to its row views. bind looks up the avatar image, name text and
 * block-status layout by id in the source view, casts each to its widget type and stores it in the
 * holder. The text passed with each lookup names the field in the error raised when a view is
 * missing or has the wrong type.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ManageBlockedUsersAdapter$BlockedUserViewHolder$$ViewBinder<T extends ManageBlockedUsersAdapter.BlockedUserViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.user_image, "field 'mPrivateChatImage'");
    target.mPrivateChatImage = (CircleImageView) finder.castView(view, R.id.user_image, "field 'mPrivateChatImage'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'mUserName'");
    target.mUserName = (TextView) finder.castView(view, R.id.name, "field 'mUserName'");
    view = (View) finder.findRequiredView(source, R.id.block_status_layout, "field 'mChatStatus'");
    target.mChatStatus = (LinearLayout) finder.castView(view, R.id.block_status_layout, "field 'mChatStatus'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the holder's hold on the row's views once it is unbound.
    target.mPrivateChatImage = null;
    target.mUserName = null;
    target.mChatStatus = null;
  }
}
