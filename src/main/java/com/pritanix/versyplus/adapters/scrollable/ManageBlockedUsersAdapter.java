/*
 * Lists the users that have been blocked and lets each one be unblocked. Each row shows the user's
 * name and avatar. Tapping a row's block-status area checks the network and then opens a confirm
 * dialog. Confirming sends the block's blocked id to the shared BlockUsersManager together with a
 * listener. On success the listener removes the row from mList, redraws, and shows the fragment's
 * empty layout once no rows remain; on failure it shows a message. Both static listener classes
 * reach the adapter only through a WeakReference.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.RichUserBlockWrapper;
import com.pritanix.versyplus.common.type.user.block.BlockUsersListener;
import com.pritanix.versyplus.common.type.user.block.BlockUsersManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.blocked.ManageBlockedUsersFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.service.ServiceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUser;
import io.swagger.client.model.RichUserBlock;

import java.lang.ref.WeakReference;
import java.util.List;

public class ManageBlockedUsersAdapter extends GenericScrollableAdapter<RichUserBlockWrapper, ManageBlockedUsersAdapter.BlockedUserViewHolder> {
	
	/**
	 * Taken once from the ServiceManager singleton when the adapter is built; the unblock click
	 * listener reaches it through the adapter.
	 */
	private BlockUsersManager blockUsersManager = ServiceManager.getInstance().getBlockUsersManager();
	private int mItemLayout;
	
	public class BlockedUserViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.user_image)
        CircleImageView mPrivateChatImage;
        @Bind(R.id.name)
        TextView mUserName;
        @Bind(R.id.block_status_layout)
        LinearLayout mChatStatus;


        public BlockedUserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
	}
	
	/**
	 * itemLayout must contain the user_image, name and block_status_layout ids, or binding a
	 * holder fails.
	 */
	public ManageBlockedUsersAdapter(BaseNavigationListFragment currentFragment, List<RichUserBlockWrapper> richUserBlockWrappers, int itemLayout) {
		super(currentFragment, richUserBlockWrappers);
		mItemLayout = itemLayout;
	}

	@Override
	public BlockedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the row root's XML layout parameters are not resolved
		// against the RecyclerView.
		View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, null);
		return new BlockedUserViewHolder(view);
	}

	@Override
    public void onBindViewHolder(BlockedUserViewHolder holder, int position) {
        final RichUserBlockWrapper richUserBlockWrapper = mList.get(position); 
        populateUserBlockList(holder, richUserBlockWrapper);
    }

	private void populateUserBlockList(BlockedUserViewHolder holder, final RichUserBlockWrapper richUserBlockWrapper) {
		// A null user gives an empty name, and setImage then leaves the image as it is.
		final IUser user = richUserBlockWrapper.getRichUserBlock().getUser();		
		holder.mUserName.setText(user != null ? user.getDisplayName() : "");
		setImage(holder.mPrivateChatImage, user);
				
		holder.mChatStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network a toast is shown and no dialog opens. If the check itself
				// throws, the error is logged and the dialog still opens.
				try {
					if (!mCurrentFragment.isNetworkAvailable()) {
						mCurrentFragment.displayNoNetworkToast(mCurrentFragment.getView());
						return;
					}
				} catch (Exception e) {
					L.e("App-Versy", "ManageBlockedUsersAdapter.populateUserBlockList.onClick - Exception trying to show no network alert.", e);
				}				
				showAlert(mCurrentFragment.getActivity(), richUserBlockWrapper);
			}
		});	
	}
	
	/**
	 * Shows nothing when the wrapper or its RichUserBlock is null. A null user still gets a
	 * dialog, with an empty name in the message. The log_out_dialog layout is reused with its
	 * texts replaced: the display name is formatted into unblock_popup_message, and the yes and
	 * cancel views get the unblock and cancel labels.
	 */
	public void showAlert(final Context context, final RichUserBlockWrapper richUserBlockWrapper) {
		if (richUserBlockWrapper != null) {
			RichUserBlock richUserBlock = richUserBlockWrapper.getRichUserBlock();
			if (richUserBlock != null) {
				String displayName = "";
				IUser user = richUserBlock.getUser();
				if (user != null) {
					displayName = user.getDisplayName();
				}
				String message = context.getResources().getString(R.string.unblock_popup_message, displayName);
				String positiveAnswer = context.getResources().getString(R.string.unblock_popup_button);
				String negativeAnswer = context.getResources().getString(R.string.cancel);
				
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.log_out_dialog);

				TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
				messageTextView.setText(message);
				
				TextView positiveTextView = (TextView) dialog.findViewById(R.id.dialog_yes);
				positiveTextView.setText(positiveAnswer);
				
				TextView negetiveTextView = (TextView) dialog.findViewById(R.id.dialog_cancel);
				negetiveTextView.setText(negativeAnswer);

				positiveTextView.setOnClickListener(new UnblockUserClickListenerImpl(dialog, this, richUserBlockWrapper));

	            negetiveTextView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                   dialog.dismiss();
	                }
	            });
				dialog.show();
			}
		}
	}	
	
	/**
	 * Handles the dialog's unblock button by closing the dialog and then starting the unblock
	 * request for the wrapper's blocked id.
	 */
	private static class UnblockUserClickListenerImpl implements View.OnClickListener {
		private final Dialog dialog;
		private final WeakReference<ManageBlockedUsersAdapter> adapterWeakReference;
		private final RichUserBlockWrapper richUserBlockWrapper;
		
		private UnblockUserClickListenerImpl(Dialog dialog, ManageBlockedUsersAdapter adapter, RichUserBlockWrapper richUserBlockWrapper) {
			super();
			this.dialog = dialog;
			this.adapterWeakReference = new WeakReference<ManageBlockedUsersAdapter>(adapter);
			this.richUserBlockWrapper = richUserBlockWrapper;
		}

		@Override
        public void onClick(View v) {
			// The dialog closes before any check below, so it goes away even when no request is
			// sent.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}			
			ManageBlockedUsersAdapter adapter = adapterWeakReference.get();
			// A request is sent only when the adapter is still reachable and every step from the
			// wrapper to the blocked id is non-null; otherwise the click just closes the dialog.
			if (adapter != null && richUserBlockWrapper != null && richUserBlockWrapper.getRichUserBlock() != null  
					&& richUserBlockWrapper.getRichUserBlock().getUserBlock() != null) {
				String blockedId = richUserBlockWrapper.getRichUserBlock().getUserBlock().getBlockedId();
				if (blockedId != null) {
					try {											
						L.i("App-Versy", "ManageBlockedUsersAdapter.UnblockUserClickListenerImpl.onClick - unblock user, blockedId: "+blockedId);
						// The result listener shares the same weak reference and keeps the
						// wrapper, so it can remove that row once the unblock succeeds.
						AsyncTaskId asyncTaskId = adapter.blockUsersManager.unblockUser(
									new UnblockUsersListenerImpl(adapterWeakReference, richUserBlockWrapper), blockedId);
						L.d("App-Versy", "ManageBlockedUsersAdapter.UnblockUserClickListenerImpl.onClick - unblock user, asyncTaskId: "+asyncTaskId);
	                } catch (Exception e) {
	                	L.e("App-Versy", "ManageBlockedUsersAdapter.UnblockUserClickListenerImpl.onClick - unable to unblock user", e);
	                	if (adapter.mCurrentFragment.isVisible()) {
	                		Snackbar.make(adapter.mCurrentFragment.getView(), adapter.mCurrentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
	                	}
	                }
				}
			}
        }
	}
	
	private static class UnblockUsersListenerImpl implements BlockUsersListener {
		private final WeakReference<ManageBlockedUsersAdapter> adapterWeakReference;
		private final RichUserBlockWrapper richUserBlockWrapper;
		
		private UnblockUsersListenerImpl(WeakReference<ManageBlockedUsersAdapter> adapterWeakReference, RichUserBlockWrapper richUserBlockWrapper) {
			super();
			this.adapterWeakReference = adapterWeakReference;
			this.richUserBlockWrapper = richUserBlockWrapper;
		}

		@Override
		public void onUserBlocked(AsyncTaskId asyncTaskId, IUser blockedUser) {
		}

		@Override
		public void onUserUnblocked(AsyncTaskId asyncTaskId, IUser unblockedUser) {
			L.d("App-Versy", "ManageBlockedUsersAdapter.UnblockUsersListenerImpl.onUserUnblocked - asyncTaskId: "+asyncTaskId+", unblockedUser: "+unblockedUser);
			ManageBlockedUsersAdapter adapter = adapterWeakReference.get();
			if (adapter != null) {						
				// Removes the wrapper captured at click time, matched by equals. If it is already
				// gone, the list is not redrawn.
				boolean isRemoved = adapter.mList.remove(richUserBlockWrapper);
				L.d("App-Versy", "ManageBlockedUsersAdapter.UnblockUsersListenerImpl.onUserUnblocked - removed from list: "+isRemoved);
				if (isRemoved) {
					adapter.notifyDataSetChanged();
				}
				// The empty check runs even when nothing was removed. It casts the fragment, so
				// this adapter must be hosted by a ManageBlockedUsersFragment.
				if (adapter.mList.isEmpty()) {
					ManageBlockedUsersFragment manageBlockedUsersFragment = (ManageBlockedUsersFragment) adapter.mCurrentFragment;
	            	manageBlockedUsersFragment.toggleNoBlockedUsersLayout(true);
	            }
			}	
		}

		@Override
		public void onBlockedUsersUpdated(AsyncTaskId asyncTaskId,
				List<RichUserBlock> blockedUsers) {
		}

		@Override
		public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
			L.e("App-Versy", "ManageBlockedUsersAdapter.UnblockUsersListenerImpl.onError - error: "+error);
			ManageBlockedUsersAdapter adapter = adapterWeakReference.get();
			if (adapter != null) {						
				// The error is cast to VersyAsyncTaskError. The unblocking-failed snackbar appears
				// only when handleServerError returns false and the fragment is visible.
				if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, adapter.mCurrentFragment.getActivity()) &&
	                   adapter.mCurrentFragment.isVisible()) {
					Snackbar.make(adapter.mCurrentFragment.getView(), adapter.mCurrentFragment.getString(R.string.unblocking_user_failed), Snackbar.LENGTH_SHORT).show();
	            }
			}					
		}
	}

    /**
     * Does nothing for a null user. Otherwise it clears the view through GlideUtils first. It then
     * loads the avatar media, passing the generic avatar, or sets the generic avatar directly when
     * there is no avatar or its URL is empty.
     */
    private void setImage(CircleImageView mPrivateChatImageView, IUser iUser) {
        if (iUser != null) {
            IMedia iMedia = ModelUtils.getAvatar(iUser);
            GlideUtils.clear(mPrivateChatImageView);

            if (iMedia != null && !TextUtils.isEmpty(iMedia.getMediaUrl())) {
            	GlideUtils.loadIconImage(mCurrentFragment, mPrivateChatImageView, iMedia, R.drawable.avatar_generic_lrg);
            } else {            	
            	mPrivateChatImageView.setImageResource(R.drawable.avatar_generic_lrg);
            }
        }
    }

}
