/*
 * Runs once at web-application startup to check that the middleware installation is usable, and
 * stores the settings it reads in static fields that the rest of the program reads through the
 * static getters. contextInitialized first works out the home and configuration paths, optionally
 * per region. It then checks the properties file and, when JNDI validation is on, the datasource
 * connection and the JMS logging topic. Next it checks the referenced configuration files, loads
 * application definitions into the shared cache, and builds logging exclusion lists and flags.
 * Last it prepares the upload factory, may register an MBean, checks the license and initializes
 * connectors. Problems are printed as FATAL ERROR lines and startup carries on; contextDestroyed
 * closes the shared JNDI context and stops the license task and connectors.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.devicecentral.client.ClientAPI;
import com.solvavo.middleware.config.MiddlewareConfigImpl;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.jmx.mbeans.ActiveServiceCount;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.registry.impl.XMLFilter;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.io.FileCleaningTracker;

/**
 * The static fields below are filled in by contextInitialized, so the getters return defaults or
 * nulls until it has run.
 */
public class MiddlewareValidationListener implements ServletContextListener {

	/** The logger. */
	private static final Logger logger = LogFactory
			.getLogger(MiddlewareValidationListener.class);

	public static final String FILE_SEPARATOR = System
			.getProperty("file.separator");
	public static final String MIDDLEWARE_LOG4J_PROPERTIES_NAME = "middleware-log4j.properties";
	public static final String MIDDLEWARE_HOME_PROPERTY = "middleware.home";
	public static final String MIDDLEWARE_HOME_CONFIG = "/middleware/middleware-bootconfig/";
	public static final String DEVICE_DB_DATASOURCE = "konycentral.datasource";
	public static final String MIDDLEWARE_LOG4J_DIR_PROPERTY = "middleware.log4j.dir";
	public static final String FILE_UPLOAD_DIR = "fileupload.dir";

	public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_NAME = "log4j.appender.jms.TopicBindingName";
	public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_FACTORY_NAME = "log4j.appender.jms.TopicConnectionFactoryBindingName";
	public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_INITFACTORY_NAME = "log4j.appender.jms.initialContextFactoryName";
	public static final String MIDDLEWARE_LOG4J_JMS_TOPIC_PROVIDER_URL = "log4j.appender.jms.providerURL";

	public static final String MIDDLEWARE_LOG4J_JMS_LOGGING = "jms.logging";
	public static final String DEVICE_CAPABILITY_LIST_PROPERTY = "konycentral.capabilitylist";
	public static final String DO_NOT_LOG = "do.not.log";
	public static final String LOG_SPECIFIC_PARAMETER_REQUEST = "log.specific.request.header.parameter";
	public static final String LOG_SPECIFIC_PARAMETER_RESPONSE = "log.specific.response.header";
	public static final String LOG_SPECIFIC_PARAMETER_SESSION = "log.specific.session.attribute";
	public static final String XSS_RULES_CONFIG_FILE = "middleware.xssconfigfile";
	public static final String MIDDLEWARE_PROPS_FILE = "middleware.properties";
	public static final String EXCLUDE_KEYS_LOGGING = "p.exclude";

	/**
	 * Read once when the class loads from the -Dmiddleware.home system property;
	 * contextInitialized replaces it with a region-specific folder when the region init parameter
	 * is set.
	 */
	public static String MIDDLEWARE_HOME = System.getProperty(
			MIDDLEWARE_HOME_PROPERTY, null);
	/**
	 * Computed at class load from the load-time home; contextInitialized recomputes it and honours
	 * the middleware.log4j.dir override.
	 */
	private static String MIDDLEWARE_LOG4J_PROPERTIES = MIDDLEWARE_HOME
			+ MIDDLEWARE_HOME_CONFIG + MIDDLEWARE_LOG4J_PROPERTIES_NAME;
	/**
	 * Full path of the main properties file, rebuilt in contextInitialized when a region is
	 * configured, e.g. /opt/mw/eu/middleware/middleware-bootconfig/middleware.properties.
	 */
	public static String MIDDLEWARE_PROPERTIES = MIDDLEWARE_HOME
			+ MIDDLEWARE_HOME_CONFIG + MIDDLEWARE_PROPS_FILE;
	/**
	 * Request keys to mask, filled from the exclusion setting; each entry is kept once.
	 */
	private static ArrayList<String> keyList = new ArrayList<String>();
	/**
	 * Response element names to mask, taken from exclusion entries written as <name> with the
	 * angle brackets stripped.
	 */
	private static List<String> responseElementMaskList = new ArrayList<String>();
	/**
	 * Entries of do.not.log in the order given; unlike the two lists above, duplicates are not
	 * filtered out.
	 */
	private static ArrayList<String> doNotLogList = new ArrayList<String>();
	/**
	 * These three stay null when their log.specific properties are absent, so readers must handle
	 * null.
	 */
	private static String[] logSpecificParamRequest = null;
	private static String[] logSpecificParamResponse = null;
	private static String[] logSpecificParamSession = null;
	/**
	 * Nested-context delimiter, replaced only when ndc.delimiter is present.
	 */
	private static String NDCdelimiter = "\n";
	/**
	 * Stays true unless log.description.error is present, in which case any value other than a
	 * case-insensitive "true" turns it off.
	 */
	private static boolean logDescError = true;
	private static boolean maskTrace = false;
	private static boolean beansInstantiated = false;
	/**
	 * Gates both the datasource check and the log4j/JMS check in contextInitialized.
	 */
	private static boolean isJNDIValidation=true;
	private static boolean validLicense = false;

	/**
	 * Shared JNDI context handed out by getInitialContext; closed and nulled after the startup
	 * datasource check and again in contextDestroyed.
	 */
	private static InitialContext context = null;
    private static boolean sendDefaultUserAgent = false;
	/**
	 * Built once in initializeFileItemFactory and exposed through getFileItemFactory for upload
	 * handling.
	 */
	private static DiskFileItemFactory fileItemFactory = null;
	private static String fileUploadDir = null;

	/** {@inheritDoc} */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		/*
		 * Verify that following items are available for the server to startup
		 * 1. Verify that middleware.home is available 2. Verify that
		 * middleware.properties file is available at ${middleware.home} 3.
		 * Verify that datasource defined as konycentral.datasource can be
		 * resolved to a valid connection
		 */

		logMessage(Calendar.getInstance().getTime().toString());
		// The region init parameter from the deployment descriptor selects a subfolder under the
		// home directory.
		ServletContext servletContext = event.getServletContext();
		String region = servletContext.getInitParameter("region");
		MiddlewareConfigImpl mwConfig = new MiddlewareConfigImpl();
		try {
			// Runs before any path is resolved; a ServletException is logged and startup
			// continues.
			LoggingAppRepositorySelector.init(servletContext);
		} catch (ServletException e) {
			logMessage("FATAL ERROR : Unable to configure log4j: " + e.getMessage());
		}
		
		if(region != null){
			logMessage("Obtained the region as :" + region);
			// Example: -Dmiddleware.home=/opt/mw with region eu gives /opt/mw/eu, and the
			// properties path is rebuilt to match.
			MIDDLEWARE_HOME = System.getProperty(
					MIDDLEWARE_HOME_PROPERTY, null)+"/"+region;
			
			MIDDLEWARE_PROPERTIES = MIDDLEWARE_HOME
					+ MIDDLEWARE_HOME_CONFIG + MIDDLEWARE_PROPS_FILE;
		}
		
		// The middleware.log4j.dir system property wins when set, e.g. /etc/mwlog gives /etc/mwlog
		// plus the separator plus middleware-log4j.properties; otherwise the home config folder is
		// used as the directory.
		MIDDLEWARE_LOG4J_PROPERTIES = System.getProperty(
				MIDDLEWARE_LOG4J_DIR_PROPERTY, MIDDLEWARE_HOME
						+ MIDDLEWARE_HOME_CONFIG)
				+ FILE_SEPARATOR + MIDDLEWARE_LOG4J_PROPERTIES_NAME;
		// A missing home is only reported; the steps below still run with whatever path strings
		// result.
		String mwHome = MIDDLEWARE_HOME;
		logMessage("STARTING the validation of middleware environment");

		/**
		 * Check if the middleware.home has been defined or not
		 */
		if (mwHome == null) {
			logMessage("FATAL ERROR : Could not read the "
					+ MIDDLEWARE_HOME_PROPERTY
					+ " system property. "
					+ "Please verify if the -D"
					+ MIDDLEWARE_HOME_PROPERTY
					+ " property is properly setup before the server is started.");
		}

		/**
		 * Check if the middleware.properties is avaialble in the config folder
		 */
		logMessage("Looking up for " + MIDDLEWARE_PROPS_FILE + " at "
				+ MIDDLEWARE_PROPERTIES);
		File props = new File(MIDDLEWARE_PROPERTIES);
		// Both existence and readability are required for success.
		if (props.exists() && props.canRead()) {
			logMessage("SUCCESSFULLY validated the availability the "
					+ MIDDLEWARE_PROPS_FILE + " at " + MIDDLEWARE_PROPERTIES);
		} else {
			logMessage("FATAL ERROR : Unable to locate the file "
					+ MIDDLEWARE_PROPERTIES
					+ " . Please make sure its available and readable");
		}

		/*
		 * check for the jndi validation property
		 */
		logMessage("Looking up the property jndi.validation in middleware.properties");
		String propertyValue = ConfigUtility
				.getProperty("jndi.validation");
		// An empty or absent value defaults to true; any other text goes through parseBoolean, so
		// only a case-insensitive "true" keeps validation on.
		if ((propertyValue != null && propertyValue.length() != 0)) {
			logMessage("Found property jndi.validation in middleware.properties.");
			isJNDIValidation = Boolean.parseBoolean(propertyValue);
		} else {
			logMessage("Unable to find property jndi.validation. Defaulting to true");
			isJNDIValidation = true;
		}

		if (isJNDIValidation) {

			logMessage("Looking up for " + MIDDLEWARE_PROPS_FILE + " at "
					+ ConfigUtility.getProperty(DEVICE_DB_DATASOURCE));
			String deviceDBDatasource = ConfigUtility
					.getProperty(DEVICE_DB_DATASOURCE);
			// Without a datasource name the connection check is skipped, but the log4j check below
			// still runs.
			if (deviceDBDatasource == null) {
				logMessage("FATAL ERROR :  " + DEVICE_DB_DATASOURCE
						+ " not available in the properties file at : "
						+ MIDDLEWARE_PROPERTIES);
			} else {
				logMessage("Looking up the datasource : " + deviceDBDatasource);
				try {
					// Reuses the shared static context, which the finally block below closes and
					// drops once the lookup is done, so getInitialContext() builds a new one.
					context = getInitialContext();
					// getInitialContext returns null when building the context failed, which is
					// treated the same as a lookup that returned nothing.
					Object datasourceObject = context == null ? null : context.lookup(deviceDBDatasource);
					if (datasourceObject == null) {
						logMessage("FATAL ERROR : NULL data source returned for : "
								+ deviceDBDatasource);
					} else {
						logMessage("SUCCESSFULLY located the datasource: "
								+ deviceDBDatasource + " Object "
								+ datasourceObject);
						Connection connection = null;
						try {
							// The lookup result is cast to DataSource, so a bound object of
							// another type raises ClassCastException, which none of the catches
							// below handle.
							connection = ((DataSource) datasourceObject)
									.getConnection();
							if (connection != null) {
								// Reading the URL from connection metadata proves the connection
								// actually works, not just that it was handed out.
								logMessage("SUCCESSFULLY validated the connection to "
										+ connection.getMetaData().getURL());
								try {
									// With a working connection, the device database is probed for
									// the two built-in default identifiers.
									ClientAPI clientAPI = new ClientAPI();
									int deviceid = clientAPI
											.getDeviceIdByUserAgent("konyua");
									int devicercid = clientAPI
											.getDeviceIdByRichClientIdentifier("konyrc");
									// Only the exact pair 2 and 1 counts as a correctly configured
									// device database; anything else is logged as fatal but does
									// not stop startup.
									if (deviceid == 2 && devicercid == 1) {
										logMessage("SUCCESSFULLY validated deviceid and devicercid for the "
												+ "konyua and konyrc default devices");
									} else {
										logMessage("FATAL ERROR: Incorrect deviceid (expected is 2 and actual is +"
												+ deviceid
												+ ")"
												+ " for konyua device OR in correct device rcid (expected is 1 and actual is +"
												+ devicercid
												+ ")"
												+ " for konyrc device. "
												+ "Since the device db is not configured coorectly middleware will not serve requests for UNKNOWN devices");
									}
								} catch (NumberFormatException ne) {
									logMessage("FATAL ERRROR : Validating the default deviceid and devicercid "
											);
								} catch (Exception e) {
									logMessage("FATAL ERRROR : Validating the default deviceid and devicercid "
											+ e.getMessage());
								}

							} else {
								logMessage("FATAL ERRROR : NULL connection returned for datasource "
										+ deviceDBDatasource);
							}
						} catch (SQLException e) {
							logMessage("FATAL ERRROR : Getting a valid  connection for datasource "
									+ deviceDBDatasource
									+ " message : "
									+ e.getMessage());
						} finally {
							// close connection.
							if (connection != null) {
								try {
									connection.close();
								} catch (SQLException e) {
									logMessage("Exception encountered while closing the connection");
								}
							}
						}
					}
				} catch (NamingException ne) {
					logMessage("FATAL ERROR : locating the data source : "
							+ deviceDBDatasource + " message : "
							+ ne.getMessage());
				} finally {
					// close the context.
					if (context != null) {
						try {
							context.close();
						} catch (NamingException e) {
							logMessage("Exception encountered while closing the context");
						}
						context = null;
					}
				}
			}

			logMessage("Looking up for " + MIDDLEWARE_LOG4J_PROPERTIES_NAME
					+ " at " + MIDDLEWARE_LOG4J_PROPERTIES);
			// This check sits inside the JNDI-validation branch, so turning jndi.validation off
			// also skips it.
			File logprops = new File(MIDDLEWARE_LOG4J_PROPERTIES);
			if (logprops.exists() && logprops.canRead()) {
				logMessage("SUCCESSFULLY validated the availability the "
						+ MIDDLEWARE_LOG4J_PROPERTIES_NAME + " at "
						+ MIDDLEWARE_LOG4J_PROPERTIES);

				logMessage("Validating the jms topic");
				Properties prop = new Properties();
				FileInputStream fis = null;
				InitialContext ctx = null;

				try {
					fis = new FileInputStream(logprops);
					prop.load(fis);

					// JMS logging is assumed on; only the exact lowercase value "false" in the
					// log4j file turns the topic check off, and a missing key keeps it on.
					boolean isJmsLogging = true;

					String jmsLoggingStr = prop
							.getProperty(MIDDLEWARE_LOG4J_JMS_LOGGING);

					if ("false".equals(jmsLoggingStr)) {
						isJmsLogging = false;
					}

					logMessage("JMS Logging present:" + isJmsLogging);

					if (isJmsLogging) {
						String topicName = prop
								.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_NAME);
						// The topic name is the only property required before the lookup; the
						// factory binding name is logged but never looked up.
						if (topicName == null) {
							logMessage("FATAL ERROR : Unable to find "
									+ MIDDLEWARE_LOG4J_JMS_TOPIC_NAME
									+ " property at "
									+ MIDDLEWARE_LOG4J_PROPERTIES);
						} else {
							logMessage("Validating the jms topic");
							String topicBindingName = prop
									.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_FACTORY_NAME);
							String topicProviderUrl = prop
									.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_PROVIDER_URL);
							String topicInitFactory = prop
									.getProperty(MIDDLEWARE_LOG4J_JMS_TOPIC_INITFACTORY_NAME);

							logMessage("JMS Property details : "
									+ topicBindingName + " " + topicProviderUrl
									+ " " + topicInitFactory);
							// Hashtable rejects null values, so a missing provider URL or factory
							// class name throws NullPointerException here; the generic catch below
							// logs it as a topic lookup failure.
							Hashtable table = new Hashtable();
							table.put(InitialContext.PROVIDER_URL,
									topicProviderUrl);
							table.put(InitialContext.INITIAL_CONTEXT_FACTORY,
									topicInitFactory);

							// A separate context built from the log4j file's settings, closed in
							// the finally block and never shared with the static context.
							ctx = new InitialContext(table);

							Object topic = ctx.lookup(topicName);
							if (topic == null) {
								logMessage("FATAL ERROR : NULL data source returned for : "
										+ topicName);
							} else {
								logMessage("SUCCESSFULLY located the jms topic: "
										+ topicName + " Object " + topic);
							}
						}
					}
				} catch (IOException e) {
					logMessage("FATAL ERROR : Unable to read the file "
							+ MIDDLEWARE_LOG4J_PROPERTIES
							+ " . Please make sure its available and readable");
				} catch (Exception e) {
					logMessage("FATAL ERROR : Lookingup the JMS topic name. message : "
							+ e.getMessage());
				} finally {
					/* Closing the input stream */
					try {
						// Each resource is closed in its own try so a failure closing the stream
						// does not prevent closing the context.
						if (fis != null)
							fis.close();
					} catch (IOException ex) {
						logMessage("Error Caught");
					}
					// close the context.
					try {
						if (ctx != null)
							ctx.close();
					} catch (NamingException e) {
						logMessage("Error Caught while closing context");
					}
				}
			} else {
				logMessage("FATAL ERROR : Unable to locate the file "
						+ MIDDLEWARE_LOG4J_PROPERTIES
						+ " . Please make sure its available and readable");
			}
		}

		/**
		 * Verify if services controller definition is available
		 */
		logMessage("Looking up for controller.deffile property "
				+ MIDDLEWARE_PROPERTIES);
		String controllerDef = ConfigUtility
				.getProperty("controller.deffile");
		if (controllerDef == null) {
			logMessage("FATAL ERROR :  Unable to find "
					+ "controller.deffile" + " property");
		} else {
			// Plain string concatenation, so the property value is appended straight after the
			// config folder path, which ends with a slash.
			File controllerDefFile = new File(MIDDLEWARE_HOME
					+ MIDDLEWARE_HOME_CONFIG + controllerDef);
			if (controllerDefFile.exists() && controllerDefFile.canRead()) {
				logMessage("SUCCESSFULLY validated the availability the of ControllerDef at "
						+ controllerDefFile.getAbsolutePath());
			} else {
				logMessage("FATAL ERROR : Unable to locate the file "
						+ controllerDefFile.getAbsolutePath()
						+ " . Please make sure its available and readable");
			}
		}

		/*
		 * Verify if the capabilitylist is available
		 */
		logMessage("Looking up for " + DEVICE_CAPABILITY_LIST_PROPERTY
				+ " property " + MIDDLEWARE_PROPERTIES + " value : "
				+ ConfigUtility.getProperty(DEVICE_CAPABILITY_LIST_PROPERTY));
		String capabilityList = ConfigUtility
				.getProperty(DEVICE_CAPABILITY_LIST_PROPERTY);
		// Whitespace-only values count as missing here, unlike most other properties, which are
		// only checked for null.
		if (capabilityList == null || capabilityList.trim().length() == 0) {
			logMessage("FATAL ERROR :  Unable to find "
					+ DEVICE_CAPABILITY_LIST_PROPERTY + " property");
		} else {
			logMessage("SUCCESSFULLY validated the "
					+ DEVICE_CAPABILITY_LIST_PROPERTY);
		}

		/**
		 * Check if the middleware.xssconfigfile property is set in
		 * middleware.properties file
		 */
		logMessage("Looking up for " + XSS_RULES_CONFIG_FILE + " property "
				+ MIDDLEWARE_PROPERTIES);
		String xssRules = ConfigUtility.getProperty(XSS_RULES_CONFIG_FILE);
		if (xssRules == null) {
			logMessage("FATAL ERROR :  Unable to find " + XSS_RULES_CONFIG_FILE
					+ " property. XSS filter will not work.");
		} else {
			// Uses the two-argument File constructor, so the rules file name is resolved relative
			// to the config folder.
			File xssRulesFile = new File(MIDDLEWARE_HOME
					+ MIDDLEWARE_HOME_CONFIG, xssRules);
			if (xssRulesFile.exists() && xssRulesFile.canRead()) {
				logMessage("SUCCESSFULLY validated " + xssRules
						+ " property with availability of XSS rules policy file at "
						+ xssRulesFile.getAbsolutePath());
			} else {
				logMessage("FATAL ERROR : Unable to locate the XSS Rules Policy file. "
						+ xssRulesFile.getAbsolutePath()
						+ " . XSS filter will not work.");
			}
		}
		logMessage("Looking up for appregistry.dir property in "
				+ MIDDLEWARE_PROPERTIES);
		// Plain string concatenation places the directory name directly under the config folder.
		String appRegistryDir = MIDDLEWARE_HOME
				+ MIDDLEWARE_HOME_CONFIG
				+ ConfigUtility.getProperty("appregistry.dir");
		File file = new File(appRegistryDir);
		// It must exist and be a directory; a plain file with that name fails.
		if (file.exists() && file.isDirectory()) {
			logMessage("SUCCESSFULLY appregistry.dir property in "
					+ MIDDLEWARE_PROPERTIES + " with value " + appRegistryDir);
			logMessage("Initializing the cache and loading the app definition");
			// The attribute holds the same singleton that loadApplicationsFirstTime fills, so
			// applications loaded next are visible through it.
			event.getServletContext().setAttribute("appregistry_Cache",
					KonyAppCache.getInstance());

			// Only reached when the registry directory exists, so nothing is loaded when it is
			// missing.
			loadApplicationsFirstTime(file);
			logMessage("Initialized and loaded the application");
		} else {
			logMessage("FATAL ERROR :  Unable to find " + appRegistryDir);
		}
		
		/** 
		 * get from java class. middleware config.
		 * */
		String keyStr = mwConfig.getP_exclude();
		logMessage("Exclude property from java class:" + keyStr);
		if (keyStr != null) {
			// The exclusion string is split on commas without trimming, so "a, b" yields "a" and "
			// b" as separate keys.
			String[] keyArray = keyStr.split(",");
			if (keyArray != null && keyArray.length > 0) {
				for (int i = 0; i < keyArray.length; i++) {
					String key = keyArray[i];
					// An entry fully wrapped in angle brackets with no slash inside is a response
					// element; e.g. "<password>" adds "password" to the response list, while "pin"
					// or "</x>" go to the request key list.
					if(key.matches("<[^/]*>")){
						// The contains check keeps each element once even when it appears in both
						// the config object and the properties file.
						if(!responseElementMaskList.contains(key.substring(1,key.length()-1)))
							responseElementMaskList.add(key.substring(1,key.length()-1));
					}else{
						if(!keyList.contains(key))
							keyList.add(key);
					}
				}
			}
		}

		/**
		 * get from properties file
		 */
		keyStr = ConfigUtility.getProperty(EXCLUDE_KEYS_LOGGING);
		// The properties-file value is merged into the same lists already filled from the config
		// object, using the same split and bracket rules.
		logMessage("Looking up for " + EXCLUDE_KEYS_LOGGING + " property");
		if (keyStr != null) {
			logMessage("SUCCESSFULLY " + EXCLUDE_KEYS_LOGGING + " property in "
					+ MIDDLEWARE_PROPERTIES + " with value "
					+ keyStr);
			String[] keyArray = keyStr.split(",");
			if (keyArray != null && keyArray.length > 0) {
				for (int i = 0; i < keyArray.length; i++) {
					String key = keyArray[i];
					if(key.matches("<[^/]*>")){
						if(!responseElementMaskList.contains(key.substring(1,key.length()-1)))
							responseElementMaskList.add(key.substring(1,key.length()-1));
					}else{
						if(!keyList.contains(key))
							keyList.add(key);
					}
				}
			}
		} else {
			logMessage("Unable to find p.exclude property in "
					+ MIDDLEWARE_PROPERTIES);
		}

		// The static lists are never cleared, so they only grow if this method runs again in the
		// same class loader.
		logMessage("Final list of keys excluded from the request: " + keyList);
		logMessage("Final list of elements excluded from the response: " + responseElementMaskList);

		logMessage("Looking up for " + DO_NOT_LOG + " property in "
				+ MIDDLEWARE_PROPERTIES);
		String do_not_log = ConfigUtility.getProperty(DO_NOT_LOG);
		if (do_not_log != null) {
			logMessage("SUCCESSFULLY found" + DO_NOT_LOG + " property in "
					+ MIDDLEWARE_PROPERTIES + " with value " + do_not_log);
			// Split on commas with no trimming or de-duplication.
			String[] doNotLogArray = do_not_log.split(",");
			if (doNotLogArray != null && doNotLogArray.length > 0) {
				for (int i = 0; i < doNotLogArray.length; i++) {
					doNotLogList.add(doNotLogArray[i]);
				}
			}
		} else {
			logMessage("Unable to find the property " + DO_NOT_LOG + " in "
					+ MIDDLEWARE_PROPERTIES);
		}
		String log_specific_param = null;
		logMessage("Looking up for " + LOG_SPECIFIC_PARAMETER_REQUEST
				+ " property in " + MIDDLEWARE_PROPERTIES);
		log_specific_param = ConfigUtility
				.getProperty(LOG_SPECIFIC_PARAMETER_REQUEST);
		if (log_specific_param != null) {
			logMessage("SUCCESSFULLY found"
					+ LOG_SPECIFIC_PARAMETER_REQUEST + " property in "
					+ MIDDLEWARE_PROPERTIES + " with value "
					+ log_specific_param);
			// Each split result replaces the previous array and is kept as-is, including empty
			// strings from trailing commas.
			logSpecificParamRequest = log_specific_param.split(",");

		} else {
			logMessage("Unable to find the property "
					+ LOG_SPECIFIC_PARAMETER_REQUEST + " in "
					+ MIDDLEWARE_PROPERTIES);
		}
		logMessage("Looking up for " + LOG_SPECIFIC_PARAMETER_RESPONSE
				+ " property in " + MIDDLEWARE_PROPERTIES);
		log_specific_param = ConfigUtility
				.getProperty(LOG_SPECIFIC_PARAMETER_RESPONSE);
		if (log_specific_param != null) {
			logMessage("SUCCESSFULLY found"
					+ LOG_SPECIFIC_PARAMETER_RESPONSE + " property in "
					+ MIDDLEWARE_PROPERTIES + " with value "
					+ log_specific_param);
			logSpecificParamResponse = log_specific_param.split(",");

		} else {
			logMessage("Unable to find the property "
					+ LOG_SPECIFIC_PARAMETER_RESPONSE + " in "
					+ MIDDLEWARE_PROPERTIES);
		}
		logMessage("Looking up for " + LOG_SPECIFIC_PARAMETER_SESSION
				+ " property in " + MIDDLEWARE_PROPERTIES);
		log_specific_param = ConfigUtility
				.getProperty(LOG_SPECIFIC_PARAMETER_SESSION);
		if (log_specific_param != null) {
			logMessage("SUCCESSFULLY found"
					+ LOG_SPECIFIC_PARAMETER_SESSION + " property in "
					+ MIDDLEWARE_PROPERTIES + " with value "
					+ log_specific_param);
			logSpecificParamSession = log_specific_param.split(",");

		} else {
			logMessage("Unable to find the property "
					+ LOG_SPECIFIC_PARAMETER_SESSION + " in "
					+ MIDDLEWARE_PROPERTIES);
		}

		// When absent, the field keeps its current value rather than being reset.
		String logDescriptionError = ConfigUtility
				.getProperty("log.description.error");
		if (logDescriptionError != null) {
			logMessage("SUCCESSFULLY found log.description.error property in "
					+ MIDDLEWARE_PROPERTIES);
			logDescError = Boolean.parseBoolean(logDescriptionError);
		} else {
			logMessage("Unable to find property log.description.error. Defaulting this value to true");
		}

		propertyValue = ConfigUtility.getProperty("ndc.delimiter");
		if (propertyValue != null) {
			// Any value is accepted, including an empty string.
			NDCdelimiter = propertyValue;
			logMessage("SUCCESSFULLY found ndc.delimiter property in "
					+ MIDDLEWARE_PROPERTIES + " with value " + NDCdelimiter);
		} else {
			logMessage("Unable to find property ndc.delimiter . Defaulting this value to \\n");
		}

		propertyValue = ConfigUtility
				.getProperty("mask.trace");
		if (propertyValue != null) {
			logMessage("Found value of mask.logs successfully with value "
					+ propertyValue);
			// Boolean.valueOf is case-insensitive for "true"; every other string gives false.
			maskTrace = Boolean.valueOf(propertyValue);
		} else {
			logMessage("Unable to find value mask.logs. Defaulting the value to false");
			maskTrace = false;
		}
		
		/*
		 * Validate mbeans instantiation property
		 */
		propertyValue = ConfigUtility
				.getProperty("mbeans.instantiation");
		// Empty or absent means the MBean below is not registered.
		if ((propertyValue != null && propertyValue.length() != 0)) {
			logMessage("Found property mbeans.instantiation successfully with value :"
					+ propertyValue);
			beansInstantiated = Boolean.valueOf(propertyValue);
		} else {
			logMessage("Unable to find property mbeans.instantiation. Defaulting to FALSE");
			beansInstantiated = false;
		}
		
		/*
		 * Default this to the sytem's temp directory
		 */
		propertyValue = ConfigUtility.getProperty(FILE_UPLOAD_DIR);
		// An empty value falls back to the JVM temp directory, same as a missing one.
		if (propertyValue != null && propertyValue.length() != 0) {
			logMessage("Successfully found fileupload.dir property.");
			fileUploadDir = propertyValue;
		} else {
			logMessage("Unable to find fileupload.dir property, "
					+ "file uploads will be written to System TEMP directory.");
			fileUploadDir = System.getProperty("java.io.tmpdir");
		}
		// Always called, so the factory exists after startup even when no upload directory was
		// configured.
		initializeFileItemFactory(servletContext, fileUploadDir);

		// Registration failures are printed and swallowed; registering an already-registered name
		// throws InstanceAlreadyExistsException, which the generic catch handles.
		if (beansInstantiated) {
			try {

				/*
				 * Get the platform MBeanServer
				 */
				MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

				/*
				 * Unique identification of MBeans
				 */
				ObjectName activeServiceCount = new ObjectName(
						"com.solvavo.middleware.jmx.mbeans:type=ActiveServiceCount");

				// The instance is registered with the platform MBean server under a fixed object
				// name.
				ActiveServiceCount svcCount = new ActiveServiceCount();

				/*
				 * Registering all the mbeans
				 */
				mbs.registerMBean(svcCount, activeServiceCount);
				
			} catch (MalformedObjectNameException mone) {
				System.out
						.println("Exception caught while registering mbean.Message:"
								+ mone.getMessage());
			} catch (Exception e) {
				System.out
						.println("Exception caught while registering mbean.Message:"
								+ e.getMessage());
			}
		}

		propertyValue = ConfigUtility
				.getProperty("send.default.user.agent");
		if ((propertyValue != null && propertyValue.length() != 0)) {
			logMessage("Successfully found "
					+ "send.default.user.agent value in the middleware.properties file.");
			// Reads the property a second time instead of reusing propertyValue; the result is the
			// same value passed to parseBoolean.
			sendDefaultUserAgent = Boolean.parseBoolean(ConfigUtility
					.getProperty("send.default.user.agent"));
		} else {
			logMessage("Unable to find value send.default.user.agent. Defaulting the value to false");
			sendDefaultUserAgent = false;
		}
		
		// Verify the License
		if (LicenseCheckTask.validateLicense()) {
			logMessage("Verified the license successfully.");
			// The flag exposed through isValidLicense reflects only this startup check unless
			// setValidLicense changes it later.
			validLicense = true;
			// The periodic license job starts only after a successful first check;
			// contextDestroyed stops it.
			LicenseCheckTask.LicenseCheckJob();
		} else {
			logMessage("FATAL: Unable to verify the license. Please check the license or contact your System Administrator.");
			validLicense = false;
		}
		// Connectors are initialized regardless of the license result or any earlier failure.
		ConnectorUtils.initialize();

		logMessage("COMPLETED validation of middleware installation");
	}
	
	public static boolean isBeansInstantiated() {
		return beansInstantiated;
	}

	/**
	 * Changes only the flag; it does not register or unregister the MBean.
	 */
	public static void setBeansInstantiated(boolean beansInstantiated) {
		MiddlewareValidationListener.beansInstantiated = beansInstantiated;
	}

	public static boolean isValidLicense() {
		return validLicense;
	}

	public static void setValidLicense(boolean validLicense) {
		MiddlewareValidationListener.validLicense = validLicense;
	}

	/**
	 * Null until contextInitialized has run initializeFileItemFactory.
	 */
	public static DiskFileItemFactory getFileItemFactory() {
		return fileItemFactory;
	}

	/**
	 * Either the configured fileupload.dir or the JVM temp directory once startup has run.
	 */
	public static String getFileUploadDir() {
		return fileUploadDir;
	}

	/** {@inheritDoc} */
	@Override
	public void contextDestroyed(ServletContextEvent event) {

		// close the context.
		if (context != null) {
			// Normally already null after startup, since contextInitialized closes its context; a
			// context created later by getInitialContext is closed here.
			try {
				context.close();
			} catch (NamingException e) {
				logMessage("Exception encountered while closing the context");
			}
			context = null;
		}
		// Stops the background license job started during startup, then shuts down connectors.
		LicenseCheckTask.stop();
		ConnectorUtils.shutdown();
	}

	/**
	 * Configures a commons-fileupload factory whose temporary files are written under the given
	 * repository directory.
	 */
	private static void initializeFileItemFactory(
			ServletContext servletContext, String repository) {
		// Reads the tracker that the FileCleanerCleanup listener stores in the servlet context;
		// the factory uses it to delete temporary files once their items are no longer referenced.
		FileCleaningTracker fileCleaningTracker = FileCleanerCleanup
				.getFileCleaningTracker(servletContext);
		fileItemFactory = new DiskFileItemFactory();
		// With a null repository the factory keeps its own default location.
		if (repository != null) {
			fileItemFactory.setRepository(new File(repository));
		}
		fileItemFactory.setFileCleaningTracker(fileCleaningTracker);
	}

	/**
	 * Validation output goes to standard output rather than the class logger.
	 */
	private static void logMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Loads every registry file accepted by XMLFilter into the application cache, keyed by
	 * application id; a file that fails to parse is reported and skipped so the rest still load.
	 */
	private void loadApplicationsFirstTime(File appregistryDir) {

		// list returns null when the directory cannot be read, which is handled like an empty
		// directory.
		String[] fileNames = appregistryDir.list(new XMLFilter());
		if (fileNames != null && fileNames.length > 0) {
			for (int i = 0; i < fileNames.length; i++) {
				Application app = null;
				FileInputStream fis = null;
				try {

					File appFile = new File(appregistryDir, fileNames[i]);
					// Guards against entries that were removed or are not regular files between
					// listing and reading.
					if (appFile.exists() && appFile.isFile()) {
						fis = new FileInputStream(appFile);
						// A new JAXB context is built for each file.
						JAXBContext context = JAXBContext
								.newInstance(Application.class);
						Unmarshaller um = context.createUnmarshaller();
						app = (Application) um.unmarshal(fis);
						// Applications sharing an id overwrite each other, so the file listed last
						// wins.
						KonyAppCache.getInstance().put(app.getId(), app);
						logMessage("Loaded Application ID:" + app.getId()
								+ " for servicedef file: " + fileNames[i]);
					}
				} catch (FileNotFoundException e) {
					// All three catches send the failure through maskTrace with the same message.
					MiddlewareUtils.maskTrace("Could not load application", e);
				} catch (JAXBException e) {
					MiddlewareUtils.maskTrace("Could not load application", e);
				} catch (Exception e) {
					MiddlewareUtils.maskTrace("Could not load application", e);
				} finally {
					// Closed in finally so a parse failure does not leak the stream.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ie) {
							logger.error("Could not close file stream.");
						}
					}
				}
			}
		} else {
			logMessage("No service definition files exists in appregistry");
		}
	}

	/**
	 * Lazily builds the shared default InitialContext; synchronized so concurrent callers share
	 * one instance.
	 */
	public static synchronized InitialContext getInitialContext() {
		if (context == null) {
			try {
				// On NamingException the error is printed and the field stays null, so callers
				// must check for null.
				context = new InitialContext();
			} catch (NamingException e) {
				logMessage("FATAL ERROR : Error while building the Initial Context: "
						+ e.getMessage());

			}
		}
		// Returns the same instance until someone closes it and sets the field back to null.
		return context;
	}

	public static String getMIDDLEWARE_HOME() {
		return MIDDLEWARE_HOME;
	}

	public static String getMIDDLEWARE_PROPERTIES() {
		return MIDDLEWARE_PROPERTIES;
	}

	public static String getMIDDLEWARE_LOG4J_PROPERTIES() {
		return MIDDLEWARE_LOG4J_PROPERTIES;
	}

	/**
	 * Overrides the derived log4j path without touching the home directory.
	 */
	public static void setMIDDLEWARE_LOG4J_PROPERTIES(String log4jProperties) {
		MIDDLEWARE_LOG4J_PROPERTIES = log4jProperties;
	}

	/**
	 * Returns the live static list, so callers see later additions and any change they make is
	 * shared.
	 */
	public static List<String> getResponseElementMaskList() {
		return responseElementMaskList;
	}
	
	public static ArrayList<String> getKeyList() {
		return keyList;
	}

	/**
	 * Also the live list; entries may repeat because startup does not de-duplicate them.
	 */
	public static ArrayList<String> getDoNotLogList() {
		return doNotLogList;
	}

	/**
	 * Null when the request property was absent at startup.
	 */
	public static String[] getLogSpecificParamRequest() {
		return logSpecificParamRequest;
	}

	public static String[] getLogSpecificParamResponse() {
		return logSpecificParamResponse;
	}

	public static String[] getLogSpecificParamSession() {
		return logSpecificParamSession;
	}

	public static String getNDCdelimiter() {
		return NDCdelimiter;
	}

	public static boolean isLogDescError() {
		return logDescError;
	}

	/**
	 * Changes only the home field; the properties and log4j paths derived from it are not
	 * recomputed.
	 */
	public static void setMIDDLEWARE_HOME(String middleware_home) {
		MIDDLEWARE_HOME = middleware_home;
	}
	
	/**
	 * Sets the properties path directly, independent of the home directory.
	 */
	public static void setMIDDLEWARE_PROPERTIES(String middleware_properties) {
		MIDDLEWARE_PROPERTIES = middleware_properties;
	}

	/**
	 * True only when mask.trace was present and equal to "true" ignoring case.
	 */
	public static boolean isMaskTrace() {
		return maskTrace;
	}

	/**
	 * False unless send.default.user.agent parsed as true at startup.
	 */
	public static boolean isSendDefaultUserAgent() {
		return sendDefaultUserAgent;
	}
}
