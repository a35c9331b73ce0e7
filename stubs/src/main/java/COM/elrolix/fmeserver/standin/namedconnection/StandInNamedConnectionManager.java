// Stands in for the core server: named connections (database, basic, token, OAuth 1 and 2), their schemas and the web services they use.
package COM.elrolix.fmeserver.standin.namedconnection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.namedconnection.FMEHTTPAuthMethod;
import COM.elrolix.fmeserver.api.namedconnection.FMENamedConnectionType;
import COM.elrolix.fmeserver.api.namedconnection.FMETimeType;
import COM.elrolix.fmeserver.api.namedconnection.FMEWebServiceType;
import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicService;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionSchema;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1ServiceManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;

/**
 * The named connections (see NamedConnectionRecords and NamedConnectionStore). Adding one makes
 * the caller its owner; its owner or an administrator changes or removes it. A connection's
 * family names its database schema or its web service. Changing web services takes the role
 * fmeadmin or fmesuperuser.
 */
public class StandInNamedConnectionManager implements IFMENamedConnectionManager {
	private final StandInSession session_;

	public StandInNamedConnectionManager(StandInSession session) {
		session_ = session;
	}

	private static NamedConnectionStore store() {
		return NamedConnectionStore.get();
	}

	private IFMEIdentity identity() throws FMEServerException {
		return session_.signedIn();
	}

	// ---- making connections

	public IFMENamedConnection createBasicNamedConnection(String name, String family, String userName, String password, FMEHTTPAuthMethod authenticationMethod) {
		return new NamedConnectionRecords.Basic(name, family, userName, password, authenticationMethod);
	}

	public IFMENamedConnection createDatabaseNamedConnection(String name, String family, Map<String, String> namedConnectionProperties) {
		return new NamedConnectionRecords.Database(name, family, namedConnectionProperties);
	}

	public IFMENamedConnection createTokenNamedConnection(String name, String family, Map<String, String> namedConnectionProperties, String accessToken, long accessTokenExpiryTimeInMins) {
		return new NamedConnectionRecords.Token(name, family, namedConnectionProperties, accessToken, Long.valueOf(accessTokenExpiryTimeInMins));
	}

	public IFMENamedConnection createOAuthV1NamedConnection(String name, String family, String oauthToken, String oauthTokenSecret) {
		return new NamedConnectionRecords.OAuthV1(name, family, oauthToken, oauthTokenSecret);
	}

	public IFMENamedConnection createOAuthV2NamedConnection(String name, String family, String accessToken, String refreshToken, long accessTokenExpiryTime, Map<String, String> namedConnectionProperties) {
		return new NamedConnectionRecords.OAuthV2(name, family, accessToken, refreshToken, Long.valueOf(accessTokenExpiryTime), namedConnectionProperties);
	}

	// ---- stored connections

	private static NamedConnectionRecords.Connection connection(IFMENamedConnection given) throws FMEServerException {
		if (!(given instanceof NamedConnectionRecords.Connection)) {
			throw StandInErrors.unprocessable("The named connection must be made by this manager");
		}
		NamedConnectionRecords.Connection connection = (NamedConnectionRecords.Connection) given;
		StandInErrors.requireName("named connection", connection.name_);
		StandInErrors.requireName("named connection family", connection.family_);
		return connection.copy();
	}

	public void addNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException {
		IFMEIdentity identity = identity();
		NamedConnectionRecords.Connection connection = connection(namedConnection);
		NamedConnectionStore store = store();
		synchronized (store) {
			if (store.connections_.containsKey(connection.name_)) {
				throw StandInErrors.conflict("The named connection", connection.name_);
			}
			if (connection.type() == FMENamedConnectionType.DATABASE && !store.schemas_.containsKey(connection.family_)) {
				throw StandInErrors.unprocessable("There is no database schema \"" + connection.family_ + "\"");
			}
			connection.id_ = UUID.randomUUID().toString();
			connection.owner_ = identity.getUserName();
			store.connections_.put(connection.name_, connection);
		}
	}

	public void updateNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException {
		IFMEIdentity identity = identity();
		NamedConnectionRecords.Connection connection = connection(namedConnection);
		NamedConnectionStore store = store();
		synchronized (store) {
			NamedConnectionRecords.Connection existing = store.connections_.get(connection.name_);
			if (existing == null) {
				throw StandInErrors.notFound("The named connection", connection.name_);
			}
			checkOwner(identity, existing);
			connection.id_ = existing.id_;
			connection.owner_ = existing.owner_;
			store.connections_.put(connection.name_, connection);
		}
	}

	public void updateNamedConnection(IFMEOAuthV1Connection oauthV1Connection) throws FMEServerException {
		updateNamedConnection((IFMENamedConnection) oauthV1Connection);
	}

	private static void checkOwner(IFMEIdentity identity, NamedConnectionRecords.Connection connection) throws FMEServerException {
		if (!identity.getUserName().equalsIgnoreCase(connection.owner_) && !StandInSecurityManager.isAdministrator(identity)) {
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not change the named connection \"" + connection.name_ + "\"");
		}
	}

	public IFMENamedConnection getNamedConnection(String name) throws FMEServerException {
		identity();
		NamedConnectionStore store = store();
		synchronized (store) {
			NamedConnectionRecords.Connection connection = store.connections_.get(name);
			if (connection == null) {
				throw StandInErrors.notFound("The named connection", name);
			}
			return connection.copy();
		}
	}

	/** The OAuth 2 connection whose pending authorization has the nonce. */
	public IFMENamedConnection getNamedConnectionByNonce(String nonce) throws FMEServerException {
		identity();
		NamedConnectionStore store = store();
		synchronized (store) {
			for (NamedConnectionRecords.Connection connection : store.connections_.values()) {
				if (connection instanceof NamedConnectionRecords.OAuthV2 && nonce != null && nonce.equals(((NamedConnectionRecords.OAuthV2) connection).nonce_)) {
					return connection.copy();
				}
			}
		}
		throw StandInErrors.notFound("The named connection with the nonce", nonce);
	}

	/** The connections of the given types (all for null or none). */
	public List<IFMENamedConnection> getNamedConnections(List<FMENamedConnectionType> types) throws FMEServerException {
		List<IFMENamedConnection> list = new ArrayList<IFMENamedConnection>();
		for (NamedConnectionRecords.Connection connection : all()) {
			if (types == null || types.isEmpty() || types.contains(connection.type())) {
				list.add(connection);
			}
		}
		return list;
	}

	/** The connections, of the type named by the directive TYPE (DATABASE, BASIC, TOKEN, OAUTH, OAUTHV1) when given. */
	public List<IFMENamedConnection> getNamedConnections(Map<String, String> types) throws FMEServerException {
		String type = types == null ? null : types.get("TYPE");
		List<IFMENamedConnection> list = new ArrayList<IFMENamedConnection>();
		for (NamedConnectionRecords.Connection connection : all()) {
			if (type == null || type.equalsIgnoreCase(connection.type().name())) {
				list.add(connection);
			}
		}
		return list;
	}

	/** The connections of the family (all for null). */
	public List<IFMENamedConnection> getNamedConnections(String types) throws FMEServerException {
		List<IFMENamedConnection> list = new ArrayList<IFMENamedConnection>();
		for (NamedConnectionRecords.Connection connection : all()) {
			if (types == null || types.equalsIgnoreCase(connection.family_)) {
				list.add(connection);
			}
		}
		return list;
	}

	private List<NamedConnectionRecords.Connection> all() throws FMEServerException {
		identity();
		List<NamedConnectionRecords.Connection> list = new ArrayList<NamedConnectionRecords.Connection>();
		NamedConnectionStore store = store();
		synchronized (store) {
			for (NamedConnectionRecords.Connection connection : store.connections_.values()) {
				list.add(connection.copy());
			}
		}
		return list;
	}

	public boolean namedConnectionExists(String name) throws FMEServerException {
		NamedConnectionStore store = store();
		synchronized (store) {
			return store.connections_.containsKey(name);
		}
	}

	public boolean removeNamedConnection(String name) throws FMEServerException {
		IFMEIdentity identity = identity();
		NamedConnectionStore store = store();
		synchronized (store) {
			NamedConnectionRecords.Connection connection = store.connections_.get(name);
			if (connection == null) {
				return false;
			}
			checkOwner(identity, connection);
			store.connections_.remove(name);
			return true;
		}
	}

	/** A new access token for a token or OAuth 2 connection (see NamedConnectionRecords); its authorization info. */
	public Map<String, String> refreshAuthorizationInfo(String name) throws FMEServerException {
		IFMEIdentity identity = identity();
		NamedConnectionStore store = store();
		Map<String, String> info = new LinkedHashMap<String, String>();
		synchronized (store) {
			NamedConnectionRecords.Connection connection = store.connections_.get(name);
			if (connection == null) {
				throw StandInErrors.notFound("The named connection", name);
			}
			checkOwner(identity, connection);
			if (connection instanceof NamedConnectionRecords.OAuthV2) {
				NamedConnectionRecords.OAuthV2 oauth = (NamedConnectionRecords.OAuthV2) connection;
				if (oauth.refreshToken_ == null) {
					throw StandInErrors.unprocessable("The connection \"" + name + "\" has no refresh token: authorize it first");
				}
				store.renewOAuthV2(oauth, false);
				info.put("access_token", oauth.accessToken_);
				info.put("expiry", String.valueOf(oauth.expiry_));
			} else if (connection instanceof NamedConnectionRecords.Token) {
				NamedConnectionRecords.Token token = (NamedConnectionRecords.Token) connection;
				// This stub makes the token locally and sets its expiry to the current minute
				// count plus 60, ignoring the service's access token URL and reply paths; a real
				// token refresh requests the token from that URL and reads the token and expiry
				// out of the reply.
				token.accessToken_ = NamedConnectionRecords.newToken("at-");
				token.expiry_ = Long.valueOf(System.currentTimeMillis() / 60000L + 60L);
				info.put("access_token", token.accessToken_);
				info.put("expiry", String.valueOf(token.expiry_));
			} else {
				throw StandInErrors.unprocessable("Only token and OAuth connections have authorization info to refresh");
			}
		}
		return info;
	}

	// ---- schemas

	public IFMENamedConnectionSchema getNamedConnectionSchema(String type) throws FMEServerException {
		identity();
		NamedConnectionStore store = store();
		synchronized (store) {
			IFMENamedConnectionSchema schema = store.schemas_.get(type);
			if (schema == null) {
				throw StandInErrors.notFound("The named connection schema", type);
			}
			return schema;
		}
	}

	public List<IFMENamedConnectionSchema> getNamedConnectionSchemas(Map<String, String> directives) throws FMEServerException {
		identity();
		NamedConnectionStore store = store();
		synchronized (store) {
			return new ArrayList<IFMENamedConnectionSchema>(store.schemas_.values());
		}
	}

	public List<String> getNamedConnectionFamilyNames(Map<String, String> directives) throws FMEServerException {
		identity();
		NamedConnectionStore store = store();
		synchronized (store) {
			return new ArrayList<String>(store.schemas_.keySet());
		}
	}

	public IFMEOAuthV1ServiceManager getOAuthV1ServiceManager() throws FMEServerException {
		return new StandInOAuthV1ServiceManager(session_);
	}

	// ---- web services

	public IFMEBasicService createBasicService(String name, String description, String helpUrl, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService,
			String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, FMEHTTPAuthMethod authenticationMethod) {
		NamedConnectionRecords.BasicService service = new NamedConnectionRecords.BasicService();
		service.common(name, description, helpUrl, sourceWebServiceName, isDerivedWebService, isInstalledWebService, markdownDescription, connectionInfoDescription,
				markdownConnectionInfoDescription, verifySslCertificateDefault);
		service.method_ = authenticationMethod;
		return service;
	}

	public IFMETokenService createTokenService(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService,
			String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, String accessTokenURL,
			Map<String, String> requestKeyValuePairs, List<String> jsonParameters, String accessTokenRequestMethod, String accessTokenReplyPath, String expiryTimeReplyPath,
			String authorizationHeaderTemplate, FMETimeType expiryTimeType, String expiryTimeFormat, Map<String, String> headersToAppend, boolean addTokenAuthorizationToRequestHeadersInUrl,
			boolean addTokenAuthorizationToRequestHeadersInOptions, String newTokenRequestKey) {
		NamedConnectionRecords.TokenService service = new NamedConnectionRecords.TokenService();
		service.common(name, description, helpURL, sourceWebServiceName, isDerivedWebService, isInstalledWebService, markdownDescription, connectionInfoDescription,
				markdownConnectionInfoDescription, verifySslCertificateDefault);
		service.accessTokenURL_ = accessTokenURL;
		if (requestKeyValuePairs != null) {
			service.requestKeyValuePairs_.putAll(requestKeyValuePairs);
		}
		if (jsonParameters != null) {
			service.jsonParameters_.addAll(jsonParameters);
		}
		service.requestMethod_ = accessTokenRequestMethod;
		service.accessTokenReplyPath_ = accessTokenReplyPath;
		service.expiryTimeReplyPath_ = expiryTimeReplyPath;
		service.authorizationHeaderTemplate_ = authorizationHeaderTemplate;
		service.expiryTimeType_ = expiryTimeType;
		service.expiryTimeFormat_ = expiryTimeFormat;
		if (headersToAppend != null) {
			service.headersToAppend_.putAll(headersToAppend);
		}
		service.inUrl_ = addTokenAuthorizationToRequestHeadersInUrl;
		service.inOptions_ = addTokenAuthorizationToRequestHeadersInOptions;
		service.newTokenRequestKey_ = newTokenRequestKey;
		return service;
	}

	public IFMEOAuthV1Service createOAuthV1Service(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService,
			String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, String consumerKey,
			String consumerSecret, String requestTokenURL, String accessTokenURL, String autherizationURL, String callbackURL) {
		NamedConnectionRecords.OAuthV1Service service = new NamedConnectionRecords.OAuthV1Service();
		service.common(name, description, helpURL, sourceWebServiceName, isDerivedWebService, isInstalledWebService, markdownDescription, connectionInfoDescription,
				markdownConnectionInfoDescription, verifySslCertificateDefault);
		service.consumerKey_ = consumerKey;
		service.consumerSecret_ = consumerSecret;
		service.requestTokenURL_ = requestTokenURL;
		service.accessTokenURL_ = accessTokenURL;
		service.authorizationURL_ = autherizationURL;
		service.callbackURL_ = callbackURL;
		return service;
	}

	public IFMEOAuthV2Service createOAuthV2Service(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService,
			String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, String clientID,
			String clientSecret, String authorizationURL, String accessTokenURL, String accessTokenRefreshURL, String accessTokenRefreshPostRequest, String callbackURL,
			boolean addTokenAuthorizationToRequestHeadersInUrl, boolean addTokenAuthorizationToRequestHeadersInOptions, boolean enableClientSecret, String accessTokenItemName,
			String userAgent, Map<String, String> accessTokenHeadersForTokenRequest, Map<String, String> accessTokenHeadersForTokenRefresh, List<String> priorClientIDs,
			List<String> priorClientSecrets, List<Integer> priorClientStates, String pkceCodeChallengeMethod, int pkceCodeVerifierLength, String accessTokenRequest) {
		NamedConnectionRecords.OAuthV2Service service = new NamedConnectionRecords.OAuthV2Service();
		service.common(name, description, helpURL, sourceWebServiceName, isDerivedWebService, isInstalledWebService, markdownDescription, connectionInfoDescription,
				markdownConnectionInfoDescription, verifySslCertificateDefault);
		service.clientID_ = clientID;
		service.clientSecret_ = clientSecret;
		service.authorizationURL_ = authorizationURL;
		service.accessTokenURL_ = accessTokenURL;
		service.refreshURL_ = accessTokenRefreshURL;
		service.refreshPostRequest_ = accessTokenRefreshPostRequest;
		service.callbackURL_ = callbackURL;
		service.inUrl_ = addTokenAuthorizationToRequestHeadersInUrl;
		service.inOptions_ = addTokenAuthorizationToRequestHeadersInOptions;
		service.enableClientSecret_ = enableClientSecret;
		service.accessTokenItemName_ = accessTokenItemName;
		service.userAgent_ = userAgent;
		if (accessTokenHeadersForTokenRequest != null) {
			service.tokenHeaders_.putAll(accessTokenHeadersForTokenRequest);
		}
		if (accessTokenHeadersForTokenRefresh != null) {
			service.refreshHeaders_.putAll(accessTokenHeadersForTokenRefresh);
		}
		if (priorClientIDs != null) {
			service.priorClientIDs_.addAll(priorClientIDs);
		}
		if (priorClientSecrets != null) {
			service.priorClientSecrets_.addAll(priorClientSecrets);
		}
		if (priorClientStates != null) {
			service.priorClientStates_.addAll(priorClientStates);
		}
		service.pkceMethod_ = pkceCodeChallengeMethod;
		service.pkceLength_ = pkceCodeVerifierLength;
		service.accessTokenRequest_ = accessTokenRequest;
		return service;
	}

	public IFMEWebService getWebService(String name) throws FMEServerException {
		identity();
		NamedConnectionRecords.WebService service = store().webService(name);
		if (service == null) {
			throw StandInErrors.notFound("The web service", name);
		}
		return service;
	}

	/** Stores the web service, in place of the one named oldServiceName when that is given (a rename). */
	public void saveWebService(IFMEWebService webService, String oldServiceName) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "save web services");
		if (!(webService instanceof NamedConnectionRecords.WebService)) {
			throw StandInErrors.unprocessable("The web service must be made by this manager");
		}
		NamedConnectionRecords.WebService service = (NamedConnectionRecords.WebService) webService;
		StandInErrors.requireName("web service", service.name_);
		NamedConnectionStore store = store();
		synchronized (store) {
			if (oldServiceName != null && !oldServiceName.isEmpty() && !oldServiceName.equals(service.name_)) {
				if (!store.webServices_.containsKey(oldServiceName)) {
					throw StandInErrors.notFound("The web service", oldServiceName);
				}
				if (store.webServices_.containsKey(service.name_)) {
					throw StandInErrors.conflict("The web service", service.name_);
				}
				store.webServices_.remove(oldServiceName);
			}
			store.webServices_.put(service.name_, service);
		}
	}

	public void deleteWebService(String name) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "delete web services");
		NamedConnectionStore store = store();
		synchronized (store) {
			if (store.webServices_.remove(name) == null) {
				throw StandInErrors.notFound("The web service", name);
			}
		}
	}

	public boolean webServiceExists(String name) throws FMEServerException {
		return store().webService(name) != null;
	}

	/** The web services of the types (all for null or none): DERIVED, SYSTEM (installed) or NORMAL. */
	public List<IFMEWebService> getWebServices(List<FMEWebServiceType> filters) throws FMEServerException {
		identity();
		List<IFMEWebService> list = new ArrayList<IFMEWebService>();
		NamedConnectionStore store = store();
		synchronized (store) {
			for (NamedConnectionRecords.WebService service : store.webServices_.values()) {
				if (filters == null || filters.isEmpty() || filters.contains(service.type())) {
					list.add(service);
				}
			}
		}
		return list;
	}

	public List<String> getWebServiceNames(List<FMEWebServiceType> filters) throws FMEServerException {
		List<String> names = new ArrayList<String>();
		for (IFMEWebService service : getWebServices(filters)) {
			names.add(((NamedConnectionRecords.WebService) service).name_);
		}
		return names;
	}
}
