/*
 * Small UI helpers that read resources through the application instance: status bar height,
 * dp-to-pixel conversion, centred toasts, and confirmation dialogs. The dialogs report the chosen
 * button, with a caller-supplied cookie, through a callback. The shorter dialog overloads fill in
 * defaults and delegate to the full one.
 */
package com.lanleria.torch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.ui.listener.DialogResultCallback;
import com.solsavia.chat.R;

public class UiUtils {

	/**
	 * Get the status bar height if it exists otherwise 0
	 * 
	 * @return status bar height
	 */
	public static int getStatusBarHeight() {
		int statusBarHeight = 0;

		Resources resources = TorchApplication.instance.getResources();
		// Looks up the platform's own dimen by name; getIdentifier gives 0 when it is absent,
		// which is why the height then stays 0.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = resources.getDimensionPixelSize(resourceId);
		}

		return statusBarHeight;
	}
	
	/**
	 * Turns a DP value into pixels
	 * 
	 * @param dp - DP value to convert
	 * @return the pixel value of the DP value
	 */
	public static int convertDpToPixels(float dp) {
		Resources resources = TorchApplication.instance.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density, so at 480 dpi a value of 10 dp becomes 10 * 3 = 30
		// pixels; Math.round rounds to the nearest pixel.
		return Math.round(dp * (metrics.densityDpi / 160f));
	}

    /**
     * Generates a toast with the long duration
     *
     * @param context - context
     * @param text - text to show
     * @return - toast
     */
    public static Toast getToast(Context context, String text) {
        return getToast(context, text, false);
    }

    /**
     * Generates a toast, short for debug messages and long otherwise
     *
     * @param context - context
     * @param text - text to show
     * @return - toast
     */
    public static Toast getToast(Context context, String text, boolean formatForDebug) {
        // The toast is only built, not shown; the caller must call show() on it.
        Toast toast =  Toast.makeText(context, text, formatForDebug ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

        // Zero x and y offsets keep the toast exactly on the horizontal centre.
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0 ,0);

        return toast;
    }

    public static void showConfirmationDialog(final Activity sourceActivity, final Object cookie, String msg, final AlertDialog parentAlertDialog,
                                              final DialogResultCallback callback) {
        // Defaults to showing the No button, which also makes the positive label Yes.
        showConfirmationDialog(sourceActivity, cookie, msg, true, parentAlertDialog, callback);
    }

    public static void showConfirmationDialog(final Activity sourceActivity, final Object cookie, String msg, boolean showNegativeButton, final AlertDialog parentAlertDialog,
                                              final DialogResultCallback callback) {
        // Passes a null title, so the dialog has no title text.
        showConfirmationDialog(sourceActivity, cookie, msg, null, showNegativeButton, parentAlertDialog, callback);
    }

	public static void showConfirmationDialog(final Activity sourceActivity, final Object cookie,
											  String title, String msg, boolean showNegativeButton,
											  final AlertDialog parentAlertDialog,
											  final DialogResultCallback callback) {
		// Nothing is shown and no callback fires when the activity is null or finishing.
		if (sourceActivity != null && !sourceActivity.isFinishing()) {

			final AlertDialog alertDialog = (new AlertDialog.Builder(sourceActivity)).create();
			alertDialog.setMessage(msg);
			alertDialog.setTitle(title);
			// The positive label is Yes when a No button accompanies it and OK otherwise; both
			// report EYes.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, sourceActivity.getString(showNegativeButton ? R.string.button_text_yes : R.string.button_text_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (callback != null) {
						callback.dialogResultCallback(cookie, DialogResultCallback.Result.EYes);
					}

					// Only the positive answer also closes the parent dialog; answering No leaves
					// the parent open.
					if (parentAlertDialog != null) {
						parentAlertDialog.dismiss();
					}
				}
			});

			if (showNegativeButton) {
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, sourceActivity.getString(R.string.button_text_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (callback != null) {
							callback.dialogResultCallback(cookie, DialogResultCallback.Result.ENo);
						}

						alertDialog.dismiss();
					}
				});
			}

			alertDialog.show();
		}
	}
}
