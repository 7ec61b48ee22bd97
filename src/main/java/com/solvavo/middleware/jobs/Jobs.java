/*
 * JAXB binds the root jobs element of jobs.xml to this class, and each job child element becomes
 * one entry of the list.
 */
package com.solvavo.middleware.jobs;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The jobs of middleware-bootconfig/jobs.xml.
 */
@XmlRootElement(name = "jobs")
public class Jobs {

	private ArrayList<Job> jobs = new ArrayList<Job>();

	@XmlElement(name = "job")
	public ArrayList<Job> getJobs() {
		return jobs;
	}

	public void setJobs(ArrayList<Job> jobs) {
		this.jobs = jobs;
	}
}
