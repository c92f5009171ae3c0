/*
 * Launches the app on a prepared phone against a fresh backend and dumps its first screen to
 * standard output, for a person to read rather than to assert on. titleOf and print read the
 * launched activity, and the backend is stopped in finally even when the launch fails.
 */
package com.lanleria.torch;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.myriad.MyriadBackend;

/**
 * Starts Torch's backend stand-in (stub.myriad.MyriadBackend) on 127.0.0.1:8086 and Torch from its
 * launcher under Robolectric, and prints what its first screen shows (README, "Torch"). Not a
 * test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTorch {

    @Test
    public void start() throws Exception {
        MyriadBackend backend = MyriadBackend.start(8086);
        try {
            TorchHost.preparePhone();
            Activity activity = TorchHost.launch();
            // Shows the application class and the activity the splash led to.
            System.out.println("Torch started: " + TorchApplication.instance.getClass().getSimpleName()
                    + ", SplashActivity -> " + activity.getClass().getSimpleName());
            System.out.println("Title: " + titleOf(activity));
            print(activity.findViewById(android.R.id.content), "  ");
        } finally {
            backend.stop();
        }
    }

    private static String titleOf(Activity activity) {
        // An AppCompat activity's title is read from its support action bar when it has one;
        // otherwise the activity's own title is used.
        if (activity instanceof android.support.v7.app.AppCompatActivity) {
            android.support.v7.app.ActionBar bar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                return String.valueOf(bar.getTitle());
            }
        }
        return String.valueOf(activity.getTitle());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree, so only what a user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so they print with their text and hint.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Resources.NotFoundException e) {
                    // a view id made at run time
                }
            }
            line.append(": \"").append(textView.getText()).append('"');
            if (textView.getHint() != null) {
                line.append(" (hint \"").append(textView.getHint()).append("\")");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so every line has the same indent whatever
                // its depth.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
