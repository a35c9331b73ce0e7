/*
 * Lists, extracts and maintains files in a per-repository upload store for the servlet. A
 * requested path may run through zip archives. getNodeByPath and translatePath map such a path
 * onto the archive's extraction directory, a sibling entry named by archimpl_.arch. extract
 * creates that directory on demand, and removeExtractedContents deletes it whenever the archive is
 * replaced or removed. Writes go through populate and deleteFile, then doOperations may extract
 * along and below the requested path, and serveRequest lists the result into an IServiceResponse.
 * The two SerializationProps built once in the constructor are shared by every response and decide
 * which bean properties are written.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.FileEx;
import COM.elrolix.web.upload.StoreManager;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;

import java.beans.IntrospectionException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;

/**
 * Implements the functionality of the UploadSVC.
 *
 */
public class UploadSVCImpl implements IUploadMessages {

    /**
     * Supplies the extraction-directory naming (arch) and its recognizer (isArch) that every path
     * translation here relies on.
     */
    private final ArchImpl archimpl_;
    private final ServletContext context_;
    /**
     * Default property set, tagging FileBean size and FileNodeBean name; attached to every
     * response by createServiceResponse.
     */
    private final SerializationProps stMaster_;
    /**
     * Built on top of stMaster_ and also tagging FileNodeBean path; serveRequest swaps it in when
     * full paths are requested.
     */
    private final SerializationProps stAbsPaths_;

    /**
     * Each set must be compiled after its last tagProps call; stAbsPaths_ is derived from
     * stMaster_ only after the master is compiled, so it inherits the master tags and adds one
     * more.
     */
    public UploadSVCImpl(ServletContext ctx) throws IntrospectionException {
        context_ = ctx;
        archimpl_ = new ArchImpl(ctx);
        stMaster_ = new SerializationProps();
        stMaster_.tagProps(FileBean.class, new String[]{"size"});
        stMaster_.tagProps(FileNodeBean.class, new String[]{"name"});
        stMaster_.compile();
        stAbsPaths_ = new SerializationProps(stMaster_);
        stAbsPaths_.tagProps(FileNodeBean.class, new String[]{"path"});
        stAbsPaths_.compile();
    }

    /**
     * Creates an appropriate service response object, according to the request
     * and configuration.
     *
     * @param sDefaultFormat name of the default format to use
     * @param request the request object to check for response format
     * @return the service response to use for the request
     * @throws java.lang.UnsupportedOperationException if operation not
     * supported by configuration
     * @throws java.lang.IllegalArgumentException if format names not correct
     * @throws ServiceResponseException if it was not possible to body with the
     * service response object
     */
    public IServiceResponse createServiceResponse(String sDefaultFormat, HttpServletRequest request) throws UnsupportedOperationException, ServiceResponseException {
        // Format precedence is the opt_responseformat query parameter, then the X-ResponseFormat
        // header, then sDefaultFormat; the empty branches only stop the search once a value is
        // found.
        String sRespFmt = request.getParameter("opt_responseformat");
        if (sRespFmt != null) {
        } else if ((sRespFmt = request.getHeader("X-ResponseFormat")) != null) {
        } else {
            sRespFmt = sDefaultFormat;
        }
        IServiceResponse o = null;
        AppProps appProps = AppProps.getInstance(context_);
        // Names compare case-insensitively, so JSON and xml both match. html is recognized but
        // rejected with UnsupportedOperationException, which the servlet answers with 501, and any
        // other name raises IllegalArgumentException, answered with 400.
        if (sRespFmt.equalsIgnoreCase("json")) {
            o = new JSONResponse();
        } else if (sRespFmt.equalsIgnoreCase("html")) {
            throw new UnsupportedOperationException(appProps.resBundle.getMessage(419004, new Object[0]));
        } else if (sRespFmt.equalsIgnoreCase("xml")) {
            o = new XMLResponse();
        } else {
            throw new IllegalArgumentException(appProps.resBundle.getMessage(419005, new Object[]{sRespFmt}));
        }
        // Every response starts with the master property set; serveRequest may replace it later.
        o.getSerializer().setSerializationProps(stMaster_);
        return o;
    }

    /**
     * True when the leaf is a name archimpl_ recognizes and the same path with the leaf's first
     * character dropped exists in the store; that marks the extraction directory of a stored
     * archive rather than an ordinary folder.
     */
    private boolean isExtractionDir(StoreManager theman, String sPath) {
        Pather path = Pather.of(sPath);
        return archimpl_.isArch(path.leaf()) && theman.has(path.replaceLeaf(path.leaf().substring(1)).toRelativeString());
    }

    private String extract(StoreManager theman, StoreManager.FileDesc f) throws IllegalArgumentException, IOException {
        // The extraction directory sits beside the archive: for a/b.zip it is a/ followed by
        // archimpl_.arch of b.zip.
        String sExtractionPath = Pather.of(f.getRelativePath()).replaceLeaf(archimpl_.arch(f.getName())).toRelativeString();
        // Extraction is skipped when the directory already exists, so repeated calls are cheap and
        // return the same path; a stale copy is only cleared by removeExtractedContents.
        if (!theman.has(sExtractionPath)) {
            LogMan.getInstance(context_).inform(419013, f.getRelativePath(), sExtractionPath);
            theman.extract(f, sExtractionPath);
        }
        return sExtractionPath;
    }

    /**
     * Attempts to extract all contained archives that were successfully
     * extracted into the current root path so they can be served.
     *
     * @param theman the storage manager inside which to operate
     * @param sPath the current path for which to extract
     * @param nLevelsDeep number of levels to extract or -1 to extract all
     * levels recursively
     */
    public void extractAll(StoreManager theman, String sPath, int nLevelsDeep) throws IOException {
        Pather pathTranslated;

        // A null translation stands for the root, so the whole store is scanned.
        pathTranslated = translatePath(theman, sPath);
        for (Iterator<StoreManager.FileDesc> it = pathTranslated == null ? theman.files() : theman.files(pathTranslated.toRelativeString()); it.hasNext();) {
            StoreManager.FileDesc f = it.next();
            Pather p = Pather.of(f.getRelativePath());
            // The depth test uses the archive's own component count, not its depth below sPath.
            // With nLevelsDeep 3, an archive at a/b.zip (count 2) is extracted and its contents
            // are scanned with a budget of 1, while one at a/b/c.zip (count 3) is skipped.
            // Extraction directories are excluded so they are not walked again from here.
            if (!isExtractionDir(theman, f.getRelativePath()) && (nLevelsDeep == -1 || p.count < nLevelsDeep) && f.getType() == FileEx.FileType.ZipFile) {
                String sExtrPath = extract(theman, f);
                // Recursing into the new directory extracts nested archives; -1 stays unlimited.
                extractAll(theman, sExtrPath, nLevelsDeep == -1 ? -1 : (nLevelsDeep - p.count));
            }
        }
    }

    /**
     * Walks through the root path components and extracts any contained
     * archives along the way, so they can be accessed as normal folders.
     *
     * @param theman the storage manager inside which to operate
     * @param sPath the current path for which to extract
     */
    public void extractTo(StoreManager theman, String sPath) throws FileNotFoundException {
        Pather p = Pather.of(sPath);

        // Prefixes grow one component at a time, from the first component up to the full path.
        for (int c = 1; c <= p.count; c++) {
            String p2 = p.until(c).toRelativeString();
            if (theman.has(p2)) {
                StoreManager.FileDesc f = theman.getFile(p2);
                if (f.getType() == FileEx.FileType.ZipFile) {
                    try {
                        // Rewriting the component to the extraction leaf makes later prefixes
                        // built from p point inside the extracted directory. For w/a.zip/x.zip,
                        // once w/a.zip is extracted the next prefix becomes w/ + arch(a.zip) +
                        // /x.zip, so a nested archive is found and extracted too.
                        p.component[c - 1] = Pather.of(extract(theman, f)).leaf();
                    } catch (IllegalArgumentException e) {
                        // Failures are logged and the walk continues; the component keeps the
                        // archive name, so later prefixes are looked up through it unchanged.
                        LogMan.getInstance(context_).fatal(419009, f, e.getLocalizedMessage());
                        LogMan.getInstance(context_).log(e);
                    } catch (IOException e) {
                        LogMan.getInstance(context_).fatal(419009, f, e.getLocalizedMessage());
                        LogMan.getInstance(context_).log(e);
                    }
                }
            }
        }
    }

    /**
     * Maps a requested path to the store path to list: null for an empty path, the entry itself
     * for a directory, the extraction directory for a zip, and null for any other file.
     */
    private Pather translatePath(StoreManager theman, String sPath) throws IOException {
        Pather fPath;
        if (Pather.of(sPath).count == 0) {
            fPath = null;
        } else {
            // Throws FileNotFoundException when the path cannot be resolved, even through
            // archives.
            StoreManager.FileDesc f = getNodeByPath(theman, sPath);
            fPath = Pather.of(f.getRelativePath());
            if (!f.isDirectory()) {
                if (f.getType() == FileEx.FileType.ZipFile) {
                    fPath = fPath.replaceLeaf(archimpl_.arch(f.getName()));
                } else {
                    fPath = null;
                }
            }
        }
        return fPath;
    }

    /**
     * Returns a lazy filtered view over all store entries, so entries are only examined as the
     * iterator advances.
     */
    public Iterator<FileNodeBean> iterateDescendants(final Pather pWorkspaceRepo, final StoreManager theman, final String sPath, final int nLevelsDeep) throws IOException {
        Pather pathRequested = Pather.of(sPath);
        Pather pathTranslated = translatePath(theman, sPath);
        // Depth is measured from the translated path, so listing inside an archive counts levels
        // from its extraction directory.
        final int nTranslatedPCount;
        if (pathTranslated == null) {
            nTranslatedPCount = 0;
        } else {
            nTranslatedPCount = pathTranslated.count;
        }
        return new FilteredCollection<FileNodeBean, StoreManager.FileDesc>(theman.files()) {

            /**
             * Checks for descendants of the given path name.
             */
            @Override
            protected boolean meetsCriteria(StoreManager.FileDesc search) {
                Pather p = Pather.of(search.getRelativePath());
                // Keeps descendants of the translated path (every entry when it is null), drops
                // extraction directories, and limits depth: with a translated path of count 2 and
                // nLevelsDeep 1, only entries with count up to 3 pass.
                return (pathTranslated == null || p.descendantOf(pathTranslated)) && !isExtractionDir(theman, search.getRelativePath()) && (nLevelsDeep == -1 || (p.count - nTranslatedPCount) <= nLevelsDeep);
            }

            @Override
            protected FileNodeBean form(StoreManager.FileDesc object) {
                // Directories become FileNodeBean and everything else FileBean, so only files
                // carry the size property tagged in the constructor.
                if (object.isDirectory()) {
                    return new FileNodeBean(archimpl_, object, theman, pathRequested, pWorkspaceRepo);
                } else {
                    return new FileBean(archimpl_, object, theman, pathRequested, pWorkspaceRepo);
                }
            }
        }.iterator();
    }

    /**
     * Resolves sPath directly when it is stored; otherwise it finds the nearest stored ancestor
     * and, if that is a zip, retries with the ancestor replaced by its extraction directory.
     */
    private StoreManager.FileDesc getNodeByPath(StoreManager theman, String sPath) throws IOException {
        Pather path = Pather.of(sPath), ancestor;

        if (theman.has(sPath)) {
            return theman.getFile(sPath);
        }
        // Walks upward until an ancestor exists or the path runs out.
        for (ancestor = path.parent(); ancestor != null && !theman.has(ancestor.toRelativeString()); ancestor = ancestor.parent());
        if (ancestor != null) {
            StoreManager.FileDesc container = theman.getFile(ancestor.toRelativeString());
            if (container.getType() == FileEx.FileType.ZipFile) {
                try {
                    // Example: w/a.zip/d/f is missing but w/a.zip is a stored zip, so the retry
                    // uses w/ + arch(a.zip) + /d/f; recursion handles archives nested further
                    // down. The rewritten path only exists once extraction has happened.
                    return getNodeByPath(theman, Pather.of(container.getRelativePath()).replaceLeaf(archimpl_.arch(container.getName())).plus(path.from(ancestor.count)).toRelativeString());
                } catch (IllegalArgumentException e) {
                    // A name archimpl_ cannot map is reported as not found, which the servlet
                    // turns into 404.
                    throw new FileNotFoundException(sPath);
                }
            }
        }
        throw new FileNotFoundException(sPath);
    }

    public void serveRequest(RequestInformation reqinfo, StoreManager theman, IServiceResponse response) throws IOException, ServiceResponseException {
        Collection<FileNodeBean> cFiles = new LinkedList<FileNodeBean>();
        Collection<FileNodeBean> cDirs = new LinkedList<FileNodeBean>();
        Collection<FileNodeBean> cArchs = new LinkedList<FileNodeBean>();

        // The first folder entry describes the requested node itself, with unknown type and size
        // -1, ahead of its descendants.
        cDirs.add(new FileNodeBean(archimpl_, translatePath(theman, reqinfo.getRequestedPath().toString()), FileEx.FileType.Unknown, true, -1L, theman, reqinfo.getRequestedPath(), reqinfo.getWorkspaceRepoPath()));
        Iterator<FileNodeBean> it = iterateDescendants(reqinfo.getWorkspaceRepoPath(), theman, reqinfo.getRequestedPath().toString(), reqinfo.getPathLevel());
        while (it.hasNext()) {
            FileNodeBean fb = it.next();
            // Archive is tested first, so an entry that is both an archive and a directory is
            // listed only as an archive.
            if (fb.isArchive()) {
                cArchs.add(fb);
            } else if (fb.isDirectory()) {
                cDirs.add(fb);
            } else {
                cFiles.add(fb);
            }
        }
        LogMan.getInstance(context_).inform(419014, reqinfo.getWorkspaceRepoPath(), cArchs.size(), cDirs.size(), cFiles.size());
        if (reqinfo.isAbsolutePaths()) {
            // Swaps in the property set that also writes each node's path; the response object
            // belongs to this request, so the change does not reach other requests.
            response.getSerializer().setSerializationProps(stAbsPaths_);
        }
        // Empty groups are left out, so clients must treat a missing file, folder or archive key
        // as an empty list.
        Map<String, Object> map = new java.util.Hashtable<String, Object>();
        if (!cFiles.isEmpty()) {
            map.put("file", cFiles);
        }
        if (!cDirs.isEmpty()) {
            map.put("folder", cDirs);
        }
        if (!cArchs.isEmpty()) {
            map.put("archive", cArchs);
        }
        map.put("path", reqinfo.getRequestedPath());
        response.addNode("files", map);
        // The status node is created empty and then given its status child.
        response.addNode("statusInfo", null);
        response.addChild("statusInfo", "status", "success");
        response.addNode("session", reqinfo.getSessionID());
    }

    public void doOperations(RequestInformation reqinfo, StoreManager theman) throws IOException {
        // Extraction runs only when requested. extractTo comes first so archives along the
        // requested path are unpacked before extractAll resolves that path through getNodeByPath,
        // which needs the extraction directories to exist.
        if (reqinfo.isExtractPaths()) {
            LogMan.getInstance(context_).inform(419015, reqinfo.getRequestedPath(), reqinfo.getPathLevel());
            extractTo(theman, reqinfo.getRequestedPath().toString());
            extractAll(theman, reqinfo.getRequestedPath().toString(), reqinfo.getPathLevel());
        }
    }

    public StoreManager.FileDesc populate(StoreManager theman, InputStream in, String sName) throws IOException {
        // Copies the body in 64 KiB chunks into the new store entry; the input stream is left open
        // for the caller.
        byte[] buf = new byte[65536];
        StoreManager.FileDesc f = theman.createNew(sName);
        LogMan.getInstance(context_).inform(419016, f.getRelativePath());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            int n;
            while (-1 != (n = in.read(buf))) {
                out.write(buf, 0, n);
            }
            // Closing explicitly lets a flush failure surface as IOException before the extracted
            // contents are removed; the quiet close in finally only matters on the error path.
            out.close();
            // A replaced archive must not keep serving the previous version's extracted contents.
            removeExtractedContents(theman, f);
            return f;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public Collection<StoreManager.FileDesc> populate(StoreManager theman, Collection<FileItem> files) {
        // Each stored upload clears its old extraction directory, as the stream version does.
        Collection<StoreManager.FileDesc> list = theman.populate(files);
        for (StoreManager.FileDesc f : list) {
            removeExtractedContents(theman, f);
        }
        return list;
    }

    public void deleteFile(StoreManager theman, String sName) throws FileNotFoundException {
        StoreManager.FileDesc f = theman.getFile(sName);
        // Extracted contents go first so no extraction directory is left behind; the delete result
        // is only logged, not reported.
        removeExtractedContents(theman, f);
        boolean b = theman.delete(f);
        LogMan.getInstance(context_).inform(419017, sName, b);
    }
    
    /**
     * Only zip entries have extraction directories; the path is derived from the leaf the same way
     * extract derives it, and nothing happens if none exists.
     */
    private void removeExtractedContents(StoreManager theman, StoreManager.FileDesc f) {
        Pather path = Pather.of(f.getRelativePath());
        if (f.getType() == FileEx.FileType.ZipFile) {
            Pather pathArch = path.replaceLeaf(archimpl_.arch(path.leaf()));
            if (theman.has(pathArch.toRelativeString()))
                theman.delete(pathArch.toRelativeString());
        }
    }
}
