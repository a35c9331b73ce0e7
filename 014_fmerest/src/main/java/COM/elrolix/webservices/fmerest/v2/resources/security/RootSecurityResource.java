/*
 * Root of the /security tree. Each locator returns an accounts, roles or categories resource
 * obtained from the resource context, so its injected fields, such as the connection, are filled
 * before the request continues into that class.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * Annotated root resource class that vends certain relations (resources)
 * for security-related FME Server objects.   All dispatches to that resource
 * will have been made by the container.
 */
@Path("/security")
@Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Api(value = "/security",
description = "FME Server Security")
public class RootSecurityResource {
    
    // Supplies subresource instances with their @Context fields injected; creating them with new
    // would leave those fields null.
    @Context private ResourceContext context;
    
    @ApiOperation(value = "Account Management",
                  response = AccountsResource.class)
    @Path("/accounts") 
    public AccountsResource accounts()
    {
        return context.getResource(AccountsResource.class);
    }
    
    
    @ApiOperation(value = "Role Management",
                  response = RolesResource.class)
    @Path("/roles") 
    public RolesResource roles()
    {
        // /security/roles continues into RolesResource, which in turn locates RoleResource and
        // then RoleAccountsResource.
        return context.getResource(RolesResource.class);
    }
    
    @ApiOperation(value = "Security Categories",
                  response = CategoriesResource.class)
    @Path("/categories") 
    public CategoriesResource categories()
    {
        return context.getResource(CategoriesResource.class);
    }
}
