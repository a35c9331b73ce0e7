/*
 * Serves JSON views of a PropertyAccessor bean given at construction: the whole bean, its category
 * list, one category's properties, one property, its attributes and one attribute. Paths nest as
 * categories, category, property, attributes, attribute, and every endpoint below the category
 * level resolves the property through acquireProperty, so a missing property yields
 * NotFoundException before any attribute is read. MutablePropertyAccessorResource extends this
 * class and reuses both the bean field and acquireProperty for its write endpoints.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor;

import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.CategoriesList;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.CategoryProperty;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.IComprehensiveProperty;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.TreeProperty;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.Audience;

import java.text.MessageFormat;
import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "", description = "Property accessor resource")
public class PropertyAccessorResource {

    /**
     * Set once in the constructor and shared with subclasses, which change it in place and pass it
     * to their updater.
     */
    protected final PropertyAccessor bean;

    public PropertyAccessorResource(PropertyAccessor bean) {
        this.bean = bean;
    }

    @ApiResponses({
            @ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of properties is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve all properties", response = CategoryProperty.class, responseContainer = "List", audience = Audience.advanced, notes = "Retrieves a flattened list of all properties regardless of category.  Each item contains the property name and category name")
    @GET
    public Response list() {
        // Renders the bean itself, with no lookup, so this endpoint raises no NotFoundException;
        // the JSON shape is whatever PropertyAccessor serializes to.
        return Response.ok(this.bean).build();
    }

    @ApiResponses({
            @ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of categories is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve all property categories", response = Category.class, responseContainer = "List", audience = Audience.advanced, notes = "Retrieves a list of all the categories that have properties assigned to them")
    @GET
    @Path("/categories")
    public Response categories() {
        // The list is built by CategoriesList.create from the bean's original field rather than
        // from the bean object.
        return Response.ok(CategoriesList.create(this.bean.original)).build();
    }

    public static enum Structure {
        list,
        map
    }

    @ApiResponses({
            @ApiResponse(code = 404, message = "The category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of properties is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve the properties of a category", response = TreeProperty.class, responseContainer = "List", audience = Audience.advanced, notes = "Retrieves the properties of a category.")
    @GET
    @Path("/categories/{category}")
    public Response categoryList(
            @ApiParam(value = "Category from which to retrieve properties.")
            @PathParam("category") String sCategoryName) {

        // A null from propertyList becomes a NotFoundException naming the category; any non-null
        // collection, even an empty one, is returned with 200.
        Collection<TreeProperty> object = this.bean.propertyList(sCategoryName);
        if (object != null) {
            return Response.ok(object).build();
        } else {
            throw new NotFoundException(
                    MessageFormat.format(
                            "The category \"{0}\" does not exist",
                            sCategoryName
                    ),
                    sCategoryName
            );
        }
    }

    @ApiResponses({
            @ApiResponse(code = 404, message = "The specified category and/or property does not exist, or the owning item of these properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The property is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve a property", response = IComprehensiveProperty.class, audience = Audience.advanced, notes = "Given a category name and a property name, retrieves the associated property object")
    @GET
    @Path("/categories/{category}/{property}")
    public Response property(
            @ApiParam(value = "The category from which to retrieve the property.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Name of the property to retrieve.")
            @PathParam("property") String sPropertyName) {

        // acquireProperty throws when lookup gives null, so only a found property reaches the
        // response.
        return Response.ok(acquireProperty(sCategoryName, sPropertyName)).build();
    }

    @ApiResponses({
            @ApiResponse(code = 404, message = "The specified category and/or property does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of attributes is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve the attributes of a property", response = String.class, responseContainer = "Map", audience = Audience.advanced, notes = "Retrieves all of the attributes for a property in the specified category.")
    @GET
    @Path("/categories/{category}/{property}/attributes")
    public Response attributes(
            @ApiParam(value = "Category to which the property belongs.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Name of the property from which to retrieve attributes.")
            @PathParam("property") String sPropertyName
    ) {
        IComprehensiveProperty property = acquireProperty(sCategoryName, sPropertyName);
        // The whole attribute map of the found property is returned as it is.
        return Response.ok(property.getAttributes()).build();
    }

    @ApiResponses({
            @ApiResponse(code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The property attribute is rendered in the response.")
    })
    @ApiOperation(value = "Retrieve an attribute of a property", response = FieldContainer.class, audience = Audience.advanced, notes = "Given a category, property name, and name of an attribute, retrieves the associated attribute's value.")
    @GET
    @Path("/categories/{category}/{property}/attributes/{attribute}")
    public Response attribute(
            @ApiParam(value = "Category from which to retrieve the property.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Property from which to retrieve the attribute.")
            @PathParam("property") String sPropertyName,

            @ApiParam(value = "Name of the attribute from which to retrieve a value.")
            @PathParam("attribute") String sAttributeName) {

        IComprehensiveProperty property = acquireProperty(sCategoryName, sPropertyName);
        AttributesMap map = property.getAttributes();
        // containsKey is used instead of testing get for null, so if the map holds the key with a
        // null value the check passes and FieldContainer.of receives null.
        if (map.containsKey(sAttributeName)) {
            return Response.ok(FieldContainer.of(map.get(sAttributeName))).build();
        }

        // The identifier here is only the attribute name, while the message names attribute,
        // property and category.
        throw new NotFoundException(
                MessageFormat.format(
                        "The attribute \"{0}\" does not exist for property \"{1}\" of \"{2}\"",
                        sAttributeName,
                        sPropertyName,
                        sCategoryName
                ),
                sAttributeName
        );
    }

    // Utility method to retrieve a property, throwing a NotFound exception if it does not exist.
    protected IComprehensiveProperty acquireProperty(String sCategoryName, String sPropertyName) {
        // A null from lookup covers every not-found case; the message names both property and
        // category, but the identifier passed on is only the property name, e.g. "timeout" for
        // property "timeout" in category "db".
        IComprehensiveProperty property = this.bean.lookup(sCategoryName, sPropertyName);
        if (property != null) {
            return property;
        }
        throw new NotFoundException(
                MessageFormat.format(
                        "The property \"{0}\" of \"{1}\" does not exist",
                        sPropertyName,
                        sCategoryName
                ),
                sPropertyName
        );
    }
}
