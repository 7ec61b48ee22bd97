/*
 * Fills a Velocity template string from a map of values and returns the rendered text. When debug
 * logging is on, it logs a copy in which the value of each secure key from
 * MiddlewareValidationListener is replaced by asterisks. Read failures become ConnectorException
 * code 9104, and all other failures become code 9105.
 */
package com.solvavo.middleware.utilities;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.exceptions.ConnectorException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class TemplateUtils 
{
	private static final Logger logger = LogFactory.getLogger(TemplateUtils.class);
    private static final boolean IS_DEBUG = logger.isDebugEnabled();

	public static String substituteTemplate(String templateName,String template,String templateParam,Map<String, Object> context) throws ConnectorException 
	{
		
		VelocityContext eval_context = new VelocityContext();
		// Copies every map entry into a fresh VelocityContext, so the template can refer to each
		// key as a variable.
		for(String key: context.keySet()){
			eval_context.put(key, context.get(key));
		}
		
		try{
			// Initialises the Velocity singleton on every call, before evaluate.
			Velocity.init();
			StringWriter writer = new StringWriter();
			StringReader reader = new StringReader(template);
			// templateParam is passed as Velocity's log tag, which names the template in
			// Velocity's own messages; templateName is used only in this class's logs.
			Velocity.evaluate(eval_context, writer, templateParam, reader);
			String filledTemplate = writer.getBuffer().toString();
            if(IS_DEBUG) { // Mask values of secure keys before logging
                String debugValue =filledTemplate;
                CharSequence charSequence = null;
                Iterator itr = MiddlewareValidationListener.getKeyList().iterator();
                while(itr.hasNext()) {
                    String token = (String) itr.next();
                    if(context.get(token)!=null){
                        // Values of secure keys are cast to CharSequence. A non-text value throws
                        // ClassCastException here, which the general catch turns into code 9105.
                        charSequence = (CharSequence) context.get(token);
                        debugValue = debugValue .replace(charSequence, "*****");
                    }
                }
                logger.debug("Template Param: "+templateName + " Value  "+debugValue);
            }
			// The unmasked text is returned; masking applies only to the debug copy.
			return filledTemplate;
		}catch(IOException ex)
		{
            MiddlewareUtils.maskTrace(ex.getMessage(), ex);
            logger.error("Error reading the message template:"+templateName);
			throw new ConnectorException("plainxmlserviceConnector","9104","Error reading the message template.");
		}
		catch (Exception ex1)
		{
			MiddlewareUtils.maskTrace("unable to fill the template in template param "+templateName, ex1);
			throw new ConnectorException("webserviceConnector","9105","unable to fill the message template.");
		}
	}
	
	
}
