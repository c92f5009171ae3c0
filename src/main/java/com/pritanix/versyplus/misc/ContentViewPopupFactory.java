/*
 * Builds the entries of a popup menu from a caller-supplied array of labels and a menu-context
 * constant. Each of the three public builders walks the label array by index. For the chosen
 * context it maps each index to an action constant plus an argument array taken from the feed
 * content, a user, or a DM feed id, and the label at that index becomes the entry's name. The
 * returned holders carry only a string, an int and the arguments, so a caller must order its
 * labels to match the index layout of the context it passes. A context that a builder does not
 * handle yields an empty list.
 */
package com.pritanix.versyplus.misc;

import android.support.annotation.NonNull;

import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;

import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserFeedContent;

import java.util.ArrayList;

public class ContentViewPopupFactory {

    /**
     * Action codes are stored in each holder. NO_ACTION marks an entry whose index matched no case
     * of its context.
     */
    public static final int NO_ACTION = 0;

    /**
     * Action codes 1 to 4 overlap in value with the menu-context codes below, so the two sets must
     * not be mixed: actions go into holders, and contexts select a switch branch.
     */
    public static final int BLOCK_USER = 1;
    public static final int REPORT = 2;
    public static final int DELETE = 3;
    public static final int LEAVE_DM = 4;

    /**
     * Contexts 1 to 5 and 8 are handled by getContentViewPopupElements, 6 by
     * getUserFeedPopupElements and 7 by getDMPopupElements. Passing a context to the wrong builder
     * falls to its default branch and returns an empty list.
     */
    public static final int MY_PUBLIC_POPUP_MENU = 1;
    public static final int MY_PUBLIC_CHAT_POPUP_MENU = 2;
    public static final int MY_PUBLIC_REPOST_POPUP_MENU = 3;
    public static final int SOMEONE_ELSE_PUBLIC_POPUP_MENU = 4;
    public static final int SOMEONE_ELSE_DM_POPUP_MENU = 5;
    public static final int USER_FEED_POPUP_MENU = 6;
    public static final int DM_POPUP_MENU = 7;
    public static final int MY_PRIVATE_CAT_SOMEONE_ELSE_POPUP_MENU = 8;

    public static ArrayList<ContentViewPopupElementDataHolder> getContentViewPopupElements(
            IFeedEntryWrapper entry, boolean isRestack, int popupContext, @NonNull String[] popupListElementNames) {
        // The content is resolved from the entry before the switch, for every context including
        // the default. For MY_PUBLIC_CHAT_POPUP_MENU with three labels the result is REPORT
        // {contentId}, BLOCK_USER {authorId, authorName}, DELETE {content, REDACT_CONTENT}. With
        // two labels DELETE is left out, and an empty array gives an empty list.
        ArrayList<ContentViewPopupElementDataHolder> retVal = new ArrayList<>();

        // The content, and for block entries its author, are dereferenced without checks, so they
        // must be present whenever a REPORT, BLOCK_USER or DELETE index is reached.
        IUserFeedContent content = ModelUtils.getIUserFeedContent(entry.getIFeedEntry());
        switch (popupContext) {
            case MY_PRIVATE_CAT_SOMEONE_ELSE_POPUP_MENU:
                // Labels past index 2 match no case and still produce an entry: a null name
                // (returned as empty by getElementName), NO_ACTION and null args.
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            elementAction = REPORT;
                            elementName = popupListElementNames[i];
                            // Report entries carry only the content id.
                            args = new Object[]{content.getId()};
                            break;
                        case 1:
                            // if not mine, block
                            elementAction = BLOCK_USER;
                            elementName = popupListElementNames[i];
                            // Block entries carry the author id, then the display name, in that
                            // order.
                            args = new Object[]{content.getAuthor().getId(), content.getAuthor().getDisplayName()};
                            break;
                        case 2:
                            // if mine, delete
                            // arg[1] is used to determine if this is main content or 1st level repost
                            // for private category content, always repost since private category
                            // content cannot be modified
                            elementAction = DELETE;
                            elementName = popupListElementNames[i];
                            // Delete entries carry the content object itself plus a redact-mode
                            // constant. REDACT_SHARE appears only in the repost menu.
                            args = new Object[]{content, VersyConstants.REDACT_CONTENT};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(elementName, elementAction, args);
                    if (temp != null) retVal.add(temp);
                }
                break;
            // Only index 0 maps to an action. Any further label becomes a NO_ACTION entry.
            case MY_PUBLIC_POPUP_MENU:
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            // arg[1] is used to determine if this is main content or 1st level repost
                            elementAction = DELETE;
                            elementName = popupListElementNames[i];
                            args = new Object[]{content, VersyConstants.REDACT_CONTENT};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(elementName, elementAction, args);
                    if (temp != null) retVal.add(temp);
                }
                break;
            case MY_PUBLIC_CHAT_POPUP_MENU:
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            // if not mine, report
                            elementAction = REPORT;
                            elementName = popupListElementNames[i];
                            args = new Object[]{content.getId()};
                            break;
                        case 1:
                            // if not mine, block
                            elementAction = BLOCK_USER;
                            elementName = popupListElementNames[i];
                            args = new Object[]{content.getAuthor().getId(), content.getAuthor().getDisplayName()};
                            break;
                        case 2:
                            // if mine, delete
                            // arg[1] is used to determine if this is main content or 1st level repost
                            elementAction = DELETE;
                            elementName = popupListElementNames[i];
                            args = new Object[]{content, VersyConstants.REDACT_CONTENT};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(elementName, elementAction, args);
                    if (temp != null) retVal.add(temp);
                }
                break;
            // Has the same one-entry layout as MY_PUBLIC_POPUP_MENU, but the delete passes
            // REDACT_SHARE instead of REDACT_CONTENT.
            case MY_PUBLIC_REPOST_POPUP_MENU:
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            elementAction = DELETE;
                            elementName = popupListElementNames[i];
                            // arg[1] is used to determine if this is main content or 1st level repost
                            args = new Object[]{content, VersyConstants.REDACT_SHARE};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(elementName, elementAction, args);
                    if (temp != null) retVal.add(temp);
                }
                break;
            // Report, then block. This context has no delete entry.
            case SOMEONE_ELSE_PUBLIC_POPUP_MENU:
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            elementAction = REPORT;
                            elementName = popupListElementNames[i];
                            args = new Object[]{content.getId()};
                            break;
                        case 1:
                            // if not mine, block
                            elementAction = BLOCK_USER;
                            elementName = popupListElementNames[i];
                            args = new Object[]{content.getAuthor().getId(), content.getAuthor().getDisplayName()};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(elementName, elementAction, args);
                    if (temp != null) retVal.add(temp);
                }
                break;
            // Report only. A second label would add a NO_ACTION entry.
            case SOMEONE_ELSE_DM_POPUP_MENU:
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            elementAction = REPORT;
                            elementName = popupListElementNames[i];
                            args = new Object[]{content.getId()};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(elementName, elementAction, args);
                    if (temp != null) retVal.add(temp);
                }
                break;
            // Unknown values, and contexts meant for the other two builders, return the empty
            // list.
            default:
                break;
        }

        return retVal;
    }

    public static ArrayList<ContentViewPopupElementDataHolder> getUserFeedPopupElements(
            IFeedUser user, int popupContext, @NonNull String[] popupListElementNames) {
        // Index 0 blocks with {userId, displayName} and index 1 reports with {userId}. This is
        // block-then-report, the reverse of the content menus. The user is dereferenced only when
        // one of those indexes is reached.
        ArrayList<ContentViewPopupElementDataHolder> retVal = new ArrayList<>();

        switch (popupContext) {
            case USER_FEED_POPUP_MENU:
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            // if not mine, block
                            elementAction = BLOCK_USER;
                            elementName = popupListElementNames[i];
                            args = new Object[] {user.getId(), user.getDisplayName()};
                            break;
                        case 1:
                            // if not mine, report
                            elementAction = REPORT;
                            elementName = popupListElementNames[i];
                            // The report argument here is a user id, not a content id, so the
                            // meaning of a REPORT entry's argument depends on which builder made
                            // it.
                            args = new Object[] {user.getId()};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(
                            elementName, elementAction, args);
                    if (temp != null) {
                        retVal.add(temp);
                    }
                }
                break;
            default:
                break;
        }

        return retVal;
    }

    // TODO - Is there something more generalized from the other get___Popup___
    // methods that we can store?
    public static ArrayList<ContentViewPopupElementDataHolder> getDMPopupElements(
            String dmFeedId, int popupContext, @NonNull String[] popupListElementNames) {
        // Index 0 yields LEAVE_DM with the DM feed id as its sole argument. Any other context
        // value gives an empty list.
        ArrayList<ContentViewPopupElementDataHolder> retVal = new ArrayList<>();

        switch (popupContext) {
            case DM_POPUP_MENU:
                for (int i=0; i<popupListElementNames.length; i++) {
                    // the position in popupListElementNames decides the action
                    String elementName = null;
                    int elementAction = NO_ACTION;
                    Object[] args = null;
                    switch (i) {
                        case 0:
                            elementAction = LEAVE_DM;
                            elementName = popupListElementNames[i];
                            args = new Object[] {dmFeedId};
                            break;
                    }
                    ContentViewPopupElementDataHolder temp = new ContentViewPopupElementDataHolder(
                            elementName, elementAction, args);
                    if (temp != null) {
                        retVal.add(temp);
                    }
                }
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Holds one menu entry and has no setters. The args array is stored as passed, so the holder
     * and the caller share the same array.
     */
    public static class ContentViewPopupElementDataHolder {
        // Just in case, don't want to store a reference to Context object
        // to avoid potential memory leak issues
        private String mElementName;
        private int mElementAction;
        private Object[] args;

        /**
         * Through varargs, passing an Object[] variable stores that array itself. A null array
         * variable stores null, which is what the builders pass for unmatched indexes.
         */
        public ContentViewPopupElementDataHolder(String elementName, int elementAction, Object...objects) {
            mElementName = elementName;
            mElementAction = elementAction;
            args = objects;
        }

        // getters
        public String getElementName() {
            // Null names from unmatched indexes come back as an empty string, so callers can
            // display them directly.
            String retVal = "";
            if (mElementName != null) retVal = mElementName;
            return retVal;
        }

        public int getElementAction() {
            return mElementAction;
        }

        public Object[] getArgs() {
            return args;
        }
    }


}
