/*
 * Wraps a server user role as a marshalled "role" bean. Name and assigned account names are read
 * from and written to the wrapped role, so each change lands there and not in fields of the bean.
 * A bean comes either from an existing role or from a new role made by the security manager.
 * validate reports a missing or empty name.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Marshal(name = "role")
public class Role implements IBeanValidator {
    @Hide
    public final IFMEUserRole original;

    private Role(final IFMEUserRole roleToWrap) {
        original = roleToWrap;
    }

    /**
     * Gives null for a null role, so a lookup result can be passed straight through without a
     * check.
     */
    public static Role create(final IFMEUserRole role) {
        return (role == null) ? null : new Role(role);
    }

    /**
     * Builds a new role through the security manager, passing it null, instead of wrapping an
     * existing role.
     */
    public static Role create(IFMESecurityManager security) {
        return new Role(security.createUserRole(null));
    }

    @ApiModelProperty(value = "Unique name of the role", required = true)
    public String getName() {
        return original.getName();
    }

    public void setName(String name) {
        original.setName(name);
    }

    @Hide(detail = DetailLevel.low)
    @Wrapped(child = "account", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "User accounts assigned to the role", required = true)
    public Collection<String> getAccounts() {
        return original.getAssignedUserAccounts();
    }

    public void setAccounts(Collection<String> names) {
        // Copies the names into a new ArrayList before handing them to the role; a null collection
        // throws NullPointerException here.
        original.setAssignedUserAccounts(new ArrayList<String>(names));
    }

    public void addAccounts(Collection<String> names) {
        // Merges through a HashSet, so a name that is already assigned, or repeated in the input,
        // is kept once. For example, existing [a, b] plus [b, c] gives a, b and c, in the set's
        // order rather than the input's.
        Set<String> l = new HashSet<String>(original.getAssignedUserAccounts());
        l.addAll(names);
        original.setAssignedUserAccounts(new ArrayList<String>(l));
    }

    @Override
    public void validate(List<Problem> save) {
        // A null name and an empty name each add one required-name problem; a name made only of
        // spaces passes.
        if (getName() == null || getName().isEmpty()) {
            save.add(Problem.of("name", Reason.required));
        }
    }

    public IFMEUserRole getOriginal() {
        return original;
    }

    public boolean removeAccount(String name) {
        return original.getAssignedUserAccounts().remove(name);
    }

    public void clearAccounts() {
        // Replaces the assignment with an empty fixed-size list from Arrays.asList.
        original.setAssignedUserAccounts(Arrays.asList(new String[0]));
    }
}
