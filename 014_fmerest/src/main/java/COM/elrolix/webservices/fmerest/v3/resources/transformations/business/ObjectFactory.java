/*
 * Builds the objects of a transformation request body while it is being read: a Request for each
 * element of a request list, and the published parameters and directive objects nested inside a
 * Request. isInstantiable reports which pairs of type and container createObject handles, and both
 * report false for arrays. A Request is built from a new server-side transformation request plus
 * the workspace looked up through the repository and workspace fields, so those fields must be set
 * before reading starts. Lookup failures become not-found or bad-parameter errors, and server
 * exceptions are rethrown unchecked.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.business;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.BadRequestException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.NMDirectives;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.RequestList;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.TMDirectives;

import java.text.MessageFormat;

import javax.ws.rs.core.Context;

/**
 * Entity factory that creates the objects of a transformation request body,
 * using the repository and workspace given with the request.
 */
@EntityFactory(
        classes = {
            IInstance.class,
            TMDirectives.class,
            NMDirectives.class,
            Request.class
        }
)
public class ObjectFactory implements IObjectFactory
{
    // Target of the request being read; createObject uses both names whenever it builds a Request,
    // so they must be assigned before a body is read.
    public String repository, workspace;
    
    // Injected connection, used both to create the transformation request and to look up the
    // repository and its workspace.
    @Context private CoreConnection conn;
    
    public boolean isInstantiable(Class<?> type, Object containing, IObjectReader reader)
    {
        // Children of a Request may be any IInstance implementation or exactly the TM or NM
        // directive class; children of a RequestList may only be Request itself, so a Request
        // nested in another Request is refused.
        return (containing instanceof Request &&
                (IInstance.class.isAssignableFrom(type) || TMDirectives.class == type || NMDirectives.class == type))
            || (containing instanceof RequestList && type == Request.class);
    }

    public Object createObject(Class<?> type, Object container, IObjectReader reader)
        throws InstantiationException, IllegalAccessException
    {
        // A published parameter is identified by its "name" value, which tells the Request which
        // parameter to create; an element without it cannot be placed and is rejected as bad
        // input.
        if (IInstance.class.isAssignableFrom(type))
        {
            Request req = (Request) container;
            String name = reader.getValueAs("name", String.class);
            if (name != null)
                return req.createPublishedParameter(name);
            throw new BadRequestException("Expected a list of published parameter objects");
        }
        else if (type == NMDirectives.class)
        {
            // Returns the directives instance the Request already holds rather than a new object.
            return ((Request) container).getNMDirectives();
        }
        else if (type == TMDirectives.class)
        {
            return ((Request) container).getTMDirectives();
        }
        else if (type == Request.class)
        {
            try
            {
                // Arguments run left to right, so the server request is created before
                // acquireWorkspaceObject can throw NotFoundException for a missing repository or
                // workspace.
                return Request.create(conn.createTransformationRequest("REST_SERVICE", repository, workspace), acquireWorkspaceObject());
            }
            catch (FMEServerException fex)
            {
                // Wrapped because createObject may only declare InstantiationException and
                // IllegalAccessException.
                throw new RuntimeFMEServerException(fex);
            }
            catch (StringIndexOutOfBoundsException siobex)
            {
                // Only reject the name if it does not denote a workspace
                if (IFMEItem.ItemType.WORKSPACE != FMEItem.getItemType(workspace))
                    throw new IllegalParameterException(MessageFormat.format("The workspace name \"{0}\" is not valid", workspace), "workspace");
            }
        }
        // Returned for any type not handled by the branches above.
        return null;
    }
    
    // Arrays are never created here.
    public boolean isInstantiable(Class<?> type, Object containing, IArrayReader reader)
    {
        return false;
    }

    // Never called for a real array, since isInstantiable for arrays always reports false.
    public Object createArray(Class<?> type, Object container, IArrayReader reader)
        throws InstantiationException, IllegalAccessException
    {
        return null;
    }
    
    // Resolves the repository first and then the workspace within it; each NotFoundException names
    // the missing item and passes the unknown name as its second argument.
    private IFMEWorkspace acquireWorkspaceObject() throws FMEServerException
    {
        IFMERepository repository = conn.getRepository(this.repository);
        if (null == repository)
        {
            throw new NotFoundException(MessageFormat.format("The specified repository \"{0}\" does not exist", this.repository), this.repository);
        }
        IFMEWorkspace workspace = repository.getWorkspace(this.workspace);
        if (null == workspace)
        {
            throw new NotFoundException(MessageFormat.format("The specified workspace \"{0}\" of repository \"{1}\" does not exist", this.workspace, this.repository), this.workspace);
        }
        return workspace;
    }
}
