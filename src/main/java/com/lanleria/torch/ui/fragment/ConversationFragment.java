/*
 * Shows one conversation's messages and lets the user send text or images, leave the conversation
 * or add contacts. The fragment knows only a conversation id until a JoinConversationCommand
 * queued on the shared observer answers with an EConversationJoined event; the event handler then
 * calls joinConversation, which looks up the views, binds the MessageListAdapter and loads
 * messages. Image sending spans three steps: handleSendImage opens the photo dialog,
 * onActivityResult receives the result, and sendImage schedules the upload. Full-screen media is
 * handled by a FragmentTransitionDelegate, whose expand and collapse callbacks turn the adapter
 * off and on and are passed on to an outer listener.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.app.conversation.JoinConversationCommand;
import com.lanleria.torch.command.app.conversation.LeaveConversationCommand;
import com.lanleria.torch.command.app.conversation.UpdateCurrentConversationCommand;
import com.lanleria.torch.command.app.media.MessageMediaUploadCommandApi;
import com.lanleria.torch.command.app.message.SendTextMessageCommand;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.RotationHelper;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MediaUploadManager;
import com.lanleria.torch.ui.activity.SelectContactsActivity;
import com.lanleria.torch.ui.adapter.conversation.FragmentTransitionDelegate;
import com.lanleria.torch.ui.adapter.message.MessageListAdapter;
import com.lanleria.torch.ui.adapter.message.tag.MessageViewTag;
import com.lanleria.torch.ui.listener.DialogResultCallback;
import com.lanleria.torch.ui.util.cropping.CroppedImageViewDelegate;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.GalleryUtils;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.StringUtils;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

public class ConversationFragment extends BaseFragment implements DialogResultCallback, MessageListAdapter.MessageLoadedListener, MessageViewTag.MediaMessageClickListener, FragmentTransitionDelegate.FragmentTransitionListener {
	private MessageListAdapter mAdapter;
	private static final String CONVERSATION_EXTRA = "CONVERSATION_EXTRA";
	private static final String ROTATION_WRAPPER_EXTRA = "ROTATION_WRAPPER_EXTRA";
	private static final String NEW_MESSAGE_IMAGE_NAME_EXTRA = "NEW_MESSAGE_IMAGE_NAME_EXTRA";
	
	private LayoutInflater inflater;
	/**
	 * Created by handleSendImage with the time before capture. onActivityResult adds the time
	 * after capture and the file. It is saved with the instance state so that a result arriving
	 * after recreation can still be handled.
	 */
	private RotationHelper.RotationWrapper rotationWrapper;
	/**
	 * Temporary file name reserved for the image being sent. onActivityResult only acts when both
	 * this and rotationWrapper are non-null.
	 */
	private String newMessageImageName;
	private View.OnKeyListener mKeyListener;
	private ImageView sendMsgButton;
	private ImageView sendImageButton;
	private EditText messageEditText;
	private ListView listView;
	private FrameLayout blockedView;
	private TextView blockedText;
	
	/**
	 * Null until an EConversationJoined event delivers it. Many handlers check it first, because
	 * only conversationId is known at creation.
	 */
	private Conversation conversation;
	private String conversationId;
	
	private FragmentTransitionDelegate delegate;
	private FragmentTransitionDelegate.FragmentTransitionListener transitionListener;

    /**
     * The id goes both into the arguments, which survive recreation, and into the field. The
     * transition listener is kept only in a field, so it is not carried over to a recreated
     * instance.
     */
    public static ConversationFragment create(String conversationId, FragmentTransitionDelegate.FragmentTransitionListener listener) {
        Bundle args = new Bundle();
        args.putString("conversation_id", conversationId);
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        fragment.conversationId = conversationId;
        fragment.setTransitionListener(listener);
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for GalleryUtils.showPhotoDialog in handleSendImage.
		this.inflater = inflater;
		return inflater.inflate(R.layout.fragment_conversation, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Each value is written only when non-null, so the restore step must check each key before
		// reading it.
		if (conversation != null) {
			outState.putSerializable(CONVERSATION_EXTRA, conversation);
		}
		
		if (conversationId != null) {
            outState.putString("conversation_id", conversationId);
        }
		if (rotationWrapper != null) {
			outState.putSerializable(ROTATION_WRAPPER_EXTRA, rotationWrapper);
		}
		if (newMessageImageName != null) {
			outState.putString(NEW_MESSAGE_IMAGE_NAME_EXTRA, newMessageImageName);
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        
        // Retrieve conversation ID from saved state or the bundle argument
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("conversation_id")) {
                conversationId = savedInstanceState.getString("conversation_id");
            }
            if (savedInstanceState.containsKey(ROTATION_WRAPPER_EXTRA)) {
    			rotationWrapper = (RotationHelper.RotationWrapper) savedInstanceState.get(ROTATION_WRAPPER_EXTRA);
    		}
    		if (savedInstanceState.containsKey(NEW_MESSAGE_IMAGE_NAME_EXTRA)) {
    			newMessageImageName = savedInstanceState.getString(NEW_MESSAGE_IMAGE_NAME_EXTRA);
    		}
            if (savedInstanceState.containsKey(CONVERSATION_EXTRA)) {
    			conversation = (Conversation) savedInstanceState.get(CONVERSATION_EXTRA);
    		}
        } else if (getArguments() != null && getArguments().containsKey("conversation_id")) {
				conversationId = getArguments().getString("conversation_id");
		}

        // Each restore queues a new join, so the view setup in joinConversation runs again even if
        // a saved conversation was restored.
        if (conversationId != null) {
            refreshConversation(conversationId);
        }
        
	}
	
	public void refreshConversation(String conversationId){
		this.conversationId = conversationId;
		// The outcome arrives as EConversationJoined in the observer below, not as a return value.
		observer.addCommand(new JoinConversationCommand(observer, conversationId));
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Passing null clears the current conversation while the fragment is not in the
		// foreground.
		observer.addCommand(new UpdateCurrentConversationCommand(observer, null));
		if (isShowingFullscreenMedia()) {
			hideFullscreenMedia();
		}
		hideSoftKeyboard();
	}
	
	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
		return new UserTriggeredEventObserver(activity) {

			@Override
			public AppEvent[] observeInternalEventsOnly() {
				return new AppEvent[] { AppEvent.EConversationLeft,
						AppEvent.EConversationJoined };
			}

			@Override
			public void handleEvent(AppEvent event, Bundle bundle) {
				// Any command error refreshes the adapter once an earlier join has created it.
				if (event.isCommandError()) {
					dismissDialog();
					if (mAdapter != null) {
						mAdapter.refreshData();
					}
				} else {
					// These cases run only for events that ConversationManager matches to the
					// loaded conversation's id.
					if (conversation != null && ConversationManager.INSTANCE.isForConversation(event, bundle, conversation.getId())) {
						switch(event) {
						case EConversationMigrated:
							// Opens the conversation whose id the event bundle carries, not the
							// one shown now.
							ConversationManager.openConversation(getActivity(), bundle.getString("conversation_id"));
							break;
						case EConversationParticipantsUpdated:
							mAdapter.refreshData();
							break;
						case EConversationUpdated:
							setTitle(conversation.getName());
							break;
						case EConversationLeft:
							dismissDialog();
							getActivity().finish();
							break;
						}
					}
					
					// This switch runs for every non-error event, whether or not it matched the
					// current conversation.
					switch (event) {
                    case EConversationJoined:
                        // The conversation may be null here; joinConversation then only logs an
                        // error.
                        conversation = (Conversation) bundle.getSerializable(ConversationManager.CONVERSATION_BUNDLE);
                        joinConversation(conversation);
                        break;
					case EFriendBlockStatusChanged:
                        Contact blocked = (Contact) bundle.getSerializable("BLOCKED_USER");
                        // Refreshes only when the contact whose status changed takes part in this
                        // conversation.
                        if (conversation != null && conversation.getParticipants().contains(blocked)) {
                            dismissDialog();
                            mAdapter.refreshData();
                        }
                        break;
                    case EServerErrorEncountered:
                        if (bundle.containsKey("api_error_code")) {
                            int errorCode = bundle.getInt("api_error_code");
                            if (errorCode == MyriadApi.appForcedMaintenanceCode) {
                                ApplicationUtils.INSTANCE.showServiceUnavailableDialog(getActivity());
                            } else if (errorCode == MyriadApi.appForcedUpgradeCode) {
                                ApplicationUtils.INSTANCE.showForcedUpgradeDialog(getActivity());
                            }
                        }
					default:
						break;
					}
				}
			}

			@Override
			public boolean disableGenericErrorHandlingMessage(AppEvent event,
					Bundle data, Command.ErrorType errorType) {
				dismissDialog();
				if (mAdapter != null) {
					mAdapter.refreshData();
				}
				return errorType.isNetwork();
			}
		};
	}

	/**
	 * Shows the given conversation and sets up its views, menu and message list.
	 * 
	 */
	private void joinConversation(Conversation conversation) {
		if (conversation == null) {
			L.e(this, "Could not open conversation");
		} else {
			this.conversation = conversation;
			final boolean isBlockedConversation = (conversation.getType().isOneToOne()
					&&  conversation.getParticipants().get(0).getStatus().isBlocked());
			
			setHasOptionsMenu(!isBlockedConversation);
			
			setUpView(conversation);
			
			setIcon(CroppedImageViewDelegate.getConversationIcon(conversation.getId(), CroppedImageViewDelegate.IconType.Title));
			
			setTitle(conversation.getName());
			setUpListView(conversation);
			setUpSendMessageButton();
			setUpSendImageButton();
			mAdapter.refreshData(true);
			
			if (mKeyListener == null) {
				mKeyListener = new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						else {
							return false;
						}
					}
				};
			}
		}
	}

	private void setUpView(Conversation conversation) {
		// Views are looked up through the activity rather than the fragment's own root view.
		sendMsgButton = (ImageView) getActivity().findViewById(R.id.button_chat_send);
		sendImageButton = (ImageView) getActivity().findViewById(R.id.button_chat_send_image);
		messageEditText = (EditText) getActivity().findViewById(R.id.edittext_chat_to_send);
		listView = (ListView) getActivity().findViewById(R.id.listview_chats);
		blockedView = (FrameLayout) getActivity().findViewById(R.id.blocked_conversation_view);
		blockedText = (TextView) getActivity().findViewById(R.id.blocked_contact_text);
		
		ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
		// A new delegate is built on each join and is tied to the current conversation id and the
		// window's decor view.
		delegate = new FragmentTransitionDelegate(getActionBar(), getActivity(), conversation.getId(), root, getFragmentManager(), this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dragging or flinging clears focus and hides the keyboard. When scrolling stops
				// with the first row visible, the adapter is refreshed.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					final View focusedView = getActivity() == null ? null : getActivity().getCurrentFocus();
					if (focusedView != null) {
						focusedView.clearFocus();
					}
					hideSoftKeyboard();
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getFirstVisiblePosition() == 0) {
						mAdapter.refreshData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void setUpSendMessageButton() {
		sendMsgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSendMsgOnClick();
			}
		});
	}
	
	private void handleSendMsgOnClick() {
		// Text that is empty or all spaces is not sent but is still cleared. For "  hi  ", "hi" is
		// sent.
		if (conversation != null && !StringUtils.isNullOrEmptyOrAllSpaces(messageEditText.getText())) {
			String message = messageEditText.getText().toString().trim();
			observer.addCommand(new SendTextMessageCommand(observer, message, conversation.getId()));
		}
		messageEditText.setText(null);
	}
	
	private void setUpSendImageButton() {
		// A boolean resource decides whether the image button is shown. Its click listener is set
		// either way.
		final boolean enableSendImageButton = getResources().getBoolean(R.bool.enable_send_image);
		sendImageButton.setVisibility(enableSendImageButton ? View.VISIBLE : View.GONE);
		sendImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSendImage();
			}
		});
	}
	
	private void handleSendImage() {
		// Each tap reserves a new file name and a new wrapper, replacing any unfinished attempt.
		newMessageImageName = FileHelper.INSTANCE.getNewMessageImageName();
		rotationWrapper = new RotationHelper.RotationWrapper();
		rotationWrapper.setCaptureTimeBefore(new Date().getTime());
		GalleryUtils.showPhotoDialog(this, inflater,
				newMessageImageName,
				R.string.user_profile_photo_update_mount_point_not_ready);
	}

	private void sendImage(RotationHelper.RotationWrapper wrapper, String newMessageImageName) {
		// Nothing is sent unless the conversation is loaded and the wrapper holds a file. The
		// upload goes through CommandScheduler, with rotation derived from the wrapper's capture
		// data.
		if (conversation != null && newMessageImageName != null &&
				wrapper.getFile() != null) {
			CommandScheduler.INSTANCE.add(this, new MessageMediaUploadCommandApi(newMessageImageName, wrapper.getFile(), MediaUploadManager.MimeType.JPEG, conversation.getId(), RotationHelper.getRotation(wrapper)));
		}
	}
	
	/**
	 * Copies the gallery image referenced by the intent into the temporary folder
	 * off the UI thread, then sends it.
	 * @param data Intent holding the Uri of the gallery resource
	 * @param rotationWrapper RotationWrapper that will hold the copied file
	 * @param newMessageImageName name of the copied image file
	 */
	private void saveGalleryPhotoAsync(Intent data, final RotationHelper.RotationWrapper rotationWrapper, 
			final String newMessageImageName){
		showDialog(getActivity().getString(R.string.user_profile_loading_photo));
		new AsyncTask<Intent, Void, Void>() {
			@Override
			protected Void doInBackground(Intent... params) {
				try {
					// The copy runs off the UI thread. If the source cannot be found, the file
					// is cleared so that sendImage sends nothing.
					File file = FileHelper.INSTANCE.copyInputStreamToTempFolder(
							newMessageImageName,
							FileHelper.INSTANCE.openContentStream(params[0].getData()));
					rotationWrapper.setFile(file);
				} catch (FileNotFoundException e) {
					L.e(this, e, e.getMessage());
					rotationWrapper.setFile(null);
				}
				
				dismissDialog();
				
				sendImage(rotationWrapper, newMessageImageName);
				
				return null;
			}
		}.execute(data);
	}

	private void setUpListView(Conversation conversation) {
		// The adapter is created once and keeps the conversation id it was given. Later joins only
		// rebind it to the list view.
		if (mAdapter == null) {
			mAdapter = new MessageListAdapter(getActivity(), observer, listView, conversation.getId(), this, this);
		}
		listView.setAdapter(mAdapter);
		listView.setDivider(null);
	}

	private void launchSelectContacts(String convId) {
		Intent intent = new Intent(getActivity(), SelectContactsActivity.class);
		intent.putExtra("conversation_id", convId);
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The wrapper and name are set before the photo dialog, so their presence shows that an
		// image request is pending. Any request code first stamps the end time and points the
		// wrapper at the temporary file.
		if (rotationWrapper != null && newMessageImageName != null){
			rotationWrapper.setCaptureTimeAfter(new Date().getTime());
			
			rotationWrapper.setFile(FileHelper.INSTANCE.getTempFile(newMessageImageName, false));
			
			switch (requestCode) {
			case ConversationUtils.GALLERY_REQUEST_CODE: // gallery
				if (resultCode == Activity.RESULT_OK && data != null) {
					rotationWrapper.setContentUri(data.getData());
					// The gallery result is copied into that file off the UI thread and sent
					// afterwards.
					saveGalleryPhotoAsync(data, rotationWrapper, newMessageImageName);
				}
				break;
			case ConversationUtils.PHOTO_REQUEST_CODE: // camera
				if (resultCode == Activity.RESULT_OK) {
					// The camera writes straight to the temporary file already set on the wrapper,
					// so it can be sent at once.
					sendImage(rotationWrapper, newMessageImageName);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.menu_chat_fragment_add_contact:
			if (conversation != null) {
				// Opens contact selection for this conversation but still reports the item as
				// unhandled.
				launchSelectContacts(conversation.getId());
			}
			isHandled = false;
			break;
		case R.id.menu_chat_fragment_leave:
			if (conversation != null) {
				// The answer comes back through dialogResultCallback.
				UiUtils.showConfirmationDialog(getActivity(), null,
						getActivity().getString(R.string.conversation_leave_confirmation),
						null,
						this);
			}
			break;
		default:
			isHandled = super.onOptionsItemSelected(item); 
			break;
		}
		
		return isHandled;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds no menu until a conversation is loaded. The 1-to-1 or group menu is chosen from the
		// id, not from the conversation's type.
		if (conversation != null) {
			if (ConversationUtils.isOneToOneConversation(conversation.getId())) {
				inflater.inflate(R.menu.menu_chat_fragment_1to1, menu);
			} else {
				inflater.inflate(R.menu.menu_chat_fragment_group_chat, menu);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void dialogResultCallback(Object cookie, DialogResultCallback.Result result) {
		if (result == DialogResultCallback.Result.EYes && conversation != null) {
			// Leaving completes when EConversationLeft arrives, which closes the activity.
			observer.addCommand(new LeaveConversationCommand(observer, conversation.getId()));
			showDialog(getString(R.string.leaving_conversation_dialog));
		}
	}

	@Override
	public void onMessagesLoaded() {
	    FragmentActivity activity = getActivity();
		// The blocked view is shown only when the adapter reports a blocked conversation and a
		// blocked user and the fragment is attached. Otherwise the list and all inputs are enabled
		// again.
		if (activity != null && mAdapter.isBlockedConversation() && mAdapter.getBlockedUser() != null) {
			blockedText.setText(getString(R.string.blocked_conversation, mAdapter.getBlockedUser().getNickName()));
			listView.setVisibility(View.GONE);
			blockedView.setVisibility(View.VISIBLE);
			messageEditText.setText(null);
			messageEditText.setEnabled(false);
			sendMsgButton.setEnabled(false);
			sendImageButton.setEnabled(false);
		} else {
			listView.setVisibility(View.VISIBLE);
			blockedView.setVisibility(View.GONE);
			messageEditText.setEnabled(true);
			sendMsgButton.setEnabled(true);
			sendImageButton.setEnabled(true);
		}
		
	}

	@Override
	public void onMediaClick(ImageView clickedView, int position, Message message) {
		hideSoftKeyboard();
		// Expands the tapped thumbnail to full screen using the media's local file name.
		delegate.expandContent(clickedView, position, message.getMedia().getLocalMediaFilename());
	}

	public boolean isShowingFullscreenMedia() {
		return delegate != null && delegate.isExpanded();
	}

	public void hideFullscreenMedia() {
		if (delegate != null && delegate.isExpanded()) {
			delegate.collapseContent();
		}
	}

	@Override
	public void onTransitionStarting(boolean isExpanding) {}

	/**
	 * The adapter is disabled while media is full screen, and the outer listener is told.
	 */
	@Override
	public void onFragmentExpanded() {
	    mAdapter.setEnabled(false);
	    if (transitionListener != null) {
            transitionListener.onFragmentExpanded();
        }
    }

	@Override
	public void onFragmentCollapsed() {
	    mAdapter.setEnabled(true);
	    if (transitionListener != null) {
	        transitionListener.onFragmentCollapsed();
	    }
    }
	
	@Override
    public void onImageUnavailable(String imageFilename) {
        mAdapter.setEnabled(true);
    }
	
	public void setTransitionListener(FragmentTransitionDelegate.FragmentTransitionListener listener) {
	    transitionListener = listener;
    }
	
}
