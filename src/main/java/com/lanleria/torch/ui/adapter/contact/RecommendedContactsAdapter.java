/*
 * Shows the user's recommended contacts as one flat list: a single section-header view followed by
 * each recommended contact, or nothing at all when there are none. The constructor passes the
 * Recommended filter to the parent contact-list adapter with its loading flag off, stores the
 * dialog, then calls refreshData itself. Loaded results arrive in onDataLoaded, which rebuilds
 * mDisplayList, queues a recount of recommended contacts and redraws the list. Each contact row is
 * bound by a recommended view tag that is handed the shared progress dialog.
 */
package com.lanleria.torch.ui.adapter.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.app.recommended.RefreshRecommendContactsCountCommand;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventObserver;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.adapter.contact.tag.ContactViewTag;
import com.lanleria.torch.ui.adapter.contact.tag.RecommendedContactViewTag;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

import java.util.List;

/**
 * This class is an adapter which will populate the recommended contacts for this
 * user
 */
public class RecommendedContactsAdapter extends ContactsListAdapter {
    /**
     * Shared with every row's view tag in getContactViewTag; the adapter only passes it on and
     * never shows or dismisses it itself.
     */
    private final ProgressDialog progressDialog;

    public RecommendedContactsAdapter(Activity activity,
                                      UserTriggeredEventObserver eventObserver,
                                      AppEventObserver.CommandLifeCycleListener commandLifeCycleListener,
                                      ListView listView,
                                      ProgressDialog progressDialog) {
        // The false loading flag plus the explicit refreshData call below mean no load is started
        // until progressDialog has been assigned.
        super(activity, eventObserver, commandLifeCycleListener, FriendManager.FilterType.Recommended, listView, false);
        this.progressDialog = progressDialog;
        refreshData();
    }

    @Override
    protected AppEvent[] getUpdateEvents() {
        // The three recommended-friend events this adapter reports as its update events: updated,
        // accepted and ignored.
        return new AppEvent[]{
                AppEvent.ERecommendedFriendUpdated,
                AppEvent.ERecommendedFriendAccepted,
                AppEvent.ERecommendedFriendIgnored,
        };
    }

    @Override
    protected boolean isAddContactHeader() {
        return false;
    }

    /**
     * Parent section headers are off because onDataLoaded inserts its own single header row.
     */
    @Override
    public boolean isShowSectionHeader() {
        return false;
    }

    @Override
    protected boolean isShowSearch() {
        return false;
    }

    @Override
    protected void onDataLoaded(List<Contact> recommendedList, boolean dataSetChanged) {
        // When dataSetChanged is false, the rows are left as they are, no recount is queued and no
        // redraw is requested.
        if (dataSetChanged) {
            mDisplayList.clear();

            // An empty result leaves mDisplayList empty with no header; three recommendations give
            // four rows: the header view, then the three contacts in their given order.
            if (recommendedList.size() > 0) {
                String message = TorchApplication.instance.getString(R.string.recommended_contact_section_header);
                View sectionHeaderView = getListViewSectionHeader(message);
                mDisplayList.add(sectionHeaderView);
                for (Contact recommended : recommendedList) {
                    mDisplayList.add(recommended);
                }
            }

            // Refresh the recommended contacts count
            CommandScheduler.INSTANCE.add(TorchApplication.instance, new RefreshRecommendContactsCountCommand());
            // Runs even when the list became empty, so rows from the previous load are cleared
            // from the screen.
            notifyDataSetChanged();
        }
    }

    @Override
    protected ContactViewTag getContactViewTag(UserTriggeredEventObserver eventObserver, Activity activity, Contact contact, View convertView, int position) {
        // The dialog is set after populate on every bind, so a row reused through recycleView
        // always carries this adapter's dialog.
        final RecommendedContactViewTag contactViewTag = ViewTag.recycleView(RecommendedContactViewTag.class, convertView);
        contactViewTag.populate(eventObserver, activity, contact, getFilterText(), position);
        contactViewTag.setProgressDialog(progressDialog);
        return contactViewTag;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mDisplayList.get(position);
        // Type 1 for contact rows and 0 for header views, matching the two types from
        // getViewTypeCount, so ListView only passes a recycled header as convertView for another
        // header.
        return (object instanceof Contact) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
