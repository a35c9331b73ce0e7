/*
 * Wraps a collection of engine web services as one page of REST web service beans, marshaled as a
 * collection. create converts each item through WebServiceFactory and passes the converted count
 * as the total and -1 for both limit and offset, and getItems hands the stored items to the
 * marshaler.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.business.WebServiceFactory;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class WebServicePaginationContainer extends PaginationContainer<IWebService> {

    protected WebServicePaginationContainer(Collection<IWebService> list, long totalCount, int limit, int offset) {
        super(list, totalCount, limit, offset);
    }
    
    public static WebServicePaginationContainer create(Collection<IFMEWebService> original) {
        // A null input gives a null container; an empty one gives a container with no items and a
        // total of 0.
        if (original == null)
            return null;
            
        Collection<IWebService> items = new ArrayList<IWebService>();
        for (IFMEWebService origItem : original) {
            items.add(WebServiceFactory.createRestWebService(origItem));
        }

        // Integer.valueOf("-1") parses to -1, which is unboxed into both int parameters; three
        // engine services give total 3, limit -1, offset -1.
        return new WebServicePaginationContainer(items, items.size(), Integer.valueOf("-1"), Integer.valueOf("-1")); 
    }
    
    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Items in this results page", required=true)
    public Collection<IWebService> getItems() {
        return itemObjects();
    }   
}
