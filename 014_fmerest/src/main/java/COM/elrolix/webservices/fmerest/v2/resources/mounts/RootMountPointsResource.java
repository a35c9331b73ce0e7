/*
 * Serves the REST endpoints under /resources for shared resources: listing, creating and testing
 * resource definitions, describing resource types and file URL parameters, and locating one
 * resource by name. Every handler goes through the injected MountPointsConnection and turns server
 * objects into marshalable beans such as ResourceList, Resource and ResourceTypeInfoList before
 * wrapping them in a Response. Create and test both validate the incoming Resource bean, build a
 * server object with createMountPoint and copy the bean's properties onto it; only create then
 * calls addMountPoint. The two path-parameter methods look up the named resource, wrap it in a
 * MountPoint and hand it to a container-obtained sub-resource instance.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceType;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.DetailLevelRequested;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.FileUrlParameterInfo;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.FileUrlParameterInfoList;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.ResourceList;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.ResourceTypeInfo;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.ResourceTypeInfoList;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.examples.MountsExampler;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.TestStatus;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Root access to mount points.
 */
@Api(value = "/resources", description = "Shared Resource Manager")
@Path("/resources")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class RootMountPointsResource
{
  // Injected by the container; every endpoint here reads or writes shared resources through this
  // connection.
  @Context
  private MountPointsConnection conn;

  // Used by the locator methods to get sub-resource instances from the container, so their own
  // injected fields are filled in, rather than constructing them with new.
  @Context
  private ResourceContext context;

  // Answers GET on the bare /resources path with the same response as GET /resources/connections.
  @GET
  public Response oldList() throws FMEServerException
  {
    return list();
  }

  // Lists the shared resources returned by getMountPoints(null), converted in one step by
  // ResourceList.create.
  @ApiOperation(value = "Retrieve all shared resources", notes = "Retrieves all shared resources configured on the FME Server instance.", response = Resource.class, responseContainer = "List")
  @ApiResponses(@com.wordnik.swagger.annotations.ApiResponse(code = 200, message = "Success.  The list of shared resources is rendered in the response body."))
  @GET
  @Path("/connections")
  public Response list() throws FMEServerException
  {
    ResourceList resourceList = ResourceList
        .create(conn.getMountPoints(null));
    // Guards against a null list so the loop cannot throw; a null list still produces a 200
    // response with no entity.
    if (resourceList != null)
    {
      for (Resource res : resourceList)
      {
        // Passwords are cloaked on each bean before the list is rendered.
        res.cloakPasswords();
      }
    }
    return Response.ok(resourceList).build();
  }

  // Creates and adds a new shared resource, answering 201 with a Location URI built from the
  // resource name and the cloaked resource in the body.
  @ApiOperation(value = "Create a new shared resource", notes = "Creates a new shared resource. Please use GET /resources/types method to retrieve the types of resources and valid properties for each type. Creating FILE resource is not supported.", response = Resource.class, exampleGenerator = MountsExampler.class)
  @ApiResponses(value =
      { @com.wordnik.swagger.annotations.ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
          @com.wordnik.swagger.annotations.ApiResponse(code = 409, message = "The shared resource already exists.", response = ResourceCentricResponseNode.class),
          @com.wordnik.swagger.annotations.ApiResponse(code = 201, message = "Success.  The shared resource was created.  A URI and information about the resource is rendered in the response.") })
  @POST
  @Path("/connections")
  @Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
  public Response create(
      @ApiParam(value = "Definition of the new shared resource.", required = true) Resource sInputResource,
      @Context Validators vdtor, @Context URIBuilder uriib,
      @Context DetailLevelRequested detailed) throws FMEServerException
  {
    // Bean validation runs first; an invalid definition throws here, documented as 422, before any
    // call to the connection.
    vdtor.bean(sInputResource).assertValid();
    // A name already in use is rejected with a conflict exception carrying the name and the exists
    // reason, so an existing resource is never overwritten.
    if (conn.mountPointExists(sInputResource.getName()))
      throw new ConflictException(MessageFormat.format(
          "Shared resource {0} already exists", sInputResource.getName()),
          sInputResource.getName(), ResourceCentricResponseNode.Reason.exists);
    // The bean's type is translated to the server's string form; Boolean.parseBoolean turns "true"
    // in any letter case into true and anything else, including null, into false.
    IFMESharedResource newResource = conn.createMountPoint(ResourceConstants
        .translateResourceTypeToString(sInputResource.getType()),
        sInputResource.getName(), sInputResource.getDisplayName(),
        sInputResource.getDescription(), Boolean.parseBoolean(sInputResource
            .getIsMigratable()));
    // Type-specific properties go onto the new object's property accessor before it is added, so
    // the added resource carries them.
    sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());
    // Only here is the built object handed to the connection to add; test builds the same object
    // but never reaches this step.
    conn.addMountPoint(newResource);
    // The response bean is built from the server object rather than echoing the input.
    Resource createdResource = Resource.create(newResource);
    createdResource.cloakPasswords();
    // Raises the requested detail level to high for this response, whatever the client asked for.
    detailed.level = DetailLevel.high;
    // The Location URI is the created URI extended with the string form of PathObj.of(name).
    return Response
        .created(
            uriib.created().suffix(PathObj.of(newResource.getName()).toString())
                .build()).entity(createdResource).build();
  }

  // Returns one ResourceTypeInfo for each type the connection reports, in the order returned, so
  // clients can see the properties each type takes.
  @ApiOperation(value = "Retrieve properties of all shared resource types", notes = "Retrieves properties of all shared resource types. This information is useful when creating or modifying resources.", response = ResourceTypeInfo.class, responseContainer = "List")
  @ApiResponses(@com.wordnik.swagger.annotations.ApiResponse(code = 200, message = "Success.  Properties of all shared resource types are rendered in the response body."))
  @GET
  @Path("/types")
  public Response getTypes() throws FMEServerException
  {
    ResourceTypeInfoList typeInfoList = new ResourceTypeInfoList();
    List<IFMESharedResourceType> types = conn.getSharedResourceTypes();
    for (IFMESharedResourceType type : types)
      typeInfoList.add(ResourceTypeInfo.create(type));
    // An empty type list yields 200 with an empty list, not an error.
    return Response.ok(typeInfoList).build();
  }

  // Wraps each download URL parameter entry from the connection in a FileUrlParameterInfo; a type
  // with no entry is simply absent from the list.
  @ApiOperation(value = "Retrieve parameters for generating file download URL of all shared resource types", notes = "Retrieve parameters for generating file download URL of all shared resource types. Shared resource types that are not listed in the response body do not support generating file download URL.", response = FileUrlParameterInfo.class, responseContainer = "List")
  @ApiResponses(@com.wordnik.swagger.annotations.ApiResponse(code = 200, message = "Success.  Parameters for generating file download URL are rendered in the response body."))
  @GET
  @Path("/directdownloadurlparameters")
  public Response getDownloadLinkParameters() throws FMEServerException
  {
    return Response.ok(
        FileUrlParameterInfoList
            .createFileUrlParameterInfoList(conn
                .getDownloadUrlParameterInfoList())).build();
  }

  // Same as the download variant, but over the connection's upload URL parameter list.
  @ApiOperation(value = "Retrieve parameters for generating file upload URL of all shared resource types", notes = "Retrieve parameters for generating file upload URL of all shared resource types. Shared resource types that are not listed in the response body do not support generating file upload URL.", response = FileUrlParameterInfo.class, responseContainer = "List")
  @ApiResponses(@com.wordnik.swagger.annotations.ApiResponse(code = 200, message = "Success.  Parameters for generating file upload URL are rendered in the response body."))
  @GET
  @Path("/directuploadurlparameters")
  public Response getUploadLinkParameters() throws FMEServerException
  {
    return Response
        .ok(
            FileUrlParameterInfoList.createFileUrlParameterInfoList(conn
                .getUploadUrlParameterInfoList())).build();
  }

  // Checks a definition without adding it: it is validated and built exactly as in create, passed
  // to testSharedResource, and the outcome is returned as a TestStatus with 200.
  @ApiOperation(value = "Test new shared resource definition", notes = "Performs a test on the shared resource definition to see if the definition is valid.", response = TestStatus.class, exampleGenerator = MountsExampler.class)
  @ApiResponses(value =
      { @com.wordnik.swagger.annotations.ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
          @com.wordnik.swagger.annotations.ApiResponse(code = 200, message = "Success. The shared resource test result is rendered in the response body.") })
  @POST
  @Path("/test")
  @Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
  public Response test(
      @ApiParam(value = "Definition of the shared resource.", required = true) Resource sInputResource,
      @Context Validators vdtor) throws FMEServerException
  {
    // Unlike create, there is no existence check, so a definition that reuses an existing name can
    // still be tested.
    vdtor.bean(sInputResource).assertValid();
    IFMESharedResource newResource = conn.createMountPoint(ResourceConstants
        .translateResourceTypeToString(sInputResource.getType()),
        sInputResource.getName(), sInputResource.getDisplayName(),
        sInputResource.getDescription(), Boolean.parseBoolean(sInputResource
            .getIsMigratable()));
    // Properties are copied before testing so the test sees the whole definition, not only the
    // name, type and descriptive fields.
    sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());

    TestStatus status = TestStatus.create(conn
        .testSharedResource(newResource));
    return Response.ok(status).build();
  }

  // Locator for /resources/{name}; names equal to the literal paths connections and types are
  // refused with an unprocessable-entity exception.
  @Path("/{resource}")
  public OldMountPointResource oldGet(@PathParam("resource") String sName)
      throws FMEServerException
  {
    if (sName.equals("connections") || sName.equals("types"))
      throw new UnprocessableEntityException(MessageFormat.format(
          "The shared resource name \"{0}\" is not valid for this URL endpoint.", sName));

    // A name that does not exist falls through to a not-found exception carrying the name.
    if (conn.mountPointExists(sName))
    {
      MountPoint mp = MountPoint.create(conn.getMountPoint(sName));
      // The sub-resource comes from the container so its injected fields are set; mp is then
      // assigned directly on the returned instance.
      OldMountPointResource resource = this.context
          .getResource(OldMountPointResource.class);
      resource.mp = mp;
      return resource;
    }
    throw new NotFoundException(MessageFormat.format(
        "The shared resource \"{0}\" does not exist", sName), sName);
  }

  // Locator for /resources/connections/{name}: same lookup as oldGet but without the reserved-name
  // check, returning a MountPointResource.
  @ApiOperation(value = "Shared resource", response = MountPointResource.class, exampleGenerator = MountsExampler.class)
  @ApiResponses(@com.wordnik.swagger.annotations.ApiResponse(code = 404, message = "The requested shared resource does not exist.", response = ResourceCentricResponseNode.class))
  @Path("/connections/{resource}")
  public MountPointResource get(
      @ApiParam("Name of a shared resource.  Can contain only alphanumeric characters.") @PathParam("resource") String sName)
      throws FMEServerException
  {
    // Existence is checked first, so an unknown name ends in NotFoundException before
    // getMountPoint is ever called.
    if (conn.mountPointExists(sName))
    {
      MountPoint mp = MountPoint.create(conn.getMountPoint(sName));
      MountPointResource resource = this.context
          .getResource(MountPointResource.class);
      resource.mp = mp;
      return resource;
    }
    throw new NotFoundException(MessageFormat.format(
        "The shared resource \"{0}\" does not exist", sName), sName);
  }
}
