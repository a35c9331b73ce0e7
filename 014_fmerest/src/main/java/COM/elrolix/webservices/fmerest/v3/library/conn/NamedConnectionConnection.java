/*
 * Wraps the named-connection manager of one server session for the REST layer. It can create, look
 * up, change and remove named connections, and also the web services they authenticate against,
 * their schemas and their family names. The constructor gives the session to the base class and
 * reads the manager once into a final field. Every public method then passes its arguments to that
 * manager unchanged and returns its result as is, with no validation, caching or exception
 * translation here. The factory methods declare no FMEServerException; the add, update, remove and
 * lookup methods do.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.namedconnection.FMEHTTPAuthMethod;
import COM.elrolix.fmeserver.api.namedconnection.FMENamedConnectionType;
import COM.elrolix.fmeserver.api.namedconnection.FMETimeType;
import COM.elrolix.fmeserver.api.namedconnection.FMEWebServiceType;
import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicService;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionSchema;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

import java.util.List;
import java.util.Map;

/**
 * NamedConnection Connection
 */
public class NamedConnectionConnection extends AbstractConnection 
{
    /**
     * Read once from the session and never reassigned, so every method on an instance talks to the
     * same manager. Nothing checks it for null: if the session returned null, the failure appears
     * only as a NullPointerException at the first delegated call, not at construction.
     */
    private final IFMENamedConnectionManager connection_;
    /**
     * NamedConnection Connection
     * @param session
     */
    public NamedConnectionConnection(IFMEServerSession session) 
    {
        // Java requires the super call to come first. The base class receives the same session
        // that the manager is read from on the next line.
        super(session);
        // Dereferences the session, so a null session fails with a NullPointerException no later
        // than this statement.
        connection_ = session.getNamedConnectionManager();
    }
    
    /////////////////////////////////////////////////////////////////////
    //               Various Factory Methods
    /////////////////////////////////////////////////////////////////////
    
    public IFMENamedConnection createDatabaseNamedConnection(
            String name,
            String family,
            Map<String, String> namedConnectionProperties) 
    {
        // A database connection takes no credential parameters of its own here; everything beyond
        // name and family travels in the property map, which is passed on without being copied or
        // inspected.
        return connection_.createDatabaseNamedConnection(name, family, namedConnectionProperties);
    }

    /**
     * The user name and password are adjacent Strings, so swapping them still compiles; the
     * compiler only checks the type of the final FMEHTTPAuthMethod argument.
     */
    public IFMENamedConnection createBasicNamedConnection(
            String name,
            String family,
            String userName,
            String password,
            FMEHTTPAuthMethod authenticationMethod) 
    {
        return connection_.createBasicNamedConnection(name, family, userName,
                password, authenticationMethod);
    }

    /**
     * accessTokenExpiryTime is a bare long with no unit in its name, unlike
     * accessTokenExpiryTimeInMins in the token factory below. It is forwarded untouched, so the
     * caller must supply whatever unit the manager expects.
     */
    public IFMENamedConnection createOAuthV2NamedConnection(
            String name,
            String family,
            String accessToken,
            String refreshToken,
            long accessTokenExpiryTime,
            Map<String, String> namedConnectionProperties) 
    {
        return connection_.createOAuthV2NamedConnection(name, family,
                accessToken, refreshToken, accessTokenExpiryTime,
                namedConnectionProperties);
    }

    /**
     * The parameter order differs from the OAuth v2 factory. Here the property map comes before
     * the access token; there it comes last. An argument list cannot be copied from one call to
     * the other unchanged.
     */
    public IFMENamedConnection createTokenNamedConnection(String name,
            String family,
            Map<String, String> namedConnectionProperties,
            String accessToken,
            long accessTokenExpiryTimeInMins) 
    {
        return connection_.createTokenNamedConnection(name, family,
                namedConnectionProperties, accessToken,
                accessTokenExpiryTimeInMins);
    }

    /**
     * Token and token secret are adjacent Strings, and this factory takes no property map at all.
     */
    public IFMENamedConnection createOAuthV1NamedConnection(String name,
            String family,
            String oauthToken,
            String oauthTokenSecret) 
    {
        return connection_.createOAuthV1NamedConnection(name, family, oauthToken, oauthTokenSecret);
    }

    /////////////////////////////////////////////////////////////////////
    //               various Get methods
    /////////////////////////////////////////////////////////////////////

    public List<IFMENamedConnection> getNamedConnections(List<FMENamedConnectionType> types) throws FMEServerException 
    {
        // This is one of three getNamedConnections overloads, chosen by the static type of the
        // argument: a list of connection types, a directives map, or a family name. A bare null
        // literal matches all three, so it does not compile without a cast.
        return connection_.getNamedConnections(types);
    }
    
    public List<IFMENamedConnection> getNamedConnections(Map<String, String> directives) throws FMEServerException 
    {
        return connection_.getNamedConnections(directives);
    }

    public List<IFMENamedConnection> getNamedConnections(String family)
            throws FMEServerException 
    {
        return connection_.getNamedConnections(family);
    }

    /**
     * Looks up a single connection by name. How a missing name is reported is left entirely to the
     * manager; namedConnectionExists tests for presence explicitly.
     */
    public IFMENamedConnection getNamedConnection(String name) throws FMEServerException 
    {
        return connection_.getNamedConnection(name);
    }

    /////////////////////////////////////////////////////////////////////
    //                Update Methods
    /////////////////////////////////////////////////////////////////////

    public void addNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException 
    {
        // Add and update both take a complete connection object, such as one returned by the
        // factory methods above. The factories declare no checked exception; these calls are where
        // FMEServerException can arise.
        connection_.addNamedConnection(namedConnection);
    }

    public void updateNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException 
    {
        connection_.updateNamedConnection(namedConnection);
    }

    public boolean removeNamedConnection(String name) throws FMEServerException 
    {
        // The boolean comes straight from the manager. This wrapper does not turn a false result
        // into an exception, so callers must check it themselves.
        return connection_.removeNamedConnection(name);
    }

    public boolean namedConnectionExists(String name) throws FMEServerException 
    {
        return connection_.namedConnectionExists(name);
    }

    public Map<String, String> refreshAuthorizationInfo(String name)
            throws FMEServerException 
    {
        // The returned map is handed back without being copied or inspected here.
        return connection_.refreshAuthorizationInfo(name);
    }

    /////////////////////////////////////////////////////////////////////
    //               Schema Methods
    /////////////////////////////////////////////////////////////////////

    public IFMENamedConnectionSchema getNamedConnectionSchema(String type)
            throws FMEServerException 
    {
        // Fetches one schema by its type string, while getNamedConnectionSchemas below returns a
        // list filtered by a directives map.
        return connection_.getNamedConnectionSchema(type);
    }

    public List<IFMENamedConnectionSchema> getNamedConnectionSchemas(
            Map<String, String> directives) throws FMEServerException 
            {
        return connection_.getNamedConnectionSchemas(directives);
            }

    /////////////////////////////////////////////////////////////////////
    //                Family Name methods
    /////////////////////////////////////////////////////////////////////

    public List<String> getNamedConnectionFamilyNames(Map<String, String> directives)
            throws FMEServerException 
    {
        // Returns the family names as plain Strings, filtered by the same kind of directives map
        // used for schema lookups. These are the values the factory methods accept as family.
        return connection_.getNamedConnectionFamilyNames(directives);
    }

    /////////////////////////////////////////////////////////////////////
    //                Create Webservice services
    /////////////////////////////////////////////////////////////////////

    public IFMEBasicService createBasicService(String name,
            String description,
            String helpUrl,
            String sourceWebServiceName,
            boolean isDerivedWebService,
            boolean isInstalledWebService,
            String markdownDescription,
            String connectionInfoDescription,
            String markdownConnectionInfoDescription,
            boolean verifySslCertificateDefault,
            FMEHTTPAuthMethod authenticationMethod) 
    {
        // The eleven arguments are forwarded positionally. Many neighbours share a type (String
        // or boolean), so swapping two of them still compiles and goes unnoticed.
        return connection_.createBasicService(name, description, helpUrl,
                sourceWebServiceName, isDerivedWebService,
                isInstalledWebService, markdownDescription,
                connectionInfoDescription, markdownConnectionInfoDescription,
                verifySslCertificateDefault, authenticationMethod);
    }

    /**
     * Takes the same ten leading parameters as createBasicService, in the same order, followed
     * by the token-specific settings. Keep that order aligned with the manager's signature.
     */
    public IFMETokenService createTokenService(
            String name,
            String description,
            String helpURL,
            String sourceWebServiceName,
            boolean isDerivedWebService,
            boolean isInstalledWebService,
            String markdownDescription,
            String connectionInfoDescription,
            String markdownConnectionInfoDescription,
            boolean verifySslCertificateDefault,
            String accessTokenURL,
            Map<String, String> requestKeyValuePairs,
            List<String> jsonParameters,
            String accessTokenRequestMethod,
            String accessTokenReplyPath,
            String expiryTimeReplyPath,
            String authorizationHeaderTemplate,
            FMETimeType expiryTimeType,
            String expiryTimeFormat,
            Map<String, String> headersToAppend,
            boolean addTokenAuthorizationToRequestHeadersInUrl,
            boolean addTokenAuthorizationToRequestHeadersInOptions,
            String newTokenRequestKey)
     {
        // Forwards all twenty-three parameters in declaration order. Besides the shared leading
        // ten, the tail has runs of String paths and templates, two maps and two adjacent
        // booleans; a swap among same-typed neighbours still compiles. Only expiryTimeType and
        // jsonParameters have a type unique in the tail.
        return connection_.createTokenService(name, description, helpURL,
                sourceWebServiceName, isDerivedWebService,
                isInstalledWebService, markdownDescription,
                connectionInfoDescription, markdownConnectionInfoDescription,
                verifySslCertificateDefault, accessTokenURL,
                requestKeyValuePairs, jsonParameters, accessTokenRequestMethod,
                accessTokenReplyPath, expiryTimeReplyPath,
                authorizationHeaderTemplate, expiryTimeType, expiryTimeFormat,
                headersToAppend, addTokenAuthorizationToRequestHeadersInUrl,
                addTokenAuthorizationToRequestHeadersInOptions,
                newTokenRequestKey);
     }

    /**
     * Same ten leading parameters again, then the OAuth v2 client, URL and header settings. Two
     * adjacent maps and three adjacent booleans can be swapped without a compile error.
     */
    public IFMEOAuthV2Service createOAuthV2Service(
            String name,
            String description,
            String helpURL,
            String sourceWebServiceName,
            boolean isDerivedWebService,
            boolean isInstalledWebService,
            String markdownDescription,
            String connectionInfoDescription,
            String markdownConnectionInfoDescription,
            boolean verifySslCertificateDefault,
            String clientID,
            String clientSecret,
            String authorizationURL,
            String accessTokenURL,
            String accessTokenRefreshURL,
            String accessTokenRefreshPostRequest,
            String callbackURL,
            boolean addTokenAuthorizationToRequestHeadersInUrl,
            boolean addTokenAuthorizationToRequestHeadersInOptions,
            boolean enableClientSecret,
            String accessTokenItemName,
            String userAgent,
            Map<String, String> accessTokenHeadersForTokenRequest,
            Map<String, String> accessTokenHeadersForTokenRefresh,
            List<String> priorClientIDs,
            List<String> priorClientSecrets,
            List<Integer> priorClientStates,
            String pkceCodeChallengeMethod,
            int pkceCodeVerifierLength,
            String accessTokenRequest)
     {
        // Forwards thirty parameters. priorClientIDs and priorClientSecrets are both List<String>
        // and can be swapped silently. priorClientStates is List<Integer>, so the compiler rejects
        // swapping it with either of those. Seven Strings run back to back from clientID to
        // callbackURL.
        return connection_.createOAuthV2Service(name, description, helpURL,
                sourceWebServiceName, isDerivedWebService,
                isInstalledWebService, markdownDescription,
                connectionInfoDescription, markdownConnectionInfoDescription,
                verifySslCertificateDefault, clientID,
                clientSecret, authorizationURL, accessTokenURL,
                accessTokenRefreshURL, accessTokenRefreshPostRequest,
                callbackURL, addTokenAuthorizationToRequestHeadersInUrl,
                addTokenAuthorizationToRequestHeadersInOptions,
                enableClientSecret, accessTokenItemName, userAgent,
                accessTokenHeadersForTokenRequest,
                accessTokenHeadersForTokenRefresh, priorClientIDs,
                priorClientSecrets, priorClientStates, pkceCodeChallengeMethod,
                pkceCodeVerifierLength, accessTokenRequest);
     }

    /**
     * Same ten leading parameters, then the consumer credentials and the four URLs, all
     * Strings. Argument order is the only safeguard.
     */
    public IFMEOAuthV1Service createOAuthV1Service(
            String name,
            String description,
            String helpURL,
            String sourceWebServiceName,
            boolean isDerivedWebService,
            boolean isInstalledWebService,
            String markdownDescription,
            String connectionInfoDescription,
            String markdownConnectionInfoDescription,
            boolean verifySslCertificateDefault,
            String consumerKey,
            String consumerSecret,
             String requestTokenURL,
             String accessTokenURL,
             String autherizationURL,
             String callbackURL)
    {
        // Forwards sixteen arguments: the shared ten, then consumerKey, consumerSecret,
        // requestTokenURL, accessTokenURL, autherizationURL and callbackURL, exactly in that
        // order.
        return connection_.createOAuthV1Service(name, description, helpURL,
                sourceWebServiceName, isDerivedWebService,
                isInstalledWebService, markdownDescription,
                connectionInfoDescription, markdownConnectionInfoDescription,
                verifySslCertificateDefault, consumerKey,
                consumerSecret, requestTokenURL, accessTokenURL,
                autherizationURL, callbackURL);
    }

    /////////////////////////////////////////////////////////////////////
    //                Webservice CRUD Interface
    /////////////////////////////////////////////////////////////////////

    public IFMEWebService getWebService(String wsName)
            throws FMEServerException 
    {
        // Fetches one web service by name. Unlike the factory methods, this call can raise
        // FMEServerException.
        return connection_.getWebService(wsName);
    }

    public void saveWebService(IFMEWebService ws, String oldServiceName)
            throws FMEServerException 
    {
        // Takes the service object and a separate old name and forwards both as given. The wrapper
        // does not compare the service's own name with oldServiceName.
        connection_.saveWebService(ws, oldServiceName);
    }

    public void deleteWebService(String name) throws FMEServerException 
    {
        // Returns void, unlike removeNamedConnection, which reports a boolean. Failure here can
        // surface only through FMEServerException.
        connection_.deleteWebService(name);
    }

    /**
     * Takes the same filter list as getWebServices below but returns just the names, not the full
     * service objects.
     */
    public List<String> getWebServiceNames(List<FMEWebServiceType> filters)
            throws FMEServerException 
    {
        return connection_.getWebServiceNames(filters);
    }

    public List<IFMEWebService> getWebServices(List<FMEWebServiceType> filters)
            throws FMEServerException 
    {
        return connection_.getWebServices(filters);
    }

    public boolean webServiceExists(String name) throws FMEServerException 
    {
        // Presence check by name, the same key that getWebService and deleteWebService take.
        return connection_.webServiceExists(name);
    }
}
