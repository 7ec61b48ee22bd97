/*
 * Stand-in for the log adapter library's nested diagnostic context: hands each call on to
 * log4j 1.2's NDC, so %x in a log4j pattern shows it.
 */
package com.kony.log.adapter;

public class NDC {

	NDC() {
	}

	public void push(String message) {
		org.apache.log4j.NDC.push(message);
	}

	public String pop() {
		return org.apache.log4j.NDC.pop();
	}

	public void remove() {
		org.apache.log4j.NDC.remove();
	}
}
