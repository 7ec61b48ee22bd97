package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Logs issues which customers can raise.
 * As this will be consumed by Customer Support Representatives, the log will be plain simple text for readability
 * Its a singleton class
 */

public class CSRIssueLogger {

	
	/**
	 * Outputs plain text at error level, meant for support staff; the class is a singleton.
	 */
	static final Logger logger = LogFactory.getLogger(CSRIssueLogger.class);
	
	public static final String SEPARATOR = "|";
	public static final String ERROR_KEY = "e";
	public static final String ERROR_TEXT = "text";
	public static final String DOCKET_ID = "did";
	public static final String TIME_STAMP= "ts";
	public static final String SESSION_ID ="sid";
	public static final String ERROR_CODE = "ec";
	public static final String FORM_ID = "fid";
	long machineIP = 0;
	int machinePort = 0;
	private static CSRIssueLogger instance = new CSRIssueLogger();
	/**
	 * Shared and not thread safe, so it is used only through syncFormat.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("MMddyyHHmmss");
	private  static int counter = 0;
	
	private CSRIssueLogger(){};
	
	/**
	 * Formats the date under a lock, as the shared SimpleDateFormat is not thread safe.
	 * @return the formatted date
	 */
	public static synchronized String syncFormat(Date dt){
		return format.format(dt);
	}
	
	/**
	 * This will log the CSR Issue. Based on this customers can find the issues
	 * @param docketID
	 * @param errorCode
	 * @param sessionID
	 * @param timeStamp
	 * @param message
	 */
	public static void logCSRIssue(String docketID,String errorCode,String sessionID, Date timeStamp, String message){	
		// The error entry is "MW|code|session|MMddyyHHmmss|message|"; nulls show up as "null".
		Properties prop = new Properties();
		StringBuffer buffer = new StringBuffer();
		buffer.append("MW").append(SEPARATOR);
		buffer.append(errorCode).append(SEPARATOR);
		buffer.append(sessionID).append(SEPARATOR);
		buffer.append(syncFormat(timeStamp)).append(SEPARATOR);
		buffer.append(message).append(SEPARATOR);
		prop.put(DOCKET_ID,docketID);
		prop.put(ERROR_KEY,buffer.toString());
		buffer.delete(0, buffer.length());
		logCSRIssue(prop);
	}
	
	/**
	 * Writes the properties to the log at error level.
	 */
	public static void logCSRIssue(Properties props){
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Properties.store writes the comment line, a timestamp line and escaped key=value
			// pairs, which become one log message.
			props.store(out, "CSR generated log");
			// Uses the platform default charset; store writes ISO 8859-1 with non-Latin characters
			// escaped, so the text decodes the same.
			String log = new String(out.toByteArray());
			logger.error(log);
		} catch (IOException e) {
			MiddlewareUtils.maskTrace("Error storing the csr log message", e);
		}
	}
	
	/**
	 * Instance method, so a caller needs an instance already to reach it.
	 */
	public CSRIssueLogger getInstance(){
		return instance;
	}
	
	public static synchronized String generateCSRID(){
		return String.valueOf(++counter);
	}
}
