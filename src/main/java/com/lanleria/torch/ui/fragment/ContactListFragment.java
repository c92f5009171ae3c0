/*
 * Shows one filtered list of contacts, with the filter type passed in through newInstance and kept
 * across recreation in the saved-state bundle. onCreateView picks the layout and index sorter for
 * that filter. onResume builds the adapter once, restores the scroll position saved in shared
 * preferences, and starts a data refresh. refreshListView switches between the list and the empty
 * view as loading finishes. Progress dialogs open for block/unblock commands through the command
 * lifecycle callbacks, and close on recommended-friend events or command errors through the event
 * observer.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.block.BlockCommandApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.helper.SharedPreferenceHelper;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.activity.CustomActionBarActivity;
import com.lanleria.torch.ui.activity.MainActivity;
import com.lanleria.torch.ui.adapter.BaseAsyncAdapter;
import com.lanleria.torch.ui.adapter.contact.ContactsListAdapter;
import com.lanleria.torch.ui.adapter.contact.FavsAndSolsaviaContactAdapter;
import com.lanleria.torch.ui.adapter.contact.RecommendedContactsAdapter;
import com.lanleria.torch.ui.adapter.contact.tag.AddContactViewTag;
import com.lanleria.torch.ui.util.IndexableListView;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

/**
 * A fragment that shows a list of contacts
 */
public class ContactListFragment extends BaseFragment implements AppEventObserver.CommandLifeCycleListener {

    /**
     * The same bundle key is used for constructor arguments and for saved state, so onCreateView
     * can look in either with one key.
     */
    private static final String FILTER_TYPE_EXTRA = "ARG_FILTER_TYPE";
    private static final String PREFERENCE_KEY_EXTRA = "PREFERENCE_KEY_EXTRA";
    /**
     * Set in onCreateView. It decides the layout, whether the sorter is on, which adapter is built
     * and the scroll-position preference key.
     */
    private FriendManager.FilterType filterType;
    private ListView mListView;
    private View emptyView;
    /**
     * Key under which the first visible list position is stored. It includes the filter type, so
     * each filter keeps its own scroll position.
     */
    private String preferenceKey;
    /**
     * Built on the first onResume and reused on later ones, so a list that has already loaded is
     * not rebuilt.
     */
    private ContactsListAdapter mListAdapter;

    /**
     * Stores the filter type as a Serializable argument, which onCreateView reads back first.
     */
    public static ContactListFragment newInstance(FriendManager.FilterType filterType) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putSerializable(FILTER_TYPE_EXTRA, filterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        // Constructor arguments take priority over saved state. Filter type falls back to
        // FavouritesAndSolsavia when neither holds it. getArguments() is assumed non-null, which
        // holds only when the fragment is built through newInstance.
        if (getArguments().containsKey(FILTER_TYPE_EXTRA)) {
            filterType = (FriendManager.FilterType) getArguments().getSerializable(FILTER_TYPE_EXTRA);
        } else if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_TYPE_EXTRA)) {
            filterType = (FriendManager.FilterType) savedInstanceState.getSerializable(FILTER_TYPE_EXTRA);
        } else {
            filterType = FriendManager.FilterType.FavouritesAndSolsavia;
        }
        // Recommended has its own layout; every other filter uses the default contacts layout.
        int layout = R.layout.fragment_contacts_list;
        if (filterType == FriendManager.FilterType.Recommended) {
            layout = R.layout.fragment_contacts_list_more;
        }
        View rootView = inflater.inflate(layout, container, false);
        // Both layouts are expected to hold an IndexableListView under this id, because the casts
        // below depend on it.
        mListView = (ListView) rootView.findViewById(R.id.listview_contacts_list);
        emptyView = rootView.findViewById(R.id.empty_contact_container);
        // The index sorter is turned off for Recommended and on for every other filter.
        if (filterType == FriendManager.FilterType.Recommended) {
            ((IndexableListView) mListView).setSorterEnabled(false);
        } else {
            ((IndexableListView) mListView).setSorterEnabled(true);
        }
        // The empty-state "tap here" prompt is wired only for filters other than Recommended.
        if (filterType != FriendManager.FilterType.Recommended) {
            TextView tapHere = (TextView) rootView.findViewById(R.id.empty_contact_tap_here);
            // The text is built as HTML so that only the first string takes the torch_main colour,
            // followed by the second line in the default colour.
            tapHere.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.torch_main)
                    + "'>" + getResources().getString(R.string.empty_contact_list_tap_here)
                    + "</font> "
                    + getResources().getString(R.string.empty_contact_list_line_2)
            ));
            tapHere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() returns null once the fragment is detached, so a late click
                    // does nothing.
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The contacts mode and first tab are saved as preferences before
                        // MainActivity starts.
                        Preference.MainActivityCurrentMode.save(CustomActionBarActivity.CurrentMode.EModeContacts);
                        Preference.MainActivityCurrentTab.save(0);
                        activity.startActivity(new Intent(activity, MainActivity.class));
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Built from the base key and the filter type. For example, base key K with filter
        // Recommended gives "K_Recommended".
        preferenceKey = "" + Preference.ListViewIndexKeyBase.getKey() + "_" + filterType;
        outState.putSerializable(FILTER_TYPE_EXTRA, filterType);
        if (preferenceKey != null) {
            outState.putString(PREFERENCE_KEY_EXTRA, preferenceKey);
        }
        // mListView is null if the view was never created, so no position is saved then.
        if (mListView != null) {
            int index = mListView.getFirstVisiblePosition();
            SharedPreferenceHelper.INSTANCE.saveValue(preferenceKey, index);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView, so a filter type in saved state replaces the one that
        // onCreateView read from the arguments.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(FILTER_TYPE_EXTRA)) {
                filterType = (FriendManager.FilterType) savedInstanceState.getSerializable(FILTER_TYPE_EXTRA);
            }
            if (savedInstanceState.containsKey(PREFERENCE_KEY_EXTRA)) {
                preferenceKey = savedInstanceState.getString(PREFERENCE_KEY_EXTRA);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created once and reused across later resumes. Only Recommended gets the
        // progress dialog; every other filter uses the favourites/solsavia adapter.
        if (mListAdapter == null) {
            switch (filterType) {
                case Recommended:
                    mListAdapter = new RecommendedContactsAdapter(getActivity(), observer, this, mListView, mProgressDialog);
                    break;
                default:
                    mListAdapter = new FavsAndSolsaviaContactAdapter(getActivity(), observer, this, mListView);
                    break;
            }
        }
        // Defaults to 0, the top of the list, when no position was saved under the key.
        int index = SharedPreferenceHelper.INSTANCE.getValue(preferenceKey, Integer.class, 0).intValue();
        mListView.setAdapter(mListAdapter);
        // The selection is set after setAdapter, so the restored position applies to the adapter
        // just attached.
        mListView.setSelection(index);
        mListView.setFastScrollEnabled(true);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items that are Views tagged with AddContactViewTag respond to a click. They
                // open the system screen for adding a contact, with request code 0.
                Object item = mListAdapter.getItem(position);
                if (item instanceof View && ((View) item).getTag() instanceof AddContactViewTag) {
                    Intent i = new Intent(Intent.ACTION_INSERT);
                    i.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    startActivityForResult(i, 0);
                }
            }
        });
        // Loading starts before the listener is attached. The refreshListView call at the end of
        // onResume covers the state at that moment, and the listener covers later loads that
        // change the data.
        mListAdapter.refreshData(true);
        mListAdapter.setDataLoadedListener(new BaseAsyncAdapter.DataLoadedListener() {
            @Override
            public void onDataLoaded(boolean dataSetChanged) {
                // Loads that leave the data unchanged skip the view toggle.
                if (dataSetChanged) {
                    refreshListView();
                }
            }
        });
        // While the adapter is still refreshing, this hides both the list and the empty view.
        refreshListView();
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(final Activity activity) {
        return new UserTriggeredEventObserver(activity) {
            // Any command error closes the dialog, whatever the event. Events not listed in the
            // switch are ignored.
            @SuppressWarnings("incomplete-switch")
            @Override
            public void handleEvent(AppEvent event, Bundle bundle) {
                if (event.isCommandError()) {
                    ContactListFragment.this.dismissDialog();
                } else {
                    switch (event) {
                        case ERecommendedFriendAccepted:
                        case ERecommendedFriendIgnored:
                            ContactListFragment.this.dismissDialog();
                            break;
                        case EInviteFriendSent:
                            // The bundle must carry a Contact under "INVITED_USER". Its nickname
                            // is used in the confirmation toast.
                            Contact contact = (Contact) bundle.getSerializable("INVITED_USER");
                            UiUtils.getToast(activity, activity.getString(R.string.invite_confirmation, contact.getNickName())).show();
                            // Redraws the rows so they can reflect the sent invite.
                            mListAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }

            @Override
            public AppEvent[] observeInternalEventsOnly() {
                // Only these two internal events are declared, and both close the progress dialog
                // that the accept or ignore action opened.
                return new AppEvent[]{
                        AppEvent.ERecommendedFriendAccepted,
                        AppEvent.ERecommendedFriendIgnored
                };
            }
        };
    }

    /**
     * Three states: while refreshing, both views are hidden; when loaded and empty, only the empty
     * view shows; otherwise only the list shows.
     */
    private void refreshListView() {
        if (mListAdapter.isDataRefreshing()) {
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else if (mListAdapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCommandAdded(Command command) {
        if (command instanceof BlockCommandApi) {
            BlockCommandApi blockCommandApi = (BlockCommandApi) command;
            // Picks the blocking or unblocking message from isBlock() and fills in the contact's
            // nickname.
            showDialog(TorchApplication.instance.getString(blockCommandApi.isBlock() ? R.string.blocking_user : R.string.unblocking_user,
                    blockCommandApi.getContact().getNickName()));
        }
    }

    @Override
    public void onCommandRemoved(Command command) {
        // Removing any block command closes the dialog, whether it succeeded or not.
        if (command instanceof BlockCommandApi) {
            dismissDialog();
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public FriendManager.FilterType getFilterType() {
        return filterType;
    }
}
