package COM.elrolix.webservices.subscription;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.genericdownload.FMEWebServiceJobRunner;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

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

public class SubscriptionServlet extends HttpServlet implements
		IFMEDownloadServiceConstants, ISubscriptionConstants {

	private static final long serialVersionUID = -1131316914752671986L;
	private String defaultRespFormat_; // Default response format
	private MessageLogger messageLogger_ = null; // Message logging facility
	private final Properties propertiesFile_ = new Properties();
	private IFMEResourceBundle resBundle_; // User-Facing Resource Strings
	// Helper class for init common resources
	private WebServiceResourceHelper resourceHelper_;

	/**
	 * Each early return leaves every field set after that point unassigned.
	 */
	public void init(ServletConfig config) {
		try {
			super.init(config);
		} catch (ServletException e1) {

			return;
		}
		String propFilePath = config.getInitParameter("propertiesFile"); // relative path
		ServletContext sc = getServletContext();
		// Load our properties
		try {
			InputStream is = sc.getResourceAsStream(propFilePath);
			propertiesFile_.load(is);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read properties file "
					+ propFilePath, e);
		}
		defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT");
		// Initialize logging facility
		try {
			resourceHelper_ = new WebServiceResourceHelper(propertiesFile_,
					"fmenotification",
					"FME Server Notification Service");
			resourceHelper_.init();
			messageLogger_ = resourceHelper_.getMessageLogger();
			resBundle_ = resourceHelper_.getResourceBundle();
		} catch (FMEWebServiceException e) {
			System.err.println(e.getLocalizedMessage());
			return;
		}
		// Create and initialize our connection manager. The connection manager
		// manages our
		// persistent server connections to prevent redundant connections
		FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
		// A missing key gives an expiry of 0; a non-numeric value makes parseLong throw
		// NumberFormatException out of init.
		connectionMgr.initConnectionPools(Long.parseLong(propertiesFile_
				.getProperty("CONNECTION_POOL_EXPIRY", "0")),
				messageLogger_);
		// Add Connection Manager to the servlet context so it can be accessed
		// application-wide...
		sc.setAttribute("FMEConnectionManager", connectionMgr);
		// Inform of locale used for messages
		messageLogger_.inform(422000, new Object[] { resourceHelper_.getLocale() });
		messageLogger_.inform(422002, new Object[] { defaultRespFormat_ });
	}

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
    		throws ServletException {

    		// POST is logged with a warning and then handled exactly like GET.
    		messageLogger_.warn(422010, new Object[0]);
    		doGet(req, resp);
    }
    
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {


	    	try {
                messageLogger_.inform(422003, new Object[] {req.getRemoteAddr() });
                // Create a response
                IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(
		    		defaultRespFormat_, req);

                // Null means the configured default format could not produce a response, so the
                // request cannot be answered.
                if (response == null ) {
                    String message = resBundle_.getMessage(422004, new Object[]{defaultRespFormat_});
                    messageLogger_.fatal(message);
                    throw new ServletException (message);
                }
                messageLogger_.inform(422005, new Object[] { response.getType() });
		    if (response instanceof HTMLResponseXT) {
		      ((HTMLResponseXT) response).setTemplater(this.resourceHelper_.getHTMLTemplater());
		    }
		    // Create statusInfo first, because mode, status and message are all added later as its
		    // children, including on the failure path.
		    response.addNode("statusInfo", null);
		    FMEServerConnectionMgr  cm =(FMEServerConnectionMgr) getServletContext().getAttribute("FMEConnectionManager");

		    if (cm == null) {
		      throw new ServletException("Failed to get FME Flow Session connection manager. Servlet not initialized properly.");
		    }

		    FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(this.resourceHelper_, req, cm);
		    try	{
		        jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
		        //Parse the user data from the request
		        Map<String, String> datasetPaths = jobRunner.parseHttpQuery(req, "fmenotification_FMEUSERPROPDATA");
		        // Create a new transformation request.
		        IFMETransformationRequest request = jobRunner.createTransformationRequest();		      
		        // The parsed user data is passed to the request as a single JSON string.
		        String sTopicPaths = FMEWebServiceJobRunner.toJsonString(datasetPaths);
		        request.setDatasetPaths(sTopicPaths );
		        
				jobRunner.setOutputTopicNotifications(request,
						"fmenotification_FMEUSERPROPDATA", null, null);
		    
				
				//Default the service mode to sync
				String serviceMode = "sync";
				Map<String, String> options = jobRunner.getServiceOptions();
				// Without opt_servicemode the job runs synchronously.
				if(options.containsKey("opt_servicemode") ){
					serviceMode = options.get("opt_servicemode");
				}
				
				//If the query defines a topic option, pass it on as the FME_TOPIC parameter
				if(options.containsKey("opt_topic") ){
					// opt_topic is passed through unchanged as the FME_TOPIC published parameter.
					request.setPublishedParameter("FME_TOPIC",options.get("opt_topic"));
				}

				// Recorded before the mode is checked, so an unknown mode still appears in the
				// failure response.
				response.addChild("statusInfo", "mode", serviceMode);
		        // Decides what to do, based on the service mode specified.
		        if (serviceMode.equalsIgnoreCase("sync")) {
		        	runSyncTransform(jobRunner, request, response);
		        }else if (serviceMode.equalsIgnoreCase("async")) {
		        	runAsyncTransform(jobRunner, request, response);
		        }else {
		        	throw new FMEWebServiceException(resBundle_.getMessage(422007,
		        	            new Object[] { serviceMode }));
		        }
		       
		    } catch (FMEServerException ex) {
				messageLogger_.fatal(ex.getLocalizedMessage());
				jobRunner.handleServerException(ex, req, resp, response);
			} catch (FMEWebServiceException ex) {
				messageLogger_.fatal(422008, new Object[] { ex.getLocalizedMessage() });
				response.addChild("statusInfo", "status","failure");
				response.addChild("statusInfo", "message",ex.getLocalizedMessage());
				response.setStatus(ex.getExceptionCode());
		    } finally {
		        // Send only if nothing has committed resp yet, such as the server exception
		        // handler; a committed response can take no new status or headers.
		        try {
		          if (!(resp.isCommitted())) {
		            response.send(resp);
		          }
		        } finally {
		          // Runs even when sending fails, so the server connection is released on every
		          // path.
		          jobRunner.disconnectServer();
		        }
		    }
		     messageLogger_.inform(422009, new Object[0]);
	    	}catch (ServiceResponseException | IOException e) {
	    		throw  new ServletException(e);
	    	}
	    	
	  }

	public void destroy()
	{
		
		// The manager is shared through the servlet context, so it is shut down here when the
		// servlet is destroyed.
		FMEServerConnectionMgr cm =
			      (FMEServerConnectionMgr)this.getServletContext().getAttribute("FMEConnectionManager");
		if (cm!=null) {
			cm.shutdown();
		}
		// The logger is null if init returned before creating it.
		if (messageLogger_ != null) {
		      messageLogger_.inform(422011, new Object[0]);
		      messageLogger_.warn(422012, new Object[0]);
		}
		super.destroy();
	  }
	  
	/**
	 * runSyncTransform runs the transformation synchronously and waits for
	 * its result before answering the client.
	 * 
	 * This path does the following:
	 * - Run the request and wait for a result
	 * - Add the job ID (and, if requested, the transformation result) to the response
	 * - Mark the response as successful or fail with the job's status message
	 * 
	 * @param jobRunner - The job runner responsible for running the transformation.
	 * @param request - The FME Flow Transformation
	 * @param response -  The formatted response that will be returned to the client
	 */
	private void runSyncTransform(FMEWebServiceJobRunner jobRunner,
			IFMETransformationRequest request, IServiceResponse response)
			throws FMEWebServiceException, FMEServerException,
			ServiceResponseException {
		// Submit an FME Flow Transformation Job
		IFMETransformationResult result = jobRunner.transactJob(request);
		// Include the transformation result if requested
		if (jobRunner.showFMETransResult()) {
			response.addNode("fmeTransformationResult", result);
		}
	
		// Get the server response to the request.
		String serverResponse = result.getFMEServerResponse();
		// A null server response fails before jobID is added, so that failure response carries no
		// job ID.
		if (serverResponse == null) {
			throw new FMEWebServiceException(resBundle_.getMessage(422006, new Object[0]));
	    }
		
	    response.addNode("jobID", result.getID());
		// Both the result flag and the job status must report success; either alone is not enough.
		boolean success = (result.getResultSuccess())
				&& (result.getJobStatus() == IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS);
		if (success) {
			response.addChild("statusInfo", "status", "success");
		} else {
			// Thrown rather than marked here, so doGet adds the failure status and message in one
			// place.
			throw new FMEWebServiceException(resBundle_.getMessage(422013,
					new Object[] { result.getStatusMessage() }));
		}
	}

	  /**
	   * Returns once the job is submitted, so success here means accepted, not finished.
	   */
	  private void runAsyncTransform(FMEWebServiceJobRunner jobRunner, IFMETransformationRequest request, IServiceResponse response)
		      throws FMEWebServiceException, ServiceResponseException
	  {

	    long jobID = jobRunner.submitJob(request);
	    response.addChild("statusInfo", "status", "success");
	    response.addNode("jobID", jobID);
	  }

}
