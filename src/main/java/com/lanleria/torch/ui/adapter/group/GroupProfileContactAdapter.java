/*
 * Shows a group conversation's profile as one list: loadDataAsync fetches the conversation and
 * keeps each participant that has a phone number other than the signed-in user's, and onDataLoaded
 * turns that result into rows. The display list mixes section header rows, ready-made View rows
 * for the group name, group photo and add-people actions, and Contact rows. getItemViewType tells
 * these apart, giving Contact rows type 1 and everything else type 0. The conversation field is
 * written during the load and read while rows are built, so building rows depends on a load having
 * run first.
 */
package com.lanleria.torch.ui.adapter.group;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.api.User;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.ui.adapter.contact.AddressBookContactAdapter;
import com.lanleria.torch.ui.adapter.contact.tag.ContactViewTag;
import com.lanleria.torch.ui.adapter.group.tag.GroupProfileAddPeopleViewTag;
import com.lanleria.torch.ui.adapter.group.tag.GroupProfileEditTextViewTag;
import com.lanleria.torch.ui.adapter.group.tag.GroupProfileUploadImageViewTag;
import com.lanleria.torch.ui.adapter.group.tag.GroupProfileViewTag;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileContactAdapter extends AddressBookContactAdapter
{
    private final ConversationLoadedListener conversationLoadedListener;
    private final GroupProfileEditTextViewTag.ConversationNameChangeListener nameChangeListener;
    private final String conversationId;
    /**
     * Set on every load; it stays null when no conversation matches conversationId, and the member
     * list is then empty.
     */
    private Conversation conversation;

    public interface ConversationLoadedListener
    {
        public void onConversationLoaded(Conversation conversation);
    }

    /**
     * Header labels are read once per adapter from the application's resources.
     */
    private final String groupNameHeader = TorchApplication.instance.getString(R.string.group_name);
    private final String groupMemberHeader = TorchApplication.instance.getString(R.string.group_members);

    public GroupProfileContactAdapter(Activity context, UserTriggeredEventObserver observer, AppEventObserver.CommandLifeCycleListener commandLifeCycleListener, ConversationLoadedListener conversationLoadedListener, GroupProfileEditTextViewTag.ConversationNameChangeListener nameChangeListener, ListView listView, final String conversationId)
    {
        super(context, observer, commandLifeCycleListener, listView);

        this.conversationLoadedListener = conversationLoadedListener;
        this.nameChangeListener = nameChangeListener;
        this.conversationId = conversationId;
    }

    @Override
    protected List<Contact> loadDataAsync()
    {
        conversation = ConversationManager.INSTANCE.getConversation(conversationId);

        final List<Contact> contacts = new ArrayList<>();

        if (conversation != null)
        {
            // Participants are compared with the signed-in user's external id, so the user never
            // appears in their own member list; the cast expects the stored preference to be a
            // User.
            String msisdn = ((User) Preference.User.get()).getExternalId();

            for (Contact contact : conversation.getParticipants())
            {
                // Participants with no phone number are skipped as well; the null check comes
                // first so equals is never called on null.
                if (contact.getPhoneNo() != null && !contact.getPhoneNo().equals(msisdn))
                {
                    contacts.add(contact);
                }
            }
        }

        return contacts;
    }

    protected void onDataLoaded(final List<Contact> itemList, final boolean dataSetChanged)
    {
        if (dataSetChanged)
        {
            // Rows are rebuilt only when the loaded data changed; otherwise the current rows stay
            // as they are.
            mDisplayList.clear();

            // The listener is optional and hears about the conversation before the rows are
            // rebuilt.
            if (conversation != null && conversationLoadedListener != null)
            {
                conversationLoadedListener.onConversationLoaded(conversation);
            }

            // With no members left, not even the headers or the add-people row are added, so the
            // list ends up empty; for example, a group whose only participant with a phone number
            // is the user shows nothing.
            if (itemList.size() > 0)
            {
                // The name editor and photo rows appear only when the boolean resource enables
                // them; conversation is non-null here because members are collected only when it
                // was found.
                if (TorchApplication.instance.getResources().getBoolean(R.bool.enable_group_profile_api_options))
                {
                    mDisplayList.add(getListViewSectionHeader(groupNameHeader));
                    mDisplayList.add(getGroupProfileEditText(nameChangeListener));
                    mDisplayList.add(getGroupImageView(activity));
                }

                mDisplayList.add(getListViewSectionHeader(groupMemberHeader));
                mDisplayList.add(getGroupAddPeopleView());

                for (Contact contact : itemList)
                {
                    mDisplayList.add(contact);
                }
            }

            notifyDataSetChanged();
        }
    }

    private View getGroupProfileEditText(final GroupProfileEditTextViewTag.ConversationNameChangeListener listener)
    {
        GroupProfileEditTextViewTag tag = ViewTag.recycleView(GroupProfileEditTextViewTag.class, null);
        tag.populate(conversation.getName(), listener);
        return tag.getView();
    }

    private View getGroupImageView(final Context context)
    {
        GroupProfileUploadImageViewTag tag = ViewTag.recycleView(GroupProfileUploadImageViewTag.class, null);
        tag.populate(context, conversationId);
        return tag.getView();
    }

    private View getGroupAddPeopleView()
    {
        GroupProfileAddPeopleViewTag tag = ViewTag.recycleView(GroupProfileAddPeopleViewTag.class, null);
        tag.populate(activity, conversationId);
        return tag.getView();
    }

    @Override
    protected boolean isShowSearch()
    {
        return false;
    }

    @Override
    public boolean isShowSectionHeader()
    {
        return false;
    }

    @Override
    protected boolean isAddContactHeader()
    {
        return false;
    }

    @Override
    protected Class<? extends ContactViewTag> getViewTagClass()
    {
        return GroupProfileViewTag.class;
    }

    @Override
    public int getItemViewType(int position)
    {
        Object obj = mDisplayList.get(position);

        // Contact rows are type 1; header strings and the prebuilt action views share type 0.
        int ret = 0;

        if (obj instanceof Contact)
        {
            ret = 1;
        }

        return ret;
    }
}
