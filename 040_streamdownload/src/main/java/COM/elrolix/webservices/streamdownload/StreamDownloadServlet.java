package COM.elrolix.webservices.streamdownload;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.ioutil.ZipUtility;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.genericdownload.FMEWebServiceJobRunner;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMETransformationFailureException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * The Servlet is used to process HTTP Requests and build the response.
 * </p>
 * 
 */
public class StreamDownloadServlet extends HttpServlet implements IFMEDownloadServiceConstants, IStreamDownloadConstants {

    private static final long  serialVersionUID              = -8473882373185054213L;

    private String             defaultRespFormat_;

    protected MessageLogger    messageLogger_                = null;

    private Properties         propertiesFile_               = new Properties();

    private IFMEResourceBundle resBundle_;

    private WebServiceResourceHelper resourceHelper_;

    /*
     * Job Notification properties.
     */
    private String             configPropNotifySyncJobSuccess_ = null;
    private String             configPropNotifySyncJobFailure_ = null;

    /**
     * Initializes the servlet
     */
    @Override
    public void init(ServletConfig config) {

        try {
            super.init(config);
        } catch (ServletException e1) {
            // Each failed step returns before the connection manager is stored. invoke detects
            // this when the context attribute is missing, and destroy null-checks for the same
            // reason.
            return;
        }

        String propFilePath = config.getInitParameter("propertiesFile");

        ServletContext servletContext = getServletContext();

        try {
            // Loaded as a web application resource, so the path in the propertiesFile init
            // parameter is resolved inside the servlet context.
            InputStream inputStream = servletContext.getResourceAsStream(propFilePath);
            propertiesFile_.load(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read properties file "
                    + propFilePath, e);
        }

        defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT");

        try {
            resourceHelper_ = new WebServiceResourceHelper(propertiesFile_,
                    "fmedatastreaming",
                    "FME Stream Download Service");

            resourceHelper_.init();
            messageLogger_ = resourceHelper_.getMessageLogger();
            resBundle_ = resourceHelper_.getResourceBundle();
        } catch (FMEWebServiceException e) {
            System.err.println(e.getLocalizedMessage());
            return;
        }

        /*
         * Job notification topics, read from the servlet properties file.
         */
        configPropNotifySyncJobSuccess_ = propertiesFile_.getProperty("NOTIFY_SYNC_JOB_SUCCESS");
        configPropNotifySyncJobFailure_ = propertiesFile_.getProperty("NOTIFY_SYNC_JOB_FAILURE");

        // initialize the Session Connection pools
        FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
        // An absent CONNECTION_POOL_EXPIRY gives 0. A non-numeric value throws
        // NumberFormatException out of init.
        connectionMgr.initConnectionPools(Long.valueOf(propertiesFile_.getProperty(
                "CONNECTION_POOL_EXPIRY", "0")), messageLogger_);

        // set the Session Connection Manager into the servlet context.
        servletContext.setAttribute("FMEConnectionManager", connectionMgr);

        // Only reached once every earlier step succeeded, so messageLogger_ is set here.
        messageLogger_.inform(412000, new Object[] {
                resourceHelper_.getLocale()
        });
        messageLogger_.inform(412002, new Object[] {
                defaultRespFormat_
        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        /*
         * Handle all the HTTP method requests GET | PUT | POST | DELETE by the
         * same method
         */

        switch (RequestMethod.valueOf(req.getMethod().toUpperCase())) {
            // These four methods share one handler, so workspaces tell them apart through
            // FME_SERVER_REQUEST_METHOD.
            case GET:
            case PUT:
            case POST:
            case DELETE:
                invoke(req, resp);
                break;
            default:
                /*
                 * Handle other HTTP method requests
                 */
                super.service(req, resp);
                break;
        }
    }

    /**
     * Here the request gets processed.
     * 
     * @param req
     *        - HttpServletRequest
     * @param resp
     *        - HttpServletResponse
     * @throws ServletException
     */
    private void invoke(HttpServletRequest req, HttpServletResponse resp) throws ServletException {

        try {
            /*
             * Write webservice status information
             */
            messageLogger_.inform(412003, new Object[] {
                req.getRemoteAddr()
            });

            /*
             * Using the request determine the response format, and create the
             * response accordingly
             */
            IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(defaultRespFormat_, req);
            // Null means neither the request nor DEFAULT_RESPONSE_FORMAT gave a usable format.
            // This is fatal for the request.
            if (response == null) {
                String message = resBundle_.getMessage(412004, new Object[] {
                        defaultRespFormat_
                });

                messageLogger_.fatal(message);

                throw new ServletException(message);
            }

            messageLogger_.inform(412005, new Object[] {
                response.getType()
            });

            /*
             * For HTML format creates the templater
             */
            if (response instanceof HTMLResponseXT)
                ((HTMLResponseXT) response).setTemplater(resourceHelper_.getHTMLTemplater());

            // Created before the job runs so the IOException handler below can add its status and
            // message children to it.
            response.addNode("statusInfo", null);

            FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext().getAttribute("FMEConnectionManager");

            // Null means init returned before storing the manager.
            if (cm == null) {
                throw new ServletException("Failed to get FME Server Session connection manager. Servlet not initialized properly.");
            }

            FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(resourceHelper_, req, cm);

            /*
             * Begin actual processing
             */
            try {

                /*
                 * Connect to the FME Server and create a session
                 */

                /*
                 * Validate the request query parameter and initialize the
                 * transformation object
                 */
                jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);

                // The user property data key must match the one passed to
                // overrideDestinationDatasets and setOutputTopicNotifications below.
                jobRunner.parseHttpQuery(req, "fmedatastreaming_FMEUSERPROPDATA");

                /*
                 * Workspace name taken from the parsed query.
                 */
                String workspaceName = jobRunner.getWorkspaceName();

                /*
                 * Set in a request attribute for later use by log messages.
                 */
                req.setAttribute("name", workspaceName);

                /*
                 * Processing the input parameters
                 */

                /*
                 * Create the transformation object and set the input dir,
                 * workspace and user properties to the created
                 * IFMETransformation object.
                 */
                IFMETransformationRequest request = jobRunner.createTransformationRequest();

                /*
                 * Pass the HTTP request method to the workspace as a published
                 * parameter.
                 */
                request.setPublishedParameter("FME_SERVER_REQUEST_METHOD", req.getMethod().toUpperCase());

                /*
                 * Override a destination dataset if user parameters are
                 * supplied.
                 */
                jobRunner.overrideDestinationDatasets(request, "fmedatastreaming_FMEUSERPROPDATA",
                        "OUTPUT_WRITER");

                /*
                 * Ensures that the Job Subscription infrastructure is properly
                 * initialized and add the job notification
                 */
                jobRunner.setOutputTopicNotifications(request, "fmedatastreaming_FMEUSERPROPDATA",
                        configPropNotifySyncJobSuccess_, configPropNotifySyncJobFailure_);

                /*
                 * Send the request to the FME Server for transformation i.e.
                 * job. Process the job status
                 */

                IFMETransformationResult result = jobRunner.transactJob(request);

                // The raw transformation result is added to the status document only when the job
                // runner asks for it.
                if (jobRunner.showFMETransResult()) {
                    response.addNode("fmeTransformationResult", result);
                }

                /*
                 * Process the HTTP Response
                 */
                HashMap<String, String> translationResult = new HashMap<String, String>();

                // Both flags must agree. A result marked successful with any job status other than
                // SUCCESS is still reported as a failure.
                if (!result.getResultSuccess()
                        || result.getJobStatus() != IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS) {
                    throw new FMETransformationFailureException(resBundle_.getMessage(
                            412006, new Object[] {
                                result.getStatusMessage()
                            }));
                }

                /*
                 * Get the mappings of output dataset names to output datasets
                 * Put all the properties found in the Translation Result and
                 * Translation Info XML into the Property collection object
                 */
                translationResult.putAll(result.getAllProperties());
                // Put second, so a workspace property replaces a result property with the same
                // key.
                translationResult.putAll(jobRunner.getWorkspaceProperties());

                /*
                 * Set status code as 204 no content, if NumFeaturesOutput is
                 * equal to zero
                 */
                String numFeatures = translationResult.get("NumFeaturesOutput");
                // Only reached when the job succeeded. A zero count produces a 204 with no body.
                // Any other count streams the output file to the client.
                if (Integer.parseInt(numFeatures) == 0) {
                    response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                } else {
                    sendFile(resp, translationResult);
                }

            } catch (FMEServerException ex) {
                messageLogger_.fatal(ex.getLocalizedMessage());
                jobRunner.handleServerException(ex, req, resp, response);

            } catch (FMEWebServiceException ex) {
                messageLogger_.fatal(412007, new Object[] {
                    ex.getLocalizedMessage()
                });
                jobRunner.handleWebServiceException(ex, req, resp, response);

            } catch (IOException exp) {
                // Covers I/O failures while zipping or streaming. If streaming had already
                // committed the response, this status document is not sent.
                response.addChild("statusInfo", "status", "failure");
                response.addChild("statusInfo", "message", exp.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } finally {
                try {
                    // sendFile flushes the buffer, which commits the response. Sending the status
                    // document after that would write into a body already streamed, so it is
                    // skipped. It is still sent for 204 and for every error path that did not
                    // commit.
                    if (!resp.isCommitted()) {
                        response.send(resp);
                    }
                } catch (IllegalStateException exp) {
                    // catch silently
                } finally {
                    // Runs whether the job succeeded or threw, so the server session is always
                    // handed back.
                    jobRunner.disconnectServer();
                }
            }

            messageLogger_.inform(412008, new Object[] {});
        } catch (ServiceResponseException e) {
            throw new ServletException(e);
        } catch (IOException e) {
            throw new ServletException(e);
        }
    }

    /**
     * Extract out the main output dataset from the results.
     * 
     * You can control the format of your HTTP response by tweaking your FME
     * workspace. This would include:
     * 
     * <ol>
     * <li>Setting the mimetype (Header Override)</li>
     * <li>Providing a zip file (single file geometry writer, multiple dataset
     * types being exported)</li>
     * <li>Single FME Dataset (FME Geometry writer, Tables)</li>
     * <li>Single Non-FME Dataset - single shape, dgn, kml etc</li>
     * </ol>
     * 
     * @param outputLocation
     *        The output location reported by FME for the transformation.
     * @return the path of the main output dataset, or null if none was found
     */
    private String getOutputDataset(String outputLocation) {

        /**
         * There is no output location provided by FME being given to this
         * Servlet, so just log and bug out.
         */
        if (outputLocation == null) {
            messageLogger_.fatal(412012, new Object[] {});
            return null;
        }

        /**
         * The dataset is represented as a File. The File must exist but it
         * could be a single output file (Geometry) or a directory (x2)
         */
        String datasetPath = null;
        File outputDataset = new File(outputLocation);
        // Only a directory is searched, at most two levels deep. A directory with 3 entries
        // returns itself. One file inside returns that file. One subdirectory holding a single
        // file returns that file. An empty directory, a single subdirectory that is empty, or an
        // output location that is a plain file all give null.
        if (outputDataset.exists() && outputDataset.isDirectory()) {
            File[] fileList = outputDataset.listFiles();
            // listFiles returns null on an I/O error, which is treated like an empty directory.
            if (fileList != null && fileList.length > 1) {
                /*
                 * We have a collection and will simply return the main
                 * directory.
                 */
                return outputDataset.getAbsolutePath();
            } else if (fileList != null && fileList.length == 1) {
                /*
                 * A single dataset of some sort
                 */
                File firstItem = (File) fileList[0];
                if (firstItem.isFile()) {
                    /*
                     * A single dataset file.
                     */
                    datasetPath = firstItem.getAbsolutePath();
                } else if (firstItem.isDirectory()) {
                    /*
                     * The output could be a FM dataset directory or a fusion
                     * dgn with N spb subdirectories. This means we have an
                     * output directory that requires us to traverse yet another
                     * level.
                     */
                    File[] fileListLevel2 = firstItem.listFiles();

                    if (fileListLevel2 != null && fileListLevel2.length > 1) {
                        /*
                         * We have a collection and will simply return the main
                         * directory.
                         */
                        return firstItem.getAbsolutePath();
                    } else if (fileListLevel2 != null && fileListLevel2.length == 1) {
                        /*
                         * A single dataset of some sort
                         */
                        File firstItemLevel2 = (File) fileListLevel2[0];
                        if (firstItemLevel2.isFile()) {
                            /*
                             * A single dataset file.
                             */
                            datasetPath = firstItemLevel2.getAbsolutePath();
                        }
                    }
                }
            }
        }

        return datasetPath;
    }

    /**
     * Send the output file to the web service client.
     * 
     * @param resp
     *        - HttpServletResponse
     * @param fmeResponse
     *        - properties of the transformation result
     * @throws ServletException
     * @throws FMEWebServiceException
     * @throws IOException
     */
    private void sendFile(HttpServletResponse resp, Map<String, String> fmeResponse) throws ServletException,
            FMEWebServiceException, IOException {

        // Missing and empty are treated alike, and both end the request through
        // FMEWebServiceException.
        String outputLocation = fmeResponse.get("OutputLocation");

        if (outputLocation == null || outputLocation.equals("")) {

            /*
             * This is odd... no output location has been provided by FME Server
             * thus we cant do anything but bug out.
             */
            String message = resBundle_.getMessage(412014,
                    new Object[] {});
            messageLogger_.fatal(message);
            throw new FMEWebServiceException(message);
        }

        /*
         * Get the out put dataset and if all is good then process the file for
         * output
         */
        String outputDataset = getOutputDataset(outputLocation);
        boolean tempFileCreated = false;

        // The empty-string check guards against a location that resolves to nothing usable. Both
        // this and the missing-location case end the request through the web service exception
        // handler.
        if (outputDataset == null || outputDataset.equals("")) {

            /*
             * This is odd... no output dataset has been provided by FME Server
             * thus we cant do anything but bug out.
             */
            String message = resBundle_.getMessage(412015,
                    new Object[] {
                        outputLocation
                    });
            messageLogger_.fatal(message);
            throw new FMEWebServiceException(message);
        }

        /*
         * Check to see if we have to zip the file.
         * 
         * If the output dataset is a directory holding several items, zip it
         * to return something to the HTTP client.
         */
        try {
            File outputDatasetFile = new File(outputDataset);
            if (outputDatasetFile.isDirectory()) {
                File[] fileList = outputDatasetFile.listFiles();
                // getOutputDataset only returns a directory when it holds more than one entry, so
                // every directory reaching here is zipped into a temp file.
                if (fileList != null && fileList.length > 1) {
                    /*
                     * Collect the items in the collection and zip the
                     * output to the client.
                     */
                    messageLogger_.warn(412013, new Object[] {});

                    /*
                     * Zip it up....
                     */
                    File zipFile = File.createTempFile("Output", ".zip");
                    ZipUtility.zipIt(outputDatasetFile, zipFile);
                    outputDataset = zipFile.getAbsolutePath();
                    // Marks the file as ours to delete. Original workspace output is never deleted
                    // here.
                    tempFileCreated = true;
                }
            }
        } catch (IOException ex) {
            // A zip failure is reported with the same message as a missing dataset.
            String message = resBundle_.getMessage(412015,
                    new Object[] {
                        outputLocation
                    });
            messageLogger_.fatal(message);
            throw new FMEWebServiceException(message);
        }

        try {

            boolean isDispositionNeeded = true;
            if (fmeResponse.get("ADD_DISPOSITION") != null) {

                // An absent key keeps the default of true. Any value other than "true", ignoring
                // case, gives false.
                isDispositionNeeded = Boolean.parseBoolean(fmeResponse.get("ADD_DISPOSITION"));
            }

            String mimeType = fmeResponse.get("MIME_TYPE");
            // The literal is on the left, so a missing MIME_TYPE gives false rather than throwing.
            if ("application/vnd.google-earth.kml+xml".equalsIgnoreCase(mimeType)
                    && outputDataset.endsWith(".zip")) {
                /*
                 * If the user overriden the mimetype, and the mimetype was
                 * google kml, we rename the zip to .kmz
                 */
                File oldFile = new File(outputDataset);

                String fileName = oldFile.getAbsolutePath();
                fileName = fileName.replace(".zip", ".kmz");
                oldFile.renameTo(new File(fileName));

                // The renamed path is kept so the finally block below deletes the .kmz and not the
                // old .zip name.
                outputDataset = fileName;

                mimeType = "application/vnd.google-earth.kmz";

            }

            // Headers must be set before anything is written to the output stream.
            FMEDownloadServiceUtility.setResponseFormat(resp, outputDataset, mimeType, isDispositionNeeded);

            messageLogger_.inform(412016, new Object[] {
                outputDataset
            });

            /*
             * Write the output file to the HTTP response stream.
             */
            FileInputStream input = null;
            try {

                input = new FileInputStream(outputDataset);
                // copyLarge streams in chunks, so output larger than 2 GB is not limited by an int
                // byte count.
                IOUtils.copyLarge(input, resp.getOutputStream());

            } finally {

                IOUtils.closeQuietly(input);
                // Flushing commits the response. invoke relies on this to skip sending its own
                // status document.
                resp.flushBuffer();
            }

            messageLogger_.inform(412017, new Object[] {
                outputDataset
            });

        } finally {

            // Runs even when streaming fails, so the zip, or the .kmz it was renamed to, does not
            // stay in the temp directory.
            if (tempFileCreated) {

                /*
                 * Delete out the temp file if needed.
                 */
                File tempFile = new File(outputDataset);
                tempFile.delete();
            }

        }

    }

    /**
     * Shuts down the connection pools and logs that the service stopped.
     */
    @Override
    public void destroy() {

        // shutdown the current Session connection pools.
        FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext().getAttribute("FMEConnectionManager");

        // Null when init returned early, so there is no pool to shut down.
        if (cm != null) {
            cm.shutdown();
        }

        // Null when init failed before the resource helper was set up.
        if (messageLogger_ != null) {
            messageLogger_.inform(412010, new Object[] {});
            messageLogger_.warn(412011, new Object[] {});
        }

        super.destroy();

    }

}
