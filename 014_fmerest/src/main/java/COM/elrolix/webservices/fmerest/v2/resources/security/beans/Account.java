/*
 * A marshalled view of a server user account. Every getter and setter works on the wrapped
 * IFMEUserAccount, so changes land in it directly. The password is accepted but never shown.
 * validate requires a name. Instances come only from create, which gives null for a null account.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps a server user account. Every setter writes straight through to that object, so the bean
 * holds no state of its own.
 */
@Marshal(name = "account")
public class Account implements IBeanValidator {
    @Hide
    public final IFMEUserAccount original;

    private Account(IFMEUserAccount original) {
        this.original = original;
    }

    /**
     * A null account gives null.
     */
    public static Account create(IFMEUserAccount userAccount) {
        return userAccount == null ? null : new Account(userAccount);
    }

    @ApiModelProperty(value = "Unique name of the account", required = true)
    public String getName() {
        return original.getUserName();
    }

    @ApiModelProperty(value = "Account password, never shown", required = true)
    public String getPassword() {
        // Always empty, so marshalled output never shows a password. setPassword still writes
        // through.
        return "";
    }

    public void setPassword(String password) {
        original.setPassword(password);
    }

    @ApiModelProperty(value = "Full name of the account", required = true)
    public String getFullName() {
        return original.getFullName();
    }

    public void setFullName(String fullName) {
        original.setFullName(fullName);
    }

    @Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Roles assigned to the account")
    public Collection<String> getRoles() {
        // Returns the account's own collection, not a copy made here.
        return original.getAssignedUserRoles();
    }

    /**
     * Replaces the roles; null leaves none.
     */
    public void setRoles(Collection<String> roles) {
        // Always a new list, so later changes to the caller's collection do not reach the account.
        original.setAssignedUserRoles(roles == null ? new ArrayList<String>() : new ArrayList<String>(roles));
    }

    public boolean removeRole(String sRoleName) {
        // Returns true only if the role was in the list.
        return original.getAssignedUserRoles().remove(sRoleName);
    }

    /**
     * Adds the roles not assigned yet.
     */
    public void addRoles(List<String> vsRoles) {
        // A HashSet merges the two lists, so duplicates are kept once but the stored order follows
        // the set. For example, [a, b] plus [b, c] gives a, b and c in hash order. A null list
        // makes addAll throw.
        Set<String> set = new HashSet<String>(original.getAssignedUserRoles());
        set.addAll(vsRoles);
        original.setAssignedUserRoles(new ArrayList<String>(set));
    }

    /**
     * The name is required.
     */
    @Override
    public void validate(List<Problem> problems) {
        // Both null and empty names fail with Reason.required.
        if (getName() == null || getName().isEmpty())
            problems.add(Problem.of("name", Reason.required));
    }
}
