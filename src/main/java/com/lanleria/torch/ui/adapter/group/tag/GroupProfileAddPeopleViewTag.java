/*
 * Builds the add-people row of the group profile: tapping it opens SelectContactsActivity with the
 * conversation id in the "conversation_id" extra.
 */
package com.lanleria.torch.ui.adapter.group.tag;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanleria.torch.ui.activity.SelectContactsActivity;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

public class GroupProfileAddPeopleViewTag extends ViewTag
{
    protected int getLayoutId()
    {
        return R.layout.list_item_group_profile_add_people;
    }

    /**
     * Each call replaces the row's click listener, so a reused row always opens the picker for the
     * latest conversation id.
     */
    public void populate(final Context context, final String conversationId)
    {
        getView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                Intent intent = new Intent(context, SelectContactsActivity.class);
                intent.putExtra("conversation_id", conversationId);
                context.startActivity(intent);
            }
        });
    }
}
