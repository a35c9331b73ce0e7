/*
 * Converts named connections between REST beans and core server objects, in both directions.
 * createCoreNamedConnection switches on the bean's category, builds a property map for that type
 * and calls the matching create method on NamedConnectionConnection. createRestNamedConnection
 * picks a bean class by testing which interfaces the core object implements.
 * getEncodedDBConnParameters collects the database parameters whose schema type ends in _ENCODED;
 * that set drives encodePropValue on the way in and is handed to DatabaseNamedConnection.create on
 * the way out.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.namedconnection.FMEHTTPAuthMethod;
import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEDatabaseConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionSchema;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenConnection;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.BasicNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.DatabaseNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.INamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthV1NamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.TokenNamedConnection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NamedConnectionFactory {

	/**
	 * Create a  core named connection bean from rest bean
	 */
	public static IFMENamedConnection createCoreNamedConnection(NamedConnectionConnection coreConn,
			INamedConnection inputConn, Set<String> encodedParams) {
		// Shared by the DATABASE, OAUTH and TOKEN branches, each of which starts its own new map.
		Map<String, String> properties;
		// Each case casts inputConn to the bean class for its category, so the category must match
		// the runtime class or a ClassCastException is thrown.
		switch (inputConn.getCategory()) {
		case DATABASE:
			DatabaseNamedConnection databaseConnection = (DatabaseNamedConnection) inputConn;
			properties = new HashMap<String, String>();
			for (SimpleProperty prop : databaseConnection.getParameters()) {
				String propName = prop.getName();
				String propValue = prop.getValue();
				// A null name or value rejects the whole request as unprocessable before anything
				// is created; if a name repeats, the later value replaces the earlier one.
				if (propName != null && propValue != null) {
					//Encode properties the schema marks as encoded
					propValue = encodePropValue(prop, encodedParams);
					properties.put(propName, propValue);
				} else
					throw new UnprocessableEntityException("Some input parameters are malformed.");
			}
			return coreConn.createDatabaseNamedConnection(databaseConnection.getName(), databaseConnection.getType(),
					properties);

		case BASIC:
			String actualType;
			BasicNamedConnection basicConnection = (BasicNamedConnection) inputConn;
			// The generic "Basic" type is passed to core as an empty type
			if (basicConnection.getType().equalsIgnoreCase("Basic")) {
				actualType = "";
			}else {
				actualType = basicConnection.getType();
			}
			return coreConn.createBasicNamedConnection(basicConnection.getName(), actualType,
					basicConnection.getUserName(), basicConnection.getPassword(),
					FMEHTTPAuthMethod.valueOf(basicConnection.getAuthenticationMethod().toString()));

		case OAUTH:
			OAuthNamedConnection oauthConnection = (OAuthNamedConnection) inputConn;
			properties = new HashMap<String, String>();
			// Unlike the DATABASE and TOKEN branches, names and values are copied without a null
			// check and without encoding.
			for (SimpleProperty prop : oauthConnection.getParameters())
				properties.put(prop.getName(), prop.getValue());
			return coreConn.createOAuthV2NamedConnection(oauthConnection.getName(), oauthConnection.getType(),
					oauthConnection.getAccessToken(), oauthConnection.getRefreshToken(),
					oauthConnection.getExpiryTime(), properties);

		case TOKEN:
			TokenNamedConnection tokenConnection = (TokenNamedConnection) inputConn;
			properties = new HashMap<String, String>();
			for (SimpleProperty prop : tokenConnection.getParameters()) {
				// Same null rule as database parameters, but values are passed on unencoded.
				if (prop.getName() != null && prop.getValue() != null) {
					properties.put(prop.getName(), prop.getValue());
				} else
					throw new UnprocessableEntityException("Some input parameters are malformed.");
			}
			return coreConn.createTokenNamedConnection(tokenConnection.getName(), tokenConnection.getType(),
					properties, tokenConnection.getAccessToken(), tokenConnection.getExpiryTime());

		case OAUTHV1:
			OAuthV1NamedConnection oauthV1Connection = (OAuthV1NamedConnection) inputConn;
			return coreConn.createOAuthV1NamedConnection(oauthV1Connection.getName(), oauthV1Connection.getType(),
					oauthV1Connection.getAccessToken(), oauthV1Connection.getAccessTokenSecret());

		// A category with no case here falls through to the null return below.
		default:
		}
		return null;
	}

	/**
	 * Create a REST named connection bean from core bean
	 */
	public static INamedConnection createRestNamedConnection(IFMENamedConnection inputConn,
			NamedConnectionConnection coreConn, boolean returnEncodedPropValues) throws FMEServerException {
		Set<String> encodedParams = null;
		// The schema is fetched only for database connections and only when the caller does not
		// want values returned in encoded form. For example, a token connection, or
		// returnEncodedPropValues=true, leaves encodedParams null.
		if (inputConn instanceof IFMEDatabaseConnection && !returnEncodedPropValues) {
			encodedParams = getEncodedDBConnParameters(coreConn, inputConn.getFamily());
		}
		return createRestNamedConnection(inputConn, encodedParams);
	}

	/**
	 * Create a REST named connection bean from core bean
	 */
	public static INamedConnection createRestNamedConnection(IFMENamedConnection inputConn,
			Set<String> encodedParams) {
		// The first matching interface wins, so this order decides the bean if a core object
		// implements more than one; null or unmatched input returns null.
		if (inputConn instanceof IFMEBasicConnection)
			return BasicNamedConnection.create(inputConn);
		else if (inputConn instanceof IFMETokenConnection)
			return TokenNamedConnection.create(inputConn);
		else if (inputConn instanceof IFMEOAuthV2Connection)
			return OAuthNamedConnection.create(inputConn);
		else if (inputConn instanceof IFMEDatabaseConnection)
			return DatabaseNamedConnection.create(inputConn, encodedParams);
		else if (inputConn instanceof IFMEOAuthV1Connection)
			return OAuthV1NamedConnection.create(inputConn);
		else
			return null;
	}

	/**
	 * Find what parameters of a named connection are encoded
	 */
	public static Set<String> getEncodedDBConnParameters(NamedConnectionConnection coreConn, String family)
			throws FMEServerException {
		Set<String> encodedParams = new HashSet<>();
		// Requires a server round trip for the family's schema; an FMEServerException from that
		// lookup propagates to the caller.
		IFMENamedConnectionSchema schema = coreConn.getNamedConnectionSchema(family);
		for (IFMEParameter param : schema.getParameters()) {
			// Case-sensitive suffix test on each parameter's type; matching parameter names go
			// into the set, and repeated names collapse.
			if (param.getType().endsWith("_ENCODED"))
				encodedParams.add(param.getName());
		}
		return encodedParams;
	}

	/**
	 * Encode the property value if the name of property is in the encodedParams Set
	 */
	public static String encodePropValue(SimpleProperty prop, Set<String> encodedParams) {
		String propValue = prop.getValue();
		// A null set, or a name not in it, returns the value unchanged. For example, with
		// encodedParams {pwd}, the value of pwd goes through WWJDParser.wwjdEncode while host is
		// returned exactly as given.
		if (encodedParams != null && encodedParams.contains(prop.getName())) {
			propValue = WWJDParser.wwjdEncode(propValue);
		}
		return propValue;
	}
}
