package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Permission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a list of Permission objects in a custom marshaller element.
 * This class is wrapped with the elementName 'permissions'.
 */
@Marshal(name = "permissions")
@Wrapped(child = "permission", dialect = SyntaxDialect.CollectionWrapped)
public class PermissionList extends FilteredCollection<Permission, IFMEPermission> {
    private PermissionList(CoreConnection conn,
                           List<IFMEPermission> permissions) {
        super(permissions);

        conn_ = conn;
    }

    /**
     * Creates a permission list.
     *
     * @param originals List of permission objects to wrap in the container of Permission objects.
     */
    public static PermissionList create(CoreConnection conn,
                                        List<IFMEPermission> originals) {
        return new PermissionList(conn, originals);
    }

    //
    // Implementation Details
    //

    @Override
    protected Permission form(IFMEPermission object) {
        try {
            // Check the permission as a category level permission.
            Map<String, String> directives = new HashMap<String, String>();
            // A new map is built for each permission, so no directive is shared between calls.
            directives.put("PERMISSION_TYPE",
                           "CATEGORY");
            // Makes one isPermitted call per permission, so building the list costs one server
            // check per item. The answer is stored on the Permission as allowed.
            boolean allowed = conn_.isPermitted(object.getName(), directives);

            return Permission.create(object, allowed);
        } catch (FMEServerException e) {
            // form declares no checked exception. A failed check is therefore rethrown unchecked,
            // with the original as its cause.
            throw new RuntimeException(e);
        }
    }

    private final CoreConnection conn_;
}
