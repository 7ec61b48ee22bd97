/*
 * Drives KHttpServletRequestWrapper with mocked POST requests whose body is read from a string.
 * The tests check how the wrapper merges body and query-string parameters and falls back to the
 * container's parameters when the body is empty. They also check how it splits a multipart body
 * into fields and saved files. The multipart test runs the startup listener first, because the
 * upload directory comes from MiddlewareValidationListener.
 */
package com.solvavo.middleware.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.solvavo.middleware.TestWebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
		// The stream hands out the body bytes once; isFinished becomes true when the in-memory
		// buffer has no bytes left.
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
		// Body values come first, in the order sent, then the query string's, so a gives 1, 3 and
		// then 2.
		assertArrayEquals(new String[] { "1", "3", "2" }, wrapper.getParameterValues("a"));
		// Body values are URL-decoded: %3D becomes = and + becomes a space.
		assertEquals("x=y z", wrapper.getParameter("text"));
		// the body keeps a second '=' in the value, the query string drops such a pair
		assertEquals("b=c", wrapper.getParameter("eq"));
		assertNull(wrapper.getParameter("q"));
		// A pair without = gives no parameter.
		assertNull(wrapper.getParameter("novalue"));
		assertEquals("home", wrapper.getParameter("page"));
	}

	@Test
	public void anEmptyBodyTakesTheContainersParameters() throws Exception {
		HttpServletRequest request = request("", "page=home");
		// With an empty body the wrapper is expected to answer from the container, so both the
		// parameter map and getParameterValues are stubbed.
		when(request.getParameterMap()).thenReturn(Collections.singletonMap("page", new String[] { "home" }));
		when(request.getParameterValues("page")).thenReturn(new String[] { "home" });
		assertEquals("home", new KHttpServletRequestWrapper(request).getParameter("page"));
	}

	private static KHttpServletRequestWrapper upload(String content) throws Exception {
		// The body holds a text field whose + and % must stay as sent, a file input with an empty
		// filename, a file part and one more field. The query string is null.
		HttpServletRequest request = request("--b\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\na+b%\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"optional\"; filename=\"\"\r\n\r\n\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"same.txt\"\r\n\r\n" + content + "\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"appID\"\r\n\r\nsampleapp\r\n--b--\r\n", null);
		when(request.getContentType()).thenReturn("multipart/form-data; boundary=b");
		return new KHttpServletRequestWrapper(request);
	}

	@Test
	public void multipartFieldsStayAsSentAndUploadsWithTheSameNameAreKeptApart() throws Exception {
		// Runs the startup listener so the upload directory is set before the wrapper saves any
		// file.
		TestWebApp.startup();
		// Both uploads are named same.txt, and each must still end up in its own file with its own
		// content.
		List<File> first = upload("first").getUploadedFiles();
		KHttpServletRequestWrapper wrapper = upload("second");
		List<File> files = new ArrayList<File>(first);
		files.addAll(wrapper.getUploadedFiles());
		try {
			assertEquals("a+b%", wrapper.getParameter("text"));
			// the empty file input is skipped, and the fields after it are read
			assertEquals("sampleapp", wrapper.getParameter("appID"));
			assertEquals(2, files.size());
			assertEquals("first", Files.readString(files.get(0).toPath()));
			assertEquals("second", Files.readString(files.get(1).toPath()));
			// The second saved file is expected in the directory that MiddlewareValidationListener
			// reports.
			assertEquals(new File(MiddlewareValidationListener.getFileUploadDir()), files.get(1).getParentFile());
		} finally {
			// Deletes the saved files even when an assertion fails, so uploads do not pile up in
			// the upload directory.
			for (File file : files) {
				file.delete();
			}
		}
	}
}
