/*
 * Exposes the LDAP server collection over REST. A GET lists every server the core connection
 * reports, a form-encoded POST builds and registers a new server, and a path segment hands
 * single-server requests to a per-server sub-resource. Both collaborators arrive through JAX-RS
 * context injection, so the class keeps no state of its own beyond those injected fields. Creation
 * runs in a fixed order: it validates the required form fields, has the connection build a server
 * object from the core identity fields, applies the optional settings, and then registers the
 * server and answers with a 201 and its location.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.LdapServerPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * LDAP Server Management
 */
@Api( value = "", description = "LDAP Server Management" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class LdapServersResource
{
    /**
     * Injected resource context. It builds the URI for a newly created server and supplies the
     * per-server sub-resource with its own injections in place.
     */
    @Context
    private ResourceContext context_;

    /**
     * Injected connection to the back end; every read and write of LDAP servers in this class goes
     * through it.
     */
    @Context
    private CoreConnection conn_;

    /**
     * Retrieve all LDAP servers.
     *
     * @return The response entity is a {@link LdapServerPaginationContainer}.
     * @throws FMEServerException
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Retrieve all LDAP servers",
        notes = "Retrieves all LDAP servers.",
        response = LdapServerPaginationContainer.class )
    @ApiResponses( {
        @ApiResponse(
            code = 200,
            message = "Success.  The list of LDAP servers is rendered in the response body." )
    } )
    @GET
    public Response list() throws FMEServerException
    {
        // No offset or limit is taken from the request, so the whole list returned by the
        // connection is handed to the pagination container.
        List<IFMELdapServer> ldapServers = conn_.getLdapServers();
        return Response.ok( LdapServerPaginationContainer.create( ldapServers ) ).build();
    }

    /**
     * Add a new LDAP server.
     *
     *
     * @throws FMEServerException
     */
    @SuppressWarnings({ "javadoc", "unused" })
    @ApiOperation(
        value = "Add an LDAP server",
        notes = "Add an LDAP server." )
    @ApiResponses( {
        @ApiResponse(
            code = 409,
            message = "The specified LDAP server already exists.",
            response = ResourceCentricResponseNode.class ),
        @ApiResponse(
            code = 422,
            message = "Some or all of the input parameters are invalid.",
            response = ValidationResponseNode.class ),
        @ApiResponse(
            code = 201,
            message = "Success.  The LDAP server was added." )
    } )
    @POST
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public Response create(
        @ApiParam(
            value = "Name of the LDAP server.",
            required = true
            )
        @FormParam( "name" )
        String name,
        @ApiParam(
            value = "LDAP server host.",
            required = true
            )
        @FormParam( "host" )
        String host,
        @ApiParam(
            value = "LDAP server port.",
            required = true
            )
        @FormParam( "port" )
        int port,
        @ApiParam(
            value = "Encryption mode.",
            required = true
            )
        @FormParam( "encryption" )
        SecurityConstants.Encryption encryption,
        @ApiParam(
            value = "Authentication mechanism.",
            required = true
            )
        @FormParam( "authentication" )
        SecurityConstants.Authentication authentication,
        @ApiParam(
            value = "Distinguished name of service account used for searches.",
            required = true
            )
        @FormParam( "searchUser" )
        String searchUser,
        @ApiParam(
            value = "Password of service account used for searches.",
            required = true
            )
        @FormParam( "searchUserPassword" )
        String searchUserPassword,
        @ApiParam(
            value = "Distinguished name of subtree used for searches."
            )
        @FormParam( "searchBases" )
        List<String> searchBases,
        @ApiParam(
            value = "Specifies whether synchronizing LDAP users and groups is enabled or not."
            )
        @FormParam( "enableSynchronization" )
        @DefaultValue("false")
        Boolean enableSync,
        @ApiParam(
            value = "If enableSynchronization is true, this interval specifies how often to"
                + " synchronize LDAP users and groups, in seconds."
            )
        @FormParam("synchronizationInterval")
        int syncInterval,
        @ApiParam(
            value = "SASL authentication mechanism. Required when 'authentication' is set to"
                + " SASL or SSO."
            )
        @FormParam( "saslMechanism" )
        String saslMechanism,
        @ApiParam(
            value = "Host address of the Key Distribution Center (KDC). Required when"
                + " 'authentication' is set to SASL or SSO, and 'saslMechanism' is set to"
                + " 'GSSAPI'. When omitted, the 'host' attribute is used."
            )
        @FormParam( "kdcAddress" )
        String kdcAddress,
        @ApiParam(
            value = "Authentication realm name. Required when 'authentication' is set to SASL"
                + " or SSO, and 'saslMechanism' is set to 'GSSAPI'. When omitted, the"
                + " capitalized version of the domain name in the 'host' attribute is used."
            )
        @FormParam( "realm" )
        String realm,
        @ApiParam(
            value = "Attribute containing the login name of the LDAP user. For Active Directory"
                + " servers this field is optional; when omitted, 'sAMAccountName' is used."
            )
        @FormParam( "nameAttribute" )
        String nameAttribute,
        @ApiParam(
            value = "Attribute containing the full name of the LDAP user. For Active Directory"
                + " servers this field is optional; when omitted, 'displayName' is used."
            )
        @FormParam( "fullNameAttribute" )
        String fullNameAttribute,
        @ApiParam(
            value = "Attribute containing the email address of the LDAP user. For Active"
                + " Directory servers this field is optional; when omitted, 'mail' is used."
            )
        @FormParam( "emailAttribute" )
        String emailAttribute,
        @ApiParam(
            value = "Attribute containing the name of the LDAP group. For Active Directory"
                + " servers this field is optional; when omitted, 'sAMAccountName' is used."
            )
        @FormParam( "groupAttribute" )
        String groupAttribute,
        @ApiParam(
            value = "Kerberos authentication ID of service account used for single sign-on"
                + " authentication. Required when 'authentication' is set to SSO."
            )
        @FormParam( "ssoUsername" )
        String ssoUsername,
        @ApiParam(
            value = "Password of service account used for single sign-on authentication."
                + " Required when 'authentication' is set to SSO."
            )
        @FormParam( "ssoPassword" )
        String ssoPassword,
        @ApiParam(
            value = "Additional LDAP servers used for maintaining high availability. The syntax"
                + " used is a comma-separated list of hosts and ports (e.g.,"
                + " alt-host:389,alt-host2:389).")
        @FormParam( "redundantServers" )
        String redundantServers,
        @Context
        SecurityValidators vdtor )
            throws FMEServerException
    {
        // Validation comes first so that nothing is built or registered for input that assertValid
        // rejects. The name must be non-empty, and the other six fields only need to be present;
        // the optional fields below are not checked here. Port and synchronization interval are
        // primitive ints, so an absent form field arrives as 0 rather than null.
        vdtor.isNotEmpty("name", name)
                .required("host", host)
                .required("port", port)
                .required("encryption", encryption)
                .required("authentication", authentication)
                .required("searchUser", searchUser)
                .required("searchUserPassword", searchUserPassword)
                .assertValid();
        // The connection builds the server object from the name, host, port and search account.
        // The object is configured further below and registered only at the end.
        IFMELdapServer server = conn_.createLdapServer(name, host, port, searchUser,
            searchUserPassword);
        // Encryption and authentication arrive as this API's own enum values and are translated
        // before being set on the server object.
        server.setEncryption(SecurityConstants.translateEncryption(encryption));
        server.setAuthentication(SecurityConstants.translateAuthentication(authentication));
        // The null guard lets an absent list add nothing. Otherwise each searchBases value
        // received adds one search base, in the order sent.
        if (searchBases != null) {
            for(String searchBase: searchBases) {
                server.addSearchBase(searchBase);
            }
        }
        // enableSync defaults to false when the field is absent, so the flag is set explicitly on
        // every create. For example, enableSynchronization=true with synchronizationInterval=3600
        // sets a one-hour interval, while enableSynchronization=false ignores any interval sent.
        server.setIsScheduledSyncEnabled(enableSync);
        if (enableSync) {
            server.setScheduledSyncIntervalInSeconds(syncInterval);
        }
        // Each optional property below is added only when its form field was sent. An omitted
        // field adds no entry at all, rather than an empty or null value.
        if (saslMechanism != null) {
            server.addProperty(IFMELdapServer.Property.SaslMechanism, saslMechanism);
        }
        if (kdcAddress != null) {
            server.addProperty(IFMELdapServer.Property.KdcAddress, kdcAddress);
        }
        if (realm != null) {
            server.addProperty(IFMELdapServer.Property.Realm, realm);
        }
        if (nameAttribute != null) {
            server.addProperty(IFMELdapServer.Property.NameAttribute, nameAttribute);
        }
        if (fullNameAttribute != null) {
            server.addProperty(IFMELdapServer.Property.FullNameAttribute, fullNameAttribute);
        }
        if (emailAttribute != null) {
            server.addProperty(IFMELdapServer.Property.EmailAttribute, emailAttribute);
        }
        if (groupAttribute != null) {
            server.addProperty(IFMELdapServer.Property.GroupAttribute, groupAttribute);
        }
        if (ssoUsername != null) {
            server.addProperty(IFMELdapServer.Property.SsoUsername, ssoUsername);
        }
        if (ssoPassword != null) {
            server.addProperty(IFMELdapServer.Property.SsoPassword, ssoPassword);
        }
        // The redundant servers arrive as one raw comma-separated string, for example
        // alt-host:389,alt-host2:389. The string is stored as given and is not split or checked
        // here.
        if (redundantServers != null) {
            server.addProperty(IFMELdapServer.Property.RedundantServers, redundantServers);
        }
        // Registration happens last so that the server passed to the connection carries every
        // setting applied above.
        conn_.addLdapServer(server);
        // Answers 201 Created with a Location URI that the injected URIBuilder derives from the
        // new server's name; no body is sent.
        return Response.created(context_.getResource(URIBuilder.class)
                .created(name).build()).build();
    }

    /**
     * Dispatch to an instance of {@link LdapServerResource} to handle individual LDAP server.
     *
     * @param name The name of the LDAP server.
     * @return An instance of {@link LdapServerResource}.
     */
    @SuppressWarnings( "javadoc" )
    @ApiOperation(
        value = "Individual LDAP Server Management",
        response = LdapServerResource.class)
    @Path( "/{server}" )
    public LdapServerResource server(
        @ApiParam( "Name of the LDAP server" )
        @PathParam( "server" )
        String name )
    {
        // Taking the sub-resource from the resource context, rather than constructing it, lets
        // JAX-RS inject its fields. name_ is a plain field, so it is assigned directly before the
        // instance handles the rest of the path.
        LdapServerResource resource = context_.getResource( LdapServerResource.class );
        resource.name_ = name;
        return resource;
    }
}
