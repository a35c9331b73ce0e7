/*
 * Represents one property category as its name plus the property objects in it, read through the
 * accessor it was built with. The name is a public final field that is marshalled directly. The
 * properties are fetched from the accessor each time they are asked for.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name = "category")
public class Category {

    @ApiModelProperty(value = "The name of the property category")
    public final String name;

    private final IFMEPropertyAccessor propacc;

    protected Category(String sName, IFMEPropertyAccessor propacc) {
        this.name = sName;
        this.propacc = propacc;
    }

    /**
     * Builds a new collection on each call from the accessor's current properties for this name.
     * Each property is wrapped as a TreeProperty, so the category is left out of every marshalled
     * property.
     */
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "The set of property objects contained within the category")
    public Collection<TreeProperty> getProperties() {
        return new FilteredCollection<TreeProperty, IFMEProperty>(propacc.getAllPropertyObjects(name)) {
            @Override
            protected TreeProperty form(IFMEProperty object) {
                return TreeProperty.create(object);
            }
        };
    }

    /**
     * Gives null if either argument is null, so a Category always holds a name and an accessor.
     */
    public static Category create(String name, IFMEPropertyAccessor propacc) {
        return name == null || propacc == null ? null : new Category(name, propacc);
    }
}
