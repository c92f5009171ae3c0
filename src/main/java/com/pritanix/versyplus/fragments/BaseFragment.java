/*
 * Gives every fragment a set of shared helpers. They reach the toolbar of the hosting
 * MainActivity, check the connectivity singleton, show a no-network toast or snackbar, and hide
 * the soft keyboard. Subclasses override scrollToHead, handledBackPress and
 * getFragmentClassIdentifier. The defaults do nothing, report the back press as not consumed, and
 * return this base class's tag.
 */
package com.pritanix.versyplus.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;

/**
 * Base of every Versy fragment: reaches the shared toolbar of MainActivity, answers the network
 * state and shows the no-network messages. By default it handles no back press and has nothing
 * to scroll.
 */
public abstract class BaseFragment extends Fragment implements IBaseFragmentIdentifier, IOnBackPressedListener {

    public static final String CLASS_TAG = "BaseFragment";

    /**
     * Only MainActivity has the shared toolbar, so a fragment hosted by any other activity gets
     * null.
     */
    public IToolBarListener getToolBarListener() {
        IToolBarListener toolBarListener = null;
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            toolBarListener = ((MainActivity) activity).getToolBarHelper();
        }
        return toolBarListener;
    }

    /**
     * Asks the shared NetworkConnectivityManager instance on every call, so the answer reflects
     * the state at that moment.
     */
    public boolean isNetworkAvailable() {
        return NetworkConnectivityManager.getInstance().isNetworkAvailable();
    }

    /**
     * The toast is built from the given view's context, or the activity's when there is no view.
     */
    public void displayNoNetworkToast(View view) {
        Context context = view != null ? view.getContext() : getActivity();
        // Inflated with a null parent, the same way as the activities' no-network toast.
        View layout = LayoutInflater.from(context).inflate(R.layout.no_network_toast, null);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Snackbar.make needs a view to find a parent for the bar, so view must not be null here,
     * unlike in displayNoNetworkToast.
     */
    public void displayNoNetworkSnackBar(View view) {
        Snackbar.make(view, getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show();
    }

    protected void hideKeyboard() {
        // Needs an attached fragment, as getActivity() is dereferenced; with no focused view there
        // is no window token and nothing is hidden.
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * List fragments override this to return to the head of their list.
     */
    public void scrollToHead() {
    }

    @Override
    public boolean handledBackPress() {
        // Returning false reports that this fragment did not consume the back press.
        return false;
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }
}
