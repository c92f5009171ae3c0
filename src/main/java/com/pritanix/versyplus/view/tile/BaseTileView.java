/*
 * Base for tile views that reuse one inflated root and let subclasses add child views on every
 * inflateView call, so addChildViews must cope with being run again on an already built view.
 * Binding always succeeds, and as content descriptors tiles report neither image nor media
 * content.
 */
package com.pritanix.versyplus.view.tile;

import android.view.View;
import android.view.ViewGroup;

import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.content.ContentDescriptor;

public abstract class BaseTileView extends BaseView implements ContentDescriptor {

    protected BaseTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public View inflateView(ViewGroup parent) {
        // Inflation happens only once per instance; later calls return the same view.
        if (view == null) {
            view = super.inflateView(parent);
        }
        addChildViews();
        return view;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object ... args) {
        return true;
    }

    @Override
    public boolean isImageContent() {
        return false;
    }

    @Override
    public boolean isMediaContent() {
        return false;
    }

    protected abstract void addChildViews();
}
