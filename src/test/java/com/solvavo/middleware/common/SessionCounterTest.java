/*
 * Tests SessionCounter.sessionCreated after the app starts, against the license_info rows that the
 * test inserts in the licence DB. The licence terms are static fields of LicenseCheckTask set by
 * the test, and resetTerms puts maxSessions back to -1. storedCount reads a row back and checks
 * that its plain and encrypted counts agree, so each count assertion covers both columns.
 */
package com.solvavo.middleware.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.solvavo.middleware.TestWebApp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * Session counting after the startup, against the shipped license_info table bound in Jetty's
 * naming context.
 */
public class SessionCounterTest {

	/**
	 * Each call gives a request whose getSession(false) returns a new mock session, so it counts
	 * as a newly created session.
	 */
	private static HttpServletRequest newSession() {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getSession(false)).thenReturn(mock(HttpSession.class));
		return request;
	}

	/**
	 * The encrypted column holds count%millis. The part before the % must equal the plain column,
	 * or the assertEquals fails. rs.next() is not checked, so the row for appId must exist.
	 */
	private static long storedCount(Connection connection, String appId) throws Exception {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT session_count_plain, session_count_enc FROM license_info WHERE app_id = ?")) {
			ps.setString(1, appId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				String count = EncryptDecryptText.decryptText(rs.getString(2)).split("%")[0];
				assertEquals(count, rs.getString(1));
				return rs.getLong(1);
			}
		}
	}

	@After
	public void resetTerms() {
		LicenseCheckTask.maxSessions = -1;
	}

	@Test
	public void countsTheSessionsOfTheLicensedAppUpToTheLimit() throws Exception {
		TestWebApp.startup();
		Connection connection = TestWebApp.licenceDB();
		// one client with two licensed apps
		for (String[] row : new String[][] { { "app1", "100" }, { "app2", "500" } }) {
			try (PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO license_info (app_id, client_name, session_count_enc) VALUES (?, 'acme', ?)")) {
				ps.setString(1, row[0]);
				// The rows start at 100 sessions for app1 and 500 for app2, each stored as
				// count%now.
				ps.setString(2, EncryptDecryptText.encryptText(row[1] + "%" + System.currentTimeMillis()));
				ps.executeUpdate();
			}
		}
		// The terms point at app2 with a limit of 502. Starting from the stored 500, two more
		// sessions fit.
		LicenseCheckTask.appID = "app2";
		LicenseCheckTask.clientName = "acme";
		LicenseCheckTask.dependantValue = 0;
		LicenseCheckTask.maxSessions = 502;
		LicenseCheckTask.sessionUpdateCount = 1;

		// 500 goes up to 501.
		assertTrue(SessionCounter.sessionCreated(newSession()));
		assertEquals(501, storedCount(connection, "app2"));
		assertTrue(SessionCounter.sessionCreated(newSession()));
		assertEquals(502, storedCount(connection, "app2"));
		// A third session would make 503, which is over the 502 limit. It is refused, and the
		// stored count stays at 502.
		assertFalse(SessionCounter.sessionCreated(newSession()));
		assertEquals(502, storedCount(connection, "app2"));
	}
}
