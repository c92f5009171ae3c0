/*
 * Shows a splash screen and then hands off to either the first-use flow or the main screen.
 * onCreate resets a saved main-screen mode that was left on settings, queues a branding-asset
 * download when assets are missing, and shows the layout with the action bar hidden. Each onResume
 * sizes and shows an optional logo from a temp file, and, when isGcmAvailable is set, starts a
 * countdown whose end calls UserUtils.verifyUser. The event observer then waits for EUserVerified
 * or EUserRegistrationReset and opens FirstUseActivity or MainActivity depending on whether a
 * stored user exists, finishing this activity.
 */
package com.lanleria.torch.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.app.media.DownloadBrandingAssetsCommandApi;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.UiUtils;
import com.lanleria.torch.util.UserUtils;
import com.solsavia.chat.R;

import java.io.File;

public class SplashActivity extends BaseActionBarActivity
{
    /**
     * Resolved from the application's string resources when the activity object is constructed, so
     * TorchApplication.instance must already be set; the same name locates the temp file and is
     * passed to setPhotoAsync.
     */
    private final String logoName = TorchApplication.instance.getString(R.string.operator_logo_asset_filename);
    /**
     * Set to true once the countdown in onResume finishes.
     */
    private boolean splashScreenTimedOut;

    /**
     * Title, icon and parent class are all null because the action bar is hidden in onCreate.
     */
    @Override
    protected Integer getTitleId()
    {
        return null;
    }

    @Override
    protected Drawable getActionBarIcon()
    {
        return null;
    }

    @Override
    protected Class getParentActivityClass()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Preference.MainActivityCurrentMode.get().equals(CustomActionBarActivity.CurrentMode.EModeSettings))
        {
            // Reset mode to contacts in case previous session was left on settings page.
            Preference.MainActivityCurrentMode.save(CustomActionBarActivity.CurrentMode.EModeContacts);
        }

        // The download is queued only when at least one asset is missing, and it is added with the
        // application rather than the activity.
        if (!FileHelper.INSTANCE.getMissingAssetsList().isEmpty())
        {
            CommandScheduler.INSTANCE.add(TorchApplication.instance, new DownloadBrandingAssetsCommandApi());
        }

        setContentView(R.layout.activity_splash);

        // Called after setContentView, once the layout exists.
        hideActionBar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Views are looked up again on every resume, because the logo is re-evaluated each time.
        final FrameLayout logoWrapper = (FrameLayout) findViewById(R.id.logo_wrapper);
        final ImageView logo = (ImageView) findViewById(R.id.logo);

        // Both a null result and a file that does not exist lead to the else branch, which hides
        // the wrapper.
        final File logoFile = FileHelper.INSTANCE.getTempFile(logoName, false);
        if (logoFile != null && logoFile.exists())
        {
            // Both callbacks change views, so each one posts its work through runOnUiThread,
            // because Android views may only be touched on the UI thread.
            BitmapHelper.INSTANCE.setPhotoAsync(new BitmapHelper.SetPhotoListener()
            {
                @Override
                public void onPhotoSet(final int imageWidth, final int imageHeight)
                {
                    SplashActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Max height is 65dp.
                            final int adjustedHeight = UiUtils.convertDpToPixels(65);
                            // Width keeps the image's aspect ratio at the fixed height. For
                            // example, a 400x100 image gives a ratio of 4.0, and if 65dp converts
                            // to 130px then adjustedWidth is round(130 * 4.0) = 520.
                            final double ratio = (double) imageWidth / (double) imageHeight;
                            final int adjustedWidth = (int) Math.round(adjustedHeight * ratio);

                            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adjustedWidth, adjustedHeight);
                            params.gravity = Gravity.CENTER;
                            // manually add top and bottom padding as the logo view is contained within an absolutely
                            // positioned view in the main layout and so can't use padding or wrap content with gravity
                            // to position itself
                            params.topMargin = UiUtils.convertDpToPixels(32);
                            params.bottomMargin = UiUtils.convertDpToPixels(38);
                            logo.setLayoutParams(params);
                        }
                    });
                }

                @Override
                public void onPhotoUnavailable(String imageFileName,
                        BitmapHelper.ProfileImageError bitmapError)
                {
                    // No custom logo provided
                    SplashActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            logoWrapper.setVisibility(View.GONE);
                        }
                    });
                }
            }, logo, 0, 0, logoName, true);
            // The wrapper is shown at once, before the asynchronous load finishes;
            // onPhotoUnavailable may hide it again later.
            logoWrapper.setVisibility(View.VISIBLE);
        }
        else
        {
            // No custom logo provided
            logoWrapper.setVisibility(View.GONE);
        }

        // Without isGcmAvailable no countdown starts and the observer ignores all events, so the
        // splash screen stays in place. Each resume starts a new countdown.
        if (isGcmAvailable)
        {
            // Timer to show splashscreen for a given duration im ms.
            new CountDownTimer(getResources().getInteger(R.integer.splashscreen_duration_in_ms), 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                    // No action.
                }

                public void onFinish()
                {
                    splashScreenTimedOut = true;
                    // Navigation does not happen here; it happens in the observer below when a
                    // verified or reset event arrives.
                    UserUtils.verifyUser();
                }
            }.start();
        }
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver()
    {
        return new UserTriggeredEventObserver(this)
        {
            @Override
            public void handleEvent(AppEvent event, Bundle data)
            {
                if (isGcmAvailable)
                {
                    switch (event)
                    {
                        case EUserVerified:
                        // Both events fall through to the same navigation.
                        case EUserRegistrationReset:

                            Intent intent;
                            // Determine which activity to navigate to based on user state
                            if (Preference.User.get() == null)
                            {
                                intent = new Intent(SplashActivity.this, FirstUseActivity.class);
                            }
                            else
                            {
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            }

                            // The transition is overridden right after startActivity, and finish
                            // removes the splash from the back stack so that Back does not return
                            // to it.
                            startActivity(intent);
                            overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
                            SplashActivity.this.finish();

                            break;
                        // Every other event is ignored.
                        default:
                            break;
                    }
                }
            }
        };
    }

    // Disable the options menu from accessing the hidden action bar.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For the menu key the expression short-circuits to true, consuming the key before the
        // superclass sees it; every other key is passed to super.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }
}
