/*
 * Shared base for the app's fragments that ties each one to an event observer and a single
 * progress dialog. A subclass supplies its observer through initialiseEventObserver, called in
 * onAttach; onResume registers it with AppEventReceiver and records the fragment class as current,
 * and onPause reverses both. The dialog and action-bar helpers check that the fragment is still
 * added and not detached before touching the activity, and dialog and toast work is posted to the
 * activity's UI thread. On view teardown the stored root view's drawables are unbound.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.AppEventReceiver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.activity.BaseActionBarActivity;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.UiUtils;

public abstract class BaseFragment extends Fragment implements AppEventObserver.EmptyObserverListener {

    /**
     * Fetched once from the application instance when the class loads and shared by every fragment
     * for hiding the keyboard.
     */
    private static final InputMethodManager inputMethodManager = (InputMethodManager) TorchApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);

    /**
     * Null until onAttach; subclasses add commands to it, and when it holds none it calls back
     * onObserverEmpty.
     */
    protected UserTriggeredEventObserver observer;
    private View rootView;
    /**
     * One dialog per fragment, created lazily by showDialog and reused afterwards, even after
     * being dismissed.
     */
    protected ProgressDialog mProgressDialog;

    BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must happen before onResume and onPause, which both dereference observer.
        observer = initialiseEventObserver(activity);
        observer.setEmptyListener(this);
    }

    // Declare the UserTriggeredEventObserver subclass here
    protected abstract UserTriggeredEventObserver initialiseEventObserver(Activity activity);

    protected void setTitle(String title) {
        // Does nothing when the fragment is not attached to a BaseActionBarActivity.
        if (isAdded() && !isDetached() && getActivity() instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
            activity.setTitle(title);
        }
    }

    protected void setIcon(Drawable drawable) {
        if (isAdded() && !isDetached() && getActivity() instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
            activity.setIcon(drawable);
        }
    }

    protected ActionBar getActionBar() {
        ActionBar actionBar = null;
        // Returns null unless attached to a BaseActionBarActivity, so callers must check the
        // result.
        if (isAdded() && !isDetached() && getActivity() instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
            actionBar = activity.getSupportActionBar();
        }
        return actionBar;
    }

    protected void hideActionBar() {
        if (isAdded() && !isDetached() && getActivity() instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
            activity.hideActionBar();
        }
    }

    @Override
    public void onPause() {
        // Cleared on pause so the saved current fragment names one only while it is resumed.
        Preference.CurrentFragment.save(null);
        dismissDialog();
        // Stops events arriving while paused; onResume registers the same observer again.
        AppEventReceiver.unregisterObserver(observer);
        super.onPause();
    }

    @Override
    public void onResume() {
        Preference.CurrentFragment.save(getClass());
        dismissDialog();
        AppEventReceiver.registerObserver(observer);
        // With no pending command, onObserverEmpty runs straight away so a dialog left over from
        // an earlier command is dismissed.
        if (!observer.hasCommands()) onObserverEmpty();
        super.onResume();
    }

    protected void showDialog(final String message) {
        final FragmentActivity activity = getActivity();
        // Returns silently when there is no live activity to own the dialog.
        if (null == activity || isDetached() || !isAdded() || activity.isFinishing()) {
            return;
        }

        // The first call creates and shows the dialog; later calls only replace its message before
        // showing it again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(activity, null, message, true, false);
        } else {
            mProgressDialog.setMessage(message);
        }

        // The dialog is created non-cancellable and then made cancellable, so the user can back
        // out of it.
        mProgressDialog.setCancelable(true);

        // Exceptions from show() are swallowed, so a failed show leaves no dialog and no error.
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            // swallow this exception
        }
    }

    protected void showMessageAndDismissDialog(final String message) {
        dismissDialog();
        final FragmentActivity activity = getActivity();
        if (null == activity || !isAdded() || isDetached())
            return;

        // The toast is posted to the UI thread, so this can be called from an event handler on
        // another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.getToast(activity, message).show();
            }
        });
    }

    protected void dismissDialog() {
        final FragmentActivity activity = getActivity();
        if (mProgressDialog != null && activity != null && isAdded() && !isDetached()) {
            // Dismissal is posted to the UI thread and any exception is swallowed; the dialog
            // object is kept for reuse by showDialog.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        // swallow this exception
                    }
                }

            });
        }
    }

    @Override
    public void onObserverEmpty() {
        // Acts only when a dialog is actually showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            L.d(this, "Dismissing stray dialog on observer empty");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
    }

    protected void runOnUiThread(final Runnable action) {
        final Activity activity = getActivity();
        if (null != activity) {
            // Actions are dropped, not queued, when there is no activity or the fragment is no
            // longer attached.
            if (isAdded() && !isDetached()) {
                activity.runOnUiThread(action);
            }
        }
    }

    protected void hideSoftKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();
            // The window token comes from the focused view, so nothing happens when no view has
            // focus.
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // Skipped when rootView is null, i.e. when this class's onCreateView did not supply a
            // view.
            unbindDrawables(rootView);
        }
        ApplicationUtils.gc();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Walks the tree depth-first, clearing each background drawable's callback so it no longer
     * refers to its view.
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are visited before removeAllViews, since the loop reads getChildCount on
            // every pass.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
