/*
 * Sends a picked image as a chat message. It moves the image into the gallery, saves a local
 * message for the conversation in its sending state, uploads the file through the parent upload
 * command, then attaches the upload id to that message and chains a network send. The stored
 * message id and the upload flag are kept on the instance, so a retried command reuses the same
 * local message instead of creating another. On failure the stored message, if any, is marked
 * failed and the conversation is refreshed.
 */
package com.lanleria.torch.command.app.media;

import com.lanleria.torch.api.event.SerializableMedia;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.app.message.SendMessageCommandApi;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MediaUploadManager;
import com.lanleria.torch.manager.MessageManager;

import java.io.File;

public class MessageMediaUploadCommandApi extends MediaUploadCommandApi {

	private static final long serialVersionUID = -7610444105291544066L;

	private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
	private static final MessageManager messageManager = MessageManager.INSTANCE;
	
	private final String conversationId;
	
	/**
	 * Local id of the message saved for this upload; null until a save succeeds.
	 */
	private Long localTempMessageId;
	/**
	 * Set once an upload has succeeded, so a later run does not upload the file again.
	 */
	private boolean imageUploaded;


	public MessageMediaUploadCommandApi(String originalFilename, File file, MediaUploadManager.MimeType mimeType,  
			String conversationId, int rotationAngle) {
		super(originalFilename, file, mimeType, rotationAngle);
		this.conversationId = conversationId;
	}

	@Override
	public CommandResult execute() {
		
		CommandResult ret = CommandResult.EFailed;
		
		// The move to the gallery runs only once: it is skipped when the inherited flag says it
		// already happened. If the move fails, execute returns EFailed.
		if (hasImageBeenMovedToGallery || !moveImageToGallery().isFailed()) {

			// The temp message is saved once and reused when the command is retried
			DbMessage dbTempMessage;
			if (localTempMessageId == null) {
				dbTempMessage = saveTempMessage();
				// A failed save leaves the id null, so the next attempt tries to save again.
				localTempMessageId = dbTempMessage == null ? null : dbTempMessage.getLocalId();
			}
			else {
				dbTempMessage = messageManager.get(localTempMessageId);
			}
			
			// The upload runs only while a stored message exists and no earlier upload has
			// succeeded.
			if (dbTempMessage != null && !imageUploaded)
			{
				CommandResult mediaUploadCommandResult = super.execute();
				// The upload result is returned as is unless it succeeded, so its retry or failure
				// status reaches the caller.
				ret = mediaUploadCommandResult;
				if (mediaUploadCommandResult.isSuccess()) { 
					imageUploaded = true;
				}
				if (imageUploaded || mediaUploadCommandResult.isSuccess()) { // Only send message to API if we obtain a valid response
					imageUploaded = true;
					// The upload id must be on the stored message before the send command reads
					// it.
					updateTempMessage(dbTempMessage);
					chain(new SendMessageCommandApi(dbTempMessage.getLocalId()), true);
					ret = CommandResult.ESuccess;
				}					
			}

		}
		
		return ret;
	}
	
	private DbMessage saveTempMessage()
	{
		// The media record holds only the mime type and the file name, because no upload id exists
		// yet.
		SerializableMedia sm = new SerializableMedia(mimeType.toString(), null, file.getName());
		
		DbMessage ret = messageManager.saveMessageSending(sm, null, conversationId);
		if (ret == null) {
			ret = null;
		}
		else {
			// Listeners are notified only after a successful save, so the new sending message can
			// be shown.
			Conversation conversation = conversationManager.getConversation(conversationId);
			conversationManager.notifyConversationUpdated(getReferenceBundle(), conversation);
		}
		
		return ret;
	}
	
	private void updateTempMessage(DbMessage tempMessage)
	{
		messageManager.updateMediaMessageWithMediaId(mediaUpload.getId(), file.getName(), tempMessage);
	}

	@Override
	public void handleFailure () {
		// Nothing to mark when no message was ever saved.
		if (localTempMessageId != null) {
			messageManager.setMessageSentOrFailed(localTempMessageId, MessageState.EFailed, null);
			conversationManager.notifyConversationUpdated(getReferenceBundle(), conversationManager.getConversation(conversationId));
		}
	}
}
