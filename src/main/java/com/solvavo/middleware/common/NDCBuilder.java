package com.solvavo.middleware.common;

import javax.servlet.ServletRequest;

/**
 * Builds the nested diagnostic context string that the filters push for each request.
 */
public interface NDCBuilder {

	/**
	 * Called for every request; the returned text is pushed as the NDC before the request goes on.
	 */
	public String buildNDC(ServletRequest request);
}
