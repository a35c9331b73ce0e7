/*
 * Wraps a server user account so the REST layer can marshal it as "account" and write changes
 * straight back to it. The bean has no state of its own: every getter and setter delegates to the
 * IFMEUserAccount in `original`, so an edit through the bean changes that account at once. create
 * wraps the account as it is, while clear also blanks full name, password and roles before
 * returning. validate checks only the name.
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

@Marshal(name="account")
public class Account implements IBeanValidator{
	/**
	 * Hidden from marshaled output. It is public, so other code can reach the underlying account
	 * directly.
	 */
	@Hide
	public final IFMEUserAccount original;
	
	private Account(IFMEUserAccount original) {
		this.original = original;
	}
	/**
	 * Gives null for a null account rather than an empty bean, so callers must check the result.
	 */
	public static Account create(IFMEUserAccount userAccount) {
		return userAccount == null ? null : new Account(userAccount);
	}
	/**
	 * Since the setters write through, this blanks the passed account itself. After the call, its
	 * full name and password are "" and its role list is empty.
	 */
	public static Account clear(IFMEUserAccount userAccount) {
		if(userAccount == null) return null;
		Account acct = new Account(userAccount);
		acct.setFullName("");
		acct.setPassword("");
		acct.clearRoles();
		return acct;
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
		// Always "", so a stored password is never sent out; setPassword still writes through.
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
		// Copies the roles into a new list; a null argument throws NullPointerException from the
		// ArrayList constructor.
		original.setAssignedUserRoles(new ArrayList<String>(roles));
	}
	
	@ApiModelProperty(value = "Whether the account is currently enabled or not", required = true)
	public boolean isEnabled() {
		return original.getIsEnabled();
	}
	public void setEnabled(boolean enabled) {
		original.setIsEnabled(enabled);
	}
	@ApiModelProperty(value = "Type of the account", required = true)
	public SecurityConstants.AccountType getType() {
		return SecurityConstants.translateAccountType(original.getType());
	}

	@Override
	public void validate(List<Problem> problems) {
		// Adds one "name"/required problem when the name is null or empty; other fields marked
		// required are not checked here.
		if(this.getName() == null || this.getName().isEmpty()) problems.add(Problem.of("name", Reason.required));
	}
	public boolean removeRole(String sRoleName) {
		// Returns true only if the role was in the list returned by getAssignedUserRoles.
		return original.getAssignedUserRoles().remove(sRoleName);
	}
	private void clearRoles() {
		 original.setAssignedUserRoles(Arrays.asList(new String[] {}));
	}
	public void addRoles(List<String> vsRoles) {
		// Merging through a HashSet drops duplicates and loses order. For example, existing [a, b]
		// plus [b, c] gives {a, b, c} in unspecified order.
		Set<String> set = new HashSet<String>(original.getAssignedUserRoles());
		set.addAll(vsRoles);
		original.setAssignedUserRoles(new ArrayList<String>(set));
	}
	
}
