/*
 * Gives a per-request resource class a temporary file store scoped to the web application's
 * context path and a container name chosen by each subclass. After Jersey injects the resource
 * context and request, the post-construct hook builds a RequestTempStoreManager through the
 * singleton factory, and the pre-destroy hook tears it down. Between the two, the public methods
 * forward to that manager, and dump also streams upload data into a newly acquired file.
 */
package COM.elrolix.webservices.fmerest.v2.library.tempstore;

import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.RequestTempStoreFactory;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.RequestTempStoreManager;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.PerRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;

@PerRequest
public abstract class TemporaryFileStoreAdapter {

	/**
	 * Created in constructor() and destroyed in destructor(); subclasses may use it directly.
	 */
	protected RequestTempStoreManager tempstoreman;
	private @Context ResourceContext context;
	private @Context HttpServletRequest request;

	@PostConstruct
	void constructor () {
		final RequestTempStoreFactory factory = context.getResource(RequestTempStoreFactory.class);
		// The factory declares the generic TemporaryStorageManager return type, so the cast
		// recovers the concrete manager it builds.
		tempstoreman = (RequestTempStoreManager) factory
				.createTemporaryStorageManager(request.getContextPath(), containerName());
	}

	/**
	 * Called from the post-construct hook, so its value must be ready once the instance is
	 * constructed and injected.
	 */
	protected abstract String containerName ();

	@PreDestroy
	void destructor () {
		tempstoreman.destroy(false);
	}

	public static boolean canHandle (final String sProposedURI) {
		return TemporaryStorageManager.canHandle(sProposedURI);
	}

	public UniqueResource replaceResource (final String sNamespaceName, final String sFileName, final long nID, final Object param) throws IOException {
		return tempstoreman.replaceResource(sNamespaceName, sFileName, nID, param);
	}
	public File findResourceFile (final String sProposedURI) {
		return tempstoreman.findResourceFile(sProposedURI);
	}

	public UniqueResource acquireResource (final String sNamespaceName, final String sResourceName) throws IOException {
		return tempstoreman.acquireResource(sNamespaceName, sResourceName);
	}

	public UniqueResource replaceResource (final String sNamespaceName, final String sFileName, final long nID) throws IOException {
		return tempstoreman.replaceResource(sNamespaceName, sFileName, nID);
	}

	public UniqueResource acquireResource (final String sNamespaceName, final String sResourceName, final Object param) throws IOException {
		return tempstoreman.acquireResource(sNamespaceName, sResourceName, param);
	}

	/**
	 * Acquires a fresh resource under the namespace and copies the whole stream into its file; an
	 * error while closing the output is swallowed so the filled resource is still returned, while
	 * an error during the copy propagates.
	 */
	public UniqueResource dump (final InputStream in, final String sNamespaceName, final String sFileName) throws IOException {
		UniqueResource frsrc = acquireResource(sNamespaceName, sFileName);

		FileOutputStream fout = new FileOutputStream(frsrc.getFile());
		try {
			IOUtils.copy(in, fout);	
		} finally {
			try { fout.close(); } catch (IOException e) { /* ignore */ }
		}

		return frsrc;
	}

}
