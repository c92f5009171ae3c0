/*
 * Callback for one stream polling result, with a flag for whether anything changed.
 */
package com.pritanix.versyplus.common.type.polling;

public interface VersyStreamPollingListener extends PollingListener {

    void onVersyStreamPolling(boolean modified);
}
