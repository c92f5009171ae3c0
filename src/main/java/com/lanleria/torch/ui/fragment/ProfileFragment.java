/*
 * Edits the user's display name and profile photo, both for creating a profile on first use and
 * for later edits. On each resume the name is reloaded from TempUserName, falling back to the
 * stored user's display name. The telephone field is filled from the user's external id, the photo
 * is reloaded from its file, and the photo is uploaded if setPhotoUpdated(true) was called. A
 * gallery pick is copied into the temp folder in the background before EditListener is switched to
 * edit mode; a camera result goes to edit mode directly. Saving queues UpdateUserCommandApi, and
 * on EProfileUpdated the activity finishes, first starting MainActivity on first use.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanleria.torch.api.User;
import com.lanleria.torch.command.app.media.ProfileMediaUploadCommandApi;
import com.lanleria.torch.command.app.user.UpdateUserCommandApi;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.MediaUploadManager;
import com.lanleria.torch.ui.activity.MainActivity;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.GalleryUtils;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.StringUtils;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

import java.io.File;
import java.io.FileNotFoundException;

public class ProfileFragment extends BaseFragment{
	private final FileHelper fileHelper = FileHelper.INSTANCE;
	private final BitmapHelper bitmapHelper = BitmapHelper.INSTANCE;
	private ImageView photo;
	private EditText name;
	private EditText telephone;
	private LayoutInflater inflater;
	private EditListener listener;
	/**
	 * Read once when the fragment is built, so the title and the routing after a save both use the
	 * state from that moment.
	 */
	private boolean isFirstUse = Preference.AppUsedOnce.get().equals(false);
	private boolean isPhotoUpdated;
	private String userName;

	@Override
	public void onResume() {
		super.onResume();
		setTitle(getString(isFirstUse?R.string.create_profile:R.string.profile_title));
		User user = Preference.User.get();
		// TempUserName holds unsaved edits, so a name typed before leaving the screen comes back
		// here instead of the stored display name.
		this.userName = Preference.TempUserName.get(user.getDisplayName());
		this.name.setText(this.userName);
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change is stored at once, so the edit survives until the next onResume
				// reads it back.
				Preference.TempUserName.save(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Places the cursor after the last character of a non-blank name.
		if(!StringUtils.isNullOrEmptyOrAllSpaces(this.name.getText())) {
			Selection.setSelection(this.name.getText(), this.name.getText().length());
		}

		String telephone = user.getExternalId();
		if(!StringUtils.isNullOrEmpty(telephone)) {
			this.telephone.setText(PhoneNumberUtils.formatNumber(telephone));
		}
		updateUserPhoto();
		// The flag is set by setPhotoUpdated, and the upload runs once the photo has been reloaded
		// on this resume.
		if(isPhotoUpdated){
			uploadProfilePhoto();
		}
	}

	private void updateUserPhoto(){
		// Loads the stored user photo file into the photo view, using the view's measured width
		// and height.
		this.bitmapHelper.setPhotoAsync(null, this.photo, this.photo.getMeasuredWidth(), this.photo.getMeasuredHeight(), this.photo, FileHelper.userPhotoFileName, false, 300, 0);	
	}

	private boolean validateUser(){
		// Null, empty or whitespace-only names are rejected.
		String userName = this.name.getText() == null?null:this.name.getText().toString();	
		return !StringUtils.isNullOrEmptyOrAllSpaces(userName);
	}

	private void updateUser() {
		User user = Preference.User.get();
		if (validateUser()) {
			// The name is trimmed before it is stored on the user and sent with
			// UpdateUserCommandApi.
			user.setDisplayName(name.getText() == null?"":name.getText().toString().trim());
			observer.addCommand(new UpdateUserCommandApi(observer, user));
			name.clearFocus();
			showDialog(getString(R.string.saving_profile));
		}else{
			UiUtils.getToast(getActivity(), getString(R.string.profile_name_invalid_error)).show();
		}	
	}

	private void uploadProfilePhoto(){
		// Uploads only when the photo file exists. The flag is cleared in either case, so a
		// missing file is not retried on every resume.
		File photoFile = this.fileHelper.getAlbumFile(FileHelper.userPhotoFileName, false);
		if(photoFile!=null){
			showDialog(getActivity().getString(R.string.user_profile_uploading_photo));
			CommandScheduler.INSTANCE.add(this, new ProfileMediaUploadCommandApi(FileHelper.userPhotoFileName, photoFile, MediaUploadManager.MimeType.JPEG));
		}
		isPhotoUpdated = false;
	}

	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
		return new UserTriggeredEventObserver(activity) {
			@Override
			public void handleEvent(AppEvent event, Bundle bundle) {

				// Any command error just closes the dialog, leaving the user on this screen to try
				// again.
				if (event.isCommandError()) {
					dismissDialog();
				} else {
					switch (event) {
					case EProfilePhotoUpdated:
						dismissDialog();
						break;

					case EProfileUpdated:
						handleProfileUpdated();
						break;

					default:
						break;
					}
				}
			}
		};
	}

	private void handleProfileUpdated() {
		dismissDialog();
		// On first use the app is marked as used and MainActivity is started before this activity
		// finishes; otherwise the activity only finishes.
		if(isFirstUse){
			Preference.AppUsedOnce.save(true);
			Intent mainIntent = new Intent(getActivity(), MainActivity.class);    
			startActivity(mainIntent);
		}
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
		case ConversationUtils.GALLERY_REQUEST_CODE:
			// The returned intent is required, because its URI is the source of the copy.
			if(resultCode==Activity.RESULT_OK && data!=null) {
				savePhotoAsync(data);
			}
			break;

		case ConversationUtils.PHOTO_REQUEST_CODE:
			if(resultCode==Activity.RESULT_OK) {
				// A camera result needs no copy step, so edit mode starts right away.
				setEditMode(true);
			}
			break;

		default:			
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Kept for the photo dialog opened by the photo click listener.
		LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
		this.inflater = layoutInflater;

		this.photo = (ImageView)view.findViewById(R.id.photo);
		this.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryUtils.showPhotoDialog(ProfileFragment.this, inflater, FileHelper.userPhotoFileName, R.string.user_profile_photo_update_mount_point_not_ready);
			}
		});

		this.name = (EditText)view.findViewById(R.id.profile_name);

		// Telephone number
		this.telephone = (EditText)view.findViewById(R.id.profile_telephone);

		// Save button
		Button saveButton = (Button)view.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUser();
			}
		});
	}

	private void savePhotoAsync(Intent data){
		showDialog(getActivity().getString(R.string.user_profile_loading_photo));
		new AsyncTask<Intent, Void, Void>(){
			@Override
			protected Void doInBackground(Intent... data){
				try {
					// A FileNotFoundException is only logged; onPostExecute still switches to edit
					// mode.
					fileHelper.copyInputStreamToTempFolder(FileHelper.userPhotoFileName, fileHelper.openContentStream(data[0].getData()));
				} catch (FileNotFoundException e) {
					L.e(this, e, e.getMessage());
				}
				return null;			
			}

			@Override
			protected void onPostExecute(Void v){
				// Runs on the UI thread once the copy has finished, closing the loading dialog
				// opened in savePhotoAsync.
				setEditMode(true);				
			}
		}.execute(data);
	}

	private void setEditMode(boolean isEditMode){
		// The dialog is closed even when no listener is set; the listener is always called with
		// isAnimating set to false.
		dismissDialog();
		if(listener!=null){
			listener.setEditMode(isEditMode, false);
		}
	}

	@Override
	public void onDestroyView(){
		// Recycles the photo view's bitmaps before the view hierarchy is torn down.
		BitmapHelper.recycleBitmaps(photo);	
		super.onDestroyView();
	}

	/**
	 * The next onResume reads this flag and resets it after trying the upload.
	 */
	public void setPhotoUpdated(boolean isPhotoUpdated){
		this.isPhotoUpdated = isPhotoUpdated;
	}
	
	public void setListener(EditListener listener){
		this.listener = listener;
	}

	/**
	 * Implemented by the host to switch into photo edit mode after a photo is picked or taken.
	 */
	public interface EditListener {
		public void setEditMode(boolean isEditMode, boolean isAnimating);
	}
}
