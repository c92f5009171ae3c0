/*
 * Lists blocked contacts and lets the user unblock them after confirming. Confirming adds an
 * unblock BlockCommandApi to the observer; the command-lifecycle callbacks show a progress dialog
 * while it is pending and dismiss it when it is removed, and a command error or block-status event
 * also dismisses it. The adapter is refreshed on every resume, and once the list becomes empty the
 * hosting activity is finished.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.block.BlockCommandApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.adapter.contact.BlockedContactListAdapter;
import com.lanleria.torch.ui.listener.DialogResultCallback;
import com.lanleria.torch.ui.listener.OnUnblockContactListener;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

public class BlockedContactsFragment extends BaseFragment implements OnUnblockContactListener, AppEventObserver.CommandLifeCycleListener {

    private ListView listView;
    private BlockedContactListAdapter adapter;

    /**
     * Runs on every adapter change; when the count reaches zero the activity is closed because
     * nothing is left to show.
     */
    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (listView.getAdapter().getCount() == 0 && getActivity() != null)
                getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_blocked_contacts, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.blocked_contacts_list);
        adapter = new BlockedContactListAdapter(getActivity(), observer, this, listView, this);
        listView.setAdapter(adapter);
        // Registered only after the adapter is set, since onChanged reads the count through
        // listView.getAdapter().
        listView.getAdapter().registerDataSetObserver(dataObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onViewCreated has run; true is passed straight on to the adapter.
        if (null != adapter)
            adapter.refreshData(true);
    }

    @Override
    public void onUnblockContact(final Contact contact) {
        String message = getActivity().getString(R.string.contact_profile_popup_unblock_someone, contact.getNickName());
        DialogResultCallback callback = new DialogResultCallback() {
            @Override
            public void dialogResultCallback(Object cookie, DialogResultCallback.Result result) {
                // Any result other than EYes leaves the contact blocked; false makes the command
                // unblock rather than block.
                if (result == DialogResultCallback.Result.EYes) {
                    observer.addCommand(new BlockCommandApi(observer, contact, false));
                }
            }
        };
        UiUtils.showConfirmationDialog(getActivity(), null, message, null, callback);
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
        return new UserTriggeredEventObserver(activity) {
            @Override
            public void handleEvent(AppEvent event, Bundle data) {

                // Dismisses the progress dialog on any command error as well as on the status
                // change itself.
                if (event.isCommandError() || event == AppEvent.EFriendBlockStatusChanged) {
                    dismissDialog();
                }
            }

            @Override
            public AppEvent[] observeInternalEventsOnly() {
                // Restricts the internal events this observer receives to the block-status change.
                return new AppEvent[]{AppEvent.EFriendBlockStatusChanged};
            }

        };
    }

    @Override
    public void onCommandAdded(Command command) {
        if (command instanceof BlockCommandApi) {
            BlockCommandApi blockCommand = (BlockCommandApi) command;
            // blocking_user is used for a block and unblocking_user for an unblock, each filled
            // with the contact's nickname.
            showDialog(getString(blockCommand.isBlock() ? R.string.blocking_user : R.string.unblocking_user, blockCommand.getContact().getNickName()));
        }
    }

    @Override
    public void onCommandRemoved(Command command) {
        if (command instanceof BlockCommandApi)
            dismissDialog();
    }
}
