/*
 * Meets the same full-screen media contract as a swipeable pager over a conversation's media
 * instead of a single animated image. The conversation id may arrive before or after the view
 * exists. It is stored, and the adapter is built in onViewCreated from whatever id is stored, then
 * rebuilt whenever setConversationId runs once the pager exists. prepareImage only selects the
 * page for the url and ignores its other arguments, and startAnimation does nothing.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.ui.adapter.conversation.ConversationMediaAdapter;
import com.lanleria.torch.ui.adapter.conversation.ConversationMediaPager;
import com.solsavia.chat.R;

public class FullScreenMediaPagerFragment extends BaseFragment implements FullScreenMedia {

    public static final String URL = "media_url";

    private ConversationMediaPager pager;
    protected String conversationId;
    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
        return UserTriggeredEventObserver.getGenericEventObserver(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fullscreen_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ConversationMediaPager) view.findViewById(R.id.pager);
        // If setConversationId has not been called yet, the adapter is built with a null id.
        pager.setAdapter(new ConversationMediaAdapter(conversationId));
    }

    @Override
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
        // Before onViewCreated the id is only stored and picked up when the view is created.
        if(pager != null) {
            pager.setAdapter(new ConversationMediaAdapter(conversationId));
        }
    }

    @Override
    public void prepareImage(Drawable drawable, Rect collapsedRect, BitmapHelper.SetPhotoListener photoListener, String url, int animationDuration) {
        // Needs the view to exist, because pager is null until onViewCreated.
        pager.setSelection(url);
    }

    @Override
    public void startAnimation(final boolean isExpanding) {
        // N/A
    }
}
