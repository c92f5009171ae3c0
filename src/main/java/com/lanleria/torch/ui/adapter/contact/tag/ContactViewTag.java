/*
 * Binds one contact to a list row and opens the contact's profile popup. populate chooses the
 * second line and presence time from the contact's status, highlights the name against any filter
 * text, and attaches tap and long-press listeners that subclasses may replace or turn off by
 * returning null. The static launchProfilePopUp builds a dialog whose layout depends on the status
 * and wires whichever call, add, chat, invite, block and favourite buttons that layout has;
 * invite, block and favourite actions are sent as commands through the given observer. While a
 * popup with a favourite button is open, a registered observer keeps its icon in step with
 * favourite-updated events and is removed when the dialog is dismissed.
 */
package com.lanleria.torch.ui.adapter.contact.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.app.block.BlockCommandApi;
import com.lanleria.torch.command.app.favourite.FavouriteCommand;
import com.lanleria.torch.command.app.invite.InviteFriendCommandApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventReceiver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.ui.listener.DialogResultCallback;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.ui.util.cropping.CroppedNetworkImageView;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.DateUtils;
import com.lanleria.torch.util.StringUtils;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class represents a view tag for individual contact for a user.
 * Each contact contains:
 * - Image representation
 * - Status of the contact
 * - Presence of the contact
 */
public class ContactViewTag  extends ViewTag {

    /**
     * These three strings are resolved once when the class is first loaded, so
     * TorchApplication.instance must already be set by then; every row shares them.
     */
    private final static String inviteMessage =  TorchApplication.instance.getString(R.string.invite_to_solsavia);
    private final static String invitedMessage = TorchApplication.instance.getString(R.string.invited_to_solsavia);
    private final static String blockedMessage = TorchApplication.instance.getString(R.string.blocked_contact_blocked);
    /**
     * Keeps each open popup's favourite observer referenced from registration until that popup is
     * dismissed; shared by all popups.
     */
    private static final ConcurrentLinkedQueue<UserTriggeredEventObserver> observerList = new ConcurrentLinkedQueue<UserTriggeredEventObserver>();

    protected TextView nickName;
    protected TextView lastMessage;
    protected TextView lastSeen;
    protected CroppedNetworkImageView imageView;
    protected ImageView activeImageView;

    /**
     * The row's views are looked up once per tag, so populate only sets their content.
     */
    protected ContactViewTag() {
        nickName = (TextView) getView(R.id.textview_contact_name);
        lastMessage = (TextView) getView(R.id.textview_last_msg);
        lastSeen = (TextView) getView(R.id.textview_chat_time);
        imageView = (CroppedNetworkImageView) getView(R.id.contact_brief_pic);
        activeImageView = (ImageView) getView(R.id.imageview_active_user);
    }

    /**
     * The returned observer reacts only to EFavouriteUpdated events whose extras name this
     * contact's id, switching the icon between active and plain from the favourite_status flag;
     * other events, null extras or other ids are ignored. It is registered with the event receiver
     * here, and the caller must pass it to removeObserver later.
     */
    private static UserTriggeredEventObserver getObserver(final Contact contact, final ImageView favourite) {
        UserTriggeredEventObserver observer = new UserTriggeredEventObserver(null) {

            @Override
            public void handleEvent(AppEvent event, Bundle extras) {
                if (event == AppEvent.EFavouriteUpdated) {
                    if (extras != null) {
                        String contactId = extras.getString("favourite_contact");
                        boolean isFavourite = extras.getBoolean("favourite_status");

                        // A missing favourite_contact extra gives null, which never equals the id,
                        // so the icon is left alone.
                        if (contact.getId().equals(contactId)) {
                            int imageId = isFavourite ? R.drawable.btn_favourite_active : R.drawable.btn_favourite;
                            favourite.setImageResource(imageId);
                        }
                    }
                }
            }
        };

        observerList.add(observer);
        AppEventReceiver.registerObserver(observer);
        return observer;
    }

    /**
     * Undoes both steps taken in getObserver: unregisters from the event receiver and drops the
     * queue's reference.
     */
    private static void removeObserver(UserTriggeredEventObserver observer) {
        AppEventReceiver.unregisterObserver(observer);
        observerList.remove(observer);
    }

    /**
     * isShowChat false hides the chat row and its divider instead of wiring the chat button.
     */
    public static void launchProfilePopUp(final UserTriggeredEventObserver eventObserver, final Activity activity, final Contact contact, boolean isShowChat) {
        // A created contact whose invite was already sent gets no popup at all.
        if (contact.getStatus() == FriendStatus.ECreated && contact.isInviteSent())   return;
        int layoutToInflate;
        // Weak-ref and recommended-pending contacts use the unknown layout, created contacts the
        // created layout, and every other status the main one; the button lookups below are
        // null-checked because the chosen layout may not contain each button.
        if (contact.getStatus() == FriendStatus.EWeakRef || contact.getStatus() == FriendStatus.ERecommendedPending) {
            // Use a different layout for unknown contacts on contact list
            layoutToInflate = R.layout.popup_contact_profile_unknown;
        } else if (contact.getStatus() == FriendStatus.ECreated) {
            // Use a different layout for created contacts on contact list
            layoutToInflate = R.layout.popup_contact_profile_created;
        } else {
            // Use the main layout
            layoutToInflate = R.layout.popup_contact_profile;
        }
        View layout = inflater.inflate(layoutToInflate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(layout);
        final AlertDialog alertDialog = builder.create();
        // A tap outside closes the popup, which also fires the dismiss listener set below.
        alertDialog.setCanceledOnTouchOutside(true);

        TextView contactName = (TextView) layout.findViewById(R.id.textview_contact_profile_full_name);
        contactName.setText(contact.getNickName());

        TextView contactPhone = (TextView) layout.findViewById(R.id.textview_contact_msisdn);
        contactPhone.setText(PhoneNumberUtils.formatNumber(contact.getPhoneNo()));

        CroppedNetworkImageView contactPhoto = (CroppedNetworkImageView) layout.findViewById(R.id.imageview_contact_profile_picture);
        contactPhoto.setImageUrl(contact.getPicUri());

        ImageView call = (ImageView) layout.findViewById(R.id.imagebutton_contact_profile_call);
        if (call != null) {
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    String uri = "tel:" + contact.getPhoneNo();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    activity.startActivity(intent);
                    alertDialog.dismiss();
                }
            });
        }

        ImageView addContact = (ImageView) layout.findViewById(R.id.imagebutton_contact_profile_add);
        if (addContact != null) {
            addContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    // The name and phone extras prefill the system contact editor.
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.putExtra("name", contact.getNickName());
                    intent.putExtra("phone", PhoneNumberUtils.formatNumber(contact.getPhoneNo()));
                    // The contact is stored in preferences before the editor opens; its result
                    // comes back to the activity under ADD_CONTACT_REQUEST_CODE.
                    Preference.TempContact.save(contact);
                    activity.startActivityForResult(intent, ConversationUtils.ADD_CONTACT_REQUEST_CODE);
                    alertDialog.dismiss();
                }
            });
        }

        if (isShowChat) {
            ImageView chat = (ImageView) layout.findViewById(R.id.imagebutton_contact_profile_chat);
            if (chat != null) {
                chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // launchChat opens nothing unless the contact's type passes isSolsavia or
                        // isBoth, yet the popup still closes.
                        launchChat(activity, contact);
                        alertDialog.dismiss();
                    }
                });
            }
        } else {
            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll_contact_profile_popup_chat);
            if (ll != null) {
                ll.setVisibility(View.GONE);
            }

            View sectionHeader = layout.findViewById(R.id.divider_contact_profile_popup_chat);
            if (sectionHeader != null) {
                sectionHeader.setVisibility(View.GONE);
            }
        }

        ImageView invite = (ImageView) layout.findViewById(R.id.imagebutton_contact_profile_invite);
        if (invite != null) {
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Use the given event observer to process this command
                    eventObserver.addCommand(new InviteFriendCommandApi(eventObserver, contact));
                    alertDialog.dismiss();
                }
            });
        }

        ImageView block = (ImageView) layout.findViewById(R.id.imagebutton_contact_profile_block);
        if (block != null) {
            // The blocked state is read once when the popup opens; both the button label and the
            // command use this value, so confirming sends its opposite, for example unblock for a
            // blocked contact.
            final boolean isBlocked = contact.getStatus().isBlocked();

            final TextView blockedText = (TextView) layout.findViewById(R.id.textview_contact_profile_block);
            blockedText.setText(isBlocked ? R.string.blocked_contact_unblock : R.string.blocked_contact_block);
            
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an EYes answer sends the block or unblock command; any answer dismisses
                    // the popup.
                    final DialogResultCallback callback = new DialogResultCallback() {
                        @Override
                        public void dialogResultCallback(Object cookie, Result result) {
                            if (result == DialogResultCallback.Result.EYes) {
                                eventObserver.addCommand(new BlockCommandApi(eventObserver, contact, !isBlocked));
                            }
                            alertDialog.dismiss();
                        }
                    };

                    String message;
                    if (isBlocked) {
                        // Undo the blocking
                        message = activity.getString(R.string.contact_profile_popup_unblock_someone, contact.getNickName());
                    } else {
                        // Want to block
                        message = activity.getString(R.string.contact_profile_popup_block_someone, contact.getNickName());
                    }
                    // The command is sent only from the confirmation's callback; the profile popup
                    // itself closes right after the confirmation is shown.
                    UiUtils.showConfirmationDialog(activity, null, message, alertDialog, callback);
                    alertDialog.dismiss();
                }
            });
        }

        final ImageView favourite = (ImageView) layout.findViewById(R.id.imageview_contact_profile_favourite);
        if (favourite != null) {
            int imageId = contact.isFavourite() ? R.drawable.btn_favourite_active : R.drawable.btn_favourite;
            favourite.setImageResource(imageId);
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Favourite state is read at click time and the icon is not touched here; it
                    // changes only when the favourite-updated event reaches the observer
                    // registered below.
                    eventObserver.addCommand(new FavouriteCommand(eventObserver, contact, !contact.isFavourite()));
                }
            });

            // Listen for favourite updates while the popup is shown
            final UserTriggeredEventObserver favouriteObserver = getObserver(contact, favourite);
            // Ties the observer to the popup's lifetime: each dismissal, whether from a button or
            // a tap outside, unregisters it.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    removeObserver(favouriteObserver);
                }
            });
        }

        alertDialog.show();
    }

    private static void launchChat(Activity activity, Contact contact) {
        // Only these two contact types open a chat, using the one-to-one conversation id derived
        // from the contact id; any other type does nothing.
        if (contact.getType().isSolsavia() || contact.getType().isBoth()) {
            String convId = ConversationUtils.getOneToOneConversationId(contact.getId());
            ConversationManager.openConversation(activity, convId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_contact_brief;
    }

    /**
     * Example: a created, unblocked contact with an invite sent shows the invited text, no
     * presence time and no active icon; any unblocked contact with another status hides the
     * message line and shows a presence time built from getLastSeen.
     */
    public void populate(final UserTriggeredEventObserver eventObserver, Activity activity, final Contact contact, String filterText, int position) {
        String messageText = contact.getPhoneNo();
        Date presenceDate = new Date(contact.getLastSeen());
        String presenceTime = "";

        boolean hidePhoneNoTextView = false;
        switch (contact.getStatus()) {
            case ECreated:
                // Blocked takes priority over both invite texts for created contacts.
                if (contact.getStatus().isBlocked()) {
                    messageText = blockedMessage;
                } else if (contact.isInviteSent()) {
                    messageText = invitedMessage;
                } else {
                    messageText = inviteMessage;
                }
                break;
            default:
                // Presence time is computed only for statuses other than ECreated; created
                // contacts keep the empty string.
                presenceTime = DateUtils.getPresenceTime(presenceDate);
                if (contact.getStatus().isBlocked()) {
                    messageText = blockedMessage;
                } else {
                    hidePhoneNoTextView = true;
                }
        }

        imageView.setTag(position);
        imageView.setImageUrl(contact.getPicUri());
        nickName.setText(contact.getNickName());
        // Visibility is set on both branches because a recycled row may have been left in the
        // other state.
        if (hidePhoneNoTextView) {
            lastMessage.setVisibility(View.GONE);
        } else {
            lastMessage.setVisibility(View.VISIBLE);
            lastMessage.setText(messageText);
        }
        lastSeen.setText(presenceTime);

        if (contact.getStatus() != FriendStatus.ECreated) {
            activeImageView.setVisibility(View.VISIBLE);
        } else {
            activeImageView.setVisibility(View.GONE);
        }

        // Replaces the plain name set above; with filter text, highlightString marks the matching
        // part and the result is rendered as HTML.
        if (filterText != null) {
            String nickname = StringUtils.highlightString(contact.getNickName(), filterText);
            nickName.setText(Html.fromHtml(nickname));
        } else {
            nickName.setText(contact.getNickName());
        }

        View.OnClickListener rowClickListener = getRowClickListener(eventObserver, activity, contact);
        // A null listener is skipped, so whatever listener the view already has stays in place.
        if (rowClickListener != null) {
            getView().setOnClickListener(rowClickListener);
        }

        View.OnLongClickListener longClickListener = getLongCLickListener(eventObserver, activity, contact);
        if (longClickListener != null) {
            getView().setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Selected rows get the padding from the selected_contact_mask_padding_in_dp resource and the
     * selected background; unselected rows reset padding to 0, so either state can be applied to a
     * recycled row.
     */
    public void setImageSelected(boolean selected) {
        if (selected) {
            imageView.setMaskPadding(TorchApplication.instance.getResources().getInteger(R.integer.selected_contact_mask_padding_in_dp));
            imageView.setBackgroundResource(R.drawable.background_contact_selected_image);
        } else {
            imageView.setMaskPadding(0);
            imageView.setBackgroundResource(R.drawable.background_contact_unselected_image);
        }
    }

    /**
     * A long press always opens the profile popup, hiding its chat row only for created contacts,
     * and returns true so the press is consumed.
     */
    protected View.OnLongClickListener getLongCLickListener(final UserTriggeredEventObserver eventObserver, final Activity activity, final Contact contact) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                switch (contact.getStatus()) {
                    case ECreated:
                        launchProfilePopUp(eventObserver, activity, contact, false);
                        break;
                    default:
                        launchProfilePopUp(eventObserver, activity, contact, true);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * A tap opens the profile popup for created contacts and goes straight to chat for every other
     * status.
     */
    protected View.OnClickListener getRowClickListener(final UserTriggeredEventObserver eventObserver, final Activity activity, final Contact contact) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (contact.getStatus()) {
                    case ECreated:
                        launchProfilePopUp(eventObserver, activity, contact, false);
                        break;
                    default:
                        launchChat(activity, contact);
                        break;
                }
            }
        };
    }

    public TextView getNickName() {
        return nickName;
    }

    public TextView getLastMessage() {
        return lastMessage;
    }

    public TextView getLastSeen() {
        return lastSeen;
    }

    public CroppedNetworkImageView getImageView() {
        return imageView;
    }

    public ImageView getActiveImageView() {
        return activeImageView;
    }
}
