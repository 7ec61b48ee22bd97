/*
 * Holds one name and value pair, which JAXB binds from the XML attributes of the same names; both
 * start as the empty string, not null.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * ConfigParam<br>
 * 
 * This class holds one service-config entry: a name and its value.
 * 
 */

public class ConfigParam implements Serializable
{
    private static final long serialVersionUID = 1L;
	private String name="";
	private String value="";

	@XmlAttribute
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	@XmlAttribute
	public String getValue() 
	{
		return value;
	}

	public void setValue(String value) 
	{
		this.value = value;
	}

	/**
	 * Builds a new ConfigParam with the same two strings, so setting a field on the copy leaves
	 * this one unchanged.
	 */
	public ConfigParam getCopy()
	{
		ConfigParam param = new ConfigParam();
		param.setName(name);
		param.setValue(value);
		return param;
	}
}
