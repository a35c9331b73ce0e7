// Stands in for the core server's named connection storage: connections, web services, database schemas and the pending OAuth exchanges.
package COM.elrolix.fmeserver.standin.namedconnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEParameter;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionSchema;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Token;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.security.StandInErrors;

/**
 * The named connections, in memory. Database connections follow a schema per family; on first
 * use there are POSTGRES and MYSQL (HOST, PORT, DATABASE, USER_NAME and PASSWORD, whose type
 * PASSWORD_ENCODED marks it as encoded).
 */
final class NamedConnectionStore {
	final Map<String, NamedConnectionRecords.Connection> connections_ = new LinkedHashMap<String, NamedConnectionRecords.Connection>();
	final Map<String, NamedConnectionRecords.WebService> webServices_ = new LinkedHashMap<String, NamedConnectionRecords.WebService>();
	final Map<String, IFMENamedConnectionSchema> schemas_ = new LinkedHashMap<String, IFMENamedConnectionSchema>();
	private final Map<String, String[]> requestTokens_ = new LinkedHashMap<String, String[]>();
	final Map<String, StandInOAuthV1ServiceManager.ServiceInfo> serviceInfos_ = new LinkedHashMap<String, StandInOAuthV1ServiceManager.ServiceInfo>();

	static NamedConnectionStore get() {
		return StandInState.get().getStore(NamedConnectionStore.class, NamedConnectionStore::new);
	}

	private NamedConnectionStore() {
		for (final String family : new String[] { "POSTGRES", "MYSQL" }) {
			final List<IFMEParameter> parameters = new ArrayList<IFMEParameter>();
			parameters.add(new FMEParameter("HOST", "TEXT", "localhost", "Host", null, null, true, false));
			parameters.add(new FMEParameter("PORT", "INTEGER", "POSTGRES".equals(family) ? "5432" : "3306", "Port", null, null, true, false));
			parameters.add(new FMEParameter("DATABASE", "TEXT", "", "Database", null, null, true, false));
			parameters.add(new FMEParameter("USER_NAME", "TEXT", "", "User name", null, null, true, false));
			parameters.add(new FMEParameter("PASSWORD", "PASSWORD_ENCODED", "", "Password", null, null, true, true));
			schemas_.put(family, new IFMENamedConnectionSchema() {
				public String getFamily() {
					return family;
				}

				public List<IFMEParameter> getParameters() {
					return new ArrayList<IFMEParameter>(parameters);
				}
			});
		}
	}

	synchronized NamedConnectionRecords.WebService webService(String name) {
		return name == null ? null : webServices_.get(name);
	}

	synchronized IFMEOAuthV1Token issueRequestToken(String service) {
		String token = NamedConnectionRecords.newToken("rt-");
		String secret = NamedConnectionRecords.newToken("rs-");
		requestTokens_.put(token, new String[] { service, secret });
		return new NamedConnectionRecords.OAuthV1Token(token, secret);
	}

	/**
	 * The access token and secret are random values made here; this stub never contacts the web
	 * service's access token URL, while a real OAuth 1 exchange gets both from the provider.
	 */
	synchronized IFMEOAuthV1Token exchangeRequestToken(String service, String token, String secret) throws FMEServerException {
		String[] issued = requestTokens_.get(token);
		if (issued == null || !issued[0].equals(service) || !issued[1].equals(secret)) {
			throw StandInErrors.unprocessable("The request token was not issued for the web service \"" + service + "\" or its secret is wrong");
		}
		requestTokens_.remove(token);
		return new NamedConnectionRecords.OAuthV1Token(NamedConnectionRecords.newToken("at-"), NamedConnectionRecords.newToken("as-"));
	}

	/** Gives the OAuth 2 connection (and the stored one of its name) a new access token; a new refresh token too when asked. */
	synchronized void renewOAuthV2(NamedConnectionRecords.OAuthV2 connection, boolean newRefreshToken) throws FMEServerException {
		NamedConnectionRecords.Connection stored = connections_.get(connection.name_);
		if (!(stored instanceof NamedConnectionRecords.OAuthV2)) {
			throw StandInErrors.notFound("The OAuth connection", connection.name_);
		}
		NamedConnectionRecords.OAuthV2 target = (NamedConnectionRecords.OAuthV2) stored;
		// The tokens are made locally with a fixed one hour expiry; a real OAuth 2 refresh asks
		// the provider's token endpoint and takes the expiry from its reply.
		target.accessToken_ = NamedConnectionRecords.newToken("at-");
		if (newRefreshToken || target.refreshToken_ == null) {
			target.refreshToken_ = NamedConnectionRecords.newToken("rf-");
		}
		target.expiry_ = Long.valueOf(System.currentTimeMillis() / 1000L + 3600L);
		target.nonce_ = null;
		connection.accessToken_ = target.accessToken_;
		connection.refreshToken_ = target.refreshToken_;
		connection.expiry_ = target.expiry_;
		connection.nonce_ = null;
	}
}
