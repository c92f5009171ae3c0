/*
 * Shows a loading layout and checks once a second, while the activity is in the foreground,
 * whether the current user's categories are cached. Once they are, it opens MainActivity with this
 * activity's intent extras and finishes. onResume starts the polling, and onPause sets isShowing
 * false and cancels the pending check, so no check runs while the activity is paused.
 */
package com.pritanix.versyplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.service.ServiceManager;

public class InterstitialActivity extends BaseAppCompatActivity {

    private static final int INTERVAL_MILLIS = 1_000;

    /**
     * Fetched once from the ServiceManager singleton when the activity is constructed; the runner
     * queries it on every tick.
     */
    private UserCategoryManager userCategoryManager = ServiceManager.getInstance().getUserCategoryManager();

    private boolean isShowing;

    private Handler handler = new Handler();
    /**
     * Replaced on each reschedule, so removeCallbacks in onPause always targets the instance that
     * is currently posted.
     */
    private Runner runner = new Runner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interstitial);

        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.download_layout_root);
        mLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d("App-Versy", "InterstitialActivity.onResume");

        isShowing = true;
        // The first check runs one interval after resuming, not at once, so even with categories
        // already cached the screen shows for about a second.
        handler.postDelayed(runner, INTERVAL_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.d("App-Versy", "InterstitialActivity.onPause");

        isShowing = false;
        handler.removeCallbacks(runner);
    }

    // Polls until the current user's categories are cached, then opens the main activity
    private class Runner implements Runnable {
        @Override
        public void run() {
            // Guards a tick that still runs after onPause has set the flag false.
            if (!isShowing) {
                L.d("App-Versy", "InterstitialActivity.Runner.handler.run - not showing, do nothing");
                return;
            }

            if (userCategoryManager.hasCachedCurrentUserCategories()) {
                L.d("App-Versy", "InterstitialActivity.Runner.handler.run - has cached user categories, go to main activity...");

                Intent i = new Intent(InterstitialActivity.this, MainActivity.class);
                i.putExtras(getIntent().getExtras());
                startActivity(i);

                finish();
                // Applies to the startActivity and finish just issued, replacing the default
                // animation with a right-to-left slide.
                overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );

            } else {
                L.d("App-Versy", "InterstitialActivity.Runner.handler.run - has no cached user categories, schedule check again...");
                // Each retry waits another full interval, and there is no limit on the number of
                // retries.
                runner = new Runner();
                handler.postDelayed(runner, INTERVAL_MILLIS);
            }
        }
    }
}
