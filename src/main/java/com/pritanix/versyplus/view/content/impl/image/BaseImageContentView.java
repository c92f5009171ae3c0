/*
 * Adds thumbnail-image handling to the root content view by attaching an ImageContentViewProxy to
 * each inflated row view. inflateView builds the proxy around the new view. bindData runs the base
 * binding and then asks the proxy to toggle the thumbnail for the current content. freeResources
 * releases the proxy after the base class. bindData uses the proxy without a null check, so
 * inflateView must run first.
 */
package com.pritanix.versyplus.view.content.impl.image;

import android.view.View;
import android.view.ViewGroup;

import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.content.ImageContentView;
import com.pritanix.versyplus.view.content.ImageContentViewProxy;
import com.pritanix.versyplus.view.content.impl.BaseRootContentView;

public abstract class BaseImageContentView extends BaseRootContentView implements ImageContentView {

    /**
     * Null until inflateView runs, and replaced on each inflate; freeResources checks for null so
     * it can run before any inflate.
     */
    protected ImageContentViewProxy imageContentViewProxy;
    
    public BaseImageContentView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (imageContentViewProxy != null) {
            imageContentViewProxy.freeResources();
        }
    }

    @Override
    public View inflateView(ViewGroup parent) {
        View view = super.inflateView(parent);
        imageContentViewProxy = new ImageContentViewProxy(currentFragment, view);
        return view;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }
        
        imageContentViewProxy.toggleThumbnailImage(iUserFeedContent);
        
        return true;
    }

}
