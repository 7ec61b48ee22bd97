package com.solvavo.middleware.common;

/**
 * A job named in middleware-bootconfig/jobs.xml: JobServletContextListener inits and executes it
 * at startup and destroys it at shutdown.
 */
public interface KonyJob {

	/**
	 * @param home the middleware home
	 */
	public void init(String home);

	/**
	 * Runs once, after init, at startup.
	 */
	public void execute();

	/**
	 * Runs once at shutdown.
	 */
	public void destroy();
}
