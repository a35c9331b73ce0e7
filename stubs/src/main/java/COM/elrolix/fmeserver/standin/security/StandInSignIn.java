// Stands in for the core server's sign-in: checks a session's credentials (password, token, single sign-on or the trusted internal sign-in) and makes its identity.
package COM.elrolix.fmeserver.standin.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import COM.elrolix.fmeserver.api.FMEIdentity;
import COM.elrolix.fmeserver.api.FMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMESingleSignOnIdentity.AuthenticationState;

/**
 * The sign-in of a session, by what its connection info carries:
 * <ul>
 * <li>a user name and password: the account must exist, be enabled and have that password;</li>
 * <li>a token: an enabled, unexpired token; a token bound to a client address signs in only from
 * that address (the CLIENT_ADDRESS directive of the connection info or of init);</li>
 * <li>the internal token of {@link #internalToken()} (FMEServerInternalSessionManager): the
 * trusted internal identity "fmesystem", a super user;</li>
 * <li>no user and no token, with the directive SSO_AUTH_DATA: single sign-on (below).</li>
 * </ul>
 * Anything else raises AUTHENTICATION.
 *
 * <p>Single sign-on without a KDC: the stand-in issues its own negotiate data. The client's
 * negotiate data is Base64 text of one of
 * <pre>
 *   STANDIN-AS-REQ user:password       asks for a ticket for the account
 *   STANDIN-TICKET user expiry mac     a ticket the stand-in issued (expiry in ms, mac = HMAC-SHA256)
 * </pre>
 * A ticket request with the account's password is answered IN_PROGRESS with a ticket (valid 10
 * hours) as the auth data, and the sign-in raises AUTHENTICATION ("continue"): the client sends
 * the ticket in its next Negotiate header. A valid ticket signs the user in (SUCCEEDED) with the
 * auth data Base64("STANDIN-AP-REP user"). Anything else is FAILED. Tickets are signed with a key
 * made when the stand-in starts, so they last as long as the program runs.
 */
public final class StandInSignIn {
	/** The user name of the trusted internal identity. */
	public static final String kInternalUserName = "fmesystem";

	private static final String kTicketRequest = "STANDIN-AS-REQ ";
	private static final String kTicket = "STANDIN-TICKET ";
	private static final String kReply = "STANDIN-AP-REP ";
	private static final long kTicketLifetime = TimeUnit.HOURS.toMillis(10);

	private static final byte[] key_ = new byte[32];
	private static final String internalToken_;

	static {
		SecureRandom random = new SecureRandom();
		random.nextBytes(key_);
		byte[] internal = new byte[24];
		random.nextBytes(internal);
		internalToken_ = "internal:" + SecurityStore.hex(internal);
	}

	private StandInSignIn() {
	}

	/** The token of the trusted internal sign-in; only FMEServerInternalSessionManager hands it out. */
	public static String internalToken() {
		return internalToken_;
	}

	/** The identity of the stand-in's own trusted sessions. */
	public static IFMEIdentity internalIdentity() {
		return new FMEIdentity(UUID.nameUUIDFromBytes(("account:" + kInternalUserName).getBytes(StandardCharsets.UTF_8)), kInternalUserName, null,
				Collections.singletonList(SecurityStore.kSuperUserRole), true);
	}

	/**
	 * Signs in. A single sign-on step that does not succeed still leaves its identity (with the
	 * negotiate data to send back) in identityOut[0] before raising AUTHENTICATION.
	 */
	public static IFMEIdentity signIn(IFMEServerConnectionInfo info, Map<String, String> directives, IFMEIdentity[] identityOut) throws FMEServerException {
		if (!(info instanceof FMEServerConnectionInfo)) {
			throw StandInErrors.authentication("No connection information to sign in with");
		}
		FMEServerConnectionInfo connection = (FMEServerConnectionInfo) info;
		String clientAddress = directive(connection, directives, "CLIENT_ADDRESS");
		if (connection.getToken() != null) {
			if (internalToken_.equals(connection.getToken())) {
				return internalIdentity();
			}
			return signInWithToken(connection.getToken(), clientAddress);
		}
		if (connection.getUserName() != null) {
			return signInWithPassword(connection.getUserName(), connection.getPassword());
		}
		String authData = directive(connection, directives, "SSO_AUTH_DATA");
		if (authData != null) {
			IFMEIdentity identity = singleSignOn(authData);
			identityOut[0] = identity;
			if (!identity.getIsAuthenticated()) {
				throw StandInErrors.authentication(((StandInSingleSignOnIdentity) identity).getAuthenticationState() == AuthenticationState.IN_PROGRESS
						? "Single sign-on continues: send the ticket" : "Single sign-on failed");
			}
			return identity;
		}
		throw StandInErrors.authentication("No user name, token or single sign-on data to sign in with");
	}

	private static String directive(FMEServerConnectionInfo connection, Map<String, String> directives, String name) {
		String value = connection.getDirectives().get(name);
		if (value == null && directives != null) {
			value = directives.get(name);
		}
		return value;
	}

	private static IFMEIdentity signInWithPassword(String userName, String password) throws FMEServerException {
		SecurityStore store = SecurityStore.get();
		synchronized (store) {
			SecurityStore.Account account = store.account(userName);
			if (account == null || !SecurityStore.checkPassword(account, password)) {
				throw StandInErrors.authentication("Wrong user name or password for \"" + userName + "\"");
			}
			if (!account.account_.getIsEnabled()) {
				throw StandInErrors.authentication("The account \"" + userName + "\" is disabled");
			}
			return identity(account, null);
		}
	}

	private static IFMEIdentity signInWithToken(String value, String clientAddress) throws FMEServerException {
		SecurityStore store = SecurityStore.get();
		synchronized (store) {
			SecurityStore.Token token = store.tokenByValue(value);
			if (token == null) {
				throw StandInErrors.authentication("The token is not known");
			}
			StandInUserToken t = token.token_;
			if (!t.isEnabled_) {
				throw StandInErrors.authentication("The token is disabled");
			}
			if (t.hasExpired(System.currentTimeMillis())) {
				throw StandInErrors.authentication("The token has expired");
			}
			if (t.clientAddress_ != null && !t.clientAddress_.isEmpty() && !t.clientAddress_.equals(clientAddress)) {
				throw StandInErrors.authentication("The token may not be used from " + clientAddress);
			}
			SecurityStore.Account account = store.account(t.owner_);
			if (account == null || !account.account_.getIsEnabled()) {
				throw StandInErrors.authentication("The token's account \"" + t.owner_ + "\" cannot sign in");
			}
			return identity(account, t.token_);
		}
	}

	private static FMEIdentity identity(SecurityStore.Account account, String token) {
		return new FMEIdentity(account.account_.getId(), account.account_.getUserName(), token, new ArrayList<String>(account.account_.getAssignedUserRoles()), true);
	}

	private static IFMEIdentity singleSignOn(String authData) {
		String text;
		try {
			text = new String(Base64.getDecoder().decode(authData.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return failed();
		}
		SecurityStore store = SecurityStore.get();
		if (text.startsWith(kTicketRequest)) {
			String credentials = text.substring(kTicketRequest.length());
			int colon = credentials.indexOf(':');
			if (colon <= 0) {
				return failed();
			}
			String userName = credentials.substring(0, colon);
			synchronized (store) {
				SecurityStore.Account account = store.account(userName);
				if (account == null || !account.account_.getIsEnabled() || !SecurityStore.checkPassword(account, credentials.substring(colon + 1))) {
					return failed();
				}
				userName = account.account_.getUserName();
			}
			String expiry = Long.toString(System.currentTimeMillis() + kTicketLifetime);
			String ticket = kTicket + userName + " " + expiry + " " + mac(userName + " " + expiry);
			return new StandInSingleSignOnIdentity(null, null, null, AuthenticationState.IN_PROGRESS, encode(ticket));
		}
		if (text.startsWith(kTicket)) {
			String[] parts = text.substring(kTicket.length()).split(" ");
			if (parts.length != 3) {
				return failed();
			}
			String expected = mac(parts[0] + " " + parts[1]);
			long expiry;
			try {
				expiry = Long.parseLong(parts[1]);
			} catch (NumberFormatException e) {
				return failed();
			}
			if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), parts[2].getBytes(StandardCharsets.UTF_8)) || expiry <= System.currentTimeMillis()) {
				return failed();
			}
			synchronized (store) {
				SecurityStore.Account account = store.account(parts[0]);
				if (account == null || !account.account_.getIsEnabled()) {
					return failed();
				}
				return new StandInSingleSignOnIdentity(account.account_.getId(), account.account_.getUserName(), new ArrayList<String>(account.account_.getAssignedUserRoles()),
						AuthenticationState.SUCCEEDED, encode(kReply + account.account_.getUserName()));
			}
		}
		return failed();
	}

	private static StandInSingleSignOnIdentity failed() {
		return new StandInSingleSignOnIdentity(null, null, null, AuthenticationState.FAILED, null);
	}

	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String mac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key_, "HmacSHA256"));
			return SecurityStore.hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
