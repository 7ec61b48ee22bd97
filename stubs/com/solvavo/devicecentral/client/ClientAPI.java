/*
 * Stand-in for the device-central client library, which no registry serves. It looks device ids
 * up with SQL in the small device table (stubs/devicedb.sql) of the device DB that
 * middleware.properties' konycentral.datasource names.
 */
package com.solvavo.devicecentral.client;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ClientAPI {

	public int getDeviceIdByUserAgent(String userAgent) throws NamingException, SQLException {
		return getDeviceId("SELECT device_id FROM device WHERE user_agent = ?", userAgent);
	}

	public int getDeviceIdByRichClientIdentifier(String rcid) throws NamingException, SQLException {
		return getDeviceId("SELECT device_id FROM device WHERE rc_identifier = ?", rcid);
	}

	/**
	 * Gives -1 when no device matches.
	 */
	private int getDeviceId(String sql, String value) throws NamingException, SQLException {
		InitialContext context = new InitialContext();
		try {
			DataSource dataSource = (DataSource) context.lookup(ConfigUtility.getProperty("konycentral.datasource"));
			try (Connection connection = dataSource.getConnection();
					PreparedStatement ps = connection.prepareStatement(sql)) {
				ps.setString(1, value);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? rs.getInt(1) : -1;
				}
			}
		} finally {
			context.close();
		}
	}
}
