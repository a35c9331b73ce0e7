/*
 * Fetches the server's resource-type and category-type permissions once, right after injection. It
 * keeps each set as an unmodifiable collection and also indexes each by permission name, so
 * callers can test membership or look up a permission by name. The @PostConstruct method must run
 * before any accessor is used; until then the collections are null and the indexes are empty.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.web.util.Util;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

/**
 * Retrieves meta-data on user permissions by type (resource or category).
 *
 */
@PerRequest
public class SecurityPermissionsMeta
{
    @Context private CoreConnection security;

    /**
     * All resource permissions.
     */
    private Collection<IFMEPermission> resources;

    /**
     * See <em>resources</em>.  This is the same, but for categories.
     */
    private Collection<IFMEPermission> categories;
    /**
     * Hashtable rejects null keys, so a permission with a null name would make put throw
     * NullPointerException. When two permissions share a name, the one iterated later replaces the
     * earlier one.
     */
    private final Map<String, IFMEPermission> resourcePermissionsIndex = new Hashtable<String, IFMEPermission>();
    private final Map<String, IFMEPermission> categoryPermissionsIndex = new Hashtable<String, IFMEPermission>();

    /**
     * Asks the connection once per permission type, passing PERMISSION_TYPE with RESOURCE or
     * CATEGORY through Util.map, then fills both indexes from the wrapped collections.
     */
    @PostConstruct private void constructor() throws FMEServerException
    {
        resources = Collections.unmodifiableCollection(this.security.getPermissions(Util.map(new String[]{"PERMISSION_TYPE", "RESOURCE"})));
        categories = Collections.unmodifiableCollection(this.security.getPermissions(Util.map(new String[]{"PERMISSION_TYPE", "CATEGORY"})));
        for (IFMEPermission permission : this.resources) {
            this.resourcePermissionsIndex.put(permission.getName(), permission);
        }
        for (IFMEPermission permission : this.categories) {
            this.categoryPermissionsIndex.put(permission.getName(), permission);
        }
    }

    /**
     * The lookup goes through a Hashtable, so a null name throws NullPointerException instead of
     * returning false.
     */
    public boolean hasResourcePermission(String sResourcePermission)
    {
        return this.resourcePermissionsIndex.containsKey(sResourcePermission);
    }

    /**
     * Returns null when no resource permission has this name.
     */
    public IFMEPermission getResourcePermission(String sResourcePermission)
    {
        return this.resourcePermissionsIndex.get(sResourcePermission);
    }

    public boolean hasCategoryPermission(String sCategoryPermission)
    {
        return this.categoryPermissionsIndex.containsKey(sCategoryPermission);
    }

    public IFMEPermission getCategoryPermission(String sCategoryPermission)
    {
        return this.categoryPermissionsIndex.get(sCategoryPermission);
    }

    /**
     * The collection is unmodifiable, so a caller that tries to add or remove gets
     * UnsupportedOperationException.
     */
    public Collection<IFMEPermission> getResources()
    {
        return this.resources;
    }

    public Collection<IFMEPermission> getCategories()
    {
        return this.categories;
    }
}
