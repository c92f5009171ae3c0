/*
 * Application subclass whose onCreate performs process-wide setup: it publishes itself and the
 * ServiceLocator through static fields, starts the command scheduler on a background thread, sets
 * up crash reporting and Fiksu tracking, registers broadcast receivers and a contacts observer,
 * and finally subscribes to app events. Contact changes, earlier failed imports and GCM
 * registration-id updates all become commands queued on CommandScheduler.INSTANCE.
 */
package com.lanleria.torch;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.lanleria.torch.command.app.contact.AddressBookSyncCommandApi;
import com.lanleria.torch.command.app.contact.AndroidContactDbImportCommand;
import com.lanleria.torch.command.app.contact.AndroidContactUploadCommandApi;
import com.lanleria.torch.command.app.gcm.UpdateGcmRegistrationIdCommandApi;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.AppEventReceiver;
import com.lanleria.torch.core.receiver.AlarmReceiver;
import com.lanleria.torch.core.receiver.NetworkConnectivityReceiver;
import com.lanleria.torch.core.receiver.ScreenStateChangeReceiver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.CrashUtils;
import com.lanleria.torch.util.CrashlyticsUtils;
import com.lanleria.torch.util.L;

import java.util.Date;

/**
 * Main application
 */
public class TorchApplication extends Application {
    public static TorchApplication instance;
    public static ServiceLocator serviceLocator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: Endpoint's Environment reads TorchApplication.instance to load strings
        // and metadata, and fails if it is still null.
        instance = this;

        // Touching INSTANCE runs the ServiceLocator constructor here on the main thread, creating
        // the database helper and DAOs before any command is queued.
        serviceLocator = ServiceLocator.INSTANCE;

        initialiseCommandThreads();

        setUpCrashlytics();

        FiksuTrackingManager.initialize(this);
        L.d(this, "Initialising Fiksu", true);

        registerReceivers();
        registerContentObserver();

        AppEventReceiver.registerObserver(observer);
    }

    private void initialiseCommandThreads() {
        // The posted task runs on its own HandlerThread so onCreate does not wait for it; init
        // runs before retryFailedCommands, so commands are added only after init has returned.
        final HandlerThread initThread = new HandlerThread("InitThread");
        initThread.start();

        Handler handler = new Handler(initThread.getLooper());
        handler.post(new Runnable() {
            public void run() {
                L.d(TorchApplication.this, "Initialising command scheduler");
                CommandScheduler.INSTANCE.init();
                retryFailedCommands();
                L.d(TorchApplication.this, "Command scheduler initialised");
            }
        });
    }

    private void setUpCrashlytics() {
        CrashlyticsUtils.start(this);
        CrashlyticsUtils.setUserInformation();
        CrashUtils.handleCrash(Thread.currentThread());
    }




    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(new ScreenStateChangeReceiver(), filter);
        registerReceiver(new NetworkConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new AlarmReceiver(), new IntentFilter("com.lanleria.torch.ALARM"));
        // Screen on/off broadcasts reach only receivers registered at runtime, which is why
        // registerReceiver is used; the last two receivers listen for the app's own ALARM and
        // APP_EVENT actions.
        registerReceiver(new AppEventReceiver(), new IntentFilter("com.lanleria.torch.APP_EVENT"));
    }

    private void registerContentObserver() {
        L.d(this, "Registering content observer");

        ContentObserver mContactsObserver = new ContentObserver(null) {
            @Override
            public boolean deliverSelfNotifications() {
                return false;
            }

            @Override
            public void onChange(boolean selfChange) {
                // Routes the one-argument callback into the two-argument one so both delivery
                // paths share the same checks.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (!selfChange && Preference.ApiRegistrationId.get() != null) {
                    long currentTime = new Date().getTime();
                    // The stored time is a 5-second quiet window: a change at t=1000 ms schedules
                    // an import and saves 6000, one at t=4000 is ignored because 6000 < 4000 is
                    // false, and one at t=7000 schedules again. The window is persisted, so it
                    // also applies across restarts.
                    if (Preference.AndroidContactUpdateTime.get(0L) < currentTime) {
                        L.d(this, "IMPORT - Contact changed, schedule AndroidContactDbImportCommand");
                        CommandScheduler.INSTANCE.add(this, new AndroidContactDbImportCommand());

                        // Ignore further contact changes for the next 5 seconds
                        Preference.AndroidContactUpdateTime.save(currentTime + 5000L);
                    }
                }
            }
        };

        // notifyForDescendants is true, so changes to any URI below the contacts URI also reach
        // the observer.
        getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI,
                true,
                mContactsObserver
        );
    }

    /**
     * Runs on InitThread at every start: the upload is queued only when the failure flag is set,
     * and the address book sync is queued after it regardless.
     */
    private void retryFailedCommands() {
        // Retry previous failed import if necessary
        boolean isAndroidContactImportFailed = Preference.AndroidContactImportFailed.get(false);
        if (isAndroidContactImportFailed == true) {
            L.d(this, "IMPORT - Previous import failed, schedule AndroidContactUploadCommandApi");
            CommandScheduler.INSTANCE.add(this, new AndroidContactUploadCommandApi());
        }

        // Do full address book sync
        CommandScheduler.INSTANCE.add(this, new AddressBookSyncCommandApi(true));
    }

    /**
     * Created together with the object, so it already exists when onCreate registers it; only
     * EGcmRegistrationIdUpdate is acted on and every other event is ignored.
     */
    private AppEventObserver observer = new AppEventObserver() {
        @Override
        public void handleEvent(AppEvent event, Bundle bundle) {
            switch (event) {
                case EGcmRegistrationIdUpdate:
                    CommandScheduler.INSTANCE.add(this, new UpdateGcmRegistrationIdCommandApi());
                    break;
            }
        }
    };
}
