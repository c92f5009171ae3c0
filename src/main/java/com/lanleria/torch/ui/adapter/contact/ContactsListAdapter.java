/*
 * Builds a flat display list for a contacts ListView from contacts loaded in the background
 * through FriendManager. The list mixes prebuilt row Views (search header, add-contact row, letter
 * section headers) with Contact items. Subclasses choose which of those rows appear through three
 * abstract switches. processContactsList rebuilds the list and the section jump table together, so
 * getView, getItemViewType, isEnabled and the SectionIndexer methods all read the same state.
 * Typing in the search box stores lowercased text in mFilterText and rebuilds without add-contact
 * or section rows; clearing it, or pressing back while it holds text, restores the full list.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.adapter.BaseAsyncAdapter;
import com.lanleria.torch.ui.adapter.contact.tag.AddContactViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.ContactViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.SearchHeaderViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.SectionHeaderViewTag;
import com.lanleria.torch.ui.util.IndexScroller;
import com.lanleria.torch.ui.util.IndexableListView;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.util.StringUtils;
import com.solsavia.chat.R;

import java.util.LinkedList;
import java.util.List;

public abstract class ContactsListAdapter extends BaseAsyncAdapter<Contact> implements SectionIndexer  {
	
	/**
	 * Per section, the display position the index scroller jumps to; slot 0 belongs to the search
	 * icon when search is shown, so letters start at slot 1.
	 */
	protected Integer mSectionIndexes[]; 
	/**
	 * The search header's EditText, or null when isShowSearch is false.
	 */
	protected EditText search;
	
	/**
	 * Rows in display order: View objects for header, add-contact and section rows, and Contact
	 * objects for contacts; every adapter method indexes into this list.
	 */
	protected final LinkedList<Object> mDisplayList = new LinkedList<Object>();
	protected final FriendManager.FilterType mFilterType;
	protected final ListView listView;
	/**
	 * The search header view, or null; processContactsList keeps it at position 0.
	 */
	protected final View header;
	/**
	 * Lowercased search text, or null when no search is active.
	 */
	protected CharSequence mFilterText;

	private final UserTriggeredEventObserver observer;
	/**
	 * Section labels: 26 letters plus '#' for any initial outside A to Z.
	 */
	private final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	
	public ContactsListAdapter(final Activity activity, 
						   final UserTriggeredEventObserver observer,
						   final AppEventObserver.CommandLifeCycleListener commandLifeCycleListener,
						   final FriendManager.FilterType filterType,
						   final ListView listView,
						   final boolean loadList) {
		super(activity);
		this.observer = observer;
		this.listView = listView;
		this.mFilterType = filterType;
		observer.setCommandLifeCycleListener(commandLifeCycleListener);
		// The header must exist before setUpSearchHeader, which reads its SearchHeaderViewTag;
		// that method's resetSearch already builds the display list once from the cached items.
		header = getSearchHeaderTag();
		setUpSearchHeader();
		// With loadList false, the caller has to trigger refreshData itself.
		if (loadList) {
			refreshData();
		}
	}
	
	protected View getSearchHeaderTag() {
		return isShowSearch() ? ViewTag.recycleView(SearchHeaderViewTag.class, null).getView() : null;
	}
	
	@Override
	protected List<Contact> loadDataAsync() {
		return FriendManager.INSTANCE.getContacts(mFilterType, false);
	}

	@Override
	protected void onDataLoaded(final List<Contact> itemList, boolean dataSetChanged) {
		// Skips the rebuild when dataSetChanged is false; otherwise the subclass switches decide
		// the add-contact and section rows.
		if (dataSetChanged) {
			processContactsList(itemList, isAddContactHeader(), isShowSectionHeader());
		}
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Section and search header rows are disabled, as are positions past the end; the
		// add-contact row and contact rows stay enabled.
		if (position < mDisplayList.size()) {
			final Object item = mDisplayList.get(position);
			if (item instanceof View 
					&& (((View)item).getTag() instanceof SectionHeaderViewTag || ((View)item).getTag() instanceof SearchHeaderViewTag)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public int getCount() {
		return mDisplayList.size();
	}

	@Override
	public Object getItem(final int position) {
		return mDisplayList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		final Object item = mDisplayList.get(position);
		// Row Views are returned as stored, since each is a single instance held in mDisplayList;
		// when the search header is drawn at position 0, it asks for focus.
		if (item instanceof View) {
			if(position == 0 && search != null){
				search.requestFocus();
			}
			//TODO cache?
			view = (View) item;
		} else {
			final Contact contact = (Contact) item;			
			// Contact rows are built or rebound through the overridable getContactViewTag, which
			// receives convertView for reuse.
			final ContactViewTag tag = getContactViewTag(observer, activity, contact, convertView, position);
			view = tag.getView();
		}
		
		animateView(view);
		return view;
	}
	
	protected String getFilterText() {
		return mFilterText == null ? null : mFilterText.toString();
	}

	/**
	 * Subclasses return a ContactViewTag subclass to change the row class used by
	 * getContactViewTag.
	 */
	protected Class<? extends ContactViewTag> getViewTagClass() {
		return ContactViewTag.class;
	}
	
	protected ContactViewTag getContactViewTag(final UserTriggeredEventObserver observer,
							 final Activity activity,
							 final Contact contact,
							 final View convertView,
							 final int position) {
		final ContactViewTag tag = ViewTag.recycleView(getViewTagClass(), convertView);
		tag.populate(observer, activity, contact, getFilterText(), position);
		return tag;
	}
	
	@Override
	public int getItemViewType(final int position) {
		// Type numbers: 0 contact, 1 search header, 2 section header, 3 add-contact row;
		// getViewTypeCount must cover the highest one in use.
		final Object item = mDisplayList.get(position);
		if (item instanceof View) {
			final View view = (View)item;
			if (view.getTag() instanceof AddContactViewTag) {
				return 3;
			}
			
			if (view.getTag() instanceof SectionHeaderViewTag) {
				return 2;
			}
			
			if (view.getTag() instanceof SearchHeaderViewTag) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Covers the highest type getItemViewType can return with the options that are on: 1 for
	 * search, 3 for the add-contact row and 2 for section headers; with all three on, 4 types for
	 * values 0 to 3.
	 */
	@Override
	public int getViewTypeCount() {
		int ret = 1;
		
		if (isShowSearch()) {
			ret = Math.max(ret, 2);
		}

		if (isAddContactHeader()) {
			ret = Math.max(ret, 4);
		}
		
		if (isShowSectionHeader()) {
			ret = Math.max(ret, 3);
		}
		
		return ret;
	}

	@Override
	public boolean isEmpty() {
		return mDisplayList.isEmpty();
	}

	@Override
	public Object[] getSections() {
		// An empty but non-null filter hides the index; null or non-empty filter text gets the
		// full section array.
		if (mFilterText != null && mFilterText.length() == 0) {
			return null;
		}
		// Example with search on: 28 entries, with the top icon type at 0 and "A" to "#" at 1 to
		// 27, matching the slots of mSectionIndexes.
		final Object[] sections = new Object[mSections.length() + (isShowSearch() ? 1 : 0)];
		if (isShowSearch()) {
			sections[0] = getTopIconType();
		}

		for (int i = 0; i < mSections.length(); i++) {
			sections[i + (isShowSearch() ? 1 : 0)] = ""+mSections.charAt(i);
		}
		
		return sections;
	}
	
	protected Object getTopIconType() {
		return IndexScroller.TopOfTheListItemType.ESearch;	
	}

	@Override
	public int getPositionForSection(final int sectionIndex) {
		// Out-of-range section indexes go to the top of the list.
		return sectionIndex < mSectionIndexes.length ? mSectionIndexes[sectionIndex] : 0;
	}

	@Override
	public int getSectionForPosition(final int position) {
		return 0;
	}
	
	protected void setUpSearchHeader() {
		if (isShowSearch()) {
			final SearchHeaderViewTag tag = (SearchHeaderViewTag)header.getTag();
			search = tag.getSearch();
			// Back clears a non-empty search and consumes the key; with the box empty it returns
			// false, so back keeps its usual meaning.
			search.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && !searchEmpty()) {
						resetSearch();
						return true;
					}
					return false;
				}
			});
			// Attaches the text watcher through resetSearch; without this call, typing would not
			// filter.
			resetSearch();
		} else {
			search = null;
		}
	}

	protected boolean searchEmpty() {
		return (search == null || StringUtils.isNullOrEmpty(search.getText()));
	}
	
	protected void resetSearch() {
		if (search != null) {
			// The watcher is detached while the text is cleared, because setText would otherwise
			// call setSearchFilter, which calls resetSearch again.
			search.removeTextChangedListener(mTextWatcher);
			mFilterText = null;
			search.setText("");
			search.clearFocus();
			search.addTextChangedListener(mTextWatcher);
		}
		// Focus moves to the list, then the full list is rebuilt from the cached items with the
		// subclass's add-contact and section settings.
		listView.requestFocus();
		onDataLoaded(super.cachedItemList, true);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each text change, deletions included, refilters at once.
			setSearchFilter(s.toString());
		}
		public void afterTextChanged(Editable s) {
		}
	};

	private void setSearchFilter(String filter) {
		boolean addContactOption = isAddContactHeader();
		// Empty text is handled as a reset, so the add-contact row and section headers return.
		if (StringUtils.isNullOrEmpty(filter)) {
			resetSearch();
		} else {
			mFilterText = filter;
			if (!StringUtils.isNullOrEmpty(mFilterText)) {
				// Lowercased so matchesFilter can compare against lowercased nicknames; for
				// example, typing "Al" stores "al", which matches "Sally".
				mFilterText = filter.toLowerCase();
				addContactOption = false;
			}
			// While filtering, the add-contact row and section headers are left out.
			processContactsList(super.cachedItemList, addContactOption, false);
		}
		if (listView != null) {
			((IndexableListView)listView).setSorterEnabled(StringUtils.isNullOrEmpty(mFilterText));
		}
	}
	
	public View getAddContactView(final Context context, final int messageId, final int imageId) {
		// Passes no convertView, and fills the text and image from the given resource ids.
		final View view = ViewTag.recycleView(AddContactViewTag.class, null).getView();
		final AddContactViewTag tag = (AddContactViewTag) view.getTag();
		tag.getText().setText(context.getText(messageId));
		tag.getImage().setImageDrawable(context.getResources().getDrawable(imageId));
		return view;
	}
	
	protected void processContactsList(final List<Contact> filteredList, final boolean addContactOption, 
									   final boolean addSectionHeaders) {
		// Clears the display list first; the four-argument form lets a caller keep rows already
		// added.
		processContactsList(filteredList, addContactOption, addSectionHeaders, true);
	}

	protected void processContactsList(final List<Contact> entries, 
									   final boolean  addContactOption, 
									   final boolean addSectionHeaders,
									   final boolean clearDisplayList) {
		if (clearDisplayList) {
			mDisplayList.clear();
		}
		
		// Add section indexes
		mSectionIndexes = new Integer[mSections.length() + (isShowSearch() ? 1 : 0)];
		
		//Add a top of the list header if it exists
		if (header != null && !mDisplayList.contains(header)) {
			mDisplayList.add(0, header);
			// The search slot jumps to the header at position 0.
			mSectionIndexes[0] = 0;
		}
		
		// If there's no search criteria, add a new contact header option
		if (addContactOption) {
			final View view = getAddContactView(listView.getContext(), R.string.add_a_contact, R.drawable.btn_invite_contact);
			// Inserted just below the header, or at the top when there is none.
			mDisplayList.add(header != null ? 1 : 0, view);
		}
		
		// lastSectionPosition is the display position of the latest letter header, lastChar its
		// initial, and sectionCounter the next unfilled slot of mSectionIndexes.
		int lastSectionPosition = 0;
		int lastChar = -1;
		int sectionCounter = 0;
		// Counts the rows above the first contact: header, add-contact row and any rows already
		// listed, such as the favourites.
		int listCounter = mDisplayList.size();
		
		//TODO: Section headers should be passed in
		for (int x = 0; x < entries.size(); x++) {
			final Contact contact = entries.get(x);

			// Section stuff
			if (addSectionHeaders) {
				final String nickName = contact.getNickName();
				if (!StringUtils.isNullOrEmpty(nickName)) { 
					char c = Character.toUpperCase(nickName.charAt(0));
					if (c != lastChar) {
						// Initials outside the section list are grouped under '#'.
						if (mSections.contains("" + c)) {
							// Fill the sections up to this letter's slot, which is one further on
							// when the search icon takes slot 0
							int charDiff = mSections.indexOf(c) + (isShowSearch() ? 1 : 0) - sectionCounter;
							// Example with search on and the header plus add-contact row above
							// (listCounter 2): first contact "Bob" gives charDiff 1 + 1 - 0 = 2,
							// filling slots 0 and 1 with 0, and its header lands at position 2.
							// Next, "Carl" gives 2 + 1 - 2 = 1, so slot 2 (B) gets 2, and C's
							// header lands at 1 + 3 = 4. A letter after a higher one gives
							// charDiff zero or less and fills nothing.
							for (int i = 0; i < charDiff; i++) {
								mSectionIndexes[sectionCounter++] = lastSectionPosition;
							}
							
							// Add the section header
							final View view = getListViewSectionHeader(""+c);
							mDisplayList.add(view);
							lastChar = c;
							lastSectionPosition = x + listCounter;
							// Counts the header just added, so later positions shift by one.
							listCounter++;
							
						} else if (lastChar != Character.toUpperCase('#')) {
							lastChar = Character.toUpperCase('#');
							final View view = getListViewSectionHeader("#");
							mDisplayList.add(view);
						}
					}
				}
			}
			
			// Headers depend on the initial alone; the filter decides only whether the contact row
			// itself is added.
			if (matchesFilter(contact)) {
				mDisplayList.add(contact);
			}
		}
		
		// Add last section index and fill in the last one
		for (int i = sectionCounter; i < mSectionIndexes.length; i++) {
			mSectionIndexes[i] = lastSectionPosition;
		}
		
		notifyDataSetChanged();
	}
	
	protected View getListViewSectionHeader(String message) {
		// Passes no convertView; the label is upper-cased, so "b" shows as "B".
		final SectionHeaderViewTag tag = ViewTag.recycleView(SectionHeaderViewTag.class, null);
		tag.getText().setText(message.toUpperCase());
		return tag.getView();
	}

	protected boolean matchesFilter(final Contact contact) {
		// Case-insensitive substring match, because mFilterText is already lowercased; a null or
		// empty filter matches every contact.
		return (StringUtils.isNullOrEmpty(mFilterText) || contact.getNickName().toLowerCase().contains(mFilterText));
	}
		
	/**
	 * These switches may be called from the constructor, through getSearchHeaderTag,
	 * setUpSearchHeader and resetSearch, before any subclass field initializer runs, so overrides
	 * must not depend on subclass fields.
	 */
	protected abstract boolean isAddContactHeader();
	public abstract boolean isShowSectionHeader();
	protected abstract boolean isShowSearch();
}
