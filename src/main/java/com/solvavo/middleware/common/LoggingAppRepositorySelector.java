/*
 * Configures log4j for the middleware from a properties file and acts as a log4j repository
 * selector. Either init overload resolves the file path from the optional "region" context
 * parameter and the middleware.home and middleware.log4j.dir system properties, storing the
 * resolved paths in MiddlewareValidationListener. It then loads the file and applies it through
 * PropertyConfigurator. getLoggerRepository picks a repository by the calling thread's context
 * class loader, reading the static map and fallback below.
 */
package com.solvavo.middleware.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;

public class LoggingAppRepositorySelector implements RepositorySelector {

    private static boolean initialized = false;
    private static Object guard = Logger.getRootLogger();
    /**
     * Keyed by class loader, so each web application's loader can map to its own repository;
     * getLoggerRepository only reads it.
     */
    private static Map<ClassLoader, LoggerRepository> repositories = new HashMap<ClassLoader, LoggerRepository>();
	/**
	 * Returned by getLoggerRepository when the current context class loader has no entry in the
	 * map.
	 */
	private static LoggerRepository defaultRepository;
    private static String logFilePath = null;

    /**
     * Both overloads are synchronized on the class, so concurrent initialisation runs one at a
     * time.
     */
    public synchronized static void init(ServletConfig servletConfig) throws ServletException {
        init(servletConfig.getServletContext());
    }

    public synchronized static void init(
            ServletContext servletContext) throws ServletException {
        System.out.println("Calling loadLog4JConfig");
        loadLog4JConfig(servletContext, null);
    }

    public synchronized static void removeFromRepository() {
        
    }

    private static void loadLog4JConfig (ServletContext servletContext, Hierarchy hierarchy) throws ServletException {
    	
    	InputStream log4JConfig = null;
    	
       try{
        		
           // when a region is configured, middleware.home and middleware.properties are resolved per region
           String region =  servletContext.getInitParameter("region");
              		 
           if (region != null ){
        	   System.out.println("Obtained the region in the Logging Repository "); 
        	   // Overwrites the shared home so that every later getMIDDLEWARE_HOME read, including
        	   // the default log4j directory below, points into the region subfolder; e.g.
        	   // middleware.home=/opt/mw and region=eu give /opt/mw/eu.
        	   MiddlewareValidationListener.setMIDDLEWARE_HOME(System.getProperty("middleware.home")+"/"+region) ; 
	      		
        	   MiddlewareValidationListener.setMIDDLEWARE_PROPERTIES(MiddlewareValidationListener.getMIDDLEWARE_HOME() + "/middleware/middleware-bootconfig/"  + "middleware.properties");  
        		 
           }
        
           // With middleware.log4j.dir=/etc/mwlog and a "/" separator this yields
           // /etc/mwlog/middleware-log4j.properties; without the property the bootconfig folder
           // under the resolved home is used.
           String middleware_log4j_properties = System.getProperty("middleware.log4j.dir", MiddlewareValidationListener.getMIDDLEWARE_HOME() + "/middleware/middleware-bootconfig/") + MiddlewareValidationListener.FILE_SEPARATOR +"middleware-log4j.properties";
            MiddlewareValidationListener.setMIDDLEWARE_LOG4J_PROPERTIES(middleware_log4j_properties);
        // A missing file raises FileNotFoundException here, which the catch below turns into a
        // ServletException and so fails initialisation.
        log4JConfig = new FileInputStream (MiddlewareValidationListener.getMIDDLEWARE_LOG4J_PROPERTIES());
            System.out.println("Loading the log4j (for middleware) from  : " + MiddlewareValidationListener.getMIDDLEWARE_LOG4J_PROPERTIES());
            System.out.println("Log4j from  InputStream : " + log4JConfig);
       
        	
            Properties props = new Properties();
            props.load(log4JConfig );
            
            System.out.println("Start - Initializing log4j...");
            initLog4j (hierarchy, props);
            System.out.println("End - Initializing log4j...");
            
        } catch (Exception e) {
        	// Stack traces are printed only when trace masking is off; the exception is rethrown
        	// wrapped in either case.
        	if(!MiddlewareValidationListener.isMaskTrace()) {
        		e.printStackTrace();
        	}
            throw new ServletException (e);
        }
        finally {
        	// The stream is closed on both success and failure; a close error is only reported, so
        	// it never hides the original exception.
        	if (log4JConfig != null){
        		try {
        			log4JConfig.close();
				} catch (IOException e) {
					System.out.println("Exception caught while closing stream");
				}
        	}
        }
        
    }

    @SuppressWarnings("unchecked")
	private static void initLog4j(
    		Hierarchy hierarchy,
    		Properties props
    ) {
    	System.out.println("Configuring (without log4j hierarchy) PropertyConfigurator using the log4j.properties()...");
    	// Applies the properties to log4j's default repository; the hierarchy argument plays no
    	// part in this call.
    	PropertyConfigurator.configure(props);  
    	System.out.println("Configured PropertyConfigurator using the log4j.properties...");
     
    }

    /**
     * Only this class can create instances.
     */
    private LoggingAppRepositorySelector () {

    }

    public LoggerRepository getLoggerRepository() {
    	ClassLoader loader = Thread.currentThread().getContextClassLoader();
    	LoggerRepository repository = repositories.get(loader);
    	// Falls back when the loader has no entry.
    	if (null == repository) return defaultRepository;
        return repository;
    }
}
