/*
 * Reads the IMedia JSON passed by the launching intent and hands it, with the image and progress
 * views, to GlideUtils for display. The activity finishes again if either step throws.
 */
package com.pritanix.versyplus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.misc.GlideUtils;

import io.swagger.client.model.IMedia;

/**
 * Shows one image over the whole screen; the image is passed as IMedia JSON in the "iMedia" extra.
 * A tap on the loaded image closes the screen.
 */
public class FullScreenImageActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current orientation is passed so the full-screen setup matches how the device is
        // held right now.
        setFullScreen(true, getResources().getConfiguration().orientation);

        setContentView(R.layout.activity_full_screen_image);

        ImageView imageView = (ImageView) findViewById(R.id.full_screen_image);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.full_screen_image_progress);

        // enabled by GlideUtils once the image is shown
        imageView.setEnabled(false);
        // A tap behaves like the back key. Taps before loading do nothing because a disabled view
        // does not call its click listener.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Whatever either call throws finishes the activity, so the screen never stays open
        // without an image.
        try {
            IMedia iMedia = JSONUtils.jsonToObject(getIntent().getStringExtra("iMedia"), IMedia.class);
            GlideUtils.loadFullScreenImage(this, imageView, iMedia, progressBar);
        } catch (Exception e) {
            L.e("App-Versy", "FullScreenImageActivity.onCreate - couldn't read the IMedia extra", e);
            finish();
        }
    }
}
