/*
 * Keeps one of three screen modes (contacts, conversations, settings) in a shared preference and
 * lets it drive the action bar, the options menu and the subclass content. On each resume the mode
 * is reloaded from the preference (contacts if unset) and applied through updateCurrentMode. That
 * method resets the action bar, invalidates the menu so onCreateOptionsMenu marks the active icon,
 * and only then calls onCurrentModeChange. Menu taps change the mode and re-apply it only when it
 * differs, and onPause writes it back so the next resume starts from it.
 */
package com.lanleria.torch.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.lanleria.torch.helper.Preference;
import com.solsavia.chat.R;

public abstract class CustomActionBarActivity extends BaseActionBarActivity {

    /**
     * Read once at construction, but onResume reads the preference again before anything uses it.
     */
    protected CurrentMode mCurrentMode = Preference.MainActivityCurrentMode.get(CurrentMode.EModeContacts);

    /**
     * Assigned in setUpActionBar on each mode update, so subclasses such as MainActivity can add
     * tabs to it after that point.
     */
    protected ActionBar actionBar;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a mode saved elsewhere in the same preference since the
        // last pause takes effect here.
        mCurrentMode = Preference.MainActivityCurrentMode.get(CurrentMode.EModeContacts);
        updateCurrentMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisted on pause so the mode survives leaving the screen.
        Preference.MainActivityCurrentMode.save(mCurrentMode);
    }

    private void updateCurrentMode() {
        // Runs before the subclass callback: tabs are cleared here, so a subclass rebuilding
        // content in onCurrentModeChange starts from an empty tab list.
        setUpActionBar();

        // Either branch makes the menu be rebuilt, which reruns onCreateOptionsMenu and moves the
        // active icon to the new mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        } else {
            supportInvalidateOptionsMenu();
        }

        onCurrentModeChange(mCurrentMode);
    }

    private void setUpActionBar() {
        actionBar = getSupportActionBar();
        int navigationMode;

        // Contacts mode uses tab navigation over a flat colour; the other two modes use standard
        // navigation over a drawable background.
        if (mCurrentMode == CurrentMode.EModeContacts) {
            navigationMode = ActionBar.NAVIGATION_MODE_TABS;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.torch_actionbar_background)));

        } else {
            navigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_action_bar));

        }
        actionBar.setNavigationMode(navigationMode);
        // Tabs from an earlier mode are removed on every update; in contacts mode the subclass
        // adds them again.
        actionBar.removeAllTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation gives default icons, and the switch then swaps in the active icon for the
        // current mode only.
        this.getMenuInflater().inflate(R.menu.menu_main_activity_new, menu);

        switch (mCurrentMode) {
            case EModeConversations:
                getItem(R.id.action_chat, menu).setIcon(R.drawable.btn_conversation_active);
                break;
            case EModeContacts:
                getItem(R.id.action_contacts, menu).setIcon(R.drawable.btn_contacts_active);
                break;
            case EModeSettings:
                getItem(R.id.action_settings, menu).setIcon(R.drawable.btn_settings_active);
                break;
        }

        return true;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Kept to tell a real mode change from a tap on the mode that is already shown.
        CurrentMode backup = mCurrentMode;
        boolean handled = true;

        switch (id) {
            case R.id.action_chat:
                mCurrentMode = CurrentMode.EModeConversations;
                break;

            case R.id.action_contacts:
                mCurrentMode = CurrentMode.EModeContacts;
                break;

            case R.id.action_settings:
                mCurrentMode = CurrentMode.EModeSettings;
                break;

            default:
                // Ids other than the three mode items go to the superclass and leave the mode
                // unchanged.
                return super.onOptionsItemSelected(item);
        }
        // Reselecting the current mode does not rebuild the screen; the tap is passed to the
        // superclass instead.
        if (backup == mCurrentMode) {
            return super.onOptionsItemSelected(item);
        } else {
            updateCurrentMode();
        }

       return handled;
    }

    /**
     * Linear scan that returns the first item with the given id, or null when the menu has no such
     * item.
     */
    private MenuItem getItem(int iMenuItem, Menu iMenu) {
        MenuItem item = null;
        for (int ii = 0; ii < iMenu.size(); ii++) {
            if (iMenu.getItem(ii).getItemId() == iMenuItem) {
                item = iMenu.getItem(ii);
                break;
            }
        }
        return item;
    }

    /** Callback to indicate that the current mode has changed **/
    protected abstract void onCurrentModeChange(CurrentMode aCurrentMode);

    public enum CurrentMode {
        EModeContacts,
        EModeConversations,
        EModeSettings;
    }
}
