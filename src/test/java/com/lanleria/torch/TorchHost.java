/*
 * Plays the phone and the user around the app under Robolectric. Tests call preparePhone before
 * launch or register, drive screens with until, find, row and the input helpers, and finish with
 * stop. Static state spans the tests of one process: launched holds the last activity launch
 * started, and uninstall clears preferences and tables because the app's singletons keep them.
 * until is the shared waiting loop: it idles the main looper in 200 ms steps and fires the app's
 * alarms, while the real sleeps inside idle let the app's command threads make progress. settle
 * relies on those threads being named after CommandType values.
 */
package com.lanleria.torch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.lanleria.torch.api.User;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.registration.ConfirmRegistrationCommandApi;
import com.lanleria.torch.command.app.registration.RegisterUserCommandApi;
import com.lanleria.torch.core.AppManager;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.data.db.dao.BaseDao;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.activity.SplashActivity;
import com.lanleria.torch.util.MsisdnUtils;
import com.lanleria.torch.util.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stub.myriad.MyriadBackend;

/**
 * The host's part in starting Torch under Robolectric, as a phone would do it: a SIM (country GB,
 * operator 234 10), Google Play services installed, a network, the app started from its launcher,
 * the main looper idled with its timers let run, and the activity the app starts next built.
 */
public final class TorchHost {

    private TorchHost() {
    }

    /**
     * Gives the phone a SIM, Play services, a network, mounted external storage and memory, as any
     * phone Torch runs on has.
     */
    public static void preparePhone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setSimCountryIso("gb");
        shadowOf(telephonyManager).setSimOperator("23410");

        installPlayServices();

        // a network: connectivity is a sticky broadcast, handed to the app's receiver at once
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // an SD card, and 512 MB of free memory that ActivityManager reports
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 << 20 is 536,870,912 bytes (512 MiB) free, out of 1 << 30, 1 GiB, in all.
        memory.availMem = 512L << 20;
        memory.totalMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Installs Play services and the Play Store on the phone, signed with Google's certificate (the
     * one the client library checks them against); Versy's tests take this part of a phone too.
     */
    public static void installPlayServices() throws Exception {
        // Both packages get the same signature and the library's own required version code, so its
        // version check sees a current install.
        Signature google = new Signature(googleCertificate());
        for (String packageName : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static byte[] googleCertificate() throws Exception {
        // Reads the static array field zzbg of the library class zzd and takes its first element;
        // a library whose class lacks these throws ClassNotFoundException or NoSuchFieldException
        // here.
        Field certificates = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        certificates.setAccessible(true);
        Object first = Array.get(certificates.get(null), 0);
        // getBytesWrapped returns an IObjectWrapper, and ObjectWrapper.unwrap yields the
        // certificate bytes inside it.
        Method wrapped = first.getClass().getMethod("getBytesWrapped");
        wrapped.setAccessible(true);
        return (byte[]) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) wrapped.invoke(first));
    }

    /** The activity the last launch started; a test leaves it running. */
    private static ActivityController<? extends Activity> launched;

    /** Starts the launcher activity and lets it run until it starts the next one. */
    public static Activity launch() throws Exception {
        // the app's screens from an earlier test are closed, as on a phone between runs (they hold
        // the first-use fragments, which the app keeps for the process)
        if (launched != null) {
            // The earlier activity goes through pause, stop and destroy in lifecycle order before
            // a new splash starts.
            launched.pause().stop().destroy();
            launched = null;
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Activity splash = splashController.get();
        Intent next = null;
        // Up to 30 rounds of one second of looper time each, so the splash has 30 seconds to start
        // its next screen; each round also sleeps about 200 ms of real time inside idle.
        for (int second = 0; second < 30 && next == null; second++) {
            idle(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity started no activity");
        }
        // the splash has finished itself, and the system takes it down
        splashController.pause().stop().destroy();
        // The next activity is built from the class the intent names and is given that intent, as
        // the system would deliver it.
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        launched = Robolectric.buildActivity(nextClass, next).setup().visible();
        // Half a second of looper time lets the new screen run what it posted while starting.
        idle(Duration.ofMillis(500));
        return launched.get();
    }

    /** Runs what the main looper has, moving the clock on by the given time. */
    public static void idle(Duration time) throws InterruptedException {
        // Ten rounds of running queued tasks, with 20 ms real sleeps between them, let the app's
        // own threads post results that the next round runs. Only then is the clock moved on by
        // time, running the delayed tasks that fall due.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * The phone's address book as its contacts provider serves it (name, number, name, number...),
     * each a contact with one mobile number; observers of the contacts are told it changed.
     */
    public static void addressBook(final String... namesAndNumbers) {
        // Every query to the contacts authority, whatever its Uri, is answered from the
        // namesAndNumbers captured here.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // Only selectionArgs[0] is used, compared with the number; a null selectionArgs
                // returns every contact, and the selection string is ignored.
                for (int i = 0; i < namesAndNumbers.length; i += 2) {
                    String number = namesAndNumbers[i + 1];
                    if (selectionArgs == null || number.equals(selectionArgs[0])) {
                        Map<String, Object> contact = new HashMap<>();
                        // The number doubles as the lookup key, so each number is its own contact.
                        contact.put(ContactsContract.Contacts.LOOKUP_KEY, number);
                        contact.put(ContactsContract.Contacts.DISPLAY_NAME, namesAndNumbers[i]);
                        contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
                        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
                        contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        // Columns follow the requested projection; one the map does not hold comes
                        // back null.
                        Object[] row = new Object[projection.length];
                        for (int column = 0; column < projection.length; column++) {
                            row[column] = contact.get(projection[column]);
                        }
                        cursor.addRow(row);
                    }
                }
                return cursor;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });
        // the app's preferences outlive the test: a change that an earlier test made is none of this phone's
        Preference.AndroidContactUpdateTime.drop();
        // Notifying the contacts Uri makes the app's observers query again, now against this
        // provider.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** Registers the number as the first-use screens do, with the code the stand-in texted; the user the app then holds. */
    public static User register(MyriadBackend backend, String msisdn) throws Exception {
        // The number is saved under region GB, matching the SIM from preparePhone.
        MsisdnUtils.saveMsisdn("GB", msisdn);
        // The backend is passed to CommandScheduler.add with each command, so the app's own code
        // performs the registration calls, not this helper.
        CommandScheduler.INSTANCE.add(backend, new RegisterUserCommandApi(null));
        until("no code texted to " + msisdn, () -> backend.textedCode(msisdn) != null);
        // Confirmation is queued only once the code exists, since the command is built with it.
        CommandScheduler.INSTANCE.add(backend, new ConfirmRegistrationCommandApi(null, backend.textedCode(msisdn)));
        // Registration counts as done once the app has stored the user in its preferences, and
        // that stored user is returned.
        until("not registered", () -> Preference.User.get() != null);
        return Preference.User.get();
    }

    /**
     * Lets time pass until the condition holds, for 30 s at most: the main looper runs and the
     * alarms that the app sets go off (the app's commands run on their own threads).
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before any waiting, so a true one returns at once. Otherwise
        // each of up to 150 rounds moves the looper on 200 ms and fires alarms, 150 × 200 ms = 30
        // s, and the 151st false check throws with the given message. Exceptions from the
        // condition pass straight out.
        for (int i = 0; !Boolean.TRUE.equals(condition.call()); i++) {
            if (i == 150) {
                throw new AssertionError(what);
            }
            idle(Duration.ofMillis(200));
            fireAlarms();
        }
    }

    /** The texts shown under the view, a line each; none while the view is not there yet. */
    public static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        // A null view gives "", so callers may pass a findViewById result before the view exists;
        // an invisible view hides its children too.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The shown view with this text, or a line of it, under the view; or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text is split into lines and one must equal text exactly, e.g. "Ann\nOwn" is found
        // by "Own" but not by "Ow". The search is depth-first and returns the first match in child
        // order; view must not be null.
        if (view instanceof TextView && Arrays.asList(((TextView) view).getText().toString().split("\n")).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of all the list's rows, shown or scrolled off. */
    public static String listed(ListView list) {
        StringBuilder texts = new StringBuilder();
        // getView with no view to reuse builds a fresh row for each position, so rows scrolled off
        // screen are read too.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            texts.append(shown(list.getAdapter().getView(position, null, list)));
        }
        return texts.toString();
    }

    /** Scrolls the list to its row that shows the text, as a user would, and returns that row. */
    public static View row(final ListView list, final String text) throws Exception {
        final View[] row = new View[1];
        until("no row \"" + text + "\"", () -> {
            // Each attempt scans the adapter from the top and stops at the first row holding the
            // text once that row is on screen.
            for (int position = 0; position < list.getAdapter().getCount() && row[0] == null; position++) {
                if (find(list.getAdapter().getView(position, null, list), text) != null) {
                    list.setSelection(position);
                    idle(Duration.ofMillis(100));
                    // List children cover only the visible rows, so the child index is the
                    // position minus the first visible one, e.g. position 12 with row 9 first
                    // shown is child 3. If the row is not there yet, row stays null and until
                    // tries again.
                    View shown = list.getChildAt(position - list.getFirstVisiblePosition());
                    row[0] = shown != null && find(shown, text) != null ? shown : null;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Removes what the app keeps, its preferences and database rows, as uninstalling it would: its
     * singletons outlive a test here.
     */
    public static void uninstall() throws SQLException {
        // Every Preference value is dropped, including ones a test set through the app.
        for (Preference preference : Preference.values()) {
            preference.drop();
        }
        for (BaseDao<?, ?> dao : ServiceLocator.INSTANCE.getDaos()) {
            // A delete builder with no conditions removes every row of its table.
            dao.deleteBuilder().delete();
        }
    }

    /**
     * Ends a test against the stand-in: the user's registration is dropped, the stand-in stopped and
     * the app's command threads let run out their calls to it (settle).
     */
    public static void stop(MyriadBackend backend) throws Exception {
        // The registration is reset while the backend still runs, and settle comes after stop, so
        // commands still calling out finish before the next test starts its backend.
        UserUtils.resetRegistration();
        backend.stop();
        settle();
    }

    /**
     * Lets the app's command threads run out what they were given, such as the address book sync
     * that the app starts with. Those threads outlive the test here, and one still at work after
     * Robolectric has taken the test down dies, for the rest of the run; every Torch test that
     * starts the app ends with this.
     */
    public static void settle() throws Exception {
        // Two passes: the 300 ms idle after a quiet pass may hand the threads new work, which the
        // second pass waits out.
        for (int quiet = 0; quiet < 2; quiet++) {
            until("the app's commands still run", () -> {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    for (CommandType type : CommandType.values()) {
                        // Threads are matched by a CommandType value's name plus " thread". A
                        // matched thread counts as busy unless it is WAITING, so one in
                        // TIMED_WAITING or blocked on a lock holds up the wait.
                        if (thread.getName().equals(type + " thread") && thread.getState() != Thread.State.WAITING) {
                            return false;
                        }
                    }
                }
                return true;
            });
            idle(Duration.ofMillis(300));
        }
    }

    /** An SMS arriving, as the radio hands it to the apps: a GSM deliver PDU with the 7-bit text in SMS_RECEIVED. */
    public static void receiveSms(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no service centre, SMS-DELIVER, from +12345, protocol 0, 7-bit alphabet, time stamp
        pdu.write(new byte[]{0, 4, 5, (byte) 0x91, 0x21, 0x43, (byte) 0xF5, 0, 0, 0x51, 1, 1, 0x21, 0x43, 0x65, 0});
        // its first byte is the length in septets
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        // The pdus array holds a single PDU, so the text arrives as a one-part message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
    }

    /** Lets the alarms that the app has set go off. */
    public static void fireAlarms() throws Exception {
        // The app's AlarmManager is read from AppManager's private field alarmManager on its
        // INSTANCE, and each alarm scheduled there is fired once per call.
        Field field = AppManager.class.getDeclaredField("alarmManager");
        field.setAccessible(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) field.get(AppManager.INSTANCE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
    }

    /** A JPEG photo, as a camera or the gallery holds one. */
    public static byte[] photo() throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A new BufferedImage is all black; TYPE_INT_RGB has no alpha channel, which suits
        // ImageIO's JPEG writer.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** The user picks the photo in the gallery that the activity opened: the media provider serves it, the picker hands back its Uri. */
    public static void pickPhoto(Activity activity, byte[] jpeg) {
        // The content Uri is served through the shadow resolver, so the app reads the given bytes
        // when it opens it; the ByteArrayInputStream can be read through only once.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        // The activity must already have started the picker for a result; otherwise the lookup
        // yields null and this line throws NullPointerException.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
