/*
 * Callback for one category polling result, with a flag for whether anything changed.
 */
package com.pritanix.versyplus.common.type.polling;

public interface CategoryPollingListener extends PollingListener {

    void onCategoryPolling(boolean modified);
}
