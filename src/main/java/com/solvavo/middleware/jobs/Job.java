package com.solvavo.middleware.jobs;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One job of jobs.xml, naming the KonyJob class that runs it.
 */
public class Job {

	private String className = null;

	/**
	 * Maps the class attribute, as in <job class="x.MyJob"/>.
	 */
	@XmlAttribute(name = "class")
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
