/*
 * Wraps a servlet request so that every parameter read comes from one map, which the constructor
 * fills. Multipart requests go through the file upload library: form fields become parameters, and
 * file parts are written to temporary files in the upload directory. Query-string pairs are added
 * after that. Other requests read the body as form-encoded pairs and then add query-string pairs.
 * An empty body instead copies the container's own parameter map. After cleanup() the map is null,
 * so no parameter method may be called afterwards.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;

/**
 *
 * KHttpServletRequestWrapper, wraps the {@link HttpServletRequest} and keeps
 * its parameters, read from the body, the query string or a multipart upload.
 */

public class KHttpServletRequestWrapper extends HttpServletRequestWrapper {
	private static final Logger logger = LogFactory
			.getLogger(KHttpServletRequestWrapper.class);
	/**
	 * Read once when the class loads, so a log level changed later does not switch the debug
	 * output on or off.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();

	private HttpServletResponse response = null;

	/**
	 * Holds decoded names mapped to their values in arrival order, so body or form values come
	 * before query-string values.
	 */
	private HashMap<String, String[]> requestMap = new HashMap<String, String[]>();

	/**
	 * Holds the temporary files written for multipart file parts; cleanup() leaves this list
	 * untouched.
	 */
	private List<File> files = new ArrayList<File>();

	public KHttpServletRequestWrapper(HttpServletRequest servletRequest) {
		super(servletRequest);
		parseInputStream(servletRequest);
	}

	public String getParameter(String key) {
		// Returns only the first value, and null when the key is absent or its array is empty.
		return (requestMap.get(key) != null && requestMap.get(key).length > 0) ? requestMap.get(key)[0] : null;
	}

	public Enumeration getParameterNames() {

		Vector<String> keys = new Vector<String>(this.requestMap.keySet());
		return keys.elements();
	}

	public String[] getParameterValues(String key) {
		// Returns the stored array itself, so a caller who changes it changes the parameter.
		return this.requestMap.get(key);
	}

	public Map getParameterMap() {
		// Returns the live map, so changes made by a caller affect every later lookup.
		return this.requestMap;
	}

	public void cleanup() {
		this.requestMap.clear();
		this.requestMap = null;

	}

	public void setParameter(String key, String val) {
		// Replaces all existing values with one value and stores it undecoded, unlike
		// addParameter.
		this.requestMap.put(key, new String[] { val });
	}

	/**
	 * Decodes both parts and appends the value. For example, adding "a%20b"/"1" and then "a+b"/"2"
	 * gives key "a b" with values ["1","2"].
	 */
	public void addParameter(String key, String value) {

		try {
			key = URLDecoder.decode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(
					"Exception while decoding the key with UTF-8 charset, performing decoding on platform default encoding.",
					e);
			key = URLDecoder.decode(key);
		}

		try {
			// URLDecoder turns '+' into a space; a malformed escape such as a lone '%' makes it
			// throw IllegalArgumentException, which is not caught here.
			value = URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(
					"Exception while decoding the value with UTF-8 charset, performing decoding on platform default encoding.",
					e);
			value = URLDecoder.decode(value);
		}

		if (isDebug) {
			// Names on the listener's key list have their values masked in the debug log.
			if ((MiddlewareValidationListener.getKeyList()).contains(key)) {
				logger.debug("Param Name:" + key + " Param value:"
						+ MiddlewareUtils.maskString(value));
			} else {
				logger.debug("Param Name:" + key + " Param value:" + value);
			}
		}

		String[] strArr = null;
		if (requestMap.get(key) != null) {
			String[] currentRequestValues = getParameterValues(key);
			// The array grows by one slot so earlier values keep their order and the new value
			// lands last.
			strArr = new String[currentRequestValues.length + 1];
			System.arraycopy(currentRequestValues, 0, strArr, 0,
					currentRequestValues.length);
			strArr[strArr.length - 1] = value;
			requestMap.put(key, strArr);
		} else {
			requestMap.put(key, (new String[] { value }));
		}

	}

	/**
	 *
	 * Retrieve the uploaded (saved) files
	 *
	 * @return List<File>
	 */
	public List<File> getUploadedFiles() {
		return this.files;
	}

	/**
	 * get the CacheId from request or from client if null
	 *
	 * @return the cache id, or null if neither the parameter nor the cookie is set
	 */
	String getCacheIdFromClient() {
		String cacheId = getParameter("cacheid");
		if (isDebug) {
			logger.debug("CacheId returned from request parameter: "
					+ cacheId);
		}

		// A request parameter wins over the cookie, and the first cookie named "cacheid" is used;
		// that path returns before the second debug line.
		if (cacheId == null) {
			Cookie[] cookies = getCookies();
			for (int i = 0; cookies != null && i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if ("cacheid".equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}

		if (isDebug) {
			logger.debug("CacheId returned from client: " + cacheId);
		}

		return cacheId;
	}

	private void parseInputStream(HttpServletRequest request) {
		// Form fields are added before query-string pairs, so a field's value comes first for a
		// shared name.
		if (ServletFileUpload.isMultipartContent(request)) {
			processMultipartData(request);
			getQueryStringFromRequest(request);
		} else {
			processStreamData(request);
		}
	}

	private void processStreamData(HttpServletRequest request) {
		ServletInputStream sis = null;
		try {
			sis = request.getInputStream();
			// Falls back to UTF-8 when the request declares no charset.
			String encoding = request.getCharacterEncoding() == null ? "UTF-8"
					: request.getCharacterEncoding();
			InputStreamReader is = new InputStreamReader(sis, encoding);
			// One character is read to test for an empty body. When it is empty, the container's
			// parameter map already holds the query-string pairs, so they are not added again.
			int ch = is.read();
			if (ch == -1) {
				if (isDebug) {
					logger.debug("reading the request.getParameterMap");
				}
				getParameterMapFromRequest(request);
			} else {
				StringBuilder sb = new StringBuilder();
				do {
					sb.append((char) ch);
					ch = is.read();
				} while (ch != -1);
				String postStream = sb.toString();
				// Each pair splits on its first '=' only: "a=b=c" gives key "a" and value "b=c". A
				// token without '=' such as "flag" is dropped, and empty tokens from "&&" are
				// skipped.
				StringTokenizer st = new StringTokenizer(postStream, "&");
				while (st.hasMoreTokens()) {
					String tmp = st.nextToken();
					if (tmp != null && tmp.trim().length() > 0) {
						String[] split = tmp.split("=", 2);
						if (split.length == 2) {
							this.addParameter(split[0], split[1]);
						}
					}
				}
				getQueryStringFromRequest(request);
			}
		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			try {
				// The stream is closed in every case, including after a read failure.
				if (sis != null)
					sis.close();
			} catch (IOException ex1) {
				logger.error(ex1.getMessage());
			}
		}
	}

	private void processMultipartData(HttpServletRequest request) {
		try {
			DiskFileItemFactory factory;
			// The shared factory from the listener decides where and when parts are buffered to
			// disk.
			factory = MiddlewareValidationListener.getFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			@SuppressWarnings("unchecked")
			List<FileItem> items = upload.parseRequest(request);
			for (int i = 0; items != null && i < items.size(); i++) {
				FileItem item = items.get(i);
				if (item.isFormField()) {
					// form fields arrive plain; encoded here because addParameter decodes them
					this.addParameter(URLEncoder.encode(item.getFieldName(), "UTF-8"),
							URLEncoder.encode(item.getString(), "UTF-8"));
				} else if (StringUtils.isNotEmpty(item.getName())) {
					if (isDebug) {
						logger.debug("Received file: " + item.getName());
					}
					// keep only the last path element so the file stays in the upload directory,
					// behind a unique prefix so uploads with the same name do not overwrite each other
					String fileName = new File(item.getName()).getName();
					File file = File.createTempFile("upload", "-" + fileName,
							new File(MiddlewareValidationListener.getFileUploadDir()));
					item.write(file);
					files.add(file);
				}
			}
		} catch (FileUploadException ex) {
			// Failures are only logged, so parts handled before the failure stay, and the query
			// string is still read afterwards.
			MiddlewareUtils.maskTrace("Error during the file upload.", ex);
		} catch (Exception ex) {
			MiddlewareUtils.maskTrace("Error while storing the uploaded files in given location."
					, ex);
		}
	}

	private void getQueryStringFromRequest(HttpServletRequest request) {
		if (isDebug) {
			logger.debug("Reading the Query String parameters from the URL");
		}
		String queryString = request.getQueryString();
		String[] splitArray = (queryString == null) ? null : queryString
				.split("&");
		if (splitArray == null || splitArray.length == 0) {
			return;
		}
		for (String string : splitArray) {
			// Unlike the body, this splits on every '=', so "a=b=c" gives three pieces and is
			// dropped, as is "flag".
			String[] split = string.split("=");
			if (split.length == 2) {
				this.addParameter(split[0], split[1]);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void getParameterMapFromRequest(HttpServletRequest request) {
		if (isDebug) {
			logger.debug("Reading the request parameters");
		}
		Map<String, String[]> map = request.getParameterMap();
		if (map == null) {
			return;
		}
		for (String key : map.keySet()) {
			String[] parametersValues = request.getParameterValues(key);
			// Values are stored as the container returned them, without the extra URL decoding
			// that addParameter applies.
			requestMap.put(key, parametersValues);
			if (isDebug) {
				if ((MiddlewareValidationListener.getKeyList()).contains(key)) {
					logger.debug("Param Name:"
							+ key
							+ " Param value:"
							+ MiddlewareUtils.maskString(parametersValues));
				} else {
					logger.debug("Param Name:" + key + " Param value:"
							+ StringUtils.join(parametersValues, " "));
				}
			}
		}
	}

	void setResponse(HttpServletResponse responseWrapper) {
		// Only stores the response for getResponse.
		this.response = responseWrapper;
	}

	HttpServletResponse getResponse() {
		return this.response;
	}
}
