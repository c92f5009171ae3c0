/*
 * Holds the contacts a user has picked, as a display-only list. Nothing is loaded in the
 * background: loadDataAsync returns an empty list, onDataLoaded ignores results and no update
 * events are named, so cachedItemList changes only through addContact and removeContact or through
 * a caller holding the list from getSelectedContacts. Rows are disabled, so taps on them are not
 * reported as item clicks, and each row shows its contact through a select-contact view tag.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.adapter.BaseAsyncAdapter;
import com.lanleria.torch.ui.adapter.contact.tag.SelectContactViewTag;
import com.lanleria.torch.ui.util.ViewTag;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactsAdapter extends  BaseAsyncAdapter<Contact> {

    public SelectedContactsAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return cachedItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when the entry at this position is null.
        View view = null;
        Contact contact = cachedItemList.get(position);
        if (contact != null) {
            final SelectContactViewTag contactViewTag = ViewTag.recycleView(SelectContactViewTag.class, convertView);
            contactViewTag.populate(contact);
            view = contactViewTag.getView();
        }
        return view;
    }

    @Override
    protected List<Contact> loadDataAsync() {
        return new ArrayList<Contact>();
    }

    @Override
    protected AppEvent[] getUpdateEvents() {
        return new AppEvent[0];
    }

    @Override
    protected void onDataLoaded(List itemList, boolean dataSetChanged) {
        // Do nothing
    }

    public void addContact(Contact contact) {
        cachedItemList.add(contact);
        notifyDataSetChanged();
    }

    public void removeContact(Contact contact) {
        // Uses List.remove(Object), so matching depends on Contact equality; removing a contact
        // that is not present changes nothing but still redraws.
        cachedItemList.remove(contact);
        notifyDataSetChanged();
    }

    public List<Contact> getSelectedContacts() {
        // Returns the adapter's own list, not a copy, so a caller that changes it must call
        // notifyDataSetChanged itself for the screen to follow.
        return cachedItemList;
    }
}
