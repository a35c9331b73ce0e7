// Stands in for the core server's single sign-on identity: who signed in by negotiate data, how far the exchange got and the data to send back.
package COM.elrolix.fmeserver.standin.security;

import java.util.List;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEIdentity;
import COM.elrolix.fmeserver.api.IFMESingleSignOnIdentity;

public class StandInSingleSignOnIdentity extends FMEIdentity implements IFMESingleSignOnIdentity {
	private final AuthenticationState state_;
	private String authData_;

	StandInSingleSignOnIdentity(UUID id, String userName, List<String> roles, AuthenticationState state, String authData) {
		super(id, userName, null, roles, state == AuthenticationState.SUCCEEDED);
		state_ = state;
		authData_ = authData;
	}

	public AuthenticationState getAuthenticationState() {
		return state_;
	}

	/** The negotiate data for the client, handed out once. */
	public synchronized String takeAuthData() {
		String data = authData_;
		authData_ = null;
		return data;
	}
}
