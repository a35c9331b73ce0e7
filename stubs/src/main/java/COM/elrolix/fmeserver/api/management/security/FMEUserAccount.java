// Stands in for the core server client API class FMEUserAccount: a user account as callers build and read it.
package COM.elrolix.fmeserver.api.management.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class FMEUserAccount implements IFMEUserAccount {
	private final UUID id_;
	private final AccountType type_;
	private String userName_;
	private String password_;
	private String fullName_;
	private String email_;
	private boolean isEnabled_ = true;
	private boolean isPasswordChangeNeeded_;
	private boolean isPasswordExpired_;
	private boolean isSharingEnabled_;
	private final List<String> roles_ = new ArrayList<String>();

	public FMEUserAccount(UUID id, String name, String password, AccountType type) {
		id_ = id;
		userName_ = name;
		password_ = password;
		type_ = type == null ? AccountType.System : type;
	}

	public UUID getId() {
		return id_;
	}

	public AccountType getType() {
		return type_;
	}

	public String getUserName() {
		return userName_;
	}

	public void setUserName(String name) {
		userName_ = name;
	}

	public String getPassword() {
		return password_;
	}

	public void setPassword(String password) {
		password_ = password;
	}

	public String getFullName() {
		return fullName_;
	}

	public void setFullName(String fullName) {
		fullName_ = fullName;
	}

	public String getEmail() {
		return email_;
	}

	public void setEmail(String email) {
		email_ = email;
	}

	public boolean getIsEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public boolean getIsPasswordChangeNeeded() {
		return isPasswordChangeNeeded_;
	}

	public void setIsPasswordChangeNeeded(boolean passwordChangeNeeded) {
		isPasswordChangeNeeded_ = passwordChangeNeeded;
	}

	public boolean getIsPasswordExpired() {
		return isPasswordExpired_;
	}

	public void setIsPasswordExpired(boolean passwordExpired) {
		isPasswordExpired_ = passwordExpired;
	}

	public boolean getIsSharingEnabled() {
		return isSharingEnabled_;
	}

	public void setIsSharingEnabled(boolean sharingEnabled) {
		isSharingEnabled_ = sharingEnabled;
	}

	/** The roles themselves: a caller may remove one from them. */
	public Collection<String> getAssignedUserRoles() {
		return roles_;
	}

	public void setAssignedUserRoles(List<String> roles) {
		List<String> given = roles == null ? new ArrayList<String>() : new ArrayList<String>(roles);
		roles_.clear();
		roles_.addAll(given);
	}
}
