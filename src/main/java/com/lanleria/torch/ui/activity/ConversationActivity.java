/*
 * Hosts a single conversation fragment inside FragmentContainerActivity. Callers build the launch
 * intent with getIntent(Context, String), which stores the id under the extra that
 * getCurrentFragment reads back. The fragment is built lazily from the current intent and cleared
 * when a new intent arrives, so the next call to getCurrentFragment builds one for the new
 * conversation.
 */
package com.lanleria.torch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.ui.fragment.ConversationFragment;

/**
 * Shows one conversation, named by the "conversation_id" extra.
 */
public class ConversationActivity extends FragmentContainerActivity {

    /**
     * Null until getCurrentFragment first runs, and null again after each onNewIntent.
     */
    private ConversationFragment conversationFragment;

    public static Intent getIntent(Context context, String conversationId) {
        final Intent conversationIntent = new Intent(context, ConversationActivity.class);
        conversationIntent.putExtra("conversation_id", conversationId);
        return conversationIntent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // another conversation opened from a notification replaces the one shown
        setIntent(intent);
        conversationFragment = null;
    }

    @Override
    protected Fragment getCurrentFragment() {
        if (conversationFragment == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras at all the fragment is created with a null id; the second argument is
            // always null here.
            conversationFragment = ConversationFragment.create(extras == null ? null : extras.getString("conversation_id"), null);
        }
        return conversationFragment;
    }

    @Override
    protected Integer getTitleId() {
        return null;
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        return UserTriggeredEventObserver.getGenericEventObserver(this);
    }
}
