package com.solvavo.middleware.registry.vo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * ServiceInput<br>
 * 
 * This class holds service input details.
 * 
 */

@XmlRootElement
public class ServiceInput extends GenericInOut
{
	/**
	 * Adds nothing to GenericInOut; exists to give input details their own XML root type.
	 */
	private static final long serialVersionUID = 1L;
	 
}
