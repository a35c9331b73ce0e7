/*
 * Wraps a server user role as a request bean whose name and account list read and write straight
 * through to that role, and validate reports a missing name.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Role implements IBeanValidator {

	private final IFMEUserRole original;

	private Role( IFMEUserRole original) {
		super();
		this.original = original;
	}

	/**
	 * Returns null for a null role instead of wrapping it.
	 */
	static public Role wrap(IFMEUserRole original) {
		return original==null?null:new Role(original);
	}

	static public Role create(IFMESecurityManager security) {
		return new Role(security.createUserRole(null));
	}

	public String getName() {
		return original.getName();
	}

	public void setName(String name) {
		original.setName(name);
	}

	@Wrapped(child = "account", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getAccounts() {
		return original.getAssignedUserAccounts();
	}

	public void setAccounts(Collection<String> accounts) {
		// Copies the given collection into a new list, so later changes to the caller's collection
		// do not reach the role.
		original.setAssignedUserAccounts(new ArrayList<String>(accounts));
	}

	public void addAccounts(Collection<String> accounts) {
		// Merging through a set drops duplicates, and the written list follows set order rather
		// than the previous list order.
		final Set<String> merged = new HashSet<String>( original.getAssignedUserAccounts());

		merged.addAll(accounts);
		original.setAssignedUserAccounts(new ArrayList<String>(merged));
	}

	@Override
	public void validate(List<Problem> problems)
	{
		if(getName() == null || getName().isEmpty())
		{
			problems.add(Problem.of("name", Reason.missing));   //$NON-NLS-1$
		}
	}

	public IFMEUserRole getOriginal() {
		return original;
	}

	public boolean removeAccount(String sAccountName) {
		// Returns the result of List.remove on the list the role returns; nothing is passed back
		// through setAssignedUserAccounts.
		return original.getAssignedUserAccounts().remove(sAccountName);
	}

	public  void clearAccounts() {
		// Assigns a fixed-size empty list.
		original.setAssignedUserAccounts(Arrays.asList(new String[0]));
	}
}
