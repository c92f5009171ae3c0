/*
 * Loads images into ImageViews through Glide, rewriting remote media URLs into a resize-endpoint
 * URL of the form endpoint/resize/WIDTHxHEIGHT/encoded-original-URL. The loaders that take an
 * IMedia, and the String icon loader, first look up that rewritten URL in the shared LRU cache and
 * compute it only on a miss. The size comes from a fixed pair, from the media's own size, or from
 * scaling to the screen width in generateResizedImageEndpointUrl. Every public loader returns
 * without doing anything when its context, view or URL is missing. All but two loaders wrap the
 * Glide call in a try/catch that logs the exception instead of throwing it. The local, campaign
 * and URL-summary loaders bypass the cache and the endpoint and load the given string unchanged.
 */
package com.pritanix.versyplus.misc;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritanix.core.common.util.LRUCache;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;

import io.swagger.client.model.IMedia;

import java.net.URLEncoder;

public class GlideUtils {

    /**
     * Fixed 200x200 size that both loadIconImage overloads request from the resize endpoint for a
     * cache miss.
     */
    private static final Pair<Integer, Integer> ICON_DIMENSIONS = new Pair<Integer, Integer>(200, 200);
    private static final Pair<Integer, Integer> URL_SUMMARY_DIMENSIONS = new Pair<Integer, Integer>(400, 400);
    /**
     * Fixed 480x360 size used only by loadPreviewThumbnail, whose cache entries carry the
     * "preview:" prefix.
     */
    private static final Pair<Integer, Integer> PREVIEW_DIMENSIONS = new Pair<Integer, Integer>(480, 360);

    /**
     * Read in the static initializer, so VersyApplication.instance must already be set when this
     * class is first touched; otherwise getResources() fails and class initialization fails with
     * it.
     */
    private static final int IMAGE_METADATA_CACHE_MAX_ENTRIES = 
            VersyApplication.instance.getResources().getInteger(R.integer.image_metadata_cache_max_entries);

    /**
     * Maps an original media URL to (resize URL, final dimensions); the dimensions are null for
     * every entry except the ones made by generateResizedImageEndpointUrl. Those entries are keyed
     * with a "resized:" prefix and the 480x360 previews with "preview:"; the other loaders key by
     * the original URL alone, so among them whichever loader caches a URL first decides the size
     * the later ones get.
     */
    private static final LRUCache<String, Pair<String, Pair<Integer, Integer>>> imageMetadataCache = new LRUCache<String, Pair<String, Pair<Integer, Integer>>>(IMAGE_METADATA_CACHE_MAX_ENTRIES);

    /**
     * Only static helpers live here, so the constructor is private to stop instances being made.
     */
    private GlideUtils() {}
    
    /**
     * Cancels any Glide request still pending for this view and releases the resource Glide put
     * into it, so a recycled view does not later receive an image meant for its old content.
     */
    public static void clear(ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * Needed because the pre-Jelly Bean branch calls the deprecated setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    public static void recycleBitmap(View view) {
        if (view != null) {
            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                // setBackground exists only from API 16 (Jelly Bean), so older devices take the
                // deprecated setBackgroundDrawable path instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iv.setBackground(null);
                } else {
                    iv.setBackgroundDrawable(null);
                }
                iv.setImageDrawable(null);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(null);
                } else {
                    view.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * Loads a local URI string exactly as given, with no resize endpoint and no cache entry. A
     * null activity, null view or empty URL means nothing is loaded.
     */
    public static void loadLocalMediaImage(Activity activity, ImageView iv, String origUrl, 
            boolean gif) {
        if (activity != null && iv != null && !TextUtils.isEmpty(origUrl)) {
            L.d("App-Versy", "GlideUtils.loadLocalMediaImage - origUrl: " + origUrl);
            // For GIFs only the source data is disk-cached (SOURCE). Other images keep Glide's
            // default disk-cache strategy.
            if(gif) {
                Glide.with(activity)
                        .load(origUrl)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(iv);
            } else {
                Glide.with(activity)
                        .load(origUrl)
                        .dontAnimate()
                        .into(iv);
            }
        }
    }

    /**
     * Like loadLocalMediaImage, but it also rotates the decoded image through
     * BitmapHelper.RotateTransformation using the given orientation value. Unlike the remote
     * loaders, it has no try/catch.
     */
    public static void loadLocalGalleryImage(Context context, ImageView iv, String origUrl, boolean gif, int orientation) {
        if (context != null && iv != null && !TextUtils.isEmpty(origUrl)) {
            L.d("App-Versy", "GlideUtils.loadLocalGalleryImage - origUrl: " + origUrl);

            if (gif) {
                Glide.with(context)
                        .load(origUrl)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .transform(new BitmapHelper.RotateTransformation(context, orientation))
                        .dontAnimate()
                        .into(iv);
            } else {
                // Non-GIF images use ALL, which caches both the source data and the rotated
                // result, so reloading the same orientation can skip the transform.
                Glide.with(context)
                        .load(origUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new BitmapHelper.RotateTransformation(context, orientation))
                        .dontAnimate()
                        .into(iv);
            }
        }
    }

    /**
     * Shows an UploadMedia's local image URI with no placeholder and no resizing. A null
     * UploadMedia or an empty URI loads nothing, and a failure while building the request is only
     * logged.
     */
    public static void loadLocalIconImage(Activity activity, ImageView iv, UploadMedia uploadMedia) {
        if (activity != null && iv != null && uploadMedia != null) {
            String imageUrl = uploadMedia.getImageUri();
            if (!TextUtils.isEmpty(imageUrl)) {
                L.d("App-Versy", "GlideUtils.loadLocalIconImage - imageUrl: " + imageUrl);
                try {
                    DrawableRequestBuilder<String> request = Glide.with(activity)
                            .load(imageUrl)
                            .dontAnimate();
                    request.into(iv);
                } catch (Exception e) {
                    L.e("App-Versy", "GlideUtils.loadLocalIconImage - imageUrl: " + imageUrl, e);
                }
            }
        }
    }

    /**
     * Has the same body as loadLocalIconImage except for the log tag. Nothing here crops or sizes
     * the image for a cover.
     */
    public static void loadLocalCoverImage(Activity activity, ImageView iv, UploadMedia uploadMedia) {
        if (activity != null && iv != null && uploadMedia != null) {
            String imageUrl = uploadMedia.getImageUri();
            if (!TextUtils.isEmpty(imageUrl)) {
                L.d("App-Versy", "GlideUtils.loadLocalCoverImage - imageUrl: " + imageUrl);
                try {
                    DrawableRequestBuilder<String> request = Glide.with(activity)
                            .load(imageUrl)
                            .dontAnimate();
                    request.into(iv);
                } catch (Exception e) {
                    L.e("App-Versy", "GlideUtils.loadLocalCoverImage - imageUrl: " + imageUrl, e);
                }
            }
        }
    }

    /**
     * getActivity() returns null for a fragment that is not attached. In that case the Context
     * overload's null check stops the load.
     */
    public static void loadIconImage(Fragment fragment, ImageView iv, IMedia imageMedia, int placeholderResId) {
        if (fragment != null) {
            loadIconImage(fragment.getActivity(), iv, imageMedia, placeholderResId);
        }
    }

    /**
     * The cache key is the bare original URL, with no prefix. A miss stores the 200x200 endpoint
     * URL. If no endpoint is configured, a null URL is cached instead, and this media then shows
     * nothing until its entry is evicted.
     */
    public static void loadIconImage(Context context, ImageView iv, IMedia imageMedia, int placeholderResId) {
        if (context != null && iv != null && imageMedia != null) {
            String origUrl = imageMedia.getMediaUrl();
            if (!TextUtils.isEmpty(origUrl)) {
                Pair<String, Pair<Integer, Integer>> imageMetadata = imageMetadataCache.get(origUrl);
                if (imageMetadata == null) {
                    imageMetadata = new Pair<String, Pair<Integer, Integer>>(generateImageEndpointUrl(ICON_DIMENSIONS, origUrl), 
                        null);
                    imageMetadataCache.put(origUrl, imageMetadata);
                }
                String generatedUrl = imageMetadata.first;
                if (!TextUtils.isEmpty(generatedUrl)) {
                    L.d("App-Versy", "GlideUtils.loadIconImage - generatedUrl: " + generatedUrl);
                    try {
                        DrawableRequestBuilder<String> request = Glide.with(context)
                                .load(generatedUrl)
                                .dontAnimate();
                        // A resource id of 0 or less means the caller has no placeholder, so the
                        // generic large avatar is used. Any positive id is passed through as is.
                        if (placeholderResId <= 0) {
                            request.placeholder(R.drawable.avatar_generic_lrg);
                        } else {
                            request.placeholder(placeholderResId);
                        }
                        request.into(iv);
                    } catch (Exception e) {
                        L.e("App-Versy", "GlideUtils.loadIconImage - generatedUrl: " + generatedUrl, e);
                    }
                }
            }
        }
    }

    /**
     * Same flow as the IMedia icon loader, but it starts from a raw URL string. It binds the
     * request to the fragment through Glide.with(fragment), so Glide pauses and clears the request
     * with the fragment's lifecycle rather than an activity's.
     */
    public static void loadIconImage(Fragment fragment, ImageView iv, String origUrl, int placeholderResId) {
        if (fragment != null && iv != null && !TextUtils.isEmpty(origUrl)) {
            Pair<String, Pair<Integer, Integer>> imageMetadata = imageMetadataCache.get(origUrl);
            if (imageMetadata == null) {
                imageMetadata = new Pair<String, Pair<Integer, Integer>>(generateImageEndpointUrl(ICON_DIMENSIONS, origUrl), 
                    null);
                imageMetadataCache.put(origUrl, imageMetadata);
            }
            String generatedUrl = imageMetadata.first;
            if (!TextUtils.isEmpty(generatedUrl)) {
                L.d("App-Versy", "GlideUtils.loadIconImage - generatedUrl: " + generatedUrl);
                try {
                    DrawableRequestBuilder<String> request = Glide.with(fragment)
                            .load(generatedUrl)
                            .dontAnimate();
                    if (placeholderResId <= 0) {
                        request.placeholder(R.drawable.avatar_generic_lrg);
                    } else {
                        request.placeholder(placeholderResId);
                    }
                    request.into(iv);
                } catch (Exception e) {
                    L.e("App-Versy", "GlideUtils.loadIconImage - generatedUrl: " + generatedUrl, e);
                }
            }
        }
    }

    /**
     * Loads the given URL directly with a media-background placeholder. It uses neither the cache
     * nor the resize endpoint.
     */
    public static void loadUrlSummaryThumbnail(Fragment fragment, ImageView iv, String origUrl) {
        if (fragment != null && iv != null && !TextUtils.isEmpty(origUrl)) {
            String generatedUrl = origUrl;
            if (!TextUtils.isEmpty(generatedUrl)) {
                L.d("App-Versy", "GlideUtils.loadUrlSummaryThumbnail - generatedUrl: " + generatedUrl);
                try {
                    DrawableRequestBuilder<String> request = Glide.with(fragment)
                            .load(generatedUrl)
                            .dontAnimate();
                    request.placeholder(R.drawable.ic_media_background);
                    request.into(iv);
                } catch (Exception e) {
                    L.e("App-Versy", "GlideUtils.loadUrlSummaryThumbnail - generatedUrl: " + generatedUrl, e);
                }
            }
        }
    }

    /**
     * The "preview:" key prefix keeps this fixed 480x360 URL apart from the icon or full-size URLs
     * cached under the bare original URL. Without it, whichever loader ran first would decide the
     * size for the other.
     */
    public static void loadPreviewThumbnail(Fragment fragment, ImageView iv, IMedia imageMedia, int placeholderResId) {
        if (fragment != null && iv != null && imageMedia != null) {
            String origUrl = imageMedia.getMediaUrl();
            if (!TextUtils.isEmpty(origUrl)) {
                Pair<String, Pair<Integer, Integer>> imageMetadata = imageMetadataCache.get("preview:" + origUrl);
                if (imageMetadata == null) {
                    imageMetadata = new Pair<String, Pair<Integer, Integer>>(generateImageEndpointUrl(PREVIEW_DIMENSIONS, origUrl), 
                        null);
                    imageMetadataCache.put("preview:" + origUrl, imageMetadata);
                }
                String generatedUrl = imageMetadata.first;
                if (!TextUtils.isEmpty(generatedUrl)) {
                    L.d("App-Versy", "GlideUtils.loadPreviewThumbnail - generatedUrl: " + generatedUrl);
                    try {
                        DrawableRequestBuilder<String> request = Glide.with(fragment)
                                .load(generatedUrl)
                                .dontAnimate();
                        // Zero or a negative id falls back to the generic image placeholder patch.
                        if (placeholderResId <= 0) {
                            request.placeholder(R.drawable.image_placeholder_patch);
                        } else {
                            request.placeholder(placeholderResId);
                        }
                        request.into(iv);
                    } catch (Exception e) {
                        L.e("App-Versy", "GlideUtils.loadPreviewThumbnail - generatedUrl: " + generatedUrl, e);
                    }
                }
            }
        }
    }

    /**
     * Forwards to the Activity overload. A detached fragment yields a null activity, and then
     * nothing loads.
     */
    public static void loadCoverImage(Fragment fragment, ImageView iv, IMedia imageMedia, int placeholderResId) {
        if (fragment != null) {
            loadCoverImage(fragment.getActivity(), iv, imageMedia, placeholderResId);
        }
    }

    /**
     * Uses the screen-width-scaled URL under the "resized:" key, which it shares with
     * loadContentImageThumbnail. generateResizedImageEndpointUrl returns null only for null media,
     * which the guard above excludes, so imageMetadata.first can be read without a null check.
     */
    public static void loadCoverImage(Activity activity, ImageView iv, IMedia imageMedia, int placeholderResId) {
        if (activity != null && iv != null && imageMedia != null) {
            String origUrl = imageMedia.getMediaUrl();
            if (!TextUtils.isEmpty(origUrl)) {
                Pair<String, Pair<Integer, Integer>> imageMetadata = imageMetadataCache.get("resized:" + origUrl);
                if (imageMetadata == null) {
                    imageMetadata = generateResizedImageEndpointUrl(imageMedia);
                    imageMetadataCache.put("resized:" + origUrl, imageMetadata);
                }
                String generatedUrl = imageMetadata.first;
                Pair<Integer, Integer> imageDimensions = imageMetadata.second; // for now we don't need these, ok if they're null
                if (!TextUtils.isEmpty(generatedUrl)) {
                    L.d("App-Versy", "GlideUtils.loadCoverImage - generatedUrl: " + generatedUrl);
                    try {
                        DrawableRequestBuilder<String> request = Glide.with(activity)
                                .load(generatedUrl)
                                .dontAnimate();
                        // Falls back to the profile background drawable when no positive
                        // placeholder id is given.
                        if (placeholderResId <= 0) {
                            request.placeholder(R.drawable.profile_bg);
                        } else {
                            request.placeholder(placeholderResId);
                        }
                        request.into(iv);
                    } catch (Exception e) {
                        L.e("App-Versy", "GlideUtils.loadCoverImage - generatedUrl: " + generatedUrl, e);
                    }
                }
            }
        }
    }

    /**
     * Shows a feed-style image scaled to the screen width. It also toggles an optional GIF label
     * according to the media's MIME type.
     */
    public static void loadContentImageThumbnail(Fragment fragment, ImageView iv, IMedia imageMedia,
            TextView gifText) {
        if (fragment != null && iv != null && imageMedia != null) {
            String origUrl = imageMedia.getMediaUrl();
            if (!TextUtils.isEmpty(origUrl)) {
                // A hit here returns the URL and dimensions computed by either this loader or
                // loadCoverImage for the same media.
                Pair<String, Pair<Integer, Integer>> imageMetadata = imageMetadataCache.get("resized:" + origUrl);
                if (imageMetadata == null) {
                    imageMetadata = generateResizedImageEndpointUrl(imageMedia);
                    imageMetadataCache.put("resized:" + origUrl, imageMetadata);
                }
                String generatedUrl = imageMetadata.first;
                Pair<Integer, Integer> imageDimensions = imageMetadata.second;
                if (!TextUtils.isEmpty(generatedUrl)) {
                    L.d("App-Versy", "GlideUtils.loadContentImageThumbnail - generatedUrl: " + generatedUrl +
                            ((imageDimensions != null) ? (", dimensions: (" + imageDimensions.first + "," + imageDimensions.second + ")") : 
                                " [no dimensions]"));
                    // Dimensions are null when the media had none.
                    if (imageDimensions != null) {
                        // getLayoutParams() is null until the view has been given layout params,
                        // for example by being added to a parent. In that case the view keeps its
                        // current size and only the image is loaded.
                        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                        if (layoutParams != null) {
                            // Sets the box to the scaled size before the load starts, so the
                            // placeholder fills the same area the image will. For example,
                            // 2160x1440 media on a 1080-pixel-wide screen gives a 1080x720 view.
                            iv.getLayoutParams().width = imageDimensions.first;
                            iv.getLayoutParams().height = imageDimensions.second;
                            iv.requestLayout(); 
                        }
                    }
                    try {
                        DrawableRequestBuilder<String> request = Glide.with(fragment)
                                .load(generatedUrl)
                                .dontAnimate();
                        String mimeType = (imageMedia != null) ? imageMedia.getMimeType() : null;
                        // Any MIME type containing "gif", such as "image/gif", counts as animated.
                        // Such images cache only their source data, and all others use ALL.
                        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("gif")) {
                            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                        } else {
                            request.diskCacheStrategy(DiskCacheStrategy.ALL);
                        }
                        // show GIF visual indicator if needed
                        if (gifText != null) {
                            // Visibility is set in both branches, so a reused view that last
                            // showed a GIF does not keep the label for a still image.
                            if (!TextUtils.isEmpty(mimeType) && mimeType.contains("gif")) {
                                gifText.setVisibility(View.VISIBLE);
                            } else {
                                gifText.setVisibility(View.GONE);
                            }
                        }
                        request.placeholder(R.drawable.image_placeholder_patch);
                        request.into(iv);
                    } catch (Exception e) {
                        L.e("App-Versy", "GlideUtils.loadContentImageThumbnail - generatedUrl: " + generatedUrl, e);
                    }
                }
            }
        }
    }

    /**
     * Unlike the other media loaders, this one also needs a non-empty MIME type, which here only
     * picks the placeholder. The URL is built at the media's own stored dimensions, under the
     * bare-URL key shared with the icon and full-screen loaders.
     */
    public static void loadContentMediaThumbnail(Fragment fragment, ImageView iv, IMedia imageMedia, 
            String mimeType) {
        if (fragment != null && iv != null && imageMedia != null && !TextUtils.isEmpty(mimeType)) {
            String origUrl = imageMedia.getMediaUrl();
            if (!TextUtils.isEmpty(origUrl)) {
                Pair<String, Pair<Integer, Integer>> imageMetadata = imageMetadataCache.get(origUrl);
                if (imageMetadata == null) {
                    // If the media reports no dimensions, or a zero one, the built URL is null.
                    // That null is cached, and no image loads for this media.
                    imageMetadata = new Pair<String, Pair<Integer, Integer>>(generateImageEndpointUrl(
                        imageMedia), null);
                    imageMetadataCache.put(origUrl, imageMetadata);
                }
                String generatedUrl = imageMetadata.first;
                if (!TextUtils.isEmpty(generatedUrl)) {
                    L.d("App-Versy", "GlideUtils.loadContentMediaThumbnail - generatedUrl: " + generatedUrl);
                    try {
                        DrawableRequestBuilder<String> request = Glide.with(fragment)
                                .load(generatedUrl)
                                .dontAnimate();
                        // Only types starting with "audio/" get the music placeholder. Every other
                        // type, video or not, gets the video one.
                        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio/")) {
                            request.placeholder(R.drawable.music_placeholder_patch);
                        } else {
                            request.placeholder(R.drawable.video_placeholder_patch); // placeholder for anything other than audio
                        }
                        request.into(iv);
                    } catch (Exception e) {
                        L.e("App-Versy", "GlideUtils.loadContentMediaThumbnail - generatedUrl: " + generatedUrl, e);
                    }
                }
            }
        }
    }

    /**
     * Loads the image at its stored full size with fitCenter and a placeholder. On success it
     * hides the progress bar and enables the view.
     */
    public static void loadFullScreenImage(Activity activity, final ImageView iv, IMedia imageMedia,
            final ProgressBar progress) {
        if (activity != null && iv != null && imageMedia != null) {
            String origUrl = imageMedia.getMediaUrl();
            if (!TextUtils.isEmpty(origUrl)) {
                Pair<String, Pair<Integer, Integer>> imageMetadata = imageMetadataCache.get(origUrl);
                if (imageMetadata == null) {
                    imageMetadata = new Pair<String, Pair<Integer, Integer>>(generateImageEndpointUrl(
                        imageMedia), null);
                    imageMetadataCache.put(origUrl, imageMetadata);
                }
                String generatedUrl = imageMetadata.first;
                if (!TextUtils.isEmpty(generatedUrl)) {
                    L.d("App-Versy", "GlideUtils.loadFullScreenImage - generatedUrl: " + generatedUrl);
                    try {
                        DrawableRequestBuilder<String> request = Glide.with(activity)
                                .load(generatedUrl)
                                .fitCenter()
                                .dontAnimate();
                        String mimeType = (imageMedia != null) ? imageMedia.getMimeType() : null;
                        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("gif")) {
                            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                        } else {
                            request.diskCacheStrategy(DiskCacheStrategy.ALL);
                        }
                        request.placeholder(R.drawable.image_placeholder_patch);
                        // Both callbacks return false, so Glide still sets the drawable or error
                        // state itself. On failure the progress bar stays visible and the view is
                        // not re-enabled.
                        request.listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, 
                                    boolean isFirstResource) {
                                // let the normal error handler logic execute
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, 
                                Target<GlideDrawable> target, boolean isFromMemoryCache,
                                    boolean isFirstResource) {
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                // Runs only when the image is ready, so callers that disable the
                                // view beforehand keep it unclickable until there is something to
                                // show.
                                iv.setEnabled(true);
                                // let the normal handler logic execute
                                return false;
                            }
                        });
                        request.into(iv);
                    } catch (Exception e) {
                        L.e("App-Versy", "GlideUtils.loadFullScreenImage - generatedUrl: " + generatedUrl, e);
                    }
                }
            }
        }
    }

    /**
     * Loads the campaign URL unchanged with the image placeholder. It bypasses the cache and the
     * resize endpoint.
     */
    public static void loadCampaignImage(Fragment fragment, ImageView iv, String origUrl) {
        if (fragment != null && iv != null && !TextUtils.isEmpty(origUrl)) {
            L.d("App-Versy", "GlideUtils.loadCampaignImage - origUrl: " + origUrl);
            try {
                DrawableRequestBuilder<String> request = Glide.with(fragment)
                        .load(origUrl)
                        .dontAnimate();
                request.placeholder(R.drawable.image_placeholder_patch);
                request.into(iv);
            } catch (Exception e) {
                L.e("App-Versy", "GlideUtils.loadCampaignImage - origUrl: " + origUrl, e);
            }
        }
    }

    /**
     * Returns the URL to load and the final size, or null only when the media is null. The paths
     * are tried in order: scale down to the screen width, else scale up to it, else keep the
     * original size. Media without positive dimensions returns its original URL with null
     * dimensions.
     */
    private static Pair<String, Pair<Integer, Integer>> generateResizedImageEndpointUrl(IMedia imageMedia) {
        Pair<String, Pair<Integer, Integer>> generatedUrlAndDimensions = null;
        if (imageMedia != null) {
            String mediaUri = null;
            Pair<Integer, Integer> finalDimensions = null;
            // FIRST - detect if we need to downscale the given image, and if so then get the new dimensions maintaining the aspect ratio
            // (and generate another resizing endpoint URL based on these new dimensions)
            Pair<Integer, Integer> mediaDimensions = ModelUtils.getImageDimensions(imageMedia);
            // Both sides must be positive. This also keeps getUpscaledDimensions from dividing by
            // a zero width.
            if (mediaDimensions != null && mediaDimensions.first > 0 && mediaDimensions.second > 0) {
                // ok attempt to do the resize
                int scaledWidth = 0;
                int scaledHeight = 0;

                Pair<Integer, Integer> downscaledDimensions = getDownscaledDimensions(mediaDimensions);
                // A width at or below the screen width comes back unchanged and so equals the
                // input, which skips this branch. A height truncated to 0 is also rejected. For
                // example, 10000x1 on a 1080 screen becomes 1080x0, so that image falls through to
                // the next step.
                if (downscaledDimensions != null && !mediaDimensions.equals(downscaledDimensions) && 
                        downscaledDimensions.first > 0 && downscaledDimensions.second > 0) {
                    L.d("App-Versy", "GlideUtils.generateResizedImageEndpointUrl - downscaled - (" +
                            mediaDimensions.first + "," + mediaDimensions.second + ") -> (" + 
                            downscaledDimensions.first + "," + downscaledDimensions.second + ")");
                    scaledWidth = downscaledDimensions.first;
                    scaledHeight = downscaledDimensions.second;
                    mediaUri = generateImageEndpointUrl(new Pair<Integer, Integer>(scaledWidth, scaledHeight), imageMedia.getMediaUrl());
                }

                // only try to scale up if we didn't scale down
                if (mediaUri == null) {
                    // getUpscaledDimensions also returns the input unchanged when the width
                    // already equals the screen width, or when the screen width is unknown (0 or
                    // less). In those cases this branch builds the URL at the original size. For
                    // example, 540x405 on a 1080 screen becomes 1080x810.
                    Pair<Integer, Integer> upscaledDimensions = getUpscaledDimensions(mediaDimensions);
                    if (upscaledDimensions != null && upscaledDimensions.first > 0 && upscaledDimensions.second > 0) {
                        L.d("App-Versy", "GlideUtils.generateResizedImageEndpointUrl - upscaled - (" +
                                mediaDimensions.first + "," + mediaDimensions.second + ") -> (" + 
                                upscaledDimensions.first + "," + upscaledDimensions.second + ")");
                        scaledWidth = upscaledDimensions.first;
                        scaledHeight = upscaledDimensions.second;
                        mediaUri = generateImageEndpointUrl(new Pair<Integer, Integer>(scaledWidth, scaledHeight), imageMedia.getMediaUrl());
                    }
                }

                // for whatever reason if we didn't scale down or up, use the original so we don't have an empty String
                if (mediaUri == null) {
                    // Reached mainly when generateImageEndpointUrl returned null above, for
                    // instance with no resize endpoint configured. The retry then yields null as
                    // well, so the cached URL is null and nothing loads.
                    L.d("App-Versy", "GlideUtils.generateResizedImageEndpointUrl - didn't scale - (" +
                            mediaDimensions.first + "," + mediaDimensions.second + ")");
                    scaledWidth = mediaDimensions.first;
                    scaledHeight = mediaDimensions.second;
                    mediaUri = generateImageEndpointUrl(new Pair<Integer, Integer>(scaledWidth, scaledHeight), imageMedia.getMediaUrl());
                }

                // Recorded whenever the media had positive dimensions, even if mediaUri is null.
                // loadContentImageThumbnail sizes the view from these values.
                finalDimensions = new Pair<Integer, Integer>(scaledWidth, scaledHeight);
            } else {
                L.d("App-Versy", "GlideUtils.generateResizedImageEndpointUrl - didn't scale, no dimensions");
                // Without usable dimensions the original URL is used unchanged, and the loaders
                // skip resizing the view.
                mediaUri = imageMedia.getMediaUrl();
            }
            L.d("App-Versy", "GlideUtils.generateResizedImageEndpointUrl - after processing, mediaUri: " + mediaUri + 
                    ((finalDimensions != null) ? (", finalDimensions: (" + finalDimensions.first + "," + finalDimensions.second + ")") : 
                        " [no dimensions]"));
            generatedUrlAndDimensions = new Pair<String, Pair<Integer, Integer>>(mediaUri, finalDimensions);
        }
        return generatedUrlAndDimensions;
    }

    /**
     * Builds the URL at the media's own stored dimensions. It is null for null media, and also
     * when ModelUtils.getImageDimensions yields null.
     */
    private static String generateImageEndpointUrl(IMedia imageMedia) {
        return (imageMedia != null) ? generateImageEndpointUrl(ModelUtils.getImageDimensions(imageMedia), 
                imageMedia.getMediaUrl()) : null;
    }

    /**
     * Returns null when the dimensions are null, the URI is empty, an http(s) URI has a zero side,
     * or the resize endpoint is empty. A URI not starting with "http" (both http and https match)
     * is returned unchanged whatever the dimensions. With endpoint E, 200x200 and URI U, the
     * result is E/resize/200x200/ followed by U form-encoded in UTF-8.
     */
    private static String generateImageEndpointUrl(Pair<Integer, Integer> dimensions, String mediaUri) {
        String generatedUrl = null;
        if (dimensions != null) {
            if (!TextUtils.isEmpty(mediaUri)) {
                if (mediaUri.startsWith("http")) {
                    int width = dimensions.first;
                    int height = dimensions.second;
                    if (width != 0 && height != 0) {
                        // create /resize/WIDTHxHEIGHT/ endpoint for image URI (if endpoint is non-empty)
                        StringBuilder builder = new StringBuilder();
                        String endpoint = VersyClientConfigHelper.getInstance().getImageResizeEndpoint();
                        if (!TextUtils.isEmpty(endpoint)) {
                            builder.append(endpoint);
                            // Both checks look at the configured endpoint string. An endpoint
                            // already ending in "resize/" gets neither addition, and one without a
                            // trailing slash first gets "/".
                            if (!endpoint.endsWith("/")) {
                                builder.append("/");
                            }
                            if (!endpoint.endsWith("resize/")) {
                                builder.append("resize/");
                            }
                            builder.append(width);
                            builder.append("x");
                            builder.append(height);
                            builder.append("/");
                            try {
                                // Encoding the whole original URL turns its slashes and query
                                // characters into escapes, so it fits as the single last path
                                // segment after the size.
                                builder.append(URLEncoder.encode(mediaUri, "UTF-8"));
                            } catch (Exception e) {}
                            generatedUrl = builder.toString();
                        }
                    }
                } else {
                    // non-http URIs are used as they are
                    generatedUrl = mediaUri;
                }
            }
        }
        return generatedUrl;
    }

    /**
     * Scales a wider-than-screen image down to the screen width, keeping the aspect ratio, with
     * the height truncated by the int cast. For example, a 2160x1440 image on a 1080-pixel screen
     * gets ratio 0.5 and becomes 1080x720. Anything at or below the screen width, or with an
     * unknown screen width, is returned unchanged.
     */
    private static Pair<Integer, Integer> getDownscaledDimensions(Pair<Integer, Integer> imageDimensions) {
        Pair<Integer, Integer> downscaledDimensions = null;
        if (imageDimensions != null) {
            int width = imageDimensions.first;
            int height = imageDimensions.second;

            // get the current screen width
            int screenWidthPx = VersyApplicationUtils.getScreenWidthPx();
            if (screenWidthPx > 0 && width > screenWidthPx) {

                // before doing a resize, get the new dimensions of the image, IF it is larger than current screen width in pixels
                float ratio = (float)screenWidthPx / (float)width;
                width = screenWidthPx;
                // The cast truncates toward zero. For example, 1000x333 on a 720-pixel screen gets
                // ratio 0.72, so the height is 239.76, which becomes 239.
                height = (int) (imageDimensions.second * ratio);
            }
            downscaledDimensions = new Pair<Integer, Integer>(width, height);
        }
        return downscaledDimensions;
    }

    /**
     * Mirror of getDownscaledDimensions for narrower-than-screen images. For example, 540x405 on a
     * 1080-pixel screen gets ratio 2.0 and becomes 1080x810. A width of 0 would make the ratio
     * infinite, which is why the only caller requires both sides to be positive first.
     */
    private static Pair<Integer, Integer> getUpscaledDimensions(Pair<Integer, Integer> imageDimensions) {
        Pair<Integer, Integer> upscaledDimensions = null;
        if (imageDimensions != null) {
            int width = imageDimensions.first;
            int height = imageDimensions.second;

            // get the current screen width
            int screenWidthPx = VersyApplicationUtils.getScreenWidthPx();
            if (screenWidthPx > 0 && width < screenWidthPx) {

                // before doing a resize, get the new dimensions of the image, IF it is smaller than current screen width in pixels
                float ratio = (float)screenWidthPx / (float)width;
                width = screenWidthPx;
                height = (int) (imageDimensions.second * ratio);
            }
            upscaledDimensions = new Pair<Integer, Integer>(width, height);
        }
        return upscaledDimensions;
    }
}
