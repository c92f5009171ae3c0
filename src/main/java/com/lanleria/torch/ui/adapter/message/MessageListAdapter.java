/*
 * Drives a conversation's chat list: loadDataAsync fetches the messages, or none when the
 * conversation is blocked, and onDataLoaded flattens cachedItemList into ListMessage rows with
 * date separators and control notices. getView then draws each row through a view tag chosen by
 * its kind. lastTimestamp marks the newest message already shown; newer messages animate in, and
 * the end of that animation advances the mark. Event refreshes are limited to this conversation
 * and suppressed while disabled, and re-enabling forces a reload.
 */
package com.lanleria.torch.ui.adapter.message;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.ui.adapter.BaseAsyncAdapter;
import com.lanleria.torch.ui.adapter.message.tag.InformationMessageViewTag;
import com.lanleria.torch.ui.adapter.message.tag.MessageViewTag;
import com.lanleria.torch.ui.adapter.message.tag.MessageViewTagFactory;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.util.DateUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAsyncAdapter<Message>
{
    private final UserTriggeredEventObserver observer;
    private final String mConvId;
    private final ListView listView;
    private final MessageViewTag.MediaMessageClickListener mediaMessageClickListener;
    private final MessageLoadedListener messageLoadedListener;
    /**
     * Written by each load; when true the list is empty and the jump to the last row is skipped.
     */
    private boolean isBlockedConversation;
    /**
     * First participant of a blocked conversation, or null when it has none; set only while
     * blocked.
     */
    private Contact blockedUser;
    /**
     * Display rows rebuilt from cachedItemList by loadMessages; getCount, getView and
     * getItemViewType all read this list.
     */
    private List<ListMessage> messages = new ArrayList<>();
    private boolean isEnabled = true;

    /**
     * Timestamp of the newest message already shown; rows with a later timestamp are animated in
     * getView.
     */
    private long lastTimestamp;

    public interface MessageLoadedListener
    {
        void onMessagesLoaded();
    }

    public MessageListAdapter(Activity context, final UserTriggeredEventObserver observer, final ListView listView, final String friendIdOrConvId, final MessageViewTag.MediaMessageClickListener mediaMessageClickListener, final MessageLoadedListener messageLoadedListener)
    {
        super(context);
        this.observer = observer;
        this.listView = listView;
        // Stored and used everywhere as a conversation id.
        this.mConvId = friendIdOrConvId;
        this.mediaMessageClickListener = mediaMessageClickListener;
        this.messageLoadedListener = messageLoadedListener;
    }

    @Override
    protected List<Message> loadDataAsync()
    {
        isBlockedConversation = ConversationManager.INSTANCE.isBlockedConversation(mConvId);

        List<Message> messageList;
        if (isBlockedConversation)
        {
            List<Contact> participants = ConversationManager.INSTANCE.getConversation(mConvId).getParticipants();
            blockedUser = participants.isEmpty() ? null : participants.get(0);
            messageList = new ArrayList<>();
        }
        else
        {
            // Fetches at most MessageManager.MAX_NUMBER_OF_MESSAGES_PER_CONV messages.
            messageList = MessageManager.INSTANCE.getMessages(mConvId, MessageManager.MAX_NUMBER_OF_MESSAGES_PER_CONV, true, true);

            // Seeded only when cachedItemList is empty, from the last fetched message, so messages
            // up to that one do not animate on the first load; later loads keep the mark, so only
            // newer messages animate.
            if (this.cachedItemList.isEmpty())
            {
                if (!messageList.isEmpty())
                {
                    this.lastTimestamp = messageList.get(messageList.size() - 1).getTimeStamp();
                }
            }
        }

        return messageList;
    }

    @Override
    protected void onDataLoaded(final List<Message> itemList, final boolean dataSetChanged)
    {
        if (dataSetChanged)
        {
            // loadMessages reads cachedItemList, not itemList, and must finish before
            // notifyDataSetChanged so the ListView sees the new rows.
            loadMessages();
            notifyDataSetChanged();

            // refresh the list once more after five seconds
            new CountDownTimer(5000, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                }

                public void onFinish()
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyDataSetChanged();
                        }
                    });
                }
            }.start();

            if (!isBlockedConversation)
            {
                // Jumps to the last row, the most recently added message.
                listView.setSelection(getCount() - 1);
            }

            // The listener is called without a null check, so it must be supplied.
            messageLoadedListener.onMessagesLoaded();
        }
    }

    public void setEnabled(boolean isEnabled)
    {
        // Only a change of state acts: disabling just makes refreshOnEvent decline, while enabling
        // reloads at once to catch events missed in the meantime.
        if (this.isEnabled != isEnabled)
        {
            this.isEnabled = isEnabled;

            if (isEnabled)
            {
                refreshData();
            }
        }
    }

    @Override
    protected AppEvent[] getUpdateEvents()
    {
        return new AppEvent[]{AppEvent.EConversationUpdated, AppEvent.EConversationCreated, AppEvent.EConversationParticipantsUpdated, AppEvent.EConversationMigrated};
    }

    @Override
    protected boolean refreshOnEvent(AppEvent event, final Bundle bundle)
    {
        boolean ret = false;

        // While the adapter is disabled, or has no conversation id, no event causes a refresh.
        if (isEnabled && mConvId != null)
        {
            switch (event)
            {
                case EConversationParticipantsUpdated:
                case EConversationUpdated:
                case EConversationCreated:
                case EConversationMigrated:
                    // Refreshes only when the event's bundle refers to this conversation.
                    ret = ConversationManager.INSTANCE.isForConversation(event, bundle, mConvId);
                    break;

                default:
                    ret = false;
                    break;
            }
        }

        return ret;
    }

    private void loadMessages()
    {
        messages.clear();

        // Start values that no real message matches, so the first message opens a date row and
        // starts a sender run.
        long currentDate = -1;
        String currentUserId = "";

        // For one day's messages from A, A, a control message, A and B, the rows are TIME, A
        // (first), A, CONTROL, A, B (first): control rows leave currentUserId alone, so a sender's
        // run continues across them.
        for (Message msg : cachedItemList)
        {
            if (!DateUtils.isSameDate(msg.getTimeStamp(), currentDate))
            {
                currentDate = msg.getTimeStamp();
                String parsedDate = DateUtils.getPresenceTime(new Date(currentDate));
                messages.add(new ListInformationMessage(ListInformationMessage.InformationMessageType.TIME, parsedDate, msg));
            }

            if (msg.getState().isControlType())
            {
                messages.add(new ListInformationMessage(ListInformationMessage.InformationMessageType.CONTROL, msg.getTextOrUri(), msg));
            }
            else
            {
                // A null sender is mapped to the string "null", so own messages, which have no
                // sender, form runs like anyone else's.
                String senderId = msg.getSender() == null ? "null" : msg.getSender().getId();
                boolean isFirst = false;
                if (!currentUserId.equals(senderId))
                {
                    isFirst = true;
                    currentUserId = senderId;
                }
                messages.add(new ListMessage(msg, isFirst));
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Tells the ListView that some rows may be disabled, so it asks per position.
        return false;
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    public boolean isBlockedConversation()
    {
        return isBlockedConversation;
    }

    public Contact getBlockedUser()
    {
        return blockedUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        View view;
        ListMessage item = messages.get(position);

        if (item instanceof ListInformationMessage)
        {
            ListInformationMessage infoMessage = (ListInformationMessage) item;

            InformationMessageViewTag tag = ViewTag.recycleView(infoMessage.getType().getTagClass(), convertView);
            tag.populate(infoMessage.getText());
            view = tag.getView();
        }
        else
        {
            Message message = item.getMessage();
            // MessageViewTagFactory picks and fills the tag for the message from the recycled
            // view, the position and whether the row starts a sender run.
            ViewTag tag = MessageViewTagFactory.getTag(convertView, observer, activity, message, mediaMessageClickListener, position, item.isFirst());
            view = tag.getView();

            // Only messages newer than lastTimestamp animate; the mark moves forward when an
            // animation ends, so binding the same row again afterwards does not replay it.
            if (message.getTimeStamp() > lastTimestamp)
            {
                animateView(view, message);
            }
        }

        return view;
    }

    /**
     * Runs two passes on the same view. The first, with zero duration, hides it and shifts it by
     * its full height and half its width: below and right for own messages, above and left for
     * others. The second, over 300 ms, raises alpha by 1 and shifts the view back by the same
     * amounts. For a 200 by 80 own view the start offset is x 100, y 80, and both return to 0.
     */
    private void animateView(View view, Message message)
    {
        // Own messages are those with no sender, matching view type 1.
        boolean isMyMessage = message.getSender() == null;

        ViewPropertyAnimator initAnimator = ViewPropertyAnimator.animate(view);
        initAnimator.alpha(0);
        initAnimator.setDuration(0);
        initAnimator.translationY(isMyMessage ? view.getHeight() : -view.getHeight());
        initAnimator.translationX(isMyMessage ? view.getWidth() / 2 : -view.getWidth() / 2);
        // View.setPivotX and setPivotY exist only from API 11, so the 0.7 start scale and its
        // return to 1 are applied only there.
        if (Build.VERSION.SDK_INT >= 11)
        {
            view.setPivotX(isMyMessage ? 1 : 0);
            view.setPivotY(isMyMessage ? 0 : 1);

            initAnimator.scaleX(0.7f);
            initAnimator.scaleY(0.7f);
        }
        initAnimator.start();

        ViewPropertyAnimator expandAnimator = ViewPropertyAnimator.animate(view);
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.setDuration(300);
        expandAnimator.alphaBy(1);
        expandAnimator.translationYBy(isMyMessage ? -view.getHeight() : view.getHeight());
        expandAnimator.translationXBy(isMyMessage ? -view.getWidth() / 2 : view.getWidth() / 2);
        if (Build.VERSION.SDK_INT >= 11)
        {
            expandAnimator.scaleX(1f);
            expandAnimator.scaleY(1f);
        }

        final long messageTimestamp = message.getTimeStamp();
        expandAnimator.setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Only moves the mark forward; a cancelled animation leaves it unchanged, so that
                // message may animate again.
                if (messageTimestamp > lastTimestamp)
                {
                    lastTimestamp = messageTimestamp;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        expandAnimator.start();
    }

    @Override
    public int getViewTypeCount()
    {
        // Type 0 is any information row, 1 an own message with no sender, and 2 a message from
        // someone else.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        ListMessage item = messages.get(position);

        int type;

        if (item instanceof ListInformationMessage)
        {
            type = 0;
        }
        else
        {
            Message msg = item.getMessage();
            type = msg.getSender() == null ? 1 : 2;
        }

        return type;
    }
}
