/*
 * Checks that the result cache returns an inserted value until its lifetime runs out, and returns
 * null for a key that was never inserted.
 */
package com.solvavo.middleware.ehcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.middleware.connectors.ConnectorUtils;

import org.junit.Test;

public class ResultCacheImplTest {

	@Test
	public void keepsAResultUntilItExpires() throws Exception {
		// The cache is fetched only after ConnectorUtils.initialize has run.
		ConnectorUtils.initialize();
		ResultCache cache = ResultCacheImpl.getInstance();
		cache.insertIntoCache("accounts", "result", 1);
		assertEquals("result", cache.retrieveFromCache("accounts"));
		assertNull(cache.retrieveFromCache("other"));
		// 1100 ms waits past the one-second lifetime given at insertion, with 100 ms to spare.
		Thread.sleep(1100);
		assertNull(cache.retrieveFromCache("accounts"));
	}
}
