/*
 * Wires the overflow menu icon of one feed item. setMenuDisplay works out which set of options
 * fits the content (my public post, my repost, my private category, my public chat, someone else's
 * public post or a direct message) and makes the icon open a MenuDialog with those options. The
 * chosen option comes back through MenuCallbackImpl. Block and delete each show a confirm dialog
 * and then start an async request whose listener updates the UI or shows a snackbar. The callback
 * and the listeners reach the proxy only through weak references, so they act only while it is
 * still reachable.
 */
package com.pritanix.versyplus.view.menu;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.ReportActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.content.manage.ContentListener;
import com.pritanix.versyplus.common.type.content.manage.ContentManager;
import com.pritanix.versyplus.common.type.user.block.BlockUsersListener;
import com.pritanix.versyplus.common.type.user.block.BlockUsersManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.ContentViewPopupFactory;
import com.pritanix.versyplus.misc.MenuCallback;
import com.pritanix.versyplus.misc.MenuDialog;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;

import io.swagger.client.model.IUser;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.RichUserBlock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MenuViewProxy {

    private static final String LOG_TAG = "App-Versy";

    /**
     * Set once in the constructor from the ServiceManager singleton; the static dialog helpers and
     * listeners reach them through the proxy.
     */
    protected ServiceManager serviceManager;
    protected DeltaManager deltaManager;
    protected ContentManager contentManager;
    protected BlockUsersManager blockUsersManager;
    protected UserCategoryManager userCategoryManager;
    /**
     * Supplies the activity, root view, network check and visibility used by every dialog,
     * snackbar and listener below.
     */
    protected BaseNavigationListFragment currentFragment;
    /**
     * May be null; toggleHidden and toggleRedactedContent are the only users, and both skip the
     * call when it is null.
     */
    protected BaseView.ContentChangedCallback contentChangedCallback;
    protected BaseView baseView;
    /**
     * May be null, in which case setMenuDisplay installs no click listener.
     */
    protected ImageView menuIcon;


    /**
     * The content-changed callback is read from baseView once here and kept in the field for later
     * UI toggles.
     */
    public MenuViewProxy(BaseNavigationListFragment currentFragment, BaseView baseView, ImageView menuIcon) {
        serviceManager = ServiceManager.getInstance();
        deltaManager = serviceManager.getDeltaManager();
        contentManager = serviceManager.getContentManager();
        blockUsersManager = serviceManager.getBlockUsersManager();
        userCategoryManager = serviceManager.getUserCategoryManager();
        this.currentFragment = currentFragment;
        this.baseView = baseView;
        this.menuIcon = menuIcon;
        contentChangedCallback = baseView.getContentChangedCallback();
    }


    /**
     * Does nothing unless the fragment is added. Each call that gets through installs a new click
     * listener on menuIcon, which replaces any listener set before it.
     */
    public void setMenuDisplay(IFeedEntryWrapper iFeedEntryWrapper, boolean isOuterRepostContent) {
        if(currentFragment.isAdded()) {
            if(iFeedEntryWrapper != null && iFeedEntryWrapper.getIFeedEntry() != null) {
                Resources resources = VersyApplication.instance.getResources();

                IUserFeedContent feedContent = ModelUtils.getIUserFeedContent(iFeedEntryWrapper.getIFeedEntry());
                String[] array = null;
                int context = 0;
                boolean ml;

                boolean isMyPublicContent = false;
                boolean isMyPublicChat = false;
                boolean isMyPublicRepostedContent = false;
                // For an outer repost, only chat and repost ownership are checked, so
                // isMyPublicContent stays false; otherwise isMyPublicRepostedContent stays false.
                // So at most one of the first two menu branches can match.
                if(isOuterRepostContent) {
                    isMyPublicChat = ModelUtils.isMyPublicChat(feedContent);
                    isMyPublicRepostedContent = ModelUtils.isMyPublicRepostedContent(feedContent.getShareInfo());
                } else {
                    isMyPublicContent = ModelUtils.isMyPublicContent(feedContent);
                    isMyPublicChat = ModelUtils.isMyPublicChat(feedContent);
                }


                boolean isMyPrivateCategory = false;
                List<String> categoryIds = feedContent.getCategoryIds();
                // The private-category test runs only when there is exactly one category id and
                // that category is in the manager's cache. With zero ids, several ids or an
                // uncached id, isMyPrivateCategory stays false.
                if (categoryIds != null && categoryIds.size() == 1) {
                    IUserCategory userCategory = userCategoryManager.getCachedUserCategory(categoryIds.get(0));
                    if (userCategory != null) {
                        isMyPrivateCategory = ModelUtils.isMyPrivateCategory(userCategory);
                    }
                }
                // Content in one of my private categories never gets the public-chat menu, even
                // when isMyPublicChat matched.
                if (isMyPrivateCategory) {
                    isMyPublicChat = false;
                }

                // isLev0 stays true when parentId is null or empty, or when it is a user id. Any
                // other parent id makes it false and keeps the content off the private-category
                // menu.
                boolean isLev0 = true;
                String parentId = feedContent.getParentId();
                if(!TextUtils.isEmpty(parentId)) {
                    isLev0 = ModelUtils.isUserId(parentId);
                }

                // Branches are tested in order and the first match wins. Example: non-repost
                // content that is not my public content, sits in one cached private category of
                // mine and has an empty parentId gives isLev0 true, with isMyPublicChat already
                // cleared, so the private-category menu is picked.
                if (isMyPublicContent) {
                    ml = true;
                    array = resources.getStringArray(R.array.my_public_popupMenu_options);
                    context = ContentViewPopupFactory.MY_PUBLIC_POPUP_MENU;
                } else if(isMyPublicRepostedContent) {
                    ml = true;
                    array = resources.getStringArray(R.array.my_public_repost_popupMenu_options);
                    context = ContentViewPopupFactory.MY_PUBLIC_REPOST_POPUP_MENU;
                } else if (isMyPrivateCategory && isLev0) {
                    ml = true;
                    array = resources.getStringArray(R.array.my_private_cat_someone_else_popupMenu_options);
                    context = ContentViewPopupFactory.MY_PRIVATE_CAT_SOMEONE_ELSE_POPUP_MENU;
                } else if (isMyPublicChat) {
                    ml = true;
                    array = resources.getStringArray(R.array.my_public_chat_popupMenu_options);
                    context = ContentViewPopupFactory.MY_PUBLIC_CHAT_POPUP_MENU;
                } else if(!isMyPublicContent && !ModelUtils.isDirectMessageId(feedContent.getId())){
                    ml = true;
                    array = resources.getStringArray(R.array.someone_else_public_popupMenu_options);
                    context = ContentViewPopupFactory.SOMEONE_ELSE_PUBLIC_POPUP_MENU;
                } else { // direct message
                    ml = true;
                    array = resources.getStringArray(R.array.someone_else_dm_popupMenu_options);
                    context = ContentViewPopupFactory.SOMEONE_ELSE_DM_POPUP_MENU;
                }

                if(array != null && array.length > 0) {
                    // A final int captures ml for the click listener; every branch above sets ml
                    // to true, so the dialog receives true.
                    final int underButton = (ml)? 1 : 0;
                    final ArrayList<ContentViewPopupFactory.ContentViewPopupElementDataHolder> popupArrayData =
                            ContentViewPopupFactory.getContentViewPopupElements(iFeedEntryWrapper, isOuterRepostContent, context, array);
                    // When the factory returns no elements, setOnClickListener is not called, and
                    // the icon keeps whatever listener it had before.
                    if(popupArrayData != null && popupArrayData.size() > 0) {
                        if (menuIcon != null) {
                            menuIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A new MenuDialog and callback are built on each click. The
                                    // clicked view anchors the dialog, and popupArrayData, built
                                    // at bind time, supplies its rows.
                                    MenuDialog menuDialog = new MenuDialog(new MenuCallbackImpl(MenuViewProxy.this), view, R.layout.menu_dialog_layout);
                                    menuDialog.createDialog(popupArrayData, (underButton == 1), menuIcon);
                                }
                            });
                        }
                    }
                }
            } else {
                L.e(LOG_TAG, "MenuViewProxy.setMenuDisplay - iFeedEntryWrapper or IFeedEntry is null");
            }
        }
    }

    /**
     * Routes the option picked in MenuDialog to a confirm dialog or to the report screen. It holds
     * the proxy only weakly, so an open dialog does not keep it reachable; if the proxy has been
     * collected, the choice is ignored.
     */
    private static class MenuCallbackImpl implements MenuCallback {
        private final WeakReference<MenuViewProxy> viewWeakRef;

        private MenuCallbackImpl(MenuViewProxy baseView) {
            viewWeakRef = new WeakReference<>(baseView);
        }

        @Override
        public void onMenuOptionSelected(final int menuAction, final Object ... args) {
            // A strong local reference keeps the proxy alive for the rest of this call.
            final MenuViewProxy view = viewWeakRef.get();
            if(view != null) {
                L.d(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - menu item pressed: " + menuAction + ", args: " + args);
                // The args layout depends on the action: BLOCK_USER expects a user id and a user
                // name, DELETE expects the IUserFeedContent and an Integer redact type, and REPORT
                // expects the content id as a String.
                switch (menuAction) {
                    case ContentViewPopupFactory.BLOCK_USER: { // block user
                        showBlockUserAlert(view, viewWeakRef, args);
                        break;
                    }
                    case ContentViewPopupFactory.DELETE: { // delete content
                        showDeleteContentAlert(view, viewWeakRef, args);
                        break;
                    }
                    case ContentViewPopupFactory.REPORT: { // report content
                        // Report needs no confirmation; it opens ReportActivity with the id in the
                        // "objectId" extra and plays the slide-from-right transition.
                        String contentId = (String)args[0];
                        Intent myIntent = new Intent(view.currentFragment.getActivity(), ReportActivity.class);
                        myIntent.putExtra("objectId", contentId);
                        view.currentFragment.getActivity().startActivity(myIntent);
                        view.currentFragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    }
                    default: {
                        // Unknown actions are only logged; no dialog or request follows.
                        L.w(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - no menu action defined: " + menuAction);
                    }
                }
            }
        }
    }


    /**
     * Builds the block confirmation on the shared two-button dialog layout. view is used directly
     * while building the dialog, and viewWeakRef is handed on to BlockUsersListenerImpl, which
     * reports the async result.
     */
    private static void showBlockUserAlert(final MenuViewProxy view, final WeakReference<MenuViewProxy> viewWeakRef, final Object... args) {
        Resources resources = VersyApplication.instance.getResources();
        String title = resources.getString(R.string.block_user);
        String message = resources.getString(R.string.block_user_message);
        String positiveAnswer = resources.getString(R.string.block_user_now);
        String negativeAnswer = resources.getString(R.string.cancel);

        final Dialog dialog = new Dialog(view.currentFragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.log_out_dialog);

        if (title != null) {
            TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
            String userName = (String)args[1];
            // The title resource is read again with args[1] as its format argument, so the user
            // name appears in the title.
            title = resources.getString(R.string.block_user, userName);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
        messageTextView.setText(message);

        TextView positiveTextView = (TextView) dialog.findViewById(R.id.dialog_yes);
        positiveTextView.setText(positiveAnswer);

        TextView negetiveTextView = (TextView) dialog.findViewById(R.id.dialog_cancel);
        negetiveTextView.setText(negativeAnswer);

        positiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog on every path, including an empty id, no
                // network or an exception.
                dialog.dismiss();
                String userId = (String)args[0];
                // args[0] is the user id; when it is null or empty, only a warning is logged and
                // no request is sent.
                if(TextUtils.isEmpty(userId)) {
                    L.w(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - block user, userId is null");
                } else {
                    // We have a userId. Block user and continue
                    try {
                        if (!view.currentFragment.isNetworkAvailable()) {
                            // With no network, no request goes out and the user sees only the
                            // fragment's no-network toast.
                            view.currentFragment.displayNoNetworkToast(view.currentFragment.getView());
                        } else {
                            L.i(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - block user, userId: " + userId);
                            // The returned task id is only logged; success or failure arrives
                            // later through the listener.
                            AsyncTaskId asyncTaskId = view.blockUsersManager.blockUser(new BlockUsersListenerImpl(viewWeakRef), userId);
                            L.d(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - block user, asyncTaskId: " + asyncTaskId);
                        }
                    } catch (Exception e) {
                        // Any exception from the network check or from blockUser ends here and
                        // shows the generic server-connection snackbar.
                        L.e(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - unable to block user", e);
                        Snackbar.make(view.currentFragment.getView(), view.currentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        negetiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Delete confirmation on the same layout, with a fixed title. On confirm it checks the args,
     * sets the redacted flag before the request, starts deleteContent, and updates the UI straight
     * away; RemoveContentListenerImpl undoes the flag on an unhandled error.
     */
    private static void showDeleteContentAlert(final MenuViewProxy view, final WeakReference<MenuViewProxy> viewWeakRef, final Object... args) {
        Resources resources = VersyApplication.instance.getResources();
        String title = resources.getString(R.string.delete);
        String message = resources.getString(R.string.delete_content_prompt);
        String positiveAnswer = resources.getString(R.string.ok);
        String negetiveAnswer = resources.getString(R.string.cancel);

        final Dialog dialog = new Dialog(view.currentFragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.log_out_dialog);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);

        TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
        messageTextView.setText(message);

        TextView positiveTextView = (TextView) dialog.findViewById(R.id.dialog_yes);
        positiveTextView.setText(positiveAnswer);

        TextView negativeTextView = (TextView) dialog.findViewById(R.id.dialog_cancel);
        negativeTextView.setText(negetiveAnswer);

        positiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // args[0] must be the feed content. A null object or an empty id stops here with a
                // warning, and nothing is changed or sent.
                IUserFeedContent iUserFeedContent = (IUserFeedContent) args[0];
                if (iUserFeedContent == null) {
                    L.w(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - removing, feed content is null");
                } else if(TextUtils.isEmpty(iUserFeedContent.getId())) {
                    L.w(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - removing, content id is null");
                } else {
                    // We have a userFeedContent. Remove it
                    Integer redactType = (Integer)args[1];
                    if(redactType == null) {
                        L.w(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - removing, is redact type is null");
                    } else {
                        try {
                            if (!view.currentFragment.isNetworkAvailable()) {
                                view.currentFragment.displayNoNetworkToast(view.currentFragment.getView());
                            } else {
                                L.i(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - removing content, content id: " + iUserFeedContent.getId());

                                // Set the redacted flag to true so the cell can update appropriately
                                if (redactType.intValue() == VersyConstants.REDACT_SHARE) {
                                    // Flag set on the object that the listener also holds, so a
                                    // failure can clear the same field.
                                    iUserFeedContent.getShareInfo().setRedacted(true);
                                } else {
                                    iUserFeedContent.setRedacted(true);
                                }

                                // The listener gets the same content object and redact type, which
                                // lets onError reverse exactly what was set above.
                                AsyncTaskId asyncTaskId = view.contentManager.deleteContent(new RemoveContentListenerImpl(viewWeakRef, iUserFeedContent, redactType), iUserFeedContent);
                                L.d(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - removing content, asyncTaskId: " + asyncTaskId);

                                // If this is a hidden message we need to deal with it
                                if (ModelUtils.isHidden(iUserFeedContent)) {
                                    // This runs as soon as the request starts, before any server
                                    // reply. Hidden content is recorded by id in DeltaManager and
                                    // the hidden state is shown; other content is shown as
                                    // redacted.
                                    view.deltaManager.setContentHidden(iUserFeedContent.getId());
                                    view.toggleHidden(true);
                                } else {
                                    view.toggleRedactedContent(true);
                                }
                            }
                        } catch (Exception e) {
                            L.e(LOG_TAG, "MenuViewProxy.MenuCallbackImpl.onMenuOptionSelected - unable remove content", e);
                            Snackbar.make(view.currentFragment.getView(), view.currentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        negativeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Tells the base view to show or clear the hidden state; without a callback the call does
     * nothing.
     */
    private void toggleHidden(boolean hidden) {
        if(contentChangedCallback != null) {
            contentChangedCallback.onShowContentHidden(hidden);
        }
    }

    /**
     * Same null guard as toggleHidden, for the redacted state.
     */
    private void toggleRedactedContent(boolean show) {
        if(contentChangedCallback != null) {
            contentChangedCallback.onShowContentRedacted(show);
        }
    }


    /********************************************************
     ****************** REMOVE CONTENT LISTENER *************
     ********************************************************/

    private static class RemoveContentListenerImpl implements ContentListener {
        /**
         * The content and redact type below are the ones flagged in showDeleteContentAlert, so the
         * result handlers act on that same object.
         */
        private final WeakReference<MenuViewProxy> menuViewProxyWeakRef;
        private final IUserFeedContent iUserFeedContent;
        private final int redactType;

        private RemoveContentListenerImpl(final WeakReference<MenuViewProxy> menuViewProxyWeakReference, IUserFeedContent iUserFeedContent, int redactType) {
            this.menuViewProxyWeakRef = menuViewProxyWeakReference;
            this.iUserFeedContent = iUserFeedContent;
            this.redactType = redactType;
        }

        /**
         * Only delete results matter to this listener; the share and short-code callbacks are left
         * empty.
         */
        @Override
        public void onContentShared(AsyncTaskId asyncTaskId, String origContentId, String sharedContentId) {

        }

        @Override
        public void onContentDeleted(AsyncTaskId asyncTaskId, String contentId) {
            L.i(LOG_TAG, "MenuViewProxy.RemoveContentListenerImpl.onContentDeleted - asyncTaskId: " + asyncTaskId + ", contentId: " + contentId);
            MenuViewProxy view = menuViewProxyWeakRef.get();
            if(view != null) {
                if (ModelUtils.isHidden(iUserFeedContent)) {
                    view.deltaManager.setContentHidden(iUserFeedContent.getId());
                    view.toggleHidden(true);
                } else {
                    view.toggleRedactedContent(true);
                }
            }
        }

        @Override
        public void onLookupShortCode(AsyncTaskId asyncTaskId, String shortCodeUrl, String id) {

        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e(LOG_TAG, "MenuViewProxy.RemoveContentListenerImpl.onError - error: " + error);
            MenuViewProxy view = menuViewProxyWeakRef.get();
            if (view != null) {
                // handleServerError gets the error first. When it returns true, nothing below
                // runs, so the flag stays set and no snackbar appears.
                if(!AppServerResponseUtils.handleServerError((VersyAsyncTaskError)error, view.currentFragment.getActivity())) {
                    // If there is an error we want to set it back so we can try to redact it again
                    if (redactType == VersyConstants.REDACT_SHARE) {
                        iUserFeedContent.getShareInfo().setRedacted(false);
                    } else {
                        iUserFeedContent.setRedacted(false);
                    }

                    // Passes false to whichever toggle the confirm handler called with true,
                    // chosen by the same isHidden test, to undo the immediate UI change.
                    if (ModelUtils.isHidden(iUserFeedContent)) {
                        view.toggleHidden(false);
                    } else {
                        view.toggleRedactedContent(false);
                    }
                    // The failure snackbar needs the fragment's view, so it is skipped while the
                    // fragment is not visible; the flag and UI are still reverted.
                    if (view.currentFragment.isVisible()) {
                        Snackbar.make(view.currentFragment.getView(), view.currentFragment.getString(R.string.removing_content_failed), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }

    /********************************************************
     ******************** BLOCK USER LISTENER ***************
     ********************************************************/

    private static class BlockUsersListenerImpl implements BlockUsersListener {
        /**
         * Shares the reference given to the block dialog; once the proxy is gone, results are only
         * logged.
         */
        private final WeakReference<MenuViewProxy> menuViewProxyWeakRef;

        private BlockUsersListenerImpl(final WeakReference<MenuViewProxy> menuViewProxyWeakReference) {
            this.menuViewProxyWeakRef = menuViewProxyWeakReference;
        }

        @Override
        public void onUserBlocked(AsyncTaskId asyncTaskId, IUser blockedUser) {
            L.i(LOG_TAG, "MenuViewProxy.BlockUsersListenerImpl.onUserBlocked - asyncTaskId: " + asyncTaskId + ", blockedUser: " + blockedUser);
            MenuViewProxy view = menuViewProxyWeakRef.get();
            if(view != null) {
                // The success snackbar shows only while the fragment is visible; nothing else in
                // this class reacts to the block.
                if (view.currentFragment.isVisible()) {
                    Snackbar.make(view.currentFragment.getView(), view.currentFragment.getString(R.string.blocking_user_success), Snackbar.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * This proxy only calls blockUser, so the unblock and list-update callbacks have nothing
         * to do.
         */
        @Override
        public void onUserUnblocked(AsyncTaskId asyncTaskId, IUser unblockedUser) {

        }

        @Override
        public void onBlockedUsersUpdated(AsyncTaskId asyncTaskId, List<RichUserBlock> users) {

        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e(LOG_TAG, "MenuViewProxy.BlockUsersListenerImpl.onError - error: " + error);
            MenuViewProxy view = menuViewProxyWeakRef.get();
            if(view != null) {
                // As in the delete listener, handleServerError may take the error first. There is
                // no local state to undo here, so the only fallback is the failure snackbar when
                // the fragment is visible.
                if(!AppServerResponseUtils.handleServerError((VersyAsyncTaskError)error, view.currentFragment.getActivity())) {
                    if (view.currentFragment.isVisible()) {
                        Snackbar.make(view.currentFragment.getView(), view.currentFragment.getString(R.string.blocking_user_failed), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
