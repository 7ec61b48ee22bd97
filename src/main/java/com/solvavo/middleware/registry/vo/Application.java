package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Application<br>
 * 
 * This class holds one application of the app registry: its id and its services.
 * 
 */

@XmlRootElement(name="application")
public class Application implements Serializable
{
    private static final long serialVersionUID = 1L;
	/**
	 * Empty, not null, when the XML has no id attribute.
	 */
	private String id="";
	/**
	 * A missing <services> element leaves this empty instance in place, so getServices does not
	 * return null unless setServices(null) is called.
	 */
	private Services services = new Services();

	@XmlAttribute
	public String getId() 
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@XmlElement(name="services")
	public Services getServices() 
	{
		return services;
	}

	public void setServices(Services services) 
	{
		this.services = services;
	}
}
