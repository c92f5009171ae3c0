/*
 * Search header that differs from SearchHeaderViewTag only in inflating the inverted header
 * layout.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import com.solsavia.chat.R;

/**
 * @see SearchHeaderViewTag
 */

public class SearchHeaderViewInvertedTag extends SearchHeaderViewTag {

  @Override
  protected int getLayoutId() {
    return R.layout.list_item_contact_search_header_inverted;
  }
}
