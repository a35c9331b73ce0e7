/*
 * Loads the resource-type and category-type permissions from the server once per request. It keeps
 * them both as read-only collections and as lookup tables keyed by name. The lookups answer "does
 * it exist" and "fetch by name" questions without another server round trip, so other security
 * classes can consult the same data many times during one request.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.web.util.Util;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

/**
 * Per-request cache of the resource and category permissions known to the server,
 * indexed by permission name, so that classes throughout this security package can
 * share them within a single request.
 */
@PerRequest
public class SecurityPermissionsMeta {

    /**
     * Injected connection used only by the post-construct loader, so it must be set before
     * constructor() runs.
     */
    @Context
    private CoreConnection security;

    private Collection<IFMEPermission> resources;
    private Collection<IFMEPermission> categories;

    /**
     * Filled once at construction; if two permissions share a name, the later one replaces the
     * earlier one.
     */
    private final Map<String, IFMEPermission> resourcePermissionsIndex = new Hashtable<>();
    private final Map<String, IFMEPermission> categoryPermissionsIndex = new Hashtable<>();

    /**
     * Runs after injection, so security is available here; an FMEServerException from either query
     * stops this object from being created.
     */
    @PostConstruct
    private void constructor() throws FMEServerException {
        // The filter map selects permissions by PERMISSION_TYPE, and the unmodifiable wrapper
        // stops callers of getResources and getCategories from changing the cached lists.
        resources = Collections.unmodifiableCollection(security.getPermissions(Util.<String>map("PERMISSION_TYPE", "RESOURCE")));
        categories = Collections.unmodifiableCollection(security.getPermissions(Util.<String>map("PERMISSION_TYPE", "CATEGORY")));

        for(IFMEPermission permission : resources)
            resourcePermissionsIndex.put(permission.getName(), permission);
        for(IFMEPermission permission : categories)
            categoryPermissionsIndex.put(permission.getName(), permission);
    }

    public boolean hasResourcePermission(final String sResourcePermission) {
        return resourcePermissionsIndex.containsKey(sResourcePermission);
    }

    public IFMEPermission getResourcePermission(final String sResourcePermission) {
        return resourcePermissionsIndex.get(sResourcePermission);
    }

    public boolean hasCategoryPermission(final String sCategoryPermission) {
        return categoryPermissionsIndex.containsKey(sCategoryPermission);
    }

    public IFMEPermission getCategoryPermission(final String sCategoryPermission) {
        return categoryPermissionsIndex.get(sCategoryPermission);
    }

    public Collection<IFMEPermission> getResources() {
        return resources;
    }

    public Collection<IFMEPermission> getCategories() {
        return categories;
    }
}
