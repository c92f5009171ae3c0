/*
 * A list tile that, when tapped, opens the system media picker and sends the result to whichever
 * host activity built it. Each of the three factories inflates a layout and calls a matching
 * constructor, and each constructor stores one host reference. onClick tests those references in a
 * fixed order and uses the first one that is not null. Only the post-content host uses the video
 * flag, so the profile and select-media hosts always pick images; bindData does nothing, so the
 * tile shows only its inflated layout.
 */
package com.pritanix.versyplus.holder.gallery;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.activities.ProfileActivity;
import com.pritanix.versyplus.activities.SelectMediaActivity;
import com.pritanix.versyplus.common.upload.UploadMedia;

public class ViewHolder_GallerySelect extends MediaAbstractHolder {

    /**
     * Request code handed to startActivityForResult; Android passes it back with the pick result,
     * so the host can tell this result apart from others.
     */
    static final int RESULT_LOAD_IMAGE = 2;
    private static final String GALLERY_FILE_NAME_EXTRA = "galleryFileName";

    /**
     * Each constructor sets one of these host fields and leaves the rest null, which is how
     * onClick picks the activity to launch from.
     */
    private PostContentActivity mPostContentActivity;
    private ProfileActivity mProfileActivity;
    private MainActivity mMainActivity;
    private SelectMediaActivity mSelectMediaActivity;

    /**
     * Set only by the post-content constructor; the other constructors leave it false.
     */
    private boolean mVideoGallery;

    /**
     * The holder registers itself as the tile's click listener, so a tap ends in onClick below.
     */
    public ViewHolder_GallerySelect(View itemView, PostContentActivity postContentActivity, boolean videoGallery) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        mPostContentActivity = postContentActivity;
        mVideoGallery = videoGallery;
    }

    public ViewHolder_GallerySelect(View itemView, ProfileActivity profileContentActivity) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        mProfileActivity = profileContentActivity;
    }
    
    public ViewHolder_GallerySelect(View itemView, SelectMediaActivity selectMediaActivity) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        mSelectMediaActivity = selectMediaActivity;
    }

    @Override
    public void bindData(UploadMedia media) {

    }

    /**
     * The video flag picks the layout here and is stored as well, so that onClick asks for the
     * video MIME type.
     */
    public static ViewHolder_GallerySelect create(ViewGroup parent, PostContentActivity postContentActivity,
                                                  boolean videoGallery) {
        View root;
        if (videoGallery) {
            root = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.upload_media_item_layout_video_gallery_select, parent, false);
        } else {
            root = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.upload_media_item_layout_gallery_select, parent, false);
        }
        return new ViewHolder_GallerySelect(root, postContentActivity, videoGallery);
    }

    /**
     * The videoGallery argument is not used: this host always gets the image layout and an
     * image-only picker.
     */
    public static ViewHolder_GallerySelect create(ViewGroup parent,
            ProfileActivity profileContentActivity, boolean videoGallery) {
        View root;
        root = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.upload_media_item_layout_gallery_select, parent, false);
        return new ViewHolder_GallerySelect(root, profileContentActivity);
    }
    
    public static ViewHolder_GallerySelect create(ViewGroup parent,
            SelectMediaActivity selectMediaActivity, boolean videoGallery) {
        View root;
        root = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.upload_media_item_layout_gallery_select, parent, false);
        return new ViewHolder_GallerySelect(root, selectMediaActivity);
    }
    
    
    @Override
    public void onClick(View v) {
        // Intent.setType clears any data URI set earlier, so after the calls below the picker is
        // resolved from the action and MIME type alone.
        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, 
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (mPostContentActivity != null) {
            if (mVideoGallery) {
                openGalleryIntent.setType("video/*");
            } else {
                openGalleryIntent.setType("image/*");
            }

            // resolveActivity returns null when no installed app handles the intent; starting it
            // anyway would throw ActivityNotFoundException, so the tap then does nothing.
            if (openGalleryIntent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                mPostContentActivity.startActivityForResult(openGalleryIntent, RESULT_LOAD_IMAGE);
            }
        } else if (mProfileActivity != null) {
            openGalleryIntent.setType("image/*");
            if (openGalleryIntent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                mProfileActivity.startActivityForResult(openGalleryIntent, RESULT_LOAD_IMAGE);
            }
        } else if (mSelectMediaActivity != null) {
            openGalleryIntent.setType("image/*");
            if (openGalleryIntent.resolveActivity(itemView.getContext().getPackageManager()) != null) {
                mSelectMediaActivity.startActivityForResult(openGalleryIntent, RESULT_LOAD_IMAGE);
            }
        }
        
        
    }
    

}
