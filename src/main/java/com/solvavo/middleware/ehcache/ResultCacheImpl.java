/*
 * Wraps one OSCache GeneralCacheAdministrator, held in a public static field, behind a lazily
 * created singleton. The administrator is built only by the private constructor here, so
 * getInstance has to run before inserts or lookups can reach it. The constructor builds it from
 * oscache.properties in the middleware boot config folder. If that file is absent, the field stays
 * null and both insertIntoCache and retrieveFromCache just log an error. Entries are stored with a
 * per-entry expiry in seconds, and lookups return the stored object, or null when nothing usable
 * is cached.
 */
package com.solvavo.middleware.ehcache;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;
import com.opensymphony.oscache.web.filter.ExpiresRefreshPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ResultCacheImpl implements ResultCache
{
	/**
	 * Static and shared by every instance; it stays null when the properties file does not exist.
	 */
	public static GeneralCacheAdministrator cache = null;

	private static final Logger logger = LogFactory.getLogger(ResultCache.class);
    private static final boolean isDebug = logger.isDebugEnabled();
	private static ResultCacheImpl instance = null;

	/**
	 * Synchronized so concurrent first calls create only one instance, and so the cache is built
	 * at most once.
	 */
	public static synchronized ResultCacheImpl getInstance()
	{
		if (instance == null) {
			instance = new ResultCacheImpl();
		}

		return instance;
	}

	private ResultCacheImpl()
	{
		// The cache is only created when oscache.properties exists in the boot config folder.
		if (cache == null)
		{
			// The file location is derived from the middleware home returned by
			// MiddlewareValidationListener.
			File cacheFile = new File(MiddlewareValidationListener.getMIDDLEWARE_HOME()+"/middleware/middleware-bootconfig/"+"oscache.properties");
			if (cacheFile.exists())
			{
				Properties props = new Properties();
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(cacheFile);
					props.load(fis);
				}
				catch (FileNotFoundException fe)
				{
					logger.error("Unable to locate the oscache.properties file.");
				}
				catch (IOException ioe)
				{
					logger.error("Unable to read file oscache.properties");
				}
				finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (IOException ioe)
						{
							logger.error("Unable to close the oscache.properties file");
						}
					}
				}
				// Runs even when loading failed: the error is logged and the administrator is
				// built from whatever properties were read, possibly none.
				cache = new GeneralCacheAdministrator(props);
				if (cache != null && isDebug)
					logger.debug("Instantiated the cache. Returning the cache.");
			}
		}
	}

	//And the method which adds objects to the cache...

	public void insertIntoCache(String key, Object value, int TimeInSeconds)
	{
		// OSCache treats the entry as stale once TimeInSeconds seconds have passed since it was
		// stored; for example, 300 keeps a value for five minutes.
		ExpiresRefreshPolicy erp = new ExpiresRefreshPolicy(TimeInSeconds);
		if (cache != null)
		{
			cache.putInCache(key, value, erp);
            if(isDebug)
                logger.debug("Inserted the object into cache successfully");
		}
		else
		{
			logger.error("Error: Unable to locate cache.");
		}

	}

	public Object retrieveFromCache(String key)
	{
		Object obj = null;
		if (cache != null)
		{
			try
			{
				// OSCache throws NeedsRefreshException when the key is missing or its expiry
				// policy says it is stale, so obj stays null in those cases.
				obj = cache.getFromCache(key);
                if(isDebug)
                    logger.debug("Retrieved the object into cache successfully");
			}
			catch (NeedsRefreshException nre)
			{
				logger.error("The value has expired in cache");
				boolean updated = true;
				try
				{
					// Stores null under the key, so the caller gets null back and must rebuild the
					// value itself.
					cache.putInCache(key, null);
				}
				finally
				{
					if (!updated)
					{
						//It is essential that cancelUpdate is called if the
						//cached content could not be rebuilt
						cache.cancelUpdate(key);
					}
				}
			}
		}
		else
		{
            logger.error("Error : Unable to locate cache.");
		}
		return obj;
	}
}
