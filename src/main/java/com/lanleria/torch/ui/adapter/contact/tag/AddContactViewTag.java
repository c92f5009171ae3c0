/*
 * Row holder for the add-a-contact list item: it looks up the item's text and picture views from
 * its layout once when built and hands them out, so the owning adapter can set their content.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

/**
 * ViewTag to represent a list item for the addition of new
 * contacts
 */
public class AddContactViewTag extends ViewTag {

    private final TextView text;
    private final ImageView image;

    protected AddContactViewTag() {
        text = (TextView) getView(R.id.textview_new_add_item);
        image = (ImageView) getView(R.id.imageview_new_add_item_pic);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_add_a_contact;
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getText() {
        return text;
    }
}
