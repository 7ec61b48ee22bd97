/*
 * Test job that adds one line to the static calls list for each lifecycle call, so a test can
 * check the order of init, execute and destroy.
 */
package com.solvavo.middleware;

import com.solvavo.middleware.common.KonyJob;

import java.util.ArrayList;
import java.util.List;

/**
 * A job for jobs.xml that records its calls.
 */
public class RecordingJob implements KonyJob {

	public static final List<String> calls = new ArrayList<String>();

	public void init(String home) {
		calls.add("init " + home);
	}

	public void execute() {
		calls.add("execute");
	}

	public void destroy() {
		calls.add("destroy");
	}
}
