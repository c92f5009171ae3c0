/*
 * Builds a ListView backed by ConversationsListAdapter once the view exists, and sends taps either
 * to contact selection or to ConversationManager.openConversation. Each resume sets the screen
 * title and calls refreshData(true) on the adapter, so the list is reloaded whenever the fragment
 * comes back to the front. The base fragment is given the generic event observer.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.ui.activity.SelectContactsActivity;
import com.lanleria.torch.ui.adapter.conversation.ConversationsListAdapter;
import com.solsavia.chat.R;

/**
 * Conversations mode of the main screen: a row to start a new chat, then the conversations. The
 * list reloads itself on conversation events.
 */
public class ConversationListFragment extends BaseFragment {

    /**
     * Created in onViewCreated and used in onResume, so it relies on the view being created before
     * the first resume, which the fragment lifecycle provides.
     */
    private ConversationsListAdapter adapter;

    public ConversationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.listview_conversations);
        adapter = new ConversationsListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // the call to action row: pick the people of a new chat
                    startActivity(new Intent(getActivity(), SelectContactsActivity.class));
                } else {
                    // The list position goes to adapter.get unchanged, even though row 0 is the
                    // call to action row.
                    ConversationManager.openConversation(getActivity(), adapter.get(position).getId());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.menu_conversations));
        adapter.refreshData(true);
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
        return UserTriggeredEventObserver.getGenericEventObserver(activity);
    }
}
