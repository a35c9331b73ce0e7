/*
 * Checks request input against the server in two styles. The fluent *set methods add one Problem
 * per blank or unknown entry to the inherited problems list and return this for chaining. The
 * assert* methods gather every unknown name into a set and throw a single ConflictException that
 * lists them. Role and account checks ask the connection once per entry. Permission checks compare
 * against the names a Category reports; for a resource, the category is first resolved through the
 * connection and SecurityPermissionsMeta.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Resource;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Context;

@PerRequest
public class SecurityValidators extends Validators<SecurityValidators>
{
    @Context private CoreConnection conn;
    @Context private SecurityPermissionsMeta spm;

    /**
     * An entry that is blank after trim records required and skips the server call. For example,
     * with ["admin", " ", "ghost"] where only admin exists, the result is one required problem and
     * one dependency problem naming ghost. A null entry throws NullPointerException at trim, and
     * an empty collection adds nothing.
     */
    public SecurityValidators roleset(Collection<String> roles) throws FMEServerException
    {
        for (String sRole : roles) {
            if (sRole.trim().isEmpty()) {
                this.problems.add(Problem.of("role", Reason.required));
                continue;
            }
            if (!this.conn.userRoleExists(sRole)) {
                this.problems.add(Problem.of("role", Reason.dependency, sRole));
            }
        }
        return this;
    }

    /**
     * Same flow as roleset, but blank or unknown entries are reported against the account field
     * and checked with userAccountExists.
     */
    public SecurityValidators accountset(Collection<String> accounts) throws FMEServerException
    {
        for (String sAccount : accounts) {
            if (sAccount.trim().isEmpty()) {
                this.problems.add(Problem.of("account", Reason.required));
                continue;
            }
            if (!this.conn.userAccountExists(sAccount)) {
                this.problems.add(Problem.of("account", Reason.dependency, sAccount));
            }
        }
        return this;
    }

    /**
     * Copies the category's permission names into a HashSet so each contains check is
     * constant-time. No server call is made here, which is why this method, unlike the others,
     * does not throw FMEServerException.
     */
    public SecurityValidators categoryPermset(Category category, Collection<String> permissions)
    {
        Set<String> setMetaPerms = new HashSet<String>(category.getCategoryPermissions());
        for (String sPerm : permissions) {
            if (sPerm.trim().isEmpty()) {
                this.problems.add(Problem.of("permission", Reason.required));
                continue;
            }
            if (!setMetaPerms.contains(sPerm)) {
                this.problems.add(Problem.of("permission", Reason.dependency, sPerm));
            }
        }
        return this;
    }

    public SecurityValidators resourcePermset(Resource resource, Collection<String> permissions) throws FMEServerException
    {
        // The valid names come from the resource permissions of the category the resource belongs
        // to. That category is rebuilt through Category.create, not read from the resource itself.
        Set<String> setMetaPerms = new HashSet<String>(Category.create(this.conn, this.spm, this.conn.getCategory(resource.getCategory())).getResourcePermissions());
        for (String sPerm : permissions) {
            if (sPerm.trim().isEmpty()) {
                this.problems.add(Problem.of("permission", Reason.required));
                continue;
            }
            if (!setMetaPerms.contains(sPerm)) {
                this.problems.add(Problem.of("permission", Reason.dependency, sPerm));
            }
        }
        return this;
    }

    /**
     * Unlike roleset, blank names get no special case: they go to the server and are reported as
     * missing if absent. Duplicates collapse in the set, so each missing role is listed once.
     */
    public void assertRolesExist(Collection<String> roles, String sParamName) throws FMEServerException
    {
        Set<String> results = new HashSet<String>();
        for (String sRole : roles) {
            if (!this.conn.userRoleExists(sRole)) {
                results.add(sRole);
            }
        }
        if (!results.isEmpty()) {
            throw new ConflictException("Some or all of the roles specified in the request do not exist", sParamName, ResourceCentricResponseNode.Reason.missing, results);
        }
    }

    public void assertAccountsExist(Collection<String> accounts, String sParamName) throws FMEServerException
    {
        Set<String> results = new HashSet<String>();
        for (String sAccount : accounts) {
            if (!this.conn.userAccountExists(sAccount)) {
                results.add(sAccount);
            }
        }
        if (!results.isEmpty()) {
            throw new ConflictException("Some or all of the accounts specified in the request do not exist", sParamName, ResourceCentricResponseNode.Reason.missing, results);
        }
    }

    /**
     * Works as a set difference: requested names minus the category's names. For example, {read,
     * write, x} minus {read, write} leaves {x}, which is thrown in the ConflictException.
     */
    public void assertCategoryPermissionsExist(Category category, Collection<String> permissions, String sParamName)
    {
        Set<String> results = new HashSet<String>(permissions);
        results.removeAll(category.getCategoryPermissions());
        if (!results.isEmpty()) {
            throw new ConflictException("Some or all of the permissions specified in the request are invalid", sParamName, ResourceCentricResponseNode.Reason.missing, results);
        }
    }

    public void assertResourcePermissionsExist(Resource resource, Collection<String> permissions, String sParamName) throws FMEServerException
    {
        // Same difference as for categories, but taken against the resource permissions of the
        // resource's category, which is looked up on the server.
        Set<String> results = new HashSet<String>(permissions);
        Collection<String> setMetaPerms = Category.create(this.conn, this.spm, this.conn.getCategory(resource.getCategory())).getResourcePermissions();
        results.removeAll(setMetaPerms);
        if (!results.isEmpty()) {
            throw new ConflictException("Some or all of the permissions specified in the request are invalid", sParamName, ResourceCentricResponseNode.Reason.missing, results);
        }
    }
}
