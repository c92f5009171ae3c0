/*
 * Runs profile editing with a profile fragment and a user-photo crop fragment, and isEdit picks
 * which one the container shows. onCreate reuses whichever of the two the fragment manager
 * restored into the container and creates the other. Both are wired back to this activity, and
 * setEditMode switches between them. On destroy, the temp photo call runs and the temporary user
 * name is dropped.
 */
package com.lanleria.torch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.fragment.BaseFragment;
import com.lanleria.torch.ui.fragment.ProfileFragment;
import com.lanleria.torch.ui.fragment.UserPhotoCropFragment;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

public class ProfileActivity extends FragmentContainerActivity implements ProfileFragment.EditListener {

    private ProfileFragment profileFragment;
    private UserPhotoCropFragment cropFragment;
    /**
     * Not saved in instance state, so each new instance starts in profile view.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View container = findViewById(R.id.container); // we know this exists because the superclass immediately inflates it.
        FragmentManager manger = getSupportFragmentManager();

        // After recreation the manager may already hold one of the two fragments; reusing it
        // avoids a duplicate.
        Fragment existingFragment = manger.findFragmentById(container.getId());
        if (existingFragment instanceof ProfileFragment){
            profileFragment = (ProfileFragment)existingFragment;
            L.d(this, "**** ProfileActivity.onCreate - using existing profile fragment: " + profileFragment);
        } else {
            profileFragment = new ProfileFragment();
            L.d(this, "**** ProfileActivity.onCreate - created profile fragment: " + profileFragment);
        }

        if (existingFragment instanceof UserPhotoCropFragment){
            cropFragment = (UserPhotoCropFragment)existingFragment;
            L.d(this, "**** ProfileActivity.onCreate - using existing crop fragment: " + cropFragment);
        } else {
            cropFragment = new UserPhotoCropFragment();
            L.d(this, "**** ProfileActivity.onCreate - created crop fragment: " + cropFragment);
        }

        // Listeners are set again on each creation, since restored fragments come from an earlier
        // activity instance.
        cropFragment.setEditListener(this);
        profileFragment.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The up arrow appears only after MainActivity has set AppUsedOnce, so first-time setup
        // opened from registration has none.
        actionBar.setDisplayHomeAsUpEnabled((Boolean)Preference.AppUsedOnce.get());
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        // Null here, unlike the generic observer used by the other screens in this package.
        return null;
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected Integer getTitleId() {
        return R.string.profile_title;
    }

    @Override
    protected Fragment getCurrentFragment() {
        return (isEdit) ? cropFragment : profileFragment;
    }

    public void setEditMode(boolean edit, boolean changed) {
        isEdit = edit;
        // The profile fragment learns whether the photo changed before the view switches back to
        // it.
        profileFragment.setPhotoUpdated(changed);
        BaseFragment upFragment = (edit) ? cropFragment : profileFragment;

        // Leaving edit mode calls FileHelper.getTempFile for the fixed user photo name with the
        // flag set.
        if (!edit) {
            clearTempFile();
        }

        replaceCurrentFragment(upFragment, false);

    }

    @Override
    public void onBackPressed() {
        if (isEdit) {
            // In edit mode Back returns to the profile view with the photo marked as unchanged.
            setEditMode(false, false);
        } else {
            super.onBackPressed();
        }
    }

    private void clearTempFile() {
        FileHelper.INSTANCE.getTempFile(FileHelper.userPhotoFileName, true);
    }

    @Override
    protected void onDestroy() {
        clearTempFile();
        // The temporary user name is dropped when the activity is destroyed.
        Preference.TempUserName.drop();
        super.onDestroy();
    }

}
