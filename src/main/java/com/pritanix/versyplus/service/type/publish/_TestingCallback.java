/*
 * Declares a hook for registering a PublishContentListener directly on the publish code.
 */
package com.pritanix.versyplus.service.type.publish;

import com.pritanix.versyplus.common.type.publish.PublishContentListener;

/**
 * only use this in testing
 */
public interface _TestingCallback {

    void _registerPublishContentListener(PublishContentListener publishContentListener);

}
