/*
 * Runs first-time registration in one fragment container through three steps: phone number entry,
 * code entry and an optional branding splash. The first step depends on whether a phone number is
 * already saved, and app events then move the flow. A registration reset returns to number entry,
 * a received server key moves to code entry, and verification either shows the splash or leaves at
 * once. On leaving, new users go to ProfileActivity and others go to MainActivity, and this
 * activity finishes. The current step is kept in instance state.
 */
package com.lanleria.torch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.fragment.BrandFragment;
import com.lanleria.torch.ui.fragment.CodeEntryFragment;
import com.lanleria.torch.ui.fragment.MsisdnEntryFragment;
import com.lanleria.torch.util.UserUtils;
import com.solsavia.chat.R;

import java.io.File;

public class FirstUseActivity extends FragmentContainerActivity {

    /**
     * Bundle key under which the current step is saved and restored.
     */
    private static final String STEP_EXTRA = "STEP_EXTRA";
    /**
     * Null until getCurrentFragment runs or a saved step is restored.
     */
    private FirstUseStep step;

    @Override
    protected Fragment getCurrentFragment() {
        // With no saved phone number registration starts at number entry, otherwise it resumes at
        // code entry. The fragment already shown for that step is kept.
        FirstUseStep currentStep = (Preference.MsisdnNumber.get() == null) ? FirstUseStep.MSISDN : FirstUseStep.TOKEN;
        // In a new instance the fragment field starts null, so even with a restored step a fresh
        // fragment is created.
        if (currentStep == step && fragment != null) {
            return fragment;
        }
        step = currentStep;
        return step.getFragment();
    }

    private void showCurrentFragment(FirstUseStep step) {
        showCurrentFragment(step, false);
    }

    private void showCurrentFragment(FirstUseStep step, boolean animated) {
        this.step = step;
        // getFragment builds a new instance each time, so the container's equality check never
        // skips this replacement.
        replaceCurrentFragment(step.getFragment(), animated);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The step is saved only once it is known, and restore reads it only if present.
        if (step != null) {
            outState.putSerializable(STEP_EXTRA, step);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(STEP_EXTRA)) {
            step = (FirstUseStep)savedInstanceState.get(STEP_EXTRA);
        }
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        return new UserTriggeredEventObserver(this) {
            @Override
            public void handleEvent(AppEvent anEvent, Bundle aMetadata) {
                switch (anEvent) {
                    case EUserVerified:
                        // Verification ends registration: the splash is shown if its image is on
                        // disk, and the next screen is opened after that.
                        andNowAMessageFromOurSponsor();
                        break;
                    case EUserRegistrationReset:
                        showCurrentFragment(FirstUseStep.MSISDN);
                        break;
                    case EEncodedServerKeyReceived:
                        showCurrentFragment(FirstUseStep.TOKEN);
                        break;
                }
            }
        };
    }

    private void andNowAMessageFromOurSponsor() {
        // Branding is used only when a temp file named by this string resource exists; otherwise
        // the splash step is skipped.
        String imageName = TorchApplication.instance.getString(R.string.splash_screen_asset_filename);
        File tempFile = FileHelper.INSTANCE.getTempFile(imageName, false);
        if (tempFile != null && tempFile.exists()) {
            // Show branding image before going to main screen
            getSupportActionBar().hide();
            showCurrentFragment(FirstUseStep.BRAND, true);

            // The total length comes from an integer resource; the one-second ticks do nothing,
            // and only onFinish acts.
            new CountDownTimer(getResources().getInteger(R.integer.branded_splashscreen_duration_in_ms), 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    startNextActivity();
                }
            }.start();
        } else {
            // No branding - go straight to the home screen
            startNextActivity();
        }
    }

    private void startNextActivity() {
        Intent intent = null;
        // New users go to profile setup first; returning users go straight to the main screen.
        if (Preference.IsNewUser.get().equals(true)) {
            intent = new Intent(this, ProfileActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes registration from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }

    @Override
    protected Integer getTitleId() {
        return R.string.app_name;
    }

    /** Not applicable, we can't navigate up from here */
    @Override
    protected Class getParentActivityClass() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // During code entry Back never leaves this activity. With no SMS token saved, registration
        // is reset; with a token saved, the press is ignored.
        if (step == FirstUseStep.TOKEN) {
            String token = Preference.SmsToken.get();

            if (token == null) {
                // reset the identity details and go back to phone number entry
                UserUtils.resetRegistration();
            }
        } else {
            // Only the number-entry and splash steps get the default Back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ensure the menu button is disabled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the key, so the menu key has no effect anywhere in the flow.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each step creates a new fragment instance every time its fragment is requested.
     */
    private enum FirstUseStep {
        MSISDN,
        TOKEN,
        BRAND;

        public Fragment getFragment() {
            switch (this) {
                case MSISDN:
                    return new MsisdnEntryFragment();
                case TOKEN:
                    return new CodeEntryFragment();
                default:
                    return new BrandFragment();
            }
        }
    }
}
