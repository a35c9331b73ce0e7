/*
 * Supplies entity instances for one request from a single TreeProperty handed in through init. A
 * request for TreeProperty yields that same object, and a request for AttributesMap is built from
 * its original field. init must run before create, because create otherwise dereferences a null
 * property.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor;

import COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.TreeProperty;

import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

@PerRequest
public class EntityFactory implements IEntityFactory {

    private TreeProperty property;

    void init(TreeProperty property) {
        this.property = property;
    }

    /**
     * Whether the factory supports the given type
     *
     * @param type     type to check
     * @return true for AttributesMap and TreeProperty
     */
    @Override
    public <T> boolean isSupported(Class<T> type) {
        if (type.equals(AttributesMap.class))
            return true;
        if (type.equals(TreeProperty.class))
            return true;
        return false;
    }

    /**
     * The raws argument is not consulted. Any type other than the two supported ones is rejected
     * with IllegalArgumentException.
     */
    @Override
    public <T> T create(Class<T> type, Object raws) throws InvocationTargetException {
        if (type.equals(AttributesMap.class))
            return (T)AttributesMap.create(property.original);
        if (type.equals(TreeProperty.class))
            return (T)property;
        throw new IllegalArgumentException(MessageFormat.format("Type {0} is not supported by this entity factory", type));
    }
}
