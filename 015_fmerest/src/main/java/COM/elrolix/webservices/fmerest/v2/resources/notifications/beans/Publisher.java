/*
 * Presents a server publisher as a marshalable bean. Name, display name and properties are read
 * from the wrapped IFMEPublisher on each call rather than stored. Properties come from its
 * FMEPUBLISHERSCHEMA group, each converted to a TreeProperty as it is reached. create is the entry
 * point and maps a null publisher to null.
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
import java.util.HashSet;
import java.util.Set;

@Marshal (name = "publisher")
public class Publisher extends AbstractPublisherSubscriber {

	private IFMEPublisher original;
	
	// Protected, so callers go through create, which handles null.
	protected Publisher(IFMEPublisher publisher) {
		original = publisher;
	}
	
	@Override
	@ApiModelProperty(value = "Unique name of the publisher", required = true)
	public String getName() { return original.getName(); }

	@Override
	@ApiModelProperty(value = "Human readable name of the publisher", required = true)
	public String getDisplayName() { return original.getDisplayName(); }

	@Override
	@Wrapped (child="property", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of properties defined for the publisher", required = true)
	@Hide(detail=DetailLevel.low)
	public Collection<TreeProperty> getProperties() {
		// Each IFMEProperty in the schema is turned into a TreeProperty by form as the collection
		// is walked.
		return new FilteredCollection<TreeProperty, IFMEProperty>(
				original.getPropertyAccessor().getAllPropertyObjects("FMEPUBLISHERSCHEMA")) {
			@Override protected TreeProperty form(IFMEProperty object) {
				return TreeProperty.create(object);
			}
		};
	}

    @Override
    public Set<String> propertyNames() {
        // Copies the names into a new HashSet, so callers can change the result without touching
        // the publisher's accessor.
        return new HashSet<>(original.getPropertyAccessor().
            getAllPropertyNames("FMEPUBLISHERSCHEMA"));
    }
	
	public static Publisher create(IFMEPublisher publisher) {
		// Returns null for null input, so callers must check before use.
		return (publisher == null) ? null : new Publisher(publisher);
	}

}
