/*
 * Runs a servlet that loads its configuration, accepts HTTP requests and submits notification
 * transformations to FME Server, reporting the outcome in a response whose format is chosen per
 * request. init reads the properties resource, builds the resource helper, logger and bundle, and
 * stores one connection manager in the servlet context under "FMEConnectionManager". doGet and
 * destroy both fetch that shared manager by name, so init must have completed for requests to be
 * served. Each request builds a job runner, connects, parses the query, creates the transformation
 * request and then runs it in sync or async mode. doPost simply forwards to doGet.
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

/**
 * Handles HTTP requests from client programs and submits notification
 * transformations to FME Server.
 */
public class SubscriptionServlet extends HttpServlet implements IFMEDownloadServiceConstants,
                                                        ISubscriptionConstants {

    /** Serial Version ID. */
    private static final long serialVersionUID = -1131316914752671986L;

    /**
     * Default format to use when constructing
     * {COM.elrolix.web.marshaling.writer.IServiceResponse} objects.
     */
    private String defaultRespFormat_;

    /** Message Logger to write to log file. */
    private MessageLogger messageLogger_;

    /**
     * Properties loaded from the web service's properties file. Used to
     * retrieve user-defined format, logging behaviour.
     */
    private final Properties propertiesFile_;

    /** Resource Bundle to load localized resource messages. */
    private IFMEResourceBundle resBundle_;

    /** <code>WebServiceResourceHelper</code> instance for this servlet. */
    private WebServiceResourceHelper resourceHelper_;

    /** Construct this servlet object. */
    public SubscriptionServlet() {
        // The logger stays null until init gets the resource helper working, which is why destroy
        // checks it before logging.
        messageLogger_ = null;
        propertiesFile_ = new Properties();
    }

    /**
     * Initialize this servlet. This servlet initializes the message logging
     * subsystem and loads the properties file from the servlet context's
     * resources. Initialization stops silently on any error.
     *
     * @param config
     *            servlet configuration.
     */
    @Override
    public void init(ServletConfig config) {

        // super.init stores the config so getServletContext works below; if it fails, init returns
        // with every field still unset.
        try {
            super.init(config);
        } catch (ServletException se) {
            return;
        }

        // The path is resolved against the servlet context's resources; a read failure fails the
        // start before any logger exists.
        String propFilePath = config.getInitParameter("propertiesFile");
        ServletContext sc = getServletContext();
        try {
            InputStream is = sc.getResourceAsStream(propFilePath);
            propertiesFile_.load(is);
        } catch (IOException ioe) {
            throw new IllegalStateException("Unable to read properties file "
                    + propFilePath, ioe);
        }

        // and the default response data format
        defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT");

        // The helper is built from the loaded properties and yields the logger, bundle and locale.
        // On failure there is no logger yet, so the message goes to standard error, and the
        // connection manager is never registered.
        try {
            resourceHelper_ = new WebServiceResourceHelper(
                    propertiesFile_,
                    "fmenotification",
                    kServiceDescriptor);
            resourceHelper_.init();
            messageLogger_ = resourceHelper_.getMessageLogger();
            resBundle_ = resourceHelper_.getResourceBundle();
        } catch (FMEWebServiceException wse) {
            System.err.println(wse.getLocalizedMessage());
            return;
        }

        FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
        // Pool expiry falls back to "0" when the property is absent; a non-numeric value makes
        // parseLong throw NumberFormatException out of init.
        connectionMgr.initConnectionPools(
                Long.parseLong(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY", "0")),
                messageLogger_);
        // Registering the manager in the servlet context lets doGet and destroy reach this same
        // instance.
        sc.setAttribute("FMEConnectionManager", connectionMgr);
        messageLogger_.inform(kResServiceStarted, new Object[] { resourceHelper_.getLocale() });

        messageLogger_.inform(kResDefaultRespFormat,
                new Object[] { defaultRespFormat_ });
    }

    /**
     * Responds to HTTP GET requests by running a notification transformation.
     * Most of the work is delegated to FMEWebServiceJobRunner.
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException {

        try {
            messageLogger_.inform(kResRequestReceived,
                    new Object[] { req.getRemoteAddr() });

            // A null response means the configured default format could not produce a writer,
            // which is treated as a fatal configuration error.
            IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(
                    defaultRespFormat_, req);
            if (response == null) {
                String message = resBundle_.getMessage(kResInvalidDefRespFormat,
                        new Object[] { defaultRespFormat_ });
                messageLogger_.fatal(message);
                throw new ServletException(message);
            }
            messageLogger_.inform(kResRespFormat, new Object[] { response.getType() });

            // HTML responses need the helper's templater before they can render.
            if (response instanceof HTMLResponseXT) {
                ((HTMLResponseXT)response).setTemplater(resourceHelper_.getHTMLTemplater());
            }

            // statusInfo is created first so the later mode, status and message children always
            // have a parent node.
            response.addNode("statusInfo", null);

            FMEServerConnectionMgr cm =
                (FMEServerConnectionMgr)getServletContext().
                    getAttribute("FMEConnectionManager");
            if (cm == null) {
                throw new ServletException(
                    "Failed to get FME Server Session connection manager. " +
                    "Servlet not initialized properly.");
            }

            FMEWebServiceJobRunner jobRunner =
                new FMEWebServiceJobRunner(resourceHelper_, req, cm);
            // Server and web service failures are turned into response content here rather than
            // propagated, so the client always receives a structured reply.
            try {
                jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);

                Map<String,String> datasetPaths = jobRunner.parseHttpQuery(req, kUserPropCategory);

                IFMETransformationRequest request = jobRunner.createTransformationRequest();
                request.setDatasetPaths(FMEWebServiceJobRunner.toJsonString(datasetPaths));

                jobRunner.setOutputTopicNotifications(request, kUserPropCategory, null, null);

                // The mode defaults to sync. For example, opt_servicemode=ASYNC matches async
                // because comparison ignores case, while a value such as batch raises the
                // invalid-mode exception and is reported as a failure.
                String serviceMode = "sync";
                Map<String,String> options = jobRunner.getServiceOptions();
                if (options.containsKey("opt_servicemode")) {
                    serviceMode = options.get("opt_servicemode");
                }

                // An opt_topic option is forwarded to the transformation as the FME_TOPIC
                // published parameter.
                if (options.containsKey("opt_topic")) {
                    request.setPublishedParameter("FME_TOPIC", options.get("opt_topic"));
                }

                // The mode is recorded before the job runs, so it appears even in failure
                // responses.
                response.addChild("statusInfo", "mode", serviceMode);

                if (serviceMode.equalsIgnoreCase("sync")) {
                    runSyncTransform(jobRunner, request, response);
                } else if (serviceMode.equalsIgnoreCase("async")) {
                    runAsyncTransform(jobRunner, request, response);
                } else {
                    throw new FMEWebServiceException(
                        resBundle_.getMessage(kResInvalidServiceMode,
                            new Object[] {serviceMode}));
                }
            } catch (FMEServerException fse) {
                messageLogger_.fatal(fse.getLocalizedMessage());
                // The job runner handles the server exception itself and may write to the servlet
                // response, which the isCommitted check in the finally block accounts for.
                jobRunner.handleServerException(fse, req, resp, response);
            } catch (FMEWebServiceException wse) {
                messageLogger_.fatal(kResServiceFailed,
                        new Object[] { wse.getLocalizedMessage() });
                // Web service failures become a failure status, the exception's message, and an
                // HTTP status taken from the exception's code.
                response.addChild("statusInfo", "status", "failure");
                response.addChild("statusInfo", "message", wse.getLocalizedMessage());
                response.setStatus(wse.getExceptionCode());
            } finally {
                try {
                    // Sending is skipped when the servlet response is already committed, avoiding
                    // a second write. The nested finally disconnects from the server even if
                    // sending throws.
                    if (!resp.isCommitted()) {
                        response.send(resp);
                    }
                } finally {
                    jobRunner.disconnectServer();
                }
            }
            // Reached only when neither sending nor the job threw an exception that the inner
            // catches do not handle.
            messageLogger_.inform(kResRequestCompleted, new Object[] {});

        } catch (ServiceResponseException | IOException e) {
            // Response-writing and I/O errors escape the inner catches and are rethrown wrapped
            // for the container.
            throw new ServletException(e);
        }
    }

    /**
     * Responds to HTTP POST requests by logging a warning and delegating to
     * doGet.
     */

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException {
        // POST requests are logged as a warning and otherwise handled exactly like GET.
        messageLogger_.warn(kResPostRedirect, new Object[] {});
        doGet(req, resp);
    }

    /** Destroys this servlet. */
    @Override
    public void destroy() {
        // Shuts down the shared manager only if init got far enough to register it.
        FMEServerConnectionMgr cm =
            (FMEServerConnectionMgr)getServletContext().
            getAttribute("FMEConnectionManager");
        if (cm != null) {
            cm.shutdown();
        }

        // The logger may be null when init stopped early, so logging is guarded.
        if (messageLogger_ != null) {
            messageLogger_.inform(kResServiceStopped, new Object[] {});
            messageLogger_.warn(kResServiceRemoved, new Object[] {});
        }

        super.destroy();
    }

    /**
     * Run a synchronous transformation for the specified request.
     */
    private void runSyncTransform(
            FMEWebServiceJobRunner jobRunner,
            IFMETransformationRequest request,
            IServiceResponse response)
        throws FMEWebServiceException, FMEServerException,
               ServiceResponseException {

        // The result of transactJob drives everything below. It is added to the response in full
        // only when the job runner's showFMETransResult setting asks for it.
        IFMETransformationResult result = jobRunner.transactJob(request);
        if (jobRunner.showFMETransResult()) {
            response.addNode("fmeTransformationResult", result);
        }

        String serverResponse = result.getFMEServerResponse();
        // A result without a server response counts as a failure and becomes a web service
        // exception, which doGet reports to the client.
        if (serverResponse == null) {
            throw new FMEWebServiceException(
                    resBundle_.getMessage(kResFailGetTransResp,
                    new Object[] { }));
        }

        // The job ID is added before the success check, so it is still sent when the
        // transformation turns out to have failed.
        response.addNode("jobID", result.getID());

        // Success needs both the result's success flag and a SUCCESS job status. Otherwise the
        // result's status message becomes the failure message.
        if (result.getResultSuccess() &&
                result.getJobStatus() == IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS) {
            response.addChild("statusInfo", "status", "success");
        } else {
            throw new FMEWebServiceException(
                resBundle_.getMessage(kResTransformationFail,
                    new Object[] { result.getStatusMessage() }));
        }
    }

    /**
     * Submit an asynchronous transformation job for the specified request.
     */
    private void runAsyncTransform(
            FMEWebServiceJobRunner jobRunner,
            IFMETransformationRequest request,
            IServiceResponse response)
        throws FMEWebServiceException, ServiceResponseException {

        // Async mode reports success once submitJob returns an ID. The job's eventual outcome is
        // not part of this response.
        long jobID = jobRunner.submitJob(request);
        response.addChild("statusInfo", "status", "success");
        response.addNode("jobID", jobID);
    }

}
