/*
 * Converts web service definitions between the REST layer's bean classes and the core server's
 * IFMEWebService objects, in both directions. createCoreWebService dispatches on the bean's
 * runtime class. It turns name/value property lists into ordered maps and splits prior client
 * records into parallel lists. It then hands every field to the matching create method on the
 * supplied NamedConnectionConnection. createRestWebService dispatches on the core interface
 * instead and delegates to each bean's static create. Both methods are static, share no state and
 * return null for an unmatched input.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.business;

import COM.elrolix.fmeserver.api.namedconnection.FMEHTTPAuthMethod;
import COM.elrolix.fmeserver.api.namedconnection.FMETimeType;
import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.BasicWebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.IWebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthV1WebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthWebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.PriorClient;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.TokenWebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A utility to generate the web service bean according the given rest named
 * connection implementation
 *
 */
public class WebServiceFactory {

    /**
     * Create an implementation of {@link IFMEWebService} based on the given web
     * service type
     */
    public static IFMEWebService createCoreWebService(NamedConnectionConnection coreConn, IWebService inputWebService) {
        // The first matching branch wins. An input of none of the four bean classes reaches the
        // final return null, and so does a null input, since instanceof is false for null.
        if (inputWebService instanceof BasicWebService) {
            BasicWebService basicWebService = (BasicWebService) inputWebService;
            String actualType;
            // A type of "Basic" in any letter case is sent to the core as an empty string, and any
            // other type passes unchanged; for example "BASIC" becomes "" while "MyApi" stays
            // "MyApi". getType() must be non-null here, because equalsIgnoreCase is called on it.
            if (basicWebService.getType().equalsIgnoreCase("Basic")) {
                actualType = "";
            } else {
                actualType = basicWebService.getType();
            }
            // The authentication method is mapped by constant name: valueOf throws
            // IllegalArgumentException unless the REST enum's toString text exactly matches an
            // FMEHTTPAuthMethod constant.
            return coreConn.createBasicService(actualType, basicWebService.getDescription(), basicWebService.getHelpUrl(),
                                               basicWebService.getSourceWebServiceName(),
                                               basicWebService.getIsDerivedWebService(),
                                               basicWebService.getIsInstalledWebService(),
                                               basicWebService.getMarkdownDescription(),
                                               basicWebService.getConnectionDescription(),
                                               basicWebService.getMarkdownConnectionDescription(),
                                               basicWebService.getVerifySslCertificateDefault(),
                                               FMEHTTPAuthMethod.valueOf(basicWebService.getAuthenticationMethod().toString()));

        } else if (inputWebService instanceof TokenWebService) {
            TokenWebService tokenWebService = (TokenWebService) inputWebService;
            // LinkedHashMap keeps the key definitions in request order; a repeated name overwrites
            // the earlier value but keeps the first position.
            Map<String, String> properties = new LinkedHashMap<>();
            for (SimpleProperty prop: tokenWebService.getKeyDefinitions()) {
                // One entry with a null name or value rejects the whole request as unprocessable;
                // entries already copied are simply discarded with the local map.
                if (prop.getName() == null || prop.getValue() == null) {
                    throw new UnprocessableEntityException("Some input parameters are malformed.");
                }

                properties.put(prop.getName(), prop.getValue());
            }

            // Access token headers follow the same rules as the key definitions: ordered, last
            // duplicate wins, and a null name or value rejects the request.
            Map<String, String> accessTokenHeaders = new LinkedHashMap<>();
            for (SimpleProperty prop: tokenWebService.getAccessTokenHeaders()) {
                if (prop.getName() == null || prop.getValue() == null) {
                    throw new UnprocessableEntityException("Some input parameters are malformed.");
                }

                accessTokenHeaders.put(prop.getName(), prop.getValue());
            }

            // The expiry time type is optional. Null is passed on as null, and any other value is
            // mapped by constant name, so a name missing from FMETimeType throws
            // IllegalArgumentException.
            FMETimeType fmeTimeType = null;
            NamedConnectionConstants.TimeType timeType = tokenWebService.getExpiryTimeType();
            if (timeType != null) {
                fmeTimeType = FMETimeType.valueOf(timeType.toString());
            }


            // The raw jsonParameters text is turned into a list of per-parameter JSON strings by
            // extractJsonParameters before the call.
            return coreConn.createTokenService(
                    tokenWebService.getType(), tokenWebService.getDescription(), tokenWebService.getHelpUrl(),
                    tokenWebService.getSourceWebServiceName(),
                    tokenWebService.getIsDerivedWebService(),
                    tokenWebService.getIsInstalledWebService(),
                    tokenWebService.getMarkdownDescription(),
                    tokenWebService.getConnectionDescription(),
                    tokenWebService.getMarkdownConnectionDescription(),
                    tokenWebService.getVerifySslCertificateDefault(),
                    tokenWebService.getAccessTokenUrl(), properties,
                    extractJsonParameters(tokenWebService.jsonParameters()),
                    tokenWebService.getAccessTokenRequestFormat(),
                    tokenWebService.getAccessTokenResponseFormat(),
                    tokenWebService.getExpiryTimeResponseFormat(),
                    tokenWebService.getAuthorizationHeaderFormat(),
                    fmeTimeType,
                    tokenWebService.getExpiryTimeFormat(),
                    accessTokenHeaders,
                    tokenWebService.getSupportHeaderAuthorization(),
                    tokenWebService.getSupportQueryStringAuthorization(),
                    tokenWebService.getApiTokenItemName());

        } else if (inputWebService instanceof OAuthWebService) {
            OAuthWebService oauthWebService = (OAuthWebService) inputWebService;

            // Both OAuth header maps are built with the same validation and ordering rules used
            // for the token service maps.
            Map<String, String> authCodeForTokenHeaders = new LinkedHashMap<>();
            for (SimpleProperty prop: oauthWebService.getAuthCodeForTokenHeaders()) {
                if (prop.getName() == null || prop.getValue() == null) {
                    throw new UnprocessableEntityException("Some input parameters are malformed.");
                }

                authCodeForTokenHeaders.put(prop.getName(), prop.getValue());
            }
            Map<String, String> tokenRefreshHeaders = new LinkedHashMap<>();
            for (SimpleProperty prop: oauthWebService.getTokenRefreshHeaders()) {
                if (prop.getName() == null || prop.getValue() == null) {
                    throw new UnprocessableEntityException("Some input parameters are malformed.");
                }
                tokenRefreshHeaders.put(prop.getName(), prop.getValue());
            }
            // Prior clients are split into three parallel lists indexed alike: with two prior
            // clients each list has two entries, and index 1 of every list belongs to the second
            // client. Unlike the header entries, these values are not checked for null.
            List<String> priorClientIDs = new ArrayList<>();
            List<String> priorClientSecrets = new ArrayList<>();
            List<Integer> priorClientStates = new ArrayList<>();
            for (PriorClient priorClient: oauthWebService.getPriorClients()) {
                priorClientIDs.add(priorClient.getClientID());
                priorClientSecrets.add(priorClient.getClientSecret());
                priorClientStates.add(priorClient.getClientState());
            }

            // PKCE settings and request formats are forwarded as-is; only the header maps and
            // prior client lists were reshaped above.
            return coreConn.createOAuthV2Service(oauthWebService.getType(),
                    oauthWebService.getDescription(), oauthWebService.getHelpUrl(),
                    oauthWebService.getSourceWebServiceName(),
                    oauthWebService.getIsDerivedWebService(),
                    oauthWebService.getIsInstalledWebService(),
                    oauthWebService.getMarkdownDescription(),
                    oauthWebService.getConnectionDescription(),
                    oauthWebService.getMarkdownConnectionDescription(),
                    oauthWebService.getVerifySslCertificateDefault(),
                    oauthWebService.getClientID(),
                    oauthWebService.getClientSecret(),
                    oauthWebService.getAuthorizationUrl(),
                    oauthWebService.getAuthCodeForTokenUrl(),
                    oauthWebService.getTokenRefreshUrl(),
                    oauthWebService.getTokenRefreshRequestFormat(),
                    oauthWebService.getRedirectUri(),
                    oauthWebService.getSupportHeaderAuthorization(),
                    oauthWebService.getSupportQueryStringAuthorization(),
                    oauthWebService.getClientSecretRequired(),
                    oauthWebService.getApiTokenItemName(),
                    oauthWebService.getUserAgent(),
                    authCodeForTokenHeaders,
                    tokenRefreshHeaders,
                    priorClientIDs,
                    priorClientSecrets,
                    priorClientStates,
                    oauthWebService.getPkceCodeChallengeMethod(),
                    oauthWebService.getPkceCodeVerifierLength(),
                    oauthWebService.getAuthCodeForTokenRequestFormat());

        } else if (inputWebService instanceof OAuthV1WebService) {
            // OAuth v1 needs no reshaping, so every bean field goes straight to
            // createOAuthV1Service.
            OAuthV1WebService oAuthV1WebService = (OAuthV1WebService) inputWebService;
            return coreConn.createOAuthV1Service(
                    oAuthV1WebService.getType(), oAuthV1WebService.getDescription(),
                    oAuthV1WebService.getHelpUrl(),
                    oAuthV1WebService.getSourceWebServiceName(),
                    oAuthV1WebService.getIsDerivedWebService(),
                    oAuthV1WebService.getIsInstalledWebService(),
                    oAuthV1WebService.getMarkdownDescription(),
                    oAuthV1WebService.getConnectionDescription(),
                    oAuthV1WebService.getMarkdownConnectionDescription(),
                    oAuthV1WebService.getVerifySslCertificateDefault(),
                    oAuthV1WebService.getConsumerKey(),
                    oAuthV1WebService.getConsumerSecret(),
                    oAuthV1WebService.getRequestTokenUrl(),
                    oAuthV1WebService.getAccessTokenUrl(),
                    oAuthV1WebService.getAuthorizationUrl(),
                    oAuthV1WebService.getCallbackUrl());
        }
        // Reached only when no branch matched, so callers must handle a null result.
        return null;
    }

    /**
     * Parses the input as a JSON object and returns each element of its "parameters" array
     * serialized back to a string; a null input gives an immutable empty list. For example
     * {"parameters":[{"a":1},{"b":2}]} yields two strings, {"a":1} and {"b":2}, in array order.
     */
    private static List<String> extractJsonParameters(String input) {
        if (input == null) {
            return Collections.emptyList();
        }
        // The JSONObject constructor throws JSONException when the text is not a JSON object.
        JSONObject inputJson = new JSONObject(input);
        // getJSONArray throws JSONException if the "parameters" key is absent or does not hold an
        // array, so a non-null input must carry that key.
        JSONArray parameters = inputJson.getJSONArray("parameters");
        List<String> list = new ArrayList<>();
        for (int i=0; i< parameters.length(); i++) {
            // getJSONObject requires every array element to be an object; a number or string
            // element throws JSONException rather than being skipped.
            list.add(parameters.getJSONObject(i).toString());
        }
        return list;
    }


    /**
     * Reverse of createCoreWebService: picks the bean class from the core interface the object
     * implements and lets that bean's static create copy the fields. The checks run in the order
     * basic, token, OAuth v2, OAuth v1, so an object implementing several of these interfaces is
     * built as the first match.
     */
    public static IWebService createRestWebService(IFMEWebService inputWebService) {
        if (inputWebService instanceof IFMEBasicService) {
            return BasicWebService.create(inputWebService);

        } else if (inputWebService instanceof IFMETokenService) {
            return TokenWebService.create(inputWebService);

        } else if (inputWebService instanceof IFMEOAuthV2Service) {
            return OAuthWebService.create(inputWebService);

        } else if (inputWebService instanceof IFMEOAuthV1Service) {
            return OAuthV1WebService.create(inputWebService);

        }

        // Null or any other IFMEWebService implementation ends here with null, matching the
        // fallback of createCoreWebService.
        return null;
    }

}
