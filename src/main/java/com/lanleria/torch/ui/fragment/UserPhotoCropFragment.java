/*
 * Shows the stored user photo in a croppable view, lets the user turn it in 90-degree steps, and
 * saves the cropped result back to the user photo file. Rotation is a running total in
 * currentRotation that is applied by reloading the photo through BitmapHelper.setPhotoAsync; each
 * reload hides the container and shows a loading dialog until the helper calls back. Saving copies
 * the displayed bitmap on the UI thread, crops it in a background task, then tells the owning
 * profile screen through the edit listener. Leaving edit mode, by discard or after a save, resets
 * the rotation to zero.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.ui.util.cropping.CroppedTouchImageView;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

public class UserPhotoCropFragment extends BaseFragment {

	private final BitmapHelper bitmapHelper = BitmapHelper.INSTANCE;
	private CroppedTouchImageView photo;
	private FrameLayout photoContainer;
	/**
	 * Set by the owning screen through setEditListener; while null, leaving edit mode only resets
	 * rotation and the dialog.
	 */
	private ProfileFragment.EditListener listener;
	/**
	 * Degrees, summed without wrapping: two anticlockwise taps give -180, four clockwise taps give
	 * 360. Passed to the helper on every load.
	 */
	private int currentRotation = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_crop_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		photo = (CroppedTouchImageView) view.findViewById(R.id.photo);
		photoContainer = (FrameLayout) view.findViewById(R.id.photo_container);

		Button discardButton = (Button) view.findViewById(R.id.discard_button);
		discardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEditMode(false, false);
			}
		});

		Button saveButton = (Button) view.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCroppedImageAsync();
			}
		});
		
		ImageView rotateClockwiseButton = (ImageView) view.findViewById(R.id.rotate_clockwise_button);
		ImageView rotateAntiClockwiseButton = (ImageView) view.findViewById(R.id.rotate_anti_clockwise_button);
		
		rotateClockwiseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rotateImage(true);
			}
		});
		
		rotateAntiClockwiseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rotateImage(false);
			}
		});

	}

	private void rotateImage(boolean isClockwise){
		// Taps are ignored until a drawable is loaded; the image is then reloaded from file with
		// the new total rather than turned in place.
		if(photo.getDrawable() != null){
			currentRotation += isClockwise ? 90 : -90;
			
			setUserPhoto();
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the photo with the current rotation total, so a rotation made before
		// pausing is applied again.
		setUserPhoto();
	}

	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity a) {
		return new UserTriggeredEventObserver(a) {

			@Override
			public void handleEvent(AppEvent e, Bundle data) {
				// Command failures only close the dialog; server errors are handled below.
				if (e.isCommandError()) {
					dismissDialog();
				} else {
					switch (e) {
						case EServerErrorEncountered:
							// Only the forced-maintenance and forced-upgrade codes show a dialog;
							// any other error code is ignored here.
							if (data.containsKey("api_error_code")) {
								int errorCode = data.getInt("api_error_code");
								if (errorCode == MyriadApi.appForcedMaintenanceCode) {
									ApplicationUtils.INSTANCE.showServiceUnavailableDialog(getActivity());
								} else if (errorCode == MyriadApi.appForcedUpgradeCode) {
									ApplicationUtils.INSTANCE.showForcedUpgradeDialog(getActivity());
								}
							}
							break;

						default:
							break;
					}
				}
			}
		};
	}

	private void setUserPhoto() {
		// The container is hidden and a loading dialog shown before the asynchronous load starts.
		photoContainer.setVisibility(View.INVISIBLE);
		showDialog(getString(R.string.user_profile_loading_photo));
		
		bitmapHelper.setPhotoAsync(new BitmapHelper.SetPhotoListener() {

			@Override
			public void onPhotoUnavailable(String filename, BitmapHelper.ProfileImageError error) {
				// Both callbacks post to the UI thread before touching the dialog, because the
				// helper may invoke them off the main thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showMessageAndDismissDialog(getString(R.string.user_profile_photo_update_mount_point_not_ready));
					}
				});
			}

			@Override
			public void onPhotoSet(int endWidth, int endHeight) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
					}
				});
			}
		}, photo, photo.getMeasuredWidth(), photo.getMeasuredHeight(), photoContainer, FileHelper.userPhotoFileName, true, 1000, currentRotation);
	}

	private void saveCroppedImageAsync() {
		showDialog(getActivity().getString(R.string.user_profile_saving_photo));
		final Drawable photoDrawable = photo.getDrawable();
		// The copy is taken on the UI thread before the task starts; a drawable that is not a
		// BitmapDrawable, or a null or recycled bitmap, yields null, which the task reports as a
		// failure.
		final Bitmap photoBitmap = photoDrawable instanceof BitmapDrawable
				? copyBitmap(((BitmapDrawable) photoDrawable).getBitmap()) : null;
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success;
				// The crop uses a copy of the bitmap taken when save was tapped and reads the
				// current crop matrix, so a rotation done while saving could change what gets saved.
				if (photoBitmap != null) {
					Bitmap b = photoBitmap;
					bitmapHelper.cropAndSave(photo.getCropMatrix(), true, b, R.drawable.mask_round, photo.getOverlayMaskPadding(),
							FileHelper.userPhotoFileName, photo.getMeasuredWidth(), photo.getMeasuredHeight());
					// Reported as success once cropAndSave returns.
					success = true;
				} else {
					L.d(this, "Could not save photo drawable");
					success = false;
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				// A failure shows the message first; either way edit mode is left, passing whether
				// the photo was saved.
				if (!isSuccess) {
					showMessageAndDismissDialog(getString(R.string.user_profile_photo_update_mount_point_not_ready));
				}
				setEditMode(false, isSuccess);
			}
		};

		task.execute();
	}

	private void setEditMode(boolean isEdit, boolean isPhotoUpdated) {
		// Reset so the next edit session starts unrotated.
		currentRotation = 0;
		dismissDialog();
		if (listener != null) {
			listener.setEditMode(isEdit, isPhotoUpdated);
		}
	}

	public void setEditListener(ProfileFragment.EditListener listener) {
		this.listener = listener;
	}

	private static Bitmap copyBitmap(Bitmap source) {
		if (source == null || source.isRecycled()) {
			return null;
		}
		// A bitmap whose config is null falls back to ARGB_8888; the copy is made immutable.
		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		return source.copy(config, false);
	}

	@Override
	public void onDestroyView() {
		// Recycles the view's bitmaps before the base class tears the view down.
		BitmapHelper.recycleBitmaps(photo);
		super.onDestroyView();
	}
}
