/*
 * Base class for per-request access to a temporary file store; a subclass supplies only the
 * container name. When Jersey builds it, a RequestTempStoreFactory creates a manager keyed by the
 * servlet context path and that name. Each public method forwards to the manager, and the manager
 * is destroyed when the request scope ends.
 */
package COM.elrolix.webservices.fmerest.v3.library.tempstore;

import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.RequestTempStoreFactory;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.RequestTempStoreManager;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.PerRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;

@PerRequest
public abstract class TemporaryFileStoreAdapter
{
	@Context private ResourceContext context;
	@Context private HttpServletRequest request;
	
	protected RequestTempStoreManager tempstoreman;
	
	/**
	 * Runs after injection, so context and request are already set; the abstract containerName()
	 * is called here, after the subclass has been constructed.
	 */
	@PostConstruct
	void constructor()
	{
		RequestTempStoreFactory factory = context.getResource( RequestTempStoreFactory.class );
		tempstoreman = (RequestTempStoreManager)factory.createTemporaryStorageManager( request.getContextPath(), containerName() );
	}
	
	@PreDestroy
	void destructor()
	{
		// Passes false to the manager's destroy when the per-request instance is discarded.
		tempstoreman.destroy( false );
	}
	
	abstract protected String containerName();
	
	public UniqueResource replaceResource( String sFileName, long nID, Object markup ) throws IOException
	{
		// Every call passes a new random UUID as the manager's first argument, so two calls with
		// the same file name get different keys.
		return tempstoreman.replaceResource( UUID.randomUUID().toString(), sFileName, nID, markup );
	}
	
	public UniqueResource acquireResource( String sResourceName ) throws IOException
	{
		return tempstoreman.acquireResource( UUID.randomUUID().toString(), sResourceName );
	}
	
	public UniqueResource replaceResource( String sFileName, long nID ) throws IOException
	{
		return tempstoreman.replaceResource( UUID.randomUUID().toString(), sFileName, nID );
	}
	
	public UniqueResource acquireResource( String sResourceName, Object markup ) throws IOException
	{
		return tempstoreman.acquireResource( UUID.randomUUID().toString(), sResourceName, markup );
	}
	
	/**
	 * Copies the whole stream into a newly acquired resource file and returns that resource.
	 */
	public UniqueResource dump( InputStream in, String sFileName ) throws IOException
	{
		UniqueResource frsrc = acquireResource( sFileName );
		FileOutputStream fout = new FileOutputStream( frsrc.getFile() );
		try
		{
			IOUtils.copy( in, fout );
		}
		finally
		{
			// Only the output stream is closed here; the caller still owns and must close the
			// input stream. A failure while closing is ignored, so the copy counts as done.
			try{ fout.close(); }catch( IOException e ){}
		}
		return frsrc;
	}
}
