/*
 * Watches a UserTaggingEditText and turns '@' plus typed chars into user searches and, once a user
 * is chosen, into coloured mention spans. afterTextChanged detects one-char deletions by comparing
 * against a saved snapshot, then either starts a search through the listener or updates it. The
 * caller answers with createNewSpanBeforeCursorPosition to mark the search text and insertUserName
 * to replace it with the chosen name. mIgnoreTextChange, mIsSearchActive and the snapshot are
 * shared state across these calls, and each programmatic edit sets the ignore flag first.
 * getIMentions later maps each complete span back to a user id.
 */
package com.pritanix.versyplus.usertagging;

import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;

import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IMention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTaggingTextWatcher implements TextWatcher {
    private UserTaggingEditText mEditText;
    private IUserTaggingListener mUserTaggingListener;
    /**
     * Limit on mention spans; at this count a new trigger char reports
     * onMaximumTriggerCharsEntered instead of searching.
     */
    private int maxUserMentions = VersyClientConfigHelper.getInstance().getMaxUserMentionsPerMessage();
    /**
     * Set just before an edit made by this class, and cleared by the next afterTextChanged, which
     * then only refreshes the snapshot.
     */
    private boolean mIgnoreTextChange;
    private boolean mUserFirstTouch;
    /**
     * Number of chars after the trigger needed before a search starts.
     */
    private int minCharsToTriggerSearch = VersyClientConfigHelper.getInstance().getCharsBeforeConnectedUserCall();
    private boolean mIsSearchActive;
    /**
     * True between sending a search update and the next createNewSpanBeforeCursorPosition; while
     * set, cursor moves do not cancel the search.
     */
    private boolean mWaitingForResponse;
    private int mForeGroundColour;
    /**
     * Start of the span for the active search, used to find that span again.
     */
    private int mIndexOfCurrentTagSpanStart = 0;
    private static final Character sTRIGGER_CHAR = '@';
    /**
     * Maps each inserted name, with its spaces replaced by sHiddenChar, to the user's id.
     */
    private HashMap<String, String> mUserNameToIdMap = new HashMap<>();
    /**
     * Copy of the text and spans after the last handled change, used to spot deletions and to find
     * spans the deletion already altered.
     */
    private Editable mSavedFullText;
    /**
     * Spaces in inserted names are replaced by this char, and it is drawn transparent so the gap
     * still looks empty.
     */
    public final static char sHiddenChar = 0x2022;


    public UserTaggingTextWatcher(UserTaggingEditText editText, IUserTaggingListener userTaggingListener) {
        mEditText = editText;
        // Registering with the edit text is what routes its selection changes to
        // onSelectionChanged.
        mEditText.setTextWatcherWeakRef(this);
        mEditText.addTextChangedListener(this);
        mUserTaggingListener = userTaggingListener;
        // The colour is read once here and used for every mention span this watcher creates.
        mForeGroundColour = mEditText.getContext().getResources().getColor(R.color.tinted_green_colour); //TODO move to theme
    }

    /**
     * Called after a one-char deletion. With no active search, a deletion inside a mention removes
     * the whole mention. During a search it acts only while the cursor is at most
     * minCharsToTriggerSearch chars past the last trigger char.
     */
    public void handleDelete() {
        if (!mIsSearchActive) {
            removeUserTaggedSpanIfDeletion();
        } else {
            int indexOfCursor = mEditText.getSelectionStart();
            int indexOfTriggerChar = getLastIndexOfTriggerChar(indexOfCursor);
            // Example with a minimum of 2: for a trigger at 3 and the cursor at 5, 5 - 3 = 2
            // passes; with the cursor at 6 it does not.
            if (indexOfTriggerChar != -1 && (indexOfCursor - indexOfTriggerChar) <= minCharsToTriggerSearch) {
                removeUserTaggedSpanIfDeletion();
            }
        }
    }

    private void removeUserTaggedSpanIfDeletion() {
        // After one char is deleted the cursor sits where that char was, so +1 gives the index
        // just past it in the saved text.
        final int indexOfDeletion = mEditText.getSelectionStart() + 1;
        Editable fullText = mEditText.getText();

        // Spans are read from the snapshot because the live spans have already shrunk from the
        // deletion.
        final IMentionSpan[] iMentionSpans = mSavedFullText.getSpans(0, mSavedFullText.length(), IMentionSpan.class);
        if (iMentionSpans.length > 0) {
            for (IMentionSpan iMentionSpan : iMentionSpans) {
                int spanEnd = mSavedFullText.getSpanEnd(iMentionSpan);
                final int spanStart = mSavedFullText.getSpanStart(iMentionSpan);
                // Deleting the char right before a span's start does not count. Example: "@bob"
                // spans 0 to 4 and 'b' at 3 is deleted, so the cursor is 3 and indexOfDeletion is
                // 4; 0 <= 4 and 4 >= 4, so it matches.
                if (spanStart <= indexOfDeletion && spanEnd >= indexOfDeletion && indexOfDeletion != spanStart) {
                    fullText.removeSpan(iMentionSpan);
                    saveCopyOfCurrentText();
                    if (!mIsSearchActive) {
                        mIgnoreTextChange = true;
                        // The live text is one char shorter, so spanEnd - 1 removes the rest; in
                        // the example, delete(0, 3) clears the remaining "@bo".
                        fullText.delete(spanStart, spanEnd - 1);
                        // Posted so the cursor is placed after the edit and its own selection
                        // updates have settled.
                        mEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                mEditText.setSelection(spanStart);
                            }
                        });
                        saveCopyOfCurrentText();
                    } else {
                        //Need to inform that search needs to close.
                        mUserTaggingListener.onSpanDeletedByUser();
                        // In search mode the text is kept and only the search ends.
                        mIsSearchActive = false;
                    }
                    // Only the first matching span is handled for each deletion.
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Notifies the listener once, on the first edit after construction.
        if (!mUserFirstTouch && mUserTaggingListener != null) {
            mUserFirstTouch = true;
            mUserTaggingListener.onUserFirstTouch();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isDeletion = false;
        int numberOfIMentions = s.getSpans(0, s.length(), IMentionSpan.class).length;
        // Checked before the ignore flag: if the mention limit is already reached and the char
        // before the cursor is the trigger, the listener is told and this change skips search
        // handling.
        if (s.length() > 0 && mEditText.getSelectionStart() > 0 && numberOfIMentions == maxUserMentions &&
                s.charAt(mEditText.getSelectionStart() - 1) == sTRIGGER_CHAR) {
            L.i("App-Versy", "UserTaggingTextWatcher, onMaximumTriggerCharsEntered! ");
            mIgnoreTextChange = true;
            mUserTaggingListener.onMaximumTriggerCharsEntered();
        }
        if (mIgnoreTextChange) {
            mIgnoreTextChange = false;
            saveCopyOfCurrentText();
        } else {
            // A deletion is assumed when the text is exactly one char shorter than the snapshot; a
            // multi-char delete or a replacement is not treated as one.
            if (mSavedFullText != null && mSavedFullText.length() == s.toString().length() + 1) {
                isDeletion = true;
            }
            if (isDeletion) {
                handleDelete();
            }

            int indexOfCursor = mEditText.getSelectionStart();
            // Example with a minimum of 2: in "hi @ab" with the cursor at 6, the char at 6 - 3 = 3
            // is '@', so a search for "ab" starts.
            if (s.length() > minCharsToTriggerSearch && mEditText.getSelectionStart() > minCharsToTriggerSearch) {
                if (!mIsSearchActive) {
                    // isCharInsertionOnIMentionSpan is evaluated first and removes the span the
                    // cursor is inside, even when no search starts.
                    if (!isCharInsertionOnIMentionSpan() &&
                            (s.charAt(mEditText.getSelectionStart() - (minCharsToTriggerSearch + 1)) == sTRIGGER_CHAR.charValue()
                                    && numberOfIMentions < maxUserMentions
                                    && !isDeletion)) {
                        mUserTaggingListener.onUserSearchInitiate(s.subSequence(indexOfCursor - minCharsToTriggerSearch, indexOfCursor).toString());
                    }
                } else {
                    //Cursor may have moved or may have inserted random text after the span
                    String userNameString = s.subSequence(getLastIndexOfTriggerChar(indexOfCursor) + 1, indexOfCursor).toString(); // may have a span within it
                    if (!TextUtils.isEmpty(userNameString)) {
                        mWaitingForResponse = true;
                        mUserTaggingListener.onUserSearchUpdate(userNameString);
                    }
                }
            }
            // Every handled change ends by refreshing the snapshot, so the next deletion check
            // compares against this text.
            saveCopyOfCurrentText();
        }
    }

    /**
     * Method to check if a char has been inserted into a span.
     */
    private boolean isCharInsertionOnIMentionSpan() {

        // Returns true and removes the first mention span that strictly encloses the cursor, so
        // typing inside a mention drops its styling and mapping.
        Editable fullText = mEditText.getText();
        IMentionSpan[] iMentionSpans = fullText.getSpans(0, mEditText.length(), IMentionSpan.class);
        if (iMentionSpans.length > 0) {
            for (IMentionSpan iMentionSpan : iMentionSpans) {
                int spanEnd = fullText.getSpanEnd(iMentionSpan);
                int spanStart = fullText.getSpanStart(iMentionSpan);
                int indexOfSelection = mEditText.getSelectionStart();
                if (indexOfSelection > spanStart && indexOfSelection < spanEnd) {
                    fullText.removeSpan(iMentionSpan);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies text and spans, so later edits to the view do not alter the snapshot.
     */
    private void saveCopyOfCurrentText() {
        mSavedFullText = new SpannableStringBuilder(mEditText.getText());
    }

    /**
     * Scans backward from the char just before the cursor and returns the nearest trigger index,
     * or -1 if none is found or the cursor is at 0.
     */
    private int getLastIndexOfTriggerChar(int indexOfCursor) {
        int indexOFTriggerChar = -1;
        Editable fullText = mEditText.getText();
        for (int i = indexOfCursor - 1; i >= 0; i--) {
            Character character = fullText.charAt(i);
            if (character == sTRIGGER_CHAR) {
                indexOFTriggerChar = i;
                break;
            }
        }
        return indexOFTriggerChar;
    }

    /**
     * Replaces the text from the last trigger char to the cursor with the trigger and the chosen
     * name, followed by a space. Does nothing if there is no trigger before the cursor.
     */
    public void insertUserName(IEntitySummary entitySummary) {
        int indexOfCursor = mEditText.getSelectionStart();
        final int indexOfTriggerChar = getLastIndexOfTriggerChar(indexOfCursor);

        if (indexOfTriggerChar != -1) {
            String entityName = entitySummary.getName();
            StringBuilder stringBuilder = new StringBuilder();

            // Replacing spaces keeps the name a single token, and its text is also the key in
            // mUserNameToIdMap.
            for (Character character : entityName.toCharArray()) {
                if (character == ' ') {
                    stringBuilder.append((char) 0x2022);
                } else {
                    stringBuilder.append(character);
                }
            }
            final String userName = stringBuilder.toString();
            final Editable fullText = mEditText.getText();
            //Delete the tagged text
            mIgnoreTextChange = true;
            fullText.delete(indexOfTriggerChar, indexOfCursor);
            // Insert the trigger char followed by the user name
            mIgnoreTextChange = true;
            // Example: "hi @jo" with the cursor at 6 and name "Jo Ann" gives userName of length 6;
            // the delete leaves "hi " and this insert makes "hi @Jo" followed by sHiddenChar and
            // "Ann".
            fullText.insert(indexOfTriggerChar, sTRIGGER_CHAR + userName);
            // Insert a space after the span
            mIgnoreTextChange = true;
            // Index 3 + 6 + 1 = 10 in the example, directly after the name.
            fullText.insert(indexOfTriggerChar + userName.length() + 1, " ");

            try {
                IMentionSpan mentionSpan = new IMentionSpan(mForeGroundColour);
                // The span covers the trigger and name, 3 to 10 in the example; exclusive bounds
                // stop text typed at either edge from joining it.
                mEditText.getText().setSpan(mentionSpan, indexOfTriggerChar, indexOfTriggerChar + userName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException ioobe) {
                L.e("App-Versy", "UserTaggingTextWatcher IndexOutOfBoundsException in insertUserName.", ioobe);
            } catch (Exception e) {
                L.e("App-Versy", "UserTaggingTextWatcher Exception in insertUserName", e);
            }

            //Hide the placeholder chars that stand in for spaces.
            char[] charArray = userName.toCharArray();
            // Offset i + 1 skips the trigger char, so each span covers exactly one placeholder.
            for (int i = 0; i < charArray.length; i++) {
                Character aChar = charArray[i];
                if (aChar == 0x2022) {
                    try {
                        mEditText.getText().setSpan(new ForegroundColorSpan(mEditText.getContext().getResources().getColor(R.color.transparent)), indexOfTriggerChar + i + 1, indexOfTriggerChar + i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IndexOutOfBoundsException ioobe) {
                        L.e("App-Versy", "UserTaggingTextWatcher IndexOutOfBoundsException in insertUserName transparent span.", ioobe);
                    } catch (Exception e) {
                        L.e("App-Versy", "UserTaggingTextWatcher Exception in insertUserName  transparent span.", e);
                    }
                }
            }

            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    // Example: 3 + 6 + 2 = 11, just after the added space.
                    mEditText.setSelection(indexOfTriggerChar + userName.length() + 2);   //Move the cursor to the end of the span + 1 for the space we added.
                }

            });

            // Map the user name to its id
            mUserNameToIdMap.put(userName, entitySummary.getId());
            // The name is mapped to the chosen entity's id for getIMentions.
            saveCopyOfCurrentText();
            mIsSearchActive = false; //  Search will become inactive when a span is created.
        }
    }

    /**
     * Counts mention spans in the snapshot that overlap the range from 0 to position.
     */
    private int getNumberOfSpansBeforePosition(int position) {
        IMentionSpan[] iMentionSpans = mSavedFullText.getSpans(0, position, IMentionSpan.class);
        return iMentionSpans.length;
    }

    /**
     * Ends the current search and drops its span, leaving the typed text in place.
     */
    public void removeSpanForCurrentSearch() {
        removeCurrentSearchSpan();
        mIsSearchActive = false;
        mWaitingForResponse = false;
    }

    private void removeCurrentSearchSpan() {
        Editable fullText = mEditText.getText();
        // Every mention span overlapping the range from the search start to the cursor is removed,
        // not only the search span.
        IMentionSpan[] iMentionSpans = fullText.getSpans(mIndexOfCurrentTagSpanStart, mEditText.getSelectionStart(), IMentionSpan.class);
        if (iMentionSpans.length > 0) {
            for (IMentionSpan iMentionSpan : iMentionSpans) {
                fullText.removeSpan(iMentionSpan);
                saveCopyOfCurrentText();
            }
        }
    }

    /*
     * Marks the text from the last trigger char up to the cursor as the mention being searched.
     */
    public void createNewSpanBeforeCursorPosition() {
        // A response has arrived, so cursor moves may cancel the search again.
        mWaitingForResponse = false;
        if (mIsSearchActive) {
            // Replaces any earlier search span rather than stacking a second one.
            removeCurrentSearchSpan();
        }
        Editable fullText = mEditText.getText();
        int indexOfCursor = mEditText.getSelectionStart();
        int indexOfTriggerChar = getLastIndexOfTriggerChar(indexOfCursor);
        if (indexOfTriggerChar != -1) {
            IMentionSpan mentionSpan = new IMentionSpan(mForeGroundColour);
            // Marked incomplete so getIMentions skips it until insertUserName adds a complete
            // span.
            mentionSpan.setIsIncomplete(true);
            try {
                fullText.setSpan(mentionSpan, indexOfTriggerChar, indexOfCursor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException ioobe) {
                L.e("App-Versy", "UserTaggingTextWatcher IndexOutOfBoundsException in createNewSpanBeforeCursorPosition.", ioobe);
            } catch (Exception e) {
                L.e("App-Versy", "UserTaggingTextWatcher Exception in createNewSpanBeforeCursorPosition", e);
            }
            saveCopyOfCurrentText();

            // Remembered so onSelectionChanged can find this span by its start.
            mIndexOfCurrentTagSpanStart = indexOfTriggerChar;
            mIsSearchActive = true;
        }
    }

    public boolean getIsSearchActive() {
        return mIsSearchActive;
    }

    private void setSpanWatcher() {

        SpanWatcher spanWatcher = new SpanWatcher() {
            @Override
            public void onSpanAdded(Spannable text, Object what, int start, int end) {
            }

            @Override
            public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            }

            @Override
            public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
                if (what == Selection.SELECTION_START) {
                }
                if (what == Selection.SELECTION_END) {
                }
            }
        };

        mEditText.getText().setSpan(spanWatcher, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds one IMention per complete span. The end position is the index of the last char, and
     * the id is looked up from the name between the trigger and that end.
     */
    public List<IMention> getIMentions() {
        List<IMention> iMentionList = new ArrayList<>();

        Editable fullText = mEditText.getText();

        String textString = fullText.toString();
        IMentionSpan[] iMentionSpans = fullText.getSpans(0, mEditText.length(), IMentionSpan.class);
        if (iMentionSpans.length > 0) {
            for (IMentionSpan iMentionSpan : iMentionSpans) {
                if (!iMentionSpan.getIsIncomplete()) {
                    int startPos = fullText.getSpanStart(iMentionSpan);
                    // Example: a span from 3 to 10 gives startPos 3, endPos 9, and userName is
                    // substring(4, 10), the name without the trigger.
                    int endPos = fullText.getSpanEnd(iMentionSpan) - 1;

                    String userName = textString.substring(startPos + 1, endPos + 1);

                    IMention iMention = new IMention();
                    // A name that is not in the map, for instance after setUserNameToIdMap, leaves
                    // the id null.
                    iMention.setId(mUserNameToIdMap.get(userName));
                    iMention.setStartPos(startPos);
                    iMention.setEndPos(endPos);
                    iMentionList.add(iMention);
                    L.i("App-Versy", "iMention : " + iMention.toString());
                }
            }
        }

        return iMentionList;
    }

    public void onSelectionChanged(int start, int end) {
        //If the cursor moves outside the current search span, invalidate the search.
        if (mIsSearchActive && !mWaitingForResponse) {

            Editable fullText = mEditText.getText();
            IMentionSpan[] iMentionSpans = fullText.getSpans(0, fullText.length(), IMentionSpan.class);
            if (iMentionSpans.length > 0) {
                for (IMentionSpan iMentionSpan : iMentionSpans) {
                    int spanEnd = fullText.getSpanEnd(iMentionSpan);
                    int spanStart = fullText.getSpanStart(iMentionSpan);
                    // The search span is found by its start; the loop stops at the first span with
                    // that start.
                    if (spanStart == mIndexOfCurrentTagSpanStart) {
                        // Only a collapsed cursor strictly outside the span cancels the search; a
                        // cursor at either edge keeps it.
                        if (start == end && (start < spanStart || start > spanEnd)) {
                            fullText.removeSpan(iMentionSpan);
                            saveCopyOfCurrentText();
                            mIsSearchActive = false;
                            mUserTaggingListener.onSpanDeletedByUser();
                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * Returns the live map, so changes by the caller affect later getIMentions results.
     */
    public HashMap<String, String> getUserNameToIdMap() {
        return mUserNameToIdMap;
    }

    /**
     * Replaces the map without copying it, for instance to restore mappings along with restored
     * text.
     */
    public void setUserNameToIdMap(HashMap<String, String> map) {
        this.mUserNameToIdMap = map;
    }

    /**
     * Callbacks through which this watcher asks the host to start, update or close a user search,
     * and reports the first edit and the mention limit.
     */
    public interface IUserTaggingListener {
        void onUserSearchInitiate(String search);

        void onUserSearchUpdate(String searchValue);

        void onUserFirstTouch();

        void onMaximumTriggerCharsEntered();

        void onSpanDeletedByUser();
    }
}
