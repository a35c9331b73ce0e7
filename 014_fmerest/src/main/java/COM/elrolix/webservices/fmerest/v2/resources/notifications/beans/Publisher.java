/*
 * Publisher is a read-only bean over an IFMEPublisher. The name and display name are read from the
 * wrapped object on each call, and the property list and property names come from its
 * FMEPUBLISHERSCHEMA section. Nothing is cached, so every getter reflects the wrapped object's
 * state at the moment of the call.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.TreeProperty;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.Set;

@Marshal(name = "publisher")
public class Publisher extends AbstractPublisherSubscriber {

	private IFMEPublisher original;

	/**
	 * The publisher is not checked here; create is the entry point that turns a null publisher
	 * into a null bean.
	 */
	protected Publisher(IFMEPublisher publisher) {
		this.original = publisher;
	}

	@ApiModelProperty(value = "Unique name of the publisher", required = true)
	@Override
	public String getName() {
		return original.getName();
	}

	@ApiModelProperty(value = "Human readable name of the publisher", required = true)
	@Override
	public String getDisplayName() {
		return original.getDisplayName();
	}

	@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of properties defined for the publisher", required = true)
	@Hide(detail = DetailLevel.low)
	@Override
	public Collection<TreeProperty> getProperties() {
		// A new collection is built on every call, turning each IFMEProperty of the schema section
		// into a TreeProperty through TreeProperty.create.
		return new FilteredCollection<TreeProperty, IFMEProperty>(
			original.getPropertyAccessor().getAllPropertyObjects("FMEPUBLISHERSCHEMA")) {
			@Override
			protected TreeProperty form(IFMEProperty object) {
				return TreeProperty.create(object);
			}
		};
	}

	@Override
	public Set<String> propertyNames() {
		// Reads the names from the same schema section that getProperties converts.
		return original.getPropertyAccessor().getAllPropertyNames("FMEPUBLISHERSCHEMA");
	}

	public static Publisher create(IFMEPublisher publisher) {
		return publisher == null ? null : new Publisher(publisher);
	}

}
