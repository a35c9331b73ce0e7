/*
 * Declares what publisher and subscriber beans must expose: a name, a display name, their property
 * names and tree properties, with the properties marshalled as a wrapped collection holding one
 * "property" element each.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.TreeProperty;

import java.util.Collection;
import java.util.Set;

/**
 * Superclass for publishers and subscribers.
 */
public abstract class AbstractPublisherSubscriber {
	abstract public String getName();
	abstract public String getDisplayName();
	@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
	abstract public Collection<TreeProperty> getProperties();
	abstract public Set<String> propertyNames();
}
