/*
 * Fetches the media for one message. It asks the server for a download URL for the media id,
 * downloads the file and moves it into the gallery under a new message image name. It then updates
 * the stored message, notifies listeners that the conversation changed and buffers a notification.
 * The URL is kept in a field once obtained, so a retry resumes at the download step. Errors while
 * getting the URL give a time-out or server-error result. A failed download gives EFailedNetwork,
 * and a missing URL, temp file, moved file or message gives EFailed.
 */
package com.lanleria.torch.command.app.media;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.notification.NotificationCommand;
import com.lanleria.torch.command.app.notification.NotificationCommandBuffer;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.NetworkHelper;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.media.RequestMediaDownloadRequest;
import com.pritanix.messenger.model.impl.media.RequestMediaDownloadResponse;

import java.io.File;
import java.io.IOException;

public class DownloadMediaCommandApi extends Command {

    private static final long serialVersionUID = 7928755259520329L;

    /**
     * Identifies the conversation that is refreshed and notified once the message is updated.
     */
    private final String conversationId;

    /**
     * Local database id of the message whose media is being downloaded.
     */
    private final long localMessageId;
    private final String mediaId;

    /**
     * Null until the server returns a URL; the value is kept across retries of this command.
     */
    private String mediaUrl;

    public DownloadMediaCommandApi(String conversationId, long localMessageId, String mediaId) {

        super(CommandType.NETWORK);

        this.conversationId = conversationId;
        this.localMessageId = localMessageId;
        this.mediaId = mediaId;
    }

    @Override
    public CommandResult execute() {

        CommandResult result = updateRetryCount();
        if (result.isRetry()) {

            if (mediaUrl == null) {
                RequestMediaDownloadResponse response;
                try {
                    response = getMediaUrl();
                } catch (IOException e) {
                    result = serverTimeOut();
                    return result;
                }
                if (response == null) {
                    result = serverTimeOut();
                    return result;
                } else if (response.hasErrors()) {
                    result = serverError(response.getError());
                    return result;
                } else {
                    mediaUrl = response.getMediaURL();
                }
            }

            // A response without errors whose URL is null still ends the command as EFailed.
            if (mediaUrl == null) {
                result = CommandResult.EFailed;
            } else {

                // Only checked for null here; the download call returns its own file, which
                // replaces this reference.
                File downloadedFile = FileHelper.INSTANCE.getTempFile(mediaId, false);
                if (downloadedFile == null) {
                    result = CommandResult.EFailed;
                } else {

                    downloadedFile = NetworkHelper.INSTANCE.downloadMedia(mediaUrl, mediaId);

                    if (downloadedFile == null) {
                        result = CommandResult.EFailedNetwork;
                    } else {

                        String newFileName = FileHelper.INSTANCE.getNewMessageImageName();
                        // The gallery copy gets a newly generated name. Only once that copy exists
                        // is the downloaded file deleted and the message pointed at the new name.
                        File movedFile = FileHelper.INSTANCE.moveFileToGallery(false, downloadedFile, newFileName, 0);
                        if (movedFile == null) {
                            result = CommandResult.EFailed;
                        } else {
                            downloadedFile.delete();
                            result = updateMessage(newFileName);
                        }
                    }
                }
            }
        }

        return result;
    }

    private CommandResult updateMessage(String newFileName) {

        CommandResult result;

        // If no message exists for the local id, the file stays in the gallery but the command
        // ends as EFailed.
        DbMessage dbMessage = MessageManager.INSTANCE.get(localMessageId);
        if (dbMessage != null) {

            MessageManager.INSTANCE.updateMediaMessageWithMediaId(mediaId, newFileName, dbMessage);

            Conversation conversation = ConversationManager.INSTANCE.getConversation(conversationId);
            ConversationManager.INSTANCE.notifyConversationUpdated(getReferenceBundle(), conversation);

            // The conversation's notification is handed to the buffer rather than run directly.
            NotificationCommandBuffer.INSTANCE.buffer(new NotificationCommand(conversationId));

            result = CommandResult.ESuccess;

        } else {
            result = CommandResult.EFailed;
        }
        return result;
    }

    private RequestMediaDownloadResponse getMediaUrl() throws IOException {

        RequestMediaDownloadRequest request = new RequestMediaDownloadRequest();
        request.setMediaId(mediaId);

        return MyriadApi.INSTANCE.apiRequest(Endpoint.REQUEST_MEDIA_DOWNLOAD, request, RequestMediaDownloadResponse.class);
    }

    /**
     * Failures are only logged; nothing is rolled back.
     */
    @Override
    public void handleFailure() {

        L.logCommandFailure(this);
    }
}
