// Stands in for the core server's named connections and web services: the records of each kind (basic, database, token, OAuth 1 and 2) and the stand-in's side of the token exchanges.
package COM.elrolix.fmeserver.standin.namedconnection;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.namedconnection.FMEHTTPAuthMethod;
import COM.elrolix.fmeserver.api.namedconnection.FMENamedConnectionType;
import COM.elrolix.fmeserver.api.namedconnection.FMETimeType;
import COM.elrolix.fmeserver.api.namedconnection.FMEWebServiceType;
import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEDatabaseConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Token;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.fmeserver.standin.security.StandInErrors;

/**
 * The kinds of named connection and web service. Objects handed out are copies; a change is
 * kept by updateNamedConnection (saveWebService), except the token exchanges, which the stand-in
 * answers itself and keeps at once: nothing is sent to the URLs a web service names.
 * <ul>
 * <li>An OAuth 1 web service issues request tokens (getRequestToken) and exchanges one it issued,
 * with its secret and any non-empty verifier, for an access token and secret (getAccessToken).
 * Its authorization URL is the one it was defined with.</li>
 * <li>An OAuth 2 connection takes any non-empty code for a new access token, refresh token and
 * expiry (an hour from now, in seconds since 1970) (retrieveAccessTokenForCode).</li>
 * <li>refreshAuthorizationInfo gives token and OAuth 2 connections a new access token.</li>
 * </ul>
 */
final class NamedConnectionRecords {
	private static final SecureRandom random_ = new SecureRandom();

	private NamedConnectionRecords() {
	}

	/** A new random token of the stand-in. */
	static String newToken(String prefix) {
		byte[] bytes = new byte[16];
		random_.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(prefix);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---- connections

	abstract static class Connection implements IFMENamedConnection {
		String name_;
		String family_;
		String id_;
		String owner_;
		boolean isShareable_ = true;

		Connection(String name, String family) {
			name_ = name;
			family_ = family;
		}

		abstract FMENamedConnectionType type();

		abstract Connection copy();

		Connection copyTo(Connection copy) {
			copy.id_ = id_;
			copy.owner_ = owner_;
			copy.isShareable_ = isShareable_;
			return copy;
		}

		public String getName() {
			return name_;
		}

		public String getFamily() {
			return family_;
		}

		public String getID() {
			return id_;
		}

		public void setID(String id) {
			id_ = id;
		}

		public String getOwner() {
			return owner_;
		}

		public boolean isShareable() {
			return isShareable_;
		}
	}

	static final class Basic extends Connection implements IFMEBasicConnection {
		String userName_;
		String password_;
		FMEHTTPAuthMethod method_;

		Basic(String name, String family, String userName, String password, FMEHTTPAuthMethod method) {
			super(name, family);
			userName_ = userName;
			password_ = password;
			method_ = method == null ? FMEHTTPAuthMethod.BASIC : method;
		}

		FMENamedConnectionType type() {
			return FMENamedConnectionType.BASIC;
		}

		Connection copy() {
			return copyTo(new Basic(name_, family_, userName_, password_, method_));
		}

		public String getUserName() {
			return userName_;
		}

		public String getPassword() {
			return password_;
		}

		public FMEHTTPAuthMethod getAuthenticationMethod() {
			return method_;
		}
	}

	static final class Database extends Connection implements IFMEDatabaseConnection {
		final Map<String, String> values_ = new LinkedHashMap<String, String>();

		Database(String name, String family, Map<String, String> values) {
			super(name, family);
			if (values != null) {
				values_.putAll(values);
			}
		}

		FMENamedConnectionType type() {
			return FMENamedConnectionType.DATABASE;
		}

		Connection copy() {
			return copyTo(new Database(name_, family_, values_));
		}

		public Map<String, String> getNameValues() {
			return new LinkedHashMap<String, String>(values_);
		}
	}

	static final class Token extends Connection implements IFMETokenConnection {
		final Map<String, String> values_ = new LinkedHashMap<String, String>();
		String accessToken_;
		Long expiry_;

		Token(String name, String family, Map<String, String> values, String accessToken, Long expiry) {
			super(name, family);
			if (values != null) {
				values_.putAll(values);
			}
			accessToken_ = accessToken;
			expiry_ = expiry;
		}

		FMENamedConnectionType type() {
			return FMENamedConnectionType.TOKEN;
		}

		Connection copy() {
			return copyTo(new Token(name_, family_, values_, accessToken_, expiry_));
		}

		public Map<String, String> getKeyValues() {
			return new LinkedHashMap<String, String>(values_);
		}

		public String getAccessToken() {
			return accessToken_;
		}

		/** The expiry as given when made (minutes), or minutes since 1970 once the stand-in renewed it. */
		public Long getExpiryTime() {
			return expiry_;
		}
	}

	static final class OAuthV1 extends Connection implements IFMEOAuthV1Connection {
		String accessToken_;
		String accessTokenSecret_;

		OAuthV1(String name, String family, String accessToken, String accessTokenSecret) {
			super(name, family);
			accessToken_ = accessToken;
			accessTokenSecret_ = accessTokenSecret;
		}

		FMENamedConnectionType type() {
			return FMENamedConnectionType.OAUTHV1;
		}

		Connection copy() {
			return copyTo(new OAuthV1(name_, family_, accessToken_, accessTokenSecret_));
		}

		public String getAccessToken() {
			return accessToken_;
		}

		public void setAccessToken(String token) {
			accessToken_ = token;
		}

		public String getAccessTokenSecret() {
			return accessTokenSecret_;
		}

		public void setAccessTokenSecret(String secret) {
			accessTokenSecret_ = secret;
		}

		/** The web service named by the connection's family; null when there is none. */
		public IFMEWebService getWebService() {
			return NamedConnectionStore.get().webService(family_);
		}
	}

	static final class OAuthV2 extends Connection implements IFMEOAuthV2Connection {
		final Map<String, String> values_ = new LinkedHashMap<String, String>();
		String accessToken_;
		String refreshToken_;
		Long expiry_;
		String nonce_;

		OAuthV2(String name, String family, String accessToken, String refreshToken, Long expiry, Map<String, String> values) {
			super(name, family);
			accessToken_ = accessToken;
			refreshToken_ = refreshToken;
			expiry_ = expiry;
			if (values != null) {
				values_.putAll(values);
			}
		}

		FMENamedConnectionType type() {
			return FMENamedConnectionType.OAUTH;
		}

		Connection copy() {
			OAuthV2 copy = new OAuthV2(name_, family_, accessToken_, refreshToken_, expiry_, values_);
			copy.nonce_ = nonce_;
			return copyTo(copy);
		}

		public Map<String, String> getKeyValues() {
			return new LinkedHashMap<String, String>(values_);
		}

		public String getAccessToken() {
			return accessToken_;
		}

		public String getRefreshToken() {
			return refreshToken_;
		}

		public Long getExpiryTime() {
			return expiry_;
		}

		/** The nonce of a pending authorization; kept by updateNamedConnection. */
		public void setNonce(String nonce) {
			nonce_ = nonce;
		}

		/** See the class comment; the stored connection takes the new tokens at once. */
		public void retrieveAccessTokenForCode(String accessCode) throws FMEServerException {
			if (accessCode == null || accessCode.trim().isEmpty()) {
				throw StandInErrors.unprocessable("No authorization code");
			}
			NamedConnectionStore.get().renewOAuthV2(this, true);
		}
	}

	// ---- web services

	abstract static class WebService implements IFMEWebService {
		String name_;
		String description_;
		String helpURL_;
		String sourceWebServiceName_;
		boolean isDerived_;
		boolean isInstalled_;
		String markdownDescription_;
		String connectionDescription_;
		String markdownConnectionDescription_;
		boolean verifySsl_;

		void common(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerived, boolean isInstalled, String markdownDescription,
				String connectionDescription, String markdownConnectionDescription, boolean verifySsl) {
			name_ = name;
			description_ = description;
			helpURL_ = helpURL;
			sourceWebServiceName_ = sourceWebServiceName;
			isDerived_ = isDerived;
			isInstalled_ = isInstalled;
			markdownDescription_ = markdownDescription;
			connectionDescription_ = connectionDescription;
			markdownConnectionDescription_ = markdownConnectionDescription;
			verifySsl_ = verifySsl;
		}

		FMEWebServiceType type() {
			return isDerived_ ? FMEWebServiceType.DERIVED : isInstalled_ ? FMEWebServiceType.SYSTEM : FMEWebServiceType.NORMAL;
		}

		public String getName() {
			return name_;
		}

		public String getDescription() {
			return description_;
		}

		public String getHelpURL() {
			return helpURL_;
		}

		public String getSourceWebServiceName() {
			return sourceWebServiceName_;
		}

		public boolean isDerivedWebService() {
			return isDerived_;
		}

		public boolean isInstalledWebService() {
			return isInstalled_;
		}

		public String getMarkdownDescription() {
			return markdownDescription_;
		}

		public String getConnectionDescription() {
			return connectionDescription_;
		}

		public String getMarkdownConnectionDescription() {
			return markdownConnectionDescription_;
		}

		public boolean getVerifySslCertDefault() {
			return verifySsl_;
		}

		/** Web services defined here are not packages. */
		public boolean isPackage() {
			return false;
		}

		public String getPackageName() {
			return null;
		}

		public String getPackagePublisher() {
			return null;
		}
	}

	static final class BasicService extends WebService implements IFMEBasicService {
		FMEHTTPAuthMethod method_;

		public FMEHTTPAuthMethod getAuthenticationMethod() {
			return method_;
		}
	}

	static final class TokenService extends WebService implements IFMETokenService {
		String accessTokenURL_;
		Map<String, String> requestKeyValuePairs_ = new LinkedHashMap<String, String>();
		List<String> jsonParameters_ = new ArrayList<String>();
		String requestMethod_;
		String accessTokenReplyPath_;
		String expiryTimeReplyPath_;
		String authorizationHeaderTemplate_;
		FMETimeType expiryTimeType_;
		String expiryTimeFormat_;
		Map<String, String> headersToAppend_ = new LinkedHashMap<String, String>();
		boolean inUrl_;
		boolean inOptions_;
		String newTokenRequestKey_;

		public String getAccessTokenURL() {
			return accessTokenURL_;
		}

		/** The key/value pairs the token request sends (the connection's keys). */
		public Map<String, String> getKeyDefinitions() {
			return new LinkedHashMap<String, String>(requestKeyValuePairs_);
		}

		/** The parameters of a connection: the JSON parameters named in the definition, as text. */
		public List<IFMEParameter> getParameters() {
			List<IFMEParameter> parameters = new ArrayList<IFMEParameter>();
			for (String name : jsonParameters_) {
				parameters.add(new COM.elrolix.fmeserver.api.FMEParameter(name, "TEXT", "", name, null, null, true, false));
			}
			return parameters;
		}

		public String getAccessTokenRequestFormat() {
			return requestMethod_;
		}

		public String getAccessTokenResponseFormat() {
			return accessTokenReplyPath_;
		}

		public String getApiTokenItemName() {
			return newTokenRequestKey_;
		}

		public String getExpiryTimeResponseFormat() {
			return expiryTimeReplyPath_;
		}

		public String getAuthorizationHeaderFormat() {
			return authorizationHeaderTemplate_;
		}

		public FMETimeType getExpiryTimeType() {
			return expiryTimeType_;
		}

		public String getExpiryTimeFormat() {
			return expiryTimeFormat_;
		}

		public Map<String, String> getAccessTokenHeaders() {
			return new LinkedHashMap<String, String>(headersToAppend_);
		}

		public boolean supportQueryStringAuthorization() {
			return inUrl_;
		}

		public boolean supportHeaderAuthorization() {
			return inOptions_;
		}
	}

	static final class OAuthV1Service extends WebService implements IFMEOAuthV1Service {
		String consumerKey_;
		String consumerSecret_;
		String requestTokenURL_;
		String accessTokenURL_;
		String authorizationURL_;
		String callbackURL_;

		public String getConsumerKey() {
			return consumerKey_;
		}

		public String getConsumerSecret() {
			return consumerSecret_;
		}

		public String getRequestTokenURL() {
			return requestTokenURL_;
		}

		public String getAccessTokenURL() {
			return accessTokenURL_;
		}

		public String getAuthorizationURL() {
			return authorizationURL_;
		}

		public String getCallbackURL() {
			return callbackURL_;
		}

		/** A request token and secret the stand-in issues for this service. */
		public IFMEOAuthV1Token getRequestToken() {
			return NamedConnectionStore.get().issueRequestToken(name_);
		}

		/** Exchanges a request token the stand-in issued (with its secret and a verifier) for an access token. */
		public IFMEOAuthV1Token getAccessToken(String oauthToken, String requestSecret, String oauthVerifier) throws FMEServerException {
			if (oauthVerifier == null || oauthVerifier.isEmpty()) {
				throw StandInErrors.unprocessable("No OAuth verifier");
			}
			return NamedConnectionStore.get().exchangeRequestToken(name_, oauthToken, requestSecret);
		}
	}

	static final class OAuthV2Service extends WebService implements IFMEOAuthV2Service {
		String clientID_;
		String clientSecret_;
		String authorizationURL_;
		String accessTokenURL_;
		String refreshURL_;
		String refreshPostRequest_;
		String callbackURL_;
		boolean inUrl_;
		boolean inOptions_;
		boolean enableClientSecret_;
		String accessTokenItemName_;
		String userAgent_;
		Map<String, String> tokenHeaders_ = new LinkedHashMap<String, String>();
		Map<String, String> refreshHeaders_ = new LinkedHashMap<String, String>();
		List<String> priorClientIDs_ = new ArrayList<String>();
		List<String> priorClientSecrets_ = new ArrayList<String>();
		List<Integer> priorClientStates_ = new ArrayList<Integer>();
		String pkceMethod_;
		int pkceLength_;
		String accessTokenRequest_;

		public String getClientID() {
			return clientID_;
		}

		public String getClientSecret() {
			return clientSecret_;
		}

		public boolean clientSecretRequired() {
			return enableClientSecret_;
		}

		public String getAuthorizationURL() {
			return authorizationURL_;
		}

		public String getAuthCodeForTokenURL() {
			return accessTokenURL_;
		}

		public String getAuthCodeForTokenRequestFormat() {
			return accessTokenRequest_;
		}

		public Map<String, String> getAuthCodeForTokenHeaders() {
			return new LinkedHashMap<String, String>(tokenHeaders_);
		}

		public String getTokenRefreshURL() {
			return refreshURL_;
		}

		public String getTokenRefreshRequestFormat() {
			return refreshPostRequest_;
		}

		public Map<String, String> getTokenRefreshHeaders() {
			return new LinkedHashMap<String, String>(refreshHeaders_);
		}

		public String getRedirectURI() {
			return callbackURL_;
		}

		public String getApiTokenItemName() {
			return accessTokenItemName_;
		}

		public String getUserAgent() {
			return userAgent_;
		}

		public List<String> getPriorClientIDs() {
			return new ArrayList<String>(priorClientIDs_);
		}

		public List<String> getPriorClientSecrets() {
			return new ArrayList<String>(priorClientSecrets_);
		}

		public List<Integer> getPriorClientStates() {
			return new ArrayList<Integer>(priorClientStates_);
		}

		public String getPKCECodeChallengeMethod() {
			return pkceMethod_;
		}

		public int getPKCECodeVerifierLength() {
			return pkceLength_;
		}

		public boolean supportQueryStringAuthorization() {
			return inUrl_;
		}

		public boolean supportHeaderAuthorization() {
			return inOptions_;
		}
	}

	/** An OAuth 1 token and secret. */
	static final class OAuthV1Token implements IFMEOAuthV1Token {
		final String token_;
		final String secret_;

		OAuthV1Token(String token, String secret) {
			token_ = token;
			secret_ = secret;
		}

		public String getToken() {
			return token_;
		}

		public String getSecret() {
			return secret_;
		}
	}
}
