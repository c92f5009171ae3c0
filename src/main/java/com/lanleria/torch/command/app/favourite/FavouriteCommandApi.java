/*
 * Sends a contact's favourite status to the server as an update-friend request, guarded by the
 * retry check at the start of execute. The contact is converted to the server's Friend model, its
 * favourite flag is overwritten with the requested value, and the response is mapped to a command
 * result. An IOException or a null response counts as a server time-out, a response with errors
 * becomes a server error, and any other response is success.
 */
package com.lanleria.torch.command.app.favourite;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.addressbook.Friend;
import com.pritanix.messenger.model.impl.user.UpdateFriendRequest;
import com.pritanix.messenger.model.impl.user.UpdateFriendResponse;

import java.io.IOException;

public class FavouriteCommandApi extends UserTriggeredCommand {

    private static final long serialVersionUID = 1030320218680365053L;

    private final Contact contact;
    private final boolean isFavourite;
    
    public FavouriteCommandApi(UserTriggeredEventObserver observer, Contact contact, boolean isFavourite) {
        super(observer, CommandType.NETWORK);
        this.contact = contact;
        this.isFavourite = isFavourite;
    }

    @Override
    public CommandResult execute() {
        
        CommandResult ret = updateRetryCount();
        
        // The request is sent only when the retry check allows it; otherwise the result from
        // updateRetryCount is returned unchanged.
        if (ret.isRetry()) {
            
            UpdateFriendResponse result = null;
            
            try {
                result = processFavourite(contact, isFavourite);
            } catch (IOException e) {
                ret = serverTimeOut();
                return ret;
            }
            
            if (result == null) {
                ret = serverTimeOut();
            } else if (result.hasErrors()) {
                ret = serverError(result.getError());
            } else {
                
                L.d(this, " processed favourite for : " + contact.getNickName() + " : " + isFavourite);
                
                ret = CommandResult.ESuccess;
            }
        }
        
        return ret;
    }

    private UpdateFriendResponse processFavourite(Contact contact, boolean isFavourite) throws IOException {
        
        UpdateFriendRequest request = new UpdateFriendRequest();
        
        // The conversion runs on every attempt, so the request carries the contact's other fields
        // as the object holds them then, with only the favourite flag taken from this command.
        Friend friend = Contact.from(contact);
        friend.setFavourite(isFavourite);
        
        request.setFriend(friend);
        
        return MyriadApi.INSTANCE.apiRequest(Endpoint.UPDATE_FRIEND, request, UpdateFriendResponse.class);
    }
}
