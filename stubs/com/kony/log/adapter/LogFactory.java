/*
 * Stand-in for the log adapter library that the middleware logs through, which no registry
 * serves. It hands every call on to log4j 1.2, so levels, appenders and the NDC are log4j's.
 */
package com.kony.log.adapter;

public class LogFactory {

	private static final LogFactory factory = new LogFactory();
	private final NDC ndc = new NDC();

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	public static LogFactory getFactory() {
		return factory;
	}

	public NDC getNDC() {
		return ndc;
	}
}
