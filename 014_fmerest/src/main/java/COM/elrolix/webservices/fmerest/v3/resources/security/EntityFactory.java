/*
 * Builds the custom security entities Category, RolePermissions and Resource for the marshaling
 * layer, which can ask isSupported before calling create. Category is built from the injected
 * connection and permissions metadata, Resource from the connection and the category field, and
 * RolePermissions from the role field.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityPermissionsMeta;

import java.lang.reflect.InvocationTargetException;

import javax.ws.rs.core.Context;

/**
 * This class is the central repository for all deserialization logic of 
 * custom entities.
 * 
 */
public class EntityFactory implements IEntityFactory
{
        
	String role;
	String category;
	String resource;
	
	@Context private SecurityPermissionsMeta spm;
	@Context private CoreConnection conn;

	@Override
	public <T> boolean isSupported(Class<T> type)
	{
		// Exact class equality is used, so subclasses of the three bean types are reported as
		// unsupported.
		return Category.class.equals(type) ||
			   RolePermissions.class.equals(type) ||
			   Resource.class.equals(type);
	}

	@Override
	public <T> T create(Class<T> type, Object raws) 
			throws InvocationTargetException
	{
		try
		{
			Object entity = null;
			if (Category.class.equals(type)) entity = Category.create(conn, spm);
			if (RolePermissions.class.equals(type)) entity = RolePermissions.create(role);
			if (Resource.class.equals(type)) entity = Resource.create(conn, category);

			// The three type checks cannot overlap, so at most one assignment runs; a type outside
			// them returns null. An FME Server failure in any factory is rethrown wrapped in
			// InvocationTargetException.
			return (T) entity;
		}
		catch (FMEServerException e)
		{
			throw new InvocationTargetException(e);
		}
	}
	
}
