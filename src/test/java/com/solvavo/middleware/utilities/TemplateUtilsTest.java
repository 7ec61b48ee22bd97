/*
 * Tests TemplateUtils.substituteTemplate, which fills $ references in a template from the context
 * map and reports a template that cannot be parsed as a ConnectorException.
 */
package com.solvavo.middleware.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.middleware.exceptions.ConnectorException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TemplateUtilsTest {

	@Test
	public void fillsTheTemplateFromTheContext() throws Exception {
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("name", "Ann");
		context.put("count", 3);
		// Non-string values are rendered with their text form, so the count 3 shows as "3".
		assertEquals("Dear Ann, you have 3 messages.", TemplateUtils.substituteTemplate("greeting",
				"Dear $name, you have $count messages.", "greeting", context));
	}

	@Test
	public void aBrokenTemplateIsError9105() {
		try {
			// The #if( is never closed, so the template cannot be parsed. fail() is reached only
			// if no exception is thrown, and the caught message must contain 9105.
			TemplateUtils.substituteTemplate("broken", "#if($name", "broken", Collections.<String, Object>emptyMap());
			fail();
		} catch (ConnectorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("9105"));
		}
	}
}
