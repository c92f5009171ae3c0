/*
 * Applies a user's favourite choice to a contact locally, then broadcasts the contact's stored
 * state and chains a network command to copy it to the server. The local write through
 * FriendManager happens first. The contact is then reloaded by id, so the broadcast reports the
 * stored status rather than the requested one. The server update is chained only when that reload
 * returns a contact; otherwise the command ends with an unexpected error.
 */
package com.lanleria.torch.command.app.favourite;

import android.os.Bundle;

import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;

public class FavouriteCommand extends UserTriggeredCommand {

    private static final long serialVersionUID = 5543763853934030968L;
    
    public static final String FAVOURITE_CONTACT = "favourite_contact";
    public static final String FAVOURITE_STATUS = "favourite_status";

    /**
     * The contact and the requested status are kept for both the local update and the chained
     * server command.
     */
    private final Contact contact;
    private final boolean isFavourite;
    
    public FavouriteCommand(UserTriggeredEventObserver observer, Contact contact, boolean isFavourite) {
        super(observer, CommandType.DB);
        this.contact = contact;
        this.isFavourite = isFavourite;
    }

    @Override
    public CommandResult execute() {
        
        FriendManager.INSTANCE.setFavourite(contact, isFavourite);

            CommandResult result;
            // Reloads by id after the write; a null result takes the error branch below and skips
            // both the broadcast and the server update.
            Contact updatedContact = FriendManager.INSTANCE.getOrCreateContact(contact.getId(), false);
            
            if(updatedContact != null) {
                
                // Notify conversation changed e.g. in contacts list
                Bundle bundle = new Bundle();                
                bundle.putString(FAVOURITE_CONTACT, updatedContact.getId());
                bundle.putBoolean(FAVOURITE_STATUS, updatedContact.isFavourite());
                AppEventBroadcaster.fireBundleBroadcast(AppEvent.EFavouriteUpdated, bundle);
                
                // Set contacts favourite status on server
                chain(new FavouriteCommandApi(getObserverReference().get(), contact, isFavourite));
                result = CommandResult.ESuccess;
                
            } else {
                result = unexpectedError("Contact was null");
            }
        
            return result;
    }
}
