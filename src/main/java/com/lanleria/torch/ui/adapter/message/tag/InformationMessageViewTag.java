/*
 * Shows one line of text in the chat date-section header layout. getLayoutId names that layout,
 * the field initializer looks up its text view by id, and populate writes the given string into
 * it, replacing any earlier text.
 */
package com.lanleria.torch.ui.adapter.message.tag;

import android.widget.TextView;

import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

public class InformationMessageViewTag extends ViewTag {

    private final TextView textView = (TextView) getView(R.id.textview_chat_date_section_header);

    protected InformationMessageViewTag() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_view_chat_date_header;
    }

    public void populate(final String message) {
        textView.setText(message);
    }
}
