package com.pritanix.core.service;

import com.pritanix.core.network.config.NetworkConfigManager;

import java.util.Map;

/**
 * Subclasses choose a constructor: the map overload starts bootstrapping from the given config,
 * the no-arg one skips it.
 */
public abstract class BaseServiceManager {

	protected BaseServiceManager() {
		// do nothing
	}

	protected BaseServiceManager(Map<String, String> bootstrapConfig) {
		// call the network config manager with the bootstrap config to kick off the bootstrapping
		NetworkConfigManager.getInstance(bootstrapConfig);
	}
}
