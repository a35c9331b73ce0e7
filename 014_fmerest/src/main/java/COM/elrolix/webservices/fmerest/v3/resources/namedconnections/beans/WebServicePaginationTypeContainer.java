/*
 * Wraps a collection of web service type names as one page of WebServiceType beans, marshaled as a
 * collection; create wraps each name and passes the count as the total, with -1 for limit and
 * offset.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class WebServicePaginationTypeContainer extends PaginationContainer<WebServiceType> {

    protected WebServicePaginationTypeContainer(Collection<WebServiceType> list, long totalCount, int limit, int offset) {
        super(list, totalCount, limit, offset);
    }
    
    public static WebServicePaginationTypeContainer create(Collection<String> original) {
        // A null collection gives a null container rather than an empty one.
        if (original == null)
            return null;
            
        Collection<WebServiceType> items = new ArrayList<WebServiceType>();
        for (String origItem : original) {
            // A null name in the collection becomes a null item, because WebServiceType.create
            // returns null for null, and it still counts toward the total.
            items.add(WebServiceType.create(origItem));
        }

        return new WebServicePaginationTypeContainer(items, items.size(), Integer.valueOf("-1"), Integer.valueOf("-1")); 
    }
    
    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Items in this results page", required=true)
    public Collection<WebServiceType> getItems() {
        return itemObjects();
    }   
}
