/*
 * Drives the Versy app under Robolectric the way the phone and other apps would. It covers
 * launching from the launcher, reading shown texts, and feeding in a location, a push,
 * notification taps, shares, a gallery pick and video playback. Every step that starts an activity
 * builds it with setup() and visible(), then idles for 500 ms so posted work and worker-thread
 * answers land before the caller looks. idle is the shared pump: it runs the main looper several
 * times with real sleeps in between, then advances the looper clock.
 */
package com.pritanix.versyplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritanix.versyplus.activities.SplashActivity;
import com.pritanix.versyplus.google.gcm.GcmMessageListenerService;
import com.pritanix.versyplus.location.LocationHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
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
        // setup() runs the activity through create, start, postCreate, resume and visible.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Polls for up to 30 seconds of looper time, one second per round. The splash may wait on
        // a timer or on a network answer before moving on.
        for (int second = 0; second < 30 && next == null; second++) {
            idle(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity started no activity");
        }
        // The started intent names only a class, so it is loaded by name. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(nextClass, next).setup().visible().get();
        idle(Duration.ofMillis(500));
        return activity;
    }

    /** Runs what the main looper has, letting answers from other threads arrive, then moves its clock on. */
    public static void idle(Duration time) throws InterruptedException {
        // Ten rounds of idle plus a 20 ms sleep give worker threads about 200 ms of real time to
        // post results. Each round runs whatever has arrived so far.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Then moves the looper clock on by time and runs delayed messages due within it.
        // Duration.ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The texts of the shown text views under the given one, a line each: class, id, text and hint. */
    public static List<String> texts(View view) {
        List<String> lines = new ArrayList<String>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // A view that is not VISIBLE is skipped together with its whole subtree, since its
        // children are not shown either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as EditText and Button count too, each labelled with its own class name.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
            // Views without an id get no " #name" part. Ids made at run time have no resource
            // entry, and their lookup throws.
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Resources.NotFoundException e) {
                    // a view id made at run time
                }
            }
            // For example: EditText #email: "" (hint "Email").
            line.append(": \"").append(textView.getText()).append('"');
            if (textView.getHint() != null) {
                line.append(" (hint \"").append(textView.getHint()).append("\")");
            }
            lines.add(line.toString());
        }
        // A group is walked after its own line, so lines follow the depth-first layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /** The phone's position, as the fused location provider hands it to the app on connecting. */
    public static void locate(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy is in metres. The provider name "fused" only labels the location.
        location.setAccuracy(10);
        // Set directly on the LocationHelper singleton, with no location client involved.
        LocationHelper.getInstance().setLocation(location);
    }

    /** A push from the app's GCM sender, as Play Services hands it to the app's listener service. */
    public static void push(Bundle data) {
        // setupService creates the service and runs onCreate. The message then goes straight to
        // onMessageReceived, with the sender id taken from the app's own resources.
        Robolectric.setupService(GcmMessageListenerService.class)
                .onMessageReceived(RuntimeEnvironment.getApplication().getString(R.string.gcm_sender_id), data);
    }

    /** Taps the shown notification of the id: the system starts the activity its content intent names. */
    public static Activity tapNotification(int id) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with that id is posted.
        Notification notification = shadowOf(manager).getNotification(id);
        if (notification == null) {
            throw new AssertionError("no notification " + id);
        }
        // Robolectric's PendingIntent shadow keeps the intent the PendingIntent was built from,
        // and the activity is built from that intent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        idle(Duration.ofMillis(500));
        return activity;
    }

    /** An app installed on the phone that takes plain text sent to it (ACTION_SEND). */
    public static void installTextReceiver(String packageName, String label) {
        // Fills only what a chooser or resolver reads: package, activity name and a fixed label.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        // Registered for ACTION_SEND with type text/plain, so resolving such an intent returns
        // this entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /**
     * A picture in the phone's gallery: a PNG in DCIM, the media provider that knows its file and
     * type, and a gallery app that answers image picks. Returns the picture's content URI.
     */
    public static Uri galleryPicture(String name) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        final File file = new File(dcim, name + ".png");
        // Creates DCIM before writing, since the directory may not exist yet.
        dcim.mkdirs();
        // A 64×48 solid blue bitmap. PNG is lossless, so the quality argument 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers a provider for the media authority that answers every query with the same
        // single row. Any URI under that authority therefore resolves to this file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return "image/png"; }
            // Callers must pass a projection, because its length sizes the row.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The data column gets the file path, the MIME type column "image/png" and the
                    // media type column MEDIA_TYPE_IMAGE. Every other column is null.
                    row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? file.getPath()
                            : MediaStore.MediaColumns.MIME_TYPE.equals(projection[i]) ? "image/png"
                            : MediaStore.Files.FileColumns.MEDIA_TYPE.equals(projection[i]) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : null;
                }
                cursor.addRow(row);
                return cursor;
            }
            // Writes do nothing: insert returns null, and delete and update report zero rows.
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
        IntentFilter picks = new IntentFilter(Intent.ACTION_PICK);
        picks.addCategory(Intent.CATEGORY_DEFAULT);
        picks.addDataType("image/*");
        // The activity is registered before the filter is attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, picks);
        // The id 1 is never checked, since the provider answers every URI alike.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
    }

    /** The gallery app's answer to the pick the activity asked for: the picture of the URI. */
    public static void pickFromGallery(Activity activity, Uri picture) {
        // Consumes the next started intent, which must be the pick. Any other started activity, or
        // none, fails here.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        if (pick == null || !Intent.ACTION_PICK.equals(pick.getAction())) {
            throw new AssertionError("no gallery pick started but " + pick);
        }
        // Delivers RESULT_OK with the picture URI as data to onActivityResult, under the request
        // code the pick was started with.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The phone's media player: every video it is given plays for the given time. */
    public static void playsVideos(final int durationMillis) {
        // Every data source reports durationMillis as its length, with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** The phone's compositor: each shown video view under the given one gets its surface, as on screen. */
    public static void showVideoSurfaces(View view) {
        // Only a shown TextureView gets a surface. The app's listener, which must be set, receives
        // a new SurfaceTexture and the view's laid-out size.
        if (view instanceof TextureView && view.isShown()) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        }
        // Recurses depth-first through groups. For a view that is not a group, the loop ends at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showVideoSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Another app shares with ACTION_SEND: the activity whose filter takes the intent is started with it and built. */
    public static Activity receiveShare(Intent send) throws Exception {
        // MATCH_DEFAULT_ONLY keeps only activities whose filter has CATEGORY_DEFAULT, as
        // startActivity requires.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null) {
            throw new AssertionError("no activity takes " + send);
        }
        // Makes the intent explicit, as a resolved intent would be when the system delivers it.
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // Loaded by the resolved activity name, so that class must be on this app's class path.
        Class<? extends Activity> targetClass = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(targetClass, send).setup().visible().get();
        idle(Duration.ofMillis(500));
        return activity;
    }
}
