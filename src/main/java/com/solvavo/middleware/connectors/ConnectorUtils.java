package com.solvavo.middleware.connectors;

import com.solvavo.middleware.ehcache.ResultCacheImpl;

/**
 * Starts and stops what the connectors share: the result cache.
 */
public class ConnectorUtils {

	public static void initialize() {
		// After this call ResultCacheImpl.cache is non-null, which WebAppTest checks after
		// startup.
		ResultCacheImpl.getInstance();
	}

	public static void shutdown() {
		// The null check lets shutdown run twice, or before initialize, without failing.
		if (ResultCacheImpl.cache != null) {
			ResultCacheImpl.cache.destroy();
			ResultCacheImpl.cache = null;
		}
	}
}
