package com.solvavo.middleware.registry.impl;

import com.solvavo.middleware.registry.vo.Application;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app registry cache: each loaded Application under its id.
 */
public class KonyAppCache extends ConcurrentHashMap<String, Application>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Created when the class loads; the private constructor keeps it the only instance. As a
	 * ConcurrentHashMap it refuses null ids and null Applications.
	 */
	private static final KonyAppCache instance = new KonyAppCache();

	private KonyAppCache()
	{
	}

	public static KonyAppCache getInstance()
	{
		return instance;
	}
}
