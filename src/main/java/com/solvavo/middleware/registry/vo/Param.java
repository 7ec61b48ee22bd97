package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Param<br>
 * 
 * This class holds one param of a service input, output or dataset.
 * 
 */

public class Param implements Serializable
{
    private static final long serialVersionUID = 1L;
	/**
	 * Empty, not null, when the XML gives no name attribute.
	 */
	private String name="";

	@XmlAttribute
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}
}
