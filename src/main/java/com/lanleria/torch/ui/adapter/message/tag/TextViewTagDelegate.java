/*
 * Builds the spanned bubble text for a message. The text comes first, then a newline, then a
 * time-of-day stamp; outgoing messages also get a delivery-status icon. The stamp part is
 * right-aligned, shrunk and coloured. Image messages get only the stamp and icon, in the white
 * colour instead of the light one. Colours and font size are read once, into static fields, from
 * the application's resources.
 */
package com.lanleria.torch.ui.adapter.message.tag;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.util.DateUtils;
import com.solsavia.chat.R;

import java.util.Date;

public class TextViewTagDelegate {
    /**
     * TorchApplication.instance must already be set when this class is first initialised, because
     * these static initialisers read resources through it.
     */
    private static final Resources resources = TorchApplication.instance.getResources();
    private static final int timestampTextColour = resources.getColor(R.color.torch_font_light);
    private static final ForegroundColorSpan timestampTextColourSpan = new ForegroundColorSpan(timestampTextColour);
    private static final int timestampImageTextColour = resources.getColor(R.color.torch_font_white);
    private static final ForegroundColorSpan timestampColourImageSpan = new ForegroundColorSpan(timestampImageTextColour);
    private static final int timestampFontSize = (int) resources.getDimension(R.dimen.text_size_micro);

    public static void populate(final Context context, final TextView textView, final Message message) {
        final Contact sender = message.getSender();
        final boolean isImage = message.getMedia() != null;

        // Null for messages that have a sender, so only the user's own messages get a status icon.
        final Integer drawable = getSuffixDrawable(message, sender);
        // Image messages contribute no text, so the stamp spans start at index 0. Text messages
        // end with a newline, which puts the stamp on its own line.
        final String chatMsg = isImage ? "" : message.getTextOrUri() + "\n";
        final String timeStamp = DateUtils.getTimeOfTheDay(new Date(message.getTimeStamp()));
        // The trailing " ." reserves a character for the icon. Example: text "Hi" with a
        // 5-character stamp gives 3 + 5 + 2 = 10 characters; the stamp spans cover 3..10 and the
        // ImageSpan covers 9..10.
        final SpannableString ids = new SpannableString(chatMsg + timeStamp + (drawable == null ? "" : " ."));
        final ImageSpan imageSpan = drawable == null ? null : new ImageSpan(context, drawable, DynamicDrawableSpan.ALIGN_BASELINE);

        // The colour runs from the end of the message text to the end of the string, covering the
        // stamp and the icon placeholder.
        ids.setSpan(isImage ? timestampColourImageSpan : timestampTextColourSpan, chatMsg.length(), ids.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (imageSpan != null) {
            // Only the final placeholder character is drawn as the icon.
            ids.setSpan(imageSpan, ids.length() - 1, ids.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // right align the timestamp and the status icon
        final int offset = chatMsg.length();
        // The stamp starts right after the newline and so forms its own paragraph; the alignment
        // span therefore moves only that part to the opposite edge.
        ids.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), offset, ids.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ids.setSpan(new AbsoluteSizeSpan(timestampFontSize), offset, ids.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ids);
    }

    /**
     * For a null sender, the icon follows the state: ESending shows a clock, EDelivered the
     * received tick, EFailed the not-sent icon, and any other state the sent tick. A non-null
     * sender yields null.
     */
    private static Integer getSuffixDrawable(Message message, Contact sender) {
        final Integer drawable;
        if (sender == null) {
            switch (message.getState()) {
                case ESending:
                    drawable = R.drawable.icon_clock;
                    break;
                case EDelivered:
                    drawable = R.drawable.icon_tick_received;
                    break;
                case EFailed:
                    drawable = R.drawable.icon_not_sent;
                    break;
                default:
                    drawable = R.drawable.icon_tick_sent;
            }
        } else {
            drawable = null;
        }
        return drawable;
    }
}
