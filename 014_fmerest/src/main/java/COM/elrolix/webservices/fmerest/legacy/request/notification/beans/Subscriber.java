/*
 * Gives a read-only view of a server subscriber for marshaling. Each call to the name or display
 * name getter reads the value from the wrapped IFMESubscriber. Its FMESUBSCRIBERSCHEMA properties
 * are exposed as APIProperty objects.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.APIProperty;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.AbstractPublisherSubscriber;

import java.util.Collection;

public class Subscriber extends AbstractPublisherSubscriber {
	private IFMESubscriber original;
	/**
	 * The subscriber is not checked for null, and a null one makes every getter throw
	 * NullPointerException.
	 */
	public Subscriber(IFMESubscriber subscriber) { super(); original = subscriber; }
	public String getName() { return original.getName(); }
	public String getDisplayName() { return original.getDisplayName(); }
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<APIProperty> getProperties() {
		return new FilteredCollection<APIProperty, IFMEProperty>(original.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA")) {
			protected APIProperty form(IFMEProperty object) { return new APIProperty(object); }
		};
	}
}
