package com.solvavo.middleware.session;

import javax.servlet.http.HttpSession;

/**
 * The session of a DataControllerRequest: wraps the HttpSession.
 */
public class Session {

	private HttpSession session = null;

	public Session(HttpSession session) {
		this.session = session;
	}

	public String getId() {
		// The container's id; equal ids mean the same session.
		return session.getId();
	}
}
