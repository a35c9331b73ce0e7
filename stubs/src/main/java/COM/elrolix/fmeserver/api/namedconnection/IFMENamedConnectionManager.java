// Stands in for the core server client API interface IFMENamedConnectionManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMENamedConnectionManager {
	void addNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException;
	IFMENamedConnection createBasicNamedConnection(String name, String family, String userName, String password, FMEHTTPAuthMethod authenticationMethod);
	IFMEBasicService createBasicService(String name, String description, String helpUrl, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, FMEHTTPAuthMethod authenticationMethod);
	IFMENamedConnection createDatabaseNamedConnection(String name, String family, Map<String,String> namedConnectionProperties);
	IFMENamedConnection createOAuthV1NamedConnection(String name, String family, String oauthToken, String oauthTokenSecret);
	IFMEOAuthV1Service createOAuthV1Service(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, String consumerKey, String consumerSecret, String requestTokenURL, String accessTokenURL, String autherizationURL, String callbackURL);
	IFMENamedConnection createOAuthV2NamedConnection(String name, String family, String accessToken, String refreshToken, long accessTokenExpiryTime, Map<String,String> namedConnectionProperties);
	IFMEOAuthV2Service createOAuthV2Service(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, String clientID, String clientSecret, String authorizationURL, String accessTokenURL, String accessTokenRefreshURL, String accessTokenRefreshPostRequest, String callbackURL, boolean addTokenAuthorizationToRequestHeadersInUrl, boolean addTokenAuthorizationToRequestHeadersInOptions, boolean enableClientSecret, String accessTokenItemName, String userAgent, Map<String,String> accessTokenHeadersForTokenRequest, Map<String,String> accessTokenHeadersForTokenRefresh, List<String> priorClientIDs, List<String> priorClientSecrets, List<Integer> priorClientStates, String pkceCodeChallengeMethod, int pkceCodeVerifierLength, String accessTokenRequest);
	IFMENamedConnection createTokenNamedConnection(String name, String family, Map<String,String> namedConnectionProperties, String accessToken, long accessTokenExpiryTimeInMins);
	IFMETokenService createTokenService(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, String markdownDescription, String connectionInfoDescription, String markdownConnectionInfoDescription, boolean verifySslCertificateDefault, String accessTokenURL, Map<String,String> requestKeyValuePairs, List<String> jsonParameters, String accessTokenRequestMethod, String accessTokenReplyPath, String expiryTimeReplyPath, String authorizationHeaderTemplate, FMETimeType expiryTimeType, String expiryTimeFormat, Map<String,String> headersToAppend, boolean addTokenAuthorizationToRequestHeadersInUrl, boolean addTokenAuthorizationToRequestHeadersInOptions, String newTokenRequestKey);
	void deleteWebService(String name) throws FMEServerException;
	IFMENamedConnection getNamedConnection(String name) throws FMEServerException;
	IFMENamedConnection getNamedConnectionByNonce(String nonce) throws FMEServerException;
	List<String> getNamedConnectionFamilyNames(Map<String,String> directives) throws FMEServerException;
	IFMENamedConnectionSchema getNamedConnectionSchema(String type) throws FMEServerException;
	List<IFMENamedConnectionSchema> getNamedConnectionSchemas(Map<String,String> directives) throws FMEServerException;
	List<IFMENamedConnection> getNamedConnections(List<FMENamedConnectionType> types) throws FMEServerException;
	List<IFMENamedConnection> getNamedConnections(Map<String,String> types) throws FMEServerException;
	List<IFMENamedConnection> getNamedConnections(String types) throws FMEServerException;
	IFMEOAuthV1ServiceManager getOAuthV1ServiceManager() throws FMEServerException;
	IFMEWebService getWebService(String name) throws FMEServerException;
	List<String> getWebServiceNames(List<FMEWebServiceType> filters) throws FMEServerException;
	List<IFMEWebService> getWebServices(List<FMEWebServiceType> filters) throws FMEServerException;
	boolean namedConnectionExists(String name) throws FMEServerException;
	Map<String,String> refreshAuthorizationInfo(String name) throws FMEServerException;
	boolean removeNamedConnection(String name) throws FMEServerException;
	void saveWebService(IFMEWebService webService, String oldServiceName) throws FMEServerException;
	void updateNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException;
	void updateNamedConnection(IFMEOAuthV1Connection oauthV1Connection) throws FMEServerException;
	boolean webServiceExists(String name) throws FMEServerException;
}
