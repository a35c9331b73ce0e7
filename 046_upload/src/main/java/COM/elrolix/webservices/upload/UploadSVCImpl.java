package COM.elrolix.webservices.upload;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.FileEx.FileType;
import COM.elrolix.web.upload.StoreManager;
import COM.elrolix.web.upload.StoreManager.FileDesc;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;

import java.beans.IntrospectionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The service implementation API.
 */
class UploadSVCImpl implements IUploadMessages {
	/**
	 * Lists, extracts, writes and deletes files in an upload store. Each archive's contents live
	 * in a sibling directory whose name comes from archimpl_.arch().
	 */
	private final ArchImpl archimpl_;
	private final ServletContext context_;
	// serialization contexts
	private final SerializationProps stMaster_, stAbsPaths_;

	UploadSVCImpl(ServletContext ctx) throws IntrospectionException {
		context_ = ctx;
		archimpl_ = new ArchImpl(ctx);

		stMaster_ = new SerializationProps();
		stMaster_.tagProps(FileBean.class, "size");
		stMaster_.tagProps(FileNodeBean.class, "name");
		stMaster_.compile();

		// Builds on stMaster_ and adds FileNodeBean's path property. It is used only when a
		// request asks for absolute paths.
		stAbsPaths_ = new SerializationProps(stMaster_);
		stAbsPaths_.tagProps(FileNodeBean.class, "path");
		stAbsPaths_.compile();
	}

	IServiceResponse createServiceResponse(String sDefaultFormat,
			HttpServletRequest request)
			throws UnsupportedOperationException, ServiceResponseException {
		// Format lookup order: the opt_responseformat parameter, then the X-ResponseFormat header,
		// then the default, compared without case. "html" is rejected, and any other unknown value
		// throws IllegalArgumentException.
		String sRespFmt = request.getParameter("opt_responseformat");
		if (sRespFmt == null)
			sRespFmt = request.getHeader("X-ResponseFormat");
		if (sRespFmt == null)
			sRespFmt = sDefaultFormat;

		IServiceResponse o;
		AppProps appProps = AppProps.getInstance(context_);
		if (sRespFmt.equalsIgnoreCase("json"))
			o = new JSONResponse();
		else if (sRespFmt.equalsIgnoreCase("html"))
			throw new UnsupportedOperationException(appProps.resBundle
					.getMessage(kResHTMLRespNotSupport));
		else if (sRespFmt.equalsIgnoreCase("xml"))
			o = new XMLResponse();
		else
			throw new IllegalArgumentException(appProps.resBundle.getMessage(
					kResUnknownReqFormat, sRespFmt));

		// Every response starts with stMaster_; serveRequest may switch it to stAbsPaths_.
		o.getSerializer().setSerializationProps(stMaster_);
		return o;
	}

	/**
	 * Determines whether the path relative to store root fPath is a directory
	 * of extracted contents (predicated on it being a directory).
	 * 
	 * @param storeman
	 * @param sPath
	 */
	private boolean isExtractionDir(StoreManager storeman,
			String sPath) {
		// A directory counts as extraction output only while its archive sibling still exists.
		// Once the archive is gone, the directory is treated as an ordinary folder.
		Pather path = Pather.of(sPath);

		return archimpl_.isArch(path.leaf()) && // the last component is
				// an extraction directory name
				storeman.has(path
						// the archive's own name
						// beside it
						.replaceLeaf(archimpl_.logical(path.leaf())).toRelativeString());
	}

	/**
	 * Extracts the given file (which we know isn't a directory).
	 * 
	 * @param storeman the store manager
	 * @param f the file descriptior
	 * @throws IllegalArgumentException reported from StoreManager
	 * @throws IOException propagated from StoreManager
	 * @return the path where file was extracted
	 */
	private String extract(StoreManager storeman,
			// extract f's name into
			// another sibling
			// directory
			FileDesc f) throws IllegalArgumentException, IOException {
		// An existing extraction directory is reused as is. populate clears it when an archive is
		// re-uploaded, so new contents get extracted.
		String sExtractionPath = Pather.of(f.getRelativePath())
				.replaceLeaf(archimpl_.arch(f.getName()))
				.toRelativeString();
		if (!storeman.has(sExtractionPath)) {
			LogMan.getInstance(context_).inform(kResExtractingPath,
					f.getRelativePath(), sExtractionPath);
			storeman.extract(f, sExtractionPath);
		}
		return sExtractionPath;
	}

	/**
	 * Extracts all archive files (once) from given path recursively for
	 * nLevelsDeep.
	 * 
	 * @param storeman
	 * @param sPath
	 * @param nLevelsDeep
	 * @throws IOException
	 */
	private void extractAll(StoreManager storeman, String sPath,
			int nLevelsDeep) throws IOException {
		// A null translation (the store root, or a non-archive file) makes this scan every file in
		// the store.
		Pather pathTranslated = translatePath(storeman, sPath);
		final int nBaseCount = (pathTranslated == null) ? 0
				: pathTranslated.count;
		Iterator<FileDesc> it = (pathTranslated == null) ? storeman.files()
				: storeman.files(pathTranslated.toRelativeString());
		while (it.hasNext()) {
			// our goal is : given the path, find
			// all archives and extract them
			// in that directory (those that have
			// not been extracted yet, implied by
			// lack of a sibling of an archive)

			FileDesc f = it.next();
			Pather p = Pather.of(f.getRelativePath());

			// don't want to deal with
			// the extraction folders
			// themselves
			if (isExtractionDir(storeman, f.getRelativePath())) {
				continue;
			}
			// -1 means no limit. Depth is counted below the translated path, so with a limit of
			// 2 "a.zip" (depth 1) is extracted and recursed into with 1 level left, while
			// "a/b.zip" (depth 2) is skipped.
			if (nLevelsDeep != -1 && p.count - nBaseCount >= nLevelsDeep) {
				continue;
			}
			if (f.getType() == FileType.ZipFile) {
				String sExtrPath = extract(storeman, f);
				extractAll(
						storeman,
						sExtrPath,
						(nLevelsDeep == -1) ? -1 : // -1 stays
								// -1
								// otherwise
								// decrement
								// by how many
								// levels deep
								// we've gone
								nLevelsDeep - (p.count - nBaseCount));
			}
		}
	}

	/**
	 * Extracts the archives found along the given path.
	 * 
	 * @param storeman
	 * @param sPath
	 * @throws FileNotFoundException
	 */
	private void extractTo(
			StoreManager storeman,
			String sPath) throws FileNotFoundException {
		// Walks the path's prefixes from shortest to longest. When a prefix is an archive, it is
		// extracted and that component of p is replaced with the extraction directory name. Longer
		// prefixes then resolve inside the extracted contents: for "a.zip/x.zip/f", x.zip is
		// looked up under a.zip's extraction directory.
		Pather p = Pather.of(sPath);

		for (int c = 1; c <= p.count; c++) {
			String p2 = p.until(c).toRelativeString();
			if (storeman.has(p2)) {
				// there is something there
				// get the object (file /
				// dir)
				FileDesc f = storeman.getFile(p2);
				if (f.getType() == FileType.ZipFile) {
					// this is something we
					// can grow/extract into
					// if leaves not
					// present etc
					try {
						p.component[c - 1] = Pather.of(
								extract(storeman, f)).leaf();
					} catch (IllegalArgumentException | IOException e) {
						// Extraction failures are logged, not thrown. The component stays
						// unchanged, so the remaining prefixes usually miss in the store.
						LogMan.getInstance(context_).fatal(
								kResCouldNotExtractWhat, f,
								e.getLocalizedMessage());
						LogMan.getInstance(context_).log(e);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param storeman
	 * @param sWsRelPath
	 * @return the store-relative path the input path maps to, with an archive
	 *         mapped to its extraction directory; null if the input path is
	 *         the root or a plain file.
	 * @see ArchImpl#arch(String)
	 * @throws IOException
	 */
	private Pather translatePath(StoreManager storeman,
			String sWsRelPath) throws IOException {
		Pather fPath;

		// A path with no components is the root. A directory maps to itself, an archive to its
		// extraction directory, and any other file to null. getNodeByPath throws
		// FileNotFoundException when nothing matches.
		if (Pather.of(sWsRelPath).count == 0)
			fPath = null;
		else {
			FileDesc f = getNodeByPath(storeman, sWsRelPath);
			fPath = Pather.of(f.getRelativePath());
			if (!f.isDirectory()) {
				if (f.getType() == FileType.ZipFile) {
					fPath = fPath.replaceLeaf(archimpl_.arch(f.getName()));
				} else {
					fPath = null;
				}
			}
		}
		return fPath;
	}

	/**
	 * Given a path relative to its workspace repository, returns an iterator
	 * over the descendant files within that tree, for a given level
	 * 
	 * @param pWorkspaceRepo
	 * @param storeman
	 * @param sPath
	 * @param nLevelsDeep
	 * @return an iterator over the contents of the requested path as
	 *         FileNodeBean
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	private Iterator<FileNodeBean> iterateDescendants(
			final Pather pWorkspaceRepo,
			final StoreManager storeman,
			String sPath,
			final int nLevelsDeep) throws IOException {
		final Pather pathTranslated = translatePath(storeman, sPath);

		// With no translation, depth is measured from the store root.
		final int nTranslatedPCount = (pathTranslated == null) ? 0
				: pathTranslated.count;

		return new FilteredCollection<FileNodeBean, FileDesc>(storeman.files()) {
			@Override
			protected boolean meetsCriteria(FileDesc search) {
				Pather p = Pather.of(search.getRelativePath());

				// Depth is relative to the translated path. For "a/b" (count 2) with level 1,
				// "a/b/c" passes (3-2=1) but "a/b/c/d" does not. Extraction directories are never
				// listed themselves.
				return (pathTranslated == null ? // path
						// does
						// not
						// translate
						true
						// path
						// does
						// translate,
						// only
						// accept
						// items
						// downward
						: p.descendantOf(pathTranslated))
				// don't
				// show
				// extracted
				// directories
				&& !isExtractionDir(storeman, search.getRelativePath())
				// don't
				// go
				// deeper
				// than
				// what
				// they
				// asked
				// for
				&& (nLevelsDeep == -1 ? true
						: p.count - nTranslatedPCount <= nLevelsDeep);
			}

			@Override
			protected FileNodeBean form(FileDesc object) {
				// goes after restriction, so ok to create
				// archimpl here; names are given below the translated path
				// (below the store root when it is null, as for a plain file)
				if (object.isDirectory()) {
					return new FileNodeBean(archimpl_, object,
							storeman, pathTranslated,
							pWorkspaceRepo);
				} else {
					return new FileBean(archimpl_, object, storeman,
							pathTranslated,
							pWorkspaceRepo);
				}
			}
		}.iterator();
	}

	/**
	 * Get FileDesc node of requested path.
	 * 
	 * @param storeman
	 * @param sPath
	 * @return FileDesc of given path
	 * @throws IOException
	 */
	private FileDesc getNodeByPath(StoreManager storeman,
			String sPath) throws IOException {
		// When the exact path is missing, this looks for the nearest existing ancestor. If that
		// ancestor is an archive, the lookup is retried under its extraction directory plus the
		// remaining components. It only finds contents that were already extracted; it never
		// extracts.
		Pather path = Pather.of(sPath);

		if (storeman.has(sPath)) {
			return storeman.getFile(sPath);
		} else {
			Pather ancestor = path.parent();

			while (ancestor != null
					&& !storeman.has(ancestor.toRelativeString())) {
				ancestor = ancestor.parent();
			}

			if (ancestor != null) {
				// existing ancestor was found, check to see if this ancestor is
				// an archive
				FileDesc container = storeman.getFile(ancestor
						.toRelativeString());
				if (container.getType() == FileType.ZipFile) {
					try {
						// replace the last component with the archive
						// name, concatenate descendant suffix and pass on
						return getNodeByPath(
								storeman,
								Pather.of(container.getRelativePath())
										.replaceLeaf(
												archimpl_.arch(container
														.getName()))
										.plus(path.from(ancestor.count))
										.toRelativeString());
					} catch (IllegalArgumentException e) {
						throw new FileNotFoundException(sPath);
					}
				}
			}

			throw new FileNotFoundException(sPath);
		}
	}

	/**
	 * Populate response object.
	 * 
	 * @param reqinfo
	 * @param storeman
	 * @param response
	 * @throws IOException
	 * @throws ServiceResponseException
	 */
	void serveRequest(RequestInformation reqinfo, StoreManager storeman,
			IServiceResponse response) throws IOException,
			ServiceResponseException {
		Collection<FileNodeBean> cFiles = new LinkedList<FileNodeBean>(), cDirs = new LinkedList<FileNodeBean>(), cArchs = new LinkedList<FileNodeBean>();

		// The requested path itself always heads the folder list, so "folder" is always present in
		// the output.
		cDirs.add(new FileNodeBean(archimpl_, translatePath(storeman, reqinfo
				.getRequestedPath().toString()), FileType.Unknown, true, -1L,
				storeman, reqinfo.getRequestedPath(), reqinfo
						.getWorkspaceRepoPath()));

		// get all the descendants for the requested path and nLevelsDeep value.
		Iterator<FileNodeBean> it = iterateDescendants(
				reqinfo.getWorkspaceRepoPath(), storeman, reqinfo
						.getRequestedPath().toString(), reqinfo.getPathLevel());

		while (it.hasNext()) {
			FileNodeBean fb = it.next();
			// Archives are checked before directories, so an archive never lands in the folder
			// list.
			if (fb.isArchive()) {
				cArchs.add(fb);
			} else if (fb.isDirectory()) {
				cDirs.add(fb);
			} else { // plain or unrecognized file is ok. Anything that gets
						// uploaded is
						// directly consumable.
				cFiles.add(fb);
			}
		}

		LogMan.getInstance(context_).inform(kResServeRequestInfo,
				reqinfo.getWorkspaceRepoPath(), cArchs.size(), cDirs.size(),
				cFiles.size());
		if (reqinfo.isAbsolutePaths()) {
			response.getSerializer().setSerializationProps(stAbsPaths_);
		}

		// Empty categories are left out of the map rather than sent as empty lists.
		Map<String, Object> map = new Hashtable<String, Object>();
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
		response.addNode("statusInfo", null);
		response.addChild("statusInfo", "status", "success");
		response.addNode("session", reqinfo.getSessionID());// sessionID
	}

	/**
	 * Performs the operations requested for this path, currently the
	 * extraction of archives along and below it.
	 * 
	 * @param reqinfo
	 * @param storeman
	 * @throws IOException
	 */
	void doOperations(RequestInformation reqinfo, StoreManager storeman)
			throws IOException {
		// check if the GET request was to extract paths to be uncompressed
		if (reqinfo.isExtractPaths()) {
			LogMan.getInstance(context_).inform(kResDoOperationsInfo,
					reqinfo.getRequestedPath(), reqinfo.getPathLevel());
			// prepare the requested path (extract any zip folder)

			this.extractTo(storeman, reqinfo.getRequestedPath().toString());
			this.extractAll(storeman, reqinfo.getRequestedPath().toString(),
					reqinfo.getPathLevel());
		}
	}

	/**
	 * Writes from an open stream to a new file in the store, removing
	 * previously extracted contents of it.
	 * 
	 * @param storeman
	 * @param in
	 * @param sRelPath
	 * @throws IOException
	 */
	void populate(StoreManager storeman, InputStream in,
			String sRelPath) throws IOException {
		FileDesc f = storeman.createNew(sRelPath);
		LogMan.getInstance(context_).inform(kResPopulateInfo,
				f.getRelativePath());

		// The copy overwrites any earlier upload. Stale extracted contents are then removed so
		// they cannot outlive the archive they came from.
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		removeExtractedContents(storeman, f);
	}

	/**
	 * Deletes the file at store-relative path sRelPath, removing extracted
	 * contents as well.
	 * @param storeman
	 * @param sRelPath
	 * @throws FileNotFoundException
	 */
	void deleteFile(
			StoreManager storeman, String sRelPath) throws FileNotFoundException {
		FileDesc f = storeman.getFile(sRelPath);
		// Extracted contents go first, while f still exists. After the archive is deleted, its
		// directory would no longer count as extraction output and would be listed as a plain
		// folder.
		removeExtractedContents(storeman, f);

		boolean b = storeman.delete(f);
		// A failed delete is only logged; the caller gets no error.
		LogMan.getInstance(context_).inform(kResDeleteFile, sRelPath, b);
	}

	private void removeExtractedContents(StoreManager storeman,
			FileDesc f) {
		// if this is a zip file archive, remove the folder of its
		// previously extracted contents
		Pather path = Pather.of(f.getRelativePath());
		if (f.getType() == FileType.ZipFile) {
			Pather pathArch = path.replaceLeaf(archimpl_
					.arch(path.leaf()));
			if (storeman.has(pathArch.toRelativeString()))
				storeman.delete(pathArch.toRelativeString());
		}
	}
}
