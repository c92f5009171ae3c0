/*
 * Adds media playback to the root content view through a MediaContentViewProxy built around each
 * inflated row view. bindData runs the base binding and then pulls the media object out of the
 * current content. When both the media URL and the MIME type are present, it lays out the media
 * area and then prepares the player; otherwise it only logs a warning. freeResources releases the
 * proxy after the base class. inflateView must run before bindData, because bindData uses the
 * proxy without a null check.
 */
package com.pritanix.versyplus.view.content.impl.media;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.content.MediaContentView;
import com.pritanix.versyplus.view.content.MediaContentViewProxy;
import com.pritanix.versyplus.view.content.impl.BaseRootContentView;

import io.swagger.client.model.IMedia;

public abstract class BaseMediaContentView extends BaseRootContentView implements MediaContentView {

    /**
     * Null until inflateView runs; the null check in freeResources covers a view freed before it
     * was inflated.
     */
    protected MediaContentViewProxy mediaContentViewProxy;

    public BaseMediaContentView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (mediaContentViewProxy != null) {
            mediaContentViewProxy.freeResources();
        }
    }

    @Override
    public View inflateView(ViewGroup parent) {
        View view = super.inflateView(parent);
        mediaContentViewProxy = new MediaContentViewProxy(currentFragment, context, view);
        return view;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        IMedia iMedia = ModelUtils.getMedia(iUserFeedContent);
        if (iMedia != null) {
            String contentId = iUserFeedContent.getId();
            String mediaUrl = iMedia.getMediaUrl();
            String mimeType = iMedia.getMimeType();
            int numLoops = ModelUtils.getIMediaLoopAttribute(iMedia);
            // Both values are required. Missing media, or a missing URL or MIME type, still
            // returns true, so the row stays bound with no player set up.
            if(!TextUtils.isEmpty(mediaUrl) && !TextUtils.isEmpty(mimeType)) {
                mediaContentViewProxy.initMediaLayout(currentFragment, mediaUrl, mimeType, ModelUtils.getThumbnail(iMedia));
                mediaContentViewProxy.setupPlayer(contentId, mediaUrl, mimeType, numLoops);
            } else {
                L.w("App-Versy", "BaseMediaContentView.bindData - media url/mime type is null, iMedia: " + iMedia);
            }
        } else {
            L.w("App-Versy", "BaseMediaContentView.bindData - iMedia is null, iUserFeedContent: " + iUserFeedContent);
        }

        return true;
    }

}
