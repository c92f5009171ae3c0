/*
 * Publishes broadcast, content (child) and direct-message feed entries for the current user,
 * uploading attached media first when there is any. Each public call makes a task id, reports
 * progress to the single registered PublishContentListener, and hands the work to the feed-content
 * manager, or to the upload manager when media is given. After an upload succeeds, the upload
 * callback starts the matching feed-content publish with the uploaded media. Retry methods rebuild
 * the arguments from a pending wrapper and reuse its task id. A listener must be registered before
 * any publish or retry call, because every path calls it. Callbacks reach the manager through weak
 * references and drop events when it is gone.
 */
package com.pritanix.versyplus.service.type.publish;

import android.os.Handler;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.content.publish.PublishFeedContentListener;
import com.pritanix.versyplus.common.type.content.publish.PublishFeedContentManager;
import com.pritanix.versyplus.common.type.media.UploadMediaListener;
import com.pritanix.versyplus.common.type.media.UploadMediaManager;
import com.pritanix.versyplus.common.type.publish.PublishContentListener;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.service.type.content.PublishFeedContentManagerImpl;
import com.pritanix.versyplus.service.type.media.UploadMediaManagerImpl;

import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMention;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.Place;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PublishContentManagerImpl extends TypeGenericManager implements PublishContentManager {

    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static PublishContentManagerImpl instance;

    /**
     * The only receiver of all progress and result events. It is replaced rather than added to, so
     * only the most recent registration hears anything.
     */
    private PublishContentListener publishContentListener;

    /**
     * Both collaborators are taken from their singletons when this object is built, which happens
     * once, in getInstance.
     */
    private PublishFeedContentManager publishFeedContentManager = PublishFeedContentManagerImpl.getInstance();

    private UploadMediaManager uploadMediaManager = UploadMediaManagerImpl.getInstance();

    private PublishContentManagerImpl() {
    }

    /**
     * Package-private and unsynchronized. It overwrites any earlier listener, including for tasks
     * that are still running.
     */
    void registerListener(PublishContentListener publishContentListener) {
        this.publishContentListener = publishContentListener;
    }

    // ------------- publish my broad feed -------------

    @Override
    public String publishMyBroadcastFeed(String name, String message, List<String> categories, Geometry location,
            List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException {
        // The task id is the wall-clock time in milliseconds as a decimal string: a reading of
        // 1234567 ms gives "1234567". Two calls in the same millisecond get the same id.
        String taskId = System.currentTimeMillis() + "";
        // Returns as soon as the request is triggered. Success or failure arrives later through
        // the listener under this same id.
        _publishMyBroadcastFeed(taskId, name, message, categories, location, mentions, place);
        return taskId;
    }

    /**
     * Event order is onPreparePublish, then onContentPublishStart, then the hand-off. Failures
     * after the hand-off come through InternalPublishFeedContentListenerImpl.onError, not through
     * this catch.
     */
    private void _publishMyBroadcastFeed(String taskId, String name, String message, List<String> categories,
            Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException {
        try {
            // For a broadcast, the parent passed to the listener is the current user's id. The
            // media argument is null because nothing is uploaded.
            publishContentListener.onPreparePublish(taskId, UserHelper.getInstance().getId(), name, message, categories,
                    location, mentions, place, null);
            L.d("Service-Versy", "PublishContentManagerImpl._publishMyBroadcastFeed - taskId: " + taskId +
                ", name: " + name + ", message: " + message);
            publishContentListener.onContentPublishStart(taskId);
            // The callback carries taskId so the asynchronous result is reported under the id the
            // caller holds. A null dmUserId means no DM-user refresh happens on success.
            publishFeedContentManager.publishMyBroadcastFeed(
                    new InternalPublishFeedContentListenerImpl(this, taskId, null), name, message, categories,
                    location, mentions, place);
        } catch (Exception e) {
            L.e("Service-Versy", "PublishContentManagerImpl._publishMyBroadcastFeed - an error occurred triggering publishing content", e);
            publishContentListener.onContentPublishFail(taskId, new VersyAsyncTaskError(
                    VersyAsyncTaskError.POSTING_CONTENT_ERROR, e));
            // The listener is told about the failure and the caller also gets the exception. The
            // rethrow compiles because the try body can only throw AsyncTaskException,
            // NetworkException or unchecked exceptions.
            throw e;
        }
    }

    // ----------- publish my broad feed with media -------------

    @Override
    public String publishMyBroadcastFeed(String name, String message, List<String> categories, Geometry location,
            List<IMention> mentions, Place place, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException {
        String taskId = System.currentTimeMillis() + "";
        _publishMyBroadcastFeedWithMedia(taskId, name, message, categories, location, mentions, place, uploadMedia);
        return taskId;
    }

    /**
     * The media path only starts the upload here. The actual publish is deferred to
     * InternalUploadMediaListenerImpl.onMediaUploaded once the media id is known.
     */
    private void _publishMyBroadcastFeedWithMedia(String taskId, String name, String message, List<String> categories,
            Geometry location, List<IMention> mentions, Place place, UploadMedia uploadMedia) throws AsyncTaskException,
            NetworkException {
        try {
            publishContentListener.onPreparePublish(taskId, UserHelper.getInstance().getId(), name, message, categories,
                    location, mentions, place, uploadMedia);
            // Changes the caller's UploadMedia object in place, after the listener has already
            // seen it in onPreparePublish.
            uploadMedia.setMediaType(ModelUtils.MediaType.UPLOADED);
            L.d("Service-Versy", "PublishContentManagerImpl._publishMyBroadcastFeedWithMedia - taskId: " + taskId +
                ", name: " + name + ", message: " + message + ", uploadMedia: " + uploadMedia);
            publishContentListener.onUploadMediaStart(taskId);
            // Both dmUserId and parentId are null, so onMediaUploaded takes its empty-parent
            // branch and publishes a broadcast feed.
            uploadMediaManager.uploadMedia(new InternalUploadMediaListenerImpl(this, taskId, null, null, name, message,
                    categories, location, mentions, place), uploadMedia);
        } catch (Exception e) {
            L.e("Service-Versy", "PublishContentManagerImpl._publishMyBroadcastFeedWithMedia - an error occurred triggering uploading media", e);
            // A failure at trigger time on media paths is reported as an upload failure, not a
            // content-publish failure.
            publishContentListener.onUploadMediaFail(taskId, new VersyAsyncTaskError(
                    VersyAsyncTaskError.POSTING_CONTENT_ERROR, e));
            throw e;
        }
    }

    // ------------- retry publish my broadcast feed -------------

    @Override
    public String retryPublishMyBroadcastFeed(PendingIFeedEntryWrapper pendingIFeedEntryWrapper)
            throws AsyncTaskException, NetworkException {
        // Stays null, and no listener event fires, when the wrapper or its entry is null.
        String taskId = null;

        if (pendingIFeedEntryWrapper != null) {
            // The cast sits outside any try, so an entry of another type throws ClassCastException
            // straight to the caller.
            IUserFeedContent iUserFeedContent = (IUserFeedContent) pendingIFeedEntryWrapper.getIFeedEntry();

            if (iUserFeedContent != null) {
                L.d("Service-Versy", "PublishContentManagerImpl.retryPublishMyBroadcastFeed - pendingIFeedEntryWrapper: " +
                    pendingIFeedEntryWrapper);
                // Reusing the stored id ties the retry's events to the earlier attempt instead of
                // making a new time-based id.
                taskId = pendingIFeedEntryWrapper.getTaskId();
                String name = iUserFeedContent.getName();
                String message = iUserFeedContent.getMessage();
                List<String> categories = iUserFeedContent.getCategoryIds();
                Geometry location = pendingIFeedEntryWrapper.getLocation();
                List<IMention> mentions = pendingIFeedEntryWrapper.getMentions();
                Place place = pendingIFeedEntryWrapper.getPlace();
                UploadMedia uploadMedia = pendingIFeedEntryWrapper.getUploadMedia();

                // Fired before the re-run's own onPreparePublish event.
                publishContentListener.onRetryPublish(pendingIFeedEntryWrapper);

                // Whether upload media is stored decides the path. With media, the file is
                // uploaded again rather than reusing an earlier media id.
                if (uploadMedia == null) {
                    _publishMyBroadcastFeed(taskId, name, message, categories, location, mentions, place);
                } else {
                    _publishMyBroadcastFeedWithMedia(taskId, name, message, categories, location, mentions, place,
                            uploadMedia);
                }
            }
        }

        return taskId;
    }


    // ------------- publish content feed -------------


    @Override
    public String publishContentFeed(String parentId, String name, String message,
            List<String> categories, Geometry location, List<IMention> mentions, Place place)
                    throws AsyncTaskException, NetworkException {
        String taskId = System.currentTimeMillis() + "";
        // Same flow as the broadcast publish, except the caller-given parentId replaces the
        // current user's id.
        _publishContentFeed(taskId, parentId, name, message, categories, location, mentions, place);
        return taskId;
    }

    private void _publishContentFeed(String taskId, String parentId, String name, String message,
            List<String> categories, Geometry location, List<IMention> mentions, Place place)
                    throws AsyncTaskException, NetworkException {
        try {
            // The parent reported to the listener is parentId, the entry this content is published
            // under.
            publishContentListener.onPreparePublish(taskId, parentId, name, message, categories, location, mentions,
                place, null);
            L.d("Service-Versy", "PublishContentManagerImpl._publishContentFeed - taskId: " + taskId +
                ", name: " + name + ", message: " + message);
            publishContentListener.onContentPublishStart(taskId);
            publishFeedContentManager.publishContentFeed(new InternalPublishFeedContentListenerImpl(this, taskId, null),
                    parentId, name, message, categories, location, mentions, place);
        } catch (Exception e) {
            L.e("Service-Versy", "PublishContentManagerImpl._publishContentFeed - an error occurred triggering publishing content", e);
            publishContentListener.onContentPublishFail(taskId, new VersyAsyncTaskError(
                    VersyAsyncTaskError.POSTING_CONTENT_ERROR, e));
            throw e;
        }
    }

    // ------------- publish content feed with media -------------

    @Override
    public String publishContentFeed(String parentId, String name, String message, List<String> categories,
            Geometry location, List<IMention> mentions, Place place, UploadMedia uploadMedia)
                    throws AsyncTaskException, NetworkException {
        String taskId = System.currentTimeMillis() + "";
        _publishContentFeedWithMedia(taskId, parentId, name, message, categories, location, mentions, place, uploadMedia);
        return taskId;
    }

    /**
     * Unlike the broadcast media path, parentId is kept in the upload callback so the deferred
     * publish targets that parent.
     */
    private void _publishContentFeedWithMedia(String taskId, String parentId, String name, String message,
            List<String> categories, Geometry location, List<IMention> mentions, Place place, UploadMedia uploadMedia)
                    throws AsyncTaskException, NetworkException {
        try {
            publishContentListener.onPreparePublish(taskId, parentId, name, message, categories, location, mentions,
                    place, uploadMedia);
            uploadMedia.setMediaType(ModelUtils.MediaType.UPLOADED);
            L.d("Service-Versy", "PublishContentManagerImpl._publishContentFeedWithMedia - taskId: " + taskId +
                ", name: " + name + ", message: " + message + ", uploadMedia: " + uploadMedia);
            publishContentListener.onUploadMediaStart(taskId);
            // A non-empty parentId with a null dmUserId makes onMediaUploaded pick
            // publishContentFeed. An empty or null parentId would instead publish a broadcast.
            uploadMediaManager.uploadMedia(new InternalUploadMediaListenerImpl(this, taskId, null, parentId, name,
                    message, categories, location, mentions, place), uploadMedia);
        } catch (Exception e) {
            L.e("Service-Versy", "PublishContentManagerImpl._publishContentFeedWithMedia - an error occurred triggering uploading media", e);
            publishContentListener.onUploadMediaFail(taskId, new VersyAsyncTaskError(
                    VersyAsyncTaskError.POSTING_CONTENT_ERROR, e));
            throw e;
        }
    }

    // ------------- retry publish content feed -------------

    @Override
    public String retryPublishContentFeed(PendingIFeedEntryWrapper pendingIFeedEntryWrapper)
            throws AsyncTaskException, NetworkException {
        String taskId = null;

        if (pendingIFeedEntryWrapper != null) {
            IUserFeedContent iUserFeedContent = (IUserFeedContent) pendingIFeedEntryWrapper.getIFeedEntry();

            if (iUserFeedContent != null) {
                L.d("Service-Versy", "PublishContentManagerImpl.retryPublishContentFeed - pendingIFeedEntryWrapper: " +
                    pendingIFeedEntryWrapper);
                taskId = pendingIFeedEntryWrapper.getTaskId();
                // The parent for the re-run comes from the wrapper, not from the feed entry.
                String parentId = pendingIFeedEntryWrapper.getParentId();
                String name = iUserFeedContent.getName();
                String message = iUserFeedContent.getMessage();
                List<String> categories = iUserFeedContent.getCategoryIds();
                Geometry location = pendingIFeedEntryWrapper.getLocation();
                List<IMention> mentions = pendingIFeedEntryWrapper.getMentions();
                Place place = pendingIFeedEntryWrapper.getPlace();
                UploadMedia uploadMedia = pendingIFeedEntryWrapper.getUploadMedia();

                publishContentListener.onRetryPublish(pendingIFeedEntryWrapper);

                if (uploadMedia == null) {
                    _publishContentFeed(taskId, parentId, name, message, categories, location, mentions, place);
                } else {
                    _publishContentFeedWithMedia(taskId, parentId, name, message, categories, location, mentions,
                        place, uploadMedia);
                }
            }
        }

        return taskId;
    }

    // ------------- publish direct message feed -------------

    @Override
    public String publishDMFeed(String userId, String name, String message, Geometry location, List<IMention> mentions,
            Place place) throws AsyncTaskException, NetworkException {
        String taskId = System.currentTimeMillis() + "";
        _publishDMFeed(taskId, userId, name, message, location, mentions, place);
        return taskId;
    }

    /**
     * For a DM, the recipient userId is reported as the parent, and categories are always null.
     */
    private void _publishDMFeed(String taskId, String userId, String name, String message, Geometry location,
            List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException {
        try {
            publishContentListener.onPreparePublish(taskId, userId, name, message, null, location, mentions, place, null);
            L.d("Service-Versy", "PublishContentManagerImpl._publishDMFeed - taskId: " + taskId +
                ", name: " + name + ", message: " + message);
            publishContentListener.onContentPublishStart(taskId);
            // Passing userId as dmUserId lets a successful publish trigger a delayed refresh of
            // the DM user list when the recipient is new.
            publishFeedContentManager.publishDMFeed(new InternalPublishFeedContentListenerImpl(this, taskId, userId),
                    userId, name, message, location, mentions, place);
        } catch (Exception e) {
            L.e("Service-Versy", "PublishContentManagerImpl._publishDMFeed - an error occurred triggering publishing dm", e);
            publishContentListener.onContentPublishFail(taskId, new VersyAsyncTaskError(
                    VersyAsyncTaskError.POSTING_CONTENT_ERROR, e));
            throw e;
        }
    }

    // ------------- publish direct message feed with media -------------

    @Override
    public String publishDMFeed(String userId, String name, String message, Geometry location,
            List<IMention> mentions, Place place, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException {
        String taskId = System.currentTimeMillis() + "";
        _publishDMFeedWithMedia(taskId, userId, name, message, location, mentions, place, uploadMedia);
        return taskId;
    }

    private void _publishDMFeedWithMedia(String taskId, String userId, String name, String message, Geometry location,
            List<IMention> mentions, Place place, UploadMedia uploadMedia) throws AsyncTaskException, NetworkException {
        try {
            publishContentListener.onPreparePublish(taskId, userId, name, message, null, location, mentions, place,
                uploadMedia);
            uploadMedia.setMediaType(ModelUtils.MediaType.UPLOADED);
            L.d("Service-Versy", "PublishContentManagerImpl._publishDMFeedWithMedia - taskId: " + taskId +
                ", name: " + name + ", message: " + message + ", uploadMedia: " + uploadMedia);
            publishContentListener.onUploadMediaStart(taskId);
            // userId fills both dmUserId and parentId. onMediaUploaded checks dmUserId first and
            // sends parentId as the recipient, so "u1" publishes a DM to "u1". An empty userId
            // fails both checks and falls through to a broadcast.
            uploadMediaManager.uploadMedia(new InternalUploadMediaListenerImpl(this, taskId, userId, userId, name,
                    message, null, location, mentions, place), uploadMedia);
        } catch (Exception e) {
            L.e("Service-Versy", "PublishContentManagerImpl._publishDMFeedWithMedia - an error occurred triggering uploading media", e);
            publishContentListener.onUploadMediaFail(taskId, new VersyAsyncTaskError(
                    VersyAsyncTaskError.POSTING_CONTENT_ERROR, e));
            throw e;
        }
    }

    // ------------- retry publish direct message feed -------------

    @Override
    public String retryPublishDMFeed(PendingIFeedEntryWrapper pendingIFeedEntryWrapper)
            throws AsyncTaskException, NetworkException {
        String taskId = null;

        if (pendingIFeedEntryWrapper != null) {
            IUserFeedContent iUserFeedContent = (IUserFeedContent) pendingIFeedEntryWrapper.getIFeedEntry();

            if (iUserFeedContent != null) {
                L.d("Service-Versy", "PublishContentManagerImpl.retryPublishDMFeed - pendingIFeedEntryWrapper: " +
                    pendingIFeedEntryWrapper);
                taskId = pendingIFeedEntryWrapper.getTaskId();
                // A DM's recipient is stored in the wrapper's parent-id slot.
                String userId = pendingIFeedEntryWrapper.getParentId();
                String name = iUserFeedContent.getName();
                String message = iUserFeedContent.getMessage();
                Geometry location = pendingIFeedEntryWrapper.getLocation();
                List<IMention> mentions = pendingIFeedEntryWrapper.getMentions();
                Place place = pendingIFeedEntryWrapper.getPlace();
                UploadMedia uploadMedia = pendingIFeedEntryWrapper.getUploadMedia();

                publishContentListener.onRetryPublish(pendingIFeedEntryWrapper);

                if (uploadMedia == null) {
                    _publishDMFeed(taskId, userId, name, message, location, mentions, place);
                } else {
                    _publishDMFeedWithMedia(taskId, userId, name, message, location, mentions, place, uploadMedia);
                }
            }
        }

        return taskId;
    }

    /**
     * Creation is synchronized, but registerListener and the publish methods are not.
     */
    public static synchronized PublishContentManager getInstance() {
        if (instance == null) {
            instance = new PublishContentManagerImpl();
        }
        return instance;
    }

    /**
     * Relays a feed-publish outcome to the manager's listener under the original taskId; the
     * asyncTaskId it receives is ignored. It holds the manager only through a weak reference.
     */
    private static class InternalPublishFeedContentListenerImpl implements PublishFeedContentListener {
        private final WeakReference<PublishContentManagerImpl> managerWeakRef;
        /**
         * Looked up separately for each callback instance, when the instance is built.
         */
        private DirectMessagingUsersManager directMessagingUsersManager = ServiceManager.getInstance().
        		getDirectMessagingUsersManager();

        private final String taskId;
        private final String dmUserId;

        private InternalPublishFeedContentListenerImpl(PublishContentManagerImpl publishContentManager, String taskId,
                String dmUserId) {
            this.managerWeakRef = new WeakReference<PublishContentManagerImpl>(publishContentManager);
            this.taskId = taskId;
            this.dmUserId = dmUserId;
        }

        @Override
        public void onContentPublished(AsyncTaskId asyncTaskId,
                EntityIdentifierWrapper entityIdentifierWrapper) {
            L.d("Service-Versy", "PublishContentManagerImpl.InternalPublishFeedContentListenerImpl.onContentPublished - taskId: " + taskId +
            	", entityIdentifierWrapper: " + entityIdentifierWrapper);
            PublishContentManagerImpl publishContentManager = managerWeakRef.get();

            if (publishContentManager != null) {
                // The identifier of the newly created entity is reported as the published id.
                publishContentManager.publishContentListener.onContentPublishSuccess(taskId,
                        entityIdentifierWrapper.getIdentifier());

                // posted to a new user
                if (!TextUtils.isEmpty(dmUserId) && !directMessagingUsersManager.containsDM(dmUserId)) {
                	// refresh the DM users after a delay
                	new Handler().postDelayed(new Runnable() {
                		
						@Override
						public void run() {
							// Runs 10000 ms (10 s) after a successful DM to a recipient not yet
							// known to containsDM. new Handler() binds to the calling thread's
							// Looper, so this callback must arrive on a Looper thread.
							directMessagingUsersManager.refreshDMUsers();
						}
					}, 10000);
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Service-Versy", "PublishContentManagerImpl.InternalPublishFeedContentListenerImpl.onError - an error occurred publishing content, taskId: " +
            	taskId + ", error: " + error);

            // When the server-error helper reports full handling, no fail event reaches the
            // listener at all.
            boolean totalHandling = ServerResponseUtils.handleServerError((VersyAsyncTaskError) error);

            if (!totalHandling) {
                PublishContentManagerImpl publishContentManager = managerWeakRef.get();

                if (publishContentManager != null) {
                    // The cast assumes every error delivered here is a VersyAsyncTaskError.
                    publishContentManager.publishContentListener.onContentPublishFail(taskId,
                            (VersyAsyncTaskError) error);
                }
            }
        }
    }

    /**
     * Carries every publish argument across the asynchronous upload so the publish can be issued
     * once the media exists. dmUserId and parentId decide which kind of publish follows.
     */
    private static class InternalUploadMediaListenerImpl implements UploadMediaListener {
        private final WeakReference<PublishContentManagerImpl> managerWeakRef;

        private final String taskId;
        private final String dmUserId;
        private final String parentId;
        private final String name;
        private final String message;
        private final List<String> categories;
        private final Geometry location;
        private final List<IMention> mentions;
        private final Place place;

        private InternalUploadMediaListenerImpl(PublishContentManagerImpl publishContentManager, String taskId,
                String dmUserId, String parentId, String name, String message, List<String> categories,
                Geometry location, List<IMention> mentions, Place place) {
            this.managerWeakRef = new WeakReference<PublishContentManagerImpl>(publishContentManager);
            this.taskId = taskId;
            this.dmUserId = dmUserId;
            this.parentId = parentId;
            this.name = name;
            this.message = message;
            this.categories = categories;
            this.location = location;
            this.mentions = mentions;
            this.place = place;
        }

        @Override
        public void onMediaUploaded(AsyncTaskId asyncTaskId, IMedia media, UploadMedia uploadMedia) {
            L.d("Service-Versy", "PublishContentManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - taskId: " + taskId +
                ", media: " + media + ", uploadMedia: " + uploadMedia);
            PublishContentManagerImpl publishContentManager = managerWeakRef.get();

            if (publishContentManager != null) {
                // Upload success is reported with the new media id before the publish starts.
                publishContentManager.publishContentListener.onUploadMediaSuccess(taskId, media.getId());

                try {
                	// Media paths fire onContentPublishStart only here, because the trigger
                	// methods fired onUploadMediaStart instead.
                	publishContentManager.publishContentListener.onContentPublishStart(taskId);
                    AsyncTaskId _asyncTaskId;

                    // Branch order matters. A non-empty dmUserId means DM. Otherwise an empty
                    // parentId means broadcast, and anything else means content feed under
                    // parentId.
                    if (!TextUtils.isEmpty(dmUserId)) {
                        L.d("Service-Versy", "PublishContentManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - trigger publish dm content");
                        // The returned AsyncTaskId is used only for logging. Results come back
                        // through the new callback under the same taskId.
                        _asyncTaskId = publishContentManager.publishFeedContentManager.publishDMFeed(new InternalPublishFeedContentListenerImpl(publishContentManager, taskId,
                        		dmUserId), parentId, name, message, location, mentions, place, media);
                    } else if (TextUtils.isEmpty(parentId)) {
                        L.d("Service-Versy", "PublishContentManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - trigger publish my broadcast feed");
                        _asyncTaskId = publishContentManager.publishFeedContentManager.publishMyBroadcastFeed(
                                new InternalPublishFeedContentListenerImpl(publishContentManager, taskId, null), name,
                                message, categories, location, mentions, place, media);
                    } else {
                        L.d("Service-Versy", "PublishContentManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - trigger publish content feed");
                        _asyncTaskId = publishContentManager.publishFeedContentManager.publishContentFeed(
                                new InternalPublishFeedContentListenerImpl(publishContentManager, taskId, null),
                                parentId, name, message, categories, location, mentions, place, media);
                    }

                    L.d("Service-Versy", "PublishContentManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - publish content, _asyncTaskId: " +
                        _asyncTaskId);
                } catch (Exception e) {
                    // Exceptions here are reported as a content-publish failure and are not
                    // rethrown, since this callback has no caller waiting on it.
                    L.e("Service-Versy", "PublishContentManagerImpl.InternalUploadMediaListenerImpl.onMediaUploaded - an error occurred triggering publishing content", e);
                    publishContentManager.publishContentListener.onContentPublishFail(taskId,
                            new VersyAsyncTaskError(VersyAsyncTaskError.POSTING_CONTENT_ERROR, e));
                }
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Service-Versy", "PublishContentManagerImpl.InternalUploadMediaListenerImpl.onError - an error occurred uploading media, error: " +
                error);

            // An upload error that is not fully handled is reported as onContentPublishFail, not
            // onUploadMediaFail.
            boolean totalHandling = ServerResponseUtils.handleServerError((VersyAsyncTaskError) error);

            if (!totalHandling) {
                PublishContentManagerImpl publishContentManager = managerWeakRef.get();

                if (publishContentManager != null) {
                    publishContentManager.publishContentListener.onContentPublishFail(taskId,
                            (VersyAsyncTaskError) error);
                }
            }
        }
    }
}
