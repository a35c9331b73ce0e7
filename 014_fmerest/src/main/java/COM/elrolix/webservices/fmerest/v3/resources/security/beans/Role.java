package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps an IFMEUserRole object in a marshallable bean.
 */
@Marshal(name = "role")
public class Role implements IBeanValidator {
    /**
     * @return A new Role Bean, or null if given null.
     */
    public static Role create(IFMEUserRole original) {
        // Null in gives null out. Otherwise the role is wrapped, not copied, so every getter and
        // setter works on the live object.
        return (original == null) ? null : new Role(original);
    }

    /**
     * @return A new Role Bean.
     */
    public static Role create(IFMESecurityManager security) {
        // Wraps a fresh role from createUserRole(null). Its fields are then set through this
        // bean's setters.
        return new Role(security.createUserRole(null));
    }

    /**
     * @return The unique machine readable name for this role.
     */
    @ApiModelProperty(value = "Unique name of the role", required = true)
    public String getName() { return original.getName(); }

    /**
     * @param name The unique machine readable role name.
     */
    public void setName(String name) { original.setName(name); }

    /**
     * @return The set of user accounts assigned to this role.
     */
    @Wrapped(child = "account", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "User accounts assigned to the role")
    public Collection<String> getAccounts() { return original.getAssignedUserAccounts(); }

    /**
     * @param accounts Set of user accounts to assign to this role.
     */
    public void setAccounts(Collection<String> accounts) {
        // Copies the accounts into a new list, so later changes to the caller's collection do not
        // reach the role. Passing null throws NullPointerException.
        original.setAssignedUserAccounts(new ArrayList<String>(accounts));
    }

    /**
     * Add the given accounts to the role.
     *
     * @param accounts Collection of the names of the accounts.
     */
    public void addAccounts(Collection<String> accounts) {
        // Merging through a set drops duplicates. For example, existing [a, b] plus [b, c] gives
        // three accounts. HashSet does not keep the order.
        Set<String> merged = new HashSet<String>(original.getAssignedUserAccounts());
        merged.addAll(accounts);

        original.setAssignedUserAccounts(new ArrayList<String>(merged));
    }

    /**
     * @return An enum which identifies the type of role this object represents.
     */
    @ApiModelProperty(value = "Type of the role", required = true)
    public SecurityConstants.RoleType getType() {
        // Translated to the REST enum on each call; the type is not stored in this bean.
        return SecurityConstants.translateRoleType(original.getType());
    }

    //
    // Validation Implementation
    //
    @Override
    public void validate(List<Problem> problems) {
        // Null and empty names are both reported as a required "name". A name of only spaces
        // passes.
        if (getName() == null || getName().isEmpty()) {
            problems.add(Problem.of("name", Reason.required));
        }
    }

    //
    // Native bean access
    //

    /**
     * @return The original wrapped object.
     */
    public IFMEUserRole getOriginal() { return original; }

    //
    // Lists
    //

    /**
     * Remove the given account from this role if it exists.
     *
     * @return true if the account existed in the role and was removed.
     */
    public boolean removeAccount(String sAccountName) {
        return original.getAssignedUserAccounts().remove(sAccountName);
    }

    //
    // Implementation Details
    //

    /**
     * Constructor
     */
    private Role(IFMEUserRole original) {
        this.original = original;
    }

    @Hide
    public final IFMEUserRole original;
}
