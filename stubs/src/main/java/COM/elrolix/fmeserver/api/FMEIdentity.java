// Stands in for the core server client API class FMEIdentity: who a caller is once signed in.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import COM.elrolix.fmeserver.api.management.security.FMETokenType;

public class FMEIdentity implements IFMEIdentity {
	private final UUID id_;
	private final String userName_;
	private final String token_;
	private final List<String> roles_;
	private final boolean isAuthenticated_;

	public FMEIdentity(UUID id, String userName, String token, List<String> roles, boolean isAuthenticated) {
		id_ = id;
		userName_ = userName;
		token_ = token;
		roles_ = roles == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(roles));
		isAuthenticated_ = isAuthenticated;
	}

	public UUID getId() {
		return id_;
	}

	public String getID() {
		return id_ == null ? null : id_.toString();
	}

	public String getUserName() {
		return userName_;
	}

	/** The roles the identity holds. */
	public List<String> getRoles() {
		return roles_;
	}

	public boolean getIsAuthenticated() {
		return isAuthenticated_;
	}

	/** An identity built from a user's sign-in acts as that user. */
	public FMETokenType getLoginType() {
		return FMETokenType.USER;
	}

	/** The token the identity was made with, if any. */
	public Optional<String> getRestrictedToken() {
		return Optional.ofNullable(token_);
	}
}
