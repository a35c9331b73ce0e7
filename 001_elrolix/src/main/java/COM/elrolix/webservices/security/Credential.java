/*
 * The base of every kind of credential a request can sign in with. Each subclass keeps its own
 * secret and turns it into connection info for a server. username and principal tell who the
 * caller is, and either may be null where the credential names no user. The class is Serializable,
 * so subclass fields must be serializable too.
 */
package COM.elrolix.webservices.security;

import java.io.Serializable;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

/**
 * Who a request signs in to the server as.
 */
public abstract class Credential implements Serializable {
	private static final long serialVersionUID = -3358532102096919001L;

	/**
	 * Set once; SingleSignOnCredential passes null for it.
	 */
	private final String username_;

	protected Credential(String username) {
		username_ = username;
	}

	/**
	 * The user name; null where the credential does not name its user (e.g. a bare token).
	 */
	public String username() {
		return username_;
	}

	/**
	 * What identifies the caller: the user name, or what stands for it where there is none.
	 */
	public abstract String principal();

	/**
	 * The connection info for signing in with this credential to the server at host and port.
	 */
	public abstract IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port)
			throws FMEServerException;
}
