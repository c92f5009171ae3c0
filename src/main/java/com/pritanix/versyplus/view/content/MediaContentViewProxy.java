/*
 * Wraps the media views of one content item so that thumbnails and playback can be driven from
 * them. The constructor binds the views from a given view and tags the texture view with a
 * sequence number from a counter shared by all instances. initMediaLayout picks a thumbnail from
 * either the thumbnail media or the MIME type. setupPlayer hands the same bound views to a
 * VersyMediaPlayer builder and wires the play button to that player. freeResources restores the
 * texture view's layout and releases the thumbnail image.
 */
package com.pritanix.versyplus.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.media.VersyMediaPlayer;
import com.pritanix.versyplus.media.VersyMediaPlayerBuilder;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.video.VideoThumbnail;

import io.swagger.client.model.IMedia;

public class MediaContentViewProxy {

    private BaseNavigationListFragment currentFragment;
    private Context context;

    /**
     * Static, so it counts every proxy created in the process and is never reset; it advances once
     * per constructor call.
     */
    private static int nextTagId = 0;

    @Bind(R.id.media_texture)
    @Nullable
    protected TextureView media_view;
    @Bind(R.id.play)
    @Nullable
    protected ImageView playbutton;
    @Bind(R.id.loading)
    @Nullable
    protected ProgressBar progress;
    @Bind(R.id.retry)
    @Nullable
    protected Button retry;
    @Bind(R.id.media_controller_anchor)
    @Nullable
    protected FrameLayout controllerAnchor;
    @Bind(R.id.media_thumbnail)
    @Nullable
    protected ImageView mediaThumbnail;
    @Bind(R.id.player_overlay)
    @Nullable
    protected RelativeLayout playerOverlay;

    public MediaContentViewProxy(BaseNavigationListFragment currentFragment, Context context, View view) {
        super();

        this.currentFragment = currentFragment;
        this.context = context;
        ButterKnife.bind(this, view);

        // Tag each media_view with a sequential id
        try {
            // The tag is the count before the increment plus one, so the first proxy gets 1 and
            // the second gets 2. If the layout has no media_texture, media_view is null and the
            // exception is logged instead of thrown, but the counter still advances below.
            media_view.setTag(nextTagId+1);
        } catch (NullPointerException e) {
            L.e("App-Versy", "MediaContentViewProxy, NullPointerException setting Tag to TextureView!", e);
        }
        nextTagId++;
    }


    /**
     * Rebuilds the texture view's params as full width, a fixed height taken from
     * R.dimen.texture_view_height, and centred horizontally. Each view is checked for null because
     * either may be absent from the layout.
     */
    public void freeResources() {
        // Reset the layout params for media_view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (media_view != null) {
            layoutParams.height = (int) media_view.getContext().getResources().getDimension(R.dimen.texture_view_height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            media_view.setLayoutParams(layoutParams);
        }
        // Clear and recycle the thumbnail Bitmap of the mediaThumbnail ImageView
        if (mediaThumbnail != null) {
            // The pending Glide load on the thumbnail is cleared before its bitmap is handed to
            // recycleBitmap.
            GlideUtils.clear(mediaThumbnail);
            GlideUtils.recycleBitmap(mediaThumbnail);
        }
    }

    /**
     * Thumbnail precedence: a non-null thumbnailIMedia always wins, and only then is the MIME type
     * checked. For example, "audio/mpeg" gives the music placeholder, "video/mp4" gives a frame
     * loaded from mediaUrl, and null or "image/png" logs a warning and falls back to the video
     * placeholder. The currentFragment parameter shadows the field and is used only for the
     * thumbnail-media load.
     */
    public void initMediaLayout(BaseNavigationListFragment currentFragment, String mediaUrl, String mediaMimeType,
                                IMedia thumbnailIMedia) {

        L.w("App-Versy", "MediaContentViewProxy.initMediaLayout - mediaUrl: " + mediaUrl + ", mediaMimeType: " +
            mediaMimeType + ", thumbnailIMedia: " + ((thumbnailIMedia != null) ? thumbnailIMedia.getMediaUrl() : ""));

        if (thumbnailIMedia != null) {
            GlideUtils.loadContentMediaThumbnail(currentFragment, mediaThumbnail, thumbnailIMedia, mediaMimeType);
        }
        else if (!TextUtils.isEmpty(mediaMimeType) && mediaMimeType.startsWith("audio/")) {
            // The placeholders are set as the view's background, not as its image, unlike the
            // Glide branches.
            mediaThumbnail.setBackground(context.getResources().getDrawable(R.drawable.music_placeholder_patch));
        }
        else if (!TextUtils.isEmpty(mediaMimeType) && mediaMimeType.startsWith("video/")) {
            // Loads the video frame as a Bitmap. The encoder and cacheDecoder pair lets that
            // bitmap be written to and read back from Glide's disk cache. DiskCacheStrategy.ALL
            // keeps both the source and the transformed result, and the placeholder shows until
            // the load completes.
            Glide.with(context)
                    .load(new VideoThumbnail(mediaUrl))
                    .asBitmap()
                    .encoder(new BitmapEncoder())
                    .cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(context)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.video_placeholder_patch)
                    .into(mediaThumbnail);
        }
        else {
            L.w("App-Versy", "MediaContentViewProxy.initMediaLayout - can't parse media mime type: " + mediaMimeType);
            mediaThumbnail.setBackground(context.getResources().getDrawable(R.drawable.video_placeholder_patch));
        }
    }

    /**
     * Passes every bound view to the builder, sets no thumbnail URL, and passes loopCount through
     * unchanged. It uses the fragment given to the constructor, not the one passed to
     * initMediaLayout. mediaUrl is final so the click listener can capture it.
     */
    public VersyMediaPlayer setupPlayer(String contentId, final String mediaUrl, String mimeType, int loopCount) {
        L.w("App-Versy", "MediaContentViewProxy.setupPlayer - contentId: " + contentId + ", mediaUrl: " + mediaUrl + ", mimeType: " + mimeType);

        VersyMediaPlayerBuilder.BuildStep builder = VersyMediaPlayerBuilder
                .newBuilder()
                .setUrl(mediaUrl)
                .setContentId(contentId)
                .setThumbNailUrl(null)
                .setFragment(currentFragment)
                .setTextureView(media_view)
                .setControllerAnchor(controllerAnchor)
                .setLoading(progress)
                .setMime(mimeType)
                .setRetry(retry)
                .setPlay(playbutton)
                .setPlayerOverlay(playerOverlay)
                .setMediaThumb(mediaThumbnail)
                .setMediaLoopCount(loopCount);
        final VersyMediaPlayer vmp = builder.build();
        // setOnClickListener replaces any earlier listener, so after repeated calls the button
        // starts only the most recently built player.
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vmp.startVideo(mediaUrl);
            }
        });
        return vmp;
    }



}
