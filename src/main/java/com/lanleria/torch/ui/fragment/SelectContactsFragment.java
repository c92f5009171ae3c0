/*
 * Lets the user pick contacts from an indexed multi-select list, either to start a chat or, when a
 * conversation id comes in the fragment arguments, to add people to that conversation. Each tap
 * toggles the contact in the main list adapter and mirrors it into the horizontal strip adapter,
 * whose count drives the chat button's label and enabled state. onResume must run setupAdapters
 * before setupChatButton, because the button and list setup bind the adapters created there.
 * Pressing the button either opens a one-to-one conversation at once or queues an update command,
 * and the observer's conversation events then close the dialog and the activity.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.block.BlockCommandApi;
import com.lanleria.torch.command.app.conversation.UpdateConversationCommandApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.ui.activity.CustomActionBarActivity;
import com.lanleria.torch.ui.activity.MainActivity;
import com.lanleria.torch.ui.adapter.BaseAsyncAdapter;
import com.lanleria.torch.ui.adapter.contact.MultiSelectContactAdapter;
import com.lanleria.torch.ui.adapter.contact.SelectedContactsAdapter;
import com.lanleria.torch.ui.util.HorizontalListView;
import com.lanleria.torch.ui.util.IndexableListView;
import com.lanleria.torch.util.ConversationUtils;
import com.solsavia.chat.R;

import java.util.List;

public class SelectContactsFragment extends BaseFragment implements AppEventObserver.CommandLifeCycleListener {

	/**
	 * Full contact list adapter, built once with the conversation id known at first resume; it
	 * also keeps the per-row selection state toggled by setSelected.
	 */
	private MultiSelectContactAdapter mAdapter;
	/**
	 * Holds the chosen contacts: its count is the number shown on the chat button and its list is
	 * what the button sends.
	 */
	private SelectedContactsAdapter mSelectedContactsAdapter;
	private View emptyContainer;
	private View contactContainer;
	private TextView tapHere;
	/**
	 * Null means a new conversation is being started; non-null means participants are being added
	 * to this conversation, which changes the button label, the dialog text and the one-to-one
	 * shortcut.
	 */
	private String mGivenConvId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_selection_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyContainer = view.findViewById(R.id.empty_contact_container);
		contactContainer = view.findViewById(R.id.contact_container);
		tapHere = (TextView) view.findViewById(R.id.empty_contact_tap_here);
		// Only the first string is wrapped in a font tag coloured with the main theme colour; the
		// second line is appended after a space in the default text colour.
		tapHere.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.torch_main) + "'>" + getResources().getString (R.string.empty_contact_list_tap_here) + "</font>" + " " + getResources().getString(R.string.empty_contact_list_line_2)));
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// onResume reassigns this field from the arguments whenever they exist, so the restored
		// value only survives when the fragment has no arguments.
		if (savedInstanceState != null && savedInstanceState.containsKey("conversation_id")) {
			mGivenConvId = savedInstanceState.getString("conversation_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null && mGivenConvId != null ) {
			outState.putString("conversation_id", mGivenConvId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read on every resume and before setupAdapters, so the list adapter receives the id when
		// it is first created.
		if (getArguments() != null) {
			mGivenConvId = getArguments().getString("conversation_id");
		}

		setupAdapters();
		setupChatButton();
	}

	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity a) {
		return new UserTriggeredEventObserver(a) {

			@Override
			public void handleEvent(AppEvent e, Bundle data) {
				// Any command failure only hides the progress dialog, leaving the screen open with
				// its selection so the user can press the button again.
				if (e.isCommandError()) {
					dismissDialog();
					return;
				}

				switch (e) {
					case EConversationParticipantsUpdated :
						// Reacts only when the update belongs to the conversation this screen was
						// opened for; it then reloads the list, closes the dialog and finishes the
						// activity.
						if (ConversationManager.INSTANCE.isForConversation(e, data, mGivenConvId)) {
							mAdapter.refreshData();
							dismissDialog();
							getActivity().finish();
						}
						break;
				// A new group shows a success message and then falls through; both cases open the
				// conversation whose id the event carries under "conversation_id" and finish this
				// activity.
				case EConversationCreated :
					showMessageAndDismissDialog(getString(R.string.group_creation_sucessful));
					// fall through: open the new conversation as well
				case EConversationMigrated:
					dismissDialog();
					
					String convId = data.getString("conversation_id");
					ConversationManager.openConversation(getActivity(), convId);
					getActivity().finish();
					break;
				default:
					break;
				}
			}

			@Override
			public AppEvent[] observeInternalEventsOnly() {
				return new AppEvent[] { AppEvent.EConversationCreated, AppEvent.EConversationMigrated };
			}
		};
	}

	private void setupAdapters() {
		// Adapters are created lazily so a later resume reuses the same instances, but both are
		// refreshed on every resume.
		if(mSelectedContactsAdapter == null){
			mSelectedContactsAdapter = new SelectedContactsAdapter(getActivity());
		}
		if (mAdapter == null) {
			IndexableListView listview = (IndexableListView) getActivity().findViewById(R.id.listview_contacts_list);
			mAdapter = new MultiSelectContactAdapter(getActivity(), observer, this, listview, mGivenConvId);
			mAdapter.setDataLoadedListener(new BaseAsyncAdapter.DataLoadedListener() {

				@Override
				public void onDataLoaded(boolean hasDataChanged) {
					if (mAdapter.isEmpty()) {
						emptyContainer.setVisibility(View.VISIBLE);
						contactContainer.setVisibility(View.GONE);
					}else {
						emptyContainer.setVisibility(View.GONE);
						contactContainer.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		mSelectedContactsAdapter.refreshData(true);
		mAdapter.refreshData(true);
	}

	/**
	 * chatButtonText is the base label ("chat" or "add") kept by the click listener so the count
	 * can be re-appended after each tap.
	 */
	private void setupListViews(final String chatButtonText) {
		final HorizontalListView selectedContactsListView = (HorizontalListView) getActivity().findViewById(R.id.listview_contacts_selected);
		selectedContactsListView.setHorizontalFadingEdgeEnabled(true);
		selectedContactsListView.setAdapter(mSelectedContactsAdapter);

		IndexableListView listView = (IndexableListView) getActivity().findViewById(R.id.listview_contacts_list);
		// Set the adapter
		listView.setAdapter(mAdapter);
		// Set fast scroll enabled
		listView.setFastScrollEnabled(true);
		listView.setSorterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = (Contact) mAdapter.getItem(position);
				//if selected contact's FriendStatus is not created, proceed
				if (contact.getStatus() != FriendStatus.ECreated){
					//Update the state of this contact and
					//determine if it has been selected or deselected
					boolean isNowSelected = mAdapter.setSelected(position);
					if (isNowSelected){
						//add the selected user to the list of selected users
						//in the SelectedContactsAdapter
						mSelectedContactsAdapter.addContact(contact);
					}else {
						//remove the selected user from the list of selected users
						//in the SelectedContactsAdapter
						mSelectedContactsAdapter.removeContact(contact);
					}
					//Set the horizontal scroll view to point to the most recently
					//selected or deselected contact
					selectedContactsListView.setSelection(mSelectedContactsAdapter.getCount() - 1);
					//update the text on the button based on how many contacts have been selected
					updateChatButtonText(chatButtonText);
				}
			}
		});
		
		//add a listener to the 'tap here' link
		tapHere.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getActivity can be null once detached; otherwise the saved preferences make
				// MainActivity open in contacts mode on the first tab, and this activity is
				// finished so back does not return here.
				Activity a = getActivity();
				if(a != null){
					Preference.MainActivityCurrentMode.save(CustomActionBarActivity.CurrentMode.EModeContacts);
					Preference.MainActivityCurrentTab.save(0);
					a.startActivity(new Intent(a, MainActivity.class));
					a.finish();
				}
			}
		});
	}

	private void setupChatButton() {
		String chatButtonText = (mGivenConvId == null ? getString(R.string.button_chat) : getString(R.string.button_add));

		Button chatButton = (Button) getActivity().findViewById(R.id.button_start_group_chat);
		chatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleConversationUpdate();
			}
		});
		updateChatButtonText(chatButtonText);

		// Runs after the label is chosen because the item click listener reuses the same base text
		// on every tap.
		setupListViews(chatButtonText);
	}

	private void handleConversationUpdate() {
		List<Contact> selected = mSelectedContactsAdapter.getSelectedContacts();

		// With no given conversation and exactly one contact, the one-to-one conversation id is
		// derived from that contact's id and opened directly with no server command; two or more
		// contacts, or any selection while adding to an existing conversation, go through the
		// update command instead.
		if (mGivenConvId == null && selected.size() == 1) {
			String oneToOneConversationId = ConversationUtils.getOneToOneConversationId(selected.get(0).getId());
			ConversationManager.openConversation(getActivity(), oneToOneConversationId);
			getActivity().finish();
		} else {
			showDialog(getActivity().getString(
					(mGivenConvId == null ? R.string.creating_conversation_msg : R.string.adding_to_conversation_msg)));
			// mGivenConvId is null when creating; the outcome comes back as an AppEvent handled by
			// the observer in initialiseEventObserver.
			observer.addCommand(new UpdateConversationCommandApi(observer, mGivenConvId, selected));
		}
	}

	private void updateChatButtonText(String chatButtonText) {
		Button chatButton = (Button) getActivity().findViewById(R.id.button_start_group_chat);
		int mNumSelected = mSelectedContactsAdapter.getCount();
		// For example a base label "Chat" with three selected contacts reads "Chat (3)"; a count
		// of zero disables the button, so an empty selection cannot be submitted.
		chatButton.setText(chatButtonText + " (" + mNumSelected + ")");

		if (mNumSelected > 0) {
			chatButton.setEnabled(true);
		} else {
			chatButton.setEnabled(false);
		}
	}

	@Override
	public void onCommandAdded(Command command) {
		// Only block and unblock commands show a dialog, naming the contact by nickname;
		// onCommandRemoved closes it when such a command is removed.
		if (command instanceof BlockCommandApi){
			BlockCommandApi blockCommand = (BlockCommandApi) command;
			showDialog(getString(blockCommand.isBlock() ? R.string.blocking_user : R.string.unblocking_user, blockCommand.getContact().getNickName()));
		}
	}

	@Override
	public void onCommandRemoved(Command command) {
		if (command instanceof BlockCommandApi){
			dismissDialog();
		}
	}
}
