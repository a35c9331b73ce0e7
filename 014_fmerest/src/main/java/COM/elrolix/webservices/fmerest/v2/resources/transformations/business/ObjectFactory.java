/*
 * Serves the marshaling reader when it parses a transformation Request body. For published
 * parameters and the two directive beans it does not make new objects; it asks the enclosing
 * Request for them, so parsed values land on that Request. Array creation is never offered.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.business;

import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v2.library.except.BadRequestException;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.NMDirectives;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.TMDirectives;

@EntityFactory(classes={
        IInstance.class,
        COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.TMDirectives.class,
        NMDirectives.class})
public class ObjectFactory
        implements IObjectFactory
{
    @Override
    public boolean isInstantiable(Class<?> clazz, Object container, IObjectReader objr)
    {
        // && binds tighter than ||, so Request itself counts as instantiable for any container,
        // while the other three types need a Request container.
        return container instanceof Request && (IInstance.class.isAssignableFrom(clazz) ||
                COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.TMDirectives.class == clazz ||
                NMDirectives.class == clazz) ||
                clazz == COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request.class;
    }

    @Override
    public Object createObject(Class<?> clazz, Object container, IObjectReader objr)
            throws InstantiationException, IllegalAccessException
    {
        if (IInstance.class.isAssignableFrom(clazz))
        {
            COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request req =
                    (COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request)container;
            // The parameter is created by name, so each element must carry a "name" value before
            // the Request can make it.
            String name = objr.getValueAs("name", String.class);
            // A missing name is reported to the client as a bad request.
            if (name == null)
                throw new BadRequestException("Expected a list of published parameter objects");
            return req.createPublishedParameter(name);
        } else if (clazz == NMDirectives.class)
        {
            // Returns the bean the container hands out, so the reader fills in that object instead
            // of a new instance.
            return ((COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request)container).getNMDirectives();
        } else if (clazz == COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.TMDirectives.class)
        {
            return ((COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request)container).getTMDirectives();
        }
        return null;
    }

    @Override
    public boolean isInstantiable(Class<?> clazz, Object container, IArrayReader arrr)
    {
        // No array type is ever built by this factory.
        return false;
    }

    @Override
    public Object createArray(Class<?> clazz, Object container, IArrayReader arrr)
            throws InstantiationException, IllegalAccessException
    {
        return null;
    }
}
