// Stands in for the core server client API interface IFMEUserAccount, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

import java.util.Collection;
import java.util.List;

public interface IFMEUserAccount {
	Collection<String> getAssignedUserRoles();
	String getEmail();
	String getFullName();
	boolean getIsEnabled();
	boolean getIsPasswordChangeNeeded();
	boolean getIsPasswordExpired();
	boolean getIsSharingEnabled();
	IFMEUserAccount.AccountType getType();
	String getUserName();
	void setAssignedUserRoles(List<String> roles);
	void setEmail(String email);
	void setFullName(String fullName);
	void setIsEnabled(boolean enabled);
	void setIsPasswordChangeNeeded(boolean passwordChangeNeeded);
	void setIsSharingEnabled(boolean sharingEnabled);
	void setPassword(String password);
	void setUserName(String name);
	public static enum AccountType {
		System, Ldap
	}
}
