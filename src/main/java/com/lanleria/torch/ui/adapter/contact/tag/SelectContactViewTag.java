/*
 * Tag for a selected contact that shows only that contact's thumbnail in a cropped network image
 * view.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.ui.util.cropping.CroppedNetworkImageView;
import com.solsavia.chat.R;

/**
 * Shows the picture of a selected contact.
 *
 * @see ViewTag
 */

public class SelectContactViewTag extends ViewTag {
  private CroppedNetworkImageView imageView = (CroppedNetworkImageView) getView(R.id.contact_brief_pic);

  protected SelectContactViewTag() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.item_view_contact_selected;
  }

  /**
   * Only the thumbnail URL is used, and no other contact field is read.
   */
  public void populate(Contact contact) {
    imageView.setImageUrl(contact.getThumbNailUri());
  }
}
