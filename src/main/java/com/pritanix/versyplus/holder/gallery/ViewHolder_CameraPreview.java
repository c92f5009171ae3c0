/*
 * Cell that opens the device camera when tapped. It is tied to one of three host activities,
 * chosen by the constructor or create overload used. onClick builds an image-capture intent that
 * writes to a new temp file, saves the file name through PreferenceUtils and starts the camera
 * from whichever host is set. bindData does nothing.
 */
package com.pritanix.versyplus.holder.gallery;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.pritanix.core.common.file.FileUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.activities.ProfileActivity;
import com.pritanix.versyplus.activities.SelectMediaActivity;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.util.PreferenceUtils;

public class ViewHolder_CameraPreview extends MediaAbstractHolder {

    private static final String CAMERA_FILE_NAME_EXTRA = "cameraFileName";

    /**
     * The host activity receives the capture result under this request code; it is package-private
     * so code in this package can compare against it.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Each constructor sets just one of the first three; onClick tries them in declaration order
     * and does nothing if none is set.
     */
    private PostContentActivity mPostContentActivity;
    private ProfileActivity mProfileActivity;
    private SelectMediaActivity mSelectMediaActivity;
    private MainActivity mMainActivity;

    public ViewHolder_CameraPreview(View itemView, PostContentActivity contentActivity) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        mPostContentActivity = contentActivity;
    }

    public ViewHolder_CameraPreview(View itemView, ProfileActivity contentActivity) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        mProfileActivity = contentActivity;
    }

    public ViewHolder_CameraPreview(View itemView, SelectMediaActivity contentActivity) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        mSelectMediaActivity = contentActivity;
    }

    @Override
    public void bindData(UploadMedia medias) {

    }

    @Override
    public void onClick(View v) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names come from the millisecond clock; a tap at time 1234 yields camera_pic_1234.jpg
        // inside FileUtils' temp location.
        long timeNow = System.currentTimeMillis();
        String cameraFileName = "camera_pic_"+String.valueOf(timeNow) + ".jpg";
        Uri photoURI = Uri.fromFile(FileUtils.getTempFile(cameraFileName));
        // Saved before any camera app is looked up, so the name is stored even when nothing gets
        // launched.
        PreferenceUtils.setTempGalleryFileName(cameraFileName);
        // EXTRA_OUTPUT asks the camera app to write the full image into this file instead of
        // returning only a thumbnail.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        if (mPostContentActivity != null) {
            // resolveActivity returns null when no installed app handles image capture; the tap is
            // then ignored, so startActivityForResult cannot throw ActivityNotFoundException.
            if (takePictureIntent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                mPostContentActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
        else if (mProfileActivity != null) {
            if (takePictureIntent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                mProfileActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
        else if (mSelectMediaActivity != null) {
            if (takePictureIntent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                mSelectMediaActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Inflates the camera cell without attaching it, because RecyclerView attaches holder views
     * itself; the three overloads differ only in host type.
     */
    public static ViewHolder_CameraPreview create(ViewGroup with, PostContentActivity context) {
        View rootView = LayoutInflater.from(with.getContext())
                .inflate(R.layout.upload_media_item_layout_camera_preview, with, false);

        return new ViewHolder_CameraPreview(rootView, context);
    }

    public static ViewHolder_CameraPreview create(ViewGroup with, ProfileActivity context) {
        View rootView = LayoutInflater.from(with.getContext())
                .inflate(R.layout.upload_media_item_layout_camera_preview, with, false);

        return new ViewHolder_CameraPreview(rootView, context);
    }

    public static ViewHolder_CameraPreview create(ViewGroup with, SelectMediaActivity context) {
        View rootView = LayoutInflater.from(with.getContext())
                .inflate(R.layout.upload_media_item_layout_camera_preview, with, false);

        return new ViewHolder_CameraPreview(rootView, context);
    }

}
