package com.solvavo.middleware.common;

import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds the per-request NDC string of key=value pairs, each followed by the configured delimiter.
 * Any field whose key is on the do-not-log list is skipped.
 */
public class MWNDCBuilder implements NDCBuilder{

	public MWNDCBuilder(){

	}

	/**
	 * Builds the nested diagnostic context for a servlet request
	 * @param servletRequest Servlet request for which the nested diagnostic context is constructed
	 * @return String containing the constructed nested context list
	 */
	public String buildNDC(ServletRequest servletRequest) {

		StringBuffer buf = new StringBuffer();

		HttpServletRequest req = (HttpServletRequest)servletRequest;

		if (req != null){

			// This creates a session when the request has none, so every request that passes
			// through here ends up with a session and a session id in the log.
			HttpSession session = req.getSession(true);

			// The request id is stored on the request even when it is excluded from the NDC, so
			// later code can still read it.
			String requestID = UUID.randomUUID().toString();		
			servletRequest.setAttribute(MWConstants.REQUEST_ID, requestID);
			if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.REQUEST_ID)){
				buf.append(MWConstants.REQUEST_ID).append("=").append(requestID).append(MiddlewareValidationListener.getNDCdelimiter());
			}

			if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.USER_AGENT_NDC_CODE)){
				String userAgent = req.getHeader(MWConstants.USER_AGENT_HEADER);
				userAgent = userAgent!=null?userAgent:"NA";
				buf.append(MWConstants.USER_AGENT_NDC_CODE).append("=").append(singleLine(userAgent)).append(MiddlewareValidationListener.getNDCdelimiter());
			}

			if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.RICH_CLIENT_IDENTIFIER)){
				String rcid = req.getParameter(MWConstants.RICH_CLIENT_IDENTIFIER);
				rcid = rcid!=null?rcid:"NA";
				buf.append(MWConstants.RICH_CLIENT_IDENTIFIER).append("=").append(singleLine(rcid)).append(MiddlewareValidationListener.getNDCdelimiter());
			}

			if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.REFERER)){
				String referer = req.getHeader(MWConstants.REFERER_HEADER);
				referer = referer!=null?referer:"NA";
				buf.append(MWConstants.REFERER).append("=").append(singleLine(referer)).append(MiddlewareValidationListener.getNDCdelimiter());
			}
			
			// The country is sticky: a request parameter overwrites the value stored in the
			// session, and without the parameter the session value is reused.
			String country = req.getParameter(MWConstants.COUNTRY);

			if (session!=null){
				if (country == null)
					country = (String)session.getAttribute(MWConstants.COUNTRY);
				else
					session.setAttribute(MWConstants.COUNTRY, country);
			}
			
			if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.COUNTRY) && country != null){
				buf.append("COUNTRY").append("=").append(singleLine(country)).append(MiddlewareValidationListener.getNDCdelimiter());
			}	
					
			
			if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.LOCALE)){
				String locale = req.getParameter(MWConstants.LOCALE);
				if(locale!=null)
					buf.append("LOCALE").append("=").append(singleLine(locale)).append(MiddlewareValidationListener.getNDCdelimiter());
			}



			if (session!=null)
			{

				// if Middleware is configured to masks the session id, then do not add session id in NDC
				if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.SESSION_ID)){
					buf.append(MWConstants.SESSION_ID).append("=").append(session.getId()).append(MiddlewareValidationListener.getNDCdelimiter());
				}	

				// log all the parameters specified by the client
				if(MiddlewareValidationListener.getLogSpecificParamSession()!=null && MiddlewareValidationListener.getLogSpecificParamSession().length>0) 
				{
					for (String s: MiddlewareValidationListener.getLogSpecificParamSession()) {
						// Blank entries in the configured list are ignored.
						if(s==null || s.trim().length()==0  )
							continue; 
						if (session.getAttribute(s) != null)
							buf.append(s).append("=").append(singleLine(session.getAttribute(s))).append(MiddlewareValidationListener.getNDCdelimiter());					
					}
				}
			}			

			// log all the parameters specified by the client
			if(MiddlewareValidationListener.getLogSpecificParamRequest()!=null && MiddlewareValidationListener.getLogSpecificParamRequest().length>0) 
			{
				for (String s: MiddlewareValidationListener.getLogSpecificParamRequest()) {
					if(s==null || s.trim().length()==0  )
						continue;

					String param = null; 
					// check if there is a header for the parameter name
					if( (param = req.getHeader(s)) !=null )
						buf.append(s).append("=").append(singleLine(param)).append(MiddlewareValidationListener.getNDCdelimiter());
					// check if a parameter exists in the request for the parameter name
					else if( (param = req.getParameter(s))!=null )
						buf.append(s).append("=").append(singleLine(param)).append(MiddlewareValidationListener.getNDCdelimiter());					
				}
			}
			// if Middleware is configured to masks the remote address, then do not add it in NDC
			if (!MiddlewareValidationListener.getDoNotLogList().contains(MWConstants.REMOTE_ADDRESS)){
				// This is the last field and has no trailing delimiter, while the earlier fields
				// each end with one.
				buf.append(MWConstants.REMOTE_ADDRESS).append("=").append(servletRequest.getRemoteAddr());
			}
		}

		String retString = buf.toString();
		buf.delete(0, buf.length());
		return retString;
	}

	/**
	 * CR and LF are replaced with '_' so that client-supplied values cannot break one log entry
	 * across several lines. A null value becomes "null".
	 */
	private static String singleLine(Object value) {
		return String.valueOf(value).replace('\r', '_').replace('\n', '_');
	}

}
