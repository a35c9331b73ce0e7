/*
 * Turns a collection of server named connections into a marshallable page of REST connection
 * beans. Each element goes through the connection factory with the same connection handle and
 * encoded-values flag, so every item in one page is built with the same settings. getItems then
 * exposes the list under item child elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.business.NamedConnectionFactory;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Basically a typesafe container to provide Wrapped annotations.
 */
@Marshal(name = "collection")
public class NamedConnectionsPaginationContainer extends PaginationContainer<INamedConnection> {
	protected NamedConnectionsPaginationContainer(Collection<INamedConnection> list, long totalCount, int limit,
			int offset) {
		super(list, totalCount, limit, offset);
	}

	/**
	 * Returns null for null input. A FMEServerException from any factory call propagates and no
	 * container is returned, so one failing item aborts the whole page. Otherwise totalCount
	 * equals the number of converted items, and limit and offset are -1.
	 */
	public static NamedConnectionsPaginationContainer create(Collection<IFMENamedConnection> original,
	        NamedConnectionConnection conn, boolean returnEncodedPropValues) throws FMEServerException {
		if (original == null) {
			return null;
		}

		Collection<INamedConnection> items = new ArrayList<INamedConnection>();
		for (IFMENamedConnection origItem : original) {
			items.add(NamedConnectionFactory.createRestNamedConnection(origItem, conn, returnEncodedPropValues));
		}
		return new NamedConnectionsPaginationContainer(items, items.size(), Integer.valueOf("-1"),
				Integer.valueOf("-1"));
	}

	@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<INamedConnection> getItems() {
		return itemObjects();
	}

}
