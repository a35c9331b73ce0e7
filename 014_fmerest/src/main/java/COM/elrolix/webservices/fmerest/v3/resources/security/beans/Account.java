/*
 * Exposes a server user account as a marshaled REST bean. Each property is delegated to the
 * wrapped IFMEUserAccount, so every setter changes that object directly and the bean buffers
 * nothing. The wrapped object sits in a public final field hidden from marshaling, so callers can
 * still reach it after the bean has been filled from a request. create wraps an existing account.
 * clear first blanks the full name, password and roles of the account it wraps, which gives an
 * empty starting point before request values are applied.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Marshal(name = "account")
public class Account implements IBeanValidator {
    /////////////////////////////////////////////////////////////////////////////
    // Attributes & Properties
    /////////////////////////////////////////////////////////////////////////////
    @Hide
    public final IFMEUserAccount original;

    private Account(IFMEUserAccount original) {
        this.original = original;
    }

    public static Account create(IFMEUserAccount userAccount) {
        // A null account gives a null bean rather than a wrapper around null, so callers must
        // check the result.
        return userAccount == null ? null : new Account(userAccount);
    }

    /**
     * Changes the passed account itself, and the returned bean wraps that same object.
     */
    public static Account clear(IFMEUserAccount userAccount) {
        if (userAccount == null) {
            return null;
        } else {
            Account acct = new Account(userAccount);

            acct.setFullName("");
            acct.setPassword("");
            acct.clearRoles();

            return acct;
        }
    }

    @ApiModelProperty(value = "Unique name of the account", required = true)
    public String getName() {
        return original.getUserName();
    }

    public void setName(String name) {
        original.setUserName(name);
    }

    @ApiModelProperty(value = "Account password", required = true)
    public String getPassword() {
        // Always empty: a password can be written through setPassword but is never sent back in a
        // response.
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

    @ApiModelProperty(value = "Email of the account")
    public String getEmail() {
        return original.getEmail();
    }

    public void setEmail(String email) {
        original.setEmail(email);
    }

    @ApiModelProperty(value = "Roles assigned to the account")
    public Collection<String> getRoles() {
        return original.getAssignedUserRoles();
    }

    public void setRoles(Collection<String> roles) {
        // The incoming collection is copied into a new list before it is handed to the account. A
        // null collection throws NullPointerException from the ArrayList constructor.
        original.setAssignedUserRoles(new ArrayList<String>(roles));
    }

    @ApiModelProperty(value = "Whether the account is currently enabled or not", required = true)
    public boolean isEnabled() {
        return original.getIsEnabled();
    }

    public void setEnabled(boolean enabled) {
        original.setIsEnabled(enabled);
    }

    @ApiModelProperty(value = "Whether the account is allowed to share items with other users and roles", required = true)
    public boolean isSharingEnabled() {
        return original.getIsSharingEnabled();
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        original.setIsSharingEnabled(sharingEnabled);
    }

    @ApiModelProperty(value = "Type of the account", required = true)
    public SecurityConstants.AccountType getType() {
        // Converted through SecurityConstants. There is no setter, so the type cannot be changed
        // through this bean.
        return SecurityConstants.translateAccountType(original.getType());
    }

    @ApiModelProperty(value = "Whether to require changing of password on next login")
    public boolean getIsPasswordChangeNeeded() {
        return original.getIsPasswordChangeNeeded();
    }

    public void setIsPasswordChangeNeeded(boolean passwordChangeNeeded) {
        original.setIsPasswordChangeNeeded(passwordChangeNeeded);
    }

    @ApiModelProperty(value = "Whether the account password is expired")
    public boolean getIsPasswordExpired() {
        return original.getIsPasswordExpired();
    }

    /**
     * Validates the user entity's properties
     */
    @Override
    public void validate(List<Problem> problems) {
        // Only the name is checked, and an empty string counts as missing just like null.
        if (getName() == null || getName().isEmpty()) {
            problems.add(Problem.of("name", Reason.required));
        }
    }

    public boolean removeRole(String sRoleName) {
        // Returns true only if the name was present in the list returned by getAssignedUserRoles.
        return original.getAssignedUserRoles().remove(sRoleName);
    }

    private void clearRoles() {
        original.setAssignedUserRoles(Arrays.<String>asList());
    }

    public void addRoles(List<String> vsRoles) {
        // Merging through a HashSet drops duplicates but not the order: e.g. current [a, b] plus
        // [b, c] gives a, b and c in any order.
        Set<String> set = new HashSet<String>(original.getAssignedUserRoles());
        set.addAll(vsRoles);
        original.setAssignedUserRoles(new ArrayList<String>(set));
    }
}
