/*
 * Rejects requests whose parameters fail an AntiSamy HTML policy scan. init resolves the policy
 * file (the init parameter, overridden by the middleware.xssconfigfile property) under the
 * middleware home's middleware/middleware-bootconfig directory and builds one AntiSamy instance
 * shared by every request. doFilter joins all parameter names and values into one string and scans
 * it, then either throws ServletException or passes the wrapped request on unchanged. destroy
 * clears the configuration, after which doFilter returns without calling the chain.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

/**
 * Servlet Filter implementation class XSSFilter
 */
public class XSSFilter implements Filter {

    /**
     * The filter configuration object we are associated with.  If this value
     * is null, this filter instance is not currently configured.
     */
    private FilterConfig filterConfig = null;
    private static final Logger logger = LogFactory.getLogger(XSSFilter.class);
    /**
     * Captured once at class load, so a later log level change does not affect the debug output
     * here.
     */
    private static boolean isDebug = logger.isDebugEnabled();

    private AntiSamy antiSamy = null;
    
    /**
     * Default constructor. 
     */
    public XSSFilter() {
      
    }

	/**
     *
     * Take this filter out of service.
     */
    public void destroy() {
        filterConfig = null;
        antiSamy = null;
    }

    /**
     *
     * Based on the configured rules file, the XSS filters will take actions on the potentially
     * malicious HTML / JavaScript(JS)
     *
     *
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        // If there is no filter configuration object for this filter, do nothing
        if (filterConfig == null) {
            // Returning without chain.doFilter means the request reaches no later filter or
            // servlet.
            return;
        }
        // Set before any parameter is read, since the container ignores setCharacterEncoding once
        // parameters have been parsed.
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("UTF-8");
        }
        KHttpServletRequestWrapper requestWrapper;
        // Reuses an existing wrapper instead of nesting another around it.
        requestWrapper = (request instanceof KHttpServletRequestWrapper)? 
        		(KHttpServletRequestWrapper)request : new KHttpServletRequestWrapper((HttpServletRequest)request);
        CleanResults cr = null;
        try {
        	String inputParamString  = getParameterStringFromRequest(requestWrapper);
			// Policy and scan failures become a ServletException with a fixed message; details are
			// logged only at debug level.
			cr = antiSamy.scan(inputParamString);
		} catch (PolicyException ex) {
			if(isDebug)
			  logger.debug(ex.getMessage(), ex);
			throw new ServletException("XSS error occurred.");
		} catch (ScanException sx){
			if(isDebug)
			  logger.debug(sx.getMessage(), sx);
			throw new ServletException("XSS error occurred.");
		}
        // Any scan error rejects the whole request; the cleaned HTML is not used, so accepted
        // requests go on with their original parameters.
        if (cr.getNumberOfErrors() != 0) {
        	if(isDebug){
	        	logger.debug("Invalid input params - filtered out for security reasons");
	        	ArrayList errors = cr.getErrorMessages();
	        	if (errors != null) {
	        		for (int i = 0; i < errors.size(); i++) {
	        			logger.debug("Error : " + i + ":" + errors.get(i));
	        		}
	        	} else {
	        		logger.debug("There are no erros from anti samy: ");
				}
        	}
            throw new ServletException("XSS Error occured while serving request. Invalid input !!");
        }
        chain.doFilter(requestWrapper, response);
    }

    /**
     *
     * Init method for this filter
     */
    public void init(FilterConfig filterConfig) throws ServletException {

        this.filterConfig = filterConfig;
        String fileName = filterConfig.getInitParameter("xssRuleConfigFileName");
        // The configured property, when set, takes precedence over the filter's init parameter.
        String xssFilenameProp = ConfigUtility.getProperty("middleware.xssconfigfile");
        if(xssFilenameProp != null) 
        	fileName = xssFilenameProp;
        fileName = MiddlewareValidationListener.getMIDDLEWARE_HOME()+"/middleware/middleware-bootconfig/"+ fileName;
        if(fileName == null || fileName.length() == 0){
        	if(isDebug)
        	 logger.debug("XSS Rules File Configuration is missing in XSS Filter");
         	throw new ServletException("XSS Rules File Configuration is missing in XSS Filter");
        }
        Policy po = null;
		try {
			po = Policy.getInstance(fileName);
		} catch (PolicyException ex) {
			if(isDebug)
			  logger.debug(ex.getMessage(), ex);
			throw new ServletException("XSS error occurred.");
		}
		antiSamy = new AntiSamy(po);
    }

	private String getParameterStringFromRequest(ServletRequest request) {
		StringBuilder sb = new StringBuilder();
		 Enumeration en = request.getParameterNames();
		 if (isDebug)
		   logger.debug("Request Enumeration contains elements - " + en.hasMoreElements());
		 // Names and values are appended with no separator in enumeration order, so a=1 and b=x,y
		 // can give "a1bxy".
		 while (en.hasMoreElements()) {
			 String key = (String)en.nextElement();
			 sb.append(key);
			 String[] values = request.getParameterValues(key);
			 if(values != null)
			    for (String value : values)
			       sb.append(value);
		 }
		return sb.toString();
	}
}
