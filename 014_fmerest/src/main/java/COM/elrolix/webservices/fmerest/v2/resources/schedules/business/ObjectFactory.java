/*
 * Supplies Request entities while a scheduled-task body is being unmarshalled. When the reader
 * asks for a Request inside a MutableTask, createObject reads the enclosing object's repository
 * and workspace values and resolves both through the injected CoreConnection. It then wraps a
 * fresh transformation request together with the resolved workspace. A missing repository or
 * workspace becomes a ConflictException naming the failing field, and arrays are never built.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;

import java.text.MessageFormat;
import java.util.Arrays;

import javax.ws.rs.core.Context;

/**
 * Serializing reader factory for scheduled task request entities.
 * 
 */
@EntityFactory( classes = Request.class )
public class ObjectFactory implements IObjectFactory
{
	/**
	 * Only a Request whose container is a MutableTask is claimed; any other class or container is
	 * declined.
	 */
	public boolean isInstantiable( Class<?> cClass, Object oContainer, IObjectReader orEntity )
		{ return oContainer instanceof MutableTask && cClass == Request.class; }
	
	public Object createObject( Class<?> cClass, Object oContainer, IObjectReader orEntity ) throws InstantiationException, IllegalAccessException
	{
		// FMEServerException is checked and not allowed by this method's throws clause, so it is
		// rethrown wrapped in RuntimeFMEServerException.
		try
		{
		// The repository and workspace names are read from the parent reader, the task object that
		// contains this request.
		IObjectReader orTask = orEntity.parentAs( IObjectReader.class );
		String sRepository = orTask.getValueAs( "repository", String.class );
		String sWorkspace = orTask.getValueAs( "workspace", String.class );
		// The repository is resolved first because the workspace lookup needs it; a null result
		// stops here, with the repository name as the missing value.
		IFMERepository repository = conn.getRepository( sRepository );
		if( repository == null )
			throw 
				new ConflictException(
						MessageFormat.format( kPharseRepositoryNotFound, sRepository ),
						"repository",
						ResourceCentricResponseNode.Reason.missing,
						Arrays.asList( new String[]{ sRepository } )
				);
		IFMEWorkspace workspace = repository.getWorkspace( sWorkspace );
		if( workspace == null )
			throw
				new ConflictException(
						MessageFormat.format( kPhraseWorkspaceNotFound, sWorkspace, sRepository ),
						"workspace",
						ResourceCentricResponseNode.Reason.missing,
						Arrays.asList( new String[]{ sWorkspace } )
				);
		// The request is tagged with kTrainID and bound to the workspace found above.
		return Request.create(
				conn.createTransformationRequest( kTrainID, sRepository, sWorkspace ),
				workspace
		);
		}
		catch( FMEServerException except )
			{ throw new RuntimeFMEServerException( except ); }
	}

	/**
	 * Array entities are declined, and createArray correspondingly builds nothing and returns
	 * null.
	 */
	public boolean isInstantiable( Class<?> cClass, Object oContainer, IArrayReader orEntity )
		{ return false; }
	
	public Object createArray( Class<?> cClass, Object oContainer, IArrayReader orEntity ) throws InstantiationException, IllegalAccessException
		{ return null; }
	
//	====	CLASS CONSTANTS	====
	
	/*
	 * train ID for REST transformations
	 */
	private static final String kTrainID = "REST_SERVICE";
	
	/**
	 * MessageFormat pattern: {0} takes the workspace name and {1} the repository name.
	 */
	private static final String kPhraseWorkspaceNotFound
		= "The requested workspace \"{0}\" in repository \"{1}\" does not exist";
	
	/**
	 * Takes only the repository name, as {0}.
	 */
	private static final String kPharseRepositoryNotFound
		= "The requested repository \"{0}\" does not exist";
	
//	====	INSTANCE DATA	====
	
	/*
	 * REST connection to FME Server
	 */
	@Context
	private CoreConnection conn;
}
