/*
 * Builds and sends one plain-text licence alert per call. Each public method pairs a fixed subject
 * with one of the texts held by MailingProviderFactory. send reads the SMTP host, port, sender and
 * recipients from the middleware properties again on every call, so a changed setting is used from
 * the next mail on. Address and transport failures reach the caller as MessagingException.
 */
package com.solvavo.middleware.common.mail;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the licence alert mails, with the texts that MailingProviderFactory holds, to the SMTP
 * server and addresses that middleware.properties names.
 */
public class MailingProvider {

	/**
	 * Package-private, so code outside this package gets the shared instance from
	 * MailingProviderFactory.
	 */
	MailingProvider() {
	}

	public void sendLicenceExpiryWarningMail() throws MessagingException {
		send("License expiry warning", MailingProviderFactory.getLicenceExpiryWarningMailContent());
	}

	public void sendLicenceExpiredMail() throws MessagingException {
		send("License expired", MailingProviderFactory.getLicenceExpiredMailContent());
	}

	public void sendSessionLimitReachedMail() throws MessagingException {
		send("License session limit exceeded", MailingProviderFactory.getSessionLimitExceededMailContent());
	}

	public void sendSessionLimitWarningMail() throws MessagingException {
		send("License session limit warning", MailingProviderFactory.getSessionLimitWarningMailContent());
	}

	private void send(String subject, String content) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", ConfigUtility.getProperty("license.mail.smtp.host"));
		props.put("mail.smtp.port", ConfigUtility.getProperty("license.mail.smtp.port"));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(ConfigUtility.getProperty("license.mail.from")));
		// InternetAddress.parse accepts a comma-separated list, so license.mail.to can name
		// several recipients.
		message.setRecipients(Message.RecipientType.TO,
				InternetAddress.parse(ConfigUtility.getProperty("license.mail.to")));
		message.setSubject(subject);
		message.setText(content);
		Transport.send(message);
	}
}
