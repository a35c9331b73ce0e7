/*
 * Supplies new Service beans to the marshaling layer. isSupported is true only for Service, and
 * create wraps a fresh server-side service from the injected connection, ignoring the raw input.
 * Any other type makes create throw IllegalArgumentException, so callers should check isSupported
 * first.
 */
package COM.elrolix.webservices.fmerest.v2.resources.services;

import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.services.beans.Service;

import com.sun.jersey.spi.resource.PerRequest;

import java.text.MessageFormat;

import javax.ws.rs.core.Context;

@PerRequest
public class EntityFactory implements IEntityFactory
{
    @Context private CoreConnection conn;

    @Override public <T> boolean isSupported(Class<T> clazz)
    {
        return clazz.equals(Service.class);
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T create(final Class<T> clazz, final Object raws)
    {
        if (clazz.equals(Service.class)) {
            return (T)Service.create(this.conn.createService());
        }
        else {
            throw new IllegalArgumentException(MessageFormat.format("Type {0} is not supported by this entity factory", clazz));
        }
    }
}
