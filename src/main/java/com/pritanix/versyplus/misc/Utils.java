/*
 * Groups static helpers the screens call directly; apart from the weak reference to the gate
 * dialog on screen they keep no state. Typefaces go through FontCache, the text helpers shape
 * names, counts and dates for display, and the media helpers query the content resolver for a
 * pick's path or mime type and for the newest gallery items. The dialog helpers share one layout
 * through createDialog and one sign-out path through signOut, which resets ServiceManager and
 * restarts at SignInActivity. The input checks return a localized message from the application
 * instance, or null when the input passes.
 */
package com.pritanix.versyplus.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.SignInActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.usertagging.UserTaggingTextWatcher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: fonts, text formatting, keyboard and toasts, media from the
 * device gallery, and the dialogs for signing out and for the server's gates (forced upgrade,
 * maintenance, inactive account).
 */
public class Utils {

    /**
     * Asset paths, used by FontCache both to load and as cache keys.
     */
    private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";

    /**
     * The gate dialog on screen, if any. Every failing request reports the same gate, so a second
     * dialog is not stacked over the first.
     */
    private static WeakReference<Dialog> versyDialogWeakRef = new WeakReference<Dialog>(null);

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private Utils() { /* empty */ }

    /**
     * Null when the font asset cannot be read.
     */
    public static Typeface RobotoRegular(Context context) {
        return FontCache.getTypeface(context, ROBOTO_REGULAR);
    }

    public static Typeface RobotoMediumTypeFace(Context context) {
        return FontCache.getTypeface(context, ROBOTO_MEDIUM);
    }

    /**
     * Upper-cases the first letter of every word and leaves the rest as it is, so "new york" gives
     * "New York" and "NBA news" stays "NBA News". Null and empty text are returned unchanged.
     */
    public static String capitalizeEachWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder stringBuilder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char character : text.toCharArray()) {
            // startOfWord is true for the first character and after any whitespace, tabs and
            // newlines included; punctuation starts no word, so "o'neil" gives "O'neil".
            stringBuilder.append(startOfWord ? Character.toUpperCase(character) : character);
            startOfWord = Character.isWhitespace(character);
        }
        return stringBuilder.toString();
    }

    /**
     * Shortens text longer than maxChars at the last space within the limit and adds an ellipsis,
     * for example ("Alexandra Montgomery-Smith", 20) gives "Alexandra…". A single word longer
     * than the limit is cut at the limit.
     */
    public static String setWordCutOffPoint(String text, int maxChars) {
        // Text of exactly maxChars characters is kept whole.
        if (text == null || text.length() <= maxChars) {
            return text;
        }
        String cut = text.substring(0, maxChars);
        // A space at index 0 is not used, so the cut stays at the limit rather than shrinking to
        // nothing.
        int lastSpace = cut.lastIndexOf(' ');
        if (lastSpace > 0) {
            cut = cut.substring(0, lastSpace);
        }
        // For example ("New York City", 9): the cut is "New York ", the last space is at 8, giving
        // "New York" and then "New York…".
        return cut.trim() + "\u2026";
    }

    /**
     * Counts as people read them, cut (not rounded) to one decimal: 999, 1.2K, 15K, 3.4M. Null
     * reads as 0.
     */
    public static String getHumanReadableFromLong(Long count) {
        long value = count == null ? 0 : count;
        if (value < 1000) {
            return String.valueOf(value);
        }
        boolean millions = value >= 1000000;
        // Dividing by 100 (or 100000) and flooring drops the extra digits: 1250 gives 12, so 1.2K;
        // 999999 gives 9999, so 999.9K; 3456789 gives 34, so 3.4M.
        double shortValue = Math.floor(value / (millions ? 100000d : 100d)) / 10;
        // Locale.US keeps the decimal point, which the ".0" check below depends on.
        String number = String.format(Locale.US, "%.1f", shortValue);
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + (millions ? "M" : "K");
    }

    /**
     * "5 min. ago" style within the last week, the date after that.
     */
    public static String getPostingDate(Date date, Context context) {
        // date must not be null; a future date also takes the relative branch, since the
        // difference is negative.
        long now = System.currentTimeMillis();
        long time = date.getTime();
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            // The minimum resolution of a minute means seconds are never shown.
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * The text of a post or reply as it is sent: the placeholder characters that stand in for the
     * spaces of mentioned names (UserTaggingTextWatcher.sHiddenChar) become spaces again. The
     * length is unchanged, so the positions of the mentions still match.
     */
    public static String getPostTextWithoutHiddenChars(Editable text) {
        return text.toString().replace(UserTaggingTextWatcher.sHiddenChar, ' ');
    }

    /**
     * Returns the error message to show, or null when the address is fine.
     */
    public static String emailCheck(String email) {
        // Whitespace-only counts as missing; the pattern is matched on the trimmed text, so
        // leading or trailing spaces pass.
        if (email == null || email.trim().length() == 0) {
            return VersyApplication.instance.getString(R.string.email_address_is_required);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return VersyApplication.instance.getString(R.string.invalid_email_error);
        }
        return null;
    }

    /**
     * Returns the error message to show, or null when the name is fine.
     */
    public static String nameCheck(String name) {
        if (name == null || name.trim().length() == 0) {
            return VersyApplication.instance.getString(R.string.name_required);
        }
        return null;
    }

    public static void displayToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any view of the window works, since only its window token is used.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setImageBackground(Context context, ImageView imageView, int drawableResId) {
        // Sets the view's background, not its image content.
        imageView.setBackground(ContextCompat.getDrawable(context, drawableResId));
    }

    /**
     * The type the content resolver gives a content uri, or the type of the file's extension, such
     * as "image/jpeg" for ".../camera_pic_1.jpg". Null when it cannot be told.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        // Content uris ask their provider; any other scheme, file or none, falls back to the
        // path's extension.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String path = uri.getPath();
            // Lower-cased with Locale.US, so "IMG.JPG" is looked up as "jpg". A path whose last
            // dot is in a folder name, such as "/my.dir/file", gives "dir/file" and so no type.
            int dot = path == null ? -1 : path.lastIndexOf('.');
            if (dot != -1) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        L.d("App-Versy", "Utils.getMimeType - uri: " + uri + ", mimeType: " + mimeType);
        return mimeType;
    }

    /**
     * The file path behind a gallery pick: a file uri, a media store uri, or (from KitKat on) a
     * document of the media provider. Null when no path can be found.
     */
    public static String getPathFromContentUri(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        // Other document providers and plain content uris are queried as they are for the DATA
        // column.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id is "<type>:<media store id>", for example "image:42".
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            // Any type but "video", audio included, is looked up in the images table.
            contentUri = "video".equals(typeAndId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.MediaColumns._ID + " = ?";
            selectionArgs = new String[] { typeAndId[1] };
        }

        String path = null;
        Cursor cursor = null;
        try {
            // Only DATA is requested, so column 0 below is the path; only the first row is read.
            cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            L.e("App-Versy", "Utils.getPathFromContentUri - an error occurred, uri: " + uri, e);
        } finally {
            // Closed in finally, so it is released when the query throws too.
            if (cursor != null) {
                cursor.close();
            }
        }
        L.d("App-Versy", "Utils.getPathFromContentUri - uri: " + uri + ", path: " + path);
        return path;
    }

    /**
     * The device's latest images, newest first, at most limit of them, for the gallery grid; with
     * includeVideos the videos too, and with includeGifs the GIF images too. Each item has its mime
     * type, path and uri, and a video its duration as well.
     */
    public static List<UploadMedia> retrieveGalleryMedia(Context context, int limit, boolean includeVideos, boolean includeGifs) {
        List<UploadMedia> galleryMedia = new ArrayList<UploadMedia>();

        List<String> selectionArgs = new ArrayList<String>();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
        selectionArgs.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        if (includeVideos) {
            // With videos and without GIFs the filter becomes "(media_type = ? OR media_type = ?)
            // AND mime_type != ?" with the image type, video type and "image/gif"; the parentheses
            // make the GIF exclusion apply to both types.
            selection = "(" + selection + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)";
            selectionArgs.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        if (!includeGifs) {
            selection = selection + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " != ?";
            selectionArgs.add("image/gif");
        }
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Video.VideoColumns.DURATION };

        Cursor cursor = null;
        try {
            // Newest first by DATE_ADDED, so stopping at limit keeps the latest items.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                    selection, selectionArgs.toArray(new String[selectionArgs.size()]),
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            // Rows skipped for a missing path or type do not count toward limit.
            while (cursor != null && cursor.moveToNext() && galleryMedia.size() < limit) {
                String path = cursor.getString(0);
                String mimeType = cursor.getString(1);
                if (path == null || mimeType == null) {
                    continue;
                }
                // A file uri built from the path, shared by the image and video branches.
                String uri = Uri.fromFile(new File(path)).toString();

                UploadMedia uploadMedia = new UploadMedia();
                uploadMedia.setMimeType(mimeType);
                uploadMedia.setFileName(new File(path).getName());
                // Column 2 is MEDIA_TYPE and column 3 DURATION, in the order of the projection.
                if (cursor.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    long durationMillis = cursor.getLong(3);
                    uploadMedia.setVideoPath(path);
                    uploadMedia.setVideoUri(uri);
                    uploadMedia.setMediaDurationMillis(durationMillis);
                    // For example, 95000 ms shows as 1:35.
                    long seconds = durationMillis / 1000;
                    // Durations of an hour or more show as minutes past 60, such as 75:00.
                    uploadMedia.setMediaDurationStr(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
                } else {
                    uploadMedia.setImagePath(path);
                    uploadMedia.setImageUri(uri);
                    // When includeGifs is false the query has already excluded "image/gif", so
                    // this is set only for GIFs that were allowed.
                    uploadMedia.setIsGif(mimeType.contains("gif"));
                }
                galleryMedia.add(uploadMedia);
            }
        } catch (Exception e) {
            L.e("App-Versy", "Utils.retrieveGalleryMedia - an error occurred reading the gallery", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        L.d("App-Versy", "Utils.retrieveGalleryMedia - found: " + galleryMedia.size());
        return galleryMedia;
    }

    /**
     * Asks to confirm, then signs out: everything of the user is wiped (ServiceManager.reset) and
     * the app starts over at the sign-in screen.
     */
    public static void logoutDialog(final Activity activity, final ServiceManager serviceManager) {
        final Dialog dialog = createDialog(activity, R.string.logout_dialog_title, R.string.logout_dialog_message, R.string.logout_dialog_yes);

        TextView negativeTextView = (TextView) dialog.findViewById(R.id.dialog_cancel);
        // The shared layout carries a cancel view that the gate dialogs hide; here it gets its
        // label and closes the dialog.
        negativeTextView.setText(R.string.cancel);
        negativeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before signOut finishes the activity that owns the dialog.
                dialog.dismiss();
                signOut(activity, serviceManager);
            }
        });

        dialog.show();
    }

    /**
     * The dialog for a gate the server reported, by VersyConstants dialog type: a forced upgrade (1)
     * sends the user to the app's store page and closes the screen, maintenance (2) is only told,
     * and a suspended or inactive account (3) is signed out. Only the first of these dialogs is
     * shown while one is on screen.
     */
    public static void versyDialog(final Activity activity, final int dialogType) {
        // The weak reference lets a closed dialog be collected; a collected or dismissed dialog
        // lets the next gate show.
        Dialog shownDialog = versyDialogWeakRef.get();
        if (shownDialog != null && shownDialog.isShowing()) {
            L.d("App-Versy", "Utils.versyDialog - a dialog is already shown, dialogType: " + dialogType);
            return;
        }

        final Dialog dialog;
        switch (dialogType) {
            case VersyConstants.VERSY_FORCE_UPDATE_DIALOG:
                dialog = createDialog(activity, R.string.force_upgrade_title, R.string.force_upgrade_message, R.string.force_upgrade_button);
                break;
            case VersyConstants.VERSY_SERVER_MAINTENCE_DIALOG:
                dialog = createDialog(activity, R.string.server_maintenance_title, R.string.server_maintenance_message, R.string.ok);
                break;
            case VersyConstants.VERSY_ACCOUNT_SUSPENDED_DIALOG:
                dialog = createDialog(activity, R.string.account_suspended_title, R.string.account_suspended_message, R.string.ok);
                break;
            default:
                L.w("App-Versy", "Utils.versyDialog - unknown dialogType: " + dialogType);
                // An unknown type is only logged and nothing is shown.
                return;
        }
        L.w("App-Versy", "Utils.versyDialog - dialogType: " + dialogType);

        // One answer only: the gates cannot be backed out of.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // For maintenance, dismissing is the whole answer.
                if (dialogType == VersyConstants.VERSY_FORCE_UPDATE_DIALOG) {
                    try {
                        // startActivity throws ActivityNotFoundException when nothing handles the
                        // store uri; the screen is closed either way.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        L.w("App-Versy", "Utils.versyDialog - no app store on the device");
                    }
                    activity.finish();
                } else if (dialogType == VersyConstants.VERSY_ACCOUNT_SUSPENDED_DIALOG) {
                    signOut(activity, ServiceManager.getInstance());
                }
            }
        });

        // Stored before show, so a gate raised while this one is on screen is dropped.
        versyDialogWeakRef = new WeakReference<Dialog>(dialog);
        dialog.show();
    }

    /**
     * Built on log_out_dialog, the layout of the app's yes/cancel dialogs.
     */
    private static Dialog createDialog(Activity activity, int titleResId, int messageResId, int positiveResId) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, which the platform requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.log_out_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(titleResId);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(messageResId);
        ((TextView) dialog.findViewById(R.id.dialog_yes)).setText(positiveResId);
        return dialog;
    }

    /**
     * The sign-in screen becomes the only screen, so back does not return into the signed-out app.
     */
    private static void signOut(Activity activity, ServiceManager serviceManager) {
        L.i("App-Versy", "Utils.signOut - signing out...");
        // The user's data is reset before the sign-in screen starts.
        serviceManager.reset();
        Intent intent = new Intent(activity, SignInActivity.class);
        // NEW_TASK accompanies CLEAR_TASK, which the platform needs for the clear to take effect.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
