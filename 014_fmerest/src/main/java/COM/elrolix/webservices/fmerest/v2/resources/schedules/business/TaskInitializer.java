/*
 * Rebuilds the Request view of an existing task's transformation request, attaching the workspace
 * when the task names a repository and workspace that can be found. Lookups go through a
 * per-instance Cache that remembers repository and workspace results, nulls included. The cache
 * gets its CoreConnection lazily, from LazyConnection via the ResourceContext, and only on a
 * repository miss. The class is per-request, so cached results last for one request.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.PerRequest;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Context;

/**
 * Initializer of tasks based upon handcrafted RESTTrain transformation requests.
 * 
 */
@PerRequest
public class TaskInitializer implements ExistingTask.IInitializer
{
	/**
	 * Falls back to a Request without a workspace when either name is null or the workspace lookup
	 * yields null.
	 */
	public Request createRequest( ExistingTask self, IFMETransformationRequest original ) throws FMEServerException
	{
		String sRepoName = self.getRepository(), sWorkName = self.getWorkspace();
		if( sRepoName != null && sWorkName != null )
		{
			IFMEWorkspace workspace = cache.acquireWorkspace( sRepoName, sWorkName );
			if( workspace != null ) return Request.create( original, workspace );
		}
		return Request.create( original );
	}
	
//	====	NESTED TYPES	====
	
	private class Cache
	{
		public IFMERepository acquireRepository( String sRepoName ) throws FMEServerException
		{
			if( repositories.containsKey( sRepoName ) )
				return repositories.get( sRepoName );
			else
			{
				// Resolving LazyConnection through the resource context makes the container inject
				// its CoreConnection only when a repository is first looked up.
				CoreConnection conn = 
					context.getResource( LazyConnection.class ).conn;
				IFMERepository repository = conn.getRepository( sRepoName );
				// Null results are stored too; containsKey still reports the key, so a missing
				// repository is not asked for again.
				repositories.put( sRepoName, repository );
				return repository;
			}
		}
		
		public IFMEWorkspace acquireWorkspace( String sRepoName, String sWorkName ) throws FMEServerException
		{
			// The key joins both names, so "Samples" and "austinDownload.fmw" give
			// "Samples/austinDownload.fmw".
			String ident = sRepoName + '/' + sWorkName;
			if( workspaces.containsKey( ident ) )
				return workspaces.get( ident );
			else
			{
				IFMERepository repository = acquireRepository( sRepoName );
				// Nothing is cached under the workspace key here; a repeat call still ends quickly
				// at the cached null repository.
				if( repository == null ) return null;
				IFMEWorkspace workspace = repository.getWorkspace( sWorkName );
				workspaces.put( ident, workspace );
				return workspace;
			}
		}
		
		private final Map<String,IFMERepository>
			repositories = new HashMap<String,IFMERepository>();
		
		private final Map<String,IFMEWorkspace>
			workspaces = new HashMap<String,IFMEWorkspace>();
	}
	
//	====	NESTED TYPES	====
	
	/**
	 * JIT access to CoreConnection, only when caching repositories and workspaces.
	 */
	@PerRequest
	public static class LazyConnection
	{
		@Context
		public CoreConnection conn;
	}
	
//	====	INSTANCE DATA	====
	
	private final Cache cache = new Cache();
	
	/*
	 * resource context
	 */
	@Context
	private ResourceContext context;
}
