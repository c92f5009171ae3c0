/*
 * Switches the container between a group photo view and a crop screen for the conversation named
 * by "conversation_id". Both fragments are built once in onCreate, and isEdit decides which one
 * getCurrentFragment returns. The fragments change the flag through setEditMode as the
 * EditListener. Leaving edit mode and destroying the activity both call clearTempFile, which
 * passes the conversation's image name to FileHelper.getTempFile with the flag set. The id and the
 * edit flag are kept in instance state.
 */
package com.lanleria.torch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.ui.fragment.BaseFragment;
import com.lanleria.torch.ui.fragment.GroupPhotoCropFragment;
import com.lanleria.torch.ui.fragment.GroupProfilePhotoFragment;
import com.lanleria.torch.ui.fragment.ProfileFragment;
import com.solsavia.chat.R;

public class GroupProfilePhotoActivity extends FragmentContainerActivity implements ProfileFragment.EditListener {

    /**
     * Bundle key for the edit flag; the id uses the literal "conversation_id".
     */
    private final String IS_EDIT_EXTRA = "IS_EDIT_EXTRA";

    private GroupProfilePhotoFragment photoFragment;
    private GroupPhotoCropFragment cropFragment;
    private boolean isEdit;
    private String conversationId;

    public static Intent getIntent(Context context, String conversationId) {
        final Intent conversationIntent = new Intent(context, GroupProfilePhotoActivity.class);
        conversationIntent.putExtra("conversation_id", conversationId);
        return conversationIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the launch intent; if neither has the id it stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey("conversation_id")) {
            conversationId = savedInstanceState.getString("conversation_id");
        } else if (getIntent().hasExtra("conversation_id")) {
            conversationId = getIntent().getExtras().getString("conversation_id");
        }

        // Without saved state the activity starts in photo view, since isEdit defaults to false.
        if (savedInstanceState != null && savedInstanceState.containsKey(IS_EDIT_EXTRA)) {
            isEdit = savedInstanceState.getBoolean(IS_EDIT_EXTRA);
        }

        // The photo fragment gets the id and this activity as listener; the crop fragment is wired
        // as editor below.
        photoFragment = GroupProfilePhotoFragment.create(conversationId, this);
        cropFragment = new GroupPhotoCropFragment();
        cropFragment.setEditListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_EDIT_EXTRA, isEdit);

        if (conversationId != null) {
            outState.putString("conversation_id", conversationId);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The up arrow is always shown here and leads to the group profile through getUpIntent.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        return UserTriggeredEventObserver.getGenericEventObserver(this);
    }

    @Override
    protected Class getParentActivityClass() {
        return GroupProfileActivity.class;
    }

    @Override
    protected Intent getUpIntent() {
        return GroupProfileActivity.getIntent(this, conversationId);
    }

    @Override
    protected Integer getTitleId() {
        return R.string.group_photo_title;
    }

    @Override
    protected Fragment getCurrentFragment() {
        // Both candidates are the same instances on every resume, so replaceCurrentFragment skips
        // the swap when the chosen one is already shown.
        return (isEdit) ? cropFragment : photoFragment;
    }

    /**
     * Called from the fragments; when edit mode ends, the temp image is cleared before the photo
     * view is shown again.
     */
    public void setEditMode(boolean edit, boolean isPhotoUpdated) {
        isEdit = edit;
        BaseFragment upFragment = (edit) ? cropFragment : photoFragment;
        if (!edit) {
            clearTempFile();
        }
        replaceCurrentFragment(upFragment, false);
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back returns to the photo view instead of leaving the activity.
        if (isEdit) {
            setEditMode(false, false);
        } else {
            super.onBackPressed();
        }
    }

    private void clearTempFile() {
        // The temp name is derived from the conversation id, so each group uses its own temp
        // image.
        String tempFileName = FileHelper.INSTANCE.getConversationImageName(conversationId);
        FileHelper.INSTANCE.getTempFile(tempFileName, true);
    }

    @Override
    protected void onDestroy() {
        // Also run on destroy, so leaving during a crop still reaches the same temp-file call.
        clearTempFile();
        super.onDestroy();
    }
}
