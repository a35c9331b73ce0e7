/*
 * Gives request-scoped code access to a temporary store whose entries carry a time-to-live in
 * seconds. After Jersey injects the servlet context and the caller's credential, the
 * post-construct hook obtains a TTL store manager from TTLStore for that context and principal.
 * Each public method then forwards to that manager, with the TTL passed as its Long per-resource
 * parameter.
 */
package COM.elrolix.webservices.fmerest.v2.library.tempstore.spi;

import COM.elrolix.web.upload.temp.TTLStore;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.security.Credential;

import com.sun.jersey.spi.resource.PerRequest;

import java.io.File;
import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;
import javax.ws.rs.core.Context;

@PerRequest
public class TTLTempStoreManager {

	private @Context ServletContext j2eectx;
	private TemporaryStorageManager<Long> storeman;
	private @Context Credential credential;

	@PostConstruct
	void constructor () {
		// Runs after injection, so both j2eectx and credential are available here.
		storeman = TTLStore.acquireInstance(j2eectx, credential.principal());
	}

	public static boolean canHandle (final String sProposedURI) {
		return TemporaryStorageManager.canHandle(sProposedURI);
	}

	public File findResourceFile (final String sProposedURI) {
		return storeman.findResourceFile(sProposedURI);
	}

	public UniqueResource acquireResource (final String sNamespaceName, final String sResourceName) throws IOException {
		return storeman.acquireResource(sNamespaceName, sResourceName);
	}

	public UniqueResource replaceResource (final String sNamespaceName, final String sFileName, final long nID) throws IOException {
		return storeman.replaceResource(sNamespaceName, sFileName, nID);
	}

	/**
	 * The TTL travels as the manager's Long-typed per-resource parameter; a null value is
	 * forwarded as it is.
	 */
	public UniqueResource acquireResource (final String sNamespaceName, final String sResourceName, final Long nTTLSeconds) throws IOException {
		return storeman.acquireResource(sNamespaceName, sResourceName, nTTLSeconds);
	}

	/**
	 * Same TTL handling as the three-argument acquireResource, applied when replacing the resource
	 * identified by nID.
	 */
	public UniqueResource replaceResource (final String sNamespaceName, final String sFileName, final long nID, final Long nTTLSeconds) throws IOException {
		return storeman.replaceResource(sNamespaceName, sFileName, nID, nTTLSeconds);
	}

	public boolean disposeOf (final UniqueResource resource) {
		return storeman.disposeOf(resource);
	}

}
