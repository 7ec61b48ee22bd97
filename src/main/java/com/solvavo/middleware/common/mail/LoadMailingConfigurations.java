/*
 * Copies the four licence alert mail texts from the middleware properties into the static fields
 * of MailingProviderFactory, where MailingProvider reads them at send time, so loadProperties has
 * to run before any alert is sent or the mail body is still null.
 */
package com.solvavo.middleware.common.mail;

import com.solvavo.middleware.utilities.ConfigUtility;

/**
 * Loads the texts of the licence alert mails from middleware.properties into
 * MailingProviderFactory.
 */
public class LoadMailingConfigurations {

	public static void loadProperties() {
		MailingProviderFactory.setLicenceExpiryWarningMailContent(
				ConfigUtility.getProperty("license.mail.expiry.warning.content"));
		MailingProviderFactory.setLicenceExpiredMailContent(
				ConfigUtility.getProperty("license.mail.expired.content"));
		MailingProviderFactory.setSessionLimitExceededMailContent(
				ConfigUtility.getProperty("license.mail.session.exceeded.content"));
		MailingProviderFactory.setSessionLimitWarningMailContent(
				ConfigUtility.getProperty("license.mail.session.warning.content"));
	}
}
