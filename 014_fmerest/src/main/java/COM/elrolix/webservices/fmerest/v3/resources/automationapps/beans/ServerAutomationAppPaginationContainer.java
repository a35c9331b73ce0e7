/*
 * Turns a page of server automation apps from the server API into a marshalable collection of
 * summary beans with the paging figures attached. generate converts each item and hands the list
 * and the numbers to the base pagination container; getItems exposes that list for marshaling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.utils.ServerAutomationAppUtils;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class ServerAutomationAppPaginationContainer extends PaginationContainer<ServerAutomationAppSummary> {

    protected ServerAutomationAppPaginationContainer(Collection<ServerAutomationAppSummary> orig, long totalCount, int limit, int offset) {
        super(orig, totalCount, limit, offset);
    }

    /**
     * A null input returns null rather than an empty container, and an empty input gives a
     * container with no items. For example, 3 apps with totalCount 35, limit 10 and offset 20
     * yield 3 summaries in iteration order, with those three numbers unchanged.
     */
    public static ServerAutomationAppPaginationContainer generate(Collection<IFMEServerAutomationApp> original, long totalCount, int limit, int offset) {
        if (original == null) {
            return null;
        }
        //Grab the REST objects
        Collection<ServerAutomationAppSummary> items = new ArrayList<>();
        for (IFMEServerAutomationApp origItem : original) {
            items.add(ServerAutomationAppUtils.toSummaryRestModel(origItem));
        }
        return new ServerAutomationAppPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page",
            required = true)
    public java.util.Collection<ServerAutomationAppSummary> getItems() {
        return itemObjects();
    }
}
