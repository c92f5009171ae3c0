/*
 * Static helpers that place and size an AlertDialog next to a view, share text through a chooser,
 * check and normalize web addresses, and open a URL in a viewer app.
 */
package com.pritanix.versyplus.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;

public class MenuUtils {

    public static final int sURL_LINKID = 1;
    public static final int sHASHTAG_LINKID = 2;

    /**
     * Example: an image at window position (300, 500) with size 48x48 gives x 252 and y 452 under
     * top gravity. The dialog width then becomes three quarters of the screen width before
     * showing.
     */
    public static void itemOnPositionScreen(ImageView image, AlertDialog ad, View v) {
        // Show the dialog box at the same position as the imageView button pressed, and deal with transformation
        // of pixels.
        int[] location = new int[2];
        image.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int height = image.getHeight();
        int width = image.getWidth();

        WindowManager.LayoutParams wmlp = ad.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        wmlp.x = x - width;
        wmlp.y = y - height;

        ad.getWindow().setAttributes(wmlp);
        wmlp.x = wmlp.x / 2;

        DisplayMetrics displaymetrics = v.getResources()
                .getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        double doubleWidth = 0.75 * screenWidth;
        int intWidth = (int) doubleWidth;

        // For a 1080-pixel-wide screen, 0.75 * 1080 = 810.0, which the cast truncates to 810.
        ad.getWindow().setLayout(intWidth,
                WindowManager.LayoutParams.WRAP_CONTENT);

        ad.show();
    }

    public static void launchIntent(Context context, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser title comes from a string resource; this startActivity call has no
        // try/catch.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_with_heading)));
    }


    public static boolean isWebsite(String website) {
        // The whole string must match the pattern, not just part of it.
        if (Patterns.WEB_URL.matcher(website).matches()) {
            return true;
        }
        return false;
    }

    public static String addHttpToLink(String website) {
        if (!(website.startsWith("https://") || website.startsWith("http://")))
            website = "http://" + website;
        return website;
    }

    public static void launchURLIntent(Context context, String value) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The value is parsed as given; a bare host with no scheme is not normalized here.
        i.setData(Uri.parse(value));
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            L.e("App-Versy", "MenuUtils.launchURLIntent - no activity found for: " + value, e);
        }
    }
}
