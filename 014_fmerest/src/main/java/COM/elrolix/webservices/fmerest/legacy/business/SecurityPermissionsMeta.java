package COM.elrolix.webservices.fmerest.legacy.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.util.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Obtains both the Resource and Category Permissions from the API on the first
 * invocation of #acquireSingleton(IFMESecurityManager, javax.servlet.http.HttpServletRequest)
 * for a request. Subsequent calls on the same request return the cached Resource & Category
 * lookup by name for all known Permissions.
 */
public class SecurityPermissionsMeta {

    private Collection<IFMEPermission> resources;
    private Collection<IFMEPermission> categories;

    private final Map<String, IFMEPermission> resourcePermissionsIndex = new Hashtable<String, IFMEPermission>();
    private final Map<String, IFMEPermission> categoryPermissionsIndex = new Hashtable<String, IFMEPermission>();

    private final IFMESecurityManager security;

    /**
     * Every new instance queries the security manager twice, and the two calls differ only in the
     * PERMISSION_TYPE value passed.
     */
    private SecurityPermissionsMeta(IFMESecurityManager security) throws FMEServerException {
        this.security = security;
        // Callers of getResources and getCategories cannot modify these collections.
        resources = Collections.unmodifiableCollection( security.getPermissions( Util.map( new String[] { "PERMISSION_TYPE", "RESOURCE" } ) ) );
        categories = Collections.unmodifiableCollection( security.getPermissions( Util.map( new String[] { "PERMISSION_TYPE", "CATEGORY" } ) ) );

        // If two permissions share a name, the later one wins in the index while both stay in the
        // collection. A null name makes Hashtable.put throw NullPointerException.
        for( IFMEPermission p : resources ) {
            resourcePermissionsIndex.put( p.getName(), p );
        }
        for( IFMEPermission p : categories ) {
            categoryPermissionsIndex.put( p.getName(), p );
        }
    }

    /**
     * The instance is cached per request, so a later call on the same request ignores the security
     * argument and returns the first result. Nothing is shared across requests.
     */
    public static SecurityPermissionsMeta acquireSingleton(IFMESecurityManager security, HttpServletRequest request) throws FMEServerException {
        SecurityPermissionsMeta manager = (SecurityPermissionsMeta)request.getAttribute( SecurityPermissionsMeta.class.getName() );
        if( manager == null ) {
            request.setAttribute( SecurityPermissionsMeta.class.getName(), manager = new SecurityPermissionsMeta( security ) );
        }
        return manager;
    }

    /** Checks if a Resource Permission with the given name exists. */
    public boolean hasResourcePermission(String sResourcePermission) {
        // Lookup is by exact name, and a null argument throws NullPointerException because
        // Hashtable allows no null keys.
        return resourcePermissionsIndex.containsKey( sResourcePermission );
    }

    /** Gets a Resource Permission with the given name, or null if it does not exist. */
    public IFMEPermission getResourcePermission(String sResourcePermission) {
        return resourcePermissionsIndex.get( sResourcePermission );
    }

    /** Checks if a Category Permission with the given name exists. */
    public boolean hasCategoryPermission(String sCategoryPermission) {
        return categoryPermissionsIndex.containsKey( sCategoryPermission );
    }

    /** Gets a Category Permission with the given name, or null if it does not exist. */
    public IFMEPermission getCategoryPermission(String sCategoryPermission) {
        return categoryPermissionsIndex.get( sCategoryPermission );
    }

    /** The collection of ALL Resources Permissions available */
    public Collection<IFMEPermission> getResources() {
        return resources;
    }

    /** The collection of ALL Category Permissions available */
    public Collection<IFMEPermission> getCategories() {
        return categories;
    }

}
