/*
 * Builds request entities for the transformation resource: either a Request created through the
 * core connection and bound to the target workspace, or an empty RequestList. Building a Request
 * reads the repository and workspace identifier fields, so they must hold values before create is
 * called. The resolved repository and workspace objects are cached on first use. Because
 * @PerRequest gives each HTTP request its own factory, that cache never outlives one request.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.RequestList;

import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.ws.rs.core.Context;

/**
 * {@link IEntityFactory} implementation for this resource.
 */
@PerRequest
public class EntityFactory implements IEntityFactory {
	/**
	 * Inject connection.
	 */
	@Context private CoreConnection conn;
	
    /**
     * Cache filled by acquireWorkspaceObject; both fields stay null until the first Request is
     * built.
     */
    IFMERepository repository_obj;
    IFMEWorkspace workspace_obj;

    /**
     * Repository identifier.
     */
    String    repository;
    
    /**
     * Workspace identifier.
     */
    String    workspace;

    @Override
    public <T> boolean isSupported(Class<T> type) {
        // Compares exact classes only, so subclasses of Request or RequestList are not supported.
        return Request.class.equals(type) || RequestList.class.equals(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T create(Class<T> type, Object raws) throws InvocationTargetException {
        if (Request.class.equals(type)) {
            try {
				// Java evaluates arguments left to right, so the transformation request is created
				// before the repository and workspace are looked up.
				return (T) Request.create(conn.createTransformationRequest("REST_SERVICE", repository, workspace), acquireWorkspaceObject());
			} catch (FMEServerException e) {
				throw new RuntimeFMEServerException(e);
			} catch (StringIndexOutOfBoundsException e) { // an invalid workspace name surfaces as this exception
				// The name is checked by item type. A name that does not classify as a workspace
				// becomes an IllegalParameterException naming the workspace parameter; otherwise
				// null is returned.
				if (FMEItem.getItemType(workspace) != IFMEItem.ItemType.WORKSPACE)
				throw new IllegalParameterException(
					MessageFormat.format("The workspace name \"{0}\" is not valid", workspace),
					"workspace");					
				else
					return null;
			}
        } else if (RequestList.class.equals(type)) {
        	return (T) new RequestList();
        } else
            return null;
    }
    
    private IFMEWorkspace acquireWorkspaceObject() throws FMEServerException
    {
    	// Only the first call queries the server. Later calls return the cached workspace without
    	// checking the repository again.
    	if(workspace_obj == null)
    	{
    		repository_obj = conn.getRepository(repository);
    		if (repository_obj == null)
    			throw new NotFoundException(
    					MessageFormat.format("The specified repository \"{0}\" does not exist", repository),
    					repository);
    		
    		workspace_obj = repository_obj.getWorkspace(workspace);
    		if (workspace_obj == null)
    			throw new NotFoundException(
						MessageFormat.format("The specified workspace \"{0}\" of repository \"{1}\" does not exist", workspace, repository),
						workspace);
    	}
    	
    	return workspace_obj;
    }
}
