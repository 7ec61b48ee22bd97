package com.solvavo.middleware.utilities;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * ConfigUtility<br> 
 * This class loads the middleware.properties file once and gives access to its keys and values.
 **/
public class ConfigUtility
{
	private static final Logger logger = LogFactory.getLogger(ConfigUtility.class);
	/**
	 * Filled once by the static block; after a load failure it stays empty and getProperty returns
	 * null for every key.
	 */
	static Properties resbundle = new Properties(); // loaded middleware properties

    /**
     * Runs at class load; errors are only logged, so the class still loads with no properties.
     */
    static
    {
        FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(MiddlewareValidationListener.getMIDDLEWARE_PROPERTIES());
			resbundle.load(fis);
		}
		catch(FileNotFoundException fe)
		{
			logger.fatal("Could not find middleware.properties");
		}
		catch(IOException e)
		{
			logger.fatal("Error ocurred while reading middleware.properties");
		}
		catch(Exception e)
		{
			logger.fatal("Error ocurred while reading middleware.properties");
		}
		finally
		{
			try 
			{ 
				if(fis != null) 
					fis.close(); 
			}
			catch (IOException ex) 
			{ 
				logger.fatal("FATAL : Encountered error while reading the middleware.properties file.");
			}
		}
    }
    /*
     *  Returns the property for a particular key from the loaded middleware properties.
     *  @param key -- key whose value needs to fetched
     *  @return value of the property
     */
    public static String getProperty(String key) {
        return resbundle.getProperty(key);
    }

    /**
     * Returns a new map each call, so changes to it do not reach the loaded properties.
     */
    public static HashMap<String, String> getAllProperties() {
        HashMap<String, String> map = new HashMap<String, String>();
        Set<Map.Entry<Object,Object>> entries = resbundle.entrySet();
	Map.Entry<Object,Object> entry = null;
	Iterator<Map.Entry<Object,Object>> iterator = entries.iterator();
	while(iterator.hasNext()) {
            entry=iterator.next();
	    map.put(entry.getKey().toString(), entry.getValue().toString());
	}
	return map;
    }
}
