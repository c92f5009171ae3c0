/*
 * Section header that uses the inverted heading layout; getText is overridden but returns the same
 * inherited text view.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import android.widget.TextView;

import com.solsavia.chat.R;

/**
 * @see SectionHeaderViewTag
 */

public class SectionHeaderViewInvertedTag extends SectionHeaderViewTag {

  @Override
  protected int getLayoutId() {
    return R.layout.list_item_heading_inverted;
  }

  @Override
  public TextView getText() {
    return text;
  }
}
