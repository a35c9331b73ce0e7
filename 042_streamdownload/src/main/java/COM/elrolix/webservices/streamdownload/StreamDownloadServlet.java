/*
 * Runs a server-side transformation job for each GET, PUT, POST or DELETE request and streams the
 * job's output back as the HTTP body. init loads a properties resource, builds the resource helper
 * (logger, resource bundle, templater) and stores one connection manager in the servlet context,
 * where invoke and destroy look it up by name. invoke connects a per-request job runner, submits a
 * folder-mode request and maps the reported output location into the configured result directory.
 * It then either answers 204 or hands off to sendFile, which picks a file, zips multi-entry
 * folders into a temporary archive, sets headers and copies the bytes.
 */
package COM.elrolix.webservices.streamdownload;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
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
import java.net.URLConnection;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Generic &quot;stream download&quot; web application service. It transforms
 * source dataset and download the transformation result.
 */
public class StreamDownloadServlet extends HttpServlet implements
        IFMEDownloadServiceConstants, IStreamDownloadConstants {
    private static final long serialVersionUID = -8473882373185054213L;

    /**
     * Value of DEFAULT_RESPONSE_FORMAT, passed to createServiceResponse on every request to choose
     * how status and errors are rendered.
     */
    private String defaultRespFormat_;

    /**
     * Value of RESULT_DIR; adjustOutputLocation joins it with the last name segment of the
     * engine's reported output path, so output is read from here rather than from the reported
     * path itself.
     */
    private String resultDir_;

    /**
     * Stays null until the resource helper is set up in init; destroy checks for null, while
     * invoke uses it directly.
     */
    private MessageLogger messageLogger_ = null;

    /**
     * Filled once in init and the only source of configuration values read afterwards.
     */
    private final Properties propertiesFile_ = new Properties();

    private IFMEResourceBundle resBundle_;

    private WebServiceResourceHelper resourceHelper_;

    /**
     * Values of NOTIFY_SYNC_JOB_SUCCESS and NOTIFY_SYNC_JOB_FAILURE, or null when a key is absent;
     * both are handed to setOutputTopicNotifications for every job.
     */
    private String configPropNotifySyncJobSuccess_ = null;
    private String configPropNotifySyncJobFailure_ = null;

    @Override
    public void init(ServletConfig config) {
        // super.init stores the config that getServletContext relies on below; if it fails, init
        // returns without reading any configuration.
        try {
            super.init(config);
        } catch (ServletException e1) {
            return;
        }

        // Read the config properties file
        String propFilePath = config.getInitParameter("propertiesFile");
        ServletContext sc = getServletContext();
        try {
            InputStream is = sc.getResourceAsStream(propFilePath);
            propertiesFile_.load(is);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read properties file "
                    + propFilePath, e);
        }

        // ***** Initialize the config properties *****

        // Set the default response format
        defaultRespFormat_ = propertiesFile_
            .getProperty("DEFAULT_RESPONSE_FORMAT");

        // Set the result dir where the data resides
        resultDir_               = propertiesFile_.getProperty("RESULT_DIR");

        // Needs the already loaded properties; it supplies the logger, resource bundle, locale and
        // HTML templater that every later step uses.
        try {
            resourceHelper_ = new WebServiceResourceHelper(
                propertiesFile_, "fmedatastreaming",
                "FME Stream Download Service");
            resourceHelper_.init();

            // Get the MessageLogger to this service's log file
            messageLogger_ = resourceHelper_.getMessageLogger();

            // Used in localized error messages
            resBundle_ = resourceHelper_.getResourceBundle();
        } catch (FMEWebServiceException e) {
            // On failure the error goes to standard error and init stops here, so no connection
            // manager is stored in the context.
            System.err.println(e.getLocalizedMessage());
            return;
        }

        // We store a connection manager in the servlet context.
        // This will be available application-wide.
        configPropNotifySyncJobSuccess_ =
            propertiesFile_.getProperty("NOTIFY_SYNC_JOB_SUCCESS");
        configPropNotifySyncJobFailure_ =
            propertiesFile_.getProperty("NOTIFY_SYNC_JOB_FAILURE");

        // Pool expiry comes from CONNECTION_POOL_EXPIRY, defaulting to "0" when the key is absent;
        // a non-numeric value makes Long.parseLong throw out of init.
        FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
        connectionMgr.initConnectionPools(
            Long.parseLong(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY", "0")),
            messageLogger_
        );
        // The attribute name "FMEConnectionManager" must match the lookups in invoke and destroy,
        // which share this single instance.
        sc.setAttribute("FMEConnectionManager", connectionMgr);

        messageLogger_.inform(412000, resourceHelper_.getLocale());
        messageLogger_.inform(412002, defaultRespFormat_);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        // RequestMethod.valueOf throws IllegalArgumentException for a name it lacks; constants
        // other than the four listed fall back to HttpServlet's own dispatch.
        switch (RequestMethod.valueOf(req.getMethod().toUpperCase())) {
            case GET:
            case PUT:
            case POST:
            case DELETE:
                invoke(req, resp);
                break;
            default:
                super.service(req, resp);
        }
    }


    /**
     * Builds the service response, runs the job, then either streams the file or sends the service
     * response; the job runner is always disconnected before the method returns.
     */
    private void invoke (HttpServletRequest req, HttpServletResponse resp)
        throws ServletException {
        try {
            messageLogger_.inform(412003, req.getRemoteAddr());
            IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(
                    defaultRespFormat_, req);
            // A null here means no response could be created for the configured format, so every
            // request fails with a ServletException.
            if (response == null) {
                String message = resBundle_.getMessage(412004,
                        defaultRespFormat_);
                messageLogger_.fatal(message);
                throw new ServletException(message);
            }
            messageLogger_.inform(412005, response.getType());
            // HTML responses need the helper's templater before they can render.
            if (response instanceof HTMLResponseXT) {
                ((HTMLResponseXT) response).setTemplater(resourceHelper_
                        .getHTMLTemplater());
            }

            // Add the node that holds the status info
            response.addNode("statusInfo", null);

            // FME Server connection manager
            FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext()
                    .getAttribute("FMEConnectionManager");
            if (cm == null) {
                throw new ServletException(
                        "Failed to get FME Flow Session connection manager. Servlet not initialized properly.");
            }

            // One runner per request holds its server connection; the innermost finally below
            // disconnects it on every path.
            FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(resourceHelper_, req, cm);
            try {
                jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);

                // The parsed dataset paths are later serialized to JSON and placed on the request.
                Map<String, String> datasetPaths = jobRunner.parseHttpQuery(req, "fmedatastreaming_FMEUSERPROPDATA");
                req.setAttribute("name", jobRunner.getWorkspaceName());

                IFMETransformationRequest request = jobRunner.createTransformationRequest();
                List<IFMEDataset> datasets = jobRunner.getDestinationDatasets(
                        jobRunner.getWorkspace(), "fmedatastreaming_FMEUSERPROPDATA", "OUTPUT_WRITER");
                // In folder mode the engine writes into an output folder whose path comes back as
                // the OutputLocation property read below.
                request.setResultMode(IFMETransformationRequest.ResultMode.FOLDER);
                request.setResultDatasets(FMEWebServiceJobRunner.toJsonArray(datasets));
                request.setDatasetPaths(FMEWebServiceJobRunner.toJsonString(datasetPaths));
                jobRunner.setOutputTopicNotifications(
                        request, "fmedatastreaming_FMEUSERPROPDATA", configPropNotifySyncJobSuccess_, configPropNotifySyncJobFailure_);

                IFMETransformationResult result = jobRunner.transactJob(request);
                if (jobRunner.showFMETransResult()) {
                    response.addNode("fmeTransformationResult", result);
                }

                Map<String, String> translationResult = new HashMap<>();
                // Both the success flag and a SUCCESS job status are required; any other outcome
                // throws with the server's status message localized.
                if (result.getResultSuccess() && result.getJobStatus() == IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS) {
                    translationResult.putAll(result.getAllProperties());
                } else {
                    throw new FMETransformationFailureException(
                        resBundle_.getMessage(412006,
                            result.getStatusMessage()));
                }
                // Added after the job's properties, so on a key clash the workspace value wins;
                // ADD_DISPOSITION and MIME_TYPE may come from either map.
                translationResult.putAll(jobRunner.getWorkspaceProperties());

                String numFeatures = translationResult.get("NumFeaturesOutput");
                String engineOutputLocation = translationResult.get("OutputLocation");
                // For example, a reported "/engine/jobs/17/out" with RESULT_DIR "/data/results"
                // becomes "/data/results/out" on a Unix separator.
                String outputLocation = adjustOutputLocation(engineOutputLocation);
                // If there is no output dataset AND no features written out, then send NO_CONTENT HTTP
                // response back to the client
                if (!hasContent(outputLocation) && Integer.parseInt(numFeatures) == 0) {
                    response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                } else {
                    sendFile(resp, outputLocation,
                             translationResult.get("ADD_DISPOSITION"),
                             translationResult.get("MIME_TYPE"));
                }
            } catch (FMEServerException ex) {
                messageLogger_.fatal(ex.getLocalizedMessage());
                jobRunner.handleServerException(ex, req, resp, response);
            } catch (FMEWebServiceException ex) {
                messageLogger_.fatal(412007, ex.getLocalizedMessage());
                jobRunner.handleWebServiceException(ex, req, resp, response);
            } catch (IOException exp) {
                // IOExceptions raised while locating or copying the output become a failure status
                // with a 500 code.
                response.addChild("statusInfo", "status",
                        "failure");
                response.addChild("statusInfo", "message",
                        exp.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } finally {
                try {
                    // Once sendFile has flushed the body the response is committed, so the service
                    // response is skipped; an IllegalStateException from sending is ignored so the
                    // disconnect still runs.
                    if (!resp.isCommitted()) {
                        response.send(resp);
                    }
                } catch (IllegalStateException e) {
                    // Do nothing
                } finally {
                    jobRunner.disconnectServer();
                }
            }
            messageLogger_.inform(412008);
        } catch (ServiceResponseException | IOException e) {
            // Response-building and I/O failures outside the handled cases reach the container
            // wrapped in a ServletException.
            throw new ServletException(e);
        }
    }

    /**
     * True only for an existing directory with at least one entry; a null or empty string, a
     * missing path or a regular file all give false.
     */
    private boolean hasContent(String outputLocation) {
        if (StringUtils.isNotEmpty(outputLocation)) {
            File file = new File(outputLocation);
            if (file.isDirectory()) {
                String[] files = file.list();
                return (files != null && files.length > 0);
            }
        }
        return false;
    }

    private String adjustOutputLocation(String engineOutputLocation) {
        // Only the last name segment is kept, so "/a/b/out" and "C:\a\out" both give "out".
        String outputFileName = FilenameUtils.getName(engineOutputLocation);
        return resultDir_ + File.separator + outputFileName;
    }

    /**
     * Looks at most two levels into the folder: more than one entry returns that folder, a single
     * file returns the file, and a single subfolder is checked the same way one level down.
     */
    private String getOutputDatasetOld(String outputLocation) {
        // A null location is logged as fatal and returns null; a missing path, an empty folder or
        // an unmatched single entry also return null so the caller can try the tree walk.
        if (outputLocation == null) {
            messageLogger_.fatal(412012);
            return null;
        }
        String datasetPath = null;

        File outputDataset = new File(outputLocation);
        if (outputDataset.exists()) {
            if (outputDataset.isDirectory()) {
                // Archive mode, could have more than one datasets or even folders inside.
                // If the size > 1, then return the result folder; Otherwise, scan the folder
                // and find the dataset or container folder.
                File[] fileList = outputDataset.listFiles();
                if (fileList != null && fileList.length > 1) {
                    return outputDataset.getAbsolutePath();
                } else if (fileList != null && fileList.length == 1) {
                    // With "out/data/a.csv" and "out/data/b.csv", the single entry "data" holds
                    // two files, so the path of "data" is returned.
                    File firstItem = fileList[0];
                    if (firstItem.isFile()) {
                        datasetPath = firstItem.getAbsolutePath();
                    } else if (firstItem.isDirectory()) {
                        // Only scan one more level deep.
                        File[] fileListLevel2 = firstItem.listFiles();
                        if (fileListLevel2 != null && fileListLevel2.length > 1) {
                            return firstItem.getAbsolutePath();
                        } else if (fileListLevel2 != null && fileListLevel2.length == 1) {
                            File firstItemLevel2 = fileListLevel2[0];
                            if (firstItemLevel2.isFile()) {
                                datasetPath = firstItemLevel2.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }
        return datasetPath;
    }

    /**
     * Fallback lookup: walks the tree depth first and stops at the first regular file, returning
     * its path, or null when the start is not a directory or holds no files.
     */
    private String getOutputDataset(String outputLocation) throws IOException {
        Path start = Paths.get(outputLocation);
        if (!Files.isDirectory(start)) {
            return null;
        }
        final List<String> files = new ArrayList<>();
        Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) {
                files.add(path.toString());
                // TERMINATE ends the walk right away, so the list holds at most one path; which
                // file comes first follows the file system's listing order.
                return FileVisitResult.TERMINATE;
            }
        });
        return files.isEmpty() ? null: files.get(0);
    }

    private void sendFile(HttpServletResponse resp, String outputLocation, String addDisposition, String resultMimeType)
            throws FMEWebServiceException, IOException {
        // A null or empty location is logged and rejected before any file system access.
        if (outputLocation == null || outputLocation.equals("")) {
            String message = resBundle_
                    .getMessage(412014);
            messageLogger_.fatal(message);
            throw new FMEWebServiceException(message);
        }
        String outputDataset = getOutputDatasetOld(outputLocation);
        if (outputDataset == null) {
            outputDataset = getOutputDataset(outputLocation);
        }

        // Marks that outputDataset names a zip created here, so the final cleanup deletes only
        // that archive and never the engine's output.
        boolean tempFileCreated = false;
        if (outputDataset == null || outputDataset.equals("")) {
            String message = resBundle_
                    .getMessage(412015, outputLocation);
            messageLogger_.fatal(message);
            throw new FMEWebServiceException(message);
        }
        try {
            File outputDatasetFile = new File(outputDataset);
            if (outputDatasetFile.isDirectory()) {
                File[] fileList = outputDatasetFile.listFiles();
                // A folder with more than one entry is zipped into a temporary "Output…zip" and
                // sent in its place; folders with fewer entries are not archived here.
                if (fileList != null && fileList.length > 1) {
                    // we need to archive the dataset here for sending to client
                    messageLogger_.warn(412013);
                    File zipFile = File.createTempFile("Output", ".zip");
                    ZipUtility.zipIt(outputDatasetFile, zipFile);
                    outputDataset = zipFile.getAbsolutePath();
                    tempFileCreated = true;
                }
            }
        } catch (IOException e) {
            // Archiving failures surface with the same localized message as a missing dataset.
            String message = resBundle_.getMessage(412015, outputLocation);
            messageLogger_.fatal(message);
            throw new FMEWebServiceException(message);
        }
        try {
            // ADD_DISPOSITION "true" in any letter case enables the disposition header; absent or
            // any other value disables it.
            boolean isDispositionNeeded = Optional.ofNullable(addDisposition).map(Boolean::parseBoolean).orElse(false);
            // The lambda below needs an effectively final copy, since outputDataset is reassigned.
            String finalOutputDataset = outputDataset;
            // An explicit MIME_TYPE wins; otherwise the type is guessed from the file name,
            // falling back to application/octet-stream.
            String mimeType = Optional.ofNullable(resultMimeType)
                    .orElseGet(() -> probeContentType(finalOutputDataset).orElse("application/octet-stream"));
            // A zip carrying the KML type is renamed to .kmz and sent with the KMZ type, e.g.
            // "/tmp/Output12.zip" becomes "/tmp/Output12.kmz"; replace acts on every ".zip" in the
            // absolute path.
            if ("application/vnd.google-earth.kml+xml".equalsIgnoreCase(mimeType) && outputDataset.endsWith(".zip")) {
                File oldFile = new File(outputDataset);
                String fileName = oldFile.getAbsolutePath();
                fileName = fileName.replace(".zip", ".kmz");
                oldFile.renameTo(new File(fileName));
                outputDataset = fileName;
                mimeType = "application/vnd.google-earth.kmz";
            }
            // Headers must be set before the body is written, because they cannot change once the
            // response is committed.
            FMEDownloadServiceUtility.setResponseFormat(resp, outputDataset, mimeType, isDispositionNeeded);
            messageLogger_.inform(412016, outputDataset);

            FileInputStream input = null;
            try {
                input = new FileInputStream(outputDataset);
                // copyLarge streams in chunks, so file size is not bounded by an int; flushBuffer
                // in the finally commits the response, which is why invoke then skips sending its
                // own response.
                IOUtils.copyLarge(input, resp.getOutputStream());
            } finally {
                IOUtils.closeQuietly(input);
                resp.flushBuffer();
            }
            messageLogger_.inform(412017, outputDataset);
        } finally {
            // Runs after streaming, success or not, and removes the temporary archive, including
            // after its rename to .kmz, since outputDataset follows the rename.
            if (tempFileCreated) {
                File tempFile = new File(outputDataset);
                tempFile.delete();
            }
        }
    }

    /**
     * Guesses from the file extension only; a null guess or any exception yields empty so the
     * caller uses its default type.
     */
    private static Optional<String> probeContentType(String outputDataset) {
        try {
            return Optional.ofNullable(URLConnection.guessContentTypeFromName(outputDataset));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Shut down the connection pools in cleanly shutting down the service.
     */
    @Override
    public void destroy() {
        // Same context attribute that init set; it is null if init stopped before storing it.
        FMEServerConnectionMgr cm = (FMEServerConnectionMgr) getServletContext()
            .getAttribute("FMEConnectionManager");
        if (cm != null) {
            cm.shutdown();
        }

        // The logger is null when init failed before the resource helper was ready.
        if (messageLogger_ != null) {
            messageLogger_.inform(412010);
            messageLogger_.warn(412011);
        }

        super.destroy();
    }
}
