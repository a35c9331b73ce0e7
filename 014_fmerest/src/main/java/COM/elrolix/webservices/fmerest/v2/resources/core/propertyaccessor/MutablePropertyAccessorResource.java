/*
 * Adds write operations to the read-only property accessor resource, acting on the bean it wraps:
 * replacing category properties, setting values and attributes, and removing properties,
 * attributes and categories. Read endpoints are redeclared only for their HTTP mapping and API
 * documentation and delegate to the superclass. Each write first changes the in-memory bean, then
 * passes the whole bean to the updater supplied at construction, and only then builds the
 * response. A failed lookup throws NotFoundException or IllegalParameterException before the
 * updater runs, so nothing is persisted for that request.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.CategoryPropertiesMap;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.CategoryProperty;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.IComprehensiveProperty;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.TreeProperty;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiImplicitParam;
import com.wordnik.swagger.annotations.ApiImplicitParams;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.Audience;
import com.wordnik.swagger.interfaces.ParamType;

import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Property accessor resource facility for use within the FME RESTful Web Service.
 * <p>Adds property and attribute setting capability to an existing PropertyAccessorResource</p>
 */
@Api(value = "", description = "Mutable property accessor resource")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class MutablePropertyAccessorResource extends PropertyAccessorResource {

    /**
     * The property accessor requires update notification
     */
    public static interface IUpdaterLambda {
        /**
         * Called after every successful mutation here, always with the whole bean rather than the
         * changed part. An FMEServerException from it propagates out of the endpoint after the
         * bean has already been changed in memory.
         */
        void update(PropertyAccessor bean) throws FMEServerException;
    }

    // required property update methods for the accessor
    private final IUpdaterLambda updater;

    /**
     * Resource constructor
     *
     * @param bean          targeted bean
     * @param updater       lambda method encapsulating the update routine required to persist changes made to the bean.
     */
    public MutablePropertyAccessorResource(PropertyAccessor bean, IUpdaterLambda updater) {
        // The endpoints below work on the inherited bean field. The updater is called without a
        // null check on every write, so it must be non-null.
        super(bean);
        this.updater = updater;
    }

    // Overridden only to carry the GET mapping and documentation; the result comes entirely from
    // the superclass list.
    @Override
    @GET
    @ApiOperation(value = "Retrieve all properties", audience = Audience.advanced, notes = "Retrieves a flattened list of all properties regardless of category.  Each item contains the property name and category name", response = CategoryProperty.class, responseContainer = "List")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The list of properties is rendered in the response body.") })
    public Response list() {
        return super.list();
    }

    // Pure delegation to the superclass, redeclared for its path and API documentation.
    @Override
    @GET
    @Path("/categories")
    @ApiOperation(value = "Retrieve all property categories", audience = Audience.advanced, notes = "Retrieves a list of all the categories that have properties assigned to them", response = Category.class, responseContainer = "List")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The list of categories is rendered in the response body.") })
    public Response categories() {
        return super.categories();
    }

    // The category name is passed through unchanged; lookup and not-found handling happen in the
    // superclass.
    @Override
    @GET
    @Path("/categories/{category}")
    @ApiOperation(value = "Retrieve the properties of a category", audience = Audience.advanced, notes = "Retrieves properties that belong to a category.", response = TreeProperty.class, responseContainer = "List")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The list of properties is rendered in the response body.") })
    public Response categoryList(@ApiParam("Category from which to retrieve properties.") @PathParam("category") String sCategoryName) {
        return super.categoryList(sCategoryName);
    }

    // Delegates to the superclass, which resolves the category and then the property within it.
    @Override
    @GET
    @Path("/categories/{category}/{property}")
    @ApiOperation(value = "Retrieve a property", audience = Audience.advanced, notes = "Given a category name and a property name, retrieves the associated property object", response = IComprehensiveProperty.class)
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The specified category and/or property does not exist, or the owning item of these properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The property is rendered in the response body.") })
    public Response property(@ApiParam("The category from which to retrieve the property.") @PathParam("category") String sCategoryName,
                             @ApiParam("Name of the property to retrieve.") @PathParam("property") String sPropertyName) {
        return super.property(sCategoryName, sPropertyName);
    }

    // The attribute map is produced by the superclass for the resolved property.
    @Override
    @GET
    @Path("/categories/{category}/{property}/attributes")
    @ApiOperation(value = "Retrieve the attributes of a property", audience = Audience.advanced, notes = "Retrieves all of the attributes for a property in the specified category.", response = String.class, responseContainer = "Map")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The specified category and/or property does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The list of attributes is rendered in the response body.") })
    public Response attributes(@ApiParam("Category from which to retrieve the property.") @PathParam("category") String sCategoryName,
                               @ApiParam("Name of the property from which to retrieve attributes.") @PathParam("property") String sPropertyName) {
        return super.attributes(sCategoryName, sPropertyName);
    }

    // Same delegation pattern; the superclass resolves category, then property, then attribute.
    @Override
    @GET
    @Path("/categories/{category}/{property}/attributes/{attribute}")
    @ApiOperation(value = "Retrieve an attribute of a property", audience = Audience.advanced, notes = "Given a category, property name, and name of an attribute, retrieves the associated attribute's value.", response = FieldContainer.class)
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The property attribute is rendered in the response.") })
    public Response attribute(@ApiParam("Category from which to retrieve the property.") @PathParam("category") String sCategoryName,
                              @ApiParam("Property from which to retrieve the attribute.") @PathParam("property") String sPropertyName,
                              @ApiParam("Name of the attribute to retrieve.") @PathParam("attribute") String sAttributeName) {
        return super.attribute(sCategoryName, sPropertyName, sAttributeName);
    }

    @POST
    @Path("/categories/{category}")
    @ApiOperation(value = "Add properties to a category", audience = Audience.advanced, notes = "Given a category, this assigns new or replaces existing properties with a map of properties specified in the request", responseContainer = "Map", response = String.class)
    @ApiImplicitParams(value = { @ApiImplicitParam(name = "body", required = true, dataType = CategoryPropertiesMap.class, paramType = ParamType.body) })
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The owning item of the properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The properties were successfully applied and the property map is rendered in the response.") })
    public Response postProperties(@ApiParam("Category to add properties to.") @PathParam("category") String sCategoryName, @Context HttpContext ctx)
            throws FMEServerException {
        // The body is unmarshalled as CategoryPropertiesMap and used as a property-name to value
        // map. The cast is unchecked, so entries are not verified to be strings at this point.
        Map<String,String> map = (Map<String,String>)ctx.getRequest().getEntity(CategoryPropertiesMap.class);
        // Applies the map to the named category on the in-memory bean before anything is
        // persisted.
        bean.setCategoryProperties(sCategoryName, map);
        // Captured before update runs. If update throws, this object is never returned.
        Object object = bean.propertyMap(sCategoryName);
        updater.update(bean);
        return Response.ok(object).build();
    }

    @DELETE
    @Path("/categories/{category}/{property}")
    @ApiOperation(value = "Remove a property", audience = Audience.advanced, notes = "Removes a property that belongs to a specified category.")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The property name and/or category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 204, message = "Success.  The property was removed and the response body is empty.") })
    public Response deleteProperty(@ApiParam("Name of the category from which to remove the property.") @PathParam("category") String sCategoryName,
                                   @ApiParam("Name of the property to remove.") @PathParam("property") String sPropertyName)
                                                throws FMEServerException {
        // removeProperty reports absence by returning false, and the updater is then skipped. The
        // NotFoundException names the resource as category/property; for example, category General
        // and property color give General/color.
        if (!bean.removeProperty(sCategoryName, sPropertyName))
            throw new NotFoundException(MessageFormat.format("The property \"{0}\" of \"{1}\" does not exist", sPropertyName, sCategoryName), sCategoryName+'/'+sPropertyName);
        updater.update(bean);
        return Response.noContent().build();
    }

    // The method-level Consumes overrides the class-level JSON and XML types, so this endpoint
    // reads only a form-encoded body with a value field.
    @PUT
    @Path("/categories/{category}/{property}")
    @ApiOperation(value = "Set a property value", audience = Audience.advanced, notes = "Sets a property value, if the property does not exist it will be created.", response = TreeProperty.class)
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The property name and/or category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The property was set and is rendered in the response.") })
    @Consumes("application/x-www-form-urlencoded")
    public Response putProperty(@ApiParam("Name of the category containing the property to set.") @PathParam("category") String sCategoryName,
                                @ApiParam("Name of the property to set.") @PathParam("property") String sPropertyName,
                                @ApiParam("New value for the property.") @FormParam("value") String sValue)
                                                throws FMEServerException {
        // The inherited lookup result is cast to TreeProperty, so any other IComprehensiveProperty
        // implementation fails here with ClassCastException. A request without the value form
        // field passes null to setValue.
        TreeProperty property = (TreeProperty)acquireProperty(sCategoryName, sPropertyName);
        property.setValue(sValue);
        updater.update(bean);
        // Renders the same TreeProperty object that was changed, once persistence has succeeded.
        return Response.ok(property).build();
    }

    @DELETE
    @Path("/categories/{category}")
    @ApiOperation(value = "Remove a category and its properties", audience = Audience.advanced, notes = "Removes a category and its properties.  All properties belonging to the category and all property attributes will be destroyed.")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The property name and/or category does not exist or the owning item of the properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 204, message = "Success.  The category and all of its properties were removed, the response is empty.") })
    public Response removeCategory(@ApiParam("Name of the category to remove.") @PathParam("category") String sCategoryName)
                                                throws FMEServerException {
        // removeCategory returns false when the category is absent. In that case nothing is
        // persisted and the NotFoundException carries the category name as the resource.
        if (!bean.removeCategory(sCategoryName))
            throw new NotFoundException(MessageFormat.format("The category \"{0}\" does not exist", sCategoryName), sCategoryName);
        updater.update(bean);
        return Response.noContent().build();
    }

    /**
     * This method adds the ability to set a property attribute in a simplified manner.
     *
     * @param sCategoryName   category of the property
     * @param sPropertyName   name of the property
     * @param sAttributeName  name of an existing attribute
     * @param value           new attribute value
     * @return response containing the new attribute value
     */
    @PUT
    @Path("/categories/{category}/{property}/attributes/{attribute}")
    @ApiOperation(value = "Set an attribute of a property", audience = Audience.advanced, notes = "Given a category, property and attribute name sets the associated attribute value.  If the attribute does not exist it will be created", response = FieldContainer.class)
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 422, message = "The new attribute value was not properly specified.", response = RequiredParameterResponseNode.class), @ApiResponse(code = 200, message = "Success.  The attribute was applied and is rendered in the response.") })
    @Consumes("application/x-www-form-urlencoded")
    public Response putAttribute(@ApiParam("Category within which to set a property attribute.") @PathParam("category") String sCategoryName,
                                 @ApiParam("Property on which to set an attribute.") @PathParam("property") String sPropertyName,
                                 @ApiParam("Attribute name for which to set a new value.") @PathParam("attribute") String sAttributeName,
                                 @ApiParam("New value for the attribute.") @FormParam("value") String value)
                                                throws FMEServerException {
        // Checked before any lookup, so a missing value form field is reported even when the
        // category or property does not exist.
        if (value == null)
            throw new IllegalParameterException("The 'value' field was null", "value");
        TreeProperty property = (TreeProperty)acquireProperty(sCategoryName, sPropertyName);
        AttributesMap attributes = property.getAttributes();
        // Only attributes already present on the property can be set. An unknown name ends the
        // request before put and before persistence.
        if (!attributes.containsKey(sAttributeName))
            throw new NotFoundException(MessageFormat.format("The property attribute \"{0}\" does not exist for property \"{1}\" of \"{2}\"", sAttributeName, sPropertyName, sCategoryName), sAttributeName);
        attributes.put(sAttributeName, value);
        updater.update(bean);
        // The returned value is read back with get after put and wrapped in a FieldContainer,
        // rather than echoing the request parameter.
        return Response.ok(FieldContainer.of(attributes.get(sAttributeName))).build();
    }

    @ApiOperation(value = "Add attributes to a property", audience = Audience.advanced, notes = "Assigns new attributes or replaces existing attributes on a property given a key/value map", response = String.class, responseContainer = "Map")
    @ApiImplicitParams(value = { @ApiImplicitParam(name = "body", required = true, dataType = AttributesMap.class, paramType = ParamType.body) })
    @Path("/categories/{category}/{property}/attributes")
    @POST
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 200, message = "Success.  The attributes were applied and is rendered in the response.") })
    public Response postAttributes(@ApiParam("Category of the property.") @PathParam("category") String sCategoryName,
                                   @ApiParam("Name of the property for which to add attributes.") @PathParam("property") String sPropertyName,
                                   @Context HttpContext reqctx,
                                   @Context ResourceContext ctx)
                                               throws FMEServerException {
        // acquire the property based on category and name first.
        // Acquired property is used by the entity factory to specify current object rather than read from request
        TreeProperty property = (TreeProperty)acquireProperty(sCategoryName, sPropertyName);
        // Obtained through the ResourceContext, so it is the per-request instance. It must receive
        // the acquired property before getEntity runs, because its create method dereferences that
        // property.
        EntityFactory factory = ctx.getResource(EntityFactory.class);
        factory.init(property);
        // The object unmarshalled from the body is what the response renders.
        Object result = reqctx.getRequest().getEntity(AttributesMap.class);
        // Persists the bean after the body has been read. This method makes no other direct change
        // to the bean.
        updater.update(bean);
        return Response.ok(result).build();
    }

    @DELETE
    @Path("/categories/{category}/{property}/attributes/{attribute}")
    @ApiOperation(value = "Remove an attribute from a property", audience = Audience.advanced, notes = "Given a category, property and attribute name, removes an attribute from the associated property if the attribute exists")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class), @ApiResponse(code = 204, message = "Success.  The attribute was removed from the property. The response body is empty.") })
    public Response removeAttribute(@ApiParam("Category from which to remove a property attribute") @PathParam("category") String sCategoryName,
                                    @ApiParam("Property from which to remove an attribute") @PathParam("property") String sPropertyName,
                                    @ApiParam("Attribute to remove") @PathParam("attribute") String sAttributeName)
                                                throws FMEServerException {
        TreeProperty property = (TreeProperty)acquireProperty(sCategoryName, sPropertyName);
        AttributesMap attributes = property.getAttributes();
        // A null result from remove is treated as absence: the request fails naming the attribute,
        // and the updater is not called.
        if (null == attributes.remove(sAttributeName))
            throw new NotFoundException(MessageFormat.format("The property attribute \"{0}\" does not exist for property \"{1}\" of \"{2}\"", sAttributeName, sPropertyName, sCategoryName), sAttributeName);
        updater.update(bean);
        return Response.noContent().build();
    }
}
