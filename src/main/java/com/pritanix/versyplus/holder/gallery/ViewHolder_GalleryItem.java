/*
 * List item that shows one local image or video thumbnail. It is built for one of three host
 * activities plus a list of upload items. bindData picks a thumbnail or the full file, loads it
 * through GlideUtils with the stored rotation, and sets the label for GIFs and video durations.
 * onClick looks up the item at the holder's adapter position in the list and passes it to the
 * host's setMediaSelected.
 */
package com.pritanix.versyplus.holder.gallery;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.activities.PostContentActivity;
import com.pritanix.versyplus.activities.ProfileActivity;
import com.pritanix.versyplus.activities.SelectMediaActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.custom.SquareImageView;
import com.pritanix.versyplus.misc.GlideUtils;

import java.io.File;
import java.util.List;

public class ViewHolder_GalleryItem extends MediaAbstractHolder {

    /**
     * Package-private so the generated ViewHolder_GalleryItem$$ViewBinder can assign it during
     * ButterKnife.bind.
     */
    @Bind(R.id.gallery_item)
    SquareImageView mGalleryItem;

    /**
     * Shows either a video's duration or the text GIF, and is hidden otherwise.
     */
    @Bind(R.id.vid_duration)
    TextView mVideoDuration;

    /**
     * onClick indexes this list by adapter position, so its order and size must match the
     * adapter's items.
     */
    private List<UploadMedia> mUploadMediaArrayList;

    /**
     * Each constructor sets just one host; onClick tries them in this order.
     */
    private PostContentActivity mPostContentActivity;
    private ProfileActivity mProfileActivity;
    private SelectMediaActivity mSelectMediaActivity;
    private MainActivity mMainActivity;

    /**
     * Context handed to GlideUtils when loading thumbnails.
     */
    private Context ctx;

    public ViewHolder_GalleryItem(View itemView, Context context, PostContentActivity contentActivity, List<UploadMedia> arrayList) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        ctx = context;
        mPostContentActivity = contentActivity;
        itemView.setOnClickListener(this);
        mUploadMediaArrayList = arrayList;
    }

    public ViewHolder_GalleryItem(View itemView, Context context, ProfileActivity contentActivity, List<UploadMedia> arrayList) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        ctx = context;
        mProfileActivity = contentActivity;
        itemView.setOnClickListener(this);
        mUploadMediaArrayList = arrayList;
    }

    public ViewHolder_GalleryItem(View itemView, Context context, SelectMediaActivity contentActivity, List<UploadMedia> arrayList) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        ctx = context;
        mSelectMediaActivity = contentActivity;
        itemView.setOnClickListener(this);
        mUploadMediaArrayList = arrayList;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or before
        // layout, so such taps are dropped rather than indexing the list with -1.
        if (position < 0) {
            return;
        }
        UploadMedia selectedMedia = mUploadMediaArrayList.get(position);
        if (mPostContentActivity != null) {
            mPostContentActivity.setMediaSelected(selectedMedia);
        } else if (mProfileActivity != null) {
            mProfileActivity.setMediaSelected(selectedMedia);
        } else if (mSelectMediaActivity != null) {
            mSelectMediaActivity.setMediaSelected(selectedMedia);
        }
    }

    @Override
    public void bindData(UploadMedia uploadMedia) {
        Uri mediaUri = null;
        int rotation = 0 ;
        // The branch is chosen by substring, so image/gif and image/jpeg both take the image path;
        // getMimeType must not return null.
        if (uploadMedia.getMimeType().contains("image/")) {
            // Prefers the thumbnail file and only then applies the stored orientation; the
            // full-size fallback keeps rotation at 0.
            if(uploadMedia.getImageThumbnailPath() != null){

                mediaUri = Uri.fromFile(new File(uploadMedia.getImageThumbnailPath()));
                rotation = uploadMedia.getOrientation();
            }else {
                mediaUri = Uri.fromFile(new File(uploadMedia.getImagePath()));
            }
            L.d("App-Versy", "ViewHolder_GalleryItem.bindData - image mediaUri: " + mediaUri+", orientation: "+rotation);
            // The duration view is hidden for non-GIF images, so a recycled holder does not keep
            // earlier video text.
            if (uploadMedia.getIsGif()) {
                // show gif txt
                mVideoDuration.setVisibility(View.VISIBLE);
                mVideoDuration.setText("GIF");
            } else {
                mVideoDuration.setVisibility(View.GONE);
            }

        } else if (uploadMedia.getMimeType().contains("video/")) {
            // Same rule as for images: the thumbnail with its orientation when present, otherwise
            // the video file itself with rotation 0.
            if(uploadMedia.getVideoThumbnailPath() != null) {
                mediaUri = Uri.fromFile(new File(uploadMedia.getVideoThumbnailPath()));
                rotation = uploadMedia.getOrientation();
            }
            else {
                mediaUri = Uri.fromFile(new File(uploadMedia.getVideoPath()));
            }
            L.d("App-Versy", "ViewHolder_GalleryItem.bindData - video mediaUri: " + mediaUri+", orientation: "+rotation);

            // show duration text
            if (uploadMedia.getMediaDurationStr() == null || TextUtils.isEmpty(uploadMedia.getMediaDurationStr())) {
                //  hide
                mVideoDuration.setVisibility(View.GONE);
            } else {
                // show and set
                mVideoDuration.setVisibility(View.VISIBLE);
                // The duration text is shown exactly as stored, with no formatting here.
                mVideoDuration.setText(uploadMedia.getMediaDurationStr());
            }
        }
        GlideUtils.loadLocalGalleryImage(ctx, mGalleryItem, mediaUri.getPath(), uploadMedia.getIsGif(),rotation);
    }

    /**
     * Inflates the gallery item layout without attaching it, because RecyclerView attaches holder
     * views itself; the overloads differ only in host activity type.
     */
    public static ViewHolder_GalleryItem create(ViewGroup with, Context context, PostContentActivity contentActivity, List<UploadMedia> arrayList) {
        View rootView = LayoutInflater.from(with.getContext())
                .inflate(R.layout.upload_media_item_layout_gallery_item, with, false);
        return new ViewHolder_GalleryItem(rootView,context, contentActivity, arrayList);
    }

    public static ViewHolder_GalleryItem create(ViewGroup with, Context context, ProfileActivity contentActivity, List<UploadMedia> arrayList) {
        View rootView = LayoutInflater.from(with.getContext())
                .inflate(R.layout.upload_media_item_layout_gallery_item, with, false);
        return new ViewHolder_GalleryItem(rootView,context, contentActivity, arrayList);
    }

    public static ViewHolder_GalleryItem create(ViewGroup with, Context context, SelectMediaActivity contentActivity, List<UploadMedia> arrayList) {
        View rootView = LayoutInflater.from(with.getContext())
                .inflate(R.layout.upload_media_item_layout_gallery_item, with, false);
        return new ViewHolder_GalleryItem(rootView,context, contentActivity, arrayList);
    }
}
