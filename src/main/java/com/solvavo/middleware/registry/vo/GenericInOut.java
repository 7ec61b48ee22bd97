/*
 * Binds the repeated param and dataset child elements of a service input or output to two lists
 * through JAXB. Both lists start empty, so the getters return empty lists, not null, until a
 * setter replaces them.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

/**
 * GenericInOut<br>
 * 
 * This class holds the params and datasets of a service input or output.
 * 
 */

public class GenericInOut implements Serializable
{
    private static final long serialVersionUID = 1L;
	private ArrayList<Param> params = new ArrayList<Param>();
	private ArrayList<Dataset> datasets = new ArrayList<Dataset>();

	@XmlElement(name="param")
	public ArrayList<Param> getParams() 
	{
		return params;
	}

	public void setParams(ArrayList<Param> params) 
	{
		this.params = params;
	}

	@XmlElement(name="dataset")
	public ArrayList<Dataset> getDatasets() 
	{
		return datasets;
	}

	public void setDatasets(ArrayList<Dataset> datasets) 
	{
		this.datasets = datasets;
	}
}
