/*
 * Uses a token as the credential for connecting to the server. The token is either one a client
 * presented or a new one minted by create for an already signed-in session. Connection info is
 * built from the token alone, with the client address added as a directive when one is known.
 */
package COM.elrolix.webservices.security;

import java.util.HashMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

/**
 * A token, with the user it was issued to where known and the client address it is used from
 * (sent as the CLIENT_ADDRESS directive when given).
 */
public class TokenCredential extends Credential {
	private static final long serialVersionUID = -1542416549432264338L;

	/**
	 * Prefix handed to AuthUtil.generateTokenName; the generated name is what tokenName_ keeps.
	 */
	private static final String kBaseTokenName = "Single Sign-On Login - ";

	private final String token_;
	private final String tokenName_;
	private final String clientAddress_;

	public TokenCredential(String username, String token, String clientAddress) {
		// A token presented by a client carries no name; only create records one.
		this(username, token, null, clientAddress);
	}

	private TokenCredential(String username, String token, String tokenName, String clientAddress) {
		super(username);
		token_ = token;
		tokenName_ = tokenName;
		clientAddress_ = clientAddress;
	}

	/**
	 * Issues a new session token to the user the session is signed in as.
	 *
	 * @return the token's credential, or null when the server issues no token
	 */
	public static TokenCredential create(IFMEServerSession session, String clientAddress) {
		IFMEIdentity identity = session.getIdentity();
		// Without a signed-in user there is no one to issue a token to, so no server call is made.
		if (identity == null || identity.getUserName() == null) {
			return null;
		}
		String sTokenName = AuthUtil.generateTokenName(kBaseTokenName);
		try {
			String sToken = AuthUtil.generateSessionToken(sTokenName, identity.getUserName(), session.getSecurityManager());
			return sToken == null ? null : new TokenCredential(identity.getUserName(), sToken, sTokenName, clientAddress);
		} catch (FMEServerException e) {
			return null;
		}
	}

	public String token() {
		return token_;
	}

	/**
	 * The name the token was issued under; null unless the token was issued by create.
	 */
	public String tokenName() {
		return tokenName_;
	}

	/**
	 * The user name, or the token itself for a token whose user is not known.
	 */
	@Override
	public String principal() {
		// A credential built by the filter has a null user name, so the token then stands in as
		// the principal.
		return username() == null ? token_ : username();
	}

	@Override
	public IFMEServerConnectionInfo createConnectionInfo(IFMEServerSession session, String host, int port)
			throws FMEServerException {
		// A new map is built on each call; with no client address the directives are empty, not
		// null.
		Map<String, String> directives = new HashMap<String, String>();
		if (clientAddress_ != null) {
			directives.put("CLIENT_ADDRESS", clientAddress_);
		}
		return session.createServerConnectionInfo(host, port, token_, directives);
	}
}
