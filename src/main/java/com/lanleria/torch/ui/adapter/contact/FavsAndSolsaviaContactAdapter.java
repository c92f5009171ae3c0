/*
 * Lists contacts of the FavouritesAndSolsavia filter, building on
 * SplitFavouriteContactListAdapter, with the search header, add-contact row and section headers
 * all turned on.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.widget.ListView;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.manager.FriendManager;

public class FavsAndSolsaviaContactAdapter extends SplitFavouriteContactListAdapter {
	
	public FavsAndSolsaviaContactAdapter(final Activity activity, 
			final UserTriggeredEventObserver observer,
		    final AppEventObserver.CommandLifeCycleListener commandLifeCycleListener,
		    final ListView listView) {
		super(activity, observer, commandLifeCycleListener, FriendManager.FilterType.FavouritesAndSolsavia, listView, true);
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
		// Unlike the address-book adapter, sent invites are named as update events and Android
		// friend changes are not.
		return new AppEvent[] { AppEvent.EFriendsUpdatedSolsavia, 
								AppEvent.EFriendBlockStatusChanged,
								AppEvent.EFavouriteUpdated,
								AppEvent.EInviteFriendSent};
	}
	
}
