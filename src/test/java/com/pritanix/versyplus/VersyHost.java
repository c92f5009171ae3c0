package com.pritanix.versyplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritanix.versyplus.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in starting Versy under Robolectric: the app started from its launcher, the main
 * looper run with its timers let go, the activity the app starts next built, and what its views
 * show read back.
 */
public final class VersyHost {

    private VersyHost() {
    }

    /** Starts the launcher activity and lets it run until it starts the next one, which is built. */
    public static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        for (int second = 0; second < 30 && next == null; second++) {
            idle(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity started no activity");
        }
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(nextClass, next).setup().visible().get();
        idle(Duration.ofMillis(500));
        return activity;
    }

    /** Runs what the main looper has, letting answers from other threads arrive, then moves its clock on. */
    public static void idle(Duration time) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The texts of the shown text views under the given one, a line each: class, id, text and hint. */
    public static List<String> texts(View view) {
        List<String> lines = new ArrayList<String>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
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
            lines.add(line.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /** The phone's media player: every video it is given plays for the given time. */
    public static void playsVideos(final int durationMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** The phone's compositor: each shown video view under the given one gets its surface, as on screen. */
    public static void showVideoSurfaces(View view) {
        if (view instanceof TextureView && view.isShown()) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showVideoSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Another app shares with ACTION_SEND: the activity whose filter takes the intent is started with it and built. */
    public static Activity receiveShare(Intent send) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null) {
            throw new AssertionError("no activity takes " + send);
        }
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Class<? extends Activity> targetClass = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(targetClass, send).setup().visible().get();
        idle(Duration.ofMillis(500));
        return activity;
    }

    /** A picture in the phone's media store, as another app shares it: its content URI. */
    public static Uri sharedPicture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY).picture = file;
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    /** The phone's media store, holding one PNG picture. */
    public static class PictureStore extends ContentProvider {
        File picture;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? picture.getPath()
                        : MediaStore.MediaColumns.MIME_TYPE.equals(projection[i]) ? "image/png"
                        : MediaStore.Files.FileColumns.MEDIA_TYPE.equals(projection[i]) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : null;
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
