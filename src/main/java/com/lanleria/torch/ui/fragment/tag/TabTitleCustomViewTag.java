/*
 * Holder for a tab's custom view. populate writes the title and the new item count, and hides the
 * count entirely when it is zero or negative, so a tab with nothing new shows only its title.
 */
package com.lanleria.torch.ui.fragment.tag;

import android.view.View;
import android.widget.TextView;

import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

/**
 * Title of a contacts tab, with the number of new items beside it when there are any.
 */
public class TabTitleCustomViewTag extends ViewTag {

    private final TextView title = (TextView) getView(R.id.textview_tab_title);
    private final TextView count = (TextView) getView(R.id.textview_tab_count);

    protected TabTitleCustomViewTag() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_tab_title;
    }

    public void populate(int newItemCount, String text) {
        title.setText(text);
        count.setText(String.valueOf(newItemCount));
        count.setVisibility(newItemCount > 0 ? View.VISIBLE : View.GONE);
    }
}
