/*
 * Exposes a per-namespace file repository over HTTP: GET serves a repository, POST and PUT store
 * uploaded content and run the requested operations, and DELETE removes one file. Each handler
 * takes its path from the request URI, resolves the namespace through getId, acquires a
 * StoreManager for a folder under the upload directory, and writes an IServiceResponse. The
 * response object is kept as a request attribute, so service, which wraps every handler, can reuse
 * its format when it turns a thrown exception into an HTTP status and a failure document. init
 * must run first, because it sets the implementation, properties, upload folder and default format
 * that the handlers read.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.FileHttpRequest;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.StoreManager;
import COM.elrolix.webservices.response.ServiceResponseException;

import java.beans.IntrospectionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.lang.StringUtils;

/**
 * Provides HTTP handlers to upload, delete and show files to and from
 * a user-allocated repository. By default the repository namespace is the
 * authenticated user, however this can be changed through the
 * "opt_namespace" query parameter. The repository is handled by the
 * {@link COM.elrolix.web.upload.StoreManager}.
 * @see COM.elrolix.web.upload.StoreManager
 */
public class VolatileUploadServlet extends HttpServlet implements IUploadMessages {
	private static final long serialVersionUID = 1L;
	/**
	 * Matches from the first ";jsessionid=" to the end of the string, so
	 * "/ctx/up/ns/repo;jsessionid=AB12" becomes "/ctx/up/ns/repo" before the path is parsed.
	 */
	private static final Pattern PTN_StripJSessionID = Pattern.compile(";jsessionid=.*$");
	/**
	 * Request attribute name under which AuthFilter stores the authenticated user name; getId
	 * reads it back when no namespace parameter is given.
	 */
	static String kUsername = "username";

	/**
	 * Absolute path of the upload folder.
	 */
	private String dir_;
	/**
	 * The service response's default format, taken from the application properties.
	 */
	private String deffmt_;
	/**
	 * Does the repository work for every handler: building response documents, running operations,
	 * serving results, and writing and deleting files.
	 */
	private UploadSVCImpl impl_;
	private AppProps props_;

	/**
	 * Creates the upload implementation and reads the upload folder and the
	 * default response format from the application properties.
	 */
	public void init() throws ServletException {
		try {
			// impl_ is created before props_, so if this constructor fails, props_ is still null
			// and the fixed fallback message below is used.
			impl_ = new UploadSVCImpl(getServletContext());
			props_ = AppProps.getInstance(getServletContext());
			dir_ = props_.updir.getAbsolutePath();
			deffmt_ = props_.format;
		} catch (IntrospectionException e) {
			LogMan.getInstance(getServletContext()).log(e);
			String logMsg = "Failed to compute serialization properties";
			// Once the properties have loaded, the message comes from their resource bundle
			// instead of the fixed text.
			if(props_ != null) logMsg = AppProps.getInstance(getServletContext()).resBundle.getMessage(419006, new Object[0]);
			// UnavailableException marks the servlet as unavailable, so requests do not reach the
			// handlers while these fields are unset.
			throw new UnavailableException(logMsg);
		}
	}

	/**
	 * Dispatches the request and turns any failure into an error response
	 * with a matching HTTP status.
	 *
	 * @see #doDelete(HttpServletRequest, HttpServletResponse)
	 * @see #doGet(HttpServletRequest, HttpServletResponse)
	 * @see #doPost(HttpServletRequest, HttpServletResponse)
	 * @see #doPut(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int nStatus = HttpServletResponse.SC_OK;
		/**
		 * Null will push to default message
		 */
		String sMessage=null;
		try {
			// Dispatches to doGet, doPost, doPut or doDelete by HTTP method; nStatus stays 200
			// only if the handler returns normally.
			super.service(request, response);
		} catch(UnsupportedOperationException ex) {
			nStatus = HttpServletResponse.SC_NOT_IMPLEMENTED;
			sMessage = ex.getMessage();
		} catch (IllegalArgumentException ex) {
			// A NumberFormatException from a non-numeric opt_pathlevel, a failed multipart parse
			// wrapped in doPost, and the namespace and file-name checks all end up here as 400.
			nStatus = HttpServletResponse.SC_BAD_REQUEST;
			sMessage = ex.getMessage();
		} catch (FileNotFoundException ex) {
			nStatus = HttpServletResponse.SC_NOT_FOUND;
			sMessage = ex.getMessage();
		} catch (Throwable th) {
			// Anything else, including the ServletException that the handlers wrap around a
			// ServiceResponseException, becomes 500; only this branch logs the full throwable.
			nStatus = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			sMessage = th.getMessage();
			LogMan.getInstance(getServletContext()).log(th);
		}
		if (nStatus != HttpServletResponse.SC_OK) {
			try {
				/**
				 * A status other than 200 means that {@link #doGet}, {@link #doPost}, {@link #doPut}
				 * or {@link #doDelete} failed.
				 */
				IServiceResponse sresp = getServiceResponse(request);
				LogMan.getInstance(getServletContext()).error(419012, nStatus, sMessage);
				if(sresp == null)
					sresp = createServiceResponse(request);
				sresp.setStatus(nStatus);
				sresp.addNode("statusInfo", null);
				sresp.addChild("statusInfo", "status", "failure");
				// A null or blank message is left out, so the failure node then carries only the
				// status.
				if(sMessage != null && sMessage.trim().length() > 0)
					sresp.addChild("statusInfo", "message", sMessage);
				sresp.send(response);
			} catch (ServiceResponseException e) {
				// If the failure document cannot be built or sent, the client gets a plain servlet
				// error with status 500, whatever the original status was.
				LogMan.getInstance(getServletContext()).log(e);
				if(sMessage != null && sMessage.trim().length() > 0)
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, sMessage);
				else
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (UnsupportedOperationException | IllegalArgumentException e) {
				// the requested response format itself was refused: the status goes without a document
				response.sendError(nStatus, sMessage);
			}
		}
	}

	/**
	 * Builds the path below the servlet from the URI: any jsessionid suffix is removed, the rest
	 * is decoded by URI.getPath, and the context path plus servlet path is passed to replace with
	 * null. Working from getRequestURI keeps the result the same whether or not the request has
	 * been wrapped, as doPost does for multipart uploads.
	 */
	private static Pather getPathInfo(HttpServletRequest request) {
		// this provides us with consistent results in PathInfo independent of whether or not we have exchanged the request
		return Pather.of(
			URI.create(PTN_StripJSessionID.matcher(request.getRequestURI()).replaceFirst("")).getPath()
		).replace(
			Pather.of(request.getContextPath()).plus(request.getServletPath()),
			null);
	}


	/**
	 * Gathers the option parameters and path pieces for impl_ and logs them. A missing or
	 * non-"true" opt_extractarchive or opt_fullpath parses as false, because Boolean.parseBoolean
	 * accepts only "true" in any case. A missing opt_pathlevel means 1, while a value such as "x"
	 * throws NumberFormatException, which service maps to 400.
	 */
	private RequestInformation createRequestInformation(HttpServletRequest req, String sId) {
		final String sExtractArchive = req.getParameter("opt_extractarchive");
		final String sFullPaths = req.getParameter("opt_fullpath");
		final String sPathLevel = req.getParameter("opt_pathlevel");
		RequestInformation reqinf = new RequestInformation(
			Boolean.parseBoolean(sExtractArchive),
			Boolean.parseBoolean(sFullPaths),
			getPathInfo(req).until(2),
			getPathInfo(req).from(2),
			sPathLevel == null ? 1 : Integer.parseInt(sPathLevel),
			sId
		);
		LogMan.getInstance(getServletContext()).inform(419011, reqinf.getPathLevel(), reqinf.getRequestedPath(), sId, reqinf.getUploadedFiles(), reqinf.getWorkspaceRepoPath(), reqinf.isAbsolutePaths(), reqinf.isExtractPaths());
		return reqinf;
	}

	/**
	 * Answers GET requests on the servlet URL context by serving the contents of the
	 * requested repository. If no repository path is given, a 404 Not Found is returned.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			final Pather pathInfo = getPathInfo(request);
			// getId runs before the count check, so an illegal namespace gives 400 even when the
			// path is too short for the 404 below.
			final String sId = getId(request);
			if (pathInfo.count<2) throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
			final RequestInformation reqinfo = createRequestInformation(request, sId);
			// The storage folder is the upload directory joined with the workspace repository path
			// taken from the request information.
			final String sStoragePath = Pather.of(dir_).plus(reqinfo.getWorkspaceRepoPath()).toString();
			final StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, sId);
			// The response is created only after the checks above, so an early failure leaves no
			// stored response and service builds its own.
			IServiceResponse sresp = createServiceResponse(request);
			impl_.serveRequest(reqinfo, theman, sresp);
			sresp.send(response);
		} catch (ServiceResponseException e) {
			throw new ServletException(e);
		}
	}

	/*
	 * Create the service response from the default format and the request.
	 * Add the end result of the creation to the servlet request as an attribute for later retrieval through
	 * {@link #getServiceResponse(HttpServletRequest)}.
	 */
	private IServiceResponse createServiceResponse(HttpServletRequest request) throws UnsupportedOperationException, ServiceResponseException {
		IServiceResponse sresp = impl_.createServiceResponse(deffmt_, request);
		request.setAttribute(IServiceResponse.class.getName(), sresp);
		return sresp;
	}
	/*
	 * Get the service response type stored in the servlet request.
	 */
	private IServiceResponse getServiceResponse(HttpServletRequest request) {
		return (IServiceResponse) request.getAttribute(IServiceResponse.class.getName());
	}

	/**
	 * Answers POST requests on the servlet URL context. It provides a file uploading
	 * mechanism. If no repository path is given, a response code of 404 Not Found is
	 * returned. For multipart uploads, the {@link FileHttpRequest} wraps the
	 * {@link javax.servlet.http.HttpServletRequest}.
	 * @see FileHttpRequest
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			HttpServletRequest req = request;
			// The multipart wrapper is installed before any parameter or path is read, so
			// everything below reads from the wrapped request; a failed parse becomes an
			// IllegalArgumentException and therefore a 400.
			if (FileHttpRequest.isMultipartContent(req)) {
				try {
					req = new FileHttpRequest(req, dir_);
				} catch (FileUploadException e) {
					throw new IllegalArgumentException(e);
				}
			}
			// Created first, so later failures in this handler can reuse its format in service.
			final IServiceResponse sresp = createServiceResponse(req);
			final Pather pathInfo = getPathInfo(req);
			if (pathInfo.count <2) throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
			final String sId = getId(req);
			final RequestInformation reqinfo = createRequestInformation(req, sId);
			final String sStoragePath = Pather.of(dir_).plus(reqinfo.getWorkspaceRepoPath()).toString();
			final StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, sId);
			// Files parsed from a multipart body go into the store before the operations run; a
			// non-multipart POST only runs the operations and serves the result.
			if(req instanceof FileHttpRequest)
				theman.populate(((FileHttpRequest)req).getFiles());
			impl_.doOperations(reqinfo, theman);
			impl_.serveRequest(reqinfo, theman, sresp);
			sresp.send(response);
		} catch (ServiceResponseException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Answers PUT requests on the servlet URL context. It is analogous to POST
	 * and services individual file uploads from the request body.
	 * @see #doPost(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			final IServiceResponse sresp = createServiceResponse(request);
			final Pather pathInfo = getPathInfo(request);
			// Only a count of exactly 3 is accepted; the leaf is then used as the file name, and
			// until(2) names the folder under dir_.
			if (pathInfo.count!=3) throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
			// "." and ".." are refused as file names with a 400.
			if (pathInfo.leaf().equals("..") || pathInfo.leaf().equals("."))
				throw new IllegalArgumentException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419008, new Object[0]));
			final String sId = getId(request);
			final String sStoragePath = Pather.of(dir_).plus(pathInfo.until(2)).toString();
			final StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, sId);
			final RequestInformation reqinfo = createRequestInformation(request, sId);
			boolean isnewfile = false;
			// Existence is checked before populate writes the body, because the write would change
			// the answer: a new file answers 201 Created and a replaced one answers 200 OK.
			if (theman.has(pathInfo.leaf())==false) {
				isnewfile = true;
			}
			if(isnewfile)
				sresp.setStatus(HttpServletResponse.SC_CREATED);	//0C9	201	Created
			else
				sresp.setStatus(HttpServletResponse.SC_OK);			//0C8	200	OK
			// try-with-resources closes the request stream once the body has been stored, even if
			// populate throws.
			try (InputStream in = request.getInputStream()) {
				impl_.populate(theman, in, pathInfo.leaf());
			}
			impl_.doOperations(reqinfo, theman);
			impl_.serveRequest(reqinfo, theman, sresp);
			sresp.send(response);
		} catch (ServiceResponseException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Answers DELETE requests on the servlet URL context. It removes a single file from the
	 * repository, making sure that the deletion occurs within the limits of the repository.
	 */
	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			final IServiceResponse sresp = createServiceResponse(request);
			final Pather pathInfo = Pather.of(request.getPathInfo());
			// The same exactly-3 count and "."/".." leaf checks as in doPut apply here.
			if (pathInfo.count != 3) throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
			if (pathInfo.leaf().equals("..") || pathInfo.leaf().equals("."))
				throw new IllegalArgumentException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419008, new Object[0]));
			final String sId = getId(request);
			final String sStoragePath = Pather.of(dir_).plus(pathInfo.until(2)).toString();
			final StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, sId);
			createRequestInformation(request, sId);
			// A missing file is reported as 404 before deleteFile is called.
			if (theman.has(pathInfo.leaf()) == false) throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
			impl_.deleteFile(theman, pathInfo.leaf());
			// The success document carries the status and the namespace id under "session"; its
			// HTTP status is not set here.
			sresp.addNode("statusInfo", null);
			sresp.addChild("statusInfo", "status", "success");
			sresp.addNode("session", sId);
			sresp.send(response);
		} catch(ServiceResponseException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Extracts the namespace id from the request parameters, if provided. Uses the authenticated user
	 * as the default. If a malformed input is detected, an exception is thrown that holds the
	 * generic message passed.
	 * @param req
	 * 		incoming request
	 * @return the namespace id for the request
	 * @see FMEServerUtils#isLegalName(String)
	 */
	private String getId(HttpServletRequest req) {
		// An explicit opt_namespace wins; a missing or empty one falls back to the user name that
		// AuthFilter stored under kUsername.
		String sId = req.getParameter("opt_namespace");
		if(StringUtils.isEmpty(sId))
			sId = req.getAttribute(kUsername).toString();
		// Besides the isLegalName check, "." and ".." are refused outright. The message is
		// formatted with the rejected id and the character list as its two arguments, and service
		// turns the IllegalArgumentException into a 400.
		if (!FMEServerUtils.isLegalName(sId) || sId.equals("..") || sId.equals("."))
		{
			final AppProps appProps = AppProps.getInstance(getServletContext());
			final String message = MessageFormat.format(appProps.resBundle.getMessage(419018, new Object[0]),
					sId, "\\/:*?\"<>|&='+%#");
			throw new IllegalArgumentException(message);
		}
		return sId;
	}
}
