/*
 * Runs a server transformation job for each GET, PUT, POST or DELETE request and streams the job's
 * output file back as the HTTP body. init loads the properties named by the "propertiesFile" init
 * parameter, builds the resource helper, logger and message bundle, and stores a connection
 * manager in the servlet context. invoke fetches that manager, runs the job through
 * FMEWebServiceJobRunner and then either answers 204 or calls sendFile. sendFile resolves the
 * output location to one file, zipping a multi-item folder into a temporary archive first. destroy
 * shuts the manager down, so requests rely on init having completed.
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

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/*
 * Performs stream download from FME Server
 */
public class StreamDownloadServlet extends HttpServlet
		implements IFMEDownloadServiceConstants, IStreamDownloadConstants {
	private static final long serialVersionUID = -8473882373185054213L;

	/**
	 * Taken from DEFAULT_RESPONSE_FORMAT; used to build the service response for each request and
	 * is null when the property is absent.
	 */
	private String defaultRespFormat_;

	// Required & wrapped for convenience
	private MessageLogger messageLogger_ = null;
	/**
	 * Filled once in init and read for every configuration value used here.
	 */
	private final Properties propertiesFile_ = new Properties();
	private IFMEResourceBundle resBundle_;

	/**
	 * Supplies the logger, message bundle, locale and HTML templater.
	 */
	private WebServiceResourceHelper resourceHelper_;
	
	/**
	 * Passed unchanged to setOutputTopicNotifications; stays null when NOTIFY_SYNC_JOB_SUCCESS is
	 * not configured.
	 */
	private String configPropNotifySyncJobSuccess_ = null; 
	private String configPropNotifySyncJobFailure_ = null;
	

	public void init(final ServletConfig config) {
		try {
			super.init(config);
		} catch (final ServletException e1) {
			// On failure init returns silently and leaves every field at its initial value.
			return;
		}

		final String propFilePath = config.getInitParameter("propertiesFile");
		final ServletContext sc = this.getServletContext();

		try {
			// A path with no matching resource yields a null stream, which load rejects with a
			// NullPointerException rather than the IOException caught below.
			final InputStream is = sc.getResourceAsStream(propFilePath);
			this.propertiesFile_.load(is);
		} catch (final IOException e) {
			throw new IllegalStateException("Unable to read properties file "
					+ propFilePath, e);
		}

		this.defaultRespFormat_ = this.propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT");

		try {
			this.resourceHelper_ = new WebServiceResourceHelper(this.propertiesFile_,
					"fmedatastreaming", "FME Stream Download Service");
			// init must run before the logger and bundle are read from the helper.
			this.resourceHelper_.init();

			this.messageLogger_ = this.resourceHelper_.getMessageLogger();
			this.resBundle_ = this.resourceHelper_.getResourceBundle();
		} catch (final FMEWebServiceException e) {
			System.err.println(e.getLocalizedMessage());
			// Returning here skips the notification properties and the connection manager, so
			// invoke later finds no manager in the context.
			return;
		}

		this.configPropNotifySyncJobSuccess_ = this.propertiesFile_.getProperty("NOTIFY_SYNC_JOB_SUCCESS");
		this.configPropNotifySyncJobFailure_ = this.propertiesFile_.getProperty("NOTIFY_SYNC_JOB_FAILURE");

		final FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
		// CONNECTION_POOL_EXPIRY defaults to "0"; a non-numeric value makes parseLong throw out of
		// init.
		connectionMgr.initConnectionPools(Long.parseLong(this.propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY", "0")),
				this.messageLogger_);
		// Shared through the servlet context under "FMEConnectionManager" so invoke and destroy
		// can look it up.
		sc.setAttribute("FMEConnectionManager", connectionMgr);

		this.messageLogger_.inform(412000,
				new Object[] { this.resourceHelper_.getLocale() });

		this.messageLogger_.inform(412002, new Object[] { this.defaultRespFormat_ });
	}

	protected void service(final HttpServletRequest req, final HttpServletResponse resp)
			throws ServletException, IOException {
		// The method name is uppercased before the enum lookup; these four go to invoke and every
		// other constant goes to the standard HttpServlet dispatch.
		switch (RequestMethod.valueOf(req.getMethod().toUpperCase())) {
		case GET:
		case PUT:
		case POST:
		case DELETE:
			this.invoke(req, resp);
			break;
		default:
			super.service(req, resp);
			break;
		}
	}

	/**
	 * Builds a service response, runs the job and then either streams the output file or sends the
	 * service response; ServiceResponseException and IOException leave as ServletException.
	 */
	private void invoke(final HttpServletRequest req, final HttpServletResponse resp)
			throws ServletException {
		try {
			// log the transaction
			this.messageLogger_.inform(412003, new Object[] { req.getRemoteAddr() });

			// create response object
			final IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(
					this.defaultRespFormat_, req);
			// A null response means the configured default format could not be turned into a
			// response writer.
			if (response == null) {
				final String message = this.resBundle_.getMessage(412004,
						new Object[] { this.defaultRespFormat_ });

				this.messageLogger_.fatal(message);
				throw new ServletException(message);
			}
			this.messageLogger_.inform(412005, new Object[] { response.getType() });

			// set the templater in response
			if (response instanceof HTMLResponseXT) {
				((HTMLResponseXT) response).setTemplater(this.resourceHelper_.getHTMLTemplater());
			}

			// create status info node
			response.addNode("statusInfo", null);

			// Null here when init returned before storing the manager.
			final FMEServerConnectionMgr cm = (FMEServerConnectionMgr) this.getServletContext()
					.getAttribute("FMEConnectionManager");
			if (cm == null) {
				throw new ServletException("Failed to get FME Server Session connection manager. Servlet not initialized properly.");
			}

			final FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(this.resourceHelper_, req, cm);
			// The inner try guarantees the server connection is released however the job ends.
			try {
				// connect to the FME Server core
				jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);

				// parse query parameters
				final Map<String, String> datasetPaths = jobRunner.parseHttpQuery(
						req, "fmedatastreaming_FMEUSERPROPDATA");

				// creates a transformation request
				req.setAttribute("name", jobRunner.getWorkspaceName());
				IFMETransformationRequest request = jobRunner.createTransformationRequest();
				
				// hack to provide the HTTP method as requested
				request.setPublishedParameter("FME_SERVER_REQUEST_METHOD", req.getMethod().toUpperCase());

				// add result stream info
				final List<IFMEDataset> datasets = jobRunner.getDestinationDatasets(
						jobRunner.getWorkspace(), "fmedatastreaming_FMEUSERPROPDATA",
						"OUTPUT_WRITER");
				// With FOLDER results, the code below reads the OutputLocation property as a path
				// on this machine.
				request.setResultMode(IFMETransformationRequest.ResultMode.FOLDER);
				request.setResultDatasets(FMEWebServiceJobRunner
						.toJsonArray(datasets));
				request.setDatasetPaths(FMEWebServiceJobRunner.toJsonString(datasetPaths));

				// add notifications to proper output topics
				jobRunner.setOutputTopicNotifications(request, "fmedatastreaming_FMEUSERPROPDATA", 
						this.configPropNotifySyncJobSuccess_, this.configPropNotifySyncJobFailure_);
				
				// start the transformation
				IFMETransformationResult result = jobRunner.transactJob(request);

				// add transformation result info
				if (jobRunner.showFMETransResult()) {
					response.addNode("fmeTransformationResult", result);
				}

				final Map<String, String> translationResult = new HashMap<>();

				// amend to the traditional properties
				if (!result.getResultSuccess()
						|| result.getJobStatus() != IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS) {
					throw new FMETransformationFailureException(
							this.resBundle_
									.getMessage(412006,
											new Object[] { result
													.getStatusMessage() }));
				}
				
				translationResult.putAll(result.getAllProperties());
				// Workspace properties are added second, so they override result properties with
				// the same key.
				translationResult.putAll(jobRunner.getWorkspaceProperties());

				String numFeatures = translationResult.get("NumFeaturesOutput");
				String outputLocation = translationResult.get("OutputLocation");
				// Answers 204 only when OutputLocation is not a folder with entries and
				// NumFeaturesOutput is 0; for example an empty folder with "0" gives 204, while a
				// folder holding one file is streamed even with 0 features. parseInt runs only
				// when hasContent is false and throws for a missing or non-numeric count.
				if (!hasContent(outputLocation) && Integer.parseInt(numFeatures) == 0) {
					// special case - 0 features generated
					response.setStatus(HttpServletResponse.SC_NO_CONTENT);
				} else {
					// write out the response
					sendFile(resp, translationResult);
				}
			} catch (final FMEServerException ex) {
				this.messageLogger_.fatal(ex.getLocalizedMessage());
				jobRunner.handleServerException(ex, req, resp, response);
			} catch (final FMEWebServiceException ex) {
				this.messageLogger_.fatal(412007, new Object[] { ex.getLocalizedMessage() });
				jobRunner.handleWebServiceException(ex, req, resp, response);
			} catch (final IOException exp) {
				// I/O failures become a failure entry under statusInfo with status 500, sent by
				// the finally block below.
				response.addChild("statusInfo", "status", "failure");
				response.addChild("statusInfo", "message", exp.getLocalizedMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				try {
					// After sendFile has streamed the file the response is committed, so the
					// service response is sent only on the non-streaming paths.
					if (!resp.isCommitted()) {
						response.send(resp);
					}
				} catch (IllegalStateException e) {
					// Do nothing.
					// It's too late to send the response.
				} finally {
					// Runs even when sending the service response throws.
					jobRunner.disconnectServer();
				}
			}
			this.messageLogger_.inform(412008, new Object[] {});
		} catch (ServiceResponseException | IOException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Compute whether the specified path points to a folder with content.
	 * @param outputLocation either a file or folder path
	 * @return true if path points to an existing folder with content, false otherwise (also for null paths and files)
	 */
	private boolean hasContent(String outputLocation) {
		if (StringUtils.isNotEmpty(outputLocation)) {
			File file = new File(outputLocation);
			if (file.isDirectory()) {
				String[] files = file.list();
				// list returns null when the directory cannot be read, which counts as having no
				// content.
				return files != null && files.length > 0;
			}
		}
		return false;
	}

	/**
	 * Looks at most two levels deep: a folder with several entries is returned as is, a lone file
	 * is returned directly, and a lone subfolder is handled the same way one level down. For
	 * example out/ holding only a/, which holds x.shp and x.dbf, returns out/a. Empty folders, a
	 * non-folder path, or a lone item that is neither file nor folder give null; a null location
	 * is also logged as fatal.
	 */
	private String getOutputDatasetOld(final String outputLocation) {
		String datasetPath = null;

		if (outputLocation == null) {
			this.messageLogger_.fatal(412012, new Object[] {});
			return datasetPath;
		}

		final File outputDataset = new File(outputLocation);
		if (outputDataset.exists() && outputDataset.isDirectory()) {
			final File[] fileList = outputDataset.listFiles();

			if (fileList != null && fileList.length > 1) {
				return outputDataset.getAbsolutePath();
			}

			if (fileList != null && fileList.length == 1) {
				final File firstItem = fileList[0];
				if (firstItem.isFile()) {
					return (datasetPath = firstItem.getAbsolutePath());
				}

				if (firstItem.isDirectory()) {
					final File[] fileListLevel2 = firstItem.listFiles();

					if (fileListLevel2 != null && fileListLevel2.length > 1) {
						return firstItem.getAbsolutePath();
					}

					// A lone entry two levels down that is itself a folder falls through to null.
					if (fileListLevel2 != null && fileListLevel2.length == 1) {
						final File firstItemLevel2 = fileListLevel2[0];

						if (firstItemLevel2.isFile()) {
							return (datasetPath = firstItemLevel2.getAbsolutePath());
						}
					}
				}
			}
		}

		return datasetPath;
	}

	/**
	 * Walks the tree depth-first and returns the first regular file visited, in the order the file
	 * system lists entries, or null when the path is not a folder or holds no files.
	 */
	private String getOutputDataset(final String outputLocation) throws IOException {
		final java.nio.file.Path start = java.nio.file.Paths.get(outputLocation);
		if (!Files.isDirectory(start))
			return null;

		final List<String> files = new ArrayList<>();

		// stop at the first file found
		Files.walkFileTree(start, new SimpleFileVisitor<java.nio.file.Path>() {
			@Override
			public FileVisitResult visitFile(java.nio.file.Path path, BasicFileAttributes attributes) {
				files.add(path.toString());
				// TERMINATE ends the walk after the first file, so at most one path is collected.
				return FileVisitResult.TERMINATE;
			}
		});

		return files.isEmpty() ? null : files.get(0);
	}

	@SuppressWarnings("resource")
	private void sendFile(final HttpServletResponse resp, final Map<String, String> fmeResponse)
			throws FMEWebServiceException, IOException {
		// locate the output location
		final String outputLocation = fmeResponse.get("OutputLocation");
		if (outputLocation == null || outputLocation.equals("")) {
			final String message = this.resBundle_.getMessage(412014, new Object[] {});

			this.messageLogger_.fatal(message);
			throw new FMEWebServiceException(message);
		}

		// The tree walk handles layouts the two-level search rejects, such as a chain of lone
		// folders three levels deep.
		String outputDataset = getOutputDatasetOld(outputLocation);
		if (outputDataset == null) {
			// fall back
			outputDataset = getOutputDataset(outputLocation);
		}

		boolean tempFileCreated = false;
		// Also catches a null from the tree walk.
		if (outputDataset == null || outputDataset.equals("")) {
			String message = this.resBundle_.getMessage(412015, new Object[] { outputLocation });
			this.messageLogger_.fatal(message);
			throw new FMEWebServiceException(message);
		}

		try
		{
		    // If it's a folder with more than 1 item:
		    // create a zip file with the items and set it as the new output location
			File outputDatasetFile = new File(outputDataset);
			// A folder reaching this point holds several entries, since both lookups return files
			// except for such folders; it is zipped and tempFileCreated marks the archive for
			// deletion.
			if (outputDatasetFile.isDirectory())
			{
				File[] fileList = outputDatasetFile.listFiles();
				if (fileList != null && fileList.length > 1) {
					// We need to gather up all the outputs into an archive to return them
					this.messageLogger_.warn(412013, new Object[]{});
					// Created in the JVM's default temporary directory.
					File zipFile = File.createTempFile("Output", ".zip");
					ZipUtility.zipIt(outputDatasetFile, zipFile);

					outputDataset = zipFile.getAbsolutePath();
					tempFileCreated = true;
				}
			}
		}
		catch (IOException e) 
		{
			String message = this.resBundle_.getMessage(412015, new Object[] { outputLocation });
			this.messageLogger_.fatal(message);
			// A zipping failure is reported with the same message as an unresolvable dataset.
			throw new FMEWebServiceException(message);
		}

		try {
			// Only a value that Boolean.parseBoolean reads as true adds the disposition; a missing
			// property means false.
			boolean isDispositionNeeded = Optional.ofNullable(fmeResponse.get("ADD_DISPOSITION")).map(Boolean::parseBoolean).orElse(false);
			final String finalOutputDataset = outputDataset;
			// Priority is the MIME_TYPE property, then a guess from the file name, then
			// application/octet-stream.
			String mimeType = Optional.ofNullable(fmeResponse.get("MIME_TYPE"))
					.orElseGet(() -> probeContentType(finalOutputDataset)
					.orElse("application/octet-stream"));

			// rename .zip file to .kmz
			if ("application/vnd.google-earth.kml+xml".equalsIgnoreCase(mimeType) && 
					outputDataset.endsWith(".zip")) {
				File oldFile = new File(outputDataset);
				String fileName = oldFile.getAbsolutePath();
				fileName = fileName.replace(".zip", ".kmz");
				oldFile.renameTo(new File(fileName));
				
				// set again the new file information
				outputDataset = fileName;
				mimeType = "application/vnd.google-earth.kmz";
			}
		
			// copy the disposition and mime type to response header
			FMEDownloadServiceUtility.setResponseFormat(resp, outputDataset, mimeType, isDispositionNeeded);

			// now we are ready to stream input/output
			this.messageLogger_.inform(412016, new Object[] { outputDataset });

			FileInputStream input = null;
			try {
				input = new FileInputStream(outputDataset);
				// copyLarge streams in chunks, so the whole file is never held in memory.
				IOUtils.copyLarge(input, resp.getOutputStream());
			} finally {
				IOUtils.closeQuietly(input);
				// Flushing commits the response, which is how invoke's finally block knows not to
				// send the service response as well.
				resp.flushBuffer();
			}
			this.messageLogger_.inform(412017, new Object[]{outputDataset});
		} finally {
			// If we created a temporary zip file remove it
			if(tempFileCreated)
			{
				// Uses the possibly renamed path so the archive actually present on disk is
				// removed.
				File tempFile = new File(outputDataset);
				tempFile.delete();
			}
		}
	}
	
	/**
	 * Probe for the file content-type.
	 * @param outputDataset
	 * @return discovered content type, or empty if not able to determine content type
	 */
    private static Optional<String> probeContentType(String outputDataset) {
		try {
			// Guesses from the file-name extension only; a null guess or any exception yields an
			// empty result.
			return Optional.ofNullable(URLConnection.guessContentTypeFromName(outputDataset));
        } catch (Exception e) {
        	return Optional.empty();
		}
	}

	@Override
	public void destroy() {
		// The manager is absent when init returned early, hence the null check; logging is
		// likewise skipped without a logger.
		FMEServerConnectionMgr cm = (FMEServerConnectionMgr) this.getServletContext()
				.getAttribute("FMEConnectionManager");
		if (cm != null) {
			cm.shutdown();
		}

		if (this.messageLogger_ != null) {
			// log the termination
			this.messageLogger_.inform(412010, new Object[] {});
			this.messageLogger_.warn(412011, new Object[] {});
		}
		super.destroy();
	}
}
