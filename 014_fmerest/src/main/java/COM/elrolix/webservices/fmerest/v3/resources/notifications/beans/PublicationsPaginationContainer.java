/*
 * Builds one page of publications for the REST collection response. cloaked turns each server
 * publication, in input order, into a ConstPublication with its password properties blanked, and
 * passes that list to PaginationContainer together with the total count, limit and offset the
 * caller computed. getItems then exposes the stored items, each marshaled as an item element
 * inside the collection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a single page of main collection for publications.
 */
@Marshal(name = "collection")
public class PublicationsPaginationContainer extends PaginationContainer<ConstPublication> {

	protected PublicationsPaginationContainer(Collection<ConstPublication> orig, long totalCount, int limit, int offset) {
		super(orig, totalCount, limit, offset);
	}

	/**
	 * A null input gives a null container rather than an empty page. A null element in orig yields
	 * a null item, because ConstPublication.cloaked returns null for a null config.
	 */
	public static PublicationsPaginationContainer cloaked(TempStoreManager storeman,
			RelayerConnection conn, Collection<IFMEPublication> orig, long totalCount, int limit, int offset) throws FMEServerException {

		if (orig == null) {
			return(null);
		}
		Collection<ConstPublication> items = new ArrayList<ConstPublication>();
		for (IFMEPublication origItem : orig) {
			items.add(ConstPublication.cloaked(storeman, conn, origItem));
		}
		return(new PublicationsPaginationContainer(items, totalCount, limit, offset));
	}
	
	@Wrapped(child="item",dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<ConstPublication> getItems() {
		return(itemObjects());
	}
}
// vim: set ts=3 sts=0:
