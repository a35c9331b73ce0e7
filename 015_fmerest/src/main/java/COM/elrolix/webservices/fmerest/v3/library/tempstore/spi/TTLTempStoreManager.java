/*
 * Gives one request access to the temporary storage manager that TTLStore returns for the caller's
 * principal. The container injects the servlet context and Credential, and the @PostConstruct step
 * uses both to fetch a TemporaryStorageManager<Long>. Every instance method forwards its arguments
 * unchanged to that manager, so none of them works before that step has run. The overloads that
 * take a Long param pass a typed extra value through.
 */
package COM.elrolix.webservices.fmerest.v3.library.tempstore.spi;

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

/**
 * Per-request access to the TTL temporary storage manager of the current principal.
 */
@PerRequest
public class TTLTempStoreManager
{
	/**
	 * Injected by the container.
	 */
	@Context
	private ServletContext j2eectx;

	/**
	 * TTL temporary storage manager for {@link Long} typed 'keys'.
	 */
	private TemporaryStorageManager<Long> storeman;

	/**
	 * Injected by the container.
	 */
	@Context
	private Credential credential;

	/**
	 * Initialize temporary storage management for the credential's principal.
	 */
	@PostConstruct
	void constructor()
	{
		// Both injected fields must already be set here. If credential is null, this throws before
		// storeman is assigned, and every forwarding method would then fail.
		storeman = TTLStore.acquireInstance(j2eectx, credential.principal());
	}

	/**
	 * This method is static, so callers can test a URI before any instance or principal store
	 * exists.
	 */
	public static boolean canHandle(String sProposedURI)
	{
		return TemporaryStorageManager.canHandle(sProposedURI);
	}

	public File findResourceFile(String sProposedURI)
	{
		return storeman.findResourceFile(sProposedURI);
	}

	public UniqueResource acquireResource(String sNamespaceName, String sResourceName) throws IOException
	{
		return storeman.acquireResource(sNamespaceName, sResourceName);
	}

	public UniqueResource replaceResource(String sNamespaceName, String sFileName, long nID) throws IOException
	{
		return storeman.replaceResource(sNamespaceName, sFileName, nID);
	}
	
	public UniqueResource acquireResource(String sNamespaceName, String sResourceName, Long param) throws IOException
	{
		return storeman.acquireResource(sNamespaceName, sResourceName, param);
	}

	public UniqueResource replaceResource(String sNamespaceName, String sFileName, long nID, Long param)
			throws IOException
	{
		return storeman.replaceResource(sNamespaceName, sFileName, nID, param);
	}

	public boolean disposeOf(UniqueResource resource)
	{
		return storeman.disposeOf(resource);
	}
}
