/*
 * Exposes name-to-value map entries as SimpleProperty objects, converting each entry through form,
 * and marshals them as a "properties" list with one "property" child each.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;

import java.util.Collection;
import java.util.Map;

/**
 * A list reflecting the full list of properties available in a subscription.
 */
@Marshal(name ="properties")
@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
public class PropertiesList extends FilteredCollection<SimpleProperty, Map.Entry<String, Object>> {
    protected PropertiesList(Collection<Map.Entry<String, Object>> orig) {
        super(orig);
    }
    
    /**
     * A null entry collection yields null rather than an empty list.
     */
    public static PropertiesList create(Collection<Map.Entry<String, Object>> orig) {
    	return (orig == null)? null : new PropertiesList(orig);
    }
    
    @Override
    protected SimpleProperty form(Map.Entry<String, Object> object) {
        // The value is turned to text with toString, so an Integer 8080 under key "port" becomes
        // the property ("port", "8080"); a null value throws NullPointerException.
        return new SimpleProperty(object.getKey(), object.getValue().toString());
    }
}
