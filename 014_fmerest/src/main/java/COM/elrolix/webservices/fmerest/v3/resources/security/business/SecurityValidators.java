/*
 * Adds security checks for roles, accounts and permissions on top of the shared Validators chain.
 * There are two styles. The chained methods record one Problem per bad entry in the inherited
 * problems list and return this, so calls can be strung together. The assert methods gather every
 * missing name and throw a single ConflictException at the end. Existence is checked against the
 * server through the injected connection, and valid permission names come from a Category bean
 * built with the per-request permission cache.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Context;

@PerRequest
public class SecurityValidators extends Validators<SecurityValidators> {

    @Context
    private CoreConnection conn;

    @Context
    private SecurityPermissionsMeta spm;

    /**
     * A blank or whitespace-only role records a required problem and skips the server lookup; any
     * other role the server does not know records a dependency problem naming it. For example,
     * roles ["admin", " ", "ghost"], with only admin on the server, give one required problem and
     * one dependency problem for ghost.
     */
    public SecurityValidators roleset(final Collection<String> roles) throws FMEServerException {
        for(final String sRole : roles) {
            if(sRole.trim().isEmpty()) {
                problems.add(Problem.of("role", Reason.required));
                continue;
            }

            if(!conn.userRoleExists(sRole))
                problems.add(Problem.of("role", Reason.dependency, sRole));
        }

        return this;
    }

    /**
     * Same rules as roleset, applied to account names through userAccountExists.
     */
    public SecurityValidators accountset(final Collection<String> accounts) throws FMEServerException {
        for(final String sAccount : accounts) {
            if(sAccount.trim().isEmpty()) {
                problems.add(Problem.of("account", Reason.required));
                continue;
            }

            if(!conn.userAccountExists(sAccount))
                problems.add(Problem.of("account", Reason.dependency, sAccount));
        }

        return this;
    }

    public SecurityValidators categoryPermset(final Category category, final Collection<String> permissions) {
        // The allowed names are the category's own category permissions; copying them into a
        // HashSet makes each membership test constant time instead of a scan per entry.
        final Set<String> setMetaPerms = new HashSet<>(category.getCategoryPermissions());

        for(final String sPerm : permissions) {
            if(sPerm.trim().isEmpty()) {
                problems.add(Problem.of("permission", Reason.required));
                continue;
            }

            if(!setMetaPerms.contains(sPerm))
                problems.add(Problem.of("permission", Reason.dependency, sPerm));
        }

        return this;
    }

    public SecurityValidators resourcePermset(final Resource resource, final Collection<String> permissions) throws FMEServerException {
        // The allowed names come from the resource's category, which is fetched from the server
        // and wrapped with the permission cache, so each call costs one category lookup.
        final Set<String> setMetaPerms = new HashSet<>(Category.create(conn, spm, conn.getCategory(resource.getCategory())).getResourcePermissions());

        for(final String sPerm : permissions) {
            if(sPerm.trim().isEmpty()) {
                problems.add(Problem.of("permission", Reason.required));
                continue;
            }

            if(!setMetaPerms.contains(sPerm))
                problems.add(Problem.of("permission", Reason.dependency, sPerm));
        }

        return this;
    }

    /**
     * Unlike roleset, blank names get no special treatment: each name is looked up, and all
     * missing ones are reported together in one ConflictException tagged with sParamName. An empty
     * collection never throws.
     */
    public void assertRolesExist(final Collection<String> roles, final String sParamName) throws FMEServerException {
        final Set<String> results = new HashSet<>();

        for(final String sRole : roles) {
            if(!conn.userRoleExists(sRole))
                results.add(sRole);
        }

        if(!results.isEmpty()) {
            throw new ConflictException(
                "Some or all of the roles specified in the request do not exist",
                sParamName,
                ResourceCentricResponseNode.Reason.missing,
                results);
        }
    }

    /**
     * Mirrors assertRolesExist for accounts, using userAccountExists.
     */
    public void assertAccountsExist(final Collection<String> accounts, final String sParamName) throws FMEServerException {
        final Set<String> results = new HashSet<>();

        for(final String sAccount : accounts) {
            if(!conn.userAccountExists(sAccount))
                results.add(sAccount);
        }

        if(!results.isEmpty()) {
            throw new ConflictException(
                "Some or all of the accounts specified in the request do not exist",
                sParamName,
                ResourceCentricResponseNode.Reason.missing,
                results);
        }
    }

    public void assertCategoryPermissionsExist(final Category category, final Collection<String> permissions, final String sParamName) {
        // Set difference: copying into a HashSet drops duplicates, and removing the category's
        // permissions leaves only unknown names. For permissions ["read", "read", "bogus"] against
        // category permissions ["read", "write"], results ends as {"bogus"}, and the exception
        // lists it once.
        final Set<String> results = new HashSet<>(permissions);
        results.removeAll(category.getCategoryPermissions());

        if(!results.isEmpty()) {
            throw new ConflictException(
                "Some or all of the permissions specified in the request are invalid",
                sParamName,
                ResourceCentricResponseNode.Reason.missing,
                results);
        }
    }

    public void assertResourcePermissionsExist(final Resource resource, final Collection<String> permissions, final String sParamName) throws FMEServerException {
        final Set<String> results = new HashSet<>(permissions);
        // Same difference as the category variant, but taken against the resource permissions of
        // the resource's category.
        final Collection<String> setMetaPerms = Category.create(conn, spm, conn.getCategory(resource.getCategory())).getResourcePermissions();
        results.removeAll(setMetaPerms);
        if(!results.isEmpty()) {
            throw new ConflictException(
                "Some or all of the permissions specified in the request are invalid",
                sParamName,
                ResourceCentricResponseNode.Reason.missing,
                results);
        }
    }

}
