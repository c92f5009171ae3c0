/*
 * Rows toggle a per-contact selection kept by contact id, and each toggle rebuilds the display
 * list from the cached contacts, so row images redraw with their new state. Contacts are loaded
 * for the current conversation id with its participants removed, and setConversationId reloads
 * them. Inverted variants of the search and section header views are used, no add-contact row is
 * shown, and section headers appear only while no search text is set.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.adapter.contact.tag.AddContactViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.ContactViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.MultiSelectContactViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.SearchHeaderViewInvertedTag;
import com.lanleria.torch.ui.adapter.contact.tag.SectionHeaderViewInvertedTag;
import com.lanleria.torch.ui.adapter.contact.tag.SectionHeaderViewTag;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.util.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Chooses several Solsavia contacts to add to a conversation; contacts already in it are left out.
 */
public class MultiSelectContactAdapter extends SplitFavouriteContactListAdapter {

	/**
	 * Selection state keyed by contact id; a missing key counts as not selected.
	 */
	private HashMap<String, Boolean> mSelectionMap = new HashMap<String, Boolean>();
	private String conversationId;

	public MultiSelectContactAdapter(final Activity activity, 
						   			 final UserTriggeredEventObserver observer,
						   			 final AppEventObserver.CommandLifeCycleListener commandLifeCycleListener,
						   			 final ListView listView,
						   			 final String conversationId) {
		super(activity, observer, commandLifeCycleListener, FriendManager.FilterType.FavouritesAndSolsavia, listView, true);
		// The super constructor has already called refreshData before conversationId was set; this
		// second load uses the id.
		setConversationId(conversationId);
	}

	@Override
	protected AppEvent[] getUpdateEvents() {
		return new AppEvent[] { AppEvent.EFriendsUpdatedSolsavia, 
								AppEvent.EFriendBlockStatusChanged,
								AppEvent.EFavouriteUpdated};
	}
	
	public boolean setSelected(final int position) {
		boolean isBackgroundSelected = false;
		// position must hold a Contact; a header row there makes the cast throw
		// ClassCastException.
		Contact contact = (Contact)getItem(position);
		final Boolean isSelected = mSelectionMap.get(contact.getId());
		// Toggles the state: a missing or false entry becomes true and a true entry becomes false;
		// the new value is returned.
		isBackgroundSelected = (isSelected == null || !isSelected);

		mSelectionMap.put(contact.getId(), isBackgroundSelected);
		// Rebuilding through onDataLoaded keeps the current filter, since isShowSectionHeader is
		// false while a search is active.
		onDataLoaded(super.cachedItemList, true);
		return isBackgroundSelected;
	}

	public void setConversationId(final String conversationId) {
		this.conversationId = conversationId;
		refreshData();
	}

	@Override
	protected View getSearchHeaderTag() {
		return isShowSearch() ? ViewTag.recycleView(SearchHeaderViewInvertedTag.class, null).getView() : null;
	}
	
	@Override
	protected boolean isAddContactHeader() {
		return false;
	}

	@Override
	public boolean isShowSectionHeader() {
		// Tied to the filter, so rebuilds during a search, such as from setSelected, add no
		// section headers.
		return StringUtils.isNullOrEmpty(mFilterText);
	}
	
	@Override
	protected boolean isShowSearch() {
		return true;
	}

	@Override
	protected List<Contact> loadDataAsync() {
		final Conversation conversation = ConversationManager.INSTANCE.getConversation(conversationId);
		final List<Contact> contacts = FriendManager.INSTANCE.getContacts(mFilterType, true);
		// A null conversation leaves the full contact list.
		if (conversation != null) {
			for (Contact contact : conversation.getParticipants()) {
				// Removal relies on Contact equality and removes one matching entry per
				// participant.
				contacts.remove(contact);
			}
		}

		return contacts;
	}
	
	@Override
	protected Class<? extends ContactViewTag> getViewTagClass() {
		return MultiSelectContactViewTag.class;
	}
	
	@Override
	protected ContactViewTag getContactViewTag(final UserTriggeredEventObserver observer,
							 final Activity activity,
							 final Contact contact,
							 final View convertView,
							 final int position) {
		final ContactViewTag tag = ViewTag.recycleView(getViewTagClass(), convertView);
		tag.populate(observer, activity, contact, mFilterText == null ? null : mFilterText.toString(), position);
		
		final Boolean isSelected = mSelectionMap.get(contact.getId());
		// The image shows the stored selection, or unselected when none is stored.
		tag.setImageSelected(isSelected != null ? isSelected : false);
		// The image is made non-clickable, so a tap on it is not consumed by the image view and
		// reaches the list row.
		tag.getImageView().setClickable(false);
		
		return tag;
	}
	

	@Override
	public int getItemViewType(final int position) {
		// Unlike the base version, positions past the end return type 0 instead of throwing.
		if (position < mDisplayList.size()) {
			final Object item = mDisplayList.get(position);
			if (item instanceof View) {
				final View view = (View)item;
				if (view.getTag() instanceof AddContactViewTag) {
					return 3;
				}
				
				if (view.getTag() instanceof SectionHeaderViewTag) {
					return 2;
				}

				// This adapter builds its search header with the inverted tag, so that tag is the
				// one checked for type 1.
				if (view.getTag() instanceof SearchHeaderViewInvertedTag) {
					return 1;
				}
			}
		}
		return 0;
	}
	
	@Override
	protected View getListViewSectionHeader(final String message) {
		// Same label rule as the base version, using the inverted header view.
		final View view = ViewTag.recycleView(SectionHeaderViewInvertedTag.class, null).getView();
		final SectionHeaderViewInvertedTag tag = (SectionHeaderViewInvertedTag) view.getTag();
		tag.getText().setText(message.toUpperCase());
		return view;
	}	
}
