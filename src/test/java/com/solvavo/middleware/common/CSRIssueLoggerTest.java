/*
 * Checks the layout of a CSR issue log entry and that every call gives a new docket id.
 */
package com.solvavo.middleware.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class CSRIssueLoggerTest {

	@Test
	public void logsTheIssueUnderItsDocketId() {
		StringWriter log = new StringWriter();
		// The appender on the root logger captures what CSRIssueLogger writes; SimpleLayout puts
		// the level first, hence the expected ERROR - at the start.
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
		Date time = new Date();
		String docketId = CSRIssueLogger.generateCSRID();
		CSRIssueLogger.logCSRIssue(docketId, "E100", "s1", time, "payment failed");
		String entry = log.toString();
		assertTrue(entry, entry.startsWith("ERROR - #CSR generated log\n"));
		assertTrue(entry, entry.contains("did=" + docketId + "\n"));
		// The e line joins MW, the code, the third argument, the formatted time and the message
		// with pipes, and ends with a pipe.
		assertTrue(entry, entry.contains("e=MW|E100|s1|" + CSRIssueLogger.syncFormat(time) + "|payment failed|\n"));
	}

	@Test
	public void everyIssueGetsItsOwnDocketId() {
		assertFalse(CSRIssueLogger.generateCSRID().equals(CSRIssueLogger.generateCSRID()));
	}
}
