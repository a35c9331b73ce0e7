/*
 * Routes requests under /tempstore/ttl to TTLTempStoreResource, which performs the uploads.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tempstore;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Api(value = "/tempstore", description = "Temporary Storage Manager", position = 99)
@Path("/tempstore")
public class RootTempStoreResource
{
  @Context
  private ResourceContext context;

  @ApiOperation(value = "Time-to-Live", response = TTLTempStoreResource.class)
  @Path("/ttl")
  public TTLTempStoreResource ttl()
  {
    return ((TTLTempStoreResource)context.getResource(TTLTempStoreResource.class));
  }
}
