package com.solvavo.middleware.ehcache;

/**
 * Cache of connector results, each kept for a given number of seconds.
 */
public interface ResultCache
{
	/**
	 * TimeInSeconds is how long the value stays retrievable after insertion.
	 */
	public void insertIntoCache(String key, Object value, int TimeInSeconds);

	public Object retrieveFromCache(String key);
}
