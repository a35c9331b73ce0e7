/*
 * Presents a server subscriber as a marshalable bean. Name, display name and properties are read
 * from the wrapped IFMESubscriber on each call rather than stored. Properties come from its
 * FMESUBSCRIBERSCHEMA group, each converted to a TreeProperty as it is reached. create builds
 * instances and maps a null subscriber to null.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.TreeProperty;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@Marshal(name = "subscriber")
public class Subscriber extends AbstractPublisherSubscriber {

	private IFMESubscriber original;

	/**
	 * Protected, so instances come from create, which rejects null by returning null.
	 */
	protected Subscriber(IFMESubscriber subscriber) {
		original = subscriber;
	}

	@Override
	@ApiModelProperty(value = "Unique name of the subscriber", required = true)
	public String getName() {
		return original.getName();
	}

	@Override
	@ApiModelProperty(value = "Human readable name of the subscriber", required = true)
	public String getDisplayName() {
		return original.getDisplayName();
	}

	@Override
	@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of properties defined for the subscriber", required = true)
	@Hide(detail=DetailLevel.low)
	public Collection<TreeProperty> getProperties() {
		// form converts each schema property into a TreeProperty as the collection is iterated.
		return new FilteredCollection<TreeProperty, IFMEProperty>(
				original.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA")) {
			@Override
			protected TreeProperty form(IFMEProperty object) {
				return TreeProperty.create(object);
			}
		};
	}

    @Override
    public Set<String> propertyNames() {
        // Returns a fresh HashSet of the schema's names, so callers can change it without
        // affecting the subscriber's accessor.
        return new HashSet<>(original.getPropertyAccessor()
        		.getAllPropertyNames("FMESUBSCRIBERSCHEMA"));
    }

	public static Subscriber create(IFMESubscriber original) {
		// A null subscriber gives null rather than a bean.
		return (original == null) ? null : new Subscriber(original);
	}

}
