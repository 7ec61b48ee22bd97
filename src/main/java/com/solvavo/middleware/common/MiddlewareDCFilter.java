/*
 * Servlet filter that attaches a per-request diagnostic context to log output. init loads the NDC
 * builder class named in its init parameter with the thread's context class loader, falling back
 * to AppNDCBuilder on any load or instantiation failure. For each request, doFilter defaults the
 * encoding to UTF-8, wraps the request and builds the context string. It keeps that string on the
 * NDC while the rest of the chain runs, then records rich-client details with the elapsed time.
 * Last, it invalidates the session when the serviceID parameter asks for logout or signoff.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.kony.log.adapter.NDC;
import com.solvavo.middleware.connectors.logservice.LogService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MiddlewareDCFilter implements Filter {

    private FilterConfig filterConfig = null;
    private static final Logger logger = LogFactory.getLogger(MiddlewareDCFilter.class);
    private static final NDC ndc = LogFactory.getFactory().getNDC();
    /**
     * Evaluated once when the class loads, so debug output here does not follow later log level
     * changes.
     */
    private static boolean isDebug = logger.isDebugEnabled();
    private NDCBuilder ndcBuilder = null;

    /**
     * Filter destructor.
     */
    public void destroy () {

        // After this, doFilter returns immediately.
        this.filterConfig = null;
    }

    /**
     * Implements the filter behavior.
     *
     * @param request      The servlet request to be processed
     * @param response     The servlet response to be created
     * @param chain        The filter chain for this request
     */
    public void doFilter (
            ServletRequest   request,
            ServletResponse  response,
            FilterChain      chain
    ) throws IOException, ServletException {

        // Returns before calling the chain, so nothing further processes the request once the
        // filter is uninitialised or destroyed.
        if ( null == this.filterConfig ) {
            return;
        }

        // The encoding must be set before any parameter is read; the builder's getParameter calls
        // below then decode as UTF-8.
        if ( null == request.getCharacterEncoding() ) {
            request.setCharacterEncoding( "UTF-8" );
        }

        if ( null != ndcBuilder ) {

            long start = System.currentTimeMillis();
            // Reuses an existing wrapper rather than nesting a second one.
            final KHttpServletRequestWrapper requestWrapper =
                    (request instanceof KHttpServletRequestWrapper ? (KHttpServletRequestWrapper) request : new KHttpServletRequestWrapper((HttpServletRequest) request));
            String ndcStr = ndcBuilder.buildNDC(requestWrapper);
            // Pushed before the chain so that every log call made during the request carries the
            // context.
            ndc.push(ndcStr);
            try {
                chain.doFilter(requestWrapper, response);
            } finally {
                // Popping and removing in finally clears the context from the thread even when the
                // chain throws, so a reused thread does not carry it into the next request.
                ndc.pop();
                ndc.remove();
            }
            // Runs only if the chain returned normally; the elapsed time covers building the
            // context plus the chain.
            LogService.logRichClientDetails(requestWrapper, System.currentTimeMillis() - start);
        } else {
            logger.error("Unable to create NDC for the Request, no builder configured");
        }

        /*	Invalidating Session only upon receiving Logout or Signoff request */

        String logoutorsignoff = request.getParameter(MWConstants.SERVICE_ID);

        if(isDebug){logger.debug ("At fag end - ServiceID: " + logoutorsignoff);}

        // equalsIgnoreCase returns false for a null argument, so requests without serviceID fall
        // through.
        if ("logout".equalsIgnoreCase(logoutorsignoff) || "signoff".equalsIgnoreCase(logoutorsignoff)) {

            // getSession(false) never creates a session just to invalidate it.
            HttpSession session = ( (HttpServletRequest)request ).getSession(false);

            if(isDebug){logger.debug ("ServiceID: " + logoutorsignoff + " getting the session object");}

            if (session != null ) {
                if(isDebug){logger.debug ("ServiceID: " + logoutorsignoff + " invalidating the session");}
                session.invalidate();
                session = null;
                if(isDebug){logger.debug ("Successfuully invalidating the session");}
            }
        }
    }

    public void init (
            FilterConfig  filterConfig)
            throws ServletException {

        /*	Getting the NDC Builder */
        this.filterConfig = filterConfig;

        String initClass = filterConfig.getInitParameter(MWConstants.NDCBUILDER_CLASS_NAME);
        NDCBuilder handler = null;
        if (null != initClass ) {
            ClassLoader loader = Thread.currentThread ().getContextClassLoader ();

            if (logger.isDebugEnabled()) {
                logger.debug ( "Loading NDC Builder class  " + initClass);
            }
            try {
                Class clz =    loader.loadClass ( initClass );
                // Requires an accessible no-argument constructor; a class that does not implement
                // NDCBuilder raises ClassCastException, which these catches do not handle.
                handler = (NDCBuilder) clz.newInstance();
            } catch (ClassNotFoundException e) {
                logger.error ( "Exception encountered while loading NDCBuilder class");
            } catch (InstantiationException ie ) {
                logger.error ( "Exception encountered while instantiating NDCBuilder class");
            } catch (IllegalAccessException ie ) {
                logger.error ( "Exception encountered while instantiating NDCBuilder class");
            }
        }

        // Covers both a missing init parameter and a failed load, so the builder is set whenever
        // init completes.
        if (null == handler) {
            logger.info ( "Loading deafult log init handler");
            handler = new AppNDCBuilder();
        }

        this.ndcBuilder = handler;

        logger.info ( "NDC Filter initialized");

    } /* End of init() method */

}

/* End of MiddlewareDCFilter */
