/*
 * Starts the web application once for the whole class and checks it over HTTP: startup validation,
 * CORS headers, refusal of markup, per-request logging, session handling and uploads. All tests
 * share one server and one client that keeps cookies, so a session opened in one test is still
 * there in the next. The assertions search the whole captured standard output, which keeps growing
 * from server start across the tests.
 */
package com.solvavo.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.common.BaseSessionManager;
import com.solvavo.middleware.ehcache.ResultCacheImpl;
import com.solvavo.middleware.registry.impl.KonyAppCache;

import java.lang.management.ManagementFactory;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application on the shipped middleware home.
 */
public class WebAppTest {

	private static Server server;
	/**
	 * The CookieManager sends the session cookie back on later requests; without it the logout
	 * test could not tell a new session from a missing one.
	 */
	private static HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeClass
	public static void start() throws Exception {
		server = TestWebApp.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> send(HttpRequest request) throws Exception {
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> post(String path, String form) throws Exception {
		// Every form post carries User-Agent konyua, which the NDC and metrics assertions expect
		// to find as UA and useragent.
		return send(HttpRequest.newBuilder(URI.create(TestWebApp.url(server, path)))
				.header("Content-Type", "application/x-www-form-urlencoded").header("User-Agent", "konyua")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build());
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(TestWebApp.url(server, path))).build());
	}

	@Test
	public void startupValidatesTheHomeLoadsTheRegistryAndRefusesTheLicence() throws Exception {
		// The captured output holds everything since the server started in start(), so the startup
		// messages are still there whichever test runs first.
		String output = TestWebApp.output();
		assertTrue(output.contains("SUCCESSFULLY validated the availability the middleware.properties"));
		assertTrue(output.contains("SUCCESSFULLY located the datasource: java:comp/env/jdbc/DeviceDS"));
		assertTrue(output.contains("SUCCESSFULLY validated deviceid and devicercid"));
		assertTrue(output.contains("SUCCESSFULLY validated the availability the middleware-log4j.properties"));
		assertTrue(output.contains("SUCCESSFULLY validated the konycentral.capabilitylist"));
		assertTrue(output.contains("SUCCESSFULLY validated antisamy-policy.xml"));
		assertTrue(output.contains("Loaded Application ID:sampleapp"));
		assertTrue(output.contains("FATAL: Unable to verify the license"));
		assertTrue(output.contains("COMPLETED validation of middleware installation"));

		// log4j is configured from middleware-log4j.properties
		assertNotNull(Logger.getRootLogger().getAppender("console"));
		// Reads the registry cache from the servlet context attribute it was stored under at
		// startup; sampleapp is expected to define exactly three services.
		KonyAppCache cache = (KonyAppCache) ((WebAppContext) server.getHandler()).getServletContext()
				.getAttribute("appregistry_Cache");
		assertEquals(3, cache.get("sampleapp").getServices().getService().size());
		assertTrue(ManagementFactory.getPlatformMBeanServer()
				.isRegistered(new ObjectName("com.solvavo.middleware.jmx.mbeans:type=ActiveServiceCount")));
		assertNotNull(ResultCacheImpl.cache);
	}

	@Test
	public void everyResponseAllowsAnyOrigin() throws Exception {
		// The second path is not mapped to any servlet, so the header is expected even on a
		// not-found response.
		assertEquals("*", get("/pages/home").headers().firstValue("Access-Control-Allow-Origin").get());
		assertEquals("*", get("/missing").headers().firstValue("Access-Control-Allow-Origin").get());
	}

	@Test
	public void xssFilterRefusesMarkupAndPassesPlainText() throws Exception {
		// Markup in a query parameter or in a form body is expected to fail the request with 500
		// before it reaches the servlet.
		assertEquals(500, get("/pages/home?q=%3Cscript%3Ealert(1)%3C/script%3E").statusCode());
		assertEquals(500, post("/services/x", "name=%3Cb%3Ebold%3C/b%3E").statusCode());
		assertEquals(200, get("/pages/home?q=plain+text").statusCode());
		// every value of a repeated parameter is scanned
		assertEquals(500, get("/pages/home?q=plain&q=%3Cscript%3Ealert(1)%3C/script%3E").statusCode());
	}

	@Test
	public void serviceRequestLogsItsContextAndMetricsAndLogoutEndsTheSession() throws Exception {
		assertEquals(200, post("/services/x", "appID=sampleapp&serviceID=login&channel=rc&rcid=konyrc").statusCode());
		String output = TestWebApp.output();
		// The NDC pattern expects the request id, user agent, rcid, session id, channel and remote
		// address in this order; the .* lets other fields sit between rcid and SESSIONID.
		Matcher ndc = Pattern.compile("\\[requestID=[-0-9a-f]+\\|UA=konyua\\|rcid=konyrc\\|.*SESSIONID=(\\w+)\\|channel=rc\\|"
				+ "REMOTEADDRESS=127.0.0.1\\] served /services/x").matcher(output);
		assertTrue(output, ndc.find());
		String sessionId = ndc.group(1);
		// The metrics block is expected to put timeTakenInMillis on the line after the session id,
		// and to list each parameter as a name=value line.
		assertTrue(output.contains("SESSIONID=" + sessionId + "\ntimeTakenInMillis="));
		assertTrue(output.contains("appID=sampleapp\nuseragent=konyua\nchannel=rc"));
		assertTrue(output.contains("serviceID=login\ntypeDef=WEBFILTER"));
		// referer is in do.not.log
		assertFalse(output.contains("referer="));

		// The logout request ends the session, so the accounts request that follows is expected to
		// run in a new one.
		post("/services/x", "appID=sampleapp&serviceID=logout");
		post("/services/x", "appID=sampleapp&serviceID=accounts");
		// REMOTEADDRESS must follow SESSIONID directly, so the login line, which has channel
		// between them, does not match. The loop keeps the last match, which is the accounts
		// request.
		Matcher next = Pattern.compile("SESSIONID=(\\w+)\\|REMOTEADDRESS=127.0.0.1\\] served /services/x")
				.matcher(TestWebApp.output());
		String nextSessionId = null;
		while (next.find()) {
			nextSessionId = next.group(1);
		}
		assertNotNull(nextSessionId);
		assertFalse(sessionId.equals(nextSessionId));
	}

	@Test
	public void pageRequestLogsThinClientMetrics() throws Exception {
		assertEquals(200, get("/pages/home").statusCode());
		assertTrue(TestWebApp.output().contains("[LogThinClientService] [] #Interceptor generated Metrics"));
		assertEquals(Integer.valueOf(8443), BaseSessionManager.getHttpsPortNumber());
	}

	@Test
	public void multipartUploadIsSavedUnderTheUploadDir() throws Exception {
		String name = "webapptest-" + System.nanoTime() + ".txt";
		assertEquals(200, send(TestWebApp.upload(TestWebApp.url(server, "/services/upload"), name, "uploaded"))
				.statusCode());
		// The shipped home is expected to save uploads under /tmp; takeUpload deletes the file
		// once it has been read.
		assertEquals("uploaded", TestWebApp.takeUpload(Paths.get("/tmp"), name));
	}
}
