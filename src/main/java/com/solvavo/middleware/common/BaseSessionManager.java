/*
 * Keeps the HTTPS port number in one static field shared by the whole application. It starts at 0
 * until a caller sets it; DCFilter.init sets it from its "sechtno" init parameter.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;

public class BaseSessionManager {

	private static final Logger logger = LogFactory.getLogger(BaseSessionManager.class);

	private static final boolean isDebug = logger.isDebugEnabled();

	private static Integer https_port = 0;

	public static Integer getHttpsPortNumber() {

		if (isDebug) {
			logger.debug("Https Port Value : " + https_port);
		}

		return https_port;
	}

	public static void setHttpsPortNumber(Integer httpsPort) {

		if (isDebug) {
			logger.debug("Setting Https Port Value : " + httpsPort);
		}

		https_port = httpsPort;
	}
}
