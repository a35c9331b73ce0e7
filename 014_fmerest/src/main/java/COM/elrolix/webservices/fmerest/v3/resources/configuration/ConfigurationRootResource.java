/*
 * Exposes the server's configuration settings as a JAX-RS resource tree: base URL, named
 * properties, encryption keys, password rules, password expiration, system email and proxy
 * settings. Each handler checks its form or JSON input, often with an injected Validators chain,
 * turns it into a server API object, and passes it to the single injected ConfigConnection, which
 * does the real work. Read handlers wrap what the connection returns in response beans, and blank
 * out stored passwords before sending them. The key-file handlers stage files in a
 * ConfigurationTemporaryFileStore taken from the Jersey ResourceContext, and they hand the
 * connection a file path rather than a stream. Key upload, key generation and encryption reset
 * answer 202, and a client can later read the outcome from the status endpoint.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration;

import COM.elrolix.fmeserver.EmailSubscriptionUtils;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.configuration.FMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.FMESystemEmail;
import COM.elrolix.fmeserver.api.configuration.IFMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.IFMESystemEmail;
import COM.elrolix.fmeserver.api.management.passwordRule.FMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.EncryptionInfo;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.EncryptionRequestStatus;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.PasswordExpirationConfig;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.PasswordRuleInfo;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.ProxyConfig;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.examples.PasswordExpirationExampler;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.examples.ProxyConfigExampler;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PropertiesList;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TestStatus;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * The class-level JSON media types apply to every handler unless that handler overrides them. Most
 * write handlers override them to take form-encoded input, and the key-file handlers use octet
 * streams instead.
 */
@Api(value="/configuration", description="FME Server Configuration", position=99)
@Path("/configuration")
@Produces({"application/json"})
@Consumes({"application/json"})
public class ConfigurationRootResource
{
    // Every handler calls into this connection. The resource itself keeps no configuration state
    // between requests.
    @Context private ConfigConnection conn_;
    // This is used only to look up the ConfigurationTemporaryFileStore that stages uploaded and
    // downloaded key files.
    @Context private ResourceContext context_;

    @ApiOperation(value="Change Server Base URL", notes="Updates the host and protocol used to access FME Server services." +
            "  This propagates changes throughout FME Server that effectively changes the URL required to access any FME Server service to reflect the host and protocol name specified in the URL.")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "The URL specified was not a well-formed URL.  Use the form \"< protocol >://< host name >:[ port ]\""),
            @ApiResponse(code = 501, message = "The URL must contain only a host and/or port and protocol, but the user-info, bookmark, path, and/or query-string was also specified." +
                    "  These other URL components are not supported by this API call."),
            @ApiResponse(code = 200, message = "Success.  The new host and protocol has been updated for all applicable FME Server services.")
    })
    @Path("/baseurl")
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response baseURL(@ApiParam(required=true, value="A URL specifying the host (optionally containing a port as well) and protocol to update FME Server." +
                                                    "  This should conform to the format \"< protocol >://< host name >:[ port ]\"")
                            @FormParam("value") URL url)
            throws FMEServerException
    {
        if ( url == null ||
                !nonEmpty(url.getProtocol()) ||
                !nonEmpty(url.getHost()) ||
                PathObj.of(url.getPath()).count > 0 ||
                nonEmpty(url.getQuery()) ||
                nonEmpty(url.getRef()) ||
                nonEmpty(url.getUserInfo()) )
        {
            // When the URL is null, MessageFormat renders the argument as the text null, so
            // building the message cannot fail.
            throw new UnsupportedOperationException(MessageFormat.format(
                    "The URL \"{0}\" is invalid because it contains URL components that are unsupported by this API call." +
                            "  Specify a URL containing only a protocol and a host name.", url));
        }
        // The connection receives the whole URL object, including any port.
        conn_.updatePublicHostname(url);
        return Response.noContent().build();
    }

    @ApiOperation(value="Update a configuration property", notes="Updates an existing configuration property.")
    @ApiResponses(value={
            @ApiResponse(code= 204, message="Success. The configuration property has been updated on FME Server.")
    })
    @Path("/properties/{property}")
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response updateConfigProp(@ApiParam(value="Name of the property.") @PathParam("property") String sPropertyName
            , @ApiParam(required=true, value="Property value") @FormParam("value") String sPropertyValue
            , @Context Validators vdtor)
    throws FMEServerException
    {
        // Only the form value is checked here. The property name comes from the path and goes to
        // the connection unchecked.
        vdtor.required("value", sPropertyValue).assertValid();

        conn_.updateConfigProperty(sPropertyName, sPropertyValue);
        return Response.noContent().build();
    }


    @ApiOperation(value = "Retrieve configuration property", notes = "Retrieves a configuration property.", response = StringProperty.class)
    @ApiResponses(value={
            @ApiResponse(code= 200, message="Success. The configuration property is rendered in the response.")
    })
    @GET
    @Path("/properties/{property}")
    public Response getConfigProp(@ApiParam(value="Name of the property.") @PathParam("property") String sPropertyName)
            throws FMEServerException
    {
        // Whatever the connection returns, null included, goes into the response bean under the
        // requested name.
        String value = conn_.getConfigProperty(sPropertyName);
        return Response.ok(new StringProperty(sPropertyName,value)).build();
    }


    @ApiOperation(value = "Retrieve information about encryption on FME Server", notes = "Retrieve information about encryption on FME Server.", response = EncryptionInfo.class)
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success. Information about FME Server encryption are rendered in the response.")
    })
    @GET
    @Path("/encryption/info")
    public Response getInfo() throws FMEServerException
    {
        // Two separate connection calls are made, one for the general encryption info and one for
        // the key list, and the results are combined into one response bean.
        final EncryptionInfo info = new EncryptionInfo(
                conn_.getInfo(),
                conn_.getKeyInfos());

        return Response.ok(info).build();
    }


    @ApiOperation(value = "Upload a encryption key file", notes = "Upload a encryption key file to FME Server.", response = EncryptionRequestStatus.class)
    @ApiResponses(value={
            @ApiResponse(code= 202, message="Success. The encryption key file is uploaded. The request to modify the encryption keys has been accepted.")
    })
    @POST
    @Path("/encryption/keyfile")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response uploadKeyFile(@ApiParam(value="The encryption key file.", required=true) InputStream stream)
    throws FMEServerException, IOException
    {
        // The store comes from the resource context for each request, not from a field, so the
        // container supplies it along with its own injected dependencies.
        final ConfigurationTemporaryFileStore frs  = context_.getResource(ConfigurationTemporaryFileStore.class);
        // A random UUID names the staged file, so two uploads at the same time write to different
        // files. The whole request body is written out before the connection sees the path.
        final UniqueResource frsrc = frs.dump(stream, UUID.randomUUID().toString());

        // The connection receives only the staged file's absolute path, so the file has to exist
        // on disk at this point.
        conn_.uploadKeyFile(frsrc.getFile().getAbsolutePath());

        // The status is read right after the upload is handed over. It shows the state at that
        // moment, which is why the reply is 202 and not 200.
        final EncryptionRequestStatus status = new EncryptionRequestStatus(conn_.getStatus());

        return Response.status(Response.Status.ACCEPTED).entity(status).build();
    }


    @ApiOperation(value = "Download the encryption key file", notes = "Download the encryption key file. The encryption key file will be returned in the response."
            + " This web page will only display the response body instead of downloading the file. REST clients must inspect the Content-Disposition header and handle the download.")
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success.  The encryption key file is returned.")
    })
    @GET
    @Path("/encryption/keyfile")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response syncBackup(
                                @ApiParam(value = "Specifies the response content-type.  "
                                                + "Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  "
                                                + "This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.") @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format,
                                @Context URIBuilder uriib
            ) throws IOException, FMEServerException {
        // This fixed name is the file name given to the client, whatever name the staged file has
        // on disk.
        final String fileName = "fme_flow_key.jceks";

        final ConfigurationTemporaryFileStore configStore = context_.getResource(ConfigurationTemporaryFileStore.class);

        // The staged file name is a random UUID, so parallel downloads do not overwrite each
        // other's key file before they are streamed.
        final UniqueResource frsrc = configStore.acquireResource(UUID.randomUUID().toString());

        // The connection writes the key file to the staged path. This must finish before the input
        // stream below is opened.
        conn_.downloadKeyFile(frsrc.getFile().getAbsolutePath());

        // The stream is opened before the response is built. A missing or unreadable file
        // therefore throws here, before any success status is sent.
        final FileInputStream fin = new FileInputStream(frsrc.getFile());

        // stream the key file to the client as an attachment
        return IOHelper.filename(fileName,
                Response.ok((StreamingOutput) (OutputStream output) -> {
                    // This lambda runs later, when the container writes the response body, not
                    // while this method is running.
                    try {
                        // copyLarge copies in chunks, so the key file is never loaded into memory
                        // all at once.
                        IOUtils.copyLarge(fin, output);
                    }
                    finally {
                        // The finally block closes the input stream even if the client disconnects
                        // partway through the copy.
                        IOHelper.closeNoisily(fin);
                    }
                }))
                .build();
    }

    @ApiOperation(value = "Generates a new encryption key file", notes = "Generates a new encryption key file. Generated keys will be merged with existing key file.")
    @ApiResponses(value={
            @ApiResponse(code= 202, message="Success. The request to generate new encryption key has been accepted.")
    })
    @POST
    @Path("/encryption/keyfile/generate")
    public Response generateKey() throws FMEServerException
    {
        // No body is returned. Progress of the key generation can be read from the keyfile status
        // endpoint.
        conn_.generateKey();

        return Response.status(Response.Status.ACCEPTED).build();
    }

    @ApiOperation(value = "Retrieve the status of a encryption key file upload or generate", notes = "Retrieve the status of a encryption key file upload or generate.", response = EncryptionRequestStatus.class)
    @ApiResponses(value={
            @ApiResponse(code= 200, message="Success. The status of encryption key file upload or generate is rendered in the response.")
    })
    @GET
    @Path("/encryption/keyfile/status")
    public Response getStatus() throws FMEServerException
    {
        // This uses the same status wrapper as the upload response, so clients can poll here after
        // an upload or a generate request.
        final EncryptionRequestStatus status = new EncryptionRequestStatus(conn_.getStatus());

        return Response.ok(status).build();
    }


    @ApiOperation(value = "Reset FME Server encryption", notes = "Reset FME Server back to SECURE encryption.")
    @ApiResponses(value={
            @ApiResponse(code= 202, message="Success. The request to reset FME Server encryption has been accepted.")
    })
    @POST
    @Path("/encryption/reset")
    public Response reset() throws FMEServerException
    {
        // Only the 202 status is returned. The outcome has to be read through other endpoints.
        conn_.resetEncryption();

        return Response.status(Response.Status.ACCEPTED).build();
    }

    @ApiOperation(value="Retrieve password rule properties", 
            notes="Retrieves password rule properties."
            )
    @ApiResponses(value={
            @ApiResponse(code= 200, message="Success. The password rule properties are rendered in the response.")
    })
    @GET
    @Path("/passwordrule")
    public Response getPasswordRuleInfo()
            throws FMEServerException
    {
        // The connection's rule object is copied into a REST bean before it is serialized.
        final PasswordRuleInfo passwordRuleInfo = new PasswordRuleInfo(conn_.getPasswordRuleInfo());
        return Response.ok(passwordRuleInfo).build();
    }
    
    @ApiOperation(value = "Update password rules", notes = "Update password rules for FME Server.")
    @ApiResponses(value = {
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The password rules were updated.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/passwordrule")
    @PUT
    public Response updatePasswordRule(@ApiParam(required = true, value = "Enable or disable enforcing password rules") @FormParam("enabled") Boolean enabled, 
            @ApiParam(required = true, value = "Specify the minimum allowed password length") @FormParam("minimumLength") Integer minimumLength, 
            @ApiParam(required = true, value = "Password must contain an uppercase character") @FormParam("uppercaseRequired") Boolean uppercaseRequired, 
            @ApiParam(required = true, value = "Password must contain a lowercase character") @FormParam("lowercaseRequired") Boolean lowercaseRequired, 
            @ApiParam(required = true, value = "Password must contain a special character or number.") @FormParam("specialCharacterOrNumberRequired") Boolean specialCharacterOrNumberRequired, 
            @ApiParam(required = true, value = "Password can contain username") @FormParam("allowedToContainUsername") Boolean canContainUsername, @Context Validators vdtor) throws FMEServerException {
        // Collect each violation and report on the response. This will
        // give the user a good idea of all the issues with their request.
        vdtor.required("enabled", enabled)
                .required("minimumLength", minimumLength)
                .required("uppercaseRequired", uppercaseRequired)
                .required("lowercaseRequired", lowercaseRequired)
                .required("specialCharacterRequired", specialCharacterOrNumberRequired)
                .required("allowedToContainUsername", canContainUsername)
                .assertValid();

        // Validation has already passed, so all six values are non-null when they reach the rule
        // object.
        final IFMEPasswordRuleInfo passwordRuleInfo = new FMEPasswordRuleInfo(enabled, 
                minimumLength, 
                uppercaseRequired, 
                lowercaseRequired, 
                specialCharacterOrNumberRequired, 
                canContainUsername);

        // The whole rule set is sent in one call, so the client must supply every field, including
        // ones it does not want to change.
        conn_.updatePasswordRuleInfo(passwordRuleInfo);

        return Response.noContent().build();
    }

    @ApiOperation(value = "Enable/Disable password rules", notes = "Enable/Disable password rules for FME Server.")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Success. The FME Server password rules enable/disable state was updated.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/passwordrule/enable")
    @PUT
    public Response enablePasswordRules(@ApiParam(required = true, value = "Whether FME Server password rules is enabled (true) or disabled (false)") @FormParam("enabled") Boolean enabled, @Context Validators vdtor) throws FMEServerException {
        // Collect each violation and report on the response. This will
        // give the user a good idea of all the issues with their request.
        vdtor.required("enabled", enabled)
                .assertValid();

        // Only the enabled flag is sent. The other rule settings are left to the connection and
        // are not part of this request.
        conn_.enablePasswordRules(enabled);

        return Response.noContent().build();
    }

    @ApiOperation(value="Retrieve system email properties", 
            notes="Retrieves system email properties.", 
            response=StringProperty.class, 
            responseContainer="List"
            )
    @ApiResponses(value={
            @ApiResponse(code= 200, message="Success. The system email properties are rendered in the response.")
    })
    @GET
    @Path("/systememail")
    public Response getSystemEmail()
            throws FMEServerException
    {
        final IFMESystemEmail systemEmail = conn_.getSystemEmail();
        
        // Working with a map lets the code blank out and filter keys by name.
        final Map<String, Object> properties = EmailSubscriptionUtils.convertPropertiesToMap(systemEmail.getProperties());
        
        // Blank out the password so that we don't reveal it.
        if ( properties.containsKey("SMTP_SERVER_PASSWORD") ){
            // The password key is overwritten only when it is already present. A configuration
            // with no password gets no empty entry added.
            properties.put("SMTP_SERVER_PASSWORD", "");
        }
        
        // Clean up the internal properties.
        properties.keySet().retainAll(Arrays.asList(
                "SMTP_SERVER",
                "SMTP_SERVER_PORT",
                "SMTP_SERVER_ACCOUNT",
                "SMTP_SERVER_PASSWORD",
                "SMTP_SERVER_SECURITY",
                "EMAIL_FROM")
                );
        
        return Response.ok(PropertiesList.create(properties.entrySet())).build();
    }

    @ApiOperation(value = "Update system email properties", notes = "Update system email properties.")
    @ApiResponses(value = {
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The system email properties were updated.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/systememail")
    @PUT
    public Response updateSystemEmail(
            @ApiParam(value = "SMTP Server") @FormParam("SMTP_SERVER") String smtpServer, 
            @ApiParam(value = "SMTP Server Port") @FormParam("SMTP_SERVER_PORT") String smtpServerPort,
            @ApiParam(value = "SMTP Account") @FormParam("SMTP_SERVER_ACCOUNT") String smtpAccount,
            @ApiParam(value = "SMTP Password") @FormParam("SMTP_SERVER_PASSWORD") String smtpServerPassword,
            @ApiParam(value = "Connection Security") @FormParam("SMTP_SERVER_SECURITY") String smtpServerSecurity,
            @ApiParam(value = "Email From") @FormParam("EMAIL_FROM") String emailFrom) throws FMEServerException
    {
        // Every field is optional and none is validated here, so missing form fields arrive as
        // null. The last argument, the subject, is passed as null because a stored system email
        // setting has no subject.
        final IFMEPropertyAccessor properties = EmailSubscriptionUtils.createEmailSubscriptionProperties(smtpServer, smtpServerPort, smtpAccount, smtpServerPassword, smtpServerSecurity, emailFrom, null);
        final IFMESystemEmail systemEmail = new FMESystemEmail(properties);
        conn_.updateSystemEmail(systemEmail);
        return Response.noContent().build();
    }
    
    @ApiOperation(value = "Test system email properties", 
            notes = "Performs a test on the system email properties to see if it works.  "
            + "The settings provided in the request body will override the existing system email properties. "
            + "Not all fields are required; only supply the fields to override.  "
            + "The existing system email properties will be merged and overridden with the properties in the request body.", 
            response = TestStatus.class)
    @ApiResponses(value = {
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid or some of the topics specified do not exist.", response = ValidationResponseNode.class),
        @ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "The subscription test result is rendered in the response body.")
    })
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/systememail/test")
    public Response testSubscription(
                                            @ApiParam(value = "SMTP Server") @FormParam("SMTP_SERVER") String smtpServer,
                                            @ApiParam(value = "SMTP Server Port") @FormParam("SMTP_SERVER_PORT") String smtpServerPort,
                                            @ApiParam(value = "SMTP Account") @FormParam("SMTP_SERVER_ACCOUNT") String smtpAccount,
                                            @ApiParam(value = "SMTP Password") @FormParam("SMTP_SERVER_PASSWORD") String smtpServerPassword,
                                            @ApiParam(value = "Connection Security") @FormParam("SMTP_SERVER_SECURITY") String smtpServerSecurity,
                                            @ApiParam(value = "Email From") @FormParam("EMAIL_FROM") String emailFrom)
            throws FMEServerException
    {
        // This builds the same properties as the update handler, except that it passes a fixed
        // subject string so the connection can send a test message. Nothing is stored from this
        // call; the test result is wrapped in TestStatus.
        final IFMEPropertyAccessor properties = EmailSubscriptionUtils.createEmailSubscriptionProperties(smtpServer, smtpServerPort, smtpAccount, smtpServerPassword, smtpServerSecurity, emailFrom, "dummy email subject");
        final IFMESystemEmail systemEmail = new FMESystemEmail(properties);
        final IFMESubscriptionStatus status = conn_.testSystemEmailSubscription(systemEmail);
        return Response.ok(TestStatus.create(status)).build();
    }
    
    @ApiOperation(value = "Retrieve proxy configuration", notes = "Retrieves proxy configuration.", response = ProxyConfig.class)
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success. The proxy configuration is rendered in the response.")
    })
    @GET
    @Path("/proxyconfig")
    public Response getProxyConfig()
            throws FMEServerException
    {
        // The connection's config is copied into a REST bean before the password is cleared, so
        // the bean sent out carries an empty password.
        final ProxyConfig config = new ProxyConfig(conn_.getProxyConfig());
        config.getCredentials().setPassword(""); // Don't reveal password!
        return Response.ok(config).build();
    }
    
    @ApiOperation(value = "Update proxy configuration", exampleGenerator = ProxyConfigExampler.class, notes = "Update proxy configuration.")
    @ApiResponses(value = {
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The proxy configuration was updated.")
    })
    @PUT
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("/proxyconfig")
    public Response updateProxyConfig(
            @ApiParam(value = "Proxy configuration", required = true) ProxyConfig config
            )
            throws FMEServerException
    {
        // TODO: Should we perform validation before updating? 
        conn_.updateProxyConfig(conn_.mergeProxyConfig(config));
        // The request bean first goes through conn_.mergeProxyConfig, and its result, not the raw
        // bean, is what gets saved. No success body is sent.
        return Response.noContent().build();
    }
    
    private boolean nonEmpty(String sValue)
    {
        // Null and whitespace-only text both count as empty, so a value of only spaces is rejected
        // the same as a missing one.
        return sValue != null && !sValue.trim().isEmpty();
    }

    @ApiOperation(value="Retrieve password expiration configuration",
                  notes="Retrieves proxy configuration.",
                  response=PasswordExpirationConfig.class)
    @ApiResponses(value={
         @ApiResponse(code= 200, message="Success. The password expiration configuration is rendered in the response.")
    })
    @GET
    @Path("/passwordexpiration")
    public Response getPasswordExpirationConfig() throws FMEServerException {
        // The connection's config is wrapped in a REST bean for serialization.
        final PasswordExpirationConfig config = new PasswordExpirationConfig(conn_.getPasswordExpirationConfig());
        return Response.ok(config).build();
    }

    @ApiOperation(value="Update password expiration configuration",
                  exampleGenerator=PasswordExpirationExampler.class,
                  notes="Update password expiration configuration.")
    @ApiResponses(value={
         @ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
         @ApiResponse(code=204, message="Success.  The password expiratoin configuration was updated.")
    })
    @PUT
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("/passwordexpiration")
    public Response updatePasswordExpirationConfig(@ApiParam(value="Password expiration configuration", required=true)
                                                   PasswordExpirationConfig config,
                                                   @Context Validators      vdtor) 
                                                   throws FMEServerException
    {
        // The enabled flag is passed on as given. Only the day count is validated.
        Boolean enabled = config.getEnabled();
        Long daysUntilExpiration = config.getDaysUntilExpiration();
        
        // Both checks run on the same value and any violations are gathered before assertValid.
        // For example, 0 fails the positive check, while 400 is positive but falls outside 1 to
        // 365.
        vdtor.positive("daysUntilExpiration", daysUntilExpiration).between("daysUntilExpiration", daysUntilExpiration, 1, 365).assertValid();

        // The server API object is built only after validation, from the two values read above.
        final IFMEPasswordExpirationConfig passwordExpirationConfig = new FMEPasswordExpirationConfig(enabled, daysUntilExpiration);
        conn_.updatePasswordExpirationConfig(passwordExpirationConfig);
        return Response.noContent().build();
    }

}
