/*
 * Serves the /resources REST endpoints for listing, creating and testing resource connections and
 * for reading type and URL-parameter metadata, and hands every server call to the injected
 * MountPointsConnection. Request bodies arrive as Resource beans and are checked through the
 * injected Validators. createMountPoint then builds an IFMESharedResource, and the bean's
 * properties are copied onto that object's accessor. create stores the result with addMountPoint,
 * while both test endpoints only pass the unsaved object to testSharedResource. Requests for a
 * single connection go to a MountPointResource sub-resource, and the static merge helper builds
 * the test object for an existing connection from the stored one plus the body's overrides.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.FileUrlParameterInfo;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.FileUrlParameterInfoList;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.ResourcePaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.ResourceTypeInfoPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.examples.MountsExampler;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TestStatus;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "/resources", description = "Resource Manager", position = 11)
@Path("/resources")
@Produces({"application/json"})
@Consumes({"application/json"})
public class RootMountPointsResource
{
	// Injected connection used by every endpoint; the static merge helper receives it as a
	// parameter instead of reading this field.
	@Context
    private MountPointsConnection conn_;
	// Used by get to obtain a MountPointResource whose own injected fields are filled in, rather
	// than constructing one with new.
	@Context
	private ResourceContext context_;
	
    @ApiOperation(
		value="Retrieve resource connections",
    	notes = "Retrieves all resource connections configured on the FME Server instance.",
		response = ResourcePaginationContainer.class
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  The list of resource connections is rendered in the response body.")        
    })
    @GET
    @Path("/connections")
    public Response	list(
    	@ApiParam(
			value="Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified."
		)
		@QueryParam("offset")
		@DefaultValue("-1")
    	int nOffset,
    	@ApiParam(
			value="Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified."
		)
    	@QueryParam("limit")
    	@DefaultValue("-1")
    	int nLimit,    	
    	@ApiParam(
			value="If specified, only resource connections owned by the specified user will be returned."
		)
		@QueryParam("owner")
        String owner
    )
    throws FMEServerException
    {
        // Offset and limit both default to -1 when absent; the same raw values go into the
        // directives and later into ResourcePaginationContainer.create together with the total
        // count.
        Map<String, String> directives = DirectivesBuilder.start().sharedResourceLimit(nOffset, nLimit).build(); 
    	
    	// An empty owner string is treated the same as no owner, so ?owner= with no value lists
    	// every connection.
    	if (owner != null && !owner.isEmpty())
    	{
    		// The page is fetched with the paging directives, but the total is counted with null
    		// directives, so the page and the total come from two separate server calls.
    		return Response.ok(ResourcePaginationContainer.create(
                this.conn_.getMountPointsOwned(owner, directives),
    			this.conn_.getNumMountPointsOwned(owner, null),
                nLimit,
                nOffset
    		)).build();
    	}
    	else
    	{
    		// Same pairing as the owner branch: a paged list plus a count made without the paging
    		// directives.
    		return Response.ok(ResourcePaginationContainer.create(
                this.conn_.getMountPoints(directives),
    			this.conn_.getNumMountPoints(null),
                nLimit,
                nOffset
    		)).build();
    	}
    }

    @ApiOperation(
		value="Create a resource connection",
    	notes = "Creates a resource connection. Use method GET /resources/types to retrieve the valid types of resources and valid properties for each type. Creating FILE resource is not supported.",
		exampleGenerator = MountsExampler.class
    )
    @ApiResponses({
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 409, message = "The resource connection already exists.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 201, message = "Success.  The resource connection was created.  A URI is rendered in the response.")        
    })
    @POST
    @Path("/connections")
    public Response	create(
    	@ApiParam(value="Definition of the new resource connection.", required = true)
    	Resource sInputResource,
    	@Context 
    	Validators vdtor,
    	@Context 
    	URIBuilder uriib
    )
    throws FMEServerException
    {
    	// Validation comes first so an invalid body never reaches createMountPoint; the declared
    	// 422 response covers this failure.
    	vdtor.bean(sInputResource).assertValid();

    	// Only builds the resource object; nothing is stored until addMountPoint below. The type
    	// enum is translated to the server's type string, and Boolean.parseBoolean turns null or
    	// any value other than "true" (in any case) into false for the migratable flag.
    	IFMESharedResource newResource = this.conn_.createMountPoint(
    		ResourceConstants.translateResourceTypeToString(sInputResource.getType()),
    		sInputResource.getName(),
    		sInputResource.getDisplayName(),
    		sInputResource.getDescription(),
    		Boolean.parseBoolean(sInputResource.getIsMigratable())
    	);
    	
    	// Properties are copied before addMountPoint so the object handed to the server already
    	// holds them.
    	sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());
    	this.conn_.addMountPoint(newResource);
    	
    	// The Location header is the builder's created URI with the new connection's name appended
    	// as a path segment through PathObj, for example a connection named MyConn appends MyConn.
    	return Response.created(uriib.created().suffix(PathObj.of(newResource.getName()).toString()).build()).build();
    }
    
    @ApiOperation(
		value="Retrieve properties of all resource types",
        notes = "Retrieves properties of all resource types. This information is useful when creating or modifying resources.",
		response = ResourceTypeInfoPaginationContainer.class
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  Properties of all resource types are rendered in the response body.")        
    })
    @GET
    @Path("/types")
    public Response getTypes()
   	throws FMEServerException
    {
        // Returns every type the server reports, wrapped in the pagination container without any
        // offset or limit.
        return Response.ok(ResourceTypeInfoPaginationContainer.create(
        	this.conn_.getSharedResourceTypes()
        )).build();
    }
    
    @ApiOperation(
		value="Retrieve parameters for generating file download URL",
        notes = "Retrieve parameters for generating file download URL. Resource types that are not listed in the response body do not support generating a file download URL.",
		response = FileUrlParameterInfo.class,
		responseContainer = "List"
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  Parameters for generating a file download URL are rendered in the response body.")        
    })
    @GET
    @Path("/directdownloadurlparameters")
    public Response getDownloadLinkParameters()
    	throws FMEServerException
    {
    	// Types missing from the server's list get no entry here; entries keep the order in which
    	// the server returned them.
    	return Response.ok(
    		FileUrlParameterInfoList.createFileUrlParameterInfoList(this.conn_.getDownloadUrlParameterInfoList())
    	).build();
    }
    
    @ApiOperation(
		value="Retrieve parameters for generating file upload URL",
        notes = "Retrieve parameters for generating file upload URL. Resource types that are not listed in the response body do not support generating a file upload URL.",
		response = FileUrlParameterInfo.class,
		responseContainer = "List"
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  Parameters for generating a file upload URL are rendered in the response body.")        
    })
    @GET
    @Path("/directuploadurlparameters")
    public Response getUploadLinkParameters()
    	throws FMEServerException
    {
    	// Mirrors the download variant but reads the upload parameter list.
    	return Response.ok(
    		FileUrlParameterInfoList.createFileUrlParameterInfoList(this.conn_.getUploadUrlParameterInfoList())
    	).build();
    }
    
    @ApiOperation(
   		value="Test new resource connection definition",
        notes = "Performs a test on a resource connection definition to see if the definition is valid.",
   		response = TestStatus.class,
        exampleGenerator = MountsExampler.class
    )
    @ApiResponses({
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")        
    })
    @POST
    @Path("/test/connections")
    public Response test(
        @ApiParam(value="Definition of the resource connection.", required = true)
    	Resource sInputResource,
    	@Context 
    	Validators vdtor
    )
      throws FMEServerException
    {
    	// Same validation and object construction as create, but the object never reaches
    	// addMountPoint, so testing a definition stores nothing.
    	vdtor.bean(sInputResource).assertValid();

    	IFMESharedResource newResource = this.conn_.createMountPoint(
    		ResourceConstants.translateResourceTypeToString(sInputResource.getType()),
    		sInputResource.getName(),
    		sInputResource.getDisplayName(),
    		sInputResource.getDescription(),
    		Boolean.parseBoolean(sInputResource.getIsMigratable())
    	);
    	
    	sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());
    	
    	// The outcome of testSharedResource is wrapped in TestStatus and sent with 200, so a
    	// failed connection test shows up in the body rather than as an HTTP error, unless the
    	// call throws.
    	TestStatus status = TestStatus.create(this.conn_.testSharedResource(newResource));
    	
        return Response.ok(status).build();
    }

    @ApiOperation(
   		value="Test a resource connection",
        notes = "Performs a test on an existing resource connection with different settings to see if the resulting connection is valid. The settings provided in the request body will override the settings in the existing resource connection. Note that not all fields in the request body resource connection definition are required; only supply the fields to override.  If the resource connection type changed, then the properties of the existing resource connection will be replaced with the properties in the request body resource connection definition.  Otherwise if the resource connection type remains the same, then the properties of the existing resource connection will be merged and overridden with the properties in the request body resource connection definition.",
   		response = TestStatus.class,
   		exampleGenerator = MountsExampler.class
    )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The resource connection does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")        
    })
    @POST
    @Path("/test/connections/{resource}")
    public Response testOverride(
        @ApiParam(
    		value="Name of a resource connection.  Can contain only alphanumeric characters."
		)
    	@PathParam("resource")
        String sName,
        @ApiParam(
            value="Resource connection definition of fields to override in the existing resource connection. Not all fields are required, only supply the fields to override.",
            required = true
        )
    	Resource sInputResource,
    	@Context Validators vdtor
    )
    	throws FMEServerException
    {
        // The stored connection supplies the name, type, basic settings and properties that the
        // body then overrides.
        MountPoint mp = MountPoint.create(this.conn_.getMountPoint(sName));
        
        // The name may be left out of the body; when it is supplied it must equal the stored name,
        // because the merged object always takes the stored name and a rename cannot be tested
        // here.
        if (sInputResource.getName() != null)
        {
        	vdtor
        		.same("name", mp.getName(), sInputResource.getName())
        		.required("name", sInputResource.getName())
        		.assertValid();
        }
        
        IFMESharedResource newResource = mergeInputResourceWithOriginal(sInputResource, mp, this.conn_);
        
    	// The merged object is tested without being stored, so the existing connection stays
    	// unchanged.
    	TestStatus status = TestStatus.create(this.conn_.testSharedResource(newResource));
    	
        return Response.ok(status).build();
    }
    
	@ApiOperation(
            value = "Resource connection",
            response = MountPointResource.class,
            exampleGenerator = MountsExampler.class
        )
        @ApiResponses({
            @ApiResponse(code = 404, message = "The requested resource connection does not exist.", response = ResourceCentricResponseNode.class)        
        })
        @Path("/connections/{resource}")
        public MountPointResource  get(
        	@ApiParam("Name of a resource connection.  Can contain only alphanumeric characters.")
        	@PathParam("resource")
        	String sName
        )
        {
    		// Taking the instance from ResourceContext lets Jersey inject its @Context fields, and
    		// name_ is set afterwards on that instance. With no HTTP method annotation this method
    		// is a sub-resource locator, so Jersey dispatches the rest of the request to the
    		// returned object.
    		MountPointResource resource = this.context_.getResource(MountPointResource.class);
    		resource.name_ = sName;
            return resource;
        }
	
	// Builds the unsaved IFMESharedResource for testOverride from the stored connection and a
	// partial body. replaceProps is computed before mergeBasicSettingsFrom runs, so it reflects
	// the type exactly as the caller sent it: no type, or a type whose string matches the stored
	// one ignoring case, gives false, and a different type gives true. The stored name is always
	// used, whatever the body holds.
	static IFMESharedResource mergeInputResourceWithOriginal(Resource inputResource, MountPoint mp, MountPointsConnection conn)
    {
        // Existing properties are only carried over when the resource type is unchanged
        boolean replaceProps = 
        	    (inputResource.getType() != null) && 
        	    !(ResourceConstants.translateResourceTypeToString(inputResource.getType()).equalsIgnoreCase(mp.getType()));
        
        // Runs before createMountPoint reads the type, display name, description and migratable
        // flag from the input bean, so the values merged in from the stored resource are the ones
        // used there.
        inputResource.mergeBasicSettingsFrom(mp.original);
        
        IFMESharedResource newResource = conn.createMountPoint(
    		ResourceConstants.translateResourceTypeToString(inputResource.getType()),
    		mp.getName(),
    		inputResource.getDisplayName(),
    		inputResource.getDescription(),
    		Boolean.parseBoolean(inputResource.getIsMigratable())
        );
        
        // Example: the body has no type, or its type matches the stored one, so replaceProps is
        // false and the stored KEYWORDS properties are copied onto the new object first.
        if (!replaceProps)
        {
        	IFMEPropertyAccessor newPropAcc = newResource.getPropertyAccessor();
        	
        	for (IFMEProperty prop : mp.original.getPropertyAccessor().getAllPropertyObjects("KEYWORDS"))
        	{
        		// Only the KEYWORDS category is carried over from the stored connection.
        		newPropAcc.setProperty("KEYWORDS", prop.getName(), prop.getValue());
        	}
        }
        
        // Copied last so body properties overwrite any carried-over property of the same name;
        // when the type changed, no stored property was copied, so only the body's properties are
        // added here.
        inputResource.copyPropertiesTo(newResource.getPropertyAccessor());
        
        return newResource;
    }
}
