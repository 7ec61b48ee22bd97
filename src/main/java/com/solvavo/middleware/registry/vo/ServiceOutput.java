package com.solvavo.middleware.registry.vo;

/**
 * ServiceOutput<br>
 * 
 * This class holds service output details.
 * 
 */

public class ServiceOutput extends GenericInOut
{
	/**
	 * Unlike ServiceInput this has no XmlRootElement, so it binds only as a nested element.
	 */
	private static final long serialVersionUID = 1L;
}
