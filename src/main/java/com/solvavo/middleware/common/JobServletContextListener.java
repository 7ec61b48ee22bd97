/*
 * At web application start, reads jobs.xml under the middleware home, creates a KonyJob for each
 * listed class, then calls init with the home path and execute on each, in list order. At shutdown
 * it calls destroy on every job held. The job list lives in this listener instance between the two
 * events. Failures while parsing, loading or running jobs are logged and do not stop the
 * application from starting.
 */
package com.solvavo.middleware.common;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.jobs.Job;
import com.solvavo.middleware.jobs.Jobs;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

/**
 * Class for listening to ServletContextEvents which inits and runs jobs defined
 * in middleware_home/middleware/middleware-bootconfig/jobs.xml at the server
 * startup
 */
public class JobServletContextListener implements ServletContextListener {
	/**
	 * Messages are logged under MiddlewareValidationListener's logger name, not this class's.
	 */
	private static final Logger logger = LogFactory.getLogger(MiddlewareValidationListener.class);
	private ArrayList<KonyJob> jobList = new ArrayList<KonyJob>();
	private String mwHome = "";

	public void contextDestroyed(ServletContextEvent contextEvent) {

		// destroy the jobs if the server is going down
		if (jobList != null) {
			// Null entries, left by classes that failed to load, are skipped, and a failing
			// destroy is logged so the remaining jobs are still destroyed.
			Iterator itr = jobList.iterator();
			while (itr.hasNext()) {
				KonyJob job = (KonyJob) itr.next();
				if (job != null) {
					try {
						job.destroy();
					} catch (Exception ex) {
						logger.error("Error ocuurred while destroying the job" + job.getClass().getName());
					}
				}
			}
		}
	}

	public void contextInitialized(ServletContextEvent contextEvent) {

		mwHome = MiddlewareValidationListener.getMIDDLEWARE_HOME();
		// The path is the home value from MiddlewareValidationListener plus a fixed relative path.
		String jobFileStr = mwHome + "/middleware/middleware-bootconfig/jobs.xml";
		logger.info("Checking jobs in middleware_home/middleware/middleware-bootconfig/jobs.xml");

		try {

			// read the /middleware/middleware-bootconfig/jobs.xml xml to get the
			// jobs configurations
			File jobFile = new File(jobFileStr);

			// A missing file is a normal case: no jobs run and only an info message is written.
			if (jobFile.exists()) {
				JAXBContext context = JAXBContext.newInstance(Jobs.class);
				Unmarshaller um = context.createUnmarshaller();
				// parse without DTDs or external entities
				XMLInputFactory xif = XMLInputFactory.newFactory();
				// External entities and DTDs are turned off on the stream reader, so parsing reads
				// only this file's own content.
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				Jobs jobs;
				// try-with-resources closes the stream after unmarshalling, even if it fails.
				try (FileInputStream fis = new FileInputStream(jobFile)) {
					XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(fis));
					jobs = (Jobs) um.unmarshal(xsr);
				}

				if (jobs != null && jobs.getJobs() != null) {
					Iterator itr = jobs.getJobs().iterator();
					while (itr.hasNext()) {
						Job job = ((Job) itr.next());
						String className = job.getClassName();
						KonyJob konyJob = getJobService(className);
						// Every job is created before any runs, and a null from getJobService is
						// added too.
						jobList.add(konyJob);
					}

					// init and run the jobs
					Iterator itr1 = jobList.iterator();
					while (itr1.hasNext()) {
						KonyJob job = (KonyJob) itr1.next();
						// A null entry makes init throw a NullPointerException, which is caught
						// and logged here, so the jobs after it still run.
						try {
							job.init(mwHome);
							// execute runs on the startup thread, so a long job delays context
							// initialization until it returns.
							job.execute();
						} catch (Exception ex) {
							logger.error("Error executing the job", ex);
						}
					}
				}
			} else {
				logger.info(
						" The file middleware_home/middleware/middleware-bootconfig/jobs.xml doesn't exist. No jobs are required to run");
			}

		} catch (Exception ex) {
			// A parse or load failure leaves jobList with whatever was added before it, and
			// destroy is still called on those jobs at shutdown.
			logger.error("Error ocurred while initializing the context", ex);
		}
	}

	/**
	 * Gets the KonyJob instance for the job class
	 * 
	 * @param className
	 *            , the job class name
	 * @return the instance of the KonyJob class
	 */
	public KonyJob getJobService(String className) {
		KonyJob konyJob = null;
		try {
			// Class.forName uses this class's loader, unlike DCFilter, which uses the thread
			// context loader.
			Class cls = Class.forName(className);
			if (cls != null) {
				konyJob = (KonyJob) cls.newInstance();
			}
		} catch (ClassNotFoundException ex) {
			logger.error("Could not find class " + className);
		} catch (InstantiationException ex) {
			logger.error("Could not instantiate class " + className);
		} catch (IllegalAccessException ex) {
			logger.error("Could not instantiate class " + className);
		} catch (ClassCastException ex) {
			// A class that is not a KonyJob is logged, and null is returned.
			logger.error("Instance of class " + className + " is not KonyJob");
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		return konyJob;
	}
}
