/*
 * An EditText for composing text with user mentions. It forwards selection changes to a weakly
 * held UserTaggingTextWatcher so a search can be cancelled when the cursor leaves it. Before a
 * cut, copy or paste it strips any mention span the cursor sits inside. Scrolling can be switched
 * off through setIsScrollEnabled.
 */
package com.pritanix.versyplus.usertagging;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class UserTaggingEditText extends EditText {
    /**
     * Stays null until setTextWatcherWeakRef is called, and does not keep the watcher alive.
     */
    private WeakReference<UserTaggingTextWatcher> mUserTaggingTextWatcherWeakRef;
    /**
     * Defaults to true; when false, scrollTo calls are dropped.
     */
    private boolean mIsScrollEnabled = true;


    public UserTaggingEditText(Context context) {
        super(context);
    }

    public UserTaggingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTaggingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsScrollEnabled(boolean bool) {
        mIsScrollEnabled = bool;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mIsScrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Guards against selection changes that arrive before a watcher is registered or after it
        // has been collected.
        if (mUserTaggingTextWatcherWeakRef != null) {
            UserTaggingTextWatcher watcher = mUserTaggingTextWatcherWeakRef.get();
            if (watcher != null) {
                watcher.onSelectionChanged(selStart, selEnd);
            }
        }
    }

    @Override
    /**
     * Copy /cut / paste may destroy user mentions.
     */
    public boolean onTextContextMenuItem(int id) {
        // All three clipboard actions strip the surrounding mention first, then fall through to
        // the normal handling, whose result is returned.
        switch (id) {
            case android.R.id.cut:
                removeSpan();
                break;
            case android.R.id.copy:
                removeSpan();
                break;
            case android.R.id.paste:
                removeSpan();
                break;
            default:
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Only a span whose start and end strictly enclose the selection start is removed; for a span
     * from 5 to 10, a cursor at 5 or 10 keeps it and a cursor at 7 drops it. The text itself is
     * left unchanged.
     */
    private void removeSpan() {
        Editable fullText = getText();
        IMentionSpan[] iMentionSpans = fullText.getSpans(0, fullText.length(), IMentionSpan.class);
        if (iMentionSpans.length > 0) {
            for (IMentionSpan iMentionSpan : iMentionSpans) {
                int spanEnd = fullText.getSpanEnd(iMentionSpan);
                int spanStart = fullText.getSpanStart(iMentionSpan);
                if (getSelectionStart() > spanStart && getSelectionStart() < spanEnd) {
                    fullText.removeSpan(iMentionSpan);
                }
            }
        }
    }

    /**
     * UserTaggingTextWatcher's constructor calls this so selection changes reach it.
     */
    public void setTextWatcherWeakRef(UserTaggingTextWatcher watcher) {
        mUserTaggingTextWatcherWeakRef = new WeakReference<>(watcher);
    }

}
