/*
 * List adapter that loads all conversations through the async base adapter and shows them below a
 * fixed call to action row at position 0. Adapter positions are shifted by one against
 * cachedItemList, so position p maps to the conversation at index p - 1. Reloads follow the
 * conversation and block status events listed below. The list is redrawn only when the base class
 * reports that the data changed.
 */
package com.lanleria.torch.ui.adapter.conversation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.ui.adapter.BaseAsyncAdapter;
import com.lanleria.torch.ui.adapter.contact.tag.StartNewConvTag;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

import java.util.List;

/**
 * Renders and loads a list of all conversations. The list always contains one additional call to
 * action item at the top.
 */
public class ConversationsListAdapter extends BaseAsyncAdapter<Conversation> {

  public ConversationsListAdapter(final Activity activity) {
    super(activity);
  }

  @Override
  protected List<Conversation> loadDataAsync() {
    return ConversationManager.INSTANCE.getAll();
  }

  /**
   * itemList is not read here; the notify call is made only on change, so a reload that returns
   * the same data causes no redraw.
   */
  @Override
  protected void onDataLoaded(List<Conversation> itemList, boolean dataSetChanged) {
    if (dataSetChanged) {
      L.d(this, "Refreshing conversation list");
      notifyDataSetChanged();
    }
  }

  /**
   * Any of these events makes the base adapter reload, including block status changes that may
   * alter conversation rows.
   */
  @Override
  protected AppEvent[] getUpdateEvents() {
    return new AppEvent[]{
        AppEvent.EConversationUpdated,
        AppEvent.EConversationJoined,
        AppEvent.EConversationLeft,
        AppEvent.EConversationCreated,
        AppEvent.EConversationMigrated,
        AppEvent.EFriendBlockStatusChanged
    };
  }

  /**
   * Returning false makes the list ask isEnabled for each position, and isEnabled is not
   * overridden in this class.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public int getCount() {
    // One extra for the call to action row, so an empty conversation list still yields a count of
    // 1.
    return cachedItemList.size() + 1;
  }

  @Override
  public Object getItem(int realPosition) {
    // position 0 is the call to action item, which has no conversation
    return realPosition == 0 ? null : cachedItemList.get(realPosition - 1);
  }

  @Override
  public long getItemId(int realPosition) {
    // The position itself serves as the id, so ids shift whenever conversations are added or
    // removed.
    return realPosition;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 is the call to action row and type 1 a conversation row. This matches the view type
    // count of 2, so a recycled convertView always comes from the same kind of row.
    return position == 0 ? 0 : 1;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;

    if (position == 0) {
      StartNewConvTag tag = ViewTag.recycleView(StartNewConvTag.class, convertView);
      tag.populate(R.string.start_new_chat, R.drawable.btn_chat);
      view = tag.getView();
    } else {
      // Subtracting one skips the call to action row; position 3, for example, reads list index 2.
      Conversation conversation = cachedItemList.get(position - 1);
      ConversationViewTag conversationViewTag = ViewTag.recycleView(ConversationViewTag.class, convertView);
      conversationViewTag.populate(conversation);
      view = conversationViewTag.getView();

    }
    return view;
  }

  /**
   * Takes an adapter position, not a list index. Position 0 would become index -1, so pass only
   * positions of conversation rows.
   */
  public Conversation get(int position) {
    return cachedItemList.get(position - 1);
  }

}
