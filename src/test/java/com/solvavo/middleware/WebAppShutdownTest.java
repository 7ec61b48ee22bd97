package com.solvavo.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solvavo.middleware.ehcache.ResultCacheImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

/**
 * Startup and shutdown of the web application, with the shipped settings and a jobs.xml.
 */
public class WebAppShutdownTest {

	@Test
	public void jobsRunAtStartupAndShutdownStopsThemAndTheConnectors() throws Exception {
		Path home = TestWebApp.copyHome(Collections.<String, String>emptyMap());
		// Written before start, because the jobs are read and run at startup.
		Files.writeString(TestWebApp.bootConfig(home).resolve("jobs.xml"),
				"<jobs><job class=\"com.solvavo.middleware.RecordingJob\"/></jobs>");
		Server server = TestWebApp.start();
		// Holds only if no other test in this JVM ran RecordingJob, since calls is never cleared.
		assertEquals(Arrays.asList("init " + home, "execute"), RecordingJob.calls);
		assertNotNull(ResultCacheImpl.cache);

		// the licence was refused, so no licence timer runs
		server.stop();
		assertEquals(Arrays.asList("init " + home, "execute", "destroy"), RecordingJob.calls);
		assertNull(ResultCacheImpl.cache);
	}
}
