/*
 * Serves a PropertyAccessor bean over HTTP GET as JSON or XML, with paths relative to wherever an
 * instance is mounted, since the class has no @Path of its own. The root path returns the bean
 * itself, a flat collection of every property with its category. /categories returns a
 * CategoriesList read from the bean's underlying accessor, and deeper paths narrow to one
 * category, one property, its attributes and one attribute. Every method reads the single bean
 * handed to the constructor. Lookups that come back null become NotFoundException, either inline
 * or through acquireProperty, which the property and attribute endpoints share.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor;

import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.CategoriesList;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.CategoryProperty;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.IComprehensiveProperty;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.TreeProperty;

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

/**
 * Base class for REST resources that offers access to a {@link PropertyAccessor} object and its underlying categories.
 */
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Api(value = "", description = "Property accessor resource")
public class PropertyAccessorResource {
	// Shared by every endpoint and visible to subclasses; it must not be null, because categories
	// and every lookup dereference it.
	protected final PropertyAccessor bean;
	
	public PropertyAccessorResource (PropertyAccessor bean) {
		this.bean = bean;
	}
	
	@ApiOperation (
			value = "Retrieve all properties",
			response = CategoryProperty.class, responseContainer = "List", audience = Audience.advanced,
			notes = "Retrieves a flattened list of all properties regardless of category.  "
				  + "Each item contains the property name and category name")
	@ApiResponses (value = {
			@ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class),
			@ApiResponse (code = 200, message = "Success.  The list of properties is rendered in the response body.")
	})
	@GET
	public Response list () {
		// The bean is itself a collection of CategoryProperty items, so it is rendered as the list
		// directly; those items were copied when the bean was built, so properties added later to
		// the underlying accessor do not appear here.
		return Response.ok(bean).build();
	}
	
	@ApiOperation (
			value = "Retrieve all property categories",
			response = Category.class, responseContainer = "List",
			audience = Audience.advanced,
			notes = "Retrieves a list of all the categories that have properties assigned to them")
	@ApiResponses (value = {
			@ApiResponse(code = 404, message = "The owning item of these properties does not exist.", response = BaseResponseNode.class),
			@ApiResponse (code = 200, message = "Success.  The list of categories is rendered in the response body.")
	})
	@GET
	@Path ("/categories")
	public Response categories () {
		// Categories are read from the underlying accessor on each request, not from the bean's
		// copied items; CategoriesList.create returns null only when that accessor is null.
		return Response.ok (CategoriesList.create(bean.original)).build();
	}
	
	public static enum Structure {
		list, map
	}
	
	@ApiOperation (
			value = "Retrieve the properties of a category",
			response = TreeProperty.class, responseContainer = "List",
			audience = Audience.advanced,
			notes = "Retrieves properties that belong to a category.")
	@ApiResponses (value = {
			@ApiResponse(code = 404, message = "The category does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class),
			@ApiResponse (code = 200, message = "Success.  The list of properties is rendered in the response body.")
	})
	@GET
	@Path ("/categories/{category}")
	public Response categoryList (
			@ApiParam (value = "Category from which to retrieve properties.") @PathParam ("category") String sCategoryName
	) {
		// propertyList compares the path segment to each category name with equals, so matching is
		// exact and case-sensitive: with only a category "Alpha", a request for "alpha" gets null
		// here and a 404 below.
		Collection<TreeProperty> object = bean.propertyList(sCategoryName);
		// Null is the only signal for a missing category, so a category that exists but has no
		// properties still gets a 200 unless the accessor returns null for its property list.
		if (object != null)
			return Response.ok(object).build();
		else
			throw new NotFoundException (
					MessageFormat.format("The category \"{0}\" does not exist",
										 sCategoryName), sCategoryName);
	}
	
	@ApiOperation (
			value = "Retrieve a property",
			response = IComprehensiveProperty.class, audience = Audience.advanced,
			notes = "Given a category name and a property name, retrieves the associated property object")
	@ApiResponses (value = {
			@ApiResponse (code = 404, message = "The specified category and/or property does not exist, or the owning item of these properties does not exist.", response = BaseResponseNode.class),
			@ApiResponse (code = 200, message = "Success.  The property is rendered in the response body.")
	})
	@GET
	@Path ("/categories/{category}/{property}")
	public Response property (
			@ApiParam (value = "The category from which to retrieve the property.") @PathParam ("category") String sCategoryName,
			@ApiParam (value = "Name of the property to retrieve.") @PathParam ("property") String sPropertyName
	) {
		// acquireProperty throws before Response.ok runs, so a missing category or property never
		// produces a 200 with an empty body.
		return Response.ok(acquireProperty(sCategoryName, sPropertyName)).build();
	}
	
	@ApiOperation (
			value = "Retrieve the attributes of a property",
			response = String.class, responseContainer = "Map",
			audience = Audience.advanced,
			notes = "Retrieves all of the attributes for a property in the specified category.")
	@ApiResponses (value = {
			@ApiResponse (code = 404, message = "The specified category and/or property does not exist, or the owning item of the properties does not exist.", response = BaseResponseNode.class),
			@ApiResponse (code = 200, message = "Success.  The list of attributes is rendered in the response body.")
	})
	@GET
	@Path ("/categories/{category}/{property}/attributes")
	public Response attributes (
			@ApiParam (value = "Category from which to retrieve the property.") @PathParam ("category") String sCategoryName,
			@ApiParam (value = "Name of the property from which to retrieve attributes.") @PathParam ("property") String sPropertyName
	) {
		// The result is a TreeProperty around a non-null FME property, so getAttributes below
		// always yields a map, never null.
		IComprehensiveProperty property = acquireProperty(sCategoryName, sPropertyName);
		
		// The map is a live view over the property's attributes and is rendered as the full
		// name-to-value map.
		return Response.ok(property.getAttributes()).build();
	}
	
	@ApiOperation (
			value = "Retrieve an attribute of a property",
			response = FieldContainer.class, audience = Audience.advanced,
			notes = "Given a category, property name, and name of an attribute, retrieves the associated attribute's value.")
	@ApiResponses (value = {
			@ApiResponse (code = 404, message = "The property name, category, and/or attribute does not exist, or the owning item of the property does not exist.", response = BaseResponseNode.class),
			@ApiResponse (code = 200, message = "Success.  The property attribute is rendered in the response.")
	})
	@GET
	@Path ("/categories/{category}/{property}/attributes/{attribute}")
	public Response attribute (
			@ApiParam (value = "Category from which to retrieve the property.") @PathParam ("category") String sCategoryName,
			@ApiParam (value = "Property from which to retrieve the attribute.") @PathParam ("property") String sPropertyName,
			@ApiParam (value = "Name of the attribute to retrieve.") @PathParam ("attribute") String sAttributeName
	) {
		// Category and property are resolved first, so a missing property is reported as such
		// rather than as a missing attribute.
		IComprehensiveProperty property = acquireProperty(sCategoryName, sPropertyName);
		AttributesMap attributes = property.getAttributes();
		
		// Presence is decided by the attribute name list, not by whether get returns a non-null
		// value; a found value is wrapped in FieldContainer rather than sent as a bare string.
		if (attributes.containsKey(sAttributeName))
			return Response.ok(FieldContainer.of(attributes.get(sAttributeName))).build();
		else
			throw new NotFoundException (
					MessageFormat.format("The attribute \"{0}\" does not exist for property \"{1}\" of \"{2}\"",
										 sAttributeName, sPropertyName, sCategoryName), sAttributeName
			);
	}
	
	/**
	 * Looks up a specific property and wraps it as a {@link IComprehensiveProperty}.
	 * 
	 * @param sCategoryName Category in which the property is found
	 * @param sPropertyName Name by which the property is known
	 * 
	 * @return Comprehensive property object.
	 * @throws NotFoundException if the property does not exist.
	 */
	protected IComprehensiveProperty acquireProperty (String sCategoryName, String sPropertyName) {
		// lookup wraps the accessor's result with TreeProperty.create, which turns a missing
		// property into null; for category "db" and property "host" that null yields the message:
		// The property "host" of "db" does not exist.
		IComprehensiveProperty property = bean.lookup(sCategoryName, sPropertyName);
		if (property != null)
			return property;
		else
			throw new NotFoundException (
					MessageFormat.format("The property \"{0}\" of \"{1}\" does not exist",
										 sPropertyName, sCategoryName), sPropertyName
			);
	}
}
