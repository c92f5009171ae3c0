package com.pritanix.versyplus.usertagging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Tagging edit text whose input connection keeps the enter action. It is for conversation input,
 * where enter does something.
 */
public class ConversationUserTaggingEditText extends UserTaggingEditText {

    public ConversationUserTaggingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationUserTaggingEditText(Context context) {
        super(context);
    }

    public ConversationUserTaggingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = new UserTaggingInputConnection(super.onCreateInputConnection(editorInfo), true);
        // Clears IME_FLAG_NO_ENTER_ACTION, which multi-line editors usually set, so the keyboard
        // shows its action key rather than a plain newline.
        editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return ic;
    }

    /**
     * Wraps the default connection and passes every call through unchanged. getTextBeforeCursor is
     * already overridden, so a hook can go there.
     */
    private class UserTaggingInputConnection extends InputConnectionWrapper {

        /**
         * Initializes a wrapper.
         * <p>
         * <p><b>Caveat:</b> Although the system can accept {@code (InputConnection) null} in some
         * places, you cannot emulate such a behavior by non-null {@link InputConnectionWrapper} that
         * has {@code (InputConnection) null} in {@code target}.</p>
         *
         * @param target  the {@link InputConnection} to be wrapped.
         * @param mutable set {@code true} if the editor is mutable
         */
        public UserTaggingInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            return super.getTextBeforeCursor(n, flags);
        }
    }
}
