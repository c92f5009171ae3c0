/*
 * Takes the outcome of one asynchronous category-content task and passes either the results or the
 * error to BaseCategoryFragment, together with the refresh flag fixed when the listener was built.
 * One instance therefore serves a single kind of request, either a refresh or a page load.
 */
package com.pritanix.versyplus.fragments.category;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.type.category.CategoryContentListener;

import java.lang.ref.WeakReference;

/**
 * Hands one page of category content, or its error, back to the category fragment that asked for
 * it. The fragment is held weakly, so a slow answer does not keep a closed fragment alive, and an
 * answer for a collected fragment is dropped. isRefreshing tells which loading state to undo.
 */
public final class CategoryContentListenerImpl implements CategoryContentListener {

    /**
     * Read again on every callback, because the fragment may have been collected while the task
     * ran.
     */
    private final WeakReference<BaseCategoryFragment> fragmentWeakRef;
    /**
     * Final, so every answer from this listener is reported under the same flag that was given at
     * construction.
     */
    private final boolean isRefreshing;

    public CategoryContentListenerImpl(BaseCategoryFragment fragment, boolean isRefreshing) {
        this.fragmentWeakRef = new WeakReference<BaseCategoryFragment>(fragment);
        this.isRefreshing = isRefreshing;
    }

    @Override
    public void onCategoryContentUpdated(AsyncTaskId asyncTaskId, LocalSearchContentResults localSearchContentResults, String entityId) {
        L.d("App-Versy", "CategoryContentListenerImpl.onCategoryContentUpdated - asyncTaskId: " + asyncTaskId + ", entityId: " + entityId);
        // Both callbacks do the same null and view checks, so an answer that arrives after the
        // fragment's view is destroyed is logged and then ignored.
        BaseCategoryFragment fragment = fragmentWeakRef.get();
        // A fragment whose view is gone has nothing to show the page in.
        if (fragment != null && fragment.getView() != null) {
            fragment.onCategoryContentUpdated(localSearchContentResults, isRefreshing);
        }
    }

    @Override
    public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
        L.e("App-Versy", "CategoryContentListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
        BaseCategoryFragment fragment = fragmentWeakRef.get();
        if (fragment != null && fragment.getView() != null) {
            // The task id is logged only; the fragment is given just the error and the flag.
            fragment.onCategoryContentError(error, isRefreshing);
        }
    }
}
