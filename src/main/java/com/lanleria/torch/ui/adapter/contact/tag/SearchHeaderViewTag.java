package com.lanleria.torch.ui.adapter.contact.tag;

import android.widget.EditText;

import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

/**
 * This view tag represents the header view holding the contact search field.
 *
 * @see ViewTag
 */

public class SearchHeaderViewTag extends ViewTag {

  /**
   * Looked up at construction, so the layout must contain this id.
   */
  protected final EditText search = (EditText) getView(R.id.edittext_search_contact);

  /**
   * Protected, so instances come through ViewTag.recycleView rather than direct construction.
   */
  protected SearchHeaderViewTag() {
  }

  @Override
  protected int getLayoutId() {
    return R.layout.list_item_contact_search_header;
  }

  public EditText getSearch() {
    return search;
  }

}
