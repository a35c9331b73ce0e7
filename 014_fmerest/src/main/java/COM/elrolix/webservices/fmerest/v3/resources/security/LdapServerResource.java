/*
 * Serves the REST operations for one LDAP server, identified by name_. Every handler looks the
 * server up through the injected CoreConnection by that name, then reads it, edits it,
 * synchronizes it, lists or fetches its users and roles, or imports them as FME Server accounts
 * and roles. The PUT handler merges the request into the fetched server and writes the whole
 * object back with updateLdapServer. The two import handlers check their form fields with the
 * injected SecurityValidators before calling the connection. Swagger annotations describe the
 * status codes and response bodies for each operation.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer.Property;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserRole;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractMultiStatusOperationNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.LdapRole;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.LdapServer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.LdapUser;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value="", description = "Individual Account Management")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class LdapServerResource
{
	
	/**
	 * Name of the LDAP server that every handler passes to conn_. It is package-visible and never
	 * assigned in this class, so its value comes from whoever creates this resource.
	 */
	String name_;
	@Context private ResourceContext context_;
	@Context private CoreConnection conn_;
	
	@ApiOperation(value = "Retrieve LDAP server details", 
				  notes = "Retrieves information about an LDAP server.",
				  response = LdapServer.class 
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
			  			 message = "The LDAP server does not exist.",
						 response = BaseResponseNode.class), 
			@ApiResponse(code = 200, 
			   		     message = "Success.  The LDAP server is " +
								    "rendered in the response body.")
		}
	)
	@GET
	public Response get() throws FMEServerException
	{
		IFMELdapServer server = conn_.getLdapServer(name_);
		// The API server object is converted into the LdapServer bean, which becomes the JSON body
		// of a 200 response.
		return Response.ok(LdapServer.create(server)).build();
	}

        @ApiOperation(value = "Update an LDAP server", 
                      notes = "Update an LDAP server. The settings provided will override the settings in the existing LDAP server. "
                                  + "Note that not all fields are required, only supply the fields to override.  "
                                  + "Settings of existing LDAP server will be merged and overridden with the settings provided in the request."
    )
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
			  	       	 message = "The LDAP server does not exist.",
			  	         response = BaseResponseNode.class), 
			@ApiResponse(code = 204, 
				  	     message = "Success.  The LDAP server was replaced.")
		}
	)
        @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@PUT
	public Response put(
		@ApiParam("LDAP server host.")
		@FormParam("host")
		String host,
		
		@ApiParam("LDAP server port.")
		@FormParam("port")
		Integer port,
		
		@ApiParam("Encryption mode.")
		@FormParam("encryption")
		SecurityConstants.Encryption encryption,
		
		@ApiParam("Authentication mechanism.")
		@FormParam("authentication")
		SecurityConstants.Authentication authentication,
		
		@ApiParam("Distinguished name of service account used for searches.")
		@FormParam("searchUser")
		String searchUser,
		
		@ApiParam("Password of service account used for searches.")
		@FormParam("searchUserPassword")
		String searchUserPassword,
                
                @ApiParam("Distinguished name of subtree used for searches.")
                @FormParam("searchBases")
                List<String> searchBases,
                
                @ApiParam("Specifies whether synchronizing LDAP users and groups is enabled or not.")
                @FormParam("enableSynchronization")
                Boolean enableSync,
                
                @ApiParam("If enableSynchronization is true, this interval specifies how often to synchronize LDAP users and groups, in seconds.")
                @FormParam("synchronizationInterval")
                Integer syncInterval,
                
        @ApiParam("SASL authentication mechanism. Required when 'authentication' is set to SASL or SSO.")
        @FormParam("saslMechanism")
                String saslMechanism,
                
        @ApiParam("Host address of the Key Distribution Center (KDC). "
                    + "Required when 'authentication' is set to SASL or SSO, and 'saslMechanism' is set to 'GSSAPI'. "
                    + "When omitted, the 'host' attribute is used.")
        @FormParam("kdcAddress")
                String kdcAddress,
                
        @ApiParam("Authentication realm name. "
                      + "Required when 'authentication' is set to SASL or SSO, and 'saslMechanism' is set to 'GSSAPI'. "
                      + "When omitted, the capitalized version of the domain name in the 'host' attribute is used.")
        @FormParam("realm")
                String realm,
                
        @ApiParam("Attribute containing the login name of the LDAP user. "
                    + "For Active Directory servers this field is optional; when omitted, 'sAMAccountName' is used.")
		@FormParam("nameAttribute")
                String nameAttribute,
                
        @ApiParam("Attribute containing the full name of the LDAP user. "
                    + "For Active Directory servers this field is optional; when omitted, 'displayName' is used.")
		@FormParam("fullNameAttribute")
                String fullNameAttribute,
                
        @ApiParam("Attribute containing the email address of the LDAP user. "
                    + "For Active Directory servers this field is optional; when omitted, 'mail' is used.")
		@FormParam("emailAttribute")
                String emailAttribute,
                
        @ApiParam("Attribute containing the name of the LDAP group. "
                    + "For Active Directory servers this field is optional; when omitted, 'sAMAccountName' is used.")
		@FormParam("groupAttribute")
                String groupAttribute,
                
        @ApiParam("Kerberos authentication ID of service account used for single sign-on authentication. "
                    + "Required when 'authentication' is set to SSO.")
		@FormParam("ssoUsername")
                String ssoUsername,
                
        @ApiParam("Password of service account used for single sign-on authentication. "
                    + "Required when 'authentication' is set to SSO.")
		@FormParam("ssoPassword")
                String ssoPassword,
                
        @ApiParam("Additional LDAP servers used for maintaining high availability. "
                    + "The syntax used is a comma-separated list of hosts and ports (e.g., alt-host:389,alt-host2:389).")
		@FormParam("redundantServers")
                String redundantServers)
	
		throws FMEServerException
	{
		// Merge semantics: the server is fetched first, and each form field sent as null leaves
		// the matching setting unchanged. Only the fields that were actually supplied are applied
		// below.
		IFMELdapServer server = conn_.getLdapServer(name_);
		
		if (host != null)
			server.setHost(host);
		if (port != null)
			server.setPort(port);
		if (searchUser != null)
			server.setSearchUser(searchUser);
		if (searchUserPassword != null)
			server.setSearchPassword(searchUserPassword);
		// The REST enum values for encryption and authentication are mapped to the server API's
		// own values through SecurityConstants before they are set.
		if (encryption != null)
			server.setEncryption(SecurityConstants.translateEncryption(encryption));
		if (authentication != null)
			server.setAuthentication(SecurityConstants.translateAuthentication(authentication));
                // A non-null list replaces the existing search bases instead of adding to them,
                // because the old bases are cleared first. A list with zero entries therefore
                // leaves the server with no search bases.
                if (searchBases != null) {
                    server.clearSearchBases();
                    for (String searchBase : searchBases) {
                        server.addSearchBase(searchBase);
                    }
                }
                // The interval is applied only when enableSynchronization is sent and is true. For
                // example, enableSynchronization=false with synchronizationInterval=600 disables
                // sync and leaves the stored interval untouched. An interval sent without
                // enableSynchronization is ignored.
                if (enableSync != null) {
                    server.setIsScheduledSyncEnabled(enableSync);
                    if (enableSync && syncInterval != null)
                        server.setScheduledSyncIntervalInSeconds(syncInterval);
                }
                // The remaining settings are generic string properties that go through
                // updateProperty. Each one can be kept, cleared or set, as described on that
                // helper.
                updateProperty(server, Property.SaslMechanism, saslMechanism);
                updateProperty(server, Property.KdcAddress, kdcAddress);
                updateProperty(server, Property.Realm, realm);
                updateProperty(server, Property.NameAttribute, nameAttribute);
                updateProperty(server, Property.FullNameAttribute, fullNameAttribute);
                updateProperty(server, Property.EmailAttribute, emailAttribute);
                updateProperty(server, Property.GroupAttribute, groupAttribute);
                updateProperty(server, Property.SsoUsername, ssoUsername);
                updateProperty(server, Property.SsoPassword, ssoPassword);
                updateProperty(server, Property.RedundantServers, redundantServers);
		
				// The setters above only change the fetched object. This call hands that object
				// back to the connection to be stored, and it runs after all the edits so a single
				// update carries every change.
				conn_.updateLdapServer(server);

		return Response.noContent().build();
	}
        
    /**
     * Three-way handling of an optional string property: null leaves the property unchanged, an
     * empty string removes it, and any other value is stored. For example, realm="" calls
     * removeProperty(Realm), while realm="CORP.LOCAL" calls addProperty(Realm, "CORP.LOCAL").
     */
    private static void updateProperty(IFMELdapServer server, Property property, String value)
    {
            if (value == null)
                    return;
            if (value.isEmpty())
                    server.removeProperty(property);
            else
                    server.addProperty(property, value);
    }
	
	@ApiOperation(value = "Remove an LDAP server",
				  notes = "Removes an LDAP server."
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
				  	     message = "The LDAP server does not exist.",
				  	     response = BaseResponseNode.class), 
			@ApiResponse(code = 204, 
						 message = "Success.  The LDAP server was removed.")
		}
	)
	@DELETE
	public Response remove() throws FMEServerException
	{
		// A false result from removeLdapServer means nothing was removed. That case becomes a
		// NotFoundException whose message includes the server name and which also receives the
		// name as its second argument.
		if(!conn_.removeLdapServer(name_))
		{
			throw new NotFoundException(MessageFormat.format(
				"The LDAP server \"{0}\" does not exist", name_), name_);
		}
		return Response.noContent().build();
	}
	
	@ApiOperation(value = "Synchronize with an LDAP server",
		      notes = "Synchronize with an LDAP server."
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
					 	 message = "The LDAP server does not exist.",
					 	 response = BaseResponseNode.class), 
			@ApiResponse(code = 204, 
					 	 message = "Success.  The LDAP server is synchronized and up to date.")
		}
	)
	@POST
	@Path("/synchronize")
	public Response sync() throws FMEServerException
	{
		IFMELdapServer server = conn_.getLdapServer(name_);
		// Synchronization runs on the fetched server object, and the 204 response is built only
		// after synchronize returns. Any FMEServerException it throws propagates out of the
		// handler.
		server.synchronize();
		return Response.noContent().build();
	}
	
	@ApiOperation(value = "Retrieve all LDAP roles",
				  notes = "Retrieve all LDAP roles.",
				  response = LdapRole.class,
				  responseContainer = "List"
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
			  	         message = "The LDAP server does not exist.",
			  	         response = BaseResponseNode.class), 
			@ApiResponse(code = 200, 
				   		 message = "Success.  The list of LDAP roles is " +
				   				   "rendered in the response body.")
		}
	)
	@GET
	@Path("/roles")
	public Response roles(
			
		@ApiParam("Filter to retrieve LDAP roles.")
		@QueryParam("filter")
		String filter,
		
		@ApiParam("Limit number of items returned.")
		@DefaultValue("-1")
		@QueryParam("limit")
		int limit)
		
		throws FMEServerException
	{
		IFMELdapServer server = conn_.getLdapServer(name_);
		// filter and limit are passed through unchanged. When the query omits limit, the
		// @DefaultValue makes it -1, and how -1 is treated is decided by getUserRoles.
		List<IFMELdapUserRole> roles = server.getUserRoles(filter, limit);
		
		// Each API role is wrapped in an LdapRole bean. The list keeps the order getUserRoles
		// returned, and an empty result produces an empty collection in the body.
		Collection<LdapRole> response = new ArrayList<LdapRole>();
		for (IFMELdapUserRole role : roles)
			response.add(LdapRole.create(role));
		
		return Response.ok(response).build();
	}
	
	@ApiOperation(value = "Retrieve a LDAP role",
				  notes = "Retrieve a LDAP role.",
				  response = LdapRole.class
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
			  	         message = "The LDAP server or LDAP role does not exist.",
			  	         response = BaseResponseNode.class), 
			@ApiResponse(code = 200, 
				         message = "Success.  The LDAP role is rendered in the response body.")
		}
	)
	@GET
	@Path("/role")
	public Response role(
			
		@ApiParam("Distinguished name of the LDAP user role.")
		@QueryParam("distinguishedName")
		String dn)
		
		throws FMEServerException
	{
		IFMELdapServer server = conn_.getLdapServer(name_);
		// The distinguished name is used as given, with no validation step here, unlike the import
		// handlers.
		IFMELdapUserRole role = server.getUserRole(dn);
		
		return Response.ok(LdapRole.create(role)).build();
	}
	
	@ApiOperation(value = "Retrieve all LDAP users",
				  notes = "Retrieve all LDAP users",
				  response = LdapUser.class,
				  responseContainer = "List"
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
				  		 message = "The LDAP server does not exist.",
				  		 response = BaseResponseNode.class), 
			@ApiResponse(code = 200, 
				   		 message = "Success.  The list of LDAP users is " +
				   				   "rendered in the response body.")
		}
	)
	@GET
	@Path("/users")
	public Response users(
			
		@ApiParam("Filter to retrieve LDAP users.")
		@QueryParam("filter")
		String filter,
		
		@ApiParam("Limit number of items returned.")
		@DefaultValue("-1")
		@QueryParam("limit")
		int limit)
		
		throws FMEServerException
	{
		IFMELdapServer server = conn_.getLdapServer(name_);
		// Works like roles(): filter and limit, which defaults to -1, go straight to
		// getUserAccounts.
		List<IFMELdapUserAccount> users = server.getUserAccounts(filter, limit);

		Collection<LdapUser> response = new ArrayList<LdapUser>();
		// Each account is converted to an LdapUser bean, keeping the order of the returned list.
		for (IFMELdapUserAccount user : users)
			response.add(LdapUser.create(user));
		
		return Response.ok(response).build();
	}
	
	@ApiOperation(value = "Retrieve an LDAP user",
				  notes = "Retrieve an LDAP user",
				  response = LdapUser.class
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, 
			  		 message = "The LDAP server or LDAP user does not exist.",
			  		 response = BaseResponseNode.class), 
			@ApiResponse(code = 200, 
				  		 message = "Success.  The LDAP user is rendered in the response body.")
		}
	)
	@GET
	@Path("/user")
	public Response user(
			
		@ApiParam("Distinguished name of the LDAP user.")
		@QueryParam("distinguishedName")
		String dn)
		
		throws FMEServerException
	{
		IFMELdapServer server = conn_.getLdapServer(name_);
		// The dn query value is passed through unchecked, and the result is rendered as an
		// LdapUser bean.
		IFMELdapUserAccount user = server.getUserAccount(dn);
		
		return Response.ok(LdapUser.create(user)).build();
	}
	
	@ApiOperation(value = "Import an LDAP user",
				  notes = "Import an LDAP user."
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 409, 
				  		 message = "The specified LDAP user is already imported, " +
				  				   "or the specified FME Server account already exists.",
				  		 response = ResourceCentricResponseNode.class), 
			@ApiResponse(code = 204, 
				  		 message = "Success.  The LDAP user was imported.")
		}
	)	
	@POST
        @Path("/importuser")
        @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
        public Response importUser(
                @ApiParam(value = "Distinguished name of the LDAP user.", required = true)
                @FormParam("distinguishedName") 
        String dn,
        
        @ApiParam(value = "Name of the FME Server account.", required = true)
        @FormParam("userName")
        String userName,
        
        @Context SecurityValidators vdtor)
		throws FMEServerException
	{	  
        // The checks are chained on the injected validator, and assertValid ends the chain. The
        // import below runs only after assertValid returns, so a failed check stops the request
        // before the connection is touched.
        vdtor.required("distinguishedName", dn)
               .isNotEmpty("userName", userName)
               .assertValid();
        
		// Arguments are the new FME Server account name, this LDAP server's name and the user's
		// distinguished name, in that order.
		conn_.importUserAccount(userName, name_, dn);
		return Response.noContent().build();
	}
	
	@ApiOperation(value = "Import a LDAP role",
				  notes = "Import a LDAP role. All member LDAP user accounts will also be imported.",
				  response = AbstractMultiStatusOperationNode.class,
				  responseContainer = "List"
	)
	@ApiResponses(value =
		{
			@ApiResponse(code = 409, 
					 	 message = "The specified LDAP role is already imported, " +
					 			   "or the specified FME Server role already exists.",
					 	 response = ResourceCentricResponseNode.class), 
			@ApiResponse(code = 204, 
					 	 message = "Success.  The LDAP role and all member LDAP user accounts were imported."),
			@ApiResponse(code = 207, 
					 	 message = "The response body contains information about " +
					 			   "the result of the import operation, " +
					 			   "indicating error status for each LDAP user that was not imported.")
		}
	)	
	@POST
        @Path("/importrole")
        @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
        public Response importRole(
                @ApiParam(value = "Distinguished name of the LDAP role.", required = true)
                @FormParam("distinguishedName") 
        String dn,

        @ApiParam(value = "Name of the FME Server role.", required = true)
        @FormParam("roleName")
        String roleName,
        
        @Context SecurityValidators vdtor)
		throws FMEServerException
	{
        vdtor.required("distinguishedName", dn)
               .isNotEmpty("roleName", roleName)
               .assertValid();

		// importUserRole returns the member accounts it did not import. When that list is empty,
		// the import is reported as 204 with no body.
		List<String> skipped_user_accounts = conn_.importUserRole(roleName, name_, dn);
		if (skipped_user_accounts.isEmpty())
			return Response.noContent().build();
		
		// Otherwise each skipped account becomes a conflict entry with reason "exists". For
		// example, skipped accounts ["alice", "bob"] produce two conflict nodes. The annotations
		// document this multi-status reply as code 207.
		MultiStatus results = new MultiStatus();
		for (String account : skipped_user_accounts)
			results.addConflict(account, AbstractFailedNode.Reason.exists);
		return results.spec().build();
	}
	
}
