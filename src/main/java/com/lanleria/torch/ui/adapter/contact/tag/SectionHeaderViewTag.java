package com.lanleria.torch.ui.adapter.contact.tag;

import android.widget.TextView;

import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

/**
 * This view tag represents the section header view with the alphabet letter.
 *
 * @see ViewTag
 */

public class SectionHeaderViewTag extends ViewTag {

  /**
   * Holds the section letter; the layout must contain this id.
   */
  protected final TextView text = (TextView) getView(R.id.textview_alphabet);

  /**
   * Protected, so instances come through ViewTag.recycleView.
   */
  protected SectionHeaderViewTag() {
  }

  @Override
  protected int getLayoutId() {
    return R.layout.list_item_heading;
  }

  public TextView getText() {
    return text;
  }

}
