package com.solvavo.middleware.controller;

import com.solvavo.middleware.session.Session;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request that the connectors are handed: wraps the servlet request.
 */
public class DataControllerRequest {

	private HttpServletRequest request = null;

	public DataControllerRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getParameter(String key) {
		return request.getParameter(key);
	}

	public Object getAttribute(String key) {
		return request.getAttribute(key);
	}

	/**
	 * @return the request's session, or null when it has none and create is false
	 */
	public Session getSession(boolean create) {
		// With create true the container makes a session when none exists. Each call wraps it in a
		// new Session, so compare sessions by getId, not by identity.
		HttpSession session = request.getSession(create);
		return session == null ? null : new Session(session);
	}

	public ServletRequest getOriginalRequest() {
		return request;
	}
}
