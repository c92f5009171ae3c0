/*
 * Shows a group conversation's photo and lets the user replace it, reporting through an
 * EditListener when a replacement is ready. The conversation id comes from the arguments set by
 * create and survives recreation through saved state, which takes precedence on restore. Each
 * onResume reloads the photo behind a progress dialog. Tapping the photo opens a photo dialog
 * whose results arrive in onActivityResult. A GALLERY_REQUEST_CODE result is copied on a
 * background task to the temp folder under the conversation image name, and a PHOTO_REQUEST_CODE
 * result goes straight to edit mode. Both paths dismiss the dialog and call setEditMode(true,
 * false) on the listener.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.GalleryUtils;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

import java.io.FileNotFoundException;

public class GroupProfilePhotoFragment extends BaseFragment {

	private final FileHelper fileHelper = FileHelper.INSTANCE;
	private final BitmapHelper bitmapHelper = BitmapHelper.INSTANCE;

	private ImageView photo;
	private LayoutInflater inflater;
	private String conversationId;

	/**
	 * Held only in this field, not in the bundle, so a fragment recreated by the system has no
	 * listener until setEditListener is called again.
	 */
	private ProfileFragment.EditListener listener;

	/**
	 * The id travels in the arguments bundle so it survives recreation. The listener is attached
	 * directly to the instance.
	 */
	public static GroupProfilePhotoFragment create(String conversationId, ProfileFragment.EditListener listener) {

		Bundle bundle = new Bundle();
		bundle.putString("conversation_id", conversationId);

		GroupProfilePhotoFragment fragment = new GroupProfilePhotoFragment();
		fragment.setArguments(bundle);
		fragment.setEditListener(listener);

		return fragment;
	}


	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Saved state wins over the arguments, and the arguments serve only as the first-time
		// source.
		if (savedInstanceState != null && savedInstanceState.containsKey("conversation_id")) {
			conversationId = savedInstanceState.getString("conversation_id");
		} else {
			if (getArguments() != null && getArguments().containsKey("conversation_id")) {
				conversationId = getArguments().getString("conversation_id");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (conversationId != null) {
			outState.putString("conversation_id", conversationId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows an image replaced while the fragment was paused.
		updateGroupPhoto();
	}

	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
		return UserTriggeredEventObserver.getGenericEventObserver(activity);
	}

	/**
	 * Loads the group photo into the image view, showing a progress dialog
	 * until the photo is set or found to be unavailable.
	 */
	private void updateGroupPhoto() {

		// The dialog stays open until the loader reports either outcome. Both callbacks post the
		// dismissal with runOnUiThread so it runs on the UI thread whichever thread calls back.
		showDialog(getString(R.string.user_profile_loading_photo));

		bitmapHelper.setPhotoAsync(new BitmapHelper.SetPhotoListener() {
			@Override
			public void onPhotoUnavailable(String imageName, BitmapHelper.ProfileImageError error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
					}
				});
			}

			@Override
			public void onPhotoSet(int width, int height) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
					}
				});
			}

			}, photo, photo.getMeasuredWidth(), photo.getMeasuredHeight(), photo,
            FileHelper.INSTANCE.getConversationImageName(conversationId), false, 300, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			case ConversationUtils.GALLERY_REQUEST_CODE:
				// Results that are not OK, or that carry no data, are ignored without touching the
				// dialog or the listener.
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						savePhotoAsync(data);
					}
				}
				break;
			case ConversationUtils.PHOTO_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					setEditMode(true);
				}
				break;
			default:
				break;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group_profile_photo, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Kept so the click handler can pass an inflater to the photo dialog.
		inflater = getLayoutInflater(savedInstanceState);
		photo = (ImageView) view.findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryUtils.showPhotoDialog(GroupProfilePhotoFragment.this, inflater, FileHelper.INSTANCE.getConversationImageName(conversationId),
                        R.string.user_profile_photo_update_mount_point_not_ready);
			}
		});

		Button saveButton = (Button) view.findViewById(R.id.save_button);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save only finishes the activity. No file work happens here, because the copy
				// happens when the image is picked.
				getActivity().finish();
			}
		});

	}

	private void savePhotoAsync(final Intent data) {
		showDialog(getActivity().getString(R.string.user_profile_loading_photo));
		new AsyncTask<Intent, Void, Void>() {
			@Override
			protected Void doInBackground(Intent... params) {
				try {
					fileHelper.copyInputStreamToTempFolder(FileHelper.INSTANCE.getConversationImageName(conversationId),
                            fileHelper.openContentStream(params[0].getData()));
				} catch (FileNotFoundException e) {
					L.e(this, e, e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// onPostExecute runs on the UI thread, so the dialog can be dismissed and the
				// listener called directly.
				setEditMode(true);
			}

		}.execute(data);
	}

	private void setEditMode(boolean isEdit) {
		// The dialog is dismissed first, so without a listener the call only closes it.
		dismissDialog();
		if (listener != null) {
			listener.setEditMode(isEdit, false);
		}
	}

	public void setEditListener(ProfileFragment.EditListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroyView() {
		// The photo's bitmaps are released before the view is destroyed.
		BitmapHelper.recycleBitmaps(photo);
		super.onDestroyView();
	}


}
