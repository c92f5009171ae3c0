/*
 * A ScrollView whose scrollBy calls can be switched off and back on, presumably so the mention
 * editor can hold its position.
 */
package com.pritanix.versyplus.usertagging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class UserTaggingScrollView extends ScrollView {

    /**
     * Defaults to true; setScrollEnabled(false) makes scrollBy a no-op.
     */
    private boolean mEnabled = true;

    public UserTaggingScrollView(Context context) {
        super(context);
    }

    public UserTaggingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTaggingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Only scrollBy is gated; other ways of scrolling still pass through.
        if (mEnabled) {
            super.scrollBy(x, y);
        }
    }

    public void setScrollEnabled(boolean bool) {
        mEnabled = bool;
    }

}
