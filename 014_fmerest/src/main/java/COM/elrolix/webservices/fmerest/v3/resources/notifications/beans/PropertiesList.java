/*
 * Presents a collection of name/value entries as IProperty beans by overriding form, which turns
 * one entry into one property, and marshals the results as "property" elements inside a
 * "properties" wrapper.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;
import java.util.Map;

/**
 * A list of name/value pairs shown as properties: each value gets the property kind that fits
 * it, as AbstractPublicationSubscription.getProperty does.
 */
@Marshal(name = "properties")
@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
@SuppressWarnings("unchecked")
public class PropertiesList extends FilteredCollection<IProperty, Map.Entry<String, Object>>
{
    protected PropertiesList(Collection<Map.Entry<String, Object>> orig)
    {
        super(orig);
    }

    /**
     * Null in gives null out rather than an empty list.
     */
    public static PropertiesList create(Collection<Map.Entry<String, Object>> orig)
    {
        return (orig == null) ? null : new PropertiesList(orig);
    }

    @Override
    protected IProperty form(Map.Entry<String, Object> entry)
    {
        String sName = entry.getKey();
        Object value = entry.getValue();
        // Names match case-insensitively, so "pub_params" counts. The name alone is not enough:
        // PUB_PARAMS with a String value skips this branch and ends up as a StringProperty.
        if (sName.equalsIgnoreCase("PUB_PARAMS") && value instanceof Collection)
            return new PublishedParameterProperty(sName, (Collection) value);
        if (sName.equalsIgnoreCase("TM_DIRECTIVES") && value instanceof TMDirectives)
            return new TMDirectivesProperty(sName, (TMDirectives) value);
        // Any other collection becomes a list property, e.g. TM_DIRECTIVES holding a List rather
        // than a TMDirectives.
        if (value instanceof Collection)
            return new ListProperty(sName, (Collection<CharSequence>) value);
        // Everything else is turned into text: an Integer 5 gives "5", and a null value stays null
        // instead of becoming "null".
        return new StringProperty(sName, (value == null) ? null : value.toString());
    }
}
