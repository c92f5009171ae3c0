package com.lanleria.torch.ui.adapter.conversation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Pager for the images of a conversation, selectable by image url.
 */
public class ConversationMediaPager extends ViewPager {


    private ConversationMediaAdapter adapter;

    /**
     * Only this constructor sets the depth transformer; views inflated from XML get none.
     */
    public ConversationMediaPager(Context context) {
        super(context);
        setPageTransformer(true, new DepthPageTransformer());
    }

    public ConversationMediaPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(
                new LayoutParams(context, attrs));
    }

    /**
     * Stores the adapter for url lookups and hands it to the pager as well.
     */
    public void setAdapter(ConversationMediaAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public boolean contains(String url) {
        return adapter != null && adapter.contains(url);
    }

    /**
     * Does nothing for an unknown url or before an adapter is set.
     */
    public void setSelection(String url) {
        if (contains(url)) {
            setCurrentItem(adapter.getPosition(url));
        }
    }

    /**
     * Position is the page offset from centre: 0 is current, -1 one page left, 1 one page right.
     */
    private static class DepthPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            AnimatorProxy proxy = AnimatorProxy.wrap(view);

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                proxy.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Fades and turns the leaving page; at position -0.5 alpha is 0.5, scale is 1.15
                // and rotation is 30 degrees.
                proxy.setAlpha(1 + position);
                float scaleFactor = 1 + .3f * Math.abs(position);
                proxy.setTranslationX(pageWidth * position / -2);
                proxy.setScaleX(scaleFactor);
                proxy.setScaleY(scaleFactor);
                proxy.setRotationY(60 * Math.abs(position));
            } else if (position <= 1) { // (0,1]
                // At position 0.5 the incoming page is at scale 0.85, alpha 0.5 and rotated -30
                // degrees.
                float scaleFactor = 1 - .3f * Math.abs(position);
                // Counteract half of the default slide transition
                proxy.setTranslationX(pageWidth * position / -2);
                // Fade the page out.
                proxy.setAlpha(1 - position);
                proxy.setScaleX(scaleFactor);
                proxy.setScaleY(scaleFactor);
                proxy.setRotationY(-60 * Math.abs(position));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                proxy.setAlpha(0);
            }
        }
    }
}
