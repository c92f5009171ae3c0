/*
 * Draws one group member in the profile list, reusing ContactViewTag's contact display but without
 * row tap or long-press actions and with the last-seen text cleared. It adds an add-to-contacts
 * icon that saves the member to the phone book and then queues a contact upload.
 */
package com.lanleria.torch.ui.adapter.group.tag;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.lanleria.torch.command.app.contact.AndroidContactUploadCommandApi;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.adapter.contact.tag.ContactViewTag;
import com.lanleria.torch.util.UserUtils;
import com.solsavia.chat.R;

public class GroupProfileViewTag extends ContactViewTag
{
    private final ImageView addToContacts = (ImageView) getView(R.id.add_to_contacts);

    @Override
    protected int getLayoutId()
    {
        return R.layout.list_item_group_contact_brief;
    }

    @Override
    protected View.OnClickListener getRowClickListener(UserTriggeredEventObserver observer, Activity activity, Contact contact)
    {
        return null;
    }

    @Override
    protected View.OnLongClickListener getLongCLickListener(UserTriggeredEventObserver observer, Activity activity, Contact contact)
    {
        return null;
    }

    @Override
    public void populate(final UserTriggeredEventObserver observer, final Activity activity, final Contact contact, final String filterText, final int position)
    {
        super.populate(observer, activity, contact, filterText, position);
        // Clears the last-seen text that the superclass populate may have filled.
        lastSeen.setText(null);

        // Number and nickname are captured as final locals for the click listener below.
        final String msisdn = contact.getPhoneNo();
        final String name = contact.getNickName();

        // The add-to-phone-book button is shown only for contacts whose type reports isSolsavia.
        addToContacts.setVisibility(contact.getType().isSolsavia() ? View.VISIBLE : View.GONE);
        addToContacts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                UserUtils.addContactToPhoneBook(msisdn, name, activity);
                // After the phone-book insert, an AndroidContactUploadCommandApi is queued with
                // the listener itself as its owner.
                CommandScheduler.INSTANCE.add(this, new AndroidContactUploadCommandApi());
            }
        });
    }
}
