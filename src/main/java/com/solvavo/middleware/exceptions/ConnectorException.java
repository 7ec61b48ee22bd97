package com.solvavo.middleware.exceptions;

/**
 * Thrown by a connector, with the connector's name and the error code.
 */
public class ConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectorException(String connector, String code, String message) {
		// Message example: connector "crm", code "E42", message "timeout" gives "crm E42:
		// timeout".
		super(connector + " " + code + ": " + message);
	}
}
