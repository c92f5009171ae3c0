/*
 * Sends one locally stored message to the server, identified by its local id. Each run first
 * passes through updateRetryCount. It then loads the message once and builds a ClientSendMessage
 * from its media, text and conversation, and posts it to the send endpoint. On success the message
 * is marked ESent with the server's message id and listeners are told the conversation changed. An
 * IOException or a null response gives a timeout result, and a response with errors gives a server
 * error. The failure handler marks the message EFailed.
 */
package com.lanleria.torch.command.app.message;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.message.ClientSendMessage;
import com.pritanix.messenger.model.impl.message.Media;
import com.pritanix.messenger.model.impl.message.send.SendMessageRequest;
import com.pritanix.messenger.model.impl.message.send.SendMessageResponse;

import java.io.IOException;

public class SendMessageCommandApi extends Command {
	
	private static final long serialVersionUID = 9140444754946744378L;
	
	private long messageLocalId;
	/**
	 * Cached after the first load so that retries do not read the database again.
	 */
	private DbMessage dbMessage;
	/**
	 * Set during execute and read again by handleFailure for its conversation notification.
	 */
	private String conversationId;
	
	public SendMessageCommandApi(long messageLocalId)
	{
		super (CommandType.NETWORK);
		this.messageLocalId = messageLocalId;
	}

	@Override
	public CommandResult execute() {
		// Work goes on only when updateRetryCount reports a retry. Any other result it returns is
		// passed back unchanged.
		CommandResult ret = updateRetryCount();
        if (ret.isRetry())
        {
	        if (dbMessage == null) dbMessage = MessageManager.INSTANCE.get(messageLocalId);
	        conversationId = dbMessage.getConversation().getId();
	        // The debug log prints the text for text messages and the literal "URL" for media
	        // messages.
	        L.d(this,  " sendMessage: " +  (dbMessage.getMedia() == null ? dbMessage.getTextOrUri() : "URL") + " to: " + conversationId);
	
	        SendMessageResponse result;
	        try
	        {
	        	 result = sendMessage(dbMessage);
	        }
	        catch(IOException e)
	        {
	            // An IOException returns at once, so the message state is left unchanged here.
	            ret = serverTimeOut();
	            return ret;
	        }
	        
	        if (result == null) {
	        	ret = serverTimeOut();
	        }
	        else if (result.hasErrors()) {
	        	ret = serverError(result.getError());
	        }
	        else
	        {
	            MessageManager.INSTANCE.setMessageSentOrFailed(dbMessage.getLocalId(), MessageState.ESent, result.getMessageId());
	            L.d(this, " sendMessage successful with Id: " + result.getMessageId());
	            ConversationManager.INSTANCE.notifyConversationUpdated(getReferenceBundle(), ConversationManager.INSTANCE.getConversation(conversationId));
	            ret = CommandResult.ESuccess;
	        }
        }
        
        return ret;
    }
    
    private SendMessageResponse sendMessage(DbMessage msg) throws IOException{
        SendMessageRequest request = new SendMessageRequest();
        
        ClientSendMessage clientMsg = new ClientSendMessage();
        
        // Media is wrapped in the API's Media type when present. A null text is sent as an empty
        // string, so the message field is never null.
        clientMsg.setMedia(msg.getMedia() == null ? null : new Media(msg.getMedia()));
        clientMsg.setMessage(msg.getTextOrUri() == null ? "" : msg.getTextOrUri());
        clientMsg.setConversationId(msg.getConversation().getId());
        request.setMessage(clientMsg);

        return MyriadApi.INSTANCE.apiRequest(Endpoint.SEND_MSG_URL, request, SendMessageResponse.class);
        
    }
	
	@Override
	public void handleFailure () {
		L.d(this, "Sending message failed");
		MessageManager.INSTANCE.setMessageSentOrFailed(messageLocalId, MessageState.EFailed, null);
    	ConversationManager.INSTANCE.notifyConversationUpdated(getReferenceBundle(), ConversationManager.INSTANCE.getConversation(conversationId));
	}

    
}
