package com.solvavo.middleware.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class KHttpServletRequestWrapperTest {

	private static HttpServletRequest request(String body, String queryString) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn("POST");
		when(request.getQueryString()).thenReturn(queryString);
		when(request.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() {
				return in.read();
			}

			public boolean isFinished() {
				return in.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener listener) {
			}
		});
		return request;
	}

	@Test
	public void readsTheBodyThenTheQueryString() throws Exception {
		KHttpServletRequestWrapper wrapper = new KHttpServletRequestWrapper(
				request("a=1&text=x%3Dy+z&eq=b=c&novalue&a=3", "a=2&q=1=2&page=home"));
		assertArrayEquals(new String[] { "1", "3", "2" }, wrapper.getParameterValues("a"));
		assertEquals("x=y z", wrapper.getParameter("text"));
		// the body keeps a second '=' in the value, the query string drops such a pair
		assertEquals("b=c", wrapper.getParameter("eq"));
		assertNull(wrapper.getParameter("q"));
		assertNull(wrapper.getParameter("novalue"));
		assertEquals("home", wrapper.getParameter("page"));
	}

	@Test
	public void anEmptyBodyTakesTheContainersParameters() throws Exception {
		HttpServletRequest request = request("", "page=home");
		when(request.getParameterMap()).thenReturn(Collections.singletonMap("page", new String[] { "home" }));
		when(request.getParameterValues("page")).thenReturn(new String[] { "home" });
		assertEquals("home", new KHttpServletRequestWrapper(request).getParameter("page"));
	}
}
