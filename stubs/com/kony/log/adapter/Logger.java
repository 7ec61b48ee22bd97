/*
 * Stand-in for the log adapter library's logger: hands each call on to a log4j 1.2 logger.
 */
package com.kony.log.adapter;

public class Logger {

	private final org.apache.log4j.Logger logger;

	Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void debug(String message, Throwable t) {
		logger.debug(message, t);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}

	public void fatal(String message) {
		logger.fatal(message);
	}
}
