/*
 * Wraps one page of app suites for the list response. The generate method converts each API suite
 * into a ServerAppSuite bean, then hands the result, with the total count and the caller's limit
 * and offset, to the shared PaginationContainer base. The items are exposed through getItems, each
 * wrapped as an item element.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.utils.ServerAppSuiteUtils;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class ServerAppSuitePaginationContainer extends PaginationContainer<ServerAppSuite> {

	protected ServerAppSuitePaginationContainer(Collection<ServerAppSuite> orig, long totalCount, int limit, int offset) {
		super(orig, totalCount, limit, offset);
	}

	public static ServerAppSuitePaginationContainer generate(Collection<IFMEServerAppSuite> original, long totalCount, int limit, int offset) {
		// A null input yields a null container, not an empty one. An empty collection still
		// produces a container with no items.
		if (original == null) {
			return null;
		}

		Collection<ServerAppSuite> items = new ArrayList<>();
		for (IFMEServerAppSuite origItem : original) {
			items.add(ServerAppSuiteUtils.toRestModel(origItem));
		}

		// Limit and offset are passed on unchanged, so the -1 defaults from an unpaged list
		// request reach the base class as -1.
		return new ServerAppSuitePaginationContainer(items, totalCount, limit, offset);
	}

	@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<ServerAppSuite> getItems() {
		return itemObjects();
	}
}
