/*
 * Fills the sender header of an incoming message row. It shows the sender's photo, makes a tap on
 * the photo open the profile pop-up, and shows the nickname only when the conversation is not
 * one-to-one. The message must have a non-null sender, because the sender is dereferenced
 * directly.
 */
package com.lanleria.torch.ui.adapter.message.tag;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.ui.adapter.contact.tag.ContactViewTag;
import com.lanleria.torch.ui.util.cropping.CroppedNetworkImageView;

public class RemoteFirstMessageDelegate {
    public static void populate(final CroppedNetworkImageView contactPhoto, final TextView contactNickname,
                                final UserTriggeredEventObserver userTriggeredEventObserver, final Activity activity, final Message message) {
        final Contact sender = message.getSender();
        contactPhoto.setVisibility(View.VISIBLE);
        contactPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument can be true only for EWeakRef or ERecommendedPending senders
                // outside one-to-one conversations; every other status passes false.
                switch (sender.getStatus()) {
                    case EWeakRef:           // fall through
                    case ERecommendedPending:
                        ContactViewTag.launchProfilePopUp(userTriggeredEventObserver, activity, sender, !message.getConversationType().isOneToOne());
                        break;
                    default:
                        ContactViewTag.launchProfilePopUp(userTriggeredEventObserver, activity, sender, false);
                }
            }
        });

        contactPhoto.setImageUrl(sender.getPicUri());

        // Both branches set the visibility, so the outcome does not depend on the view's previous
        // state. GONE also removes the nickname's layout space in one-to-one chats.
        if (!message.getConversationType().isOneToOne()) {
            contactNickname.setVisibility(View.VISIBLE);
            contactNickname.setText(sender.getNickName());
        } else {
            contactNickname.setVisibility(View.GONE);
        }
    }
}
