/*
 * Shows the contacts of the Blocked filter as a flat list with no search header, add-contact row
 * or section headers, so the display list holds contacts alone and every index section maps to
 * position 0. Each row is built by BlockedContactViewTag, which receives the unblock callback
 * given at construction. The one update event named is a block status change.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.adapter.contact.tag.BlockedContactViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.ContactViewTag;
import com.lanleria.torch.ui.listener.OnUnblockContactListener;
import com.lanleria.torch.ui.util.ViewTag;

public class BlockedContactListAdapter extends ContactsListAdapter {
	
	/**
	 * Handed to each BlockedContactViewTag in getContactViewTag.
	 */
	private OnUnblockContactListener mUnblockListenerCallback;

	public BlockedContactListAdapter(final Activity activity, 
						   final UserTriggeredEventObserver observer,
						   final AppEventObserver.CommandLifeCycleListener commandLifeCycleListener,
						   final ListView listView,
						   final OnUnblockContactListener unblockListenerCallback) {
		super(activity, observer, commandLifeCycleListener, FriendManager.FilterType.Blocked, listView, true);
		
		mUnblockListenerCallback = unblockListenerCallback;
	}

	@Override
	protected boolean isAddContactHeader() {
		return false;
	}

	@Override
	public boolean isShowSectionHeader() {
		return false;
	}
	
	@Override
	protected boolean isShowSearch() {
		return false;
	}
	
	@Override
	protected ContactViewTag getContactViewTag(final UserTriggeredEventObserver observer,
							 final Activity activity,
							 final Contact contact,
							 final View convertView,
							 final int position) {
		// Unlike the base version, populate gets the unblock callback instead of the filter text.
		final BlockedContactViewTag tag = ViewTag.recycleView(BlockedContactViewTag.class, convertView);
		tag.populate(observer, activity, contact, position, mUnblockListenerCallback);
		return tag;
	}
	
	@Override
	protected AppEvent[] getUpdateEvents() {
		return new AppEvent[] { AppEvent.EFriendBlockStatusChanged };
	}
	
}
