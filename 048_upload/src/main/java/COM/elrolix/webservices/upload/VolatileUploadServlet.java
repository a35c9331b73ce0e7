/*
 * Exposes upload stores over HTTP, one store for each two-component workspace repository path
 * after the servlet path. GET lists, POST stores multipart uploads, PUT writes the request body as
 * one named file, and DELETE removes one file. Writes hold the store's monitor while changing and
 * listing it. Handlers create their response object early and keep it in the request, so service
 * can report any exception in the same format, with a status code chosen by the exception type.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.FileHttpRequest;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.StoreManager;
import COM.elrolix.webservices.response.ServiceResponseException;

import java.beans.IntrospectionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;

/**
 * The upload servlet for processing files from HTTP.
 *
 */
public class VolatileUploadServlet extends HttpServlet implements IUploadMessages {

    private static final long serialVersionUID = 1L;
    /**
     * Removes a session suffix and everything after it before the path is parsed.
     */
    private static final Pattern PTN_StripJSessionID = Pattern.compile(";jsessionid=.*$");
    private UploadSVCImpl impl_;
    private String dir_;
    private String deffmt_;
    private AppProps props_;

    /**
     * Builds the service implementation and caches the upload directory and default response
     * format; AppProps must already be registered by the context listener. A serialization setup
     * failure makes the servlet unavailable, with a fixed message when props_ has not yet been
     * assigned.
     */
    @Override
    public void init() throws ServletException {
        try {
            impl_ = new UploadSVCImpl(getServletContext());
            props_ = AppProps.getInstance(getServletContext());
            dir_ = props_.updir.getAbsolutePath();
            deffmt_ = props_.format;
        } catch (IntrospectionException e) {
            LogMan.getInstance(getServletContext()).log(e);
            String logMsg = "Failed to compute serialization properties";
            if (props_ != null) {
                logMsg = AppProps.getInstance(getServletContext()).resBundle.getMessage(419006, new Object[0]);
            }
            throw new UnavailableException(logMsg);
        }
    }

    /**
     * Maps handler exceptions to status codes: UnsupportedOperationException 501,
     * IllegalArgumentException 400, FileNotFoundException 404 and anything else 500, logging only
     * the last.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        int nStatus = 200;
        String sMessage = null;

        try {
            super.service(request, response);
        } catch (UnsupportedOperationException ex) {
            nStatus = 501;
            sMessage = ex.getMessage();
        } catch (java.lang.IllegalArgumentException ex) {
            nStatus = 400;
            sMessage = ex.getMessage();
        } catch (FileNotFoundException ex) {
            nStatus = 404;
            sMessage = ex.getMessage();
        } catch (Throwable th) {
            nStatus = 500;
            sMessage = th.getMessage();
            LogMan.getInstance(getServletContext()).log(th);
        }
        if (nStatus != 200) {
            try {
                // Reuses the response the handler created so the error keeps the same format; when
                // the failure came before that point, a new one is built from the request.
                IServiceResponse sresp = getServiceResponse(request);

                LogMan.getInstance(getServletContext()).error(419012, nStatus, sMessage);
                if (sresp == null) {
                    sresp = createServiceResponse(request);
                }
                sresp.setStatus(nStatus);
                sresp.addNode("statusInfo", null);
                sresp.addChild("statusInfo", "status", "failure");
                if (sMessage != null && sMessage.trim().length() > 0) {
                    sresp.addChild("statusInfo", "message", sMessage);
                }
                sresp.send(response);
            } catch (ServiceResponseException e) {
                LogMan.getInstance(getServletContext()).log(e);
                if (sMessage != null && sMessage.trim().length() > 0) {
                    response.sendError(500, sMessage);
                } else {
                    response.sendError(500);
                }
            }
        }
    }

    /**
     * Rejects . and .. components with IllegalArgumentException, answered with 400, because these
     * components are joined onto the upload directory path.
     */
    private void checkPathComponents(Pather p) {
        for (int i = 0; i < p.count; i++) {
            String s = p.component[i];
            if (s.equals("..") || s.equals(".")) {
                throw new java.lang.IllegalArgumentException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419008, new Object[0]));
            }
        }
    }

    private static Pather getPathInfo(HttpServletRequest request) {
        // Example: with context /up and servlet /svc, the URI /up/svc/ws/repo/a.zip;jsessionid=X
        // yields ws/repo/a.zip, three components. A malformed URI makes URI.create throw
        // IllegalArgumentException, answered with 400.
        return Pather.of(URI.create(PTN_StripJSessionID.matcher(request.getRequestURI()).replaceFirst("")).getPath()).replace(Pather.of(request.getContextPath()).plus(request.getServletPath()), null);
    }

    /**
     * The first two path components form the workspace repository and the rest the requested path.
     * Options are false unless given as true, and the path level defaults to 1; a non-numeric
     * level fails with NumberFormatException, an IllegalArgumentException answered with 400.
     * getSession creates a session when none exists.
     */
    private RequestInformation createRequestInformation(HttpServletRequest req) {
        String sExtractArchive = req.getParameter("opt_extractarchive");
        String sFullPaths = req.getParameter("opt_fullpath");
        String sPathLevel = req.getParameter("opt_pathlevel");
        RequestInformation reqinf = new RequestInformation(sExtractArchive != null && Boolean.parseBoolean(sExtractArchive), sFullPaths != null && Boolean.parseBoolean(sFullPaths), getPathInfo(req).until(2), getPathInfo(req).from(2), sPathLevel == null ? 1 : Integer.parseInt(sPathLevel), req.getSession().getId());
        // the session id is a credential, so it is masked in the log
        LogMan.getInstance(getServletContext()).inform(419011, reqinf.getPathLevel(), reqinf.getRequestedPath(), "****", reqinf.getUploadedFiles(), reqinf.getWorkspaceRepoPath(), reqinf.isAbsolutePaths(), reqinf.isExtractPaths());
        return reqinf;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            Pather pathInfo = getPathInfo(request);
            // Fewer than two components means no repository is named, answered with 404.
            if (pathInfo.count < 2) {
                throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
            }
            checkPathComponents(pathInfo.until(2));
            RequestInformation reqinfo = createRequestInformation(request);
            String sStoragePath = Pather.of(dir_).plus(reqinfo.getWorkspaceRepoPath()).toString();
            // acquire receives the caller's HTTP session along with the storage directory and code
            // page.
            StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, request.getSession());
            IServiceResponse sresp = createServiceResponse(request);
            impl_.serveRequest(reqinfo, theman, sresp);
            sresp.send(response);
        } catch (ServiceResponseException e) {
            // Wrapped so service reports it as 500.
            throw new ServletException(e);
        }
    }

    private IServiceResponse createServiceResponse(HttpServletRequest request) throws UnsupportedOperationException, ServiceResponseException {
        IServiceResponse sresp = impl_.createServiceResponse(deffmt_, request);

        // Storing the response under the interface name lets service find it again when a later
        // step fails.
        request.setAttribute(IServiceResponse.class.getName(), sresp);
        return sresp;
    }

    private IServiceResponse getServiceResponse(HttpServletRequest request) {
        return (IServiceResponse) request.getAttribute(IServiceResponse.class.getName());
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Object o = request;
        try {
            // Multipart bodies are parsed up front, with uploaded items written under dir_; a
            // parse failure becomes 400.
            if (FileHttpRequest.isMultipartContent((HttpServletRequest) o)) {
                try {
                    o = new FileHttpRequest((HttpServletRequest) o, dir_);
                } catch (FileUploadException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            // The response is created before the path checks, so even a 404 is written in the
            // requested format.
            IServiceResponse sresp = createServiceResponse((HttpServletRequest) o);
            Pather pathInfo = getPathInfo((HttpServletRequest) o);
            if (pathInfo.count < 2) {
                throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
            }
            checkPathComponents(pathInfo.until(2));
            RequestInformation reqinfo = createRequestInformation((HttpServletRequest) o);
            String sStoragePath = Pather.of(dir_).plus(reqinfo.getWorkspaceRepoPath()).toString();
            StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, ((HttpServletRequest) o).getSession());
            // Holding the store's monitor keeps storing, extraction and listing for one store from
            // interleaving with other writes to it.
            synchronized (theman) {
                if ((o instanceof FileHttpRequest)) {
                    theman.populate(((FileHttpRequest) o).getFiles());
                }
                impl_.doOperations(reqinfo, theman);
                impl_.serveRequest(reqinfo, theman, sresp);
            }
            sresp.send(response);
        } catch (ServiceResponseException e) {
            throw new ServletException(e);
        }
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            IServiceResponse sresp = createServiceResponse(request);
            Pather pathInfo = getPathInfo(request);
            // PUT needs exactly the repository plus one file name; any other component count is
            // answered with 404, and a . or .. name with 400.
            if (pathInfo.count != 3) {
                throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
            } else if (pathInfo.leaf().equals("..") || pathInfo.leaf().equals(".")) {
                throw new java.lang.IllegalArgumentException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419008, new Object[0]));
            }
            checkPathComponents(pathInfo.until(2));
            String sStoragePath = Pather.of(dir_).plus(pathInfo.until(2)).toString();
            StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, request.getSession());
            RequestInformation reqinfo = createRequestInformation(request);
            synchronized (theman) {
                // The status is decided before writing: 201 for a new file, 200 for a replacement.
                if (!theman.has(pathInfo.leaf())) {
                    sresp.setStatus(201);
                } else {
                    sresp.setStatus(200);
                }
                // The request body becomes the file content; replacing an archive also drops its
                // extraction directory.
                impl_.populate(theman, request.getInputStream(), pathInfo.leaf());
                impl_.doOperations(reqinfo, theman);
                impl_.serveRequest(reqinfo, theman, sresp);
            }
            sresp.send(response);
        } catch (ServiceResponseException e) {
            throw new ServletException(e);
        }
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            IServiceResponse sresp = createServiceResponse(request);
            // The path comes from the container's path info, relative to the servlet path, and
            // must again be the repository plus one file name.
            Pather pathInfo = Pather.of(request.getPathInfo());
            if (pathInfo.count != 3) {
                throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
            } else if (pathInfo.leaf().equals("..") || pathInfo.leaf().equals(".")) {
                throw new java.lang.IllegalArgumentException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419008, new Object[0]));
            }
            checkPathComponents(pathInfo.until(2));
            String sStoragePath = Pather.of(dir_).plus(pathInfo.until(2)).toString();
            StoreManager theman = StoreManager.acquire(sStoragePath, props_.codepage, request.getSession());
            RequestInformation reqinfo = createRequestInformation(request);
            synchronized (theman) {
                // The existence check and the deletion run under the same lock as other writes to
                // this store.
                if (!theman.has(pathInfo.leaf())) {
                    throw new FileNotFoundException(AppProps.getInstance(getServletContext()).resBundle.getMessage(419007, new Object[0]));
                }
                impl_.deleteFile(theman, pathInfo.leaf());
                // Unlike the other handlers, the reply carries only status and session id, with no
                // listing.
                sresp.addNode("statusInfo", null);
                sresp.addChild("statusInfo", "status", "success");
                sresp.addNode("session", reqinfo.getSessionID());
            }
            sresp.send(response);
        } catch (ServiceResponseException e) {
            throw new ServletException(e);
        }
    }
}
