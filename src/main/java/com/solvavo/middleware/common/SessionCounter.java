/*
 * Enforces a licensed session limit by counting each HTTP session once and, every
 * sessionUpdateCount sessions, adding that batch to an encrypted running total in the license_info
 * table. sessionCreated marks a counted session with an attribute and lets
 * IncrementAndGetSessionCounter decide when a batch is complete. It then reads the stored total
 * through retrieveSqlParam, checks its timestamp and writes the new total back in plain and
 * encrypted form. The counters and timestamp are static and shared by all requests; limits, batch
 * size and row keys come from LicenseCheckTask.
 */
package com.solvavo.middleware.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class SessionCounter {

	public static long getCurrentMaxSessionCount() {
		return CurrentMaxSessionCount;
	}

	public static void setCurrentMaxSessionCount(long currentMaxSessionCount) {
		CurrentMaxSessionCount = currentMaxSessionCount;
	}

	static final StringBuffer status = new StringBuffer();
	private static final String DataSourceName = "java:comp/env/jdbc/KonyLicenseDS";
	/**
	 * Sessions counted since the last batch completed; replaced by a fresh zero counter when a
	 * batch completes, and given a batch back when a sync fails.
	 */
	private static AtomicLong sessionCounter = new AtomicLong(0);
	/**
	 * Stored total plus one batch as of the last sync; once it reaches
	 * LicenseCheckTask.maxSessions, sessionCreated returns false.
	 */
	private static long CurrentMaxSessionCount = 0;
	private static long TimeStamp = 0;
	
	private static final Logger logger = Logger.getLogger(SessionCounter.class);
	private static final boolean isDebug = logger.isDebugEnabled();
	
	public static boolean sessionCreated(HttpServletRequest request){
		boolean result = true;
		// A maxSessions of -1 disables all counting and accepts every request.
		if(LicenseCheckTask.maxSessions != -1L){
	
		Connection con = null;
		PreparedStatement pstmt = null;
		
		HttpSession session = request.getSession(false);
		if(session == null)
		return true;
		
		// Checked before the already-counted test, so once the synced total reaches the limit even
		// counted sessions get false.
		if(CurrentMaxSessionCount >= LicenseCheckTask.maxSessions)
		return false;
		
		if(session.getAttribute("sessionCountFlag")!= null&&(Boolean)session.getAttribute("sessionCountFlag"))
			return true;
		
		// serviceID takes precedence over formID; with a non-blank LicenseCheckTask.url, only
		// requests whose id occurs in it are counted, and the rest pass uncounted.
		String urlCheck ="";
		urlCheck = request.getParameter("formID")==null ? "" : request.getParameter("formID");
		urlCheck = request.getParameter("serviceID") == null ? urlCheck : request.getParameter("serviceID");
		if(LicenseCheckTask.url != null && LicenseCheckTask.url.trim().length() != 0 && !LicenseCheckTask.url.contains(urlCheck))
		return true;
		
		session.setAttribute("sessionCountFlag", true);
		if (isDebug)
		  logger.debug("Wrriten count to session");
			
		
		
		// True only on the call completing a batch, so the database is touched once per batch
		// rather than once per session.
		if(IncrementAndGetSessionCounter(1)){
		
		
		try{
			InitialContext ctx = MiddlewareValidationListener.getInitialContext();
			Object object = ctx.lookup(DataSourceName);
			if (object == null) {
				logger.error("Unable to read the datasource");
				return false;
			}
			con = ((DataSource) object).getConnection();
			
			if (con == null) {
				logger.error("Got a null connection to the license datasource. Unable to serve any requests.");
				return false;
			}
			logger.info("Successfully validated the license datasource connection");
			
			// Decrypts to "<count>%<epoch millis>", the same layout written below.
			String buff = retrieveSqlParam(con ,LicenseCheckTask.dependantValue , "session_count_enc");
			String temp = EncryptDecryptText.decryptText(buff);
			String[] tempArray = temp.split("%");
			long LastUpdatedTimeStamp = Long.parseLong(tempArray[1]);
			if(TimeStamp==0)
				TimeStamp = LastUpdatedTimeStamp;
			// A stored timestamp more than 14 days (1,209,600,000 ms) newer than the last one seen
			// rejects the session; otherwise it becomes the new reference.
			if( LastUpdatedTimeStamp - TimeStamp > 14*86400000L ){
				logger.error("Unable to serve any more requests because license has been tampered with or incorrect.");
				return false;	
			}
			else{
				TimeStamp = LastUpdatedTimeStamp;
			}
			// Reserves the next batch up front: a stored 500 with sessionUpdateCount 100 gives
			// 600, the value the limit check above compares against.
			CurrentMaxSessionCount = Long.parseLong(tempArray[0])+LicenseCheckTask.sessionUpdateCount;
			
			Calendar cal  = Calendar.getInstance();
			String SessionCount = String.valueOf(CurrentMaxSessionCount)+"%"+ String.valueOf(cal.getTimeInMillis());
			String EncodedBytes = EncryptDecryptText.encryptText(SessionCount);
			// dependantValue 0 keys the update on app_id and 1 on client_name, as retrieveSqlParam
			// keys its read.
			if(LicenseCheckTask.dependantValue==0) {
				pstmt = con.prepareStatement("UPDATE license_info SET session_count_plain = ?, session_count_enc=? where app_id = ? ");
				pstmt.setLong(1, CurrentMaxSessionCount);
				pstmt.setString(2, EncodedBytes);
				pstmt.setString(3, LicenseCheckTask.appID);
				pstmt.execute();
			}
			else {
				pstmt = con.prepareStatement("UPDATE license_info SET session_count_plain = ?, session_count_enc=? where client_name = ? ");
				pstmt.setLong(1, CurrentMaxSessionCount);
				pstmt.setString(2, EncodedBytes);
				pstmt.setString(3, LicenseCheckTask.clientName);
				pstmt.execute();
			}
			logger.info("Written sessions the database successfully");	
	      } catch (SQLException e) {
			logger.error("Exception caught. Message :" + e.getMessage());
	    	// Restores the batch just reset, so the next sync comes after another full batch: with
	    	// sessionUpdateCount 100 the counter goes from 0 to 100 and the next sync fires at
	    	// 200; the session is still accepted.
	    	sessionCounter.addAndGet(LicenseCheckTask.sessionUpdateCount);  
			return result;
		} catch (NamingException e) {	
			logger.error("Exception caught. Message :" + e.getMessage());
			sessionCounter.addAndGet(LicenseCheckTask.sessionUpdateCount);
			return result;
		}
		catch 	(NumberFormatException e) {	
			logger.error("Exception caught. Message :" + e.getMessage());
			sessionCounter.addAndGet(LicenseCheckTask.sessionUpdateCount);
			return result;
		}finally{
			//
			// Clean up and close any db connections if not already
			//
	        try{
	            // Closed in separate try blocks so a failure closing one still closes the other;
	            // the early false returns inside the try also pass through here.
	            if(pstmt!=null){
	                pstmt.close();
	            }
	        }catch(SQLException e){
	            logger.error("Exception caught while closing statement");
	        }
	        try{
	            if(con!=null) {
	            	con.close();
	            }
	        }catch(SQLException e){
	            logger.error("Exception caught while closing statement");
	        }
		}
		}
		}
		return result;
	}
	
	/**
	 * Reads one column of the license_info row, keyed on app_id for 0 and on client_name for 1.
	 * Any other dependantValue, a missing row, or an empty column yields "" after logging.
	 */
	public static String retrieveSqlParam(Connection con, int dependantValue , String param ){
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String buff = "";
		try {
			if(dependantValue==1){
				pstmt = con.prepareStatement("select * from license_info where client_name = ?");
		        pstmt.setString(1, LicenseCheckTask.clientName);
		        rs = pstmt.executeQuery();
			}else if (dependantValue==0) {
	   	     	 pstmt =  con.prepareStatement("select * from license_info where app_id = ?");
	   	         pstmt.setString(1, LicenseCheckTask.appID);
	   	         rs = pstmt.executeQuery();
			}
        
		// Thrown only to reach the catch below, which logs; SQL errors take the same path, so no
		// exception escapes to the caller.
		if (rs == null || !rs.next()) 
			 throw new Exception("Session Counter value is not valid");
			buff = rs.getString(param);
		if (buff == null || buff.length()==0) {
			throw new Exception("Session Counter value is not valid");
		}
		
		} catch (Exception e) {
			logger.error("Exception caught while retrieving the session count from the DB. Message: "+e.getMessage()  );
		}
		return buff;
	}
	
	public static synchronized long getSessionCounter() {
		return sessionCounter.get();
	}

	/**
	 * Synchronized so the add, the test and the reset act as one step: with sessionUpdateCount 100
	 * the 100th call returns true and restarts at zero. A sessionUpdateCount of 0 makes the long
	 * remainder throw ArithmeticException.
	 */
	public static synchronized boolean IncrementAndGetSessionCounter(long delta) {
		long counter = sessionCounter.addAndGet(delta);
		if(counter % (LicenseCheckTask.sessionUpdateCount) == 0) {
			sessionCounter = new AtomicLong(0);
			return true;
		}	
		else return false;		
	}
	
}
