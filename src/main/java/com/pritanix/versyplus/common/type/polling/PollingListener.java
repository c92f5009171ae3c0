package com.pritanix.versyplus.common.type.polling;

/**
 * Empty on purpose so the feed-specific listeners can share one type.
 */
public interface PollingListener {
	// Marker interface
}
