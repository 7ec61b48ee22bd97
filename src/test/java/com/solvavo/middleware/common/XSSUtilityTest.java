/*
 * Checks that XSSUtility.cleanupText drops a script element along with its content, strips other
 * tags while keeping their text, and leaves plain text unchanged.
 */
package com.solvavo.middleware.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XSSUtilityTest {

	@Test
	public void cleanupTextKeepsOnlyWhatThePolicyAllows() throws Exception {
		assertEquals("hello world", XSSUtility.cleanupText("<script>alert(1)</script>hello <b>world</b>"));
		assertEquals("plain text", XSSUtility.cleanupText("plain text"));
	}
}
