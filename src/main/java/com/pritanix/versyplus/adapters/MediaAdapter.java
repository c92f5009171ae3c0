/*
 * Shows a list of UploadMedia entries in a RecyclerView, choosing a holder layout for each entry.
 * getItemViewType asks MediaViewHolderUtils for a type code for the entry at a position.
 * onCreateViewHolder passes that code to createMediaAbstractHolder, which builds the matching
 * holder for whichever activity the adapter was constructed with. onBindViewHolder then gives the
 * entry to the holder's bindData. The list is read on every call, so its size and order decide the
 * rows shown.
 */
package com.pritanix.versyplus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.activities.ProfileActivity;
import com.pritanix.versyplus.activities.SelectMediaActivity;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.holder.gallery.MediaAbstractHolder;
import com.pritanix.versyplus.holder.gallery.MediaViewHolderUtils;
import com.pritanix.versyplus.holder.gallery.ViewHolder_CameraPreview;
import com.pritanix.versyplus.holder.gallery.ViewHolder_GalleryItem;
import com.pritanix.versyplus.holder.gallery.ViewHolder_GallerySelect;
import com.pritanix.versyplus.misc.VersyConstants;

import java.util.List;

/**
 * The MediaAdapter is a customized {@link RecyclerView.Adapter} that is responsible to convert a {@link UploadMedia} object
 * into a {@link RecyclerView.ViewHolder}.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAbstractHolder> {

    /**
     * Kept as the caller's list reference; adapter positions index straight into it, so any change
     * to it changes what the adapter reports.
     */
    private List<UploadMedia> mMediaList;
    private Context mContext;
    /**
     * Each constructor sets only one of the three activity fields and leaves the other two null;
     * createMediaAbstractHolder uses the non-null one to pick its switch.
     */
    private PostContentActivity mPostActivity;
    private ProfileActivity mProfileActivity;
    private SelectMediaActivity mSelectMediaActivity;
    private MediaAbstractHolder mMediaAbstractHolder;

    public MediaAdapter(Context ctx, List<UploadMedia> mediaList, PostContentActivity postContentActivity) {
        mMediaList = mediaList;
        mContext = ctx;
        mPostActivity = postContentActivity;
    }

    public MediaAdapter(Context ctx, List<UploadMedia> mediaList, ProfileActivity profileActivity) {
        mMediaList = mediaList;
        mContext = ctx;
        mProfileActivity = profileActivity;
    }

    public MediaAdapter(Context ctx, List<UploadMedia> mediaList, SelectMediaActivity selectMediaActivity) {
        mMediaList = mediaList;
        mContext = ctx;
        mSelectMediaActivity = selectMediaActivity;
    }

    @Override
    public MediaAbstractHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the code that getItemViewType returned for some position, so the holder
        // built here fits any entry that gives the same code.
        return createMediaAbstractHolder(viewType, parent);
    }

    @Override
    public void onBindViewHolder(MediaAbstractHolder holder, int position) {
        UploadMedia media = mMediaList.get(position);
        // The holder may be a recycled one from an earlier position with the same view type, so
        // bindData has to refresh everything that differs between entries.
        holder.bindData(media);
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        UploadMedia media = mMediaList.get(position);
        // Entries that map to the same code share one holder kind and can reuse each other's
        // recycled holders.
        return MediaViewHolderUtils.getUploadViewHolder(media);
    }

    // View types come from MediaViewHolderUtils.getUploadViewHolder
    private MediaAbstractHolder createMediaAbstractHolder(int viewType, ViewGroup parent) {
        MediaAbstractHolder holder = null;
        // The activity fields are checked in the order post, profile, select; because a
        // constructor sets only one of them, exactly one branch runs.
        if (mPostActivity != null) {
            switch (viewType) {
                case VersyConstants.HOLDER_TYPE_CAMERA_PREVIEW:
                    holder = ViewHolder_CameraPreview.create(parent, mPostActivity);
                    break;
                case VersyConstants.HOLDER_TYPE_IMAGE_GALLERY_SELECT:
                    // The last argument tells the image-selection case (false) apart from the
                    // video-selection case (true) below.
                    holder = ViewHolder_GallerySelect.create(parent, mPostActivity, false);
                    break;
                case VersyConstants.HOLDER_TYPE_GALLERY_PREVIEW:
                    // The gallery-preview holder gets the whole media list and the context, not
                    // just the entry it will display.
                    holder = ViewHolder_GalleryItem.create(parent, mContext, mPostActivity, mMediaList);
                    break;
                // Only the post-activity branch has a case for the video-selection type; the
                // profile and select branches stop at gallery preview.
                case VersyConstants.HOLDER_TYPE_VIDEO_GALLERY_SELECT:
                    holder = ViewHolder_GallerySelect.create(parent, mPostActivity, true);
                    break;
            }
        } else if (mProfileActivity != null) {
            switch (viewType) {
                case VersyConstants.HOLDER_TYPE_CAMERA_PREVIEW:
                    holder = ViewHolder_CameraPreview.create(parent, mProfileActivity);
                    break;
                case VersyConstants.HOLDER_TYPE_IMAGE_GALLERY_SELECT:
                    holder = ViewHolder_GallerySelect.create(parent, mProfileActivity, false);
                    break;
                case VersyConstants.HOLDER_TYPE_GALLERY_PREVIEW:
                    holder = ViewHolder_GalleryItem.create(parent, mContext, mProfileActivity, mMediaList);
                    break;
            }
        } else if (mSelectMediaActivity != null) {
            switch (viewType) {
                case VersyConstants.HOLDER_TYPE_CAMERA_PREVIEW:
                    holder = ViewHolder_CameraPreview.create(parent, mSelectMediaActivity);
                    break;
                case VersyConstants.HOLDER_TYPE_IMAGE_GALLERY_SELECT:
                    holder = ViewHolder_GallerySelect.create(parent, mSelectMediaActivity, false);
                    break;
                case VersyConstants.HOLDER_TYPE_GALLERY_PREVIEW:
                    holder = ViewHolder_GalleryItem.create(parent, mContext, mSelectMediaActivity, mMediaList);
                    break;
            }
        }
        return holder;
    }
}
