/*
 * A servlet filter that wraps each request in a logging diagnostic context and ends the session
 * for logout or signoff requests. init stores the config, records the HTTPS port from "sechtno" in
 * BaseSessionManager, and loads the NDCBuilder named by "NDCBuilderClassName", falling back to
 * AppNDCBuilder. doFilter pushes the built context, runs the chain, clears the context, logs
 * client details with the elapsed time, and then checks serviceID.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.kony.log.adapter.NDC;
import com.solvavo.middleware.connectors.logservice.LogThinClientService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DCFilter implements Filter {

	private FilterConfig filterConfig = null;
	private static final Logger logger = LogFactory.getLogger(DCFilter.class);
	private static final NDC ndc = LogFactory.getFactory().getNDC();
	private static boolean isDebug = logger.isDebugEnabled();
	private NDCBuilder ndcBuilder = null;

	public DCFilter() {

	}

	public void destroy() {
		this.filterConfig = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// Before init or after destroy the config is null, and the request returns without
		// reaching any later filter or servlet.
		if (filterConfig == null) {
			return;
		}
		if (request.getCharacterEncoding() == null) {
			// This must run before any parameter is read, the builder's reads included, because
			// the encoding only affects parameters read after it is set.
			request.setCharacterEncoding("UTF-8");
		}
		if (ndcBuilder != null) {
			long startTime = System.currentTimeMillis();
			String ndcStr = ndcBuilder.buildNDC(request);
			ndc.push(ndcStr);
			try {
				chain.doFilter(request, response);
			}finally{
				ndc.pop();
				ndc.remove();
			}			
			// logging thin client details
			LogThinClientService.logThinClientDetails((HttpServletRequest) request, System.currentTimeMillis() - startTime);
		} else {
			logger.error("Unable to create NDC for the Request, no builder configured");
		}
		
		/* For the Logout & signoff services, invalidate the session */
		String logoutorsignoff = request.getParameter("serviceID");
		if(isDebug){
			logger.debug("At fag end - ServiceID: " + logoutorsignoff);
		}
		// The session is ended only after the chain, so the logout service itself still sees it;
		// calling equalsIgnoreCase on the constant handles a null serviceID.
		if ("logout".equalsIgnoreCase(logoutorsignoff) || "signoff".equalsIgnoreCase(logoutorsignoff)) {
			// getSession(false) avoids creating a session just to invalidate it.
			HttpSession session = ((HttpServletRequest) request).getSession(false);
			if(isDebug){
				logger.debug("ServiceID: " + logoutorsignoff + " getting the session object");
			}
			if (session != null) {
				if(isDebug){
					logger.debug("ServiceID: " + logoutorsignoff + " invalidating the session");
				}
				session.invalidate();
				session = null;
				if(isDebug){
					logger.debug("Successfuully invalidating the session");
				}
			}
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;

		String initClass = filterConfig.getInitParameter("NDCBuilderClassName");
		String httpsPortNum = filterConfig.getInitParameter("sechtno");
		
		if(httpsPortNum != null){
			try {
				// The value is trimmed, so " 8443 " sets 8443; a non-numeric value is logged and
				// leaves the port unchanged.
				BaseSessionManager.setHttpsPortNumber(Integer.parseInt(httpsPortNum.trim()));
			} catch (NumberFormatException e) {
				logger.error("Unable to set https configuration");
			}
		}

		NDCBuilder handler = null;
		if (initClass != null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (logger.isDebugEnabled()) {
				logger.debug("Loading NDC Builder class  " + initClass);
			}
			try {
				Class clz = loader.loadClass(initClass);
				// This needs a public no-arg constructor; the load failures caught below leave
				// handler null, which selects the default.
				handler = (NDCBuilder) clz.newInstance();
			} catch (ClassNotFoundException e) {
				logger.error("Could not load NDCBuilder");
			} catch (IllegalAccessException ile) {
				logger.error("Could not instantiate NDCBuilder");
			} catch (InstantiationException ie) {
				logger.error("Could not instantiate NDCBuilder");
			}
		}
		if (handler == null) {
			logger.debug("Loading deafult log init handler");
			handler = new AppNDCBuilder();
		}
		ndcBuilder = handler;
		logger.debug("NDC Filter initialized");
	}
}
