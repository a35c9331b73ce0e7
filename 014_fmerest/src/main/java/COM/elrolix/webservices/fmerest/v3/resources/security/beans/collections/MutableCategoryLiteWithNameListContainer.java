/*
 * Holds MutableCategoryLiteWithName beans in a ListContainer marshaled as "categories". It
 * declares no constructor or factory, so it is built through the implicit default constructor and
 * filled only through members of the ListContainer base.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.ListContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.MutableCategoryLiteWithName;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Wraps a collection of MutableCategoryLiteWithName objects in a custom marshaller.
 * This class is wrapped with the elementName 'categories'.
 */
@Marshal(name = "categories")
public class MutableCategoryLiteWithNameListContainer extends ListContainer<MutableCategoryLiteWithName> {
    /**
     * Each element is marshaled as an "item" child, not as "category". The elements come from the
     * inherited itemObjects().
     */
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this array", required = true)
    public Collection<MutableCategoryLiteWithName> getItems() { return itemObjects(); }
}
