/*
 * Logs one metrics record for a thin-client request. Optional identifiers from request attributes
 * and headers, the remote address and the elapsed time are gathered into a Properties object,
 * serialized with Properties.store and written as a single info entry. Each optional field is
 * null-checked first, since Properties rejects null values, and is then skipped if its key is on
 * MiddlewareValidationListener's do-not-log list.
 */
package com.solvavo.middleware.connectors.logservice;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class LogThinClientService {
    private static final Logger logger = LogFactory.getLogger(LogThinClientService.class);

    public static void logThinClientDetails(HttpServletRequest request, long timeTakenInMillis) {
        Properties props = new Properties();
        // The casts assume the appID, pageID and deviceID attributes are Strings; any other type
        // throws ClassCastException before anything is logged.
        String appid = (String) request.getAttribute("appID");
        if (appid != null) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("appID"))
                props.put("appID", appid);
        }
        String pageId = (String) request.getAttribute("pageID");
        if (pageId != null) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("pageID"))
                props.put("pageID", pageId);
        }
        // The do-not-log key checked is "cacheid" while the value is logged under SESSIONID, so
        // listing SESSIONID does not suppress it here.
        if (request.getAttribute("cacheid") != null) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("cacheid"))
                props.put("SESSIONID", request.getAttribute("cacheid"));
        }
        if (request.getHeader("referer") != null) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("referer"))
                props.put("referer", request.getHeader("referer"));
        }
        if (request.getRemoteAddr() != null) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("REMOTEADDRESS"))
                props.put("REMOTEADDRESS", request.getRemoteAddr());
        }
        String deviceID = (String) request.getAttribute("deviceID");
        if (deviceID != null) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("deviceID"))
                props.put("deviceID", deviceID);
        }
        // Total 400 with a stored Long of 300 logs middlewareTimeInMillis=100. A missing or
        // non-Long attribute leaves that field out, while timeTakenInMillis is logged in every
        // case.
        Object o = request.getAttribute("serviceTimeInMillis");
        if (o != null && o instanceof Long) {
            long totalServiceTime = ((Long) o).longValue();
            long middlewareProcessingTime = timeTakenInMillis - totalServiceTime;
            props.put("middlewareTimeInMillis", middlewareProcessingTime + "");
        }
        props.put("timeTakenInMillis", timeTakenInMillis + "");
        if (request.getAttribute("requestID") != null) {
            if (!MiddlewareValidationListener.getDoNotLogList().contains("requestID"))
                props.put("requestID", request.getAttribute("requestID"));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Only serialization sits in the try; its IOException is passed to maskTrace and
            // swallowed, and closing the byte buffer is attempted in finally.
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
