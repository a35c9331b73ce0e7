/*
 * Lets the marshaling layer build fresh Service beans, each wrapping a new, unsaved service object
 * from the per-request connection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.services;

import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.resources.services.beans.Service;

import com.sun.jersey.spi.resource.PerRequest;

import java.text.MessageFormat;

import javax.ws.rs.core.Context;

@PerRequest
public class EntityFactory implements IEntityFactory {

    @Context
    private CoreConnection conn;

    public <T> boolean isSupported(final Class<T> clazz) {
        return clazz.equals(Service.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> clazz, final Object raws) {
        if(clazz.equals(Service.class))
            return (T)Service.create(conn.createService());

        throw new IllegalArgumentException(MessageFormat.format("Type {0} is not supported by this entity factory", clazz));
    }
}
