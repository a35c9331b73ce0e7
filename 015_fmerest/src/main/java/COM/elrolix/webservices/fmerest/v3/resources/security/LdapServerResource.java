/*
 * Serves REST operations on one named LDAP server: reading its settings, partly updating or
 * removing it, triggering a synchronization, browsing its roles and users, and importing an LDAP
 * user or role as a server account or role. Every operation uses name_ to address the server, so
 * it must be set before any request method is dispatched. Read and update methods fetch the server
 * object from the injected CoreConnection and either convert it into a bean (LdapServer, LdapRole,
 * LdapUser) or change it and write it back. Removal and the two import methods pass name_ straight
 * to the connection instead. The imports first check their required form fields with an injected
 * SecurityValidators, and the role import reports skipped member accounts as a multi-status
 * response.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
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

@Api(
    value = "",
    description = "Individual Account Management"
)
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class LdapServerResource {
    /**
     * Name of the LDAP server this instance acts on; it is passed unchanged to every connection
     * call, and no method checks it for null.
     */
    String name_;

    @Context
    private ResourceContext context_;

    /**
     * Injected per request; every read, write, removal and import goes through this connection.
     */
    @Context
    private CoreConnection conn_;

    /**
     * get() has no not-found branch of its own: it fetches the server by name_ and converts it
     * with LdapServer.create, so any failure comes from the lookup as an FMEServerException.
     */
    @ApiOperation(
        value = "Retrieve LDAP server details",
        notes = "Retrieves information about an LDAP server.",
        response = LdapServer.class
    )
    @ApiResponses(value =
    {
        // Client Error
        @ApiResponse(code = 404, message = "The LDAP server does not exist.",
            response = BaseResponseNode.class),
        // Success
        @ApiResponse(code = 200, message = "Success.  The LDAP server is rendered in the response body.")
    })
    @GET
    public Response get() throws FMEServerException {
        IFMELdapServer server = conn_.getLdapServer(name_);
        return Response.ok(LdapServer.create(server)).build();
    }

    /**
     * Merges rather than replaces. A form field left out arrives as null and keeps its stored
     * value. For the optional string properties from saslMechanism on, an empty string deletes the
     * stored property.
     */
    @ApiOperation(
        value = "Update an LDAP server",
        notes =
        "Update an LDAP server. The settings provided will override the settings in the existing LDAP server. " +
        "Note that not all fields are required, only supply the fields to override.  Settings of existing LDAP server " +
        "will be merged and overridden with the settings provided in the request."
    )
    @ApiResponses(value =
    {
        // Client Error
        @ApiResponse(code = 404, message = "The LDAP server does not exist.",
            response = BaseResponseNode.class),
        // Success
        @ApiResponse(code = 204, message = "Success.  The LDAP server was replaced.")
    })
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response put(
        @ApiParam("LDAP server host.")
        @FormParam("host") String host,
        @ApiParam("LDAP server port.")
        @FormParam("port") Integer port,
        @ApiParam("Encryption mode.")
        @FormParam("encryption") SecurityConstants.Encryption encryption,
        @ApiParam("Authentication mechanism.")
        @FormParam("authentication") SecurityConstants.Authentication authentication,
        @ApiParam("Distinguished name of service account used for searches.")
        @FormParam("searchUser") String searchUser,
        @ApiParam("Password of service account used for searches.")
        @FormParam("searchUserPassword") String searchUserPassword,
        @ApiParam("Distinguished name of subtree used for searches.")
        @FormParam("searchBases") List<String> searchBases,
        @ApiParam("Specifies whether synchronizing LDAP users and groups is enabled or not.")
        @FormParam("enableSynchronization") Boolean enableSync,
        @ApiParam("If enableSynchronization is true, this interval specifies how often to synchronize LDAP users and groups, in seconds.")
        @FormParam("synchronizationInterval") Integer syncInterval,
        @ApiParam("SASL authentication mechanism. Required when 'authentication' is set to SASL or SSO.")
        @FormParam("saslMechanism") String saslMechanism,
        @ApiParam("Host address of the Key Distribution Center (KDC). Required when 'authentication' is set to SASL or SSO, " +
            "and 'saslMechanism' is set to 'GSSAPI'. When omitted, the 'host' attribute is used.")
        @FormParam("kdcAddress") String kdcAddress,
        @ApiParam("Authentication realm name. Required when 'authentication' is set to SASL or SSO, " +
            "and 'saslMechanism' is set to 'GSSAPI'. When omitted, the capitalized version of the domain name " +
            "in the 'host' attribute is used.")
        @FormParam("realm") String realm,
        @ApiParam("Attribute containing the login name of the LDAP user. For Active Directory servers " +
            "this field is optional; when omitted, 'sAMAccountName' is used.")
        @FormParam("nameAttribute") String nameAttribute,
        @ApiParam("Attribute containing the full name of the LDAP user. For Active Directory servers " +
            "this field is optional; when omitted, 'displayName' is used.")
        @FormParam("fullNameAttribute") String fullNameAttribute,
        @ApiParam("Attribute containing the email address of the LDAP user. For Active Directory servers " +
            "this field is optional; when omitted, 'mail' is used.")
        @FormParam("emailAttribute") String emailAttribute,
        @ApiParam("Attribute containing the name of the LDAP group. For Active Directory servers " +
            "this field is optional; when omitted, 'sAMAccountName' is used.")
        @FormParam("groupAttribute") String groupAttribute,
        @ApiParam("Kerberos authentication ID of service account used for single sign-on authentication. Required when 'authentication' is set to SSO.")
        @FormParam("ssoUsername") String ssoUsername,
        @ApiParam("Password of service account used for single sign-on authentication. Required when 'authentication' is set to SSO.")
        @FormParam("ssoPassword") String ssoPassword
        ) throws FMEServerException {
        // The existing server is fetched first so that every field the request leaves out keeps
        // its current value when the whole object is written back.
        IFMELdapServer server = conn_.getLdapServer(name_);
        if (host != null) {
            server.setHost(host);
        }
        if (port != null) {
            server.setPort(port);
        }
        if (searchUser != null) {
            server.setSearchUser(searchUser);
        }
        if (searchUserPassword != null) {
            server.setSearchPassword(searchUserPassword);
        }
        if (encryption != null) {
            server.setEncryption(SecurityConstants.translateEncryption(encryption));
        }
        if (authentication != null) {
            server.setAuthentication(SecurityConstants.translateAuthentication(authentication));
        }
        // A supplied list replaces all existing search bases instead of adding to them, so an
        // empty list clears them.
        if (searchBases != null) {
            server.clearSearchBases();
            for (String searchBase : searchBases) {
                server.addSearchBase(searchBase);
            }
        }
        // The interval is applied only when enableSynchronization is sent as true in the same
        // request. For example, synchronizationInterval=60 alone changes nothing, and
        // enableSynchronization=false&synchronizationInterval=60 only disables the schedule and
        // leaves the stored interval as it was.
        if (enableSync != null) {
            server.setIsScheduledSyncEnabled(enableSync);
            if (enableSync && syncInterval != null) {
                server.setScheduledSyncIntervalInSeconds(syncInterval);
            }
        }
        // Each optional property has three states: absent (null) leaves it alone, empty removes
        // it, and any other value sets it. For example, saslMechanism= deletes the stored
        // mechanism, and saslMechanism=GSSAPI stores GSSAPI. The blocks below follow the same
        // rule.
        if (saslMechanism != null) {
            if (saslMechanism.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.SaslMechanism);
            } else {
                server.addProperty(IFMELdapServer.Property.SaslMechanism, saslMechanism);
            }
        }
        if (kdcAddress != null) {
            if (kdcAddress.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.KdcAddress);
            } else {
                server.addProperty(IFMELdapServer.Property.KdcAddress, kdcAddress);
            }
        }
        if (realm != null) {
            if (realm.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.Realm);
            } else {
                server.addProperty(IFMELdapServer.Property.Realm, realm);
            }
        }
        if (nameAttribute != null) {
            if (nameAttribute.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.NameAttribute);
            } else {
                server.addProperty(IFMELdapServer.Property.NameAttribute, nameAttribute);
            }
        }
        if (fullNameAttribute != null) {
            if (fullNameAttribute.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.FullNameAttribute);
            } else {
                server.addProperty(IFMELdapServer.Property.FullNameAttribute, fullNameAttribute);
            }
        }
        if (emailAttribute != null) {
            if (emailAttribute.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.EmailAttribute);
            } else {
                server.addProperty(IFMELdapServer.Property.EmailAttribute, emailAttribute);
            }
        }
        if (groupAttribute != null) {
            if (groupAttribute.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.GroupAttribute);
            } else {
                server.addProperty(IFMELdapServer.Property.GroupAttribute, groupAttribute);
            }
        }
        if (ssoUsername != null) {
            if (ssoUsername.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.SsoUsername);
            } else {
                server.addProperty(IFMELdapServer.Property.SsoUsername, ssoUsername);
            }
        }
        // The SSO password follows the same three-state rule, so sending ssoPassword= deletes the
        // stored password rather than setting an empty one.
        if (ssoPassword != null) {
            if (ssoPassword.isEmpty()) {
                server.removeProperty(IFMELdapServer.Property.SsoPassword);
            } else {
                server.addProperty(IFMELdapServer.Property.SsoPassword, ssoPassword);
            }
        }
        // All changes collected above are handed to the connection in this single call, after
        // every field has been applied.
        conn_.updateLdapServer(server);
        // A successful update returns 204 with no body; the changed server is not echoed back.
        return Response.noContent().build();
    }

    @ApiOperation(
        value = "Remove an LDAP server",
        notes = "Removes an LDAP server."
    )
    @ApiResponses(value =
    {
        // Client Error
        @ApiResponse(code = 404, message = "The LDAP server does not exist.",
            response = BaseResponseNode.class),
        // Success
        @ApiResponse(code = 204, message = "Success.  The LDAP server was removed.")
    })
    @DELETE
    public Response remove() throws FMEServerException {
        // removeLdapServer reports through its boolean whether anything was removed. A false
        // result becomes a NotFoundException that carries the server name, which is what backs the
        // documented 404.
        if (!conn_.removeLdapServer(name_)) {
            throw new NotFoundException(MessageFormat.format("The LDAP server \"{0}\" does not exist", name_), name_);
        }
        return Response.noContent().build();
    }

    @ApiOperation(
        value = "Synchronize with an LDAP server",
        notes = "Synchronize with an LDAP server."
    )
    @ApiResponses(value =
    {
        // Client Error
        @ApiResponse(code = 404, message = "The LDAP server does not exist.",
            response = BaseResponseNode.class),
        // Success
        @ApiResponse(code = 204, message = "Success.  The LDAP server is synchronized and up to date.")
    })
    @POST
    @Path("/synchronize")
    public Response sync() throws FMEServerException {
        // The server is looked up by name_ and synchronize is called on the returned object. The
        // 204 is sent only after that call returns, so the request lasts as long as the
        // synchronization does.
        IFMELdapServer syncServer = conn_.getLdapServer(name_);

        syncServer.synchronize();
        return Response.noContent().build();
    }

    /**
     * Lists roles of this LDAP server, passing the optional filter and limit through to the server
     * object.
     */
    @ApiOperation(
        value = "Retrieve all LDAP roles",
        notes = "Retrieve all LDAP roles.",
        response = LdapRole.class,
        responseContainer = "List"
    )
    @ApiResponses(value =
    {
        // Client Error
        @ApiResponse(code = 404, message = "The LDAP server does not exist.",
            response = BaseResponseNode.class),
        // Success
        @ApiResponse(code = 200, message = "Success.  The list of LDAP roles is rendered in the response body.")
    })
    @GET
    @Path("/roles")
    public Response roles(
        @ApiParam("Filter to retrieve LDAP roles.")
        @QueryParam("filter") String filter,
        @ApiParam("Limit number of items returned.")
        @DefaultValue("-1")
        @QueryParam("limit") int limit
        ) throws FMEServerException {
        // Without a filter query parameter, filter is null; without a limit, @DefaultValue gives
        // -1. Both values are passed on unchanged to getUserRoles.
        IFMELdapServer server = conn_.getLdapServer(name_);
        List<IFMELdapUserRole> roles = server.getUserRoles(filter, limit);
        // Each API role is converted to an LdapRole bean in the order getUserRoles returns them;
        // an empty result gives an empty JSON array with 200.
        Collection<LdapRole> response = new ArrayList<>();
        for (IFMELdapUserRole role : roles) {
            response.add(LdapRole.create(role));
        }
        return Response.ok(response)
                       .build();
    }

    /**
     * Fetches one role by distinguished name. Unlike the imports, the name is not validated here,
     * so a missing query parameter passes null to getUserRole.
     */
    @ApiOperation(
        value = "Retrieve a LDAP role",
        notes = "Retrieve a LDAP role.",
        response = LdapRole.class
    )
    @ApiResponses(value =
    {
        // Client Error
        @ApiResponse(code = 404, message = "The LDAP server or LDAP role does not exist.",
            response = BaseResponseNode.class),
        // Success
        @ApiResponse(code = 200, message = "Success.  The LDAP role is rendered in the response body.")
    })
    @GET
    @Path("/role")
    public Response role(
        @ApiParam("Distinguished name of the LDAP user role.")
        @QueryParam("distinguishedName") String dn) throws FMEServerException {
        IFMELdapServer iServer = conn_.getLdapServer(name_);

        // The lookup result goes straight into LdapRole.create with no null check in this method.
        IFMELdapUserRole iRole = iServer.getUserRole(dn);
        return Response.ok(LdapRole.create(iRole))
                       .build();
    }

    /**
     * Lists the server's LDAP users the same way roles() lists roles: filter and limit go to the
     * server object and each result is converted to a bean.
     */
    @ApiOperation(
        value = "Retrieve all LDAP users",
        notes = "Retrieve all LDAP users",
        response = LdapUser.class,
        responseContainer = "List")
    @ApiResponses(
        value =
        {
            // Client Error
            @ApiResponse(
                code = 404,
                message = "The LDAP server does not exist.",
                response = BaseResponseNode.class),
            // Success
            @ApiResponse(
                code = 200,
                message = "Success.  The list of LDAP users is rendered in the response body.")
        })
    @GET
    @Path("/users")
    public Response users(
        @ApiParam("Filter to retrieve LDAP users.")
        @QueryParam("filter") final String filter,
        @ApiParam("Limit number of items returned.")
        @DefaultValue("-1")
        @QueryParam("limit") final int limit) throws FMEServerException {
        final IFMELdapServer iServer = conn_.getLdapServer(name_);
        // The same defaults apply as for roles: a null filter when it is absent, and -1 as the
        // limit when none is given.
        final List<IFMELdapUserAccount> iAccounts = iServer.getUserAccounts(filter, limit);
        final Collection<LdapUser> accounts = new ArrayList<>();
        for (final IFMELdapUserAccount iAccount : iAccounts) {
            accounts.add(LdapUser.create(iAccount));
        }
        return Response.ok(accounts).build();
    }

    /**
     * Fetches one user by distinguished name; as with role(), a missing query parameter reaches
     * getUserAccount as null.
     */
    @ApiOperation(
        value = "Retrieve an LDAP user",
        notes = "Retrieve an LDAP user",
        response = LdapUser.class)
    @ApiResponses(
        value =
        {
            // Client Error
            @ApiResponse(
                code = 404,
                message =
                "The LDAP server or LDAP user does not exist.",
                response = BaseResponseNode.class),
            // Success
            @ApiResponse(
                code = 200,
                message = "Success.  The LDAP user is rendered in the response body.")
        })
    @GET
    @Path("/user")
    public Response user(
        @ApiParam("Distinguished name of the LDAP user.")
        @QueryParam("distinguishedName") final String dn) throws FMEServerException {
        final IFMELdapServer iServer = conn_.getLdapServer(name_);

        // The account returned by the lookup goes directly into LdapUser.create, with no null
        // check here.
        final IFMELdapUserAccount iAccount = iServer.getUserAccount(dn);
        return Response.ok(LdapUser.create(iAccount)).build();
    }

    /**
     * Creates a server account named userName from the LDAP user identified by dn on this server.
     */
    @ApiOperation(
        value = "Import an LDAP user",
        notes = "Import an LDAP user.")
    @ApiResponses(
        value =
        {
            // Client Error
            @ApiResponse(
                code = 409,
                message =
                "The specified LDAP user is already imported, or the specified FME Server account already exists.",
                response = ResourceCentricResponseNode.class),
            // Success
            @ApiResponse(
                code = 204,
                message =
                "Success.  The LDAP user was imported.")
        })
    @POST
    @Path("/importuser")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response importUser(
        @ApiParam(
            value = "Distinguished name of the LDAP user.",
            required = true)
        @FormParam("distinguishedName") final String dn,
        @ApiParam(
            value = "Name of the FME Server account.",
            required = true)
        @FormParam("userName") final String userName,
        @Context final SecurityValidators vdtor
    ) throws FMEServerException {
        // Both form fields are checked before anything else, and the connection is called only if
        // assertValid returns.
        vdtor
            .required("distinguishedName", dn)
            .required("userName", userName)
            .assertValid();
        // The arguments go in the order account name, LDAP server name, distinguished name.
        // Conflicts such as an account that already exists are not checked here, so they come from
        // this call.
        conn_.importUserAccount(userName, name_, dn);
        return Response.noContent().build();
    }

    /**
     * Imports an LDAP role and its member users; the response depends on whether any member
     * account was skipped.
     */
    @ApiOperation(
        value = "Import a LDAP role",
        notes = "Import a LDAP role. All member LDAP user accounts will also be imported.",
        response = AbstractMultiStatusOperationNode.class,
        responseContainer = "List")
    @ApiResponses(
        value =
        {
            // Client Error
            @ApiResponse(
                code = 409,
                message =
                "The specified LDAP role is already imported, or the specified FME Server role already exists.",
                response = ResourceCentricResponseNode.class),
            // Success
            @ApiResponse(
                code = 204,
                message =
                "Success.  The LDAP role and all member LDAP user accounts were imported."),
            @ApiResponse(
                code = 207,
                message = "The response body contains information about the result of the import operation, indicating " +
                    "error status for each LDAP user that was not imported."
            )
        })
    @POST
    @Path("/importrole")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response importRole(
        @ApiParam(
            value = "Distinguished name of the LDAP role.",
            required = true)
        @FormParam("distinguishedName") final String dn,
        @ApiParam(
            value = "Name of the FME Server role.",
            required = true)
        @FormParam("roleName") final String roleName,
        @Context final SecurityValidators vdtor
    ) throws FMEServerException {
        // As in importUser, both required fields are checked before the import is attempted.
        vdtor
            .required("distinguishedName", dn)
            .required("roleName", roleName)
            .assertValid();
        // The connection returns the names of member accounts it did not import. An empty list
        // means the role and all its members were imported, and the request ends with 204.
        final List<String> skippedUserAccounts = conn_.importUserRole(roleName, name_, dn);
        if (skippedUserAccounts.isEmpty()) {
            return Response.noContent().build();
        } else {
            // Otherwise every skipped account name becomes an entry in a MultiStatus body.
            final MultiStatus results = new MultiStatus();
            for (String account : skippedUserAccounts) {
                // Each skipped account is recorded as a conflict with reason exists. For example,
                // skipped accounts "a" and "b" produce two conflict entries, one per name.
                results.addConflict(account, AbstractFailedNode.Reason.exists);
            }
            // spec() turns the collected entries into the response builder, which is documented as
            // status 207.
            return results.spec().build();
        }
    }
}
