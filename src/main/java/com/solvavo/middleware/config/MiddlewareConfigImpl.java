package com.solvavo.middleware.config;

/**
 * The middleware's own settings, which MiddlewareValidationListener reads beside
 * middleware.properties.
 */
public class MiddlewareConfigImpl {

	/**
	 * Comma-separated keys to exclude from logging, added to p.exclude; none by default.
	 */
	private String p_exclude = null;

	/**
	 * Null means nothing is added to p.exclude.
	 */
	public String getP_exclude() {
		return p_exclude;
	}
}
