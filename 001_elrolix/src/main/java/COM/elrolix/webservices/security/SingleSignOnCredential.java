/*
 * A credential for one step of single sign-on, with no user name. It holds the client address
 * given at creation and the client's data set later by setAuthData. createConnectionInfo passes
 * both to the session as directives instead of a user and password.
 */
package COM.elrolix.webservices.security;

import java.util.HashMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

/**
 * A single sign-on step: the negotiate data a client sent, passed on to the server, which answers
 * with data of its own through the session's identity (IFMESingleSignOnIdentity.takeAuthData).
 * The connection info carries no user or token; its directives hold the client's data under
 * SSO_AUTH_DATA and the client address under CLIENT_ADDRESS.
 */
public class SingleSignOnCredential extends Credential {
	private static final long serialVersionUID = 1833301573530563620L;

	private final String clientAddress_;
	private String authData_;

	public SingleSignOnCredential(String clientAddress) {
		// No user name, so username() returns null.
		super(null);
		clientAddress_ = clientAddress;
	}

	public void setAuthData(String authData) {
		authData_ = authData;
	}

	/**
	 * The user is not known before the server has signed them in.
	 */
	@Override
	public String principal() {
		return null;
	}

	@Override
	public IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port)
			throws FMEServerException {
		Map<String, String> directives = new HashMap<String, String>();
		// Each directive is added only when its value is set, so a credential without data gives
		// no SSO_AUTH_DATA entry.
		if (authData_ != null) {
			directives.put("SSO_AUTH_DATA", authData_);
		}
		if (clientAddress_ != null) {
			directives.put("CLIENT_ADDRESS", clientAddress_);
		}
		// The cast selects the overload whose third parameter is a String, passing null as the
		// user.
		return session.createServerConnectionInfo(host, port, (String) null, directives);
	}
}
