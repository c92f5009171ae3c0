/*
 * Callback for one content feed polling result, with a flag for whether anything changed.
 */
package com.pritanix.versyplus.common.type.polling;

public interface ContentPollingListener extends PollingListener {

    void onContentFeedPolling(boolean modified);
}
