/*
 * Hands a single property, held for the current request, to object creation for two types:
 * AttributesMap is built from the property's original field, and TreeProperty returns the property
 * itself. init must run before create; until then AttributesMap creation fails dereferencing null
 * and TreeProperty yields null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor;

import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.TreeProperty;

import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

@PerRequest
public class EntityFactory implements IEntityFactory {

    private TreeProperty property;

    void init(TreeProperty property) {
        this.property = property;
    }

    @Override
    public <T> boolean isSupported(Class<T> type) {
        if (type.equals(AttributesMap.class)) {
            return true;
        }
        if (type.equals(TreeProperty.class)) {
            return true;
        }
        return false;
    }

    @Override
    public <T> T create(Class<T> type, Object raws) throws InvocationTargetException {
        if (type.equals(AttributesMap.class)) {
            return (T) AttributesMap.create(property.original);
        }
        if (type.equals(TreeProperty.class)) {
            return (T) property;
        }
        // Any type that isSupported rejects ends here, e.g. String gives an
        // IllegalArgumentException whose message names the type.
        throw new IllegalArgumentException(MessageFormat.format(
                "Type {0} is not supported by this entity factory",
                type));
    }
}
