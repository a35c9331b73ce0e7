/*
 * Base for read-only publisher and subscriber descriptions: subclasses supply a name, a display
 * name and properties, which are marshaled as wrapped "property" elements.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

public abstract class AbstractPublisherSubscriber {

	public abstract String getName();

	public abstract String getDisplayName();

	@Wrapped(
			child="property",
			dialect=SyntaxDialect.CollectionWrapped
		)	
	public abstract Collection<APIProperty> getProperties();

}
