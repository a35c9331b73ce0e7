/*
 * Adds write endpoints to the read-only property resource, all working on the one PropertyAccessor
 * bean passed in at construction. Each POST, PUT and DELETE first finds its target through the
 * bean or the inherited acquireProperty, then changes the bean in place, and only then hands the
 * whole bean to the IUpdaterLambda supplied by the caller; what that callback does with it is up
 * to the caller. A lookup failure throws NotFoundException before the callback runs. The GET
 * methods only delegate to the superclass, repeating its JAX-RS and Swagger annotations.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.CategoryPropertiesMap;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.CategoryProperty;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.IComprehensiveProperty;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.TreeProperty;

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

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "", description = "Mutable property accessor resource")
public class MutablePropertyAccessorResource extends PropertyAccessorResource {

    /**
     * Callback that receives the complete accessor after a change, never a single property or
     * category; if it throws FMEServerException the exception leaves the endpoint, while the
     * in-memory bean keeps the change already made.
     */
    public interface IUpdaterLambda {
        void update(PropertyAccessor pa) throws FMEServerException;
    }

    /**
     * Invoked once at the end of every mutating endpoint and never by the GET endpoints, which the
     * superclass handles entirely.
     */
    private final IUpdaterLambda updater;

    /**
     * The bean goes to the superclass, which keeps it in the protected field that every endpoint
     * here reads and changes; the updater is kept here since the superclass has no write path.
     */
    public MutablePropertyAccessorResource(PropertyAccessor bean, IUpdaterLambda updater) {
        super(bean);
        this.updater = updater;
    }

    /**
     * Same flattened listing as the superclass; the override changes no behaviour and only carries
     * the annotations for this class.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of properties is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve all properties", response = CategoryProperty.class, responseContainer = "List", audience = Audience.advanced, notes = "Retrieves a flattened list of all properties regardless of category.  Each item contains the property name and category name")
    @Override
    @GET
    public Response list() {
        return super.list();
    }

    /**
     * Delegates to the inherited categories view, which is built from the bean's original field
     * rather than from the bean itself.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of categories is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve all property categories", response = Category.class, responseContainer = "List", audience = Audience.advanced, notes = "Retrieves a list of all the categories that have properties assigned to them")
    @Override
    @GET
    @Path("/categories")
    public Response categories() {
        return super.categories();
    }

    /**
     * Delegates to the superclass, which answers with NotFoundException when propertyList returns
     * null for the category name.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of properties is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve the properties of a category", response = TreeProperty.class, responseContainer = "List", audience = Audience.advanced, notes = "Retrieves the properties of a category.")
    @Override
    @GET
    @Path("/categories/{category}")
    public Response categoryList(
            @ApiParam(value = "Category from which to retrieve properties.")
            @PathParam("category") String sCategoryName
    ) {
        return super.categoryList(sCategoryName);
    }

    /**
     * Delegates to the superclass, whose acquireProperty throws NotFoundException when lookup
     * finds nothing.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The specified category and/or property does not exist, or the owning item of these properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The property is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve a property", response = IComprehensiveProperty.class, audience = Audience.advanced, notes = "Given a category name and a property name, retrieves the associated property object")
    @Override
    @GET
    @Path("/categories/{category}/{property}")
    public Response property(
            @ApiParam(value = "The category from which to retrieve the property.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Name of the property to retrieve.")
            @PathParam("property") String sPropertyName
    ) {
        return super.property(sCategoryName, sPropertyName);
    }

    /**
     * Delegates to the superclass, which returns the attribute map of the property found by
     * acquireProperty.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The specified category and/or property does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The list of attributes is rendered in the response body.")
    })
    @ApiOperation(value = "Retrieve the attributes of a property", response = String.class, responseContainer = "Map", audience = Audience.advanced, notes = "Retrieves all of the attributes for a property in the specified category.")
    @Override
    @GET
    @Path("/categories/{category}/{property}/attributes")
    public Response attributes(
            @ApiParam(value = "Category to which the property belongs.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Name of the property from which to retrieve attributes.")
            @PathParam("property") String sPropertyName
    ) {
        return super.attributes(sCategoryName, sPropertyName);
    }

    /**
     * Delegates to the superclass: NotFoundException if the property or the attribute key is
     * missing, otherwise the value wrapped in a FieldContainer.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The property attribute is rendered in the response.")
    })
    @ApiOperation(value = "Retrieve an attribute of a property", response = FieldContainer.class, audience = Audience.advanced, notes = "Given a category, property name, and name of an attribute, retrieves the associated attribute's value.")
    @Override
    @GET
    @Path("/categories/{category}/{property}/attributes/{attribute}")
    public Response attribute(
            @ApiParam(value = "Category from which to retrieve the property.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Property from which to retrieve the attribute.")
            @PathParam("property") String sPropertyName,

            @ApiParam(value = "Name of the attribute from which to retrieve a value.")
            @PathParam("attribute") String sAttributeName) {
        return super.attribute(sCategoryName, sPropertyName, sAttributeName);
    }

    /**
     * Writes a whole map of properties into one category in a single request; no NotFoundException
     * is raised here, so an unknown category name is handed to setCategoryProperties as it is, and
     * that method decides what happens.
     */
    @SuppressWarnings("unchecked")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The owning item of the properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The properties were successfully applied and the property map is rendered in the response.")
    })
    @ApiOperation(value = "Add properties to a category", response = String.class, responseContainer = "Map", audience = Audience.advanced, notes = "Given a category, assigns new or replaces existing properties with a map of properties specified in the request")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(dataType = CategoryPropertiesMap.class, name = "body", paramType = ParamType.body, required = true)
    })
    @POST
    @Path("/categories/{category}")
    public Response postProperties(
            @ApiParam(value = "Category to add properties to.")
            @PathParam("category") String sCategoryName,

            @Context HttpContext ctx
    ) throws FMEServerException {
        // The body is parsed as CategoryPropertiesMap and then viewed through a raw Map as string
        // to string; at runtime only the Map type is checked, not the entry types, which is what
        // the unchecked suppression covers.
        Map<String, String> map = (Map) ctx.getRequest().getEntity(CategoryPropertiesMap.class);

        // The map is applied to the bean before the response is built, so the next line reads the
        // category after the change.
        this.bean.setCategoryProperties(sCategoryName, map);
        // The response comes from the bean's propertyMap for the category, not from the request
        // body, so it shows what the bean holds once the map has been applied.
        Object result = this.bean.propertyMap(sCategoryName);

        // The updater runs after the response value has been taken; if it throws, no response is
        // sent, yet the bean already holds the new properties.
        this.updater.update(this.bean);
        return Response.ok(result).build();
    }

    /**
     * Deletes one property; the order is remove, check, update, so a failed removal never reaches
     * the updater.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The property name and/or category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The property was removed and the response body is empty.")
    })
    @ApiOperation(value = "Remove a property", audience = Audience.advanced, notes = "Removes a property that belongs to a specified category.")
    @DELETE
    @Path("/categories/{category}/{property}")
    public Response deleteProperty(
            @ApiParam(value = "Name of the category from which to remove the property.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Name of the property to remove.")
            @PathParam("property") String sPropertyName
    ) throws FMEServerException {
        // A false result is treated as not found. The second argument joins category and property
        // with a slash, e.g. category "db" and property "timeout" give "db/timeout", unlike the
        // read endpoints, which pass only the property name.
        if (this.bean.removeProperty(sCategoryName, sPropertyName) == false) {
            throw new NotFoundException(
                    MessageFormat.format(
                            "The property \"{0}\" of \"{1}\" does not exist",
                            sPropertyName,
                            sCategoryName
                    ),
                    sCategoryName + '/' + sPropertyName
            );
        }

        this.updater.update(this.bean);

        // Only reached when the updater returned normally; the reply carries no body.
        return Response.noContent().build();
    }

    /**
     * Sets one property's value from the form field named value. acquireProperty throws
     * NotFoundException when lookup finds nothing, and its result is cast to TreeProperty, so any
     * other IComprehensiveProperty implementation would fail with ClassCastException. Unlike
     * putAttribute, a missing form field is not rejected: the null goes straight to setValue. The
     * object is changed before the updater is called with the bean, and that same object is
     * rendered in the response.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The property name and/or category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The property was set and is rendered in the response.")
    })
    @ApiOperation(value = "Set a property value", audience = Audience.advanced, notes = "Sets a property value. If the property does not exist it will be created.", response = TreeProperty.class)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    @Path("/categories/{category}/{property}")
    public Response putProperty(
            @ApiParam(value = "Name of the category containing the property to set.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Name of the property to set.")
            @PathParam("property") String sPropertyName,

            @ApiParam(value = "New value for the property.")
            @FormParam("value") String sValue

    ) throws FMEServerException {
        // Access the property
        TreeProperty property = (TreeProperty) acquireProperty(sCategoryName, sPropertyName);

        // And set its value
        property.setValue(sValue);

        // Now applicate our updates to the config object
        this.updater.update(this.bean);

        // And return back to the caller
        return Response.ok(property).build();
    }

    /**
     * Removes a category in one call; removeCategory decides what goes with it, and a false result
     * stops the request before the updater.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The property name and/or category does not exist or the owning item of the property does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The category and all of its properties were removed. The response is empty.")
    })
    @ApiOperation(value = "Remove a category and its properties", audience = Audience.advanced, notes = "Removes a category and its properties.  All properties belonging to the category and all property attributes will be destroyed.")
    @DELETE
    @Path("/categories/{category}")
    public Response removeCategory(
            @ApiParam(value = "Name of the category to remove.")
            @PathParam("category") String sCategoryName
    ) throws FMEServerException {
        // A false result from removeCategory becomes a NotFoundException whose identifier is the
        // category name alone.
        if (this.bean.removeCategory(sCategoryName) == false) {
            throw new NotFoundException(
                    MessageFormat.format(
                            "The category \"{0}\" does not exist",
                            sCategoryName
                    ),
                    sCategoryName
            );
        }
        // Reached only when removeCategory returned true.
        this.updater.update(this.bean);

        return Response.noContent().build();
    }

    /**
     * Reads an AttributesMap from the JSON body after preparing the per-request EntityFactory with
     * the target property, then calls the updater and echoes that map. A lookup miss throws
     * NotFoundException before the factory or the body is touched. The cast to TreeProperty is
     * needed because the factory's init accepts only that type.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The owning item of the property does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The attributes were applied and are rendered in the response.")
    })
    @ApiOperation(value = "Add attributes to a property", response = String.class, responseContainer = "Map", audience = Audience.advanced, notes = "Assigns new attributes or replaces existing attributes on a property, given a key/value map")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(dataType = AttributesMap.class, name = "body", paramType = ParamType.body, required = true)
    })
    @POST
    @Path("/categories/{category}/{property}/attributes")
    public Response postAttributes(
            @ApiParam(value = "Category of the property.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Name of the property to which to add attributes.")
            @PathParam("property") String sPropertyName,

            @Context HttpContext reqctx,

            @Context ResourceContext ctx
    ) throws FMEServerException {

        // Access the property
        TreeProperty property = (TreeProperty) acquireProperty(sCategoryName, sPropertyName);

        // Register an entity factory to provide access to the raw collection
        EntityFactory factory = ctx.getResource(EntityFactory.class);
        // init has to run before getEntity below: until then the factory holds no property, and a
        // create call for AttributesMap would fail reading its original field. The factory comes
        // from the ResourceContext, and @PerRequest on its class gives each request its own
        // instance, so the property set here is not seen by other requests.
        factory.init(property);

        // Access the attributes through overlay
        AttributesMap map = reqctx.getRequest().getEntity(AttributesMap.class);

        // And applicate our updates to the config object
        this.updater.update(this.bean);

        // And return back to the caller
        return Response.ok(map).build();
    }

    /**
     * Deletes one attribute: the property lookup may throw NotFoundException, then the attribute
     * is removed directly from the map returned by getAttributes, and the updater runs only if
     * remove returned a value.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The attribute was removed from the property. The response body is empty.")
    })
    @ApiOperation(value = "Remove an attribute from a property", notes = "Given a category and property, removes an attribute from the associated property if it exists", audience = Audience.advanced)
    @DELETE
    @Path("/categories/{category}/{property}/attributes/{attribute}")
    public Response removeAttribute(
            @ApiParam(value = "Category from which to remove a property attribute")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Property from which to remove an attribute")
            @PathParam("property") String sPropertyName,

            @ApiParam(value = "Attribute to remove")
            @PathParam("attribute") String sAttributeName
    ) throws FMEServerException {

        // Access the property.  No error handling necessary.
        TreeProperty property = (TreeProperty) acquireProperty(sCategoryName, sPropertyName);

        // Access the set of attributes
        AttributesMap attributes = property.getAttributes();

        // Remove the specified attribute if it's present.
        if (null == attributes.remove(sAttributeName)) {
            // A null from remove is treated as absent; the identifier is just the attribute name,
            // e.g. "owner", while the message names attribute, property and category.
            throw new NotFoundException(
                    MessageFormat.format(
                            "The property attribute \"{0}\" does not exist for property \"{1}\" of \"{2}\"",
                            sAttributeName,
                            sPropertyName,
                            sCategoryName
                    ),
                    sAttributeName
            );
        }

        // And applicate our updates to the config object
        this.updater.update(this.bean);
        // Only reached after a removal and a normal return from the updater; the reply has no
        // body.
        return Response.noContent().build();
    }

    /**
     * Changes the value of an attribute that already exists. The checks run in a fixed order:
     * missing form field, then the property lookup, then the attribute key; the first to fail
     * decides the error, and none of these failures calls the updater.
     */
    @ApiResponses({
            @ApiResponse(code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 422, message = "The new attribute value was not properly specified.", response = RequiredParameterResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The attribute was applied and is rendered in the response.")
    })
    @ApiOperation(value = "Set an attribute of a property", response = FieldContainer.class, audience = Audience.advanced, notes = "Given a category, property, and attribute name, sets the associated attribute value.  If the attribute does not exist, it will be created")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    @Path("/categories/{category}/{property}/attributes/{attribute}")
    public Response putAttribute(
            @ApiParam(value = "Category within which to set a property attribute.")
            @PathParam("category") String sCategoryName,

            @ApiParam(value = "Property on which to set an attribute.")
            @PathParam("property") String sPropertyName,

            @ApiParam(value = "Name of the attribute to set.")
            @PathParam("attribute") String sAttributeName,

            @ApiParam(value = "New value for the attribute.")
            @FormParam("value") String value
    ) throws FMEServerException {

        // Checked before any lookup, so a request without the value form field fails without
        // reading the bean; an empty string is not null and passes.
        if (value == null) {
            throw new IllegalParameterException("The 'value' field was null", "value");
        }

        // Access the property.  No error handling necessary.
        TreeProperty property = (TreeProperty) acquireProperty(sCategoryName, sPropertyName);

        // Access the set of attributes
        AttributesMap attributes = property.getAttributes();

        // Verify the attribute exists
        if (!attributes.containsKey(sAttributeName)) {
            // Only existing keys pass; an absent name throws here before put, so this endpoint
            // never adds a key to the map.
            throw new NotFoundException(
                    MessageFormat.format(
                            "The property attribute \"{0}\" does not exist for property \"{1}\" of \"{2}\"",
                            sAttributeName,
                            sPropertyName,
                            sCategoryName
                    ),
                    sAttributeName
            );
        }

        // Easy.  Just set the string value back
        attributes.put(sAttributeName, value);

        // And applicate our updates to the config object
        this.updater.update(this.bean);
        // The response reads the value back from the map after the updater ran and wraps it in a
        // FieldContainer, rather than echoing the form field.
        return Response.ok(FieldContainer.of(attributes.get(sAttributeName))).build();
    }

}
