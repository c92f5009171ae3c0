/*
 * Uploads a new profile photo and makes it the user's avatar. The parent command uploads the file
 * with no rotation. Only if that succeeds is the update-avatar endpoint called with the upload id.
 * The returned avatar URL is written into the stored User preference, and EProfilePhotoUpdated is
 * broadcast.
 */
package com.lanleria.torch.command.app.media;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.api.User;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.MediaUploadManager;
import com.pritanix.messenger.model.impl.user.UpdateUsersAvatarRequest;
import com.pritanix.messenger.model.impl.user.UpdateUsersAvatarResponse;

import java.io.File;
import java.io.IOException;

public class ProfileMediaUploadCommandApi extends MediaUploadCommandApi {

	private static final long serialVersionUID = -5671755538893065865L;
	

	public ProfileMediaUploadCommandApi(String originalFilename, File file, MediaUploadManager.MimeType mimeType) {
		super(originalFilename, file, mimeType, 0);
	}

	@Override
	public CommandResult execute() {
		// A failed upload returns the parent's result, and the avatar endpoint is never called.
		CommandResult ret = super.execute();
		if (ret.isSuccess()) {
			ret = updateUserProfile();
		}
		
		return ret;
	}
	
	/**
	 * No cleanup is needed here, since this command saves nothing locally before the upload.
	 */
	@Override
	public void handleFailure () {
		
	}
	
	private CommandResult updateUserProfile ()
	{
		CommandResult ret;
		try {
			UpdateUsersAvatarResponse response = updateUserAvatar();
			// A null response is treated like an IOException: both become a server timeout result.
			if (response == null) {
				ret = serverTimeOut();
			}
			else if (response.hasErrors()) {
				ret = serverError(response.getError());
			}
			else {
				User user = (User) Preference.User.get();
				user.setAvatarUrl(response.getAvatarUrl());
				// The user is saved before the broadcast, so listeners reading the preference get
				// the new URL.
				Preference.User.save(user);
				
				AppEventBroadcaster.fireAppBroadcast(AppEvent.EProfilePhotoUpdated);
				ret = CommandResult.ESuccess;
			}
		}
		catch ( IOException ioe) {
			ret = serverTimeOut();
		}
		
		return ret;
		
	}
	
	private UpdateUsersAvatarResponse updateUserAvatar() throws IOException {
		UpdateUsersAvatarRequest request = new UpdateUsersAvatarRequest();
		// mediaUpload is filled in by the parent's execute, so this runs only after a successful
		// upload.
		request.setMediaUploadId(mediaUpload.getId());
		return MyriadApi.INSTANCE.apiRequest(Endpoint.REQUEST_UPDATE_USER_AVATAR, request, UpdateUsersAvatarResponse.class);
	}

}
