/*
 * Accepts HTTP requests to run a transformation job on a remote server in one of three modes,
 * sync, async or schedule, and reports the outcome in a response object whose format comes from
 * configuration. init loads a properties file named by the "propertiesFile" init parameter, sets
 * up logging, messages and notification topic names, and stores one connection manager in the
 * servlet context under "FMEConnectionManager". doGet reads that manager back, and destroy shuts
 * it down. Each request opens a core session through a job runner, turns the query into a
 * transformation request and picks a mode from opt_servicemode. It then sends the response if
 * nothing was written yet and always disconnects.
 */
package COM.elrolix.webservices.serverjobsubmitter;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.genericdownload.FMEWebServiceJobRunner;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMETransformationFailureException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;
import COM.elrolix.webservices.utility.WebServiceScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerJobSubmitterServlet extends HttpServlet implements IFMEDownloadServiceConstants,
		IJobSubmitterConstants {

	private static final long serialVersionUID = -1131316914752671986L;

	/**
	 * Read from ATTACH_TRANSFORMATION_LOG, defaulting to true when absent; only async mode reads
	 * it, to add the job log as an email attachment directive.
	 */
	private Boolean attachLogFile_;
	/**
	 * Format name handed to createServiceResponse for every request; stays null if
	 * DEFAULT_RESPONSE_FORMAT is missing from the properties file.
	 */
	private String defaultRespFormat_;
	/**
	 * Assigned in init from the resource helper and null until then, which is why destroy checks
	 * it before logging.
	 */
	protected MessageLogger messageLogger_ = null;
	private Properties propertiesFile_ = new Properties();
	private IFMEResourceBundle resBundle_;
	private WebServiceResourceHelper resourceHelper_;

	/* parameters set in FMEServer Notifications topic */
	private String configPropNotifyAsyncJobSuccess_ = null;
	/**
	 * The four notification fields hold topic names read in init, each null when absent; sync mode
	 * uses the sync pair, async mode the async pair, and schedule mode neither.
	 */
	private String configPropNotifyAsyncJobFailure_ = null;
	private String configPropNotifySyncJobSuccess_ = null;
	private String configPropNotifySyncJobFailure_ = null;

	public ServerJobSubmitterServlet() {
		super();
	}

	public void init(ServletConfig config) {
		try {
			super.init(config);
		}
		catch (ServletException e1) {
			return;
		}

		String propFilePath = config.getInitParameter("propertiesFile");
		ServletContext sc = getServletContext();
		try {
			// The path comes straight from the init parameter and is resolved inside the web
			// application, so every later setting depends on this load happening first.
			InputStream is = sc.getResourceAsStream(propFilePath);
			propertiesFile_.load(is);
		}
		catch (IOException e) {
			throw new IllegalStateException("Unable to read properties file "
					+ propFilePath, e);
		}

		// Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
		// "yes" turns attachments off.
		attachLogFile_ = Boolean.parseBoolean(propertiesFile_
				.getProperty("ATTACH_TRANSFORMATION_LOG", "true"));
		defaultRespFormat_ = propertiesFile_
				.getProperty("DEFAULT_RESPONSE_FORMAT");
		try {
			resourceHelper_ = new WebServiceResourceHelper(propertiesFile_,
					"fmejobsubmitter", "FME Server Job Submitter Service");
			resourceHelper_.init();
			messageLogger_ = resourceHelper_.getMessageLogger();
			resBundle_ = resourceHelper_.getResourceBundle();
		}
		catch (FMEWebServiceException e) {
			System.err.println(e.getLocalizedMessage());
			return;
		}

		// configurable properties set in FMEServer Notifications topic
		configPropNotifyAsyncJobSuccess_ = propertiesFile_
				.getProperty("NOTIFY_ASYNC_JOB_SUCCESS");
		configPropNotifyAsyncJobFailure_ = propertiesFile_
				.getProperty("NOTIFY_ASYNC_JOB_FAILURE");
		configPropNotifySyncJobSuccess_ = propertiesFile_
				.getProperty("NOTIFY_SYNC_JOB_SUCCESS");
		configPropNotifySyncJobFailure_ = propertiesFile_
				.getProperty("NOTIFY_SYNC_JOB_FAILURE");

		// set the connection manager
		FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
		// CONNECTION_POOL_EXPIRY is parsed with Long.valueOf and defaults to "0"; a non-numeric
		// value throws NumberFormatException out of init.
		connectionMgr.initConnectionPools(Long.valueOf(propertiesFile_
				.getProperty("CONNECTION_POOL_EXPIRY", "0")), messageLogger_);
		// Kept in the servlet context rather than a field so that doGet and destroy share the
		// single manager across all requests.
		sc.setAttribute("FMEConnectionManager", connectionMgr);

		messageLogger_.inform(413000,
				new Object[] { resourceHelper_.getLocale() });
		messageLogger_.inform(413002, new Object[] { defaultRespFormat_ });
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException {
		try {
			messageLogger_.inform(413003, new Object[] { req.getRemoteAddr() });

			IServiceResponse response = FMEDownloadServiceUtility
					.createServiceResponse(defaultRespFormat_, req);
			// A null response means no response could be built for the configured format and this
			// request, so the request fails before any server work.
			if (response == null) {
				String message = resBundle_.getMessage(
						413004, new Object[] { defaultRespFormat_ });
				messageLogger_.fatal(message);
				throw new ServletException(message);
			}
			messageLogger_.inform(413005,
					new Object[] { response.getType() });
			// HTML responses render through the helper's templater and would have nothing to
			// render with without it.
			if (response instanceof HTMLResponseXT) {
				HTMLResponseXT jobSubmitterHTMLResponse = (HTMLResponseXT) response;
				jobSubmitterHTMLResponse.setTemplater(resourceHelper_
						.getHTMLTemplater());
			}
			// statusInfo starts empty; the "mode" and "status" children are attached to it later,
			// so the node must exist before any of them.
			response.addNode("statusInfo", null);

			FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext()
					.getAttribute("FMEConnectionManager");
			// Null here means init stopped before storing the manager, for example when the
			// resource helper failed to initialise.
			if (cm == null) {
				throw new ServletException(
						"Failed to get FME Flow Session connection manager. Servlet not initialized properly.");
			}

			FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(
					resourceHelper_, req, cm);

			try {
				// each server job operation gets its own core session
				// don't use a scheduler session until really needed
				jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);

				// supports job submitter parameters
				// fmejobsubmitter_FMEUSERPROPDATA
				// opt_servicemode
				Map<String, String>  datasetPaths = jobRunner.parseHttpQuery(req,
						"fmejobsubmitter_FMEUSERPROPDATA");
				 
				IFMETransformationRequest request = jobRunner.createTransformationRequest();
				// The dataset paths parsed from the query map are passed to the request as one
				// JSON string.
				request.setDatasetPaths(FMEWebServiceJobRunner.toJsonString(datasetPaths));
				
				// A request with no opt_servicemode runs in sync mode.
				String serviceMode = "sync";
				Map<String, String> options = jobRunner.getServiceOptions();
				if (options
						.containsKey("opt_servicemode")) {
					serviceMode = options
							.get("opt_servicemode");
				}
				response.addChild("statusInfo", "mode", serviceMode);

				// used for the async notification directive
				String urlPrefix = getDownloadURLPrefix(req);

				// sync and async are matched ignoring case, while schedule must match exactly; any
				// other value reaches the final else.
				if (serviceMode
						.equalsIgnoreCase("sync")) {
					jobRunner.setOutputTopicNotifications(request, "fmejobsubmitter_FMEUSERPROPDATA",
							configPropNotifySyncJobSuccess_,
							configPropNotifySyncJobFailure_);
					runSyncTransform(jobRunner, request, response);
				}
				else if (serviceMode
						.equalsIgnoreCase("async")) {
					jobRunner.setOutputTopicNotifications(request, "fmejobsubmitter_FMEUSERPROPDATA",
							configPropNotifyAsyncJobSuccess_,
							configPropNotifyAsyncJobFailure_);
					runAsyncTransform(jobRunner, request, response, urlPrefix);
				}
				else if (serviceMode
						.equals("schedule")) {
					// request the servers' schedule session
					jobRunner
							.connectToServer(FMEServerConnectionMgr.SessionType.SCHEDULER);
					runScheduledTransform(jobRunner, request, response);
				}
				else {
					// The unknown-mode error is caught just below and turned into an error
					// response by handleWebServiceException.
					throw new FMEWebServiceException(resBundle_.getMessage(
							413007, new Object[] { serviceMode }));
				}
			}
			catch (FMEServerException ex) {
				messageLogger_.fatal(ex.getLocalizedMessage());
				// The job runner writes the error into the response or HTTP reply, which may
				// commit it, and the finally block checks for that.
				jobRunner.handleServerException(ex, req, resp, response);
			}
			catch (FMEWebServiceException ex) {
				messageLogger_.fatal(413008, new Object[] { ex
						.getLocalizedMessage() });
				jobRunner.handleWebServiceException(ex, req, resp, response);
			}
			finally {
				// for case where the request didn't make it as far as
				// showing result
				try {
					// Sends only when no handler has committed the reply yet, so a response is
					// never written twice; the inner finally releases the connection even if
					// sending throws.
					if (!resp.isCommitted()) {
						response.send(resp);
					}
				} finally {
					// release the FME Server connection
					jobRunner.disconnectServer();
				}
			}

			// Reached only when no exception left the inner try, since the catch blocks there
			// handle only server and web-service exceptions.
			messageLogger_.inform(413009, new Object[0]);
		}
		catch (ServiceResponseException | IOException e) {
			throw new ServletException(e);
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException {
		// POST is logged as a warning and then processed exactly like GET.
		messageLogger_.warn(413010, new Object[0]);
		doGet(req, resp);
	}

	public void destroy() {
		FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext()
				.getAttribute("FMEConnectionManager");
		if (cm != null) {
			// Shuts down the shared connection manager that init created; skipped when init never
			// stored it.
			cm.shutdown();
		}

		if (messageLogger_ != null) {
			messageLogger_.inform(413011, new Object[0]);
			messageLogger_.warn(413012, new Object[0]);
		}

		super.destroy();
	}

	private void runSyncTransform(FMEWebServiceJobRunner jobRunner,
			IFMETransformationRequest request, IServiceResponse response)
			throws FMEWebServiceException, FMEServerException,
			ServiceResponseException {
		IFMETransformationResult result = jobRunner.transactJob(request);
		// Adds the full transformation result only when the job runner's showFMETransResult check
		// allows it.
		if (jobRunner.showFMETransResult())
			response.addNode("fmeTransformationResult", result);

		String serverResponse = result.getFMEServerResponse();
		// A null server response is turned into a web-service error before any job ID is recorded.
		if (serverResponse == null) {
			throw new FMEWebServiceException(resBundle_.getMessage(
					413006, new Object[0]));
		}

		response.addNode("jobID", result.getID());
		// Both the result's success flag and a SUCCESS job status are needed; if either fails, the
		// status message goes into FMETransformationFailureException.
		if (result.getResultSuccess()
				&& result.getJobStatus() == IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS) {
			response.addChild("statusInfo", "status", "success");
		}
		else {
			throw new FMETransformationFailureException(resBundle_.getMessage(
					413013, new Object[] { result
							.getStatusMessage() }));
		}
	}

	private void runAsyncTransform(FMEWebServiceJobRunner jobRunner,
			IFMETransformationRequest request, IServiceResponse response,
			String urlPrefix) throws FMEWebServiceException, ServiceResponseException {
		// set email_to in notification director directly
		if (jobRunner.getServiceOptions().containsKey("opt_requesteremail")) {
			String requesterEmail = jobRunner.getServiceOptions().get(
					"opt_requesteremail");
			// An empty or null email adds no directives, so the job is still submitted but nobody
			// is emailed.
			if (requesterEmail != null && requesterEmail.length() > 0) {
				// add NM value to show URL to download the result
				// add TM paramaters to show email address on the response page
				request.setNMDirective("urlPrefix", urlPrefix);
				request.setNMDirective("email_to", requesterEmail);
				if (attachLogFile_) {
					// The "{logFullPath}" placeholder names the logFullPath directive that is set
					// after this block, for every async job.
					request.setNMDirective("email_attachment",
							"{logFullPath}");
				}
				request.setTMDirective("requesterEmail", requesterEmail);
				response.addNode("email", requesterEmail);
			}
		}

		// set log full path on the server
		request.setNMDirective("logFullPath", "{logHome}/{@logFileName(id)}");

		// submit without waiting so the transaction runs asynchronously
		long jobID = jobRunner.submitJob(request);
		// The job has only been submitted at this point, so "success" and the returned job ID
		// confirm the submission, not the job's outcome.
		response.addChild("statusInfo", "status", "success");
		response.addNode("jobID", jobID);
	}

	private void runScheduledTransform(FMEWebServiceJobRunner jobRunner,
			IFMETransformationRequest request, IServiceResponse response)
			throws FMEWebServiceException, FMEServerException, ServiceResponseException {
		// The scheduler is built from both the core and scheduler sessions plus the parsed query
		// parameters, so the scheduler session must already be open.
		WebServiceScheduler scheduler = new WebServiceScheduler(jobRunner
				.getServerSession(), jobRunner.getSchedulerSession(),
				jobRunner.getQueryParams(), jobRunner.getResourceBundle());
		IFMEScheduleManager smanager = scheduler.getScheduleManager();
		smanager.scheduleTask(scheduler.createTaskConfig(request), scheduler
				.createTrigger());
		// Scheduling adds no job ID; only the status child is added once the task and trigger are
		// registered.
		response.addChild("statusInfo", "status", "success");
	}

	private String getDownloadURLPrefix(HttpServletRequest request) {
		String requestURL = request.getRequestURL().toString();
		String urlProtocol = requestURL.substring(0, requestURL.indexOf(':'));
		String serverName = request.getServerName();
		int serverPort = request.getServerPort();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(urlProtocol);
		urlBuilder.append("://");
		urlBuilder.append(serverName);
		if (serverPort != 80) {
			urlBuilder.append(":");
			urlBuilder.append(serverPort);
		}
		return urlBuilder.toString();
	}
}
