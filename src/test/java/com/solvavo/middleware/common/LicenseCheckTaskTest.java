/*
 * Tests LicenseCheckTask.validateLicense against the copied home settings, and catches its alert
 * mails in an in-process GreenMail SMTP server on a free local port. The licence terms are static
 * fields of LicenseCheckTask, so each test sets the fields it needs. resetTerms then puts both
 * dates back to the epoch and maxSessions back to -1, so no terms carry over into the next test.
 * The mailbox is emptied before each test, so a count of received mails covers only that test.
 */
package com.solvavo.middleware.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.solvavo.middleware.TestWebApp;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check on the shipped settings, with the alert mails going to an SMTP server on this
 * machine.
 */
public class LicenseCheckTaskTest {

	/**
	 * Shared by all tests in the class: it is started once in startSmtp and stopped once in
	 * stopSmtp.
	 */
	private static GreenMail smtp;

	@BeforeClass
	public static void startSmtp() throws Exception {
		int port;
		// Binding port 0 lets the operating system pick a free port. The socket is closed at the
		// end of the try block so that GreenMail can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The home is copied with the SMTP port overridden before the server starts, so that the
		// licence mails of every test go to this server.
		TestWebApp.copyHome(Collections.singletonMap("license.mail.smtp.port", String.valueOf(port)));
		smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Without this, mails from earlier tests would count in the length assertions.
		smtp.purgeEmailFromAllMailboxes();
	}

	@After
	public void resetTerms() {
		// Zero millis is the epoch, which is the state that refusesAMissingLicence relies on.
		LicenseCheckTask.startDate.setTimeInMillis(0);
		LicenseCheckTask.expiryDate.setTimeInMillis(0);
		LicenseCheckTask.maxSessions = -1;
	}

	@Test
	public void refusesAMissingLicence() {
		// With no terms set the check fails, and no mail is expected for this case.
		assertFalse(LicenseCheckTask.validateLicense());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void refusesAnExpiredLicenceAndMailsTheAlert() throws Exception {
		// A day is 24 * 60 * 60 * 1000 = 86,400,000 ms. The long literal matters because 30 * day
		// = 2,592,000,000, which is past the int maximum of 2,147,483,647.
		long day = 24L * 60 * 60 * 1000;
		LicenseCheckTask.startDate.setTimeInMillis(System.currentTimeMillis() - 30 * day);
		LicenseCheckTask.expiryDate.setTimeInMillis(System.currentTimeMillis() - day);
		// The licence started 30 days ago and ended one day ago, so it has expired.
		assertFalse(LicenseCheckTask.validateLicense());

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
		String text = GreenMailUtil.getBody(mails[0]);
		assertTrue(text, text.startsWith("The middleware licence has expired. Please renew it."));
		// The body must carry the expiry date in Date.toString form, read back from the same
		// static field.
		assertTrue(text, text.contains("The license will expire on " + LicenseCheckTask.expiryDate.getTime()));
	}

	@Test
	public void refusesASessionLicenceAtTheAlertThresholdAfterTheStartupAndMailsTheWarning() throws Exception {
		// The app is started before the licence DB connection is taken and the row is inserted.
		TestWebApp.startup();
		Connection connection = TestWebApp.licenceDB();
		// A row with 1000 licensed sessions and an update count of 960. The session count is
		// encrypted in the form count%millis, here 960%now.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO license_info (app_id, client_name, "
				+ "max_sessions_enc, session_update_count, session_count_enc) VALUES ('bankapp', 'acme', ?, 960, ?)")) {
			ps.setString(1, EncryptDecryptText.encryptText("1000"));
			ps.setString(2, EncryptDecryptText.encryptText("960%" + System.currentTimeMillis()));
			ps.executeUpdate();
		}
		long day = 24L * 60 * 60 * 1000;
		// The dates are valid: the licence started a day ago and ends in 300 days (300 *
		// 86,400,000 = 25,920,000,000 ms, also past int range). Only the session count can make
		// this check fail.
		LicenseCheckTask.startDate.setTimeInMillis(System.currentTimeMillis() - day);
		LicenseCheckTask.expiryDate.setTimeInMillis(System.currentTimeMillis() + 300 * day);
		LicenseCheckTask.licenseType = 0;
		LicenseCheckTask.dependantValue = 0;
		LicenseCheckTask.appID = "bankapp";
		LicenseCheckTask.clientName = "acme";
		LicenseCheckTask.maxSessions = 1000;
		LicenseCheckTask.sessionUpdateCount = 10;
		// The check is refused even though the dates are current, because 960 of 1000 sessions
		// used is at the alert threshold.
		assertFalse(LicenseCheckTask.validateLicense());

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		String text = GreenMailUtil.getBody(mails[0]);
		assertTrue(text, text.startsWith("The sessions of the middleware licence are nearly used up."));
		assertTrue(text, text.contains("Total sessions used = 960"));
		// 1000 licensed minus 960 used leaves 40.
		assertTrue(text, text.contains("Total sessions left = 40"));
	}
}
