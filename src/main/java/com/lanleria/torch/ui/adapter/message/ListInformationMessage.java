/*
 * Chat list row that carries display text in place of a normal message bubble; MessageListAdapter
 * builds these for date separators and control notices.
 */
package com.lanleria.torch.ui.adapter.message;

import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.ui.adapter.message.tag.ControlInformationMessageViewTag;
import com.lanleria.torch.ui.adapter.message.tag.InformationMessageViewTag;
import com.lanleria.torch.ui.adapter.message.tag.TimeInformationMessageViewTag;

public class ListInformationMessage extends ListMessage
{
    /**
     * Each type names the InformationMessageViewTag subclass that MessageListAdapter recycles to
     * draw the row, so a new type must supply its tag class here.
     */
    public enum InformationMessageType
    {
        INFORMATION(InformationMessageViewTag.class),
        TIME(TimeInformationMessageViewTag.class),
        CONTROL(ControlInformationMessageViewTag.class);

        private final Class<? extends InformationMessageViewTag> tagClass;

        InformationMessageType(Class<? extends InformationMessageViewTag> tagClass)
        {
            this.tagClass = tagClass;
        }

        public Class<? extends InformationMessageViewTag> getTagClass()
        {
            return tagClass;
        }
    }

    private final InformationMessageType type;
    private final String text;

    public ListInformationMessage(InformationMessageType type, String text, Message message)
    {
        // Information rows are never marked as the first of a sender's run.
        super(message, false);

        this.type = type;
        this.text = text;
    }

    public InformationMessageType getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }
}
