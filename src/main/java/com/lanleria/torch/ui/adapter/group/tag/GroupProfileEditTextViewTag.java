/*
 * A recycled row holder whose EditText, inflated by ViewTag, reports each finished edit of the
 * group name to the listener given in populate, through TextWatcher.afterTextChanged. The holder
 * registers itself as watcher once, in the constructor, so a reused row keeps a single watcher and
 * only swaps the listener.
 */
package com.lanleria.torch.ui.adapter.group.tag;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

/**
 * Group name row of the group profile; every edit is reported to the listener.
 */
public class GroupProfileEditTextViewTag extends ViewTag implements TextWatcher {

    private final EditText name = (EditText) getView(R.id.edittext_group_name);
    /**
     * Null before the first populate and while populate fills in the text, so a reused holder
     * never reports the new row's text to the old row's listener.
     */
    private ConversationNameChangeListener listener;

    protected GroupProfileEditTextViewTag() {
        name.addTextChangedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_group_profile_edit_text;
    }

    public void populate(String conversationName, ConversationNameChangeListener listener) {
        // the listener is set after the text, so filling the row reports no change
        this.listener = null;
        name.setText(conversationName);
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onConversationNameChange(s.toString());
        }
    }

    public interface ConversationNameChangeListener {
        void onConversationNameChange(String name);
    }
}
