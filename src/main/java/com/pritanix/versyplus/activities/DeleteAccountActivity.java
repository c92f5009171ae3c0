/*
 * Screen with a single delete button: a click checks the network, shows a progress layout and
 * calls UsersManager.deleteMe with a listener. The listener holds the activity only weakly, so the
 * request can finish after the screen is gone. On success it resets ServiceManager and opens
 * SignInActivity in a new, cleared task; on error it hides the progress layout and reports the
 * failure. Both managers are taken from the ServiceManager singleton when the activity object is
 * constructed.
 */
package com.pritanix.versyplus.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.users.UsersListener;
import com.pritanix.versyplus.common.type.user.users.UsersManager;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserPrivate;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Deletes the signed-in user's account on the server, then signs out and returns to the sign in
 * screen.
 */
public class DeleteAccountActivity extends BaseAppCompatActivity {

    /**
     * Progress overlay, shown while the delete request runs and hidden again on failure; on
     * success the activity finishes instead.
     */
    private RelativeLayout mDownloadingLayout;

    private ServiceManager serviceManager = ServiceManager.getInstance();
    /**
     * Read at construction from the ServiceManager held in the field above; field initialisers run
     * in order, so that field must come first.
     */
    private UsersManager usersManager = serviceManager.getUsersManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        Toolbar tb = (Toolbar) findViewById(R.id.delete_account_tool_bar);
        setSupportActionBar(tb);
        // getSupportActionBar is non-null only after setSupportActionBar, so these calls must come
        // after the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDownloadingLayout = (RelativeLayout) findViewById(R.id.download_layout_root);

        Button deleteButton = (Button) findViewById(R.id.delete_account_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view anchors the snackbar if starting the request throws.
                deleteAccount(v);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow takes the same path as the back key, so both play the slide-out
                // animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the exit uses these left-to-right animations instead of the
        // default ones.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void deleteAccount(View v) {
        // Checked first so that the progress overlay never appears when the request cannot start.
        if (!isNetworkAvailable()) {
            displayNoNetworkToast();
            return;
        }
        try {
            // Shown before the call so it is visible even if the listener is called back at once;
            // the catch below hides it again.
            mDownloadingLayout.setVisibility(View.VISIBLE);
            // The returned id is only logged and not stored, so this request is never cancelled
            // from this screen.
            AsyncTaskId asyncTaskId = usersManager.deleteMe(new UsersListenerImpl(this));
            L.d("App-Versy", "DeleteAccountActivity.deleteAccount - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            // Handles failures that happen while starting the request; errors after it has started
            // arrive through onError instead.
            L.e("App-Versy", "DeleteAccountActivity.deleteAccount - unable to delete account", e);
            mDownloadingLayout.setVisibility(View.GONE);
            Snackbar.make(v, getString(R.string.delete_account_failed), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Signs out as logging out does: all user data is cleared and the task starts again from the
     * sign in screen.
     */
    private void signOut() {
        // The reset runs before the sign in screen starts, so the ordering matters.
        serviceManager.reset();

        Intent intent = new Intent(this, SignInActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity of the old task, so pressing
        // back on sign in cannot return to the deleted account's screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Ends this activity right away; CLEAR_TASK would also remove it.
        finish();
    }

    /**
     * A static nested class holds no implicit reference to the activity, which matters because the
     * callback may arrive after the activity is destroyed.
     */
    private static class UsersListenerImpl implements UsersListener {

        private final WeakReference<DeleteAccountActivity> activityWeakRef;
        /**
         * The application context outlives the activity, so it can still start the sign in screen
         * once the activity is gone.
         */
        private final Context appContext;

        private UsersListenerImpl(DeleteAccountActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
            appContext = activity.getApplicationContext();
        }

        @Override
        public void onDeleteMe(AsyncTaskId asyncTaskId) {
            L.i("App-Versy", "DeleteAccountActivity.UsersListenerImpl.onDeleteMe - asyncTaskId: " + asyncTaskId);

            DeleteAccountActivity activity = activityWeakRef.get();
            // A collected or finishing activity can't be used, so the else branch repeats
            // signOut's steps through the singleton and the application context.
            if (activity != null && !activity.isFinishing()) {
                activity.signOut();
            } else {
                ServiceManager.getInstance().reset();
                // NEW_TASK is required here because the activity is started from an application
                // context rather than from an activity.
                Intent intent = new Intent(appContext, SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(intent);
            }
        }

        /**
         * Unused by this screen, which starts only deleteMe, so these callbacks are left empty.
         */
        @Override
        public void onUpdateMe(AsyncTaskId asyncTaskId, IUserPrivate user) {
        }

        @Override
        public void onBatchLookupUsers(AsyncTaskId asyncTaskId, Map<String, IFeedUser> users) {
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "DeleteAccountActivity.UsersListenerImpl.onError - error: " + error);

            DeleteAccountActivity activity = activityWeakRef.get();
            // With the screen gone there is nothing to update, so the error is only logged.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.mDownloadingLayout.setVisibility(View.GONE);
            // The cast requires the error to be a VersyAsyncTaskError, otherwise
            // ClassCastException; when handleServerError returns false, the generic failure
            // snackbar is shown instead.
            if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, activity)) {
                Snackbar.make(activity.findViewById(R.id.delete_account_root), activity.getString(R.string.delete_account_failed), Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
