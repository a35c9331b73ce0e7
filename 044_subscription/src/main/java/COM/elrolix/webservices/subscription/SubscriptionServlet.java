/*
 * Reads a properties file at startup to set up logging, messages and an FME Server connection
 * manager. It then answers each GET by turning the query into a transformation request, running it
 * in sync or async mode and writing the outcome into a service response; POST is handled the same
 * way. The connection manager is shared through the servlet context attribute
 * "FMEConnectionManager": init stores it, doGet fetches it for every request and destroy shuts it
 * down. doGet relies on the fields that init sets.
 */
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

public class SubscriptionServlet extends HttpServlet implements IFMEDownloadServiceConstants, ISubscriptionConstants {
	private static final long serialVersionUID = -1131316914752671986L;
	private Boolean attachLogFile_;
	/**
	 * Format name from DEFAULT_RESPONSE_FORMAT; each request passes it to createServiceResponse,
	 * and init logs it.
	 */
	private String defaultRespFormat_;
	protected MessageLogger messageLogger_ = null;
	private Properties propertiesFile_ = new Properties();
	private IFMEResourceBundle resBundle_;
	private WebServiceResourceHelper resourceHelper_;
	private String serverName_;
	private int serverPort_;
	
	@Override
    /**
     * Initialize the servlet.
     * 
     * @param config
     *            The configuration specific for the servlet.
     */
	public void init(ServletConfig config) {
		// If the superclass init fails, the method returns before any property is read, leaving
		// every field unset.
		try {
			super.init(config);
		} catch (ServletException e) {
			return;
		}
		// The init parameter is a path resolved through the servlet context's resource lookup, not
		// the file system.
		String propFilePath = config.getInitParameter("propertiesFile");
        
        ServletContext sc = getServletContext();
        InputStream is;
		try {
			is = sc.getResourceAsStream(propFilePath);
			propertiesFile_.load(is);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read properties file "
					+ propFilePath, e);
		}
        
        serverName_ = propertiesFile_.getProperty("SERVER_NAME");
        // Integer.parseInt throws NumberFormatException if SERVER_PORT is absent or not numeric,
        // and that exception leaves init.
        serverPort_ = Integer.parseInt(propertiesFile_.getProperty("SERVER_PORT"));
        
		// Defaults to true when ATTACH_TRANSFORMATION_LOG is absent; any value other than a
		// case-insensitive "true" gives false.
		attachLogFile_ = Boolean.parseBoolean(propertiesFile_.getProperty("ATTACH_TRANSFORMATION_LOG", "true"));
        defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT");

        try {
        	resourceHelper_ = new WebServiceResourceHelper(propertiesFile_, "fmenotification", "FME Server Notification Service");
        	resourceHelper_.init();
        	messageLogger_ = resourceHelper_.getMessageLogger();
        	resBundle_ = resourceHelper_.getResourceBundle();
        } catch (FMEWebServiceException e) {
        	System.err.println(e.getLocalizedMessage());
            return;
		}

        FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
        // CONNECTION_POOL_EXPIRY defaults to "0"; Long.valueOf throws NumberFormatException for a
        // non-numeric value.
        connectionMgr.initConnectionPools(Long.valueOf(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY", "0")), messageLogger_);
        // Kept in the context rather than a field so that doGet and destroy fetch this same
        // instance.
        sc.setAttribute("FMEConnectionManager", connectionMgr);
        
        messageLogger_.inform(422000, new Object[] { resourceHelper_.getLocale() });
        messageLogger_.inform(422002, new Object[] { defaultRespFormat_ });
	}
	
	/**
     * Process a GET request.
     * 
     * @param req
     *            The request object.
     * @param resp
     *            The response object.
     * @throws ServletException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
    	try {   		
            messageLogger_.inform(422003, new Object[] { req.getRemoteAddr() });
            
            IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(defaultRespFormat_, req);
            // A null response means the configured format could not be built, so the request fails
            // with a ServletException.
            if (response == null) {
            	String message = resBundle_.getMessage(422004, new Object[] { defaultRespFormat_ });
                messageLogger_.fatal(message);
                throw new ServletException(message);
            }
            messageLogger_.inform(422005, new Object[] { response.getType() });
            // Only HTML responses get the helper's templater, which they use to render output.
            if (response instanceof HTMLResponseXT) {
                ((HTMLResponseXT)response).setTemplater(resourceHelper_.getHTMLTemplater());
            }
            // The statusInfo node is created first because the later addChild calls for mode,
            // status and message attach beneath it.
            response.addNode("statusInfo", null);            
            
            // Sync mode applies unless the query supplies opt_servicemode.
            String serviceMode = "sync";
			FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext().getAttribute("FMEConnectionManager");
			if (cm == null) {
				throw new ServletException("Failed to get FME Server Session connection manager. Servlet not initialized properly.");
			}
			
			FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(resourceHelper_, req, cm);
			
			// Service options are read only after parseHttpQuery has run on this request and the
			// transformation request exists.
			try {
				jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
				jobRunner.parseHttpQuery(req, "fmenotification_FMEUSERPROPDATA");
				IFMETransformationRequest request = jobRunner.createTransformationRequest();
				jobRunner.setOutputTopicNotifications(request, "fmenotification_FMEUSERPROPDATA", null, null);

				Map<String, String> options = jobRunner.getServiceOptions();
		        if (options.containsKey("opt_servicemode")) {
		        	serviceMode = options.get("opt_servicemode");
		        }
		        if (options.containsKey("opt_topic")) {
				    // The opt_topic option is forwarded to the job as the published parameter
				    // FME_TOPIC.
				    request.setPublishedParameter("FME_TOPIC", options.get("opt_topic"));
		        }
				response.addChild("statusInfo", "mode", serviceMode);
				
				// Matching ignores case, so "ASYNC" selects async mode; another value, such as
				// "batch", raises message 422007, which the catch below reports as a failure.
				if (serviceMode.equalsIgnoreCase("sync")) {
	    			runSyncTransform(jobRunner, request, response);
				} else if (serviceMode.equalsIgnoreCase("async")) {
					runAsyncTransform(jobRunner, request, response);
				} else {
					throw new FMEWebServiceException(resBundle_.getMessage(422007, new Object[] { serviceMode }));
				}
				
			} catch (FMEServerException ex) {
				messageLogger_.fatal(ex.getLocalizedMessage());
				// The job runner may write the HTTP response itself here, which is why the finally
				// block sends only if nothing has been committed yet.
				jobRunner.handleServerException(ex, req, resp, response);			
			} catch (FMEWebServiceException ex) {
				// The web service wrappers must handle their exceptions.
				messageLogger_.fatal(422008, new Object[] { ex.getLocalizedMessage() });
				// Web-service errors are reported inside the response body as status "failure"
				// plus the message, and setStatus then applies the exception's own status to the
				// response.
				response.addChild("statusInfo", "status", "failure");
				response.addChild("statusInfo", "message", ex.getLocalizedMessage());
				ex.setStatus(response);
			} finally {			
				// The nested finally makes disconnectServer run even when send throws.
				try {
					if (!resp.isCommitted()) {
						response.send(resp);
					}
				} finally {
					jobRunner.disconnectServer();
				}
			}
            messageLogger_.inform(422009, new Object[0]);
    	} catch (ServiceResponseException e) {
    		throw new ServletException(e);
    	} catch (IOException e) {
    		throw new ServletException(e);
    	}
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        // POST is logged with a warning, then follows the GET path unchanged.
        messageLogger_.warn(422010, new Object[0]);
        doGet(req, resp);
    }
    
	@Override
	public void destroy() {
		FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext().getAttribute("FMEConnectionManager");
		// The attribute is absent if init returned before creating the manager.
		if (cm != null) {
			cm.shutdown();
		}
        // The logger is null if init stopped before the resource helper was set up.
        if (messageLogger_ != null) {
            messageLogger_.inform(422011, new Object[0]);
            messageLogger_.warn(422012, new Object[0]);
        }
		super.destroy();
	}
	
    private void runSyncTransform(FMEWebServiceJobRunner jobRunner, IFMETransformationRequest request, IServiceResponse response) throws FMEWebServiceException, FMEServerException, ServiceResponseException {
    	IFMETransformationResult result = jobRunner.transactJob(request);
        // The full transformation result goes into the response only when the job runner's
        // showFMETransResult returns true.
        if (jobRunner.showFMETransResult()) {
        	response.addNode("fmeTransformationResult", result);
        }
        
		// Fail the transaction if there's no response
		String serverResponse = result.getFMEServerResponse();
		// A missing server response counts as a failed transaction, even before the job status is
		// checked.
		if (serverResponse == null) {
			throw new FMEWebServiceException(resBundle_.getMessage(422006, new Object[0]));
		}
		
		response.addNode("jobID", result.getID());
		// Success needs both conditions; for example, a result flagged successful whose job status
		// is not SUCCESS still throws 422013 with the result's status message.
		if (result.getResultSuccess() && (result.getJobStatus() == IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS)) {
			response.addChild("statusInfo", "status", "success");
		} else {
			throw new FMEWebServiceException(resBundle_.getMessage(422013, new Object[] { result.getStatusMessage() }));
		}
    }
    
    private void runAsyncTransform(FMEWebServiceJobRunner jobRunner, IFMETransformationRequest request, IServiceResponse response) throws FMEWebServiceException, FMEServerException, ServiceResponseException {
    	// Status "success" here means submitJob returned a job ID without throwing; it says
    	// nothing about whether the job later completes.
    	long jobID = jobRunner.submitJob(request);
		response.addChild("statusInfo", "status", "success");
    	response.addNode("jobID", jobID);
    }
}
