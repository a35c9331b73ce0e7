/*
 * Chooses the concrete bean to unmarshal into when a request body targets the named connection or
 * web service interface. The raw JSON's "category" string is turned into the matching enum
 * constant, and each constant maps to one bean class. A category that cannot be read or matched
 * ends in a field error on "category" instead of a bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections;

import COM.elrolix.webservices.fmerest.v3.library.except.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.NamedConnectionType;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.WebServiceConnectionType;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.BasicNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.BasicWebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.DatabaseNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.INamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.IWebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthV1NamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthV1WebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthWebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.TokenNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.TokenWebService;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;

/**
 * {@link IEntityFactory} implementation for this resource: a named connection or web service in a
 * request body is made as the bean of its "category".
 */
public class EntityFactory implements IEntityFactory {

    @Override
    public <T> boolean isSupported(Class<T> type) {
        // Only an exact class match counts; a subtype or an implementing bean class is not
        // supported here.
        return INamedConnection.class.equals(type) || IWebService.class.equals(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T create(Class<T> type, Object raws) throws InvocationTargetException {
        // A raw value that is not a JSON object, or that lacks the field, yields an empty
        // category.
        String category = raws instanceof JSONObject ? ((JSONObject) raws).optString("category", "") : "";
        try {
            if (INamedConnection.class.equals(type)) {
                // valueOf is exact and case-sensitive: "OAUTH" gives OAuthNamedConnection, while
                // "oauth" or an empty string throws IllegalArgumentException and ends in the error
                // below.
                switch (NamedConnectionType.valueOf(category)) {
                    case DATABASE: return (T) new DatabaseNamedConnection();
                    case BASIC: return (T) new BasicNamedConnection();
                    case OAUTH: return (T) new OAuthNamedConnection();
                    case OAUTHV1: return (T) new OAuthV1NamedConnection();
                    case TOKEN: return (T) new TokenNamedConnection();
                }
            } else if (IWebService.class.equals(type)) {
                // A web service is never made as a database bean. A constant with no case here
                // falls out of the switch to the error below.
                switch (WebServiceConnectionType.valueOf(category)) {
                    case BASIC: return (T) new BasicWebService();
                    case OAUTH: return (T) new OAuthWebService();
                    case OAUTHV1: return (T) new OAuthV1WebService();
                    case TOKEN: return (T) new TokenWebService();
                }
            }
        } catch (IllegalArgumentException e) {
            // a missing or unknown category names no bean
        }
        // Also reached for any type that isSupported rejects. An empty category reports the field
        // as required; any other value reports a data type problem carrying that value, so "oauth"
        // yields a datatype problem with "oauth".
        throw new IllegalFieldsException(category.isEmpty() ? Problem.of("category", Reason.required) : Problem.of("category", Reason.datatype, category));
    }
}
