package com.solvavo.middleware;

import static org.mockito.Mockito.mock;

import com.solvavo.middleware.common.MiddlewareValidationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.TeeOutputStream;
import org.apache.log4j.Logger;
import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.h2.jdbcx.JdbcDataSource;

/**
 * The web application as web.xml joins it, in an embedded Jetty, and copies of the shipped
 * middleware home with changed settings.
 */
public class TestWebApp {

	/** What the application prints to standard output, its log4j console included. */
	public static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/** Stands in for the servlets behind the filters: logs inside the request's NDC. */
	public static class LoggingServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// This line is logged inside the NDC that the filters pushed, which is what WebAppTest
			// matches in the output.
			Logger.getLogger(LoggingServlet.class).info("served " + request.getRequestURI());
			response.getWriter().print("ok");
		}
	}

	/**
	 * Copies the shipped home into a temporary folder with the given middleware.properties values
	 * (null drops the key) and points middleware.home at the copy.
	 */
	public static Path copyHome(Map<String, String> settings) throws IOException {
		// Reads middleware.home, which this method then points at the copy, so a second call
		// copies the previous copy.
		Path shipped = Paths.get(System.getProperty("middleware.home"));
		Path home = Files.createTempDirectory("middleware-home");
		try (Stream<Path> files = Files.walk(shipped)) {
			// Files.walk lists a folder before its contents, so each directory exists before its
			// files are copied into it.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = home.resolve(shipped.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		Path props = bootConfig(home).resolve("middleware.properties");
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(props)) {
			properties.load(in);
		}
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			// A null value removes the key, so the application sees the setting as absent.
			if (setting.getValue() == null) {
				properties.remove(setting.getKey());
			} else {
				properties.setProperty(setting.getKey(), setting.getValue());
			}
		}
		try (OutputStream out = Files.newOutputStream(props)) {
			// store rewrites the whole file: its comments and key order are not kept.
			properties.store(out, null);
		}
		// Set after the copy is written, so the web app started next reads the copy. It stays set
		// for later tests in the same JVM.
		System.setProperty("middleware.home", home.toString());
		return home;
	}

	public static Path bootConfig(Path home) {
		return home.resolve("middleware/middleware-bootconfig");
	}

	/**
	 * Starts src/main/webapp with its jetty-env.xml on a free port, capturing standard output.
	 */
	public static Server start() throws Exception {
		// Replaces System.out for the rest of the JVM. The tee still prints to the console, and
		// autoflush makes each line reach output at once.
		System.setOut(new PrintStream(new TeeOutputStream(System.out, output), true));
		// Port 0 takes a free port; url() reads back the one chosen.
		Server server = new Server(0);
		// The plus configurations bind the JNDI entries of jetty-env.xml, such as the datasources
		// the startup checks look up.
		Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// The web app loads classes from the test class loader, so static fields that tests read,
		// like ResultCacheImpl.cache and RecordingJob.calls, are the ones the app uses.
		webapp.setParentLoaderPriority(true);
		webapp.addServlet(LoggingServlet.class, "/services/*");
		webapp.addServlet(LoggingServlet.class, "/pages/*");
		server.setHandler(webapp);
		server.start();
		return server;
	}

	/** Runs the startup listener, as web.xml joins it, on a servlet context without parameters. */
	public static void startup() {
		// The mocked context returns null for every init parameter.
		new MiddlewareValidationListener().contextInitialized(new ServletContextEvent(mock(ServletContext.class)));
	}

	/**
	 * Binds an in-memory licence DB with the shipped license_info table in Jetty's naming context,
	 * where the licence checks look it up.
	 */
	public static Connection licenceDB() throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory DB alive after its last connection closes; INIT
		// runs the script each time a connection opens.
		dataSource.setURL("jdbc:h2:mem:license;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:license_info.sql'");
		NamingUtil.bind(new InitialContext(), "java:comp/env/jdbc/KonyLicenseDS", dataSource);
		return dataSource.getConnection();
	}

	public static String url(Server server, String path) {
		// Server(0) creates exactly one connector, so index 0 is it.
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	/**
	 * A multipart POST with one form field and one file.
	 */
	public static HttpRequest upload(String url, String fileName, String content) {
		// The boundary b must match the header, and content holding "\r\n--b" would cut the file
		// short.
		String body = "--b\r\nContent-Disposition: form-data; name=\"appID\"\r\n\r\nsampleapp\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + content + "\r\n--b--\r\n";
		return HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "multipart/form-data; boundary=b")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
	}

	/** Reads and deletes the file that an upload of this name was saved to in dir. */
	public static String takeUpload(Path dir, String fileName) throws IOException {
		// The glob matches any prefix, so the name must be unique; when nothing was saved, next()
		// throws NoSuchElementException.
		try (DirectoryStream<Path> saved = Files.newDirectoryStream(dir, "upload*-" + fileName)) {
			Path file = saved.iterator().next();
			String content = Files.readString(file);
			Files.delete(file);
			return content;
		}
	}

	public static String output() {
		return output.toString();
	}
}
