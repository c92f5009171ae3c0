/*
 * Tracks posts that are still being published as pending entries in PendingContentDbManager, keyed
 * by parent id and by publish task id, and tells a per-parent listener when entries change.
 * Constructing the singleton registers an inner listener with the publish content manager. From
 * then on, prepare, media upload, content publish and retry events add, mark failed, update or
 * remove entries. Feed, stream and search results and delta-poll content ids are handed to the
 * database layer to drop or refresh matching entries. The "my feed" methods resolve the parent id
 * to the current user's id.
 */
package com.pritanix.versyplus.service.type.publish;

import android.util.Pair;

import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.type.publish.PublishContentListener;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.database.manager.content.pending.PendingContentDbManager;

import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMention;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.Place;
import io.swagger.client.model.SearchContentResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

public final class PendingContentManagerImpl extends TypeGenericManager implements PendingContentManager {

    private static PendingContentManagerImpl instance;

    /**
     * Holds one listener per parent id, and adding another for the same id replaces the earlier
     * one.
     */
    private Map<String, PendingContentListener> listenerMap = new HashMap<String, PendingContentListener>();

    /**
     * Runs only inside the first getInstance call, so publish events reach the inner listener only
     * after this manager exists. The cast requires PublishContentManagerImpl.getInstance to return
     * that concrete class.
     */
    private PendingContentManagerImpl() {
        ((PublishContentManagerImpl)PublishContentManagerImpl.getInstance()).registerListener(new InternalPublishContentListenerImpl());
    }

    private void setupTest1() {
    }


    private void setupTest2() {
    }

    @Override
    public boolean purgeExpiredPendingItemsMyFeed() throws DatabaseException {
        // Every my-feed variant reads the user id from UserHelper at call time, so it follows
        // whichever user is current.
        return purgeExpiredPendingItemsByParentId(UserHelper.getInstance().getId());
    }

    @Override
    public boolean purgeExpiredPendingItemsByParentId(final String parentId) throws DatabaseException {
        return PendingContentDbManager.getInstance().purgeExpiredPendingItemsByParentId(parentId);
    }

    @Override
    public boolean hasPendingItemsMyFeed() throws DatabaseException {
        return hasPendingItemsByParentId(UserHelper.getInstance().getId());
    }

    @Override
    public boolean hasPendingItemsMyFeedByCategoryId(String categoryId) throws DatabaseException {
        // Builds the whole filtered list only to test it for emptiness, so it costs as much as
        // getPendingItemsMyFeedByCategoryId.
        return !getPendingItemsMyFeedByCategoryId(categoryId).isEmpty();
    }

    @Override
    public boolean hasPendingItemsByParentId(final String parentId) throws DatabaseException {
        return PendingContentDbManager.getInstance().hasPendingItemsByParentId(parentId);
    }

    @Override
    public List<PendingIFeedEntryWrapper> getPendingItemsMyFeed() throws DatabaseException {
        return getPendingItemsByParentId(UserHelper.getInstance().getId());
    }

    @Override
    public List<PendingIFeedEntryWrapper> getPendingItemsMyFeedByCategoryId(String categoryId) throws DatabaseException {
        // The list from the database is filtered in place through its iterator and then returned,
        // so the caller receives only matching entries.
        List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList = getPendingItemsByParentId(UserHelper.getInstance().getId());
        PendingIFeedEntryWrapper pendingIFeedEntryWrapper;

        for (Iterator<PendingIFeedEntryWrapper> iterator = pendingIFeedEntryWrapperList.iterator(); iterator.hasNext(); ) {
            pendingIFeedEntryWrapper = iterator.next();

            // Every entry is cast to IUserFeedContent, and any other entry type throws
            // ClassCastException out of this method.
            IUserFeedContent iUserFeedContent = (IUserFeedContent)pendingIFeedEntryWrapper.getIFeedEntry();
            List<String> pendingCatIds = iUserFeedContent.getCategoryIds();

            // An entry is kept if its category ids contain either the id as given or its
            // ModelUtils.stripCategoryId form. For example, with entries tagged [a] and [b] and
            // categoryId a, only the first entry stays.
            if (!pendingCatIds.contains(categoryId) && !pendingCatIds.contains(ModelUtils.stripCategoryId(categoryId))) {
                iterator.remove();
            }
        }

        return pendingIFeedEntryWrapperList;
    }

    @Override
    public List<PendingIFeedEntryWrapper> getPendingItemsByParentId(final String parentId) throws DatabaseException {
        return PendingContentDbManager.getInstance().getPendingItemsByParentId(parentId);
    }

    @Override
    public PendingIFeedEntryWrapper getPendingItemByTaskId(final String taskId) throws DatabaseException {
        return PendingContentDbManager.getInstance().getPendingItemByTaskId(taskId);
    }

    @Override
    public List<PendingIFeedEntryWrapper> removePendingItemsMyFeed() throws DatabaseException {
        return removePendingItemsByParentId(UserHelper.getInstance().getId());
    }

    @Override
    public List<PendingIFeedEntryWrapper> removePendingItemsByParentId(final String parentId) throws DatabaseException {
        return PendingContentDbManager.getInstance().removePendingItemsByParentId(parentId);
    }

    @Override
    public PendingIFeedEntryWrapper removePendingItemByTaskId(final String taskId) throws DatabaseException {
        return PendingContentDbManager.getInstance().removePendingItemByTaskId(taskId);
    }

    @Override
    public List<PendingIFeedEntryWrapper> removePendingItemAfterFeedFetch(final IUserFeedPage iUserFeedPage) throws DatabaseException {
        // Returns the list the database layer removes for this page, and no listener is told of
        // these removals.
        return PendingContentDbManager.getInstance().removePendingItemAfterFeedFetch(iUserFeedPage);
    }

    @Override
    public List<PendingIFeedEntryWrapper> removePendingItemAfterStreamFetch(IStreamPage iStreamPage) throws DatabaseException {
        return PendingContentDbManager.getInstance().removePendingItemAfterStreamFetch(iStreamPage);
    }

    @Override
    public List<PendingIFeedEntryWrapper> removePendingItemAfterSearchContentFetch(SearchContentResults searchContentResults) throws DatabaseException {
        return PendingContentDbManager.getInstance().removePendingItemAfterSearchContentFetch(searchContentResults);
    }

    @Override
    public boolean updatePendingItemAfterDeltaPoll(final List<String> contentIdList) throws DatabaseException {
        // The database layer returns a Pair. Its first value is the boolean passed back to the
        // caller, and its second is the list of entries it changed.
        final Pair<Boolean,List<PendingIFeedEntryWrapper>> updatePendingItemsResult = PendingContentDbManager.getInstance().updatePendingItem(contentIdList);

        final List<PendingIFeedEntryWrapper> updatedPendingItemEntryList = updatePendingItemsResult.second;

        if (!updatedPendingItemEntryList.isEmpty()) {
            /*
                there were pending items updated, notify listener
             */
            notifyListenerUpdated("POLLING", updatedPendingItemEntryList);
        }

        return updatePendingItemsResult.first;
    }

    @Override
    public void addPendingContentListenerMyFeed(final PendingContentListener listener) {
        // The key is the user id at the time of this call. If the user changes,
        // removePendingContentListenerMyFeed removes under the new id and leaves the old entry in
        // place.
        listenerMap.put(UserHelper.getInstance().getId(), listener);
    }

    @Override
    public void removePendingContentListenerMyFeed() {
        listenerMap.remove(UserHelper.getInstance().getId());
    }

    @Override
    public void addPendingContentListener(final String parentId, final PendingContentListener listener) {
        listenerMap.put(parentId, listener);
    }

    @Override
    public void removePendingContentListener(String parentId) {
        listenerMap.remove(parentId);
    }

    /**
     * Wraps one entry in a one-element list so that single and batch updates share the lookup
     * below.
     */
    private void notifyListenerUpdated(final String taskId, final PendingIFeedEntryWrapper pendingIFeedEntryWrapper) {
        final List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList = new ArrayList<PendingIFeedEntryWrapper>();
        pendingIFeedEntryWrapperList.add(pendingIFeedEntryWrapper);

        notifyListenerUpdated(taskId, pendingIFeedEntryWrapperList);
    }

    private void notifyListenerUpdated(final String taskId, final List<PendingIFeedEntryWrapper> pendingIFeedEntryWrapperList) {
        if (!pendingIFeedEntryWrapperList.isEmpty()) {
            // Only the first entry's parent id selects the listener, so every entry in the list
            // goes to that parent's listener whatever its own parent id is.
            final String id = pendingIFeedEntryWrapperList.get(0).getParentId();

            final PendingContentListener listener = listenerMap.get(id);

            if (null != listener) {
                listener.onPendingContentUpdated(taskId, pendingIFeedEntryWrapperList);

            } else {
                // With no listener registered, the change is already stored and only this warning
                // is emitted.
                L.w("Service-Versy", "PendingContentManagerImpl.notifyListenerUpdated - no listener for parentId: " + id);
            }
        }
    }

    /*
        utility methods for testing below
     */

    void setupTesting(_TestingCallback testingCallback) {
        testingCallback._registerPublishContentListener(new InternalPublishContentListenerImpl());
    }

    @Override
    public boolean reset() {
        boolean result;

        try {
            // A database failure is logged and reported as false instead of being thrown.
            result = PendingContentDbManager.getInstance().reset();

        } catch (DatabaseException e) {
            L.e("Service-Versy", "PendingContentManagerImpl.reset - an error occurred resetting", e);
            result = false;
        }

        return result;
    }

    /**
     * Synchronized, and the first call also registers the publish listener through the
     * constructor.
     */
    public synchronized static PendingContentManager getInstance() {
        if (null == instance) {
            instance = new PendingContentManagerImpl();
        }

        return instance;
    }

    /**
     * Turns publish lifecycle events into pending-store changes. Prepare adds a POSTING entry,
     * media or content failure sets POSTING_FAILED, media success sets a media id, content success
     * records the content id, and retry removes the entry. Each handler that works on entries
     * catches every Exception and only logs it, so a database or model error never propagates back
     * into the publish flow.
     */
    private class InternalPublishContentListenerImpl implements PublishContentListener {
        @Override
        public void onRetryPublish(final PendingIFeedEntryWrapper pendingIFeedEntryWrapper) {
            L.d("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onRetryPublish - " +
                    "pendingIFeedEntryWrapper: " + pendingIFeedEntryWrapper);

            try {
                // Deletes the stored entry for this task id without notifying any listener, and a
                // missing entry produces only a warning.
                final PendingIFeedEntryWrapper existingPendingIFeedEntryWrapper = PendingContentDbManager.getInstance().removePendingItemByTaskId(pendingIFeedEntryWrapper.getTaskId());

                if (null == existingPendingIFeedEntryWrapper) {
                    //bad, should exist
                    L.w("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onRetryPublish - " +
                            "no existing entry for taskId: " + pendingIFeedEntryWrapper.getTaskId());
                }

            } catch (Exception e) {
                L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onRetryPublish - an error occurred", e);
            }
        }

        @Override
        public void onPreparePublish(final String taskId, final String parentId, final String title, final String body, final List<String> categories, final Geometry geometry, final List<IMention> mentions, final Place place, final UploadMedia uploadMedia) {
            try {
                // Clears any earlier entry with the same task id first, so only the new entry
                // remains for this task. Finding one is logged as a warning and does not stop the
                // add.
                final PendingIFeedEntryWrapper existingPendingIFeedEntryWrapper = removePendingItemByTaskId(taskId);

                if (null != existingPendingIFeedEntryWrapper) {
                    //bad, should not exist
                    L.w("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onPreparePublish - " +
                            "already existing entry for taskId: " + taskId);
                }

                // Builds local content from the publish inputs, with null as the second argument,
                // and its creation time becomes the wrapper's time value. The wrapper starts in
                // POSTING state and carries taskId and parentId, which later lookups and listener
                // routing depend on.
                IUserFeedContent iUserFeedContent = ModelUtils.generateLocalIUserFeedContent(parentId, null, title, body, categories, mentions, place, uploadMedia);

                //create line item to add to database
                final PendingIFeedEntryWrapper pendingIFeedEntryWrapper = new PendingIFeedEntryWrapper(
                        iUserFeedContent,
                        iUserFeedContent.getCreated().getTime(),
                        IFeedEntryWrapper.State.POSTING,
                        taskId,
                        parentId,
                        geometry,
                        mentions,
                        place,
                        uploadMedia
                );

                // The listener is notified only after the database add returns. If the add throws,
                // the catch below logs the error and no notification is sent.
                L.i("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onPreparePublish - " +
                        "created taskId: " + taskId + ", pendingIFeedEntryWrapper: " + pendingIFeedEntryWrapper);

                //add to db
                PendingContentDbManager.getInstance().addPendingItem(
                        taskId,
                        parentId,
                        pendingIFeedEntryWrapper
                );

                //notify listener
                notifyListenerUpdated(taskId, pendingIFeedEntryWrapper);

            } catch (Exception e) {
                L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onPreparePublish - an error occurred", e);
            }
        }

        @Override
        public void onUploadMediaStart(String taskId) {
            // Start events only log, and the entry keeps the state it was given when prepared.
            L.d("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaStart - taskId: " + taskId);
        }

        @Override
        public void onUploadMediaFail(String taskId, VersyAsyncTaskError error) {
            L.d("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaFail - taskId: " + taskId + ", error: " + error);

            try {
                // Reads the stored entry, sets POSTING_FAILED, writes it back and then notifies.
                // Without a stored entry nothing changes and an error is logged.
                final PendingIFeedEntryWrapper existingPendingIFeedEntryWrapper = getPendingItemByTaskId(taskId);

                if (null == existingPendingIFeedEntryWrapper) {
                    //bad, should exist
                    L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaFail - " +
                            "no pending entry for taskId: " + taskId);
                } else {
                    //update db
                    existingPendingIFeedEntryWrapper.setState(IFeedEntryWrapper.State.POSTING_FAILED);
                    // Persists the new state before notifying, so a failed write skips the
                    // notification.
                    PendingContentDbManager.getInstance().updatePendingItemFromContentPublishListener(taskId, existingPendingIFeedEntryWrapper);

                    //notify listener
                    notifyListenerUpdated(taskId, existingPendingIFeedEntryWrapper);
                }

            } catch (Exception e) {
                L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaFail - an error occurred", e);
            }
        }

        @Override
        public void onUploadMediaSuccess(String taskId, String mediaId) {
            L.d("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaSuccess - taskId: " + taskId + ", mediaId: " + mediaId);

            try {
                // The stored entry is read here only to record the uploaded media id on it.
                final PendingIFeedEntryWrapper existingPendingIFeedEntryWrapper = getPendingItemByTaskId(taskId);

                if (null == existingPendingIFeedEntryWrapper) {
                    //bad, should exist
                    L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaSuccess - " +
                            "no pending entry for taskId: " + taskId);
                } else {
                    //set new media id on the first media of the entry
                    IUserFeedContent iUserFeedContent = (IUserFeedContent)existingPendingIFeedEntryWrapper.getIFeedEntry();
                    List<IMedia> iMediaList = iUserFeedContent.getMedia();

                    // Only the first media item receives the id, and a null or empty media list is
                    // logged as an error.
                    if (null != iMediaList && !iMediaList.isEmpty()) {
                        IMedia iMedia = iMediaList.get(0);
                        // The id is set on the object returned by the lookup, and this handler
                        // makes no database call and sends no notification.
                        iMedia.setId(mediaId);
                    } else {
                        //bad, should exist
                        L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaSuccess - " +
                                "pending entry has no media, taskId: " + taskId);
                    }
                }

            } catch (Exception e) {
                L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onUploadMediaSuccess - an error occurred", e);
            }
        }

        @Override
        public void onContentPublishStart(String taskId) {
            L.d("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onContentPublishStart - taskId: " + taskId);
        }

        @Override
        public void onContentPublishFail(String taskId, VersyAsyncTaskError error) {
            L.d("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onContentPublishFail - taskId: " + taskId + ", error: " + error);

            try {
                // Follows the same steps as onUploadMediaFail, so a content publish failure also
                // ends in POSTING_FAILED.
                final PendingIFeedEntryWrapper existingPendingIFeedEntryWrapper = getPendingItemByTaskId(taskId);

                if (null == existingPendingIFeedEntryWrapper) {
                    //bad, should exist
                    L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onContentPublishFail - " +
                            "no pending entry for taskId: " + taskId);
                } else {
                    //update db
                    existingPendingIFeedEntryWrapper.setState(IFeedEntryWrapper.State.POSTING_FAILED);
                    PendingContentDbManager.getInstance().updatePendingItemFromContentPublishListener(taskId, existingPendingIFeedEntryWrapper);

                    //notify listener
                    notifyListenerUpdated(taskId, existingPendingIFeedEntryWrapper);
                }

            } catch (Exception e) {
                L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onContentPublishFail - an error occurred", e);
            }
        }

        @Override
        public void onContentPublishSuccess(final String taskId, String contentId) {
            L.d("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onContentPublishSuccess - taskId: " + taskId + ", contentId: " + contentId);

            try {
                // Read before the database update, so the wrapper passed to the listener is the
                // object read at this point, not one re-read after the content id is stored.
                final PendingIFeedEntryWrapper existingPendingIFeedEntryWrapper = getPendingItemByTaskId(taskId);

                if (null == existingPendingIFeedEntryWrapper) {
                    //bad, should exist
                    L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onContentPublishSuccess - no pending entry for taskId: " + taskId );
                } else {
                    //update pending item with the published contentId
                    PendingContentDbManager.getInstance().updatePendingItemOnContentPublishSuccess(taskId, contentId);

                    //notify listener
                    notifyListenerUpdated(taskId, existingPendingIFeedEntryWrapper);
                }

            } catch (Exception e) {
                L.e("Service-Versy", "PendingContentManagerImpl.InternalPublishContentListenerImpl.onContentPublishSuccess - an error occurred", e);
            }
        }

    }

}
