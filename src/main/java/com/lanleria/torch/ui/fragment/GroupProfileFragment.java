/*
 * Shows a group conversation's member list through an adapter and closes the activity once the
 * conversation is reported updated. The conversation id has to be supplied through setConversation
 * or saved state before onViewStateRestored, which restores the id, the loaded conversation and
 * any pending new name, then builds the list when an id is known. The adapter reports back through
 * the callbacks this fragment implements, and the results are kept in fields so they survive
 * recreation. Any command error dismisses the progress dialog.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.ui.adapter.group.GroupProfileContactAdapter;
import com.lanleria.torch.ui.adapter.group.tag.GroupProfileEditTextViewTag;
import com.lanleria.torch.ui.util.IndexableListView;
import com.solsavia.chat.R;

public class GroupProfileFragment extends BaseFragment implements
		AppEventObserver.CommandLifeCycleListener, GroupProfileContactAdapter.ConversationLoadedListener,
		GroupProfileEditTextViewTag.ConversationNameChangeListener {


	/**
	 * Bundle keys for the saved state. The conversation id key is written as a literal where it is
	 * used.
	 */
	private final String CONVERSATION_EXTRA = "CONVERSATION_EXTRA";
	private final String NEW_CONVERSATION_NAME_EXTRA = "NEW_CONVERSATION_NAME_EXTRA";

	private ListView mListView;
	private GroupProfileContactAdapter mListAdapter;

	private Conversation conversation;
	private Button saveButton;
	private String conversationId;
	/**
	 * Latest group name reported by the name-edit callback. Kept only in this field and in saved
	 * state.
	 */
	private String newName;

	public GroupProfileFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View mRootView = inflater.inflate(R.layout.fragment_group_edit_settings, container, false);
		mListView = (ListView) mRootView.findViewById(R.id.listview_contacts_list);
		saveButton = (Button) mRootView.findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});
		return mRootView;
	}


	/**
	 * Only stores the id. The list is built later in onViewStateRestored.
	 */
	public void setConversation(String conversationId) {
		this.conversationId = conversationId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only non-null values are written, so the containsKey checks on restore leave fields
		// untouched for absent values.
		if (conversation != null) {
			outState.putSerializable(CONVERSATION_EXTRA, conversation);
		}

		if (conversationId != null) {
			outState.putString("conversation_id", conversationId);
		}

		if (newName != null) {
			outState.putString(NEW_CONVERSATION_NAME_EXTRA, newName);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CONVERSATION_EXTRA)) {
				conversation = (Conversation) savedInstanceState.getSerializable(CONVERSATION_EXTRA);
			}

			if (savedInstanceState.containsKey("conversation_id")) {
				conversationId = savedInstanceState.getString("conversation_id");
			}


			if (savedInstanceState.containsKey(NEW_CONVERSATION_NAME_EXTRA)) {
				newName = savedInstanceState.getString(NEW_CONVERSATION_NAME_EXTRA);
			}
		}

		// The adapter is set up here rather than in onCreateView so that an id restored from saved
		// state is used. Without an id the list stays empty.
		if (conversationId != null) {
			setupAdapters(conversationId);
		}
	}

	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
		return new UserTriggeredEventObserver(activity) {
			@Override
			public void handleEvent(final AppEvent event, Bundle bundle) {

				// Error events are handled before the switch, so they only close the dialog and
				// never finish the activity.
				if (event.isCommandError()) {
					GroupProfileFragment.this.dismissDialog();
				} else {
					switch (event) {
						case EConversationUpdated:
							GroupProfileFragment.this.dismissDialog();
							GroupProfileFragment.this.getActivity().finish();
							break;
						default:
							break;
					}
				}

			}

			@Override
			public AppEvent[] observeInternalEventsOnly() {
				return new AppEvent[]{
						AppEvent.EConversationUpdated,
				};
			}
		};
	}

	private void setupAdapters(String conversationId) {

		if (mListAdapter == null) {
			// Created once per fragment instance. Later calls reuse it even if a different id is
			// passed. The fragment is passed as all three listener arguments.
			mListAdapter = new GroupProfileContactAdapter(getActivity(), observer, this, this, this, mListView, conversationId);
		}

		mListView.setAdapter(mListAdapter);
		mListView.setFastScrollEnabled(true);


		mListView.setTextFilterEnabled(true);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Touch or fling scrolling clears focus and hides the keyboard so an edited field
				// does not keep focus while the list moves.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
					// getActivity() can be null once the fragment is detached, so focus clearing
					// is skipped then.
					View v = getActivity() == null ? null : getActivity().getCurrentFocus();
					if (v != null) {
						v.clearFocus();
					}
					hideSoftKeyboard();
				} else if (scrollState == SCROLL_STATE_IDLE) {
					// When scrolling stops at the top of the list, the data is refreshed again.
					if (view.getFirstVisiblePosition() == 0) {
						mListAdapter.refreshData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		((IndexableListView) mListView).setSorterEnabled(mListAdapter.isShowSectionHeader());
		mListAdapter.refreshData(true);
	}

	private void saveProfile() {
	}


	@Override
	public void onCommandAdded(Command command) {
	}

	@Override
	public void onCommandRemoved(Command command) {
	}

	@Override
	public void onConversationLoaded(Conversation conversation) {
		this.conversation = conversation;
	}

	@Override
	public void onConversationNameChange(String newName) {
		this.newName = newName;
	}
}
