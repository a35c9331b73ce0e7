/*
 * Lets the marshaling reader build concrete parameter objects for collections typed by the
 * parameter interface, which it cannot instantiate itself. The reader first asks isInstantiable,
 * which accepts only object-shaped entries whose parent is a ServerApp or UpdateServerAppBase.
 * createObject then looks at the entry's "value" to choose the list or the scalar implementation.
 * Array-shaped entries are never accepted, so createArray is never asked to build anything.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.business;

import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.IServerAppParameter;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerApp;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppListParameter;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppScalarParameter;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.UpdateServerAppBase;

import org.json.JSONArray;

/**
 * Reads the instance to create based on the parent object and the target class.
 */
@EntityFactory(classes = {
	IServerAppParameter.class
})
public class AppParamObjectFactory implements IObjectFactory {

	@Override
	public boolean isInstantiable(Class<?> clazz, Object parent, IObjectReader objr) {
		// Both checks are needed: the parent test keeps this factory out of other beans that hold
		// the same interface type.
		return (parent instanceof ServerApp || parent instanceof UpdateServerAppBase) && IServerAppParameter.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean isInstantiable(Class<?> clazz, Object parent, IArrayReader arrr) {
		return false;
	}

	@Override
	public Object createObject(Class<?> clazz, Object parent, IObjectReader objr) {
		if (IServerAppParameter.class.isAssignableFrom(clazz)) {
			// Check whether "value" is a TypeValue object or a JSONArray
			Object valueObj = objr.getValueAs("value", Object.class);
			// For example, "value": ["a","b"] gives a list parameter, while "value": "a" or a
			// number gives a scalar one.
			if (valueObj instanceof JSONArray) {
				return new ServerAppListParameter();
			} else {
				return new ServerAppScalarParameter();
			}
		}
		// Reached only for classes that are not parameter types, which isInstantiable already
		// turns away.
		return null;
	}

	@Override
	public Object createArray(Class<?> clazz, Object parent, IArrayReader arrr) {
		return null;
	}

}
