package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Dataset<br>
 * 
 * This class holds one dataset of a service: its id and its params.
 * 
 */

public class Dataset implements Serializable
{
    private static final long serialVersionUID = 1L;
	private String id="";
	private ArrayList<Param> params = new ArrayList<Param>();

	@XmlAttribute
	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
	{
		this.id = id;
	}

	@XmlElement(name="param")
	public ArrayList<Param> getParams() 
	{
		return params;
	}

	public void setParams(ArrayList<Param> params) 
	{
		this.params = params;
	}
}
