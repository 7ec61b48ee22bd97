/*
 * Checks that the app startup carries on when the JNDI initial context factory named in the system
 * property cannot be loaded, and that the connectors are still set up.
 */
package com.solvavo.middleware.common;

import static org.junit.Assert.assertNotNull;

import com.solvavo.middleware.TestWebApp;
import com.solvavo.middleware.ehcache.ResultCacheImpl;

import javax.naming.Context;

import org.junit.Test;

public class MiddlewareValidationListenerTest {

	@Test
	public void startupGoesOnWhenNoNamingContextCanBeBuilt() {
		// The named class is not on the classpath, so building an InitialContext fails during
		// startup.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.example.MissingContextFactory");
		try {
			TestWebApp.startup();
		} finally {
			// Cleared in finally, so that the unloadable factory does not reach later tests in the
			// same JVM, even if startup throws.
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
		// the connectors are set up last
		assertNotNull(ResultCacheImpl.cache);
	}
}
