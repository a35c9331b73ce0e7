/*
 * Exposes a collection of IFMEPublication objects as a marshallable list of Publication beans.
 * Each bean is built by Publication.cloaked, using the connection and temp store manager held in
 * the final fields.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;

import java.util.Collection;

@Marshal(name = "publications")
@Wrapped(child = "publication", dialect = SyntaxDialect.CollectionWrapped)
public class PublicationsList extends FilteredCollection<Publication, IFMEPublication> {
	private final TTLTempStoreManager storeman;
	private final RelayerConnection conn;

	protected PublicationsList(RelayerConnection conn, Collection<IFMEPublication> publications, TTLTempStoreManager storeman) {
		super(publications);
		this.conn = conn;
		this.storeman = storeman;
	}

	@Override
	protected Publication form(IFMEPublication object) {
		// form cannot throw a checked exception, so an FMEServerException from cloaked is rethrown
		// wrapped in RuntimeFMEServerException and propagates to whatever code asked for the
		// conversion.
		try {
			return Publication.cloaked(storeman, conn, object);
		} catch (FMEServerException e) {
			throw new RuntimeFMEServerException(e);
		}
	}

	/**
	 * A null source collection yields null, not an empty list; a null element becomes a null entry
	 * through cloaked.
	 */
	public static PublicationsList cloaked(RelayerConnection conn, Collection<IFMEPublication> original, TTLTempStoreManager storeman) {
		return original == null ? null : new PublicationsList(conn, original, storeman);
	}

}
