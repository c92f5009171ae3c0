/*
 * A base class with do-nothing defaults for every start, stop, restart, clear and listener call.
 * Subclasses override only the overloads they use. The objectId overloads allow polling per
 * object.
 */
package com.pritanix.versyplus.polling;

import com.pritanix.versyplus.common.type.polling.PollingListener;

public abstract class PollingManager {

    public void startPolling() { /*ignored*/ }

    public void startPolling(boolean isInitialDelay) { /*ignored*/ }

    public void startPolling(String objectId, boolean isInitialDelay) { /*ignored*/ }

    public void stopPolling() { /*ignored*/ }

    public void stopPolling(String objectId) { /*ignored*/ }

    public void registerListener(PollingListener pollingListener) { /*ignored*/ }

    /**
     * The default false means no listener was removed; subclasses that keep listeners override
     * this.
     */
    public boolean unregisterListener(PollingListener pollingListener) { /*ignored*/
        return false;
    }

    public void registerListener(String objectId, PollingListener pollingListener) { /*ignored*/ }

    public boolean unregisterListener(String objectId) { /*ignored*/
        return false;
    }

    public void restartPolling() { /*ignored*/ }

    public void restartPolling(String objectId) { /*ignored*/ }

    public void clear() { /*ignored*/ }

    public void clear(String objectId) { /*ignored*/ }

}
