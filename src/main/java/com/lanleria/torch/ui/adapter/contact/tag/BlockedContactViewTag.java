/*
 * Contact row for a blocked contact, reusing the base contact binding with a layout that adds an
 * unblock button. Row taps and long presses are turned off by returning null listeners, which the
 * base populate skips. The only action left is the unblock button, which hands the row's contact
 * to the given listener.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.listener.OnUnblockContactListener;
import com.solsavia.chat.R;

/**
 * This class represents the view for blocked contact, with an additional
 * button for unblocking contact
 */
public class BlockedContactViewTag extends ContactViewTag {

    private final Button unblockButton;

    protected BlockedContactViewTag() {
        unblockButton = (Button) getView(R.id.blocked_contact_unblock);
    }

    @Override
    protected View.OnClickListener getRowClickListener(final UserTriggeredEventObserver eventObserver, final Activity activity, final Contact contact) {
        return null;
    }

    @Override
    protected View.OnLongClickListener getLongCLickListener(final UserTriggeredEventObserver eventObserver, final Activity activity, final Contact contact) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_contact_brief_blocked;
    }

    public void populate(UserTriggeredEventObserver eventObserver, Activity activity, final Contact contact, int position, final OnUnblockContactListener unblockListener) {
        // Passing null filter text makes the base show the name without highlighting.
        super.populate(eventObserver, activity, contact, null, position);

        // The button is tagged with the row position, but the click handler works from the
        // captured contact.
        unblockButton.setTag(position);
        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener or no contact the button does nothing.
                if (unblockListener != null && contact != null) {
                    unblockListener.onUnblockContact(contact);
                }
            }
        });

        // Done after super.populate so these settings override the base: the presence time,
        // message line and active icon are hidden and the unblock button is shown.
        getLastSeen().setVisibility(View.GONE);
        getLastMessage().setVisibility(View.GONE);
        unblockButton.setVisibility(View.VISIBLE);
        getActiveImageView().setVisibility(View.GONE);
    }
}
