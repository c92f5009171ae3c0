/*
 * Lets a fragment get a picture from the camera or from any app that offers images. A small
 * chooser dialog offers both options, and each starts an activity for result with a request code
 * from ConversationUtils, so the fragment's onActivityResult receives the outcome. A camera photo
 * is written to a temp file named by the caller.
 */
package com.lanleria.torch.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanleria.torch.helper.FileHelper;
import com.solsavia.chat.R;

public class GalleryUtils {

	private static final FileHelper fileHelper = FileHelper.INSTANCE;
	
    public static void showPhotoDialog(final Fragment fragment, LayoutInflater inflater, final String photoFileName, int errorMsg) {
    	FragmentActivity activity = fragment.getActivity();
    	boolean areMountPointsReady = fileHelper.areMountPointsReady(false, true);
        // If storage is not ready, the dialog is skipped and the caller's message resource is
        // shown as a toast; with no activity, nothing happens.
        if (activity != null && areMountPointsReady) {
            int popUpId = R.layout.profile_picture_chooser;
			View content = inflater.inflate(popUpId, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(content);
            final AlertDialog alertDialog = builder.create();
            // Touching outside dismisses the dialog without starting either intent.
            alertDialog.setCanceledOnTouchOutside(true);

            View takePhoto = content.findViewById(R.id.take_photo);
            View gallery = content.findViewById(R.id.gallery);

            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	takePhoto(photoFileName, fragment);
                    alertDialog.dismiss();
                }
            });

            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	showGallery(fragment);
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } else if (activity != null) {
            UiUtils.getToast(activity, activity.getString(errorMsg)).show();
        }
    }

    private static void showGallery(Fragment fragment) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // A chooser shows the app picker each time instead of a remembered default, and the picked
        // image comes back with GALLERY_REQUEST_CODE.
        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.profile_gallery_chooser_title)), ConversationUtils.GALLERY_REQUEST_CODE);
    }

    private static void takePhoto(String photoFileName, Fragment fragment) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            // Nothing is launched when no camera app can handle the capture intent, and the
            // fragment gets no callback in that case.
            if (packageManager != null && takePictureIntent.resolveActivity(packageManager) != null) {
                // With EXTRA_OUTPUT set, the camera app writes the full image to this temp file,
                // so the fragment must read the file for photoFileName when PHOTO_REQUEST_CODE
                // comes back.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHelper.getTempFile(
						photoFileName, true)));
                // A non-SDK extra asking for the front camera; camera apps that don't read it open
                // their usual camera.
                takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
                fragment.startActivityForResult(takePictureIntent, ConversationUtils.PHOTO_REQUEST_CODE);
            }
        }
    }
    
}
