/*
 * Contact row for multi-select lists that inflates the inverted brief contact layout and supplies
 * neither a row click listener nor a long click listener.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import android.app.Activity;
import android.view.View;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.solsavia.chat.R;

/**
 * @see ContactViewTag
 */

public class MultiSelectContactViewTag extends ContactViewTag {

  @Override
  protected int getLayoutId() {
    return R.layout.list_item_contact_brief_inverted;
  }

  /**
   * Returning null means this tag contributes no click handler for the row.
   */
  @Override
  protected View.OnClickListener getRowClickListener(final UserTriggeredEventObserver observer, final Activity activity, Contact contact) {
    return null;
  }

  @Override
  protected View.OnLongClickListener getLongCLickListener(UserTriggeredEventObserver observer, Activity activity, Contact contact) {
    return null;
  }

}
