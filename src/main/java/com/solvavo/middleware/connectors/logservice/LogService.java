/*
 * Builds one metrics record per call and writes it as a single info log entry, for connector
 * calls, version checks and rich-client filter passes. Each method fills a fresh Properties with
 * request identifiers, fixed method, class and type labels and the elapsed time. It then
 * serializes them with Properties.store into a byte buffer and logs the resulting text. In
 * logService and logRichClientDetails, most optional fields are skipped when their key appears in
 * MiddlewareValidationListener's do-not-log list; logVersionService consults no such list. Nothing
 * is kept between calls apart from the shared logger.
 */
package com.solvavo.middleware.connectors.logservice;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LogService {
    private static final Logger logger = LogFactory.getLogger(LogService.class);

    /**
     * Records a connector call. The sms channel reads requestID from the wrapper request, while
     * every other channel reads requestID and user-agent from the underlying servlet request.
     * appID, serviceID and channel are put without null checks, and Properties, being a Hashtable,
     * throws NullPointerException on a null value, so callers must supply them.
     */
    public static void logService(DataControllerRequest request, String metricsClassType, String timeTakenInMillis) {

        Properties props = new Properties();

        if (!MiddlewareValidationListener.getDoNotLogList().contains("appID")) {
            props.put("appID", request.getParameter("appID"));
        }
        if (!MiddlewareValidationListener.getDoNotLogList().contains("serviceID")) {
            props.put("serviceID", request.getParameter("serviceID"));
        }

        // A null session leaves SESSIONID out in both branches below.
        Session session = request.getSession(false);
        if("sms".equals(request.getParameter("channel"))){
            if (!MiddlewareValidationListener.getDoNotLogList().contains("requestID")) {
                props.put("requestID", request.getAttribute("requestID"));
            }
            if (session != null) {
                if (!MiddlewareValidationListener.getDoNotLogList().contains("SESSIONID")) {
                    props.put("SESSIONID", session.getId());
                }
            }
        }else{
        	// The underlying servlet request may be null, in which case only SESSIONID can still
        	// be added in this branch.
        	HttpServletRequest req = (HttpServletRequest) request.getOriginalRequest();
            if (req != null) {
                if (!MiddlewareValidationListener.getDoNotLogList().contains("requestID")) {
                    if (req.getAttribute("requestID") != null) {
                        props.put("requestID", req.getAttribute("requestID"));
                    }
                }
                // The do-not-log entry is "user-agent" but the property key is "useragent", so
                // both names must be changed together.
                if (!MiddlewareValidationListener.getDoNotLogList().contains("user-agent")) {
                    if (req.getHeader("user-agent") != null) {
                        props.put("useragent", req.getHeader("user-agent"));
                    }
                }
            }
            if (session != null) {
                if (!MiddlewareValidationListener.getDoNotLogList().contains("SESSIONID")) {
                    props.put("SESSIONID", session.getId());
                }
            }
        }
        props.put("channel", request.getParameter("channel"));
        props.put("methodName", "execute");
        props.put("className", metricsClassType);
        props.put("typeDef", "CONNECTOR");
        // Concatenation turns a null time into the text "null" rather than failing.
        props.put("timeTakenInMillis", timeTakenInMillis + "");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // store writes a comment line, a timestamp comment line and one escaped key=value line
            // per entry, in no guaranteed order. Only this serialization and the decoding are
            // inside the try, so errors from the puts above still reach the caller.
            props.store(out, "Interceptor generated Metrics");
            String metrics = new String(out.toByteArray());
            logger.info(metrics);
        } catch (IOException ioe) {
            // Failures are handed to maskTrace and swallowed, so a serialization error does not
            // reach the caller.
            MiddlewareUtils.maskTrace("Error ", ioe);
        } catch (Exception e) {
            MiddlewareUtils.maskTrace("Error ", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    MiddlewareUtils.maskTrace(ioe.getMessage(), ioe);
                }
            }
        }

    }

    /**
     * Records a version-check call without consulting the do-not-log list. serviceID is derived
     * from type, e.g. type "x" gives kony_version_check_x. appID, requestID and channel are put
     * unguarded, so each must be present or Properties throws NullPointerException.
     */
    public static void logVersionService(HttpServletRequest request, String type, long timeTakenInMillis) {
        Properties props = new Properties();
        props.put("appID", request.getParameter("appID"));
        props.put("serviceID", "kony_version_check_" + type);
        HttpSession session = request.getSession(false);
        props.put("requestID", request.getAttribute("requestID"));
        if (session != null) {
            props.put("SESSIONID", session.getId());
        }
        if (request.getHeader("user-agent") != null) {
            props.put("useragent", request.getHeader("user-agent"));
        }
        props.put("channel", request.getParameter("channel"));

        props.put("methodName", "execute");
        props.put("className", "com.solvavo.middleware.entry.VersionServlet");
        props.put("typeDef", "VERSIONCHECKSERVLET");
        props.put("timeTakenInMillis", timeTakenInMillis + "");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            props.store(out, "Interceptor generated Metrics");
            String metrics = new String(out.toByteArray());
            logger.info(metrics);
        } catch (IOException e) {
            MiddlewareUtils.maskTrace("Error ", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    MiddlewareUtils.maskTrace(ioe.getMessage(), ioe);
                }
            }
        }
    }

    /**
     * Records a rich-client filter pass; unlike logService, every optional value is null-checked
     * first, because Properties rejects null values.
     */
    public static void logRichClientDetails(HttpServletRequest request, long timeTakenInMillis) {
        Properties props = new Properties();
        if (!MiddlewareValidationListener.getDoNotLogList().contains("appID")) {
            if (request.getParameter("appID") != null) {
                props.put("appID", request.getParameter("appID"));
            }
        }
        if (!MiddlewareValidationListener.getDoNotLogList().contains("serviceID")) {
            if (request.getParameter("serviceID") != null) {
                props.put("serviceID", request.getParameter("serviceID"));
            }
        }

        HttpSession session = request.getSession(false);
        if (!MiddlewareValidationListener.getDoNotLogList().contains("SESSIONID")) {
            if (session != null) {
                props.put("SESSIONID", session.getId());
            }
        }
        // requestID, useragent and channel are added only when the channel parameter is "rc", so
        // requests on other channels log no channel field at all.
        if ("rc".equals(request.getParameter("channel"))) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("requestID")) {
                if (request.getAttribute("requestID") != null) {
                    props.put("requestID", request.getAttribute("requestID"));
                }
            }
            if (!MiddlewareValidationListener.getDoNotLogList().contains("user-agent")) {
                if (request.getHeader("user-agent") != null) {
                    props.put("useragent", request.getHeader("user-agent"));
                }
            }
            props.put("channel", request.getParameter("channel"));
        }
        if (!MiddlewareValidationListener.getDoNotLogList().contains("REMOTEADDRESS")) {
            if (request.getRemoteAddr() != null) {
                props.put("REMOTEADDRESS", request.getRemoteAddr());
            }
        }
        if (!MiddlewareValidationListener.getDoNotLogList().contains("deviceID")) {
            if (request.getAttribute("deviceID") != null) {
                props.put("deviceID", request.getAttribute("deviceID"));
            }
        }
        // middlewareTimeInMillis is the total time minus the service time stored on the request,
        // e.g. 250 - 180 = 70. It is logged only when the attribute is a Long, so an Integer or
        // String value is ignored. A service time larger than the total gives a negative figure.
        Object o = request.getAttribute("serviceTimeInMillis");
        if (o != null && o instanceof Long) {
            long totalServiceTime = (Long) o;
            long middlewareProcessingTime = timeTakenInMillis - totalServiceTime;
            props.put("middlewareTimeInMillis", middlewareProcessingTime + "");
        }
        props.put("timeTakenInMillis", timeTakenInMillis + "");
        props.put("methodName", "doFilter");
        props.put("className", "com.solvavo.middleware.common.MiddlewareDCFilter");
        props.put("typeDef", "WEBFILTER");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            props.store(out, "Interceptor generated Metrics");
            String metrics = new String(out.toByteArray());
            logger.info(metrics);
        } catch (IOException e) {
            MiddlewareUtils.maskTrace("Error ", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    MiddlewareUtils.maskTrace(ioe.getMessage(), ioe);
                }
            }
        }
    }

}
