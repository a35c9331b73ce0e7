package COM.elrolix.webservices.filedownload;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.genericdownload.FMEWebServiceJobRunner;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMETransformationFailureException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceScheduler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * <p>
 * Servlet that runs data download transformations on FME Flow. 
 * </p>
 *
 */
public class FileDownloadServlet extends HttpServlet implements IFMEDownloadServiceConstants, IFileDownloadConstants {

	// field instance variables  
	private static final long serialVersionUID = -8026112249425986502L;
	private ApplicationContext appctx_;

	public void init() {
		// get the shared application context
		appctx_ = ApplicationContext.getSingleton(getServletContext());
	}

	/* 
	 * Only implement doPost() and doGet() methods. They both do the same thing.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		IServiceResponse response;

		try {
			// log the source of the client request -- what IP address is the request from?
			appctx_.messageLogger_.inform(411003, new Object[] { req.getRemoteAddr() });
	
			// create the defaul response format or what's specified in request
			response = FMEDownloadServiceUtility.createServiceResponse(
				appctx_.defaultRespFormat_, req);
	
			// Without a response object nothing can be sent to the client, so the request fails at
			// the servlet level.
			if (response == null) {
				String message = appctx_.resBundle_.getMessage(
						411004, new Object[] { appctx_.defaultRespFormat_ });
				appctx_.messageLogger_.fatal(message);
				throw new ServletException(message);
			}
	
			appctx_.messageLogger_.inform(
					411005, new Object[] { response.getType() });
	
			// Only the HTML response type renders through a templater, so the other formats need
			// no setup here.
			if (response instanceof HTMLResponseXT) {
				HTMLResponseXT ht = (HTMLResponseXT) response;
				ht.setTemplater(appctx_.resourceHelper_.getHTMLTemplater());
			}
	
			// The statusInfo node must exist before the "mode" and "status" children are added to
			// it later in this request.
			response.addNode("statusInfo", null);
			
			// get the connection manager from the servlet context
			FMEServerConnectionMgr cm = ((FMEServerConnectionMgr)(getServletContext().getAttribute("FMEConnectionManager")));
			if(cm == null)
				throw new ServletException("Failed to get FME Flow Session connection manager. Servlet not initialized properly.");
			
			// A new runner is created for each request, and the finally block below always
			// disconnects it, whichever mode ran or failed.
			FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(appctx_.resourceHelper_, req, cm); // new job runner instance
			
			// Used when the query has no opt_servicemode option.
			String serviceMode = "sync";
			try {
				// get the connection to FMEServer and workspace from the FME Server repository
				jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
	
				// parse and validate the query for required parameters
				// copy user input parameters in a map to pass into FME transformation job
				@SuppressWarnings("unchecked")
				Map<String, String> datasetPaths= new HashMap(
					jobRunner.parseHttpQuery(req, "fmedatadownload_FMEUSERPROPDATA"));

				// see what service mode the user wants
				Map<String, String> options = jobRunner.getServiceOptions();
				if(options.containsKey("opt_servicemode")) {
					serviceMode = options.get("opt_servicemode");
				}
				response.addChild("statusInfo", "mode", serviceMode);
				IFMETransformationRequest request = jobRunner.createTransformationRequest();

				// set this property so the download service knows what host
				// to use to create the download URL
				
				String urlPrefix = getDownloadURLPrefix(req, jobRunner);
				
				{
					// inspect destination datasets of the workspace
				
					List<IFMEDataset>destinationDatasets = jobRunner.getDestinationDatasets(
							jobRunner.getWorkspace(),
							"fmedatadownload_FMEUSERPROPDATA",
							"OUTPUT_WRITER");
					
					// Zip paths are merged after the query parameters, so a dataset name that is
					// also a query parameter key ends up with its published zip path. The HashMap
					// copy at the top of this block leaves the map returned by parseHttpQuery
					// unchanged.
					datasetPaths.putAll(getDatasetZipPaths(jobRunner.getWorkspace(), destinationDatasets));
	
					// Set the result mode to be a ZIP file
					request.setResultMode(IFMETransformationRequest.ResultMode.ZIP);
					
					// Tell the request what the destination datasets are called
					request.setResultDatasets(FMEWebServiceJobRunner.toJsonArray(destinationDatasets));
					request.setDatasetPaths(FMEWebServiceJobRunner.toJsonString(datasetPaths));
					request.setNMDirective("urlPrefix", urlPrefix);
				}
				
				// "sync" and "async" match in any letter case, but only the exact lowercase
				// "schedule" matches below. Any other value, including "Schedule", is rejected
				// with message 411007.
				if(serviceMode.equalsIgnoreCase("sync")) {
					jobRunner.setOutputTopicNotifications(request, "fmedatadownload_FMEUSERPROPDATA", 
							appctx_.configPropNotifySyncJobSuccess_, appctx_.configPropNotifySyncJobFailure_ );
					runSyncTransform(jobRunner, request, response, urlPrefix);
				} 
				else if(serviceMode.equalsIgnoreCase("async")) {
					jobRunner.setOutputTopicNotifications(request, "fmedatadownload_FMEUSERPROPDATA", 
							appctx_.configPropNotifyAsyncJobSuccess_, appctx_.configPropNotifyAsyncJobFailure_ );
					runAsyncTransform(jobRunner, request, response);
				}
				else if(serviceMode.equals("schedule")) {
					jobRunner.setOutputTopicNotifications(request, "fmedatadownload_FMEUSERPROPDATA", 
							appctx_.configPropNotifyAsyncJobSuccess_, appctx_.configPropNotifyAsyncJobFailure_ );
					// A second session of type SCHEDULER is opened because runScheduledTransform
					// needs jobRunner.getSchedulerSession(). It has to come before that call.
					jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.SCHEDULER); // schedule parameters were provided by the user
					runScheduledTransform(jobRunner, request, response);					
				}
				else throw new FMEWebServiceException(appctx_.resBundle_.getMessage(
						411007, new Object[] { serviceMode }));
			}
			catch(FMEServerException ex) { 
				appctx_.messageLogger_.fatal(ex.getLocalizedMessage());
				// The handlers are given resp as well as response. The finally block checks
				// isCommitted so that a body already written here is not followed by a second one.
				jobRunner.handleServerException(ex, req, resp, response);
			}
			catch(FMEWebServiceException ex) {		
				// opposite to FME Server exception, report the status of the servlet 
				// by filling out the HTML template with a banner message 
				appctx_.messageLogger_.fatal(411008, new Object[] {ex.getLocalizedMessage()});
				jobRunner.handleWebServiceException(ex, req, resp, response);
			}
			finally {
				// send response back to client
				try {
					if(!resp.isCommitted())
						response.send(resp);
				}
				finally {
					// disconnect with FMEServer connection manager
					jobRunner.disconnectServer();
				}
			} // try
	
			// Reached only when neither exception escaped the inner try. Other exceptions
			// propagate after the finally block has run.
			appctx_.messageLogger_.inform(411009, new Object[] { });
		}
		catch (ServiceResponseException e) {
			// Failures while building or sending the response reach the container as a
			// ServletException.
			throw new ServletException(e);
		}
	}

	
	/**
	 * Retrieve a list of published full file paths for downloadable datasets
	 * 
	 * @param workspace The FME Flow workspace that holds the dataset path info.
	 * @param datasets The list of dataset names to retrieve.
	 * 
	 * @return A Map of dataset names to Zip file paths
	 */
	static private Map<String,String> getDatasetZipPaths(IFMEWorkspace workspace, List<IFMEDataset>datasets) {
		IFMEPropertyAccessor properties = workspace.getPropertyAccessor();
		Map<String,String> paths = new HashMap<String,String>();

		// Datasets with no published path property are skipped, so the map can be empty. If two
		// datasets share a name, the later one wins.
		for (IFMEDataset dataset : datasets) {
			String name = dataset.getName();
			
			// check if a published path is available for the dataset
			if (!properties.hasProperty("fmedatadownload_FMEUSERPROPDATA", name)) {
				continue;
			}
			String zipPath = workspace.getPropertyAccessor().getProperty("fmedatadownload_FMEUSERPROPDATA", name);
			paths.put(name, zipPath);
		}
		
		return paths;
	}
	
	
	 
	/* 
	 * Only implement doPost() and doGet() methods. They both do the same thing.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// POST is accepted but logged with a warning, then handled exactly like GET.
		appctx_.messageLogger_.warn(411010, new Object[] { });

		// simply forward the doPost request on to doGet()
	    doGet(req, resp);
	}

	
	@Override
	public void destroy() {
		// The connection manager comes from the servlet context, so shutting it down here affects
		// that shared instance.
		FMEServerConnectionMgr cm = ((FMEServerConnectionMgr)(getServletContext().getAttribute(
				"FMEConnectionManager")));
		if(cm != null)
			cm.shutdown();
		// This assumes init() has run and set appctx_.
		if(appctx_.messageLogger_ != null) {
			appctx_.messageLogger_.inform(411011, new Object[] { });
			appctx_.messageLogger_.warn(411012, new Object[] { });
		}

		super.destroy();
	}
	
	

/*------------------- internal methods --------------------*/

	/******************************************************
	 * Run FME transformation in synchronous mode.
	 * 
	 * @param jobRunner - FME Translation job runner helper
	 * @param request - the current job request instance
	 * @param response - current servlet response
	 * @param urlPrefix - declares the host and path of the
	 * download servlet
	 * @throws FMEWebServiceException
	 * @throws FMEServerException
	 * @throws ServiceResponseException
	 ******************************************************/
	private void runSyncTransform(	FMEWebServiceJobRunner jobRunner, IFMETransformationRequest request, 
									IServiceResponse response, String urlPrefix) 
		throws FMEWebServiceException, FMEServerException, ServiceResponseException 
	{
		// run the job and wait for its result
		IFMETransformationResult result = jobRunner.transactJob(request);
		
		// update the HTML response with the FME Transformation's result
		if(jobRunner.showFMETransResult()) 
			response.addNode("fmeTransformationResult", result);
		
		// The job ID is added before the status check, so it is present in the response even when
		// the job failed.
		response.addNode("jobID", result.getID());
		
		// Both the success flag and a job status of SUCCESS are required. Anything else becomes a
		// transformation failure carrying the server's status message.
		if(result.getResultSuccess() && result.getJobStatus() == IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS) {
			response.addChild("statusInfo", "status", "success");
			 
			String downloadURL = result.getAllProperties().get("downloadUrl");
			// A successful job with no downloadUrl property is still reported as a success, just
			// without a "url" node.
			if (downloadURL == null)
				return;
		
			response.addNode("url", downloadURL);
		}
		else 
			throw new FMETransformationFailureException(appctx_.resBundle_.getMessage(
					411006, new Object[] { result.getStatusMessage() }));
	}

	/******************************************************
	 * Run FME transformation in asynchronous mode.
	 * 
	 * @param jobRunner - FME Transformation job runner helper
	 * @param request - the current job request instance
	 * @param response - current servlet response
	 * @throws FMEWebServiceException
	 * @throws ServiceResponseException
	 ******************************************************/
	private void runAsyncTransform(
			FMEWebServiceJobRunner jobRunner,
			IFMETransformationRequest request, 
			IServiceResponse response) throws FMEWebServiceException, ServiceResponseException {

		// Is an e-mail address assigned for the requester?  Set the e-mail address
		if(jobRunner.getServiceOptions().containsKey("opt_requesteremail")) {
			String requesterEmail = jobRunner.getServiceOptions().get("opt_requesteremail");
			// An empty or null address is ignored, so no email directives are set and the response
			// gets no "email" node.
			if(requesterEmail != null && requesterEmail.length() > 0) {
				request.setNMDirective("email_to", requesterEmail);
				// The attachment is the "{logFullPath}" placeholder, which refers to the
				// logFullPath directive set just below. Both are set before the job is submitted.
				if(appctx_.attachLogFile_)
					request.setNMDirective("email_attachment", "{logFullPath}");
				request.setTMDirective("requesterEmail", requesterEmail);
				response.addNode("email",requesterEmail);
			}
		}
		
		// set directive to access the log file
		request.setNMDirective("logFullPath", "{logHome}/{@logFileName(id)}");
		// This returns once the job is queued. "success" means the job was submitted, not that it
		// finished, and the client gets the job ID to track it.
		long jobID = jobRunner.submitJob(request);
		
		response.addChild("statusInfo", "status", "success");
		response.addNode("jobID", jobID) ;
	}

	/******************************************************
	 * Run FME Transformation in scheduled mode.
	 * 
	 * @param jobRunner - FME Transformation job runner helper
	 * @param request - the current job request instance
	 * @param response - current servlet response
	 * @throws FMEWebServiceException
	 * @throws FMEServerException
	 * @throws ServiceResponseException
	 ******************************************************/
	private void runScheduledTransform(FMEWebServiceJobRunner jobRunner,
									   IFMETransformationRequest request, 
									   IServiceResponse response) 
		throws FMEWebServiceException, FMEServerException, ServiceResponseException 
	{
		// Is an e-mail address assigned for the requester?  Set the e-mail address
		if(jobRunner.getServiceOptions().containsKey("opt_requesteremail")) {
			String requesterEmail = jobRunner.getServiceOptions().get("opt_requesteremail");
			if(requesterEmail != null && requesterEmail.length() > 0) {
				request.setNMDirective("email_to", requesterEmail);
				if(appctx_.attachLogFile_)
					request.setNMDirective("email_attachment", "{logFullPath}");
				request.setTMDirective("requesterEmail", requesterEmail);
				response.addNode("email",requesterEmail);
			}
		}
	
		// set directive to access the log file
		request.setNMDirective("logFullPath", "{logHome}/{@logFileName(id)}");

		// This depends on the SCHEDULER session opened in doGet before this method was called.
		WebServiceScheduler scheduler = new WebServiceScheduler(jobRunner.getServerSession(),
				jobRunner.getSchedulerSession(),jobRunner.getQueryParams(), jobRunner.getResourceBundle());
		IFMEScheduleManager smanager = scheduler.getScheduleManager();
		// In this mode no job ID is returned. "success" only means the task and its trigger were
		// registered.
		smanager.scheduleTask(scheduler.createTaskConfig(request), scheduler.createTrigger());
		response.addChild("statusInfo", "status", "success");

	}

	/**
	 * Returns the download URL prefix. This method attempts to retrieve the 
	 * URL pattern of the 'fmedatadownload' web service. If that service
	 * cannot be found, a URL prefix is built from the request's protocol,
	 * server name and port (the port is omitted when it is 80).
	 * 
	 * @param request the client HTTP request
	 * @param jobRunner the job runner holding the server session
	 * @return the download URL prefix.
	 * @throws FMEServerException 
	 */
	private String getDownloadURLPrefix(HttpServletRequest request, FMEWebServiceJobRunner jobRunner) throws FMEServerException {
		// A registered "fmedatadownload" service's URL pattern takes precedence over the
		// request-derived prefix.
		if(jobRunner.getServerSession().getRepositoryManager().serviceExists("fmedatadownload")) {
			return jobRunner.getServerSession().getRepositoryManager().getService("fmedatadownload").getURLPattern();
		}
		// no registered service, so construct a default URL from the request
		String requestURL = request.getRequestURL().toString();
		// The protocol is the text before the first ':' of the request URL, for example "https"
		// from an https request.
		String urlProtocol = requestURL.substring(0,requestURL.indexOf(':'));
		String serverName = request.getServerName();
		int serverPort = request.getServerPort();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(urlProtocol);
		urlBuilder.append("://");
		urlBuilder.append(serverName);
		// Only port 80 is omitted. An https request on 443 still gets ":443", and one on 8080
		// gives protocol, "://", server name, ":8080", then "/fmedatadownload".
		if(serverPort != 80) { // only tack on the port number
			// if it is NOT the default port 80.
			urlBuilder.append(":");
			urlBuilder.append(serverPort);
		}
		urlBuilder.append("/fmedatadownload");
		return urlBuilder.toString();
	}
	

}	// FileDownloadServlet
