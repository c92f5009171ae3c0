package com.lanleria.torch.ui.adapter.contact.tag;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

/**
 * This view tag represents the call to action for users to start a new conversation, shown as a text and an image.
 *
 * @see ViewTag
 */

public class StartNewConvTag extends ViewTag {

    /**
     * Both views are looked up at construction, so the layout must contain both ids.
     */
    private final TextView  text  = (TextView) getView(R.id.textview_new_add_item);
    private final ImageView image = (ImageView) getView(R.id.imageview_new_add_item_pic);

    protected StartNewConvTag() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_start_a_conversation;
    }

    /**
     * Both arguments are resource ids, such as R.string.start_new_chat and R.drawable.btn_chat.
     */
    public void populate(int messageId, int imageId) {
        text.setText(TorchApplication.instance.getText(messageId));
        image.setImageDrawable(TorchApplication.instance.getResources().getDrawable(imageId));
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getText() {
        return text;
    }

}
