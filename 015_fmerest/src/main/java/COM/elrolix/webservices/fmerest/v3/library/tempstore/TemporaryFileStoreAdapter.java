package COM.elrolix.webservices.fmerest.v3.library.tempstore;

import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.RequestTempStoreFactory;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.RequestTempStoreManager;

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

/**
 * Per-request adapter over a {@link RequestTempStoreManager} obtained from the {@link RequestTempStoreFactory}.
 * <p>
 * The manager is created on construction and destroyed when the request ends.
 * 
 * @see #containerName()
 */
@PerRequest
public abstract class TemporaryFileStoreAdapter
{
	/**
	 * Created from the {@link RequestTempStoreFactory} on construction.
	 */
	protected RequestTempStoreManager tempstoreman;

	@Context
	private ResourceContext context;
	
	@Context
	private HttpServletRequest request;
	
	/**
	 * Initialize temporary storage management for the request's context path and {@link #containerName()}.
	 */
	@PostConstruct
	void constructor()
	{
		// The factory is obtained through the ResourceContext, so the container constructs and
		// injects it.
		RequestTempStoreFactory factory = (RequestTempStoreFactory) context.getResource(RequestTempStoreFactory.class);

		// The context path together with containerName(), which may be null, keeps the stores of
		// different web applications and subclasses apart.
		tempstoreman = (RequestTempStoreManager) factory.createTemporaryStorageManager(request.getContextPath(), containerName());
	}
	
	/**
	 * Clean up all temporary resources.
	 */
	@PreDestroy
	void destructor()
	{
		// The manager is destroyed when the request ends, so handles obtained here should not be
		// used after it.
		tempstoreman.destroy(false);
	}

	/**
	 * subdirectory for the designated temporary directory allowing multiple storage instances
	 * 
	 * @return namespace name (may be <code>null</code>)
	 */
	protected abstract String containerName();

	////////////////////////////////////////////////////////////////////////////
	// Adaptor for TemporaryStorageManager for use in this request scenario.
	////////////////////////////////////////////////////////////////////////////
	
	public static boolean canHandle(String sProposedURI)
	{
		// This is static, so it can be called without an instance or a request.
		return TemporaryStorageManager.canHandle(sProposedURI);
	}

	/**
	 * param is passed through untyped, and its meaning is left to the manager.
	 */
	public UniqueResource replaceResource(String sNamespaceName, String sFileName, long nID, Object param) throws IOException
	{
		return tempstoreman.replaceResource(sNamespaceName, sFileName, nID, param);
	}

	public File findResourceFile(String sProposedURI)
	{
		return tempstoreman.findResourceFile(sProposedURI);
	}

	public UniqueResource acquireResource(String sNamespaceName, String sResourceName) throws IOException
	{
		return tempstoreman.acquireResource(sNamespaceName, sResourceName);
	}

	public UniqueResource replaceResource(String sNamespaceName, String sFileName, long nID) throws IOException
	{
		return tempstoreman.replaceResource(sNamespaceName, sFileName, nID);
	}

	public UniqueResource acquireResource(String sNamespaceName, String sResourceName, Object param) throws IOException
	{
		return tempstoreman.acquireResource(sNamespaceName, sResourceName, param);
	}
	
	/**
	 * Lowest common denominator synchronous local storage of a stream.
	 * <p>
	 * Acquires a new resource and copies the whole stream into its file.
	 */
	public UniqueResource dump(InputStream in, String sNamespaceName, String sFileName) throws IOException 
	{
		// The resource is acquired before the file is opened, so if opening fails the exception
		// propagates with the resource already acquired.
		UniqueResource frsrc = acquireResource(sNamespaceName, sFileName);
		FileOutputStream fout = new FileOutputStream(frsrc.getFile());

		try
		{
			// The input stream is read to its end but not closed here; the caller keeps ownership
			// of it.
			IOUtils.copy(in, fout);
		}
		finally
		{
			// A close failure is discarded so that an exception from the copy, if any, is the one
			// that propagates.
			try
			{
				fout.close();
			}
			catch (IOException ignore) {}
		}

		return frsrc;
	}
}
