/*
 * Wraps a list of server publications for marshaling. Each one becomes a Publication bean through
 * Publication.from, and all of them share one storage manager.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections;

import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Publication;

import java.util.Collection;
import java.util.List;

/**
 * The <code>Publications</code> wrapper object.
 */
public class Publications { 
	/**
	 * The list is kept as passed, not copied, so later changes to it show up in getPublications.
	 */
	private final List<IFMEPublication> publications;
	private final TemporaryStorageManager storeman;
	public Publications(TemporaryStorageManager storeman, List<IFMEPublication> publications) { this.storeman = storeman; this.publications = publications; }
	@Wrapped(child="publication", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<Publication> getPublications() {
		return new FilteredCollection<Publication, IFMEPublication>(publications) {
			protected Publication form(IFMEPublication object) { return Publication.from(object, storeman); }
		};
	}
}
