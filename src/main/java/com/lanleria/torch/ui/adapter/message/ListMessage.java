/*
 * Wraps one Message for the chat list together with whether it starts a run of consecutive
 * messages from the same sender.
 */
package com.lanleria.torch.ui.adapter.message;

import com.lanleria.torch.data.app.Message;

public class ListMessage
{
    private final Message message;
    private final boolean isFirst;

    public ListMessage(Message message, boolean isFirst)
    {
        this.message = message;
        this.isFirst = isFirst;
    }

    public Message getMessage()
    {
        return message;
    }

    public boolean isFirst()
    {
        return isFirst;
    }
}
