/*
 * Tests the metric lines that LogService and LogThinClientService write through log4j. A
 * WriterAppender is added to the root logger, and the captured text is searched. Each key=value is
 * expected at the end of a line, since SimpleLayout ends each event with a newline, so one value
 * cannot match as just the prefix of a longer one.
 */
package com.solvavo.middleware.connectors.logservice;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.solvavo.middleware.controller.DataControllerRequest;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;

public class LogServiceTest {

	/**
	 * A new test instance is built for each test, so the captured text starts empty every time.
	 */
	private final StringWriter log = new StringWriter();
	private final HttpServletRequest request = mock(HttpServletRequest.class);

	@Before
	public void setUp() {
		// Attached to the root logger, so events from any logger reach it as long as their level
		// is enabled.
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
		// The mocks supply the values the metrics read: the session id, the appID, serviceID and
		// channel parameters, the requestID attribute and the user-agent header.
		HttpSession session = mock(HttpSession.class);
		when(session.getId()).thenReturn("s1");
		when(request.getSession(false)).thenReturn(session);
		when(request.getParameter("appID")).thenReturn("sampleapp");
		when(request.getParameter("serviceID")).thenReturn("login");
		when(request.getParameter("channel")).thenReturn("rc");
		when(request.getAttribute("requestID")).thenReturn("r1");
		when(request.getHeader("user-agent")).thenReturn("konyua");
	}

	@Test
	public void logServiceLogsTheConnectorMetrics() {
		// The 42 passed here appears as timeTakenInMillis=42. methodName=execute and
		// typeDef=CONNECTOR are not taken from the request.
		LogService.logService(new DataControllerRequest(request), "com.example.Connector", "42");
		String metrics = log.toString();
		for (String entry : new String[] { "appID=sampleapp", "serviceID=login", "requestID=r1", "useragent=konyua",
				"SESSIONID=s1", "channel=rc", "methodName=execute", "className=com.example.Connector",
				"typeDef=CONNECTOR", "timeTakenInMillis=42" }) {
			assertTrue(metrics, metrics.contains(entry + "\n"));
		}
	}

	@Test
	public void logVersionServiceNamesTheCheckType() {
		// The check type "app" becomes the suffix of serviceID, and 7 is the time taken.
		LogService.logVersionService(request, "app", 7);
		String metrics = log.toString();
		assertTrue(metrics, metrics.contains("serviceID=kony_version_check_app\n"));
		assertTrue(metrics, metrics.contains("typeDef=VERSIONCHECKSERVLET\n"));
		assertTrue(metrics, metrics.contains("timeTakenInMillis=7\n"));
	}

	@Test
	public void thinClientMetricsShowTheMiddlewareShareOfTheTime() {
		when(request.getAttribute("pageID")).thenReturn("home");
		// The service took 150 ms of a 400 ms total, so the middleware share is 400 - 150 = 250.
		when(request.getAttribute("serviceTimeInMillis")).thenReturn(150L);
		LogThinClientService.logThinClientDetails(request, 400);
		String metrics = log.toString();
		assertTrue(metrics, metrics.contains("pageID=home\n"));
		assertTrue(metrics, metrics.contains("middlewareTimeInMillis=250\n"));
		assertTrue(metrics, metrics.contains("timeTakenInMillis=400\n"));
	}
}
