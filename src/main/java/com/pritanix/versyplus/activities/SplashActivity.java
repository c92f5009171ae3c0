/*
 * Shows a splash logo for a configured time, then routes to MainActivity or SignInActivity and
 * finishes itself. A static flag on VersyApplication records that the splash has been shown. Later
 * launches in the same process go straight on, without the layout or the delay. The delay is a
 * Handler post made in onResume and cancelled in onPause, so leaving the screen stops the
 * navigation and returning restarts the full countdown.
 */
package com.pritanix.versyplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;

public class SplashActivity extends BaseAppCompatActivity {

    /**
     * Both constants are read from VersyApplication.instance when this class is first loaded, so
     * that instance must already be set by then.
     */
    private static final String GCM_SENDER_ID = VersyApplication.instance.getString(R.string.gcm_sender_id);

    private static final int SPLASH_SCREEN_DURATION_MILLIS = VersyApplication.instance.getResources().getInteger(R.integer.splash_screen_duration_millis);

    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(VersyApplication.hasShownSplashScreen()) {
            // Skips layout, tracking and animation, and navigates at once with no transition.
            nextActivity(false);
        }
        else {
            setFullScreen(true, 2);

            setContentView(R.layout.activity_splash);

            
            // Install tracking is started only for non-debug builds.
            if (!VersyApplicationUtils.isDebugBuild()) {

                AppsFlyerLib.getInstance().setGCMProjectNumber(this, GCM_SENDER_ID);

                AppsFlyerLib.getInstance().startTracking(VersyApplication.instance, VersyClientConfigHelper.getInstance().getAppsflyerDevKey());
            }

            try {
                animateLogo();
            }
            catch(Exception e) {
                // If the animation cannot be set up, the logo is simply shown without fading.
                findViewById(R.id.splash_logo).setVisibility(View.VISIBLE);
            }
        }
    }

    private void animateLogo() throws Exception {

        ImageView splashLogo = (ImageView) findViewById(R.id.splash_logo);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_fade_in);

        // The fade waits 1000 ms before starting, and the logo is made visible only when it
        // begins, through the listener below.
        fadeInAnimation.setStartOffset(1000);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                splashLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        splashLogo.startAnimation(fadeInAnimation);
    }

    protected void onResume() {
        super.onResume();

        setFullScreen(true, 2);

        // The shown flag is set only when this timer fires, so a splash cut short by onPause is
        // shown again on the next launch.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.d("App-Versy", "SplashActivity.onResume.handler.run - splash screen finished...");

                VersyApplication.setShownSplashScreen(true);
                nextActivity(true);
            }
        }, SPLASH_SCREEN_DURATION_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A null token removes every pending callback and message, including the delayed
        // navigation.
        splashHandler.removeCallbacksAndMessages(null);
    }

    /*** PRIVATE Interface ***/

    private void nextActivity(boolean animate) {
        Intent intent;

        // Only an authenticated user who also passes isFollowingMinUserCategories reaches
        // MainActivity; every other case goes to sign-in.
        if (UserHelper.getInstance().isUserAuthenticated()) {

            if (isFollowingMinUserCategories()) {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, SignInActivity.class);
            }
        } else {
            intent = new Intent(SplashActivity.this, SignInActivity.class);
        }

        startActivity(intent);
        // finish keeps the splash off the back stack; the slide is applied only on the timed path.
        finish();
        if(animate) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
