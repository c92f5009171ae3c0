/*
 * Lists contacts from the _All filter with the search header, the add-contact row and letter
 * section headers all turned on, and names friend, block-status and favourite changes as its
 * update events.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.widget.ListView;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.manager.FriendManager;

public class AddressBookContactAdapter extends ContactsListAdapter {

	public AddressBookContactAdapter(final Activity activity, 
						   final UserTriggeredEventObserver observer,
						   final AppEventObserver.CommandLifeCycleListener commandLifeCycleListener,
						   final ListView listView) {
		super(activity, observer, commandLifeCycleListener, FriendManager.FilterType._All, listView, true);
	}

	@Override
	protected boolean isAddContactHeader() {
		return true;
	}

	@Override
	public boolean isShowSectionHeader() {
		return true;
	}
	
	@Override
	protected boolean isShowSearch() {
		return true;
	}
	
	@Override
	protected AppEvent[] getUpdateEvents() {
		// Unlike the favourites-and-Solsavia adapter, this list names Android friend updates and
		// leaves out sent invites.
		return new AppEvent[] { AppEvent.EFriendsUpdatedSolsavia, 
								AppEvent.EFriendsUpdatedAndroid,
								AppEvent.EFriendBlockStatusChanged,
								AppEvent.EFavouriteUpdated};
	}
}
