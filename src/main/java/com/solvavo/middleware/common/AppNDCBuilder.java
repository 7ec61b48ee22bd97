/*
 * Builds one diagnostic-context string per request from session and request data, using settings
 * from MiddlewareValidationListener's static getters: a do-not-log list, lists of session
 * attribute and request parameter names, and a delimiter. Each entry is "name=value" plus the
 * delimiter, in a fixed order: SESSIONID, session attributes, request headers or parameters,
 * requestID, UA, referer, URL, TS. Each call also stores a new random id as the request attribute
 * "requestID", so later code can read the same id.
 */
package com.solvavo.middleware.common;

import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AppNDCBuilder implements NDCBuilder {
	public AppNDCBuilder() {

	}

	/**
	 * A null request gives an empty string.
	 */
	public String buildNDC(final ServletRequest request) {
		StringBuffer buf = new StringBuffer();
        HttpServletRequest req = null;
        if (request != null) {
            // The cast assumes an HTTP request.
            req = (HttpServletRequest) request;
        }
        if (req != null) {
            // getSession(false) never creates a session; when there is none, all session entries
            // are skipped.
            HttpSession session = req.getSession(false);
            String requestID = UUID.randomUUID().toString();
            // The id is stored on the request even when "requestID" is in the do-not-log list.
            request.setAttribute("requestID", requestID);
            if (session != null) {

                if (!(MiddlewareValidationListener.getDoNotLogList()
                        .contains("SESSIONID"))) { 
                    buf.append("SESSIONID").append("=").append(session.getId())
                            .append(MiddlewareValidationListener.getNDCdelimiter());
                }

                if (MiddlewareValidationListener.getLogSpecificParamSession() != null
                        && MiddlewareValidationListener.getLogSpecificParamSession().length > 0) {
                    for (String s : MiddlewareValidationListener.getLogSpecificParamSession()) {
                        // Blank names and absent attributes are skipped, so no "name=null" entry
                        // appears.
                        if (s != null && s.trim().length() != 0 && session.getAttribute(s) != null) {
                            buf.append(s).append("=").append(session.getAttribute(s))
                                    .append(MiddlewareValidationListener.getNDCdelimiter());
                        }
                    }
                }
            }

            if (req != null && MiddlewareValidationListener.getLogSpecificParamRequest() != null
                    && MiddlewareValidationListener.getLogSpecificParamRequest().length > 0) {
                String param = null;
                for (String s : MiddlewareValidationListener.getLogSpecificParamRequest()) {
                    if (s != null && s.trim().length() != 0) {
                        // A header wins over a parameter of the same name: with name "channel",
                        // header channel=x and parameter channel=y, only "channel=x" is appended.
                        if ((param = req.getHeader(s)) != null) {
                            buf.append(s).append("=").append(param)
                                    .append(MiddlewareValidationListener.getNDCdelimiter());
                        } else if ((param = req.getParameter(s)) != null) {
                            buf.append(s).append("=").append(param)
                                    .append(MiddlewareValidationListener.getNDCdelimiter());
                        }
                    }
                }
            }

            if (!(MiddlewareValidationListener.getDoNotLogList().contains("requestID"))) {
                buf.append("requestID").append("=").append(requestID)
                        .append(MiddlewareValidationListener.getNDCdelimiter());
            }

            if (!(MiddlewareValidationListener.getDoNotLogList().contains("UA"))) {
                String userAgent = req.getHeader("user-agent");
                // A missing header is logged as NA rather than null.
                userAgent = userAgent != null ? userAgent : "NA";
                buf.append("UA").append("=").append(userAgent).append(MiddlewareValidationListener.getNDCdelimiter());
            }

            if (!(MiddlewareValidationListener.getDoNotLogList().contains("referer"))) {
                String referer = req.getHeader("referer");
                referer = referer != null ? referer : "NA";
                buf.append("referer").append("=").append(referer)
                        .append(MiddlewareValidationListener.getNDCdelimiter());
            }

            if (!(MiddlewareValidationListener.getDoNotLogList().contains("URL"))) {
                String buildurl = buildURL(req);
                buildurl = buildurl == null ? "" : buildurl;
                buf.append("URL").append("=").append(buildurl)
                        .append(MiddlewareValidationListener.getNDCdelimiter());
            }

            if (!(MiddlewareValidationListener.getDoNotLogList().contains("TS"))) {
                // TS comes last with no delimiter after it, so the string ends with a delimiter
                // only when TS is in the do-not-log list.
                buf.append("TS").append("=").append(System.currentTimeMillis());
            }
        }
        String retString = buf.toString();
        buf.delete(0, buf.length());
        return retString;
	}

	private String buildURL(HttpServletRequest req) {
		String reqUri = req.getRequestURL().toString();
		String queryString = req.getQueryString();
		if (queryString != null) {
			reqUri += "?" + queryString;
		}
		return reqUri;
	}
}
