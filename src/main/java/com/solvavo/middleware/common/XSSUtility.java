/*
 * Sanitizes a string against an AntiSamy policy loaded once, when the class initializes, from the
 * middleware.xssconfigfile property under the middleware home's middleware/middleware-bootconfig
 * directory. When the policy has loaded, cleanupText scans its input and returns the cleaned HTML,
 * logging and rethrowing any policy or scan exception.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.utilities.ConfigUtility;

import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

/**
 * Utility class which contains a static
 * method to sanitize any input String.
 * The cleaning is controlled by the rule file
 * named in the middleware configuration.
 *
 */
public class XSSUtility {

    static final Logger logger = LogFactory.getLogger(XSSUtility.class);

    static Policy po = null;
    static AntiSamy antiSamy = null;
    static{
			// A load failure is only logged, leaving po and antiSamy null; cleanupText checks po
			// and then returns its input as given.
			String fileName = ConfigUtility.getProperty("middleware.xssconfigfile");
			fileName = MiddlewareValidationListener.getMIDDLEWARE_HOME()+"/middleware/middleware-bootconfig/"+fileName;
			try {
				po = Policy.getInstance(fileName);
				antiSamy = new AntiSamy(po);
			} catch (PolicyException ex) {
				logger.error(ex.getMessage(), ex);
			}
	}

    public static String cleanupText(String input) throws Exception{

    	if(po != null){
			String data = input;
	        CleanResults cr = null;
	        try {
				cr = antiSamy.scan(data);
			} catch (PolicyException ex) {
				logger.error("XSS Policy Exception " ,ex);
				throw ex;
			}catch (ScanException sx) {
				logger.error("XSS Policy Exception " ,sx);
				throw sx;
			}
			String cleanInputStream = cr.getCleanHTML();
			if (logger.isDebugEnabled()){
	            // Both the raw and the cleaned text are logged only at debug level.
	            logger.debug( "InputStream: " + data );
	            logger.debug( "cleanedInputStream: " + cleanInputStream );
			}
	        input = cleanInputStream;
    	}
		return input;
    }
}
