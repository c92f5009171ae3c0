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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.lanleria.torch.api.User;
import com.lanleria.torch.command.app.registration.ConfirmRegistrationCommandApi;
import com.lanleria.torch.command.app.registration.RegisterUserCommandApi;
import com.lanleria.torch.core.AppManager;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.activity.SplashActivity;
import com.lanleria.torch.util.MsisdnUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

        // Play services and the Play Store, signed with Google's certificate (the one the client
        // library checks them against)
        Signature google = new Signature(googleCertificate());
        for (String packageName : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.enabled = true;
            shadowOf(context.getPackageManager()).installPackage(info);
        }

        // a network: connectivity is a sticky broadcast, handed to the app's receiver at once
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // an SD card, and 512 MB of free memory that ActivityManager reports
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        memory.totalMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static byte[] googleCertificate() throws Exception {
        Field certificates = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        certificates.setAccessible(true);
        Object first = Array.get(certificates.get(null), 0);
        Method wrapped = first.getClass().getMethod("getBytesWrapped");
        wrapped.setAccessible(true);
        return (byte[]) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) wrapped.invoke(first));
    }

    /**
     * Starts the launcher activity and lets it run until it starts the next one. The activities
     * of an earlier launch are ended first, as a phone runs the app once.
     */
    public static Activity launch() throws Exception {
        for (ActivityController<? extends Activity> controller : launched) {
            controller.close();
        }
        launched.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = launched(Robolectric.buildActivity(SplashActivity.class, launcher)).setup().get();
        Intent next = null;
        for (int second = 0; second < 30 && next == null; second++) {
            idle(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity started no activity");
        }
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = launched(Robolectric.buildActivity(nextClass, next)).setup().visible().get();
        idle(Duration.ofMillis(500));
        return activity;
    }

    /** Runs what the main looper has, moving the clock on by the given time. */
    public static void idle(Duration time) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Lets time pass until the condition holds, for 30 s at most: the main looper runs and the
     * alarms that the app sets go off (the app's commands run on their own threads).
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; !Boolean.TRUE.equals(condition.call()); i++) {
            if (i == 150) {
                throw new AssertionError(what);
            }
            idle(Duration.ofMillis(200));
            fireAlarms();
        }
    }

    /** The texts of the shown views under the view. */
    public static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Registers the number as the first-use screens do, with the code the stand-in texted; the user the app then holds. */
    public static User register(MyriadBackend backend, String msisdn) throws Exception {
        MsisdnUtils.saveMsisdn("GB", msisdn);
        CommandScheduler.INSTANCE.add(TorchHost.class, new RegisterUserCommandApi(null));
        until("no code texted to " + msisdn, () -> backend.textedCode(msisdn) != null);
        CommandScheduler.INSTANCE.add(TorchHost.class, new ConfirmRegistrationCommandApi(null, backend.textedCode(msisdn)));
        until("not registered", () -> Preference.User.get() != null);
        return Preference.User.get();
    }

    /** An SMS arriving, as the radio hands it to the apps: a GSM deliver PDU with the 7-bit text in SMS_RECEIVED. */
    public static void receiveSms(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no service centre, SMS-DELIVER, from +12345, protocol 0, 7-bit alphabet, time stamp
        pdu.write(new byte[]{0, 4, 5, (byte) 0x91, 0x21, 0x43, (byte) 0xF5, 0, 0, 0x51, 1, 1, 0x21, 0x43, 0x65, 0});
        // its first byte is the length in septets
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
    }

    /** Lets the alarms that the app has set go off. */
    public static void fireAlarms() throws Exception {
        Field field = AppManager.class.getDeclaredField("alarmManager");
        field.setAccessible(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) field.get(AppManager.INSTANCE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
    }

    /**
     * Stops the stand-in, and lets the app's command threads end what the stop cut short (a held
     * poll) while Robolectric still stands: they outlive the test, and one that ends later dies.
     */
    public static void stop(MyriadBackend backend) throws InterruptedException {
        backend.stop();
        for (int i = 0; i < 5; i++) {
            idle(Duration.ofMillis(200));
        }
    }

    /**
     * The user's contacts come into the phone's address book (names and numbers in turn, one
     * mobile number a contact): the contacts provider serves them and tells of the change.
     */
    public static void addressBook(String... namesAndNumbers) {
        PhoneBook.entries = namesAndNumbers;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // the app's preferences outlive the test: a change that an earlier test made is none of this phone's
        Preference.AndroidContactUpdateTime.drop();
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** The contacts provider's phone rows (a contact's lookup key is its number). */
    public static class PhoneBook extends ContentProvider {
        static String[] entries = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < entries.length; i += 2) {
                if (selectionArgs == null || selectionArgs[0].equals(entries[i + 1])) {
                    Object[] row = new Object[projection.length];
                    for (int column = 0; column < projection.length; column++) {
                        switch (projection[column]) {
                            case Phone.DISPLAY_NAME: row[column] = entries[i]; break;
                            case Phone.HAS_PHONE_NUMBER: row[column] = 1; break;
                            case Phone.TYPE: row[column] = Phone.TYPE_MOBILE; break;
                            case Phone.LOOKUP_KEY: case Phone.NUMBER: row[column] = entries[i + 1]; break;
                            default: break;
                        }
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A JPEG photo, as a camera or the gallery holds one. */
    public static byte[] photo() throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** The user picks the photo in the gallery that the activity opened: the media provider serves it, the picker hands back its Uri. */
    public static void pickPhoto(Activity activity, byte[] jpeg) {
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The activities that the last launch built. */
    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    private static <T extends Activity> ActivityController<T> launched(ActivityController<T> controller) {
        launched.add(controller);
        return controller;
    }
}
