/*
 * Checks that the response header filter turns a runtime exception thrown further down the chain
 * into a ServletException, so it does not escape unchanged.
 */
package com.solvavo.middleware.common;

import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class AddAdditionalResponseHeaderAttributeTest {

	@Test
	public void aFailureFurtherDownTheChainFailsTheRequest() throws Exception {
		FilterChain chain = mock(FilterChain.class);
		// Makes every doFilter call on the mocked chain throw, as a failing servlet would.
		doThrow(new IllegalStateException("servlet failed")).when(chain).doFilter(any(), any());
		assertThrows(ServletException.class, () -> new AddAdditionalResponseHeaderAttribute()
				.doFilter(mock(ServletRequest.class), mock(HttpServletResponse.class), chain));
	}
}
