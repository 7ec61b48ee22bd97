/*
 * Holds the registered Service entries that JAXB binds from repeated service elements. It also
 * exposes them as an array.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

/**
 * Services<br>
 * 
 * This class holds all registered services.
 * 
 */

public class Services implements Serializable 
{
    private static final long serialVersionUID = 1L;
   	 
	private ArrayList<Service> service = new ArrayList<Service>();

	@XmlElement(name ="service")
	public ArrayList<Service> getService() 
	{
		return service;
	}

	public void setService(ArrayList<Service> service) 
	{
		this.service = service;
	}
	
	public Service[] getServiceArray() 
	{
		// Returns a new array sized to the list, so resizing the array never changes the list.
		return service.toArray(new Service[service.size()]);
	}


}
