/*
 * Serves data download requests by turning the HTTP query into an FME transformation request,
 * running it in sync, async or schedule mode, and sending back a status document in the configured
 * default format. The shared ApplicationContext, fetched in init, supplies the logger, message
 * bundle, templater and notification topics. The connection manager comes from a servlet-context
 * attribute that ApplicationContext sets at startup. In doGet the job runner connects, parses the
 * query and builds the request before a mode-specific helper runs. The response is sent and the
 * server session closed in finally blocks whatever the outcome, and POST takes the same path after
 * a warning.
 */
package COM.elrolix.webservices.filedownload;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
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
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements both constant interfaces so message IDs and the user property category are used
 * unqualified.
 */
public class FileDownloadServlet
    extends HttpServlet
    implements IFMEDownloadServiceConstants,
               IFileDownloadConstants {
   private static final long serialVersionUID = -8026112249425986502L;
   /**
    * Looked up once in init; if the listener failed to create the context, getSingleton throws
    * IllegalStateException and init fails with it.
    */
   private ApplicationContext appctx_;
   
   @Override public void init() throws ServletException {
      // get the application context created by ContextListener 
      appctx_ = ApplicationContext.getSingleton(getServletContext());
   }
   
   @Override
   public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      try {
         appctx_.messageLogger_.inform(kResRequestReceived, new Object[] { req.getRemoteAddr() });
         // create the response document generator
         IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(appctx_.defaultRespFormat_, req);
         // A null generator means the configured default format is not recognised; this is logged
         // as fatal and ends the request before any server connection is made.
         if(response == null) {
            String message = appctx_.resBundle_.getMessage(kResInvalidDefRespFormat, new Object[] { appctx_.defaultRespFormat_ });
            appctx_.messageLogger_.fatal(message);
            throw new ServletException(message);
         } else {
            appctx_.messageLogger_.inform(kResRespFormat, new Object[] { response.getType() });
         }
         // Only the HTML response type is given the templater from the resource helper.
         if(response instanceof HTMLResponseXT) {
            ((HTMLResponseXT) response).setTemplater(appctx_.resourceHelper_.getHTMLTemplater());
         }
         // Created up front so the later addChild calls for mode and status have a parent node.
         response.addNode("statusInfo", null);
         // Set by the ApplicationContext constructor; null here means that context creation failed
         // or never ran.
         FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext().getAttribute("FMEConnectionManager");
         if(cm == null) {
            throw new ServletException("Failed to get FME Server Session connection manager. Servlet not initialized properly.");
         }
         FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(appctx_.resourceHelper_, req, cm);
         // Stays sync when the query carries no opt_servicemode option.
         String serviceMode = "sync";
         try {
            // Every mode needs a core session; schedule mode opens a scheduler session as well,
            // further down.
            jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
            jobRunner.parseHttpQuery(req, kUserPropCategory);
            Map<String, String> options = jobRunner.getServiceOptions();
            if(options.containsKey("opt_servicemode")) {
               serviceMode = options.get("opt_servicemode");
            }
            // The mode is recorded as given, before it is checked, so an unrecognised value still
            // shows up in the status.
            response.addChild("statusInfo", "mode", serviceMode);
            IFMETransformationRequest request = jobRunner.createTransformationRequest();
            //
            // get the resource path prefix to construct the Url to the result dataset.
            //
            String urlPrefix = getDownloadURLPrefix(req);
            // Destination datasets are read from the workspace under the OUTPUT_WRITER key of the
            // user property category.
            List<IFMEDataset> destinationDatasets = jobRunner.getDestinationDatasets(jobRunner.getWorkspace(),
                kUserPropCategory, "OUTPUT_WRITER");
            // Results are packaged as a zip, and the URL prefix is also passed to the request as
            // the urlPrefix NM directive.
            request.setResultMode(IFMETransformationRequest.ResultMode.ZIP);
            request.setResultDatasets(destinationDatasets);
            request.setNMDirective( "urlPrefix", urlPrefix );
            // run job according to its mode
            if(serviceMode.equalsIgnoreCase("sync")) {
               // set the topic notifications for sync
               jobRunner.setOutputTopicNotifications(request, kUserPropCategory, appctx_.configPropNotifySyncJobSuccess_, appctx_.configPropNotifySyncJobFailure_ );
               // Sync runs use the sync notification topics; async and schedule runs both use the
               // async ones.
               runSyncTransform(jobRunner, request, response, urlPrefix);
            } else if(serviceMode.equalsIgnoreCase("async")) {
               // set the topic notifications for async job
               jobRunner.setOutputTopicNotifications(request, kUserPropCategory, appctx_.configPropNotifyAsyncJobSuccess_, appctx_.configPropNotifyAsyncJobFailure_ );
               runAsyncTransform(jobRunner, request, response, urlPrefix);
            } else if(serviceMode.equals("schedule")) {
               // set the topic notifications for async job
               jobRunner.setOutputTopicNotifications(request, kUserPropCategory, appctx_.configPropNotifyAsyncJobSuccess_, appctx_.configPropNotifyAsyncJobFailure_ );
               // Scheduling needs a second, scheduler session on top of the core one opened above.
               jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.SCHEDULER);
               runScheduledTransform(jobRunner, request, response, urlPrefix);
            } else {
               // Reached for any other value, including schedule written in another case, since
               // only sync and async are compared ignoring case.
               throw new FMEWebServiceException(appctx_.resBundle_.getMessage(kResInvalidServiceMode, new Object[] { serviceMode }));
            }
         } catch(FMEServerException ex) {
            // Server and service errors are logged and turned into an error response by the job
            // runner; any other exception leaves doGet after the finally blocks run.
            appctx_.messageLogger_.fatal(ex.getLocalizedMessage());
            jobRunner.handleServerException(ex, req, resp, response);
         } catch(FMEWebServiceException ex) {
            appctx_.messageLogger_.fatal(kResServiceFailed, new Object[] { ex.getLocalizedMessage() });
            // handle failure.
            jobRunner.handleWebServiceException(ex, req, resp, response);
         } finally {
            // send the assembled response
            try {
               // If a handler has already committed the response, the assembled document is not
               // sent a second time.
               if(!resp.isCommitted()) {
                  response.send(resp);
               }
            } finally {
               // disconnect from server
               jobRunner.disconnectServer();
            }
         }
         // Logged only when no exception escaped the block above.
         appctx_.messageLogger_.inform(kResRequestCompleted, new Object[0]);
      } catch(ServiceResponseException e) {
         // Failures while building or sending the response document surface as ServletException.
         throw new ServletException(e);
      }
   }
   
   @Override public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      // POST is logged with a warning and then handled exactly as GET.
      appctx_.messageLogger_.warn(kResPostRedirect, new Object[0]);
      doGet(req, resp);
   }
   
   @Override
   public void destroy() {
      // Shuts down the shared connection pools created by ApplicationContext when the servlet is
      // taken out of service.
      FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext().getAttribute("FMEConnectionManager");
      if(cm != null) {
         cm.shutdown();
      }
      if(appctx_.messageLogger_ != null) {
         appctx_.messageLogger_.inform(kResServiceStopped, new Object[0]);
         appctx_.messageLogger_.warn(kResServiceRemoved, new Object[0]);
      }
      super.destroy();
   }
   
   /**
    * Blocks on transactJob until the job ends, then adds the job ID and, on success, a download
    * URL. Success needs both the result flag and a SUCCESS job status; any other outcome throws
    * FMETransformationFailureException carrying the server's status message.
    */
   private void runSyncTransform(FMEWebServiceJobRunner jobRunner, IFMETransformationRequest request, IServiceResponse response, String urlPrefix)
      throws FMEWebServiceException, FMEServerException, ServiceResponseException {
      // run the job
      IFMETransformationResult result = jobRunner.transactJob(request);
      // add result to the output
      if(jobRunner.showFMETransResult()) {
         response.addNode("fmeTransformationResult", result);
      }
      response.addNode("jobID", result.getID());
      if(result.getResultSuccess() && (result.getJobStatus() == IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS)) {
         // set the status to success.
         response.addChild("statusInfo", "status", "success");
         String numFeatures = (String) result.getAllProperties().get("NumFeaturesOutput");
         // A URL is added only when at least one feature was written; a count of "0" leaves a
         // success status with no url node.
         if(Integer.parseInt(numFeatures) > 0 ) {
            // The download link is built from the result properties and the scheme, host and port
            // prefix.
            String downloadURL = FMEDownloadServiceUtility.createDownloadDataset(result.getAllProperties(), urlPrefix );
            response.addNode("url", downloadURL);
         }
      } else {
         throw new FMETransformationFailureException(appctx_.resBundle_.getMessage(kResTransformationFail, new Object[] { result.getStatusMessage() }));
      }
   }
   
   /**
    * Submits the job without waiting and adds only its job ID. A non-empty opt_requesteremail
    * option sets email_to to that address, attaches the log when ATTACH_TRANSFORMATION_LOG is
    * true, and echoes the address in the response.
    */
   private void runAsyncTransform(FMEWebServiceJobRunner jobRunner, IFMETransformationRequest request, IServiceResponse response, String urlPrefix)
      throws FMEWebServiceException, FMEServerException, ServiceResponseException {
      if(jobRunner.getServiceOptions().containsKey("opt_requesteremail")) {
         String requesterEmail = (String) jobRunner.getServiceOptions().get("opt_requesteremail");
         if(requesterEmail != null && requesterEmail.length() > 0) {
            request.setNMDirective("email_to", requesterEmail);
            if(appctx_.attachLogFile_) {
               request.setNMDirective("email_attachment", "{logFullPath}");
            }
            request.setTMDirective("requesterEmail", requesterEmail);
            response.addNode("email", requesterEmail);
         }
      }
      // The returned ID is the only handle on the job that the caller gets in this mode.
      long jobID = jobRunner.submitJob(request);
      // set the output response
      response.addChild("statusInfo", "status", "success");
      response.addNode("jobID", jobID);
   }
   
   /**
    * Applies the same email handling as the async path, then registers a task built from the
    * request with a trigger. Both come from a helper given both sessions, the query parameters and
    * the resource bundle. No job ID is added, because the task is only scheduled here.
    */
   private void runScheduledTransform(FMEWebServiceJobRunner jobRunner, IFMETransformationRequest request, IServiceResponse response, String urlPrefix)
      throws FMEWebServiceException, FMEServerException, ServiceResponseException {
      // look for requester email address and update the transformation request
      if(jobRunner.getServiceOptions().containsKey("opt_requesteremail")) {
         String requesterEmail = (String) jobRunner.getServiceOptions().get("opt_requesteremail");
         if(requesterEmail != null && requesterEmail.length() > 0) {
            request.setNMDirective("email_to", requesterEmail);
            if(appctx_.attachLogFile_) {
               request.setNMDirective("email_attachment", "{logFullPath}");
            }
            request.setTMDirective("requesterEmail", requesterEmail);
            response.addNode("email", requesterEmail);
         }
      }
      // create schedule manager
      WebServiceScheduler scheduler = new WebServiceScheduler(jobRunner.getServerSession(), jobRunner.getSchedulerSession(), jobRunner.getQueryParams(), jobRunner.getResourceBundle());
      IFMEScheduleManager smanager = scheduler.getScheduleManager();
      smanager.scheduleTask(scheduler.createTaskConfig(request), scheduler.createTrigger());
      // set the output response
      response.addChild("statusInfo", "status", "success");
   }
   
   /***
    * Gets the protocol, server name and port used to construct a file download url.
    * @param request - the servlet request.
    * @return url prefix used to construct URL's.
    */
   private String getDownloadURLPrefix(HttpServletRequest request)
   {
      String requestURL = request.getRequestURL().toString();
      String urlProtocol = requestURL.substring(0, requestURL.indexOf(':'));
      String serverName = request.getServerName();
      int serverPort = request.getServerPort();
      StringBuilder urlBuilder = new StringBuilder();
      urlBuilder.append(urlProtocol);
      urlBuilder.append("://");  
      urlBuilder.append(serverName);
      if( serverPort != 80)
      {
         urlBuilder.append(":");  
         urlBuilder.append(serverPort);
      }
       return urlBuilder.toString();
   }
}
