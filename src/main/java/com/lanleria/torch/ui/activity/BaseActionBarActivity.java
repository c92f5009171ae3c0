/*
 * Gives every screen the same lifecycle hooks and action bar set-up. onCreate checks Play
 * Services, asks the subclass for its event observer and builds the action bar from the subclass's
 * title, icon, background and parent. onResume and onPause register and unregister that observer
 * with AppEventReceiver and report foreground state to AppManager, so only the resumed screen
 * receives events. Up navigation either starts the parent screen with CLEAR_TOP or, for a CLOSE
 * screen without a parent, simply finishes.
 */
package com.lanleria.torch.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import com.lanleria.torch.core.AppManager;
import com.lanleria.torch.core.event.AppEventReceiver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.GcmHelper;
import com.solsavia.chat.R;

/**
 * Base of every Torch screen: checks for Play Services once, keeps the screen's event observer
 * registered while it is in the foreground, tells AppManager when the app comes to or leaves the
 * foreground, and sets up the action bar (title, icon, up navigation) from what the subclass
 * declares.
 */
public abstract class BaseActionBarActivity extends ActionBarActivity {

    /**
     * What the action bar offers besides the title: nothing, or a close action in place of up
     * navigation.
     */
    public enum FakeMenuOverflowType {
        NONE,
        CLOSE
    }

    protected ActionBar actionBar;
    /** Play Services (and so GCM) is on this device; without it the app cannot go on. */
    protected boolean isGcmAvailable;
    /** Held here because AppEventReceiver keeps observers weakly. */
    private UserTriggeredEventObserver eventObserver;

    /** String resource of the title, or null to keep the current one. */
    protected abstract Integer getTitleId();

    /** The screen up navigation returns to, or null when there is none. */
    protected abstract Class getParentActivityClass();

    /** The observer of this screen's events, or null for none. */
    protected abstract UserTriggeredEventObserver initialiseEventObserver();

    protected Drawable getActionBarIcon() {
        return null;
    }

    protected FakeMenuOverflowType getFakeMenuOverflowType() {
        return FakeMenuOverflowType.NONE;
    }

    protected boolean isUpNavigationEnabled() {
        // Example: a screen with no parent but CLOSE still shows the up arrow, while NONE with no
        // parent shows none.
        return getParentActivityClass() != null || getFakeMenuOverflowType() == FakeMenuOverflowType.CLOSE;
    }

    protected Intent getUpIntent() {
        // This is called only when getParentActivityClass is non-null, from onOptionsItemSelected;
        // subclasses can override it to add extras to the intent.
        return new Intent(this, getParentActivityClass());
    }

    protected int getActionBarTitleColour() {
        return getResources().getColor(R.color.torch_font_white);
    }

    /** Background of the action bar, or null for the theme's. */
    protected Drawable getFakeMenuItemBackground() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGcmAvailable = GcmHelper.INSTANCE.checkPlayServices(this);
        // The observer is taken before the first onResume, which registers it, and the same
        // instance is reused for every resume and pause pair.
        eventObserver = initialiseEventObserver();
        setUpActionBar();
    }

    private void setUpActionBar() {
        actionBar = getSupportActionBar();
        // With a theme that has no action bar, all set-up is skipped; setTitle and setIcon check
        // the field again for the same reason.
        if (actionBar == null) {
            return;
        }
        Integer titleId = getTitleId();
        if (titleId != null) {
            // This goes through this class's setTitle, so the title gets the colour span.
            setTitle(getString(titleId));
        }
        Drawable icon = getActionBarIcon();
        if (icon != null) {
            setIcon(icon);
        }
        Drawable background = getFakeMenuItemBackground();
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
        actionBar.setDisplayHomeAsUpEnabled(isUpNavigationEnabled());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventReceiver.registerObserver(eventObserver);
        // When one screen opens another, the old screen's onPause reports false before the new
        // screen's onResume reports true.
        AppManager.INSTANCE.setAppInForeground(true);
    }

    @Override
    protected void onPause() {
        // The observer is unregistered before super.onPause, mirroring onResume, which registers
        // it after super.onResume, so it is registered only while the screen is resumed.
        AppEventReceiver.unregisterObserver(eventObserver);
        AppManager.INSTANCE.setAppInForeground(false);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isUpNavigationEnabled()) {
            if (getParentActivityClass() != null) {
                Intent upIntent = getUpIntent();
                // CLEAR_TOP removes the screens above an existing parent instance instead of
                // piling a new copy on top of them.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
            }
            // Finishing after starting the parent, or on its own for a CLOSE screen, removes this
            // screen either way.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setTitle(String title) {
        SpannableString text = new SpannableString(title);
        // The span runs from 0 to the text's length, so every character takes
        // getActionBarTitleColour.
        text.setSpan(new ForegroundColorSpan(getActionBarTitleColour()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (actionBar != null) {
            actionBar.setTitle(text);
        } else {
            super.setTitle(text);
        }
    }

    public void setIcon(Drawable icon) {
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(icon);
        }
    }

    public void hideActionBar() {
        // This does nothing when the theme provides no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
