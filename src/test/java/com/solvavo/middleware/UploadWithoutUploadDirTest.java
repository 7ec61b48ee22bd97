/*
 * Checks that when the fileupload.dir key is removed from a copied home, an upload still succeeds
 * and is saved in java.io.tmpdir.
 */
package com.solvavo.middleware;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.Collections;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

/**
 * Uploads with no fileupload.dir setting.
 */
public class UploadWithoutUploadDirTest {

	@Test
	public void uploadGoesToTheTempDir() throws Exception {
		// A null value drops the key from the copied middleware.properties, and copyHome points
		// middleware.home at the copy, so the server has to start after this call.
		TestWebApp.copyHome(Collections.<String, String>singletonMap("fileupload.dir", null));
		Server server = TestWebApp.start();
		// The nanoTime suffix keeps the file name apart from earlier runs, so takeUpload finds
		// this upload and no other.
		String name = "uploadtest-" + System.nanoTime() + ".txt";
		try {
			HttpResponse<String> response = HttpClient.newHttpClient().send(TestWebApp.upload(
					TestWebApp.url(server, "/services/upload"), name, "uploaded"),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, response.statusCode());
			assertEquals("uploaded", TestWebApp.takeUpload(Paths.get(System.getProperty("java.io.tmpdir")), name));
		} finally {
			server.stop();
		}
	}
}
