/*
 * Drives a reorderable RecyclerView of the user's followed categories. Each row shows a name, a
 * private marker, a drag handle, a tappable area that opens the category, and a status icon that
 * starts an unfollow. Moving a row swaps the backing list, reports the swap to the user category
 * manager, and sends the full ordered list of category names to the bookmark manager. Unfollowing
 * sends one category bookmark delete and removes the row right away. Both kinds of server call
 * report to the same listener, which refreshes user categories on success and shows a message on
 * error.
 */
package com.pritanix.versyplus.adapters.reoder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.adapters.reoder.helper.ItemTouchHelperAdapter;
import com.pritanix.versyplus.adapters.reoder.helper.OnStartDragListener;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.category.MyCategoriesFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.RefreshDataUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IUserCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyCategoriesAdapter extends RecyclerView.Adapter<MyCategoriesAdapter.CategoryViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Supplies the view and strings for snackbars and dialogs, the activity for navigation, and
     * the listener for server replies.
     */
    private BaseNavigationListFragment currentFragment;
    /**
     * Stored without copying, so swaps, removals, adds and clears change the list object the
     * caller passed in.
     */
    private List<IUserCategory> items;
    private final OnStartDragListener dragStartListener;
    /**
     * Holds the id of the last reorder request. Once set it stays non-null, so every later move
     * first calls cancelReplaceUserCategories.
     */
    private AsyncTaskId currentAsyncTaskId;

    /**
     * These statics are resolved once, when the class loads, and all adapter instances share them.
     */
    private static ServiceManager serviceManager = ServiceManager.getInstance();
    private static UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    private static BookmarkManager bookmarkManager = serviceManager.getBookmarkManager();
    /**
     * Read once. An unfollow is refused while the list size is at or below it: with a minimum of
     * 3, three rows give a snackbar and four open the confirm dialog.
     */
    private static int MIN_CATEGORIES = VersyClientConfigHelper.getInstance().getMinNumberOfCategories();

    public MyCategoriesAdapter(BaseNavigationListFragment currentFragment, List<IUserCategory> items,
            OnStartDragListener dragStartListener) {
        this.currentFragment = currentFragment;
        this.items = items;
        this.dragStartListener = dragStartListener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        IUserCategory iUserCategory = items.get(position);
        // Reset on each bind because holders are reused across rows.
        holder.rootLayout.setVisibility(View.VISIBLE);
        holder.setOnClickListener();

        String categoryId = iUserCategory.getId();
        // Falls back to the id when the display name is null or empty. A category with id "x" and
        // display name "" shows "x".
        holder.categoryName.setText(!TextUtils.isEmpty(iUserCategory.getDisplayName()) ? iUserCategory.getDisplayName() : categoryId);
        // A new listener is made on each bind, so a recycled holder carries this row's category id
        // and not the id of the row it showed before.
        holder.categoryStatusImage.setOnClickListener(
                new UnfollowOnClickListener(currentFragment, MyCategoriesAdapter.this, holder, categoryId));

        // A null type counts as not private. The icon is hidden in the else branch so that a
        // reused holder drops the icon of an earlier private row.
        if (iUserCategory.getType() != null && iUserCategory.getType() == IUserCategory.TypeEnum.PRIVATE) {
            holder.privateCategoryImage.setVisibility(View.VISIBLE);
        } else {
            holder.privateCategoryImage.setVisibility(View.GONE);
        }

        // Start a drag whenever the handle view is touched
        holder.categoryDragImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch-down starts a drag. Returning false leaves the event
                // unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

    }

    @Override
    public void onItemDismiss(int position) {
        // Changes only the local list and the view. The unfollow dialog calls this after it has
        // sent the server delete.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Swaps rather than shifts. On [A,B,C], a move from 0 to 1 gives [B,A,C], but a direct
        // move from 0 to 2 gives [C,B,A].
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
       
        // Swap to know the current categories order
        userCategoryManager.swapCurrentUserCategory(fromPosition, toPosition);
        		
        // Each move sends the whole order again. Any exception is logged and shown as a connection
        // snackbar while the fragment is visible, and the method still returns true.
        try {
        	L.i("App-Versy", "MyCategoriesAdapter.onItemMove - replace user categories");
        	if (currentAsyncTaskId != null) {
        		userCategoryManager.cancelReplaceUserCategories();
        	}
        	// Sends each category's name, not its id or display name, in current list order:
        	// [B,A,C] becomes the names of B, A and C.
        	List<String> categoryNames = new ArrayList<String>();
        	for (IUserCategory userCategory : items) {
        		categoryNames.add(userCategory.getName());
        	}
        	// The listener holds the fragment only weakly, so the pending request does not keep it
        	// in memory.
        	currentAsyncTaskId = bookmarkManager.setCategoryBookmarks(new BookmarkListenerImpl(currentFragment), categoryNames);
            // Only a MyCategoriesFragment is handed the reordered list; other fragments are left
            // as they are.
            if (currentFragment instanceof MyCategoriesFragment) {
            	((MyCategoriesFragment) currentFragment).setIUserCategories(items);
            }
        	L.d("App-Versy", "MyCategoriesAdapter.onItemMove - currentAsyncTaskId: " + currentAsyncTaskId + ", categoryNames: " + categoryNames);
        } catch (Exception e) {
        	L.e("App-Versy", "MyCategoriesAdapter.onItemMove - exception", e);
        	if (currentFragment.isVisible()) {
        		Snackbar.make(currentFragment.getView(), 
        				currentFragment.getString(R.string.server_connection_issue),
                        Snackbar.LENGTH_SHORT).show();
        	}
        }

        // Tells the touch helper that the move was applied, even when sending the new order
        // failed.
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Notifies only the appended range: with 5 items and 3 new entries, the insert is reported at
     * position 5 with count 3.
     */
    public void addToDataSet(List<IUserCategory> newEntries) {
        int currentSize = items.size();
        items.addAll(newEntries);
        notifyItemRangeInserted(currentSize, newEntries.size());
    }

    public void clearDataSet() {
        // The size is captured before clearing, because afterwards it would be 0 and the removal
        // notice would cover no rows.
        int currentSize = items.size();
        items.clear();
        notifyItemRangeRemoved(0, currentSize);
    }

    /**
     * A static nested class, so it holds no hidden reference to the adapter. The fragment is held
     * weakly and may be gone when a reply arrives.
     */
    private static class BookmarkListenerImpl implements BookmarkListener {
        private WeakReference<BaseNavigationListFragment> fragmentWeakRef;

        private BookmarkListenerImpl(BaseNavigationListFragment currentFragment) {
            fragmentWeakRef = new WeakReference<>(currentFragment);
        }

        @Override
        public void onCategoryBookmarksSet(AsyncTaskId asyncTaskId) {
        	L.i("App-Versy", "MyCategoriesAdapter.BookmarkListenerImpl.onCategoryBookmarksSet - asyncTaskId: " + asyncTaskId);
            // A successful reorder and a successful delete both lead to the same refresh of the
            // user categories.
            RefreshDataUtils.refreshUserCategories(true);
        }
        
        @Override
        public void onCategoryBookmarksUpdated(AsyncTaskId asyncTaskId, List<IFeedBookmark> categoryBookmarks) {
        	// NO-OP
        }

        @Override
        public void onCategoryBookmarkAdded(AsyncTaskId asyncTaskId, IFeedBookmark categoryBookmark) {
        	// NO-OP
        }

        @Override
        public void onCategoryBookmarkDeleted(AsyncTaskId asyncTaskId, String categoryBookmarkId, boolean isRecordDeleted) {
        	L.i("App-Versy", "MyCategoriesAdapter.BookmarkListenerImpl.onCategoryBookmarkDeleted - asyncTaskId: " + asyncTaskId + ", categoryId: " + categoryBookmarkId + ", isDeleted: " + isRecordDeleted);
            RefreshDataUtils.refreshUserCategories(true);
        }
        
        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
        	L.e("App-Versy", "MyCategoriesAdapter.BookmarkListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            // If the fragment has been collected, the error is only logged. Otherwise
            // handleServerError gets the first chance to act, and the snackbar shows only if it
            // returns false and the fragment is visible. The cast assumes every error passed in is
            // a VersyAsyncTaskError.
            BaseNavigationListFragment fragment = fragmentWeakRef.get();
            if (fragment != null 
                    && !AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, fragment.getActivity())
                    && fragment.isVisible()) {
                Snackbar.make(fragment.getView(), 
                        fragment.getString(R.string.unfollowing_interest_failed),
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every captured object is held weakly. A click does nothing when the fragment, the adapter or
     * the holder has been collected.
     */
    private static class UnfollowOnClickListener implements View.OnClickListener {

        private WeakReference<BaseNavigationListFragment> fragmentWeakRef;
        private WeakReference<MyCategoriesAdapter> adapterWeakRef;
        private WeakReference<CategoryViewHolder> holderWeakRef;
        private String categoryId;

        private UnfollowOnClickListener(BaseNavigationListFragment currentFragment,
                MyCategoriesAdapter adapter, CategoryViewHolder holder, String categoryId) {
            fragmentWeakRef = new WeakReference<>(currentFragment);
            adapterWeakRef = new WeakReference<>(adapter);
            holderWeakRef = new WeakReference<>(holder);
            this.categoryId = categoryId;
        }

        @Override
        public void onClick(View v) {
            final BaseNavigationListFragment fragment = fragmentWeakRef.get();
            if (fragment != null) {
                final MyCategoriesAdapter adapter = adapterWeakRef.get();
                if (adapter != null) {
                    final CategoryViewHolder holder = holderWeakRef.get();
                    if (holder != null) {
                        // The minimum is checked against the current size at click time, not at
                        // bind time.
                        if (adapter.items.size() <= MIN_CATEGORIES) {
                            Snackbar.make(fragment.getView(), fragment.getString(
                                    R.string.categories_min_follow_limit_detailed, String.valueOf(MIN_CATEGORIES)),
                                    Snackbar.LENGTH_LONG).show();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());

                            // set title
                            alertDialogBuilder.setTitle(fragment.getString(R.string.confirmation_unfollow_category_title));

                            // set dialog message
                            alertDialogBuilder.setMessage(fragment.getString(R.string.confirmation_unfollow_category))
                                    .setCancelable(true)
                                    .setPositiveButton(fragment.getString(R.string.remove),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                    	// With no network, the request is never sent and the
                                                    	// row stays in the list.
                                                    	if (!fragment.isNetworkAvailable()) {
                                                            fragment.displayNoNetworkToast(fragment.getView());
                                                        } else {
                                                    		L.i("App-Versy", "MyCategoriesAdapter.UnfollowOnClickListener - removing category bookmark: " + categoryId);
                                                    		// The delete request is sent before the row is
                                                    		// removed, and the removal does not wait for the
                                                    		// server's reply.
                                                    		AsyncTaskId asyncTaskId = bookmarkManager.deleteCategoryBookmark(new BookmarkListenerImpl(fragment), categoryId);
                                                    		// Uses the holder's position at confirm time,
                                                    		// because drags since the last bind may have moved
                                                    		// the row.
                                                    		adapter.onItemDismiss(holder.getAdapterPosition());
                                                    		L.d("App-Versy", "MyCategoriesAdapter.UnfollowOnClickListener - asyncTaskId: " + asyncTaskId);
                                                        }
                                                    } catch (Exception e) {
                                                        L.e("App-Versy", "MyCategoriesAdapter.UnfollowOnClickListener - exception", e);
                                                        if (fragment.isVisible()) {
                                                            Snackbar.make(fragment.getView(),
                                                                    fragment.getString(R.string.server_connection_issue),
                                                                    Snackbar.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            })
                                    .setNegativeButton(fragment.getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Cancelling only closes the dialog; the list and
                                                    // the server are left unchanged.
                                                    dialog.cancel();
                                                }
                                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * View holder for a category row with a "handle" view that initiates a drag event when touched.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView categoryDragImage;
        private ImageView categoryStatusImage;
        private TextView categoryName;
        private ImageView privateCategoryImage;
        private RelativeLayout rootLayout;
        private RelativeLayout clickableArea;

        /**
         * Looks up the row's views once per holder, so binds reuse them without searching again.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.category_root);
            categoryDragImage = (ImageView) itemView.findViewById(R.id.category_drag_image);
            categoryStatusImage = (ImageView) itemView.findViewById(R.id.category_status_image);
            categoryName = (TextView) itemView.findViewById(R.id.name);
            clickableArea = (RelativeLayout) itemView.findViewById(R.id.clickable_list_item_user_category);
            privateCategoryImage = (ImageView) itemView.findViewById(R.id.categories_adapter_private_icon);
            categoryName.setTypeface(Utils.RobotoRegular(itemView.getContext()));
        }

        /**
         * Called on every bind, which points the tappable area at this holder.
         */
        public void setOnClickListener() {
            clickableArea.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned when the holder is no longer tied to a row, and the early
            // return avoids indexing the list with it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            IUserCategory iUserCategory = items.get(position);
            // The cast assumes the fragment is hosted by MainActivity. The category is opened by
            // its id, not by its name.
            MainActivity activity = (MainActivity) currentFragment.getActivity();
            activity.replaceWithCategoryViewPagerFragment(iUserCategory.getId(), true);
        }
    }

}
