/*
 * Exposes an IFMEUserAccount as a bean for reading and writing through the REST layer, with every
 * property read from or written to the wrapped account. It also checks that a name is present.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Account implements IBeanValidator {

	private final IFMEUserAccount original;
	
	public Account(IFMEUserAccount original) {
		this.original = original;
	}
	
	public static Account wrap(IFMEUserAccount userAccount) {
		return userAccount == null ? null : new Account(userAccount);
	}
	
	/**
	 * Blanks the full name, password and roles on the passed account itself, since the bean writes
	 * straight through to it; null gives null.
	 */
	public static Account clear(IFMEUserAccount userAccount) {
		if(userAccount == null) {
			return null;
		}
		Account acct = new Account(userAccount);
		acct.setFullName("");
		acct.setPassword("");
		acct.clearRoles();
		return acct;
	}
	
	public String getName() {
		return original.getUserName();
	}

	public void setName(String name) {
		original.setUserName(name);
	}

	/**
	 * There is no matching getter, so the password can be written but not read through this bean.
	 */
	public void setPassword(String password) {
		original.setPassword(password);
	}

	public String getFullName() {
		return original.getFullName();
	}

	public void setFullName(String fullName) {
		original.setFullName(fullName);
	}
	
	@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getRoles() {
		return original.getAssignedUserRoles();
	}
	
	/**
	 * Copies the given roles into a new ArrayList, so the caller's collection is not the one
	 * passed on.
	 */
	public void setRoles(Collection<String> roles) {
		original.setAssignedUserRoles(new ArrayList<String>(roles));
	}
	
	public IFMEUserAccount getOriginal() {
		return original;
	}

	@Override
	public void validate(List<Problem> problems) {
		// Null and empty names both count as missing.
		if(getName() == null || getName().isEmpty()) {
			problems.add(Problem.of("name", Reason.missing));
		}
	}

	public boolean removeRole(String sRoleName) {
		return original.getAssignedUserRoles().remove(sRoleName);
	}

	public void clearRoles() {
		original.setAssignedUserRoles(Arrays.<String>asList());
	}
}
