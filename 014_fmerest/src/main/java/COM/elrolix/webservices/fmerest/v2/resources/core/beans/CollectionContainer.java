package COM.elrolix.webservices.fmerest.v2.resources.core.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

// 
// Collection container needed to at minimum allow marshaling of naked collections.
// With collections in general, the marshaling library is unable to determine the
// contained object type as the declared type from which to extrapolate an ordered
// subset of properties or qualified type name.
//

@Marshal(name = "collection")
@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
public class CollectionContainer extends GenericCollectionContainer {

	/**
	 * Protected so that instances are made through create, which handles null.
	 */
	protected CollectionContainer (Collection<?> original) {
		super(original);
	} /* constructor */

	// ---------------------------------------------------------------------------------------------
	// Factory methods
	// ---------------------------------------------------------------------------------------------

	public static CollectionContainer create (Collection<?> original) {
		// A null collection maps to null rather than to an empty container, so nothing is
		// marshaled for it.
		return (original == null) ? null : new CollectionContainer(original);
	} /* create */

} /* class CollectionContainer */
