/*
 * Runs Google sign-in through a GoogleApiClient and then fetches an OAuth token for the signed-in
 * account. The constructor builds the client with the Plus API and a login scope, routing both
 * connection callbacks back to this object. connect() starts the asynchronous connection. On
 * success the listener gets the account name, and a background task fetches the token, reporting
 * start, error or finish. On failure, a resolution screen is launched or the listener is told only
 * if setGoogleLoginClicked(true) was called first. The mGoogleLoginClicked flag is shared state
 * that onConnected clears.
 */
package com.pritanix.versyplus.misc;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.pritanix.versyplus.common.log.L;

/**
 * Helper class to manage Google authentication flow.
 */
public class GoogleAuthHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startResolutionForResult, so the hosting activity receives the
     * resolution screen's result under this code.
     */
    public static final int GOOGLE_SIGN_IN_REQ_CODE = 1001;

    /**
     * Login callbacks come from the client callbacks. Token callbacks follow the order start, then
     * either error or finish, all delivered on the main thread.
     */
    public interface GoogleLoginListener {
        void onLoginSuccess(String personName);
        void onLoginFailed(ConnectionResult result);

        void onGetIdTokenStart();
        void onGetIdTokenError(Exception e);
        void onGetIdTokenFinish(String googleIdToken);
    }

    private Activity activity;
    private GoogleLoginListener listener;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Gates onConnectionFailed. It starts false, is set from outside through
     * setGoogleLoginClicked, and is reset to false in onConnected.
     */
    private boolean mGoogleLoginClicked = false;

    public GoogleAuthHelper(Activity activity, GoogleLoginListener listener) {
        this.activity = activity;
        this.listener = listener;

        // Building the client does not connect it; nothing happens until connect() is called.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                .build();
    }

    /**
     * Connect to Google services
     */
    public void connect() {
        Log.d("App-Versy", "GoogleAuthHelper.connect");

        // Returns at once; the outcome arrives later as onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    /**
     * Google client API connection callback
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Cleared so that a later failure, such as one after a suspension reconnect, does not open
        // resolution UI unless the flag is set again.
        mGoogleLoginClicked = false;

        Log.d("App-Versy", "GoogleAuthHelper.onConnected - bundle: " + bundle);

        // We've resolved any connection errors.  mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.

        String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

        L.i("App-Versy", "GoogleAuthHelper.onConnected - logged in, accountName: " + accountName);

        // Success is reported before the token exists; the token arrives later through the
        // onGetIdToken callbacks.
        listener.onLoginSuccess(accountName);

        // get id token
        Account account = new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // A fresh task is built on every connection because an AsyncTask instance can be executed
        // only once.
        GetIdTokenTask gun = new GetIdTokenTask(account);
        gun.execute();
    }

    /**
     * Google client API connection callback
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("App-Versy", "GoogleAuthHelper.onConnectionSuspended - cause: " + cause);

        // Reconnects immediately, whatever the suspension cause.
        mGoogleApiClient.connect();
    }

    /**
     * Google client API connection callback
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("App-Versy", "GoogleAuthHelper.onConnectionFailed - connectionResult: " + connectionResult);

        // With the flag false, a failure is only logged and the listener hears nothing.
        if (mGoogleLoginClicked) {
            if (connectionResult.hasResolution()) {
                // The user clicked the sign-in button already. Start to resolve
                // connection errors. Wait until onConnected() to dismiss the
                // connection dialog.
                try {
                    // The result of the Google resolution screen comes back to the activity under
                    // GOOGLE_SIGN_IN_REQ_CODE.
                    connectionResult.startResolutionForResult(activity, GOOGLE_SIGN_IN_REQ_CODE);
                } catch (IntentSender.SendIntentException e) {
                    L.e("App-Versy", "GoogleAuthHelper.onConnectionFailed - an error occurred", e);
                    // Retrying the connection may lead back into onConnectionFailed, which tries
                    // resolution again while the flag is still set.
                    mGoogleApiClient.connect();
                }
            } else {
                L.e("App-Versy", "GoogleAuthHelper.onConnectionFailed - couldn't resolve connection result, login failed");

                listener.onLoginFailed(connectionResult);
            }
        }
    }

    /**
     * Fetches the token off the main thread because GoogleAuthUtil.getToken blocks.
     */
    private class GetIdTokenTask extends AsyncTask<Void, Void, String> {

        private Account account;

        private GetIdTokenTask(Account account) {
            this.account = account;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            L.d("App-Versy", "GoogleAuthHelper.GetIdTokenTask.onPreExecute");

            // onPreExecute runs on the UI thread before the background work starts.
            listener.onGetIdTokenStart();
        }

        @Override
        protected String doInBackground(Void... params) {
            String token = null;
            String scope = "oauth2:https://www.googleapis.com/auth/plus.me";

            L.i("App-Versy", "GoogleAuthHelper.GetIdTokenTask.doInBackground - getting token for scope: " + scope);

            try {
                // On any exception, token stays null and that null is what onPostExecute receives.
                token = GoogleAuthUtil.getToken(activity, account, scope);
            } catch (final Exception e) {
                L.e("App-Versy", "GoogleAuthHelper.GetIdTokenTask.doInBackground - an error occurred getting token", e);

                // doInBackground runs on a worker thread, so the error callback is posted to the
                // main looper to reach the listener on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetIdTokenError(e);
                    }
                });
            }

            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            L.i("App-Versy", "GoogleAuthHelper.GetIdTokenTask.onPostExecute");

            // A null token means the error, if any, was already posted, so the listener gets
            // onGetIdTokenError but never onGetIdTokenFinish.
            if (token == null) {
                // something went wrong with the token
                L.e("App-Versy", "GoogleAuthHelper.GetIdTokenTask.onPostExecute - token is null, do nothing");
            } else {
                listener.onGetIdTokenFinish(token);
            }
        }
    }

    /**
     * Called to indicate that the activity should take into account the fact
     * that the Google login button was clicked.
     *
     * This sets an internal flag so that the decision can later be made
     * to resolve any connection issues that may arise.
     */
    public void setGoogleLoginClicked(boolean googleLoginClicked) {
        // Must be set to true before a failed connection arrives for that failure to be resolved
        // or reported.
        mGoogleLoginClicked = googleLoginClicked;
    }

}
