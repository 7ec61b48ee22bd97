/*
 * A servlet filter that adds a wildcard Access-Control-Allow-Origin header to each HTTP response.
 * doFilter casts the response, sets the header in doBeforeProcessing, and then runs the rest of
 * the chain while holding on to any throwable. It then calls doAfterProcessing, which only writes
 * a debug message, and rethrows what it caught. The config stored by init or setFilterConfig is
 * not read on the filtering path.
 */
package com.solvavo.middleware.common;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AddAdditionalResponseHeaderAttribute implements Filter {

	private static final Logger log = Logger.getLogger(AddAdditionalResponseHeaderAttribute.class);
	/**
	 * This is read once when the class loads, so changing the logger level at runtime does not
	 * turn these debug messages on or off.
	 */
	private static final boolean isDebug = log.isDebugEnabled();

	private FilterConfig filterConfig = null;

	private void doBeforeProcessing(ServletRequest request, HttpServletResponse hsr) throws IOException, ServletException {

		if (isDebug) {
			log.debug("AddAdditionalResponseHeaderAttribute:DoBeforeProcessing it's adding Access-Control-Allow-Origin=*");
		}

		// The header is added before the chain runs, because once downstream code commits the
		// response, any headers added after that are ignored.
		hsr.addHeader("Access-Control-Allow-Origin", "*");

	}

	private void doAfterProcessing(ServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		if (isDebug) {
			log.debug("AddAdditionalResponseHeaderAttribute:DoAfterProcessing");
		}

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		if (isDebug) {
			log.debug("AddAdditionalResponseHeaderAttribute:doFilter()");
		}

		// The cast assumes an HTTP container; any other response type fails here before the header
		// is set.
		final HttpServletResponse hsr = (HttpServletResponse) response;

		doBeforeProcessing(request, hsr);

		Throwable problem = null;
		try {
			chain.doFilter(request, hsr);
		} catch (Throwable t) {
			problem = t;
			log.error("Exception found in AddAdditionalResponseHeaderAttribute filter chain.", t);
		}

		doAfterProcessing(request, hsr);

		if (problem != null) {
			if (problem instanceof ServletException) {
				throw (ServletException) problem;
			}
			if (problem instanceof IOException) {
				throw (IOException) problem;
			}
			// Runtime exceptions and errors are rethrown inside a ServletException, so the container
			// sees the request fail.
			throw new ServletException(problem);
		}
	}

	/**
	 * @return the filter config
	 */
	public FilterConfig getFilterConfig() {
		return (this.filterConfig);
	}

	/**
	 * @param filterConfig
	 *            The filter configuration object
	 */
	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	/**
	 * Destroy method for this filter
	 */
	public void destroy() {
		//do nothing
	}

	/**
	 * Init method for this filter
	 */
	public void init(FilterConfig filterConfig) {
		// A null config is stored as is, and the debug message is skipped.
		this.filterConfig = filterConfig;
		if (filterConfig != null) {
			if (isDebug) {
				log.debug("AddAdditionalResponseHeaderAttribute:Initializing filter");
			}
		}
	}
}
