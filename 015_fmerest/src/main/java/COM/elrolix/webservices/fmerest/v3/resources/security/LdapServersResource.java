/*
 * Serves the LDAP server collection of the REST API: it lists every configured server, creates one
 * from form fields, and hands any /{server} path on to a per-server resource. Creation first
 * checks the required fields through the injected validators. It then builds a server object on
 * the core connection and maps the REST enums to the server API's enums through SecurityConstants.
 * Next it copies the optional settings onto the object and registers it with a single
 * addLdapServer call. The injected connection and resource context are shared by all three
 * methods.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import static COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants.translateAuthentication;
import static COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants.translateEncryption;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer.Property;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants.Authentication;
import COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants.Encryption;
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
 * JSON is the class-wide default for both directions; create overrides the input type with form
 * encoding, so its parameters arrive as form fields.
 */
@Api(value = "", description = "LDAP Server Management")
@Produces(MediaType.APPLICATION_JSON) @Consumes(MediaType.APPLICATION_JSON)
public class LdapServersResource {

    /**
     * Used to obtain container-managed instances (the URI builder for the Location header and the
     * per-server sub-resource) so that those objects get their own injections.
     */
    @Context private ResourceContext context_;
    /**
     * Gateway to the server API; every read and write of LDAP servers in this class goes through
     * it.
     */
    @Context private CoreConnection conn_;

    @ApiOperation(value = "Retrieve all LDAP servers", response=LdapServerPaginationContainer.class,
                  notes = "Retrieves all LDAP servers.")
    @ApiResponses(value = {
        @ApiResponse(code=200, message="Success.  The list of LDAP servers is rendered in the response "
                                     + "body.")})
    @GET
    public Response list() throws FMEServerException {

        // No filtering or paging parameters are read; the full list from the connection is wrapped
        // in the pagination container as it is.
        List<IFMELdapServer> ldapServers = conn_.getLdapServers();

        return Response.ok(LdapServerPaginationContainer.create(ldapServers)).build();
    }

    @ApiOperation(value = "Add an LDAP server",
                  notes = "Add an LDAP server.")
    @ApiResponses(value = {
            @ApiResponse(code=409, message="The specified LDAP server already exists.",
                         response=ResourceCentricResponseNode.class),
            @ApiResponse(code=422, message="Some or all of the input parameters are invalid.",
                         response=ValidationResponseNode.class),
            @ApiResponse(code=201, message="Success.  The LDAP server was added.")})
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response create(
                  @ApiParam(value="Name of the LDAP server.", required=true)
                  @FormParam("name") String name,
                  @ApiParam(value="LDAP server host.", required=true)
                  @FormParam("host") String host,
                  @ApiParam(value="LDAP server port.", required=true)
                  @FormParam("port") int port,
                  @ApiParam(value="Encryption mode.", required=true)
                  @FormParam("encryption") Encryption encryption,
                  @ApiParam(value="Authentication mechanism.", required=true)
                  @FormParam("authentication") Authentication authentication,
                  @ApiParam(value="Distinguished name of service account used for searches.", required=true)
                  @FormParam("searchUser") String searchUser,
                  @ApiParam(value="Password of service account used for searches.", required=true)
                  @FormParam("searchUserPassword") String searchUserPassword,
                  @ApiParam(value="Distinguished name of subtree used for searches.")
                  @FormParam("searchBases") List<String> searchBases,
                  @ApiParam(value="Specifies whether synchronizing LDAP users and groups is enabled or not.")
                  @FormParam("enableSynchronization") @DefaultValue("false") Boolean enableSync,
                  @ApiParam(value="If enableSynchronization is true, this interval specifies how often to "
                                + "synchronize LDAP users and groups, in seconds.")
                  @FormParam("synchronizationInterval") int syncInterval,
                  @ApiParam(value="SASL authentication mechanism. Required when 'authentication' "
                                + "is set to SASL or SSO.")
                  @FormParam("saslMechanism") String saslMechanism,
                  @ApiParam(value="Host address of the Key Distribution Center (KDC). Required when "
                                + "'authentication' is set to SASL or SSO, and 'saslMechanism' is set to "
                                + "'GSSAPI'. When omitted, the 'host' attribute is used.")
                  @FormParam("kdcAddress") String kdcAddress,
                  @ApiParam(value="Authentication realm name. Required when 'authentication' is set "
                                + "to SASL or SSO, and 'saslMechanism' is set to 'GSSAPI'. When omitted, "
                                + "the capitalized version of the domain name in the 'host' attribute is used.")
                  @FormParam("realm") String realm,
                  @ApiParam(value="Attribute containing the login name of the LDAP user. For Active Directory "
                                + "servers this field is optional; when omitted, 'sAMAccountName' is used.")
                  @FormParam("nameAttribute") String nameAttribute,
                  @ApiParam(value="Attribute containing the full name of the LDAP user. For Active Directory "
                                + "servers this field is optional; when omitted, 'displayName' is used.")
                  @FormParam("fullNameAttribute") String fullNameAttribute,
                  @ApiParam(value="Attribute containing the email address of the LDAP user. For Active Directory "
                                + "servers this field is optional; when omitted, 'mail' is used.")
                  @FormParam("emailAttribute") String emailAttribute,
                  @ApiParam(value="Attribute containing the name of the LDAP group. For Active Directory "
                                + "servers this field is optional; when omitted, 'sAMAccountName' is used.")
                  @FormParam("groupAttribute") String groupAttribute,
                  @ApiParam(value="Kerberos authentication ID of service account used for single sign-on "
                                + "authentication. Required when 'authentication' is set to SSO.")
                  @FormParam("ssoUsername") String ssoUsername,
                  @ApiParam(value="Password of service account used for single sign-on authentication. "
                                + "Required when 'authentication' is set to SSO.")
                  @FormParam("ssoPassword") String ssoPassword,
                  @Context SecurityValidators vdtor)
            throws FMEServerException {

        // Only these seven fields are checked, and the check must come before the translations
        // below. Both translate methods switch on their argument, and a switch on a null enum
        // throws NullPointerException. port is a primitive int, so an absent field reaches
        // required as 0, not null.
        vdtor.required("name", name).required("host", host).required("port", port)
             .required("encryption", encryption).required("authentication", authentication)
             .required("searchUser", searchUser).required("searchUserPassword", searchUserPassword)
             .assertValid();

        // Name, host, port and the search credentials go into the factory call. Encryption and
        // authentication are mapped afterwards: for example, SSL becomes
        // IFMELdapServer.Encryption.Ssl and SASL becomes IFMELdapServer.Authentication.Sasl.
        IFMELdapServer server = conn_.createLdapServer(name, host, port, searchUser, searchUserPassword);
        server.setEncryption(translateEncryption(encryption));
        server.setAuthentication(translateAuthentication(authentication));

        // searchBases is a repeated form field, and each occurrence becomes one search base in
        // request order. Whether an absent field yields null or an empty list, no search base is
        // added.
        if (searchBases != null) {
            for (String searchBase : searchBases) {
                server.addSearchBase(searchBase);
            }
        }

        // enableSynchronization defaults to false when absent, so the unboxing here and in the if
        // never meets null. The interval is set only when sync is on, so a supplied value is
        // otherwise ignored. Because syncInterval is a primitive int, enableSynchronization=true
        // with no synchronizationInterval calls setScheduledSyncIntervalInSeconds(0).
        server.setIsScheduledSyncEnabled(enableSync);
        if (enableSync) server.setScheduledSyncIntervalInSeconds(syncInterval);

        // Each optional property is added only when its field was sent; a field sent empty arrives
        // as an empty string and is still added. This method fills in none of the documented
        // fallbacks, such as using host as the KDC address, so omitted properties are simply not
        // added.
        if (saslMechanism != null)  server.addProperty(Property.SaslMechanism, saslMechanism);
        if (kdcAddress != null)     server.addProperty(Property.KdcAddress, kdcAddress);
        if (realm != null)          server.addProperty(Property.Realm, realm);
        if (nameAttribute != null)  server.addProperty(Property.NameAttribute, nameAttribute);
        if (fullNameAttribute != null) {
            server.addProperty(Property.FullNameAttribute, fullNameAttribute);
        }
        if (emailAttribute != null) server.addProperty(Property.EmailAttribute, emailAttribute);
        if (groupAttribute != null) server.addProperty(Property.GroupAttribute, groupAttribute);
        if (ssoUsername != null)    server.addProperty(Property.SsoUsername, ssoUsername);
        if (ssoPassword != null)    server.addProperty(Property.SsoPassword, ssoPassword);

        // Called only after every setting above has been applied to the object, so the connection
        // receives the fully configured server.
        conn_.addLdapServer(server);

        // The 201 response carries no body; its Location URI is built by a container-provided
        // URIBuilder from the new server's name.
        return Response.created(context_.getResource(URIBuilder.class).created(name).build()).build();
    }

    @ApiOperation(value="Individual LDAP Server Management", response=LdapServerResource.class)
    @Path("/{server}")
    public LdapServerResource server(
            @ApiParam(value="Name of the LDAP server")
            @PathParam("server") String name) {

        LdapServerResource resource = context_.getResource(LdapServerResource.class);
        // The name is assigned to the field after the container creates the instance, so it is set
        // only once this locator has run. The name is not checked against existing servers here.
        resource.name_ = name;
        return resource;
    }
}
