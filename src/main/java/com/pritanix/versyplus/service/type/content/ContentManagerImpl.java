/*
 * Starts server operations on single content items: deleting an item, sharing one under a parent
 * id, and resolving a short-code URL. Each method builds one network task and calls execute, which
 * returns an AsyncTaskId while the ContentListener receives the outcome. The only state is the
 * lazily built singleton.
 */
package com.pritanix.versyplus.service.type.content;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.content.manage.ContentListener;
import com.pritanix.versyplus.common.type.content.manage.ContentManager;
import com.pritanix.versyplus.network.task.content.manage.DeleteContentTask;
import com.pritanix.versyplus.network.task.content.share.InternalShareContentTask;
import com.pritanix.versyplus.network.task.content.share.LookupShortCodeTask;

import io.swagger.client.model.IUserFeedContent;

public final class ContentManagerImpl extends TypeGenericManager implements ContentManager {

    private static ContentManagerImpl instance;

    private ContentManagerImpl() {
    }

    /**
     * The content object goes to DeleteContentTask as given; this method reads and writes no local
     * cache.
     */
    @Override
    public AsyncTaskId deleteContent(ContentListener contentListener, IUserFeedContent content)
            throws AsyncTaskException, NetworkException {
        return new DeleteContentTask(contentListener, content).execute();
    }

    @Override
    public AsyncTaskId shareContent(ContentListener contentListener, String contentId,
            String shareParentId) throws AsyncTaskException, NetworkException {
        // contentId and shareParentId are passed through unchecked, in that order.
        return new InternalShareContentTask(contentListener, contentId, shareParentId).execute();
    }

    @Override
    public AsyncTaskId lookupShortCode(ContentListener contentListener, String url)
            throws AsyncTaskException, NetworkException {
        return new LookupShortCodeTask(contentListener, url).execute();
    }

    /**
     * Synchronized lazy creation; the private constructor above leaves this as the only way to get
     * the instance.
     */
    public static synchronized ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManagerImpl();
        }
        return instance;
    }

}
