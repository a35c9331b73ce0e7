package COM.elrolix.webservices.fmerest.v2.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityPermissionsMeta;

import java.lang.reflect.InvocationTargetException;

import javax.ws.rs.core.Context;

/**
 * Creates security entities (categories, role permissions and application
 * resources) for the current role and category.
 */
public class EntityFactory 
	implements IEntityFactory
{
	// MEMBERS ================================================================

	/**
	 * The current security role.
	 */
	String role;
	
	/**
	 * The current security category name.
	 */
	String category;

	/**
	 * The current application resource name.
	 */
	String resource;
	
	// CONTEXT / INJECTION ====================================================

	@Context
	private SecurityPermissionsMeta spm;
	
	@Context
	private CoreConnection conn;
	
	// METHODS ================================================================
	
	/**
	 * @throws InvocationTargetException wrapping a failure of the core connection
	 * @see COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory#create(java.lang.Class, java.lang.Object)
	 */
	@Override
	public <T> T create( Class<T> clazz, Object context )
		throws InvocationTargetException
	{
		// create declares only InvocationTargetException, so an FMEServerException from the
		// factories is wrapped at the end.
		try
		{
			// Classes must match exactly, so a subclass falls to the final branch and gets null.
			// Keep this list the same as isSupported.
			if( Category.class.equals( clazz ) )
				return clazz.cast( Category.create(conn, spm) );
			else
			if( RolePermissions.class.equals( clazz ) )
				return clazz.cast( RolePermissions.create(role) );
			else
			if( Resource.class.equals( clazz ) )
				return clazz.cast( Resource.create(conn, category) );
			else
				return null;
		}
		catch (FMEServerException e)
		{
			throw new InvocationTargetException( e );
		}
	}
	
	/**
	 * @see COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory#isSupported(java.lang.Class)
	 */
	@Override
	public <T> boolean isSupported( Class<T> clazz )
	{
		// Must name the same three classes as create, or create returns null for a class reported
		// as supported.
		return Category.class.equals( clazz )
			|| RolePermissions.class.equals( clazz )
			|| Resource.class.equals( clazz );
	}
}
