package com.solvavo.middleware.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.solvavo.middleware.TestWebApp;

import java.net.ServerSocket;
import java.util.Collections;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check on the shipped settings, with the alert mails going to an SMTP server on this
 * machine.
 */
public class LicenseCheckTaskTest {

	private static GreenMail smtp;

	@BeforeClass
	public static void startSmtp() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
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
		LicenseCheckTask.startDate.setTimeInMillis(0);
		LicenseCheckTask.expiryDate.setTimeInMillis(0);
		smtp.purgeEmailFromAllMailboxes();
	}

	@Test
	public void refusesAMissingLicence() {
		assertFalse(LicenseCheckTask.validateLicense());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void refusesAnExpiredLicenceAndMailsTheAlert() throws Exception {
		long day = 24L * 60 * 60 * 1000;
		LicenseCheckTask.startDate.setTimeInMillis(System.currentTimeMillis() - 30 * day);
		LicenseCheckTask.expiryDate.setTimeInMillis(System.currentTimeMillis() - day);
		assertFalse(LicenseCheckTask.validateLicense());

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
		String text = GreenMailUtil.getBody(mails[0]);
		assertTrue(text, text.startsWith("The middleware licence has expired. Please renew it."));
		assertTrue(text, text.contains("The license will expire on " + LicenseCheckTask.expiryDate.getTime()));
	}
}
