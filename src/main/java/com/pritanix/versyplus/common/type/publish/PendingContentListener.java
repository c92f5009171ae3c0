/*
 * Told the current pending entries for a string task id whenever pending content is updated.
 */
package com.pritanix.versyplus.common.type.publish;

import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;

import java.util.List;

public interface PendingContentListener {

    void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pendingContentList);
}
