/*
 * Splits the contact list into a favourites section followed by the remaining contacts when no
 * filter text is set, and passes the whole list to the parent's processing unchanged once filter
 * text exists. Each part is deduplicated by contact id and then handed to the four-argument parent
 * processContactsList, with mDisplayList cleared only once at the start so both parts end up in it
 * in order. The favourites part is never given the add-contact option or section headers of its
 * own. getTopIconType reports the favourite item type to the parent.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.util.IndexScroller;
import com.lanleria.torch.util.StringUtils;
import com.solsavia.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is uses for an adapter which will populate the contacts for
 * this user. Special the adapter can group the friends into separate
 * sections: Favourites (if any) and main list
 */
public abstract class SplitFavouriteContactListAdapter extends ContactsListAdapter {

    public SplitFavouriteContactListAdapter(Activity activity, UserTriggeredEventObserver eventObserver, AppEventObserver.CommandLifeCycleListener callback, FriendManager.FilterType filterType, ListView listView, boolean loadList) {
        super(activity, eventObserver, callback, filterType, listView, loadList);
    }

    @Override
    protected void processContactsList(List<Contact> contactList, boolean addContactOption, boolean addSectionHeaders) {
        // Cleared once here; the favourites part is added first and the remaining contacts after
        // it.
        mDisplayList.clear();

        // With filter text the list is not split, so favourites and others appear together in the
        // parent's normal layout.
        if (StringUtils.isNullOrEmpty(mFilterText)) {
            List<Contact> contacts = filterFavourites(contactList, true);
            if (contacts.size() > 0) {
                // The favourites header appears only when section headers are requested, but the
                // favourites are listed either way.
                if (addSectionHeaders) {
                    View sectionHeader = getListViewSectionHeader(TorchApplication.instance.getString(R.string.title_contacts_tab_favourite));
                    mDisplayList.add(sectionHeader);
                }
                // Favourites get no add-contact option and no section headers of their own.
                super.processContactsList(contacts, false, false, false);
            }

            contacts = filterFavourites(contactList, false);
            // Even with no other contacts, this part is still processed when the add-contact
            // option is wanted, so that option can still be passed on.
            if (contacts.size() > 0 || addContactOption) {
                List<Contact> displayContacts = new ArrayList<Contact>();
                for (Contact contact : contacts) {
                    // matchesFilter is applied to the non-favourite contacts only.
                    if(matchesFilter(contact)) {
                        displayContacts.add(contact);
                    }
                }
                super.processContactsList(displayContacts, addContactOption, addSectionHeaders, false);
            }
        } else {
            super.processContactsList(contactList, addContactOption, addSectionHeaders);
        }
    }

    @Override
    protected Object getTopIconType() {
        return IndexScroller.TopOfTheListItemType.EFavourite;
    }

    /**
     * With filterFavourites true only favourites are kept, with false only the rest; for each id
     * the first contact seen wins and later ones with the same id are dropped. Example: contacts
     * with ids a, b, a where a is a favourite give just [a] for true.
     */
    private List<Contact> filterFavourites(List<Contact> contactList, boolean filterFavourites) {
        List<Contact> ret = new ArrayList<Contact>();

        // Handle the scenario where the contacts can appear
        // more than once in the displayed list
        HashMap<String, Contact> contactsMap = new HashMap<String, Contact>();

        for (Contact contact : contactList) {
            if (contact.isFavourite() == filterFavourites) {
                if (contactsMap.get(contact.getId()) == null) {
                    ret.add(contact);
                    contactsMap.put(contact.getId(), contact);
                }
            }
        }
        return ret;
    }
}
