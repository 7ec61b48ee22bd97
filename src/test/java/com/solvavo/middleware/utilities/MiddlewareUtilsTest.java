/*
 * Tests MiddlewareUtils masking, secure-parameter detection and service-time bookkeeping. startUp
 * runs the validation listener's contextInitialized once with a mocked servlet context, which
 * loads the shipped settings and app registry. It then indexes sampleapp's services by id in a
 * static map that the tests read.
 */
package com.solvavo.middleware.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.registry.vo.Service;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Masking with the secrets (p.exclude) and services (app registry) of the shipped home, as the
 * startup loads them.
 */
public class MiddlewareUtilsTest {

	/**
	 * Filled once in startUp and keyed by service id. It is read by
	 * findsSecureParamsInOutputParamsAndDatasets.
	 */
	private static Map<String, Service> services = new HashMap<String, Service>();

	@BeforeClass
	public static void startUp() {
		new MiddlewareValidationListener().contextInitialized(new ServletContextEvent(mock(ServletContext.class)));
		// This lookup only works after contextInitialized has loaded the registry, so the order of
		// the two steps matters.
		for (Service service : KonyAppCache.getInstance().get("sampleapp").getServices().getService()) {
			services.put(service.getId(), service);
		}
	}

	@Test
	public void masksStringsAndTheSecretElementsOfResponses() throws Exception {
		// Each method has its own expected form. maskString gives two star runs joined by a comma,
		// and maskResponse keeps the tags but puts four stars in place of the password and
		// accountNumber values. The JSON forms use seven stars.
		assertEquals("****,****", MiddlewareUtils.maskString("1234", "secret"));
		assertEquals("<r><password>****</password><name>Ann</name><accountNumber>****</accountNumber></r>",
				MiddlewareUtils.maskResponse(
						"<r><password>x1</password><name>Ann</name><accountNumber>42</accountNumber></r>"));
		assertEquals("{password: *******}", MiddlewareUtils.maskJSONResponse(new JSONObject("{password: x1}")));
		// The masked array elements are expected joined with no separator between the objects.
		assertEquals("[{name: Ann}{accountNumber: *******}]",
				MiddlewareUtils.maskJSONResponse(new JSONArray("[{name: Ann}, {accountNumber: 42}]")));
	}

	@Test
	public void findsSecureParamsInOutputParamsAndDatasets() {
		// login has no secure params, while changePin and accounts do; per the test name, they are
		// found in output params or datasets.
		assertFalse(MiddlewareUtils.isSecureParamsPresent(services.get("login")));
		assertTrue(MiddlewareUtils.isSecureParamsPresent(services.get("changePin")));
		assertTrue(MiddlewareUtils.isSecureParamsPresent(services.get("accounts")));
	}

	@Test
	public void sumsTheServiceTimeOfARequest() {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getAttribute("serviceTimeInMillis")).thenReturn(120L);
		MiddlewareUtils.updateServiceTimeToRequest(new DataControllerRequest(request), 30);
		// The stored 120 plus the added 30 must be written back as 150L.
		verify(request).setAttribute("serviceTimeInMillis", 150L);
	}
}
