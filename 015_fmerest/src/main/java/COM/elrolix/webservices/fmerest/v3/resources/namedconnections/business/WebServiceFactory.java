/*
 * Converts web service definitions between REST beans and core server objects.
 * createCoreWebService tests the bean's runtime class, reshapes its fields where needed and calls
 * the matching create method on NamedConnectionConnection. createRestWebService tests the core
 * object's interfaces and passes it to the create factory of the matching bean. Both return null
 * when no branch matches.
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
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.TokenWebService;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebServiceFactory {

	/**
	 * The four bean classes are tested in turn. The Basic and Token branches reshape input before
	 * the core call, while the OAuth 2 and OAuth 1 branches forward their getters directly.
	 */
	public static IFMEWebService createCoreWebService(NamedConnectionConnection coreConn,
			IWebService inputWebService) {
		if (inputWebService instanceof BasicWebService) {
			String actualType;
			BasicWebService basicWebService = (BasicWebService) inputWebService;
			// The generic "Basic" type is passed to core as an empty type
			if (basicWebService.getType().equalsIgnoreCase("Basic")) {
				actualType = "";
			}else {
				actualType = basicWebService.getType();
			}
			// The auth method converts by enum constant name and throws IllegalArgumentException
			// if the REST name has no FMEHTTPAuthMethod counterpart.
			return coreConn.createBasicService(actualType, basicWebService.getDescription(),
					basicWebService.getHelpUrl(), basicWebService.getSourceWebServiceName(),
					basicWebService.getIsDerivedWebService(), basicWebService.getIsInstalledWebService(),
					FMEHTTPAuthMethod.valueOf(basicWebService.getAuthenticationMethod().toString()));
		} else if (inputWebService instanceof TokenWebService) {
			TokenWebService tokenWebService = (TokenWebService) inputWebService;
			// LinkedHashMap keeps key definitions in input order. A repeated name overwrites the
			// earlier value but keeps that name's first position.
			Map<String, String> propertyMap = new LinkedHashMap<>();
			for (SimpleProperty prop : tokenWebService.getKeyDefinitions()) {
				// A null name or value anywhere aborts with UnprocessableEntityException before
				// the core call is made.
				if (prop.getName() != null && prop.getValue() != null) {
					propertyMap.put(prop.getName(), prop.getValue());
				} else
					throw new UnprocessableEntityException("Some input parameters are malformed.");
			}

			// Access token headers follow the same ordering and null rule as key definitions.
			Map<String, String> accessTokenHeadersMap = new LinkedHashMap<>();
			for (SimpleProperty prop : tokenWebService.getAccessTokenHeaders()) {
				if (prop.getName() != null && prop.getValue() != null) {
					accessTokenHeadersMap.put(prop.getName(), prop.getValue());
				} else
					throw new UnprocessableEntityException("Some input parameters are malformed.");
			}

			// The expiry time type is optional: if it is absent, null reaches core; otherwise it
			// is mapped by constant name, which must exist in FMETimeType.
			FMETimeType fmeTimeType = null;
			NamedConnectionConstants.TimeType timeType = tokenWebService.getExpiryTimeType();
			if (null != timeType) {
				fmeTimeType = FMETimeType.valueOf(timeType.toString());
			}
			return coreConn.createTokenService(tokenWebService.getType(), tokenWebService.getDescription(),
					tokenWebService.getHelpUrl(), tokenWebService.getSourceWebServiceName(),
					tokenWebService.getIsDerivedWebService(), tokenWebService.getIsInstalledWebService(),
					tokenWebService.getAccessTokenUrl(), propertyMap,
					tokenWebService.getAccessTokenRequestFormat(), tokenWebService.getAccessTokenResponseFormat(),
					tokenWebService.getExpiryTimeResponseFormat(), tokenWebService.getAuthorizationHeaderFormat(),
					fmeTimeType, tokenWebService.getExpiryTimeFormat(), accessTokenHeadersMap);

		} else if (inputWebService instanceof OAuthWebService) {
			OAuthWebService oauthWebService = (OAuthWebService) inputWebService;
			// The OAuth 2 fields, including client secret and redirect URI, are forwarded as they
			// are, with no validation at this level.
			return coreConn.createOAuthV2Service(oauthWebService.getType(), oauthWebService.getDescription(),
					oauthWebService.getHelpUrl(), oauthWebService.getSourceWebServiceName(),
					oauthWebService.getIsDerivedWebService(), oauthWebService.getIsInstalledWebService(),
					oauthWebService.getClientID(), oauthWebService.getClientSecret(),
					oauthWebService.getAuthorizationUrl(), oauthWebService.getAuthCodeForTokenUrl(),
					oauthWebService.getTokenRefreshUrl(), oauthWebService.getTokenRefreshRequestFormat(),
					oauthWebService.getRedirectUri(), oauthWebService.getSupportHeaderAuthorization(),
					oauthWebService.getSupportQueryStringAuthorization(), oauthWebService.getApiTokenItemName());

		} else if (inputWebService instanceof OAuthV1WebService) {
			OAuthV1WebService oAuthV1WebService = (OAuthV1WebService) inputWebService;
			// The OAuth 1 consumer credentials and URLs are forwarded unchanged, in the order the
			// core create method expects.
			return coreConn.createOAuthV1Service(oAuthV1WebService.getType(), oAuthV1WebService.getDescription(),
					oAuthV1WebService.getHelpUrl(), oAuthV1WebService.getSourceWebServiceName(),
					oAuthV1WebService.getIsDerivedWebService(), oAuthV1WebService.getIsInstalledWebService(),
					oAuthV1WebService.getConsumerKey(), oAuthV1WebService.getConsumerSecret(),
					oAuthV1WebService.getRequestTokenUrl(), oAuthV1WebService.getAccessTokenUrl(),
					oAuthV1WebService.getAuthorizationUrl(), oAuthV1WebService.getCallbackUrl());
		}
		// Reached for null input or for any IWebService implementation outside the four classes
		// tested above.
		return null;
	}

	public static IWebService createRestWebService(IFMEWebService inputWebService) {
		// The first matching interface decides the bean, so a core object implementing both the
		// token and OAuth 2 interfaces becomes a TokenWebService; null or unmatched input returns
		// null.
		if (inputWebService instanceof IFMEBasicService)
			return BasicWebService.create(inputWebService);
		else if (inputWebService instanceof IFMETokenService)
			return TokenWebService.create(inputWebService);
		else if (inputWebService instanceof IFMEOAuthV2Service)
			return OAuthWebService.create(inputWebService);
		else if (inputWebService instanceof IFMEOAuthV1Service)
			return OAuthV1WebService.create(inputWebService);
		else
			return null;
	}
}
