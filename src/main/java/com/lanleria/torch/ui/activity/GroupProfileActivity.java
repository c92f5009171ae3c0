/*
 * Hosts the group profile fragment for one conversation, named by the "conversation_id" extra. The
 * id is read from the launch intent, replaced by later intents (the activity is single-top) and
 * restored from instance state. The action bar icon and the up target both come from that id. A
 * new intent retargets the fragment already shown instead of swapping it out.
 */
package com.lanleria.torch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.ui.fragment.GroupProfileFragment;
import com.lanleria.torch.ui.util.cropping.CroppedImageViewDelegate;
import com.solsavia.chat.R;

public class GroupProfileActivity extends FragmentContainerActivity {

    private String conversationId;

    public static Intent getIntent(Context context, final String conversationId) {
        final Intent conversationIntent = new Intent(context, GroupProfileActivity.class);
        // Single-top means launching again while this activity is on top calls onNewIntent instead
        // of creating a second instance.
        conversationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        conversationIntent.putExtra("conversation_id", conversationId);

        return conversationIntent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so that later getIntent calls, such as fragment creation in getCurrentFragment,
        // see the newest extras.
        setIntent(intent);

        // if we already have a fragment loaded, point it at the conversation from the new intent:
        if (this.fragment != null) {
            final Bundle extras = intent.getExtras();

            if (extras != null && extras.containsKey("conversation_id")) {
                this.conversationId = extras.getString("conversation_id");
                // The cast holds because getCurrentFragment is the only source of this container's
                // fragment and it only builds GroupProfileFragment.
                final GroupProfileFragment f = (GroupProfileFragment) this.fragment;
                f.setConversation(this.conversationId);
            }
        }
    }

    @Override protected void onSaveInstanceState(final Bundle outState) {
        // The id is saved only when known; restore reads it back only if the key is present.
        if (this.conversationId != null) outState.putString("conversation_id", this.conversationId);
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("conversation_id")) {
            this.conversationId = savedInstanceState.getString("conversation_id");
        }
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the id is in place before any base-class setup that runs
        // during creation.
        this.conversationId = getIntent().getStringExtra("conversation_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment getCurrentFragment() {
        // The fragment already shown is kept; a new one is made only when none is shown yet.
        if (this.fragment != null) {
            return this.fragment;
        }
        final GroupProfileFragment f = new GroupProfileFragment();
        // The fragment receives the whole extras bundle, which includes "conversation_id".
        f.setArguments(getIntent().getExtras());

        return f;
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        return UserTriggeredEventObserver.getGenericEventObserver(this);
    }

    @Override
    protected boolean isUpNavigationEnabled() {
        return true;
    }

    @Override
    protected Integer getTitleId() {
        return R.string.chat_menu_view_settings;
    }

    @Override
    protected Drawable getActionBarIcon() {
        // Null only if no id was passed in the launch intent, a new intent or restored state.
        return CroppedImageViewDelegate.getConversationIcon(this.conversationId, CroppedImageViewDelegate.IconType.Title);
    }

    @Override
    protected FakeMenuOverflowType getFakeMenuOverflowType() {
        return FakeMenuOverflowType.NONE;
    }

    @Override
    protected Class getParentActivityClass() {
        return ConversationActivity.class;
    }

    @Override
    protected Intent getUpIntent() {
        // Up opens the conversation this profile belongs to, rebuilt from the current id.
        return ConversationActivity.getIntent(this, this.conversationId);
    }
}
