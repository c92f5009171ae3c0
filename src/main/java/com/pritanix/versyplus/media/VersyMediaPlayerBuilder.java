/*
 * Staged builder for VersyMediaPlayer. Each step interface exposes one setter whose return type is
 * the next step, so callers must supply every value in a fixed order before build is reachable:
 * url, content id, thumbnail url, fragment, texture view, controller anchor, progress bar, mime,
 * retry button, play image, overlay, thumb image and loop count. One private Steps object
 * implements every step, stores each value in a field and returns itself. The only optional value
 * is the current position, which can be set on the final step any number of times and defaults to
 * 0.
 */
package com.pritanix.versyplus.media;

import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class VersyMediaPlayerBuilder {
    
    /**
     * Each call returns a fresh Steps object, so separate chains never share fields.
     */
    public static VersyMediaUrl newBuilder() {
        return new Steps();
    }
    
    /**
     * The only step reachable from newBuilder. None of the setters check for null.
     */
    public interface VersyMediaUrl {
        VersyMediaContentId setUrl(String url);
    }

    public interface VersyMediaContentId {
        VersyMediaThumbnailUrl setContentId(String contentId);
    }

    public interface VersyMediaThumbnailUrl {
        VersyMediaFragment setThumbNailUrl(String thumbNailUrl);
    }

    public interface VersyMediaFragment {
        VersyMediaTextureView setFragment(Fragment fragment);
    }

    public interface VersyMediaTextureView {
        VersyMediaControllerAnchor setTextureView(TextureView textureView);
    }

    public interface VersyMediaControllerAnchor {
        VersyMediaProgress setControllerAnchor(FrameLayout frameLayout);
    }

    public interface VersyMediaProgress {
        VersyMediaMimeType setLoading(ProgressBar progress);
    }

    public interface VersyMediaMimeType {
        VersyMediaButtonRetry setMime(String mime);
    }

    public interface VersyMediaButtonRetry {
        VersyMediaImageViewPlay setRetry(Button retry);
    }

    public interface VersyMediaImageViewPlay {
        VersyMediaPlayerOverlay setPlay(ImageView play);
    }

    public interface VersyMediaPlayerOverlay {
        VersyMediaImageViewThumb setPlayerOverlay(RelativeLayout playerOverlay);
    }

    public interface VersyMediaImageViewThumb {
        VersyMediaLoopCount setMediaThumb(ImageView mediaThumb);
    }

    public interface VersyMediaLoopCount {
        BuildStep setMediaLoopCount(int loopCount);
    }

    /**
     * setCurrentPos returns the same step, so it can be chained any number of times before build.
     */
    public interface BuildStep {
        BuildStep setCurrentPos(int videoPos);
        VersyMediaPlayer build();
    }

    /**
     * Because one object implements every step, the order is kept only by the declared return
     * types of the setters.
     */
    private static class Steps implements BuildStep, VersyMediaButtonRetry, VersyMediaImageViewPlay, VersyMediaImageViewThumb, VersyMediaPlayerOverlay, VersyMediaControllerAnchor,
            VersyMediaFragment, VersyMediaMimeType, VersyMediaProgress, VersyMediaTextureView, VersyMediaThumbnailUrl, VersyMediaUrl, VersyMediaContentId, VersyMediaLoopCount {

        private String url;
        private String contentId;
        private String thumbNailUrl;
        private Fragment fragment;
        private TextureView textureView;
        private FrameLayout controllerAnchor;
        private ProgressBar loading;
        private String mime;
        /**
         * Stays 0 unless setCurrentPos is called.
         */
        private int currentPos;
        private Button retry;
        private ImageView play;
        private RelativeLayout playerOverlay;
        private ImageView mediaThumb;
        private int loopCount;

        @Override
        public VersyMediaPlayer build() {
            // Arguments follow the constructor order, with contentId before url rather than in the
            // order the steps set them. Calling build again makes a new player from the current
            // field values.
            return new VersyMediaPlayer(contentId, url, thumbNailUrl, fragment, textureView, controllerAnchor, loading, mime, currentPos, retry,
                        play, playerOverlay, mediaThumb, loopCount);
        }

        @Override
        public BuildStep setCurrentPos(int currentPos) {
            this.currentPos = currentPos;
            return this;
        }

        @Override
        public VersyMediaContentId setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public VersyMediaThumbnailUrl setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        @Override
        public VersyMediaFragment setThumbNailUrl(String thumbNailUrl) {
            this.thumbNailUrl = thumbNailUrl;
            return this;
        }

        @Override
        public VersyMediaTextureView setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        @Override
        public VersyMediaControllerAnchor setTextureView(TextureView textureView) {
            this.textureView = textureView;
            return this;
        }

        @Override
        public VersyMediaProgress setControllerAnchor(FrameLayout controllerAnchor) {
            this.controllerAnchor = controllerAnchor;
            return this;
        }

        @Override
        public VersyMediaMimeType setLoading(ProgressBar loading) {
            this.loading = loading;
            return this;
        }

        @Override
        public VersyMediaButtonRetry setMime(String mime) {
            this.mime = mime;
            return this;
        }

        @Override
        public VersyMediaImageViewPlay setRetry(Button retry) {
            this.retry = retry;
            return this;
        }

        @Override
        public VersyMediaPlayerOverlay setPlay(ImageView play) {
            this.play = play;
            return this;
        }

        @Override
        public VersyMediaImageViewThumb setPlayerOverlay(RelativeLayout playerOverlay) {
            this.playerOverlay = playerOverlay;
            return this;
        }

        @Override
        public VersyMediaLoopCount setMediaThumb(ImageView mediaThumb) {
            this.mediaThumb = mediaThumb;
            return this;
        }

        @Override
        public BuildStep setMediaLoopCount(int loopCount) {
            this.loopCount= loopCount;
            return this;
        }
    }
    /**
     * No instances can be made; newBuilder is the only entry point.
     */
    private VersyMediaPlayerBuilder(){ }
}
