/*
 * Drives every sign-in path from one screen whose ViewFlipper pages are picked by the PAGE_
 * constants. Button handlers read the form fields, start a task on a manager taken from
 * ServiceManager and show the progress overlay; a task that refuses to start ends in
 * onRequestNotStarted instead. Results come back through static listener classes that hold the
 * activity weakly. Each result either flips to the confirm page, reports an error through
 * onRequestFailed, or calls onSignedIn to leave the screen. The address typed for sign up or log
 * in stays in mConfirmEmailAddress so that the later confirm step can send it with the code.
 */
package com.pritanix.versyplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.android.gms.common.ConnectionResult;
import com.lanleria.torch.api.User;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.user.identity.IdentityListener;
import com.pritanix.versyplus.common.type.user.identity.IdentityManager;
import com.pritanix.versyplus.common.type.user.registration.RegistrationListener;
import com.pritanix.versyplus.common.type.user.registration.RegistrationManager;
import com.pritanix.versyplus.common.type.user.registration.ResetPasswordListener;
import com.pritanix.versyplus.common.type.user.registration.ResetPasswordManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.GoogleAuthHelper;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.network.api.ServerResponseUtils.ServerValidationErrorType;
import com.pritanix.versyplus.service.ServiceManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.swagger.client.model.IUserPrivate;

import java.lang.ref.WeakReference;

/**
 * Signs the user in: e-mail sign up (then confirmed with the code the server e-mails), e-mail log in,
 * password reset, Google and Twitter. The registration and identity tasks store the user; a new
 * user then picks communities, a returning one waits for their communities before the stream.
 */
public class SignInActivity extends BaseAppCompatActivity implements GoogleAuthHelper.GoogleLoginListener {

    /**
     * Indexes of the ViewFlipper's children, passed straight to setDisplayedChild, so their order
     * must match the order of the pages in activity_sign_in.
     */
    private static final int PAGE_START = 0;
    private static final int PAGE_SIGN_UP = 1;
    private static final int PAGE_LOG_IN = 2;
    private static final int PAGE_CONFIRM_EMAIL = 3;
    private static final int PAGE_RESET_PASSWORD = 4;

    /**
     * Field initializers run top to bottom, so serviceManager is set before the four managers
     * below read from it.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private RegistrationManager registrationManager = serviceManager.getRegistrationManager();
    private ResetPasswordManager resetPasswordManager = serviceManager.getResetPasswordManager();
    private IdentityManager identityManager = serviceManager.getIdentityManager();
    private UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();

    /**
     * These views stay null when onCreate returns early for an already signed-in user, which is
     * why onBackPressed checks mViewFlipper.
     */
    private ViewFlipper mViewFlipper;
    /**
     * Progress overlay, shown by startRequest and onGetIdTokenStart; it is hidden on every error,
     * on reaching the confirm page and after a reset request.
     */
    private RelativeLayout mDownloadingLayout;
    private EditText mSignUpName;
    private EditText mSignUpEmail;
    private EditText mSignUpPassword;
    private EditText mLogInEmail;
    private EditText mLogInPassword;
    private EditText mConfirmCode;
    private EditText mResetEmail;
    private EditText mResetCode;
    private EditText mResetPassword;

    /**
     * The address whose confirmation code is awaited.
     */
    private String mConfirmEmailAddress;

    private GoogleAuthHelper mGoogleAuthHelper;
    private TwitterAuthClient mTwitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A signed-in user is only sent here by SplashActivity while following too few
        // communities, so they go straight on to picking them.
        if (UserHelper.getInstance().isUserAuthenticated()) {
            // Returns before setContentView, so none of the view fields or auth clients below get
            // set up on this path.
            nextActivity();
            return;
        }

        setContentView(R.layout.activity_sign_in);

        mViewFlipper = (ViewFlipper) findViewById(R.id.sign_in_flipper);
        mDownloadingLayout = (RelativeLayout) findViewById(R.id.download_layout_root);
        mSignUpName = (EditText) findViewById(R.id.sign_up_name);
        mSignUpEmail = (EditText) findViewById(R.id.sign_up_email);
        mSignUpPassword = (EditText) findViewById(R.id.sign_up_password);
        mLogInEmail = (EditText) findViewById(R.id.log_in_email);
        mLogInPassword = (EditText) findViewById(R.id.log_in_password);
        mConfirmCode = (EditText) findViewById(R.id.confirm_email_code);
        mResetEmail = (EditText) findViewById(R.id.reset_email);
        mResetCode = (EditText) findViewById(R.id.reset_code);
        mResetPassword = (EditText) findViewById(R.id.reset_new_password);

        // The activity is passed both as the context and as the GoogleLoginListener whose
        // callbacks below receive the outcome.
        mGoogleAuthHelper = new GoogleAuthHelper(this, this);
        mTwitterAuthClient = new TwitterAuthClient();

        // These three buttons only flip to their page; the request itself is made by that page's
        // own button below.
        findViewById(R.id.sign_up_email_button).setOnClickListener(new ShowPageListenerImpl(PAGE_SIGN_UP));
        findViewById(R.id.log_in_email_button).setOnClickListener(new ShowPageListenerImpl(PAGE_LOG_IN));
        findViewById(R.id.forgot_password_button).setOnClickListener(new ShowPageListenerImpl(PAGE_RESET_PASSWORD));

        findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared again when the resolution screen is cancelled or the login
                // fails.
                mGoogleAuthHelper.setGoogleLoginClicked(true);
                mGoogleAuthHelper.connect();
            }
        });

        findViewById(R.id.twitter_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No overlay is shown yet; it appears only after Twitter returns a session and
                // TwitterCallbackImpl starts the server request.
                mTwitterAuthClient.authorize(SignInActivity.this, new TwitterCallbackImpl(SignInActivity.this));
            }
        });

        findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the request so that the confirm page, which follows a successful
                // sign up, sends the code for this address. Email and name are trimmed, but the
                // password goes through exactly as typed.
                mConfirmEmailAddress = mSignUpEmail.getText().toString().trim();
                try {
                    // isSignUp is true, so a successful registration leads to the confirm page
                    // rather than signing in.
                    startRequest(registrationManager.requestAndConfirmEmail(new RegistrationListenerImpl(SignInActivity.this, true),
                            mConfirmEmailAddress, mSignUpPassword.getText().toString(), mSignUpName.getText().toString().trim(),
                            getVersyLiteId()));
                } catch (Exception e) {
                    onRequestNotStarted(e);
                }
            }
        });

        findViewById(R.id.log_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also kept for a log in, because an unconfirmed account is sent to the confirm
                // page and needs the same address there.
                mConfirmEmailAddress = mLogInEmail.getText().toString().trim();
                try {
                    startRequest(registrationManager.loginEmail(new RegistrationListenerImpl(SignInActivity.this, false),
                            mConfirmEmailAddress, mLogInPassword.getText().toString()));
                } catch (Exception e) {
                    onRequestNotStarted(e);
                }
            }
        });

        findViewById(R.id.confirm_email_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Passes isSignUp false, so once the code is accepted onUserRegistered signs
                    // the user in as an e-mail registration, new or returning as the server
                    // reports.
                    startRequest(registrationManager.confirmEmail(new RegistrationListenerImpl(SignInActivity.this, false),
                            mConfirmEmailAddress, mConfirmCode.getText().toString().trim()));
                } catch (Exception e) {
                    onRequestNotStarted(e);
                }
            }
        });

        findViewById(R.id.reset_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On success the user stays on this page with a message, then enters the
                    // e-mailed code and a new password here.
                    startRequest(resetPasswordManager.requestResetPassword(new ResetPasswordListenerImpl(SignInActivity.this),
                            mResetEmail.getText().toString().trim()));
                } catch (Exception e) {
                    onRequestNotStarted(e);
                }
            }
        });

        findViewById(R.id.reset_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reuses the address field from the request step; a confirmed reset signs the
                    // user in as a returning e-mail user.
                    startRequest(resetPasswordManager.resetPassword(new ResetPasswordListenerImpl(SignInActivity.this),
                            mResetEmail.getText().toString().trim(), mResetPassword.getText().toString(),
                            mResetCode.getText().toString().trim()));
                } catch (Exception e) {
                    onRequestNotStarted(e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is treated as part of the Twitter login and handed to its client.
        if (requestCode == GoogleAuthHelper.GOOGLE_SIGN_IN_REQ_CODE) {
            // the user has resolved the connection problem, or given up
            if (resultCode == Activity.RESULT_OK) {
                mGoogleAuthHelper.connect();
            } else {
                mGoogleAuthHelper.setGoogleLoginClicked(false);
            }
        } else {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Any inner page goes back to the start page instead of leaving; on the start page, or
        // when the layout was never set, back works as usual.
        if (mViewFlipper != null && mViewFlipper.getDisplayedChild() != PAGE_START) {
            showPage(PAGE_START);
        } else {
            super.onBackPressed();
        }
    }

    /*** GoogleAuthHelper.GoogleLoginListener ***/

    @Override
    public void onLoginSuccess(String personName) {
        // Only logs; the server request starts later, once the ID token arrives in
        // onGetIdTokenFinish.
        L.i("App-Versy", "SignInActivity.onLoginSuccess - personName: " + personName);
    }

    @Override
    public void onLoginFailed(ConnectionResult result) {
        L.w("App-Versy", "SignInActivity.onLoginFailed - result: " + result);
        mGoogleAuthHelper.setGoogleLoginClicked(false);
        // The overlay is left alone because the Google button itself never shows it.
        showMessage(getString(R.string.google_sign_in_failed));
    }

    @Override
    public void onGetIdTokenStart() {
        // The overlay stays up from here through the server request that onGetIdTokenFinish
        // starts.
        mDownloadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetIdTokenError(Exception e) {
        L.e("App-Versy", "SignInActivity.onGetIdTokenError", e);
        // Hidden again because onGetIdTokenStart showed it and no server request follows.
        mDownloadingLayout.setVisibility(View.GONE);
        showMessage(getString(R.string.google_sign_in_failed));
    }

    @Override
    public void onGetIdTokenFinish(String googleIdToken) {
        try {
            // The token goes to the server, and IdentityListenerImpl then signs the user in with
            // isEmailRegistration false.
            startRequest(identityManager.registerGoogleUser(new IdentityListenerImpl(this), googleIdToken, getVersyLiteId()));
        } catch (Exception e) {
            onRequestNotStarted(e);
        }
    }

    /*** PRIVATE Interface ***/

    private void showPage(int page) {
        mViewFlipper.setDisplayedChild(page);
        // Copies the log-in address into the reset field only while the reset field is still
        // empty, so an address already typed there is kept. For example, an empty reset field
        // opens holding whatever the log-in field has.
        if (page == PAGE_RESET_PASSWORD && mResetEmail.length() == 0) {
            mResetEmail.setText(mLogInEmail.getText());
        }
    }

    private void startRequest(AsyncTaskId asyncTaskId) {
        // The task id is only logged, not kept; the outcome arrives through the listener that was
        // passed to the manager call.
        L.d("App-Versy", "SignInActivity.startRequest - asyncTaskId: " + asyncTaskId);
        mDownloadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The tasks refuse to start when a field they need is empty.
     */
    private void onRequestNotStarted(Exception e) {
        L.e("App-Versy", "SignInActivity.onRequestNotStarted", e);
        mDownloadingLayout.setVisibility(View.GONE);
        // An AsyncTaskException is taken to mean a missing field; any other exception is shown as
        // a connection problem.
        if (e instanceof AsyncTaskException) {
            showMessage(getString(R.string.sign_in_fields_required));
        } else {
            showMessage(getString(R.string.server_connection_issue));
        }
    }

    private void onRequestFailed(AsyncTaskError error) {
        mDownloadingLayout.setVisibility(View.GONE);
        // handleServerError returns true when it has dealt with the error itself; only otherwise
        // is a message parsed and shown. The cast assumes every task here reports a
        // VersyAsyncTaskError.
        if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, this)) {
            // The connection-issue text is passed as the fallback message.
            Pair<ServerValidationErrorType, String> parsed = AppServerResponseUtils.parseServerError((VersyAsyncTaskError) error, getString(R.string.server_connection_issue));
            // A rejected confirmation code gets its own message; every other error type shows the
            // parsed text.
            showMessage(parsed.first == ServerValidationErrorType.CONFIRM_REGISTRATION_FAILED ? getString(R.string.confirmation_code_not_accepted) : parsed.second);
        }
    }

    private void showMessage(String message) {
        // Anchored to the root view of activity_sign_in, so this must only run after
        // setContentView.
        Snackbar.make(findViewById(R.id.sign_in_root), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The id of the user of the older app this one replaces, if any, so the server can carry
     * their account over.
     */
    private static String getVersyLiteId() {
        User legacyUser = PreferenceUtils.getLegacyUser();
        // Null when no legacy user is stored; every register call passes the result through
        // unchanged.
        return (legacyUser != null) ? legacyUser.getId() : null;
    }

    private void showConfirmEmailPage() {
        // The overlay is hidden first because reaching this page means the request has finished.
        mDownloadingLayout.setVisibility(View.GONE);
        showPage(PAGE_CONFIRM_EMAIL);
    }

    /**
     * A new user goes on to pick communities; a returning one waits for their communities to be
     * cached.
     */
    private void onSignedIn(boolean isNewUser, boolean isEmailRegistration) {
        // Saved on every path: e-mail sign up, log in and reset pass true, while Google and
        // Twitter pass false.
        PreferenceUtils.setEmailRegistration(isEmailRegistration);

        if (isNewUser) {
            nextActivity();
        } else {
            // The refresh starts before the next screen opens, and the extra sent is false, unlike
            // the true that nextActivity sends.
            userCategoryManager.refreshCurrentUserCategories();

            Intent intent = new Intent(this, InterstitialActivity.class);
            intent.putExtra(VersyConstants.DID_ORIGINATE_FROM_SIGN_IN, false);
            startActivity(intent);
            // finish removes this screen from the back stack, and the transition set right after
            // applies to this switch.
            finish();
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Used both for a new user and for an already signed-in user arriving in onCreate; it opens
     * MainActivity with the sign-in flag true and closes this screen.
     */
    private void nextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(VersyConstants.DID_ORIGINATE_FROM_SIGN_IN, true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * One instance per start-page button, each bound to the page it opens.
     */
    private class ShowPageListenerImpl implements View.OnClickListener {

        private final int page;

        private ShowPageListenerImpl(int page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            showPage(page);
        }
    }

    /**
     * The listeners below hold the activity weakly, so a pending request does not keep it alive.
     */
    private static class RegistrationListenerImpl implements RegistrationListener {

        private final WeakReference<SignInActivity> activityWeakRef;
        /**
         * A sign up is followed by entering the code the server e-mails.
         */
        private final boolean isSignUp;

        private RegistrationListenerImpl(SignInActivity activity, boolean isSignUp) {
            activityWeakRef = new WeakReference<>(activity);
            this.isSignUp = isSignUp;
        }

        @Override
        public void onUserRegistered(AsyncTaskId asyncTaskId, IUserPrivate user, boolean isNewUser) {
            L.i("App-Versy", "SignInActivity.RegistrationListenerImpl.onUserRegistered - user: " + user + ", isNewUser: " + isNewUser);
            SignInActivity activity = activityWeakRef.get();
            // Every callback checks that the activity is still there and not finishing, because
            // the request may complete after the user has left.
            if (activity != null && !activity.isFinishing()) {
                // Trace: a sign up always shows the confirm page, even when isNewUser is true; the
                // later confirm call uses isSignUp false and so reaches onSignedIn.
                if (isSignUp) {
                    activity.showConfirmEmailPage();
                } else {
                    activity.onSignedIn(isNewUser, true);
                }
            }
        }

        @Override
        public void onUserLoggedIn(AsyncTaskId asyncTaskId, IUserPrivate user, boolean needsConfirmation) {
            L.i("App-Versy", "SignInActivity.RegistrationListenerImpl.onUserLoggedIn - user: " + user + ", needsConfirmation: " + needsConfirmation);
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                // An account that still needs its address confirmed goes to the confirm page,
                // where mConfirmEmailAddress already holds the log-in address.
                if (needsConfirmation) {
                    activity.showConfirmEmailPage();
                } else {
                    // A plain log in is always treated as a returning user, so it goes through the
                    // interstitial screen.
                    activity.onSignedIn(false, true);
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "SignInActivity.RegistrationListenerImpl.onError - error: " + error);
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onRequestFailed(error);
            }
        }
    }

    private static class ResetPasswordListenerImpl implements ResetPasswordListener {

        private final WeakReference<SignInActivity> activityWeakRef;

        private ResetPasswordListenerImpl(SignInActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onResetRequested(AsyncTaskId asyncTaskId) {
            L.i("App-Versy", "SignInActivity.ResetPasswordListenerImpl.onResetRequested");
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Only the overlay is cleared; the page stays on reset so that the code and new
                // password can be typed.
                activity.mDownloadingLayout.setVisibility(View.GONE);
                activity.showMessage(activity.getString(R.string.reset_password_requested));
            }
        }

        @Override
        public void onResetConfirmed(AsyncTaskId asyncTaskId, IUserPrivate user, boolean isNewUser) {
            L.i("App-Versy", "SignInActivity.ResetPasswordListenerImpl.onResetConfirmed - user: " + user);
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The isNewUser value from the server is ignored, so a reset always signs in as a
                // returning e-mail user.
                activity.onSignedIn(false, true);
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "SignInActivity.ResetPasswordListenerImpl.onError - error: " + error);
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onRequestFailed(error);
            }
        }
    }

    private static class IdentityListenerImpl implements IdentityListener {

        private final WeakReference<SignInActivity> activityWeakRef;

        private IdentityListenerImpl(SignInActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onUserRegistered(AsyncTaskId asyncTaskId, IUserPrivate user, boolean isNewUser) {
            L.i("App-Versy", "SignInActivity.IdentityListenerImpl.onUserRegistered - user: " + user + ", isNewUser: " + isNewUser);
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Google and Twitter sign-ins are recorded as not being e-mail registrations.
                activity.onSignedIn(isNewUser, false);
            }
        }

        @Override
        public void onGoOffline(AsyncTaskId asyncTaskId) {
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "SignInActivity.IdentityListenerImpl.onError - error: " + error);
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onRequestFailed(error);
            }
        }
    }

    private static class TwitterCallbackImpl extends Callback<TwitterSession> {

        private final WeakReference<SignInActivity> activityWeakRef;

        private TwitterCallbackImpl(SignInActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void success(Result<TwitterSession> result) {
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                // result.data holds the session; its token and secret are sent to the server to
                // register or sign in the Twitter user.
                TwitterAuthToken authToken = result.data.getAuthToken();
                try {
                    // getVersyLiteId is static, so this static callback can call it without going
                    // through the activity.
                    activity.startRequest(activity.identityManager.registerTwitterUser(new IdentityListenerImpl(activity),
                            authToken.token, authToken.secret, getVersyLiteId()));
                } catch (Exception e) {
                    activity.onRequestNotStarted(e);
                }
            }
        }

        @Override
        public void failure(TwitterException exception) {
            L.w("App-Versy", "SignInActivity.TwitterCallbackImpl.failure - " + exception.getMessage());
            SignInActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Nothing to hide here, because the overlay is not shown before Twitter
                // authorization completes.
                activity.showMessage(activity.getString(R.string.twitter_sign_in_failed));
            }
        }
    }
}
