/*
 * Holds the ordered list of config-param elements bound from a service definition by JAXB. It also
 * offers a deep copy through ConfigParam.getCopy.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ServiceConfig
 * 
 * Holds service config all service config related XML params...
 * 
 */

@XmlRootElement
public class ServiceConfig implements Serializable
{
    private static final long serialVersionUID = 1L;
	private ArrayList<ConfigParam> serviceConfig = new ArrayList<ConfigParam>();
	@XmlElement(name ="config-param")
	public ArrayList<ConfigParam> getServiceConfig() 
	{
		return serviceConfig;
	}

	public void setServiceConfig(ArrayList<ConfigParam> serviceConfig) 
	{
		this.serviceConfig = serviceConfig;
	}

	/**
	 * Each ConfigParam is copied through its own getCopy, so changing a param in the copy leaves
	 * this instance untouched. An empty list gives a copy with an empty list.
	 */
	public ServiceConfig getCopy()
	{
		ServiceConfig sConfig = new ServiceConfig();
		ArrayList<ConfigParam> newConfig = new ArrayList<ConfigParam>();
		Iterator itr = serviceConfig.iterator();
		while(itr.hasNext())
		{
			ConfigParam param = ((ConfigParam)itr.next()).getCopy();
			newConfig.add(param);
		}
		sConfig.setServiceConfig(newConfig);
		return sConfig;
	}
}
