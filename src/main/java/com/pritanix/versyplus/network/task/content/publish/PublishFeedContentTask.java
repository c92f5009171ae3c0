/*
 * Publishes content under a parent item whose id is encoded into the request path. The constructor
 * validates the parent id and requires at least one of name, message or media. execute fills a
 * PublishInput only with fields that carry values, adds a language and queues the request. On
 * success, outside debug builds, an "af_reply" event is sent to AppsFlyer before the listener
 * receives the server's EntityIdentifierWrapper. Failures go to RestApiErrorListener.
 */
package com.pritanix.versyplus.network.task.content.publish;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.content.publish.PublishFeedContentListener;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.api.PublishContentUserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMention;
import io.swagger.client.model.Place;
import io.swagger.client.model.PublishInput;

import java.util.ArrayList;
import java.util.List;

public final class PublishFeedContentTask extends AsyncRestApiNetworkTask {
    private static final String ROOT_OFFSET_PATH = "/content/publish/%s";

    final private String name;
    final private String message;
    /**
     * Category ids sent with the post; a null or empty list leaves the body field unset.
     */
    final private List<String> categories;
    final private Geometry location;
    final private List<IMention> mentions;
    final private Place place;
    /**
     * Optional single attachment; it stays null when the shorter constructor is used.
     */
    private IMedia media;

    public PublishFeedContentTask(PublishFeedContentListener listener, String parentId, String name, String message, List<String> categories, Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException {
        // Passes null media, so this form needs a non-empty name or message to pass validation.
        this(listener, parentId, name, message, categories, location, mentions, place, null);
    }

    public PublishFeedContentTask(PublishFeedContentListener listener, String parentId, String name, String message, List<String> categories, Geometry location, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException {
        super(generatePath(ROOT_OFFSET_PATH, parentId), listener);

        // The task is rejected only when name and message are both null or empty and there is no
        // media. Any one of the three is enough on its own.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(message) && media == null) {
            throw new AsyncTaskException("IllegalArgument: name, message and media can not be null");
        }

        this.name = name;
        this.message = message;
        this.categories = categories;
        this.location = location;
        this.mentions = mentions;
        this.place = place;
        this.media = media;
    }

    @Override
    protected AsyncTaskId execute(String path) throws AsyncTaskException, NetworkException {
        // Empty strings become null below, so blank name or message values are never sent.
        PublishInput request = new PublishInput();

        // Add name
        request.setName(!TextUtils.isEmpty(name) ? name : null);

        // Add message
        request.setMessage(!TextUtils.isEmpty(message) ? message : null);

        // The single attachment is wrapped in a one-element list because the body takes a list;
        // with no media the field is not set.
        if (media != null) {
            List<IMedia> medias = new ArrayList<IMedia>();
            medias.add(media);
            request.setMedia(medias);
        }

        // Add categories
        if (categories != null && !categories.isEmpty()) {
            request.setCategoryIds(categories);
        }

        // Add geopoint
        if (location != null) {
            request.setGeoPoint(location);
        }

        // Add mentions
        if (mentions != null && !mentions.isEmpty()) {
            request.setMentions(mentions);
        }

        if (place != null) {
            request.setPlace(place);
        }

        // A null or empty application language code falls back to "en", so every request carries a
        // language.
        String language = CommonApplication.instance.getLanguageCode();

        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        request.setLanguage(language);

        RestApiRequest<EntityIdentifierWrapper> restRequest =
                new PublishContentUserRestApiRequest<EntityIdentifierWrapper>(getGroupId(),
                        path,
                        isRestrictedEndpoint(),
                        EntityIdentifierWrapper.class,
                        new PublishFeedContentResponseListener((PublishFeedContentListener) listener),
                        new RestApiErrorListener(listener),
                        request
                );
        return volleyManager.addToRequestQueue(restRequest);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }

    @Override
    protected String getGroupId() {
        return "PublishFeedContentTask";
    }

    /**
     * The parent id must be non-empty; its encoded form fills the %s, so id P gives
     * "/content/publish/" followed by the encoded P.
     */
    private static String generatePath(String rootPath, String parentId) throws AsyncTaskException {
        if (TextUtils.isEmpty(parentId)) {
            throw new AsyncTaskException("IllegalArgument: parentId can not be null");
        }
        return String.format(rootPath, encodePath(parentId));
    }

    protected static class PublishFeedContentResponseListener extends
            BaseResponseListener<EntityIdentifierWrapper> {

        protected PublishFeedContentResponseListener(PublishFeedContentListener listener) {
            super(listener);
        }

        @Override
        public void onResponse(EntityIdentifierWrapper response) {
            L.d("Network-Versy", "PublishFeedContentTask.PublishFeedContentResponseListener.onResponse - EntityIdentifierWrapper: " + response);
            // The tracking call is skipped in debug builds. The listener is notified in both
            // cases, after any tracking.
            if (!VersyApplicationUtils.isDebugBuild()) {
                AppsFlyerLib.getInstance().trackEvent(NetworkVersyApplication.instance, "af_reply", null);
            }
            ((PublishFeedContentListener) listener).onContentPublished(asyncTaskId, response);
        }
    }
}
