/*
 * Row section that shows the place attached to user content, built from the lev_content_place
 * layout. Once the base class accepts the args, bindData shows the place name with a click handler
 * that opens place details. It hides the section when there is no place or when the item is the
 * outer part of a repost. reset re-enables the item and hides the section, and setEnabled also
 * enables or disables the place layout.
 */
package com.pritanix.versyplus.view.place;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.BaseView;

import io.swagger.client.model.Place;

public class ContentPlaceView extends BaseContentPlaceView {

    @Nullable
    @Bind(R.id.content_location_layout)
    protected RelativeLayout content_location_layout;

    @Nullable
    @Bind(R.id.content_location_text)
    protected TextView content_location_text;

    public ContentPlaceView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean rtn = false;
        if (super.bindData(iFeedEntryWrapper, args)) {
            //Handle the content place details
            Place place = iUserFeedContent.getPlace();
            if (place == null || isOuterRepostContent) {
                content_location_layout.setVisibility(View.GONE);
                // Without clearing, a listener set by an earlier bind would stay on the hidden
                // layout and could open another item's place.
                content_location_layout.setOnClickListener(null);
            } else {
                content_location_layout.setVisibility(View.VISIBLE);

                content_location_text.setText(place.getPlaceName());

                //Set the embedded location click handling
                content_location_layout.setOnClickListener(new BaseView.ReplaceWithPlaceDetailsFragmentListenerImpl(this, place));
            }

            // True whether or not a place was shown; false only when the base validation rejects
            // the args.
            rtn = true;
        }

        return rtn;
    }

    @Override
    public void reset() {
        super.reset();

        //Enable the item if not already enabled
        if (!isEnabled) {
            setEnabled(true);
        }

        //Hide embedded location data
        content_location_layout.setVisibility(View.GONE);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        // setViewEnabled is applied to the place layout, so its clicks follow the item's enabled
        // state.
        setViewEnabled(content_location_layout, isEnabled);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_content_place;
    }

}
