/*
 * Signs in with a user name and password: createConnectionInfo passes both to the session to build
 * the server connection info. The password can be replaced after creation.
 */
package COM.elrolix.webservices.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

/**
 * A user name and password.
 */
public class BasicCredential extends Credential {
	private static final long serialVersionUID = 4460927003165290817L;

	private String password_;

	public BasicCredential(String username, String password) {
		super(username);
		password_ = password;
	}

	public String password() {
		return password_;
	}

	public void setPassword(String password) {
		password_ = password;
	}

	@Override
	public String principal() {
		// Basic credentials always carry a user name, so it is the principal.
		return username();
	}

	@Override
	public IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port)
			throws FMEServerException {
		return session.createServerConnectionInfo(host, port, username(), password_);
	}
}
