package com.solvavo.middleware.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.jndi.NamingUtil;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/**
 * Session counting against the shipped license_info table, bound in Jetty's naming context.
 */
public class SessionCounterTest {

	private static HttpServletRequest newSession() {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getSession(false)).thenReturn(mock(HttpSession.class));
		return request;
	}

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

	@Test
	public void countsTheSessionsOfTheLicensedAppUpToTheLimit() throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:license;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:license_info.sql'");
		NamingUtil.bind(new InitialContext(), "java:comp/env/jdbc/KonyLicenseDS", dataSource);
		Connection connection = dataSource.getConnection();
		// one client with two licensed apps
		for (String[] row : new String[][] { { "app1", "100" }, { "app2", "500" } }) {
			try (PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO license_info (app_id, client_name, session_count_enc) VALUES (?, 'acme', ?)")) {
				ps.setString(1, row[0]);
				ps.setString(2, EncryptDecryptText.encryptText(row[1] + "%" + System.currentTimeMillis()));
				ps.executeUpdate();
			}
		}
		LicenseCheckTask.appID = "app2";
		LicenseCheckTask.clientName = "acme";
		LicenseCheckTask.dependantValue = 0;
		LicenseCheckTask.maxSessions = 502;
		LicenseCheckTask.sessionUpdateCount = 1;

		assertTrue(SessionCounter.sessionCreated(newSession()));
		assertEquals(501, storedCount(connection, "app2"));
		assertTrue(SessionCounter.sessionCreated(newSession()));
		assertEquals(502, storedCount(connection, "app2"));
		assertFalse(SessionCounter.sessionCreated(newSession()));
		assertEquals(502, storedCount(connection, "app2"));
	}
}
