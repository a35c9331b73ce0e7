/*
 * Exposes the named-connection and web-service operations of a server session through one object.
 * Each call is forwarded to the manager that the session supplies. The constructor hands the
 * session to AbstractConnection and then caches the session's named-connection manager in a final
 * field, so every later method uses that same manager instance. The create methods declare no
 * checked exception, while lookup, save, removal and existence methods declare FMEServerException
 * and pass it through untouched. Arguments and results are forwarded as given, with no validation,
 * copying or conversion in between.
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

public class NamedConnectionConnection extends AbstractConnection {

    /**
     * Obtained once in the constructor and never reassigned, so every delegating method below
     * shares this single manager for the life of the wrapper.
     */
    private final IFMENamedConnectionManager connection_;
    
    /**
     * Calls super with the session before reading the manager from it, so construction fails on a
     * null session whichever of the two steps rejects it.
     */
    public NamedConnectionConnection(IFMEServerSession session) {
        super(session);
        
        connection_ = session.getNamedConnectionManager();
    }


    /**
     * Database connections take free-form name/value settings, whereas the other create methods
     * take fixed credential arguments. The result has the IFMENamedConnection type that
     * addNamedConnection and updateNamedConnection accept.
     */
    public IFMENamedConnection createDatabaseNamedConnection(String name, String family, Map<String, String> nameValues) {
        return connection_.createDatabaseNamedConnection(name, family, nameValues);
    }

    public IFMENamedConnection createBasicNamedConnection(String name, String family, String userName, String password, FMEHTTPAuthMethod authenticationMethod) {
        return connection_.createBasicNamedConnection(name, family, userName, password, authenticationMethod);
    }

    /**
     * expiryTime is passed through unchanged as a long, with no range or sign check at this layer.
     */
    public IFMENamedConnection createOAuthV2NamedConnection(String name, String family, String accessToken, String refreshToken, long expiryTime) {
        return connection_.createOAuthV2NamedConnection(name, family, accessToken, refreshToken, expiryTime);
    }


    public IFMENamedConnection createTokenNamedConnection(String name, String family, Map<String, String> keyValues, String accessToken, long expiryTime) {
        return connection_.createTokenNamedConnection(name, family, keyValues, accessToken, expiryTime);
    }

    public IFMENamedConnection createOAuthV1NamedConnection(String name, String family, String accessToken, String accessTokenSecret) {
        return connection_.createOAuthV1NamedConnection(name, family, accessToken, accessTokenSecret);
    }

    /**
     * Three getNamedConnections overloads select by a list of connection types, by a directives
     * map or by a family name. Java picks the overload from the static argument type, so a bare
     * null argument fails to compile because it matches all three.
     */
    public List<IFMENamedConnection> getNamedConnections(List<FMENamedConnectionType> types) throws FMEServerException {
        return connection_.getNamedConnections(types);
    }

    public List<IFMENamedConnection> getNamedConnections(Map<String, String> directives) throws FMEServerException {
        return connection_.getNamedConnections(directives);
    }

    public List<IFMENamedConnection> getNamedConnections(String family) throws FMEServerException {
        return connection_.getNamedConnections(family);
    }

    public IFMENamedConnection getNamedConnection(String name) throws FMEServerException {
        return connection_.getNamedConnection(name);
    }

    public void addNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException {
        connection_.addNamedConnection(namedConnection);
    }

    public void updateNamedConnection(IFMENamedConnection namedConnection) throws FMEServerException {
        connection_.updateNamedConnection(namedConnection);
    }

    /**
     * The manager's boolean is returned unchanged, and a false result raises no exception here.
     */
    public boolean removeNamedConnection(String name) throws FMEServerException {
        return connection_.removeNamedConnection(name);
    }

    public boolean namedConnectionExists(String name) throws FMEServerException {
        return connection_.namedConnectionExists(name);
    }

    /**
     * Looks up by connection name alone and returns the manager's map itself, without copying it.
     */
    public Map<String, String> refreshAuthorizationInfo(String name) throws FMEServerException {
        return connection_.refreshAuthorizationInfo(name);
    }

    /**
     * Schema lookup comes in a single form keyed by family and a list form filtered by directives.
     * getNamedConnectionFamilyNames uses the same directives style but lists only family names.
     */
    public IFMENamedConnectionSchema getNamedConnectionSchema(String family) throws FMEServerException {
        return connection_.getNamedConnectionSchema(family);
    }

    public List<IFMENamedConnectionSchema> getNamedConnectionSchemas(Map<String, String> directives) throws FMEServerException {
        return connection_.getNamedConnectionSchemas(directives);
    }

    public List<String> getNamedConnectionFamilyNames(Map<String, String> directives) throws FMEServerException {
        return connection_.getNamedConnectionFamilyNames(directives);
    }

    /**
     * The six leading arguments, name through isInstalledWebService, are shared by all four
     * service factories. The remaining arguments are specific to each authentication style and are
     * forwarded in the same order.
     */
    public IFMEBasicService createBasicService(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, FMEHTTPAuthMethod authenticationMethod) {
        return connection_.createBasicService(name, description, helpURL, sourceWebServiceName, isDerivedWebService, isInstalledWebService, authenticationMethod);
    }


    /**
     * With fifteen positional parameters, most of them Strings, swapped arguments still compile.
     * The order here must match the manager's signature exactly, because nothing maps the
     * arguments by name.
     */
    public IFMETokenService createTokenService(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, String accessTokenURL, Map<String, String> keyDefinitions, String accessTokenRequestFormat, String accessTokenResponseFormat, String expiryTimeResponseFormat, String authorizationHeaderFormat, FMETimeType expiryTimeType, String expiryTimeFormat, Map<String, String> accessTokenHeaders) {
        return connection_.createTokenService(name, description, helpURL, sourceWebServiceName, isDerivedWebService, isInstalledWebService, accessTokenURL, keyDefinitions, accessTokenRequestFormat, accessTokenResponseFormat, expiryTimeResponseFormat, authorizationHeaderFormat, expiryTimeType, expiryTimeFormat, accessTokenHeaders);
    }


    /**
     * The two support flags sit side by side as booleans, so swapping them still compiles. Keep
     * them in the same positions as in the manager's signature.
     */
    public IFMEOAuthV2Service createOAuthV2Service(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, String clientID, String clientSecret, String authorizationURL, String authCodeForTokenURL, String tokenRefreshURL, String tokenRefreshRequestFormat, String redirectURI, boolean supportHeaderAuthorization, boolean supportQueryStringAuthorization, String apiTokenItemName) {
        return connection_.createOAuthV2Service(name, description, helpURL, sourceWebServiceName, isDerivedWebService, isInstalledWebService, clientID, clientSecret, authorizationURL, authCodeForTokenURL, tokenRefreshURL, tokenRefreshRequestFormat, redirectURI, supportHeaderAuthorization, supportQueryStringAuthorization, apiTokenItemName);
    }


    public IFMEOAuthV1Service createOAuthV1Service(String name, String description, String helpURL, String sourceWebServiceName, boolean isDerivedWebService, boolean isInstalledWebService, String consumerKey, String consumerSecret, String requestTokenURL, String accessTokenURL, String authorizationURL, String callbackURL) {
        return connection_.createOAuthV1Service(name, description, helpURL, sourceWebServiceName, isDerivedWebService, isInstalledWebService, consumerKey, consumerSecret, requestTokenURL, accessTokenURL, authorizationURL, callbackURL);
    }

    public IFMEWebService getWebService(String name) throws FMEServerException {
        return connection_.getWebService(name);
    }

    /**
     * Both the service object and originalName are forwarded unchanged. This method neither
     * compares them nor checks that originalName exists.
     */
    public void saveWebService(IFMEWebService ws, String originalName) throws FMEServerException {
        connection_.saveWebService(ws, originalName);
    }

    public void deleteWebService(String name) throws FMEServerException {
        connection_.deleteWebService(name);
    }

    /**
     * getWebServiceNames and getWebServices take the same filter list and differ only in returning
     * names rather than full service objects.
     */
    public List<String> getWebServiceNames(List<FMEWebServiceType> filters) throws FMEServerException {
        return connection_.getWebServiceNames(filters);
    }

    public List<IFMEWebService> getWebServices(List<FMEWebServiceType> filters) throws FMEServerException {
        return connection_.getWebServices(filters);
    }

    public boolean webServiceExists(String name) throws FMEServerException {
        return connection_.webServiceExists(name);
    }


}
