/*
 * Declares what a full-screen media view provides: preparing an image with its expanded bounds,
 * message id and position, animating expand or collapse, and setting the conversation id.
 */
package com.lanleria.torch.ui.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lanleria.torch.helper.BitmapHelper;

public interface FullScreenMedia {
    
    public void prepareImage(Drawable mainImageDrawable, Rect expandedRect,
            BitmapHelper.SetPhotoListener setPhotoListener,
            String mediaMessageId, int currentMediaPosition);
    public void startAnimation(boolean isExpanding);
    public void setConversationId(String conversationId);
    
}
