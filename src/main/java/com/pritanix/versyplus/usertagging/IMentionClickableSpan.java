/*
 * A clickable span for a tagged user in displayed text: it paints the span in a fixed colour, and
 * a tap on a TextView opens that user's feed through the fragment's host activity. The fragment is
 * held weakly, so a tap after the fragment is collected does nothing.
 */
package com.pritanix.versyplus.usertagging;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

import io.swagger.client.model.IMention;

import java.lang.ref.WeakReference;

public class IMentionClickableSpan extends ClickableSpan {
    private int mColour;
    private IMention mIMention;
    /**
     * A weak reference does not keep the fragment alive, so the span can outlive it without
     * holding it in memory.
     */
    private WeakReference<BaseNavigationListFragment> mFragmentWeakRef;

    public IMentionClickableSpan(int colour, IMention mention, BaseNavigationListFragment fragment) {
        mColour = colour;
        mIMention = mention;
        mFragmentWeakRef = new WeakReference<BaseNavigationListFragment>(fragment);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so only this colour is applied and ClickableSpan's default link
        // styling is left out.
        ds.setColor(mColour);
    }

    @Override
    public void onClick(View widget) {
        // Clicks from views that are not TextViews are ignored.
        if (widget instanceof TextView) {
            BaseNavigationListFragment fragment = mFragmentWeakRef.get();
            // The host activity must be a MainActivity; the mention's id is passed on as the feed
            // to open.
            if (fragment != null) {
                ((MainActivity) fragment.getActivity()).replaceWithUserFeedFragment(mIMention.getId(), true);
            }
        }
    }
}
