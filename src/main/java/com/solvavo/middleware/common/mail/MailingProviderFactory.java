/*
 * Keeps one MailingProvider for the whole process and the four mail texts as static state.
 * LoadMailingConfigurations fills the texts through the setters at startup, and MailingProvider
 * reads them through the getters each time it sends. The fields are plain statics with no
 * synchronisation, and each text stays null until its setter runs.
 */
package com.solvavo.middleware.common.mail;

/**
 * Holds the mailing provider and the texts of the four licence alert mails.
 */
public class MailingProviderFactory {

	/**
	 * Created once when the class loads; getMailingProvider returns this same instance every time.
	 */
	private static final MailingProvider mailingProvider = new MailingProvider();
	private static String licenceExpiryWarningMailContent = null;
	private static String licenceExpiredMailContent = null;
	private static String sessionLimitExceededMailContent = null;
	private static String sessionLimitWarningMailContent = null;

	public static MailingProvider getMailingProvider() {
		return mailingProvider;
	}

	public static String getLicenceExpiryWarningMailContent() {
		return licenceExpiryWarningMailContent;
	}

	public static void setLicenceExpiryWarningMailContent(String content) {
		licenceExpiryWarningMailContent = content;
	}

	public static String getLicenceExpiredMailContent() {
		return licenceExpiredMailContent;
	}

	public static void setLicenceExpiredMailContent(String content) {
		licenceExpiredMailContent = content;
	}

	public static String getSessionLimitExceededMailContent() {
		return sessionLimitExceededMailContent;
	}

	public static void setSessionLimitExceededMailContent(String content) {
		sessionLimitExceededMailContent = content;
	}

	public static String getSessionLimitWarningMailContent() {
		return sessionLimitWarningMailContent;
	}

	public static void setSessionLimitWarningMailContent(String content) {
		sessionLimitWarningMailContent = content;
	}
}
