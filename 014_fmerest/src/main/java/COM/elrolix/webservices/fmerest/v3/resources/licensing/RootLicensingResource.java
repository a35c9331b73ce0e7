/*
 * Exposes the licensing endpoints under /licensing. Most endpoints forward to the injected
 * CoreConnection and wrap its result in a bean through that bean's static create method before
 * returning it as JSON. Uploaded license files pass through a temporary file that is removed after
 * installation. Installing from the license server and refreshing the license are POSTs that
 * answer 202 Accepted without waiting, and clients poll /request/status or /refresh/status to
 * follow progress. The payg endpoints read dynamic engine config and credit, and stream a
 * generated usage file as a download.
 */
package COM.elrolix.webservices.fmerest.v3.resources.licensing;

import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.APPLICATION_OCTET_STREAM;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineConfig;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineCredit;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineUsageFileInfo;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseServerRequestStatus;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseStatus;
import COM.elrolix.fmeserver.api.licensing.IFMELicensingManager;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.DynamicEngineConfig;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.DynamicEngineCredit;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.LicenseCapabilities;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.LicenseServerRequestStatus;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.LicenseStatus;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.MachineKey;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.SystemCode;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemManager;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

@Api(value="/licensing", description = "FME Server Licensing", position=5)
@Path("/licensing")
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class RootLicensingResource
{
    @Context private CoreConnection conn_;
	@Context private ResourceContext context_;
	
	/**
	 * The constant names double as the accepted filetype query values. uploadLicense maps them by
	 * name onto IFMELicensingManager.LicenseFileType, so both enums must keep matching names or
	 * valueOf throws IllegalArgumentException.
	 */
	public static enum LicenseFileType { fmelic, dynlic }

	@ApiOperation(value = "Install a license file", notes = "Installs a license file to FME Server.", response=LicenseStatus.class)
	@ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The license file is uploaded. The FME Server license capabilities are rendered in the response."))
	@POST
	@Path("/license")
	@Consumes(APPLICATION_OCTET_STREAM)
	public Response uploadLicense(@ApiParam(value="The license file.", required=true) InputStream stream, @QueryParam("filetype") @DefaultValue("fmelic") @ApiParam(value="Type of file") LicenseFileType fileType) throws FMEServerException, IOException
	{
		// When filetype is absent, @DefaultValue gives fmelic. The name passed to createTempFile
		// follows the type, so dynlic gives licenseFile.dynlic and anything else gives
		// licenseFile.fmelic, in the JVM temp directory.
		File tempFile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"), fileType == LicenseFileType.dynlic ? "licenseFile.dynlic" : "licenseFile.fmelic");
		try (OutputStream out = new FileOutputStream(tempFile))
		{
		    // copyLarge copies the request body in buffered chunks until end of stream, so the
		    // whole upload is never held in memory at once.
		    IOUtils.copyLarge(stream, out);
		    // The connection installs from the file's absolute path. valueOf converts by constant
		    // name, so dynlic becomes IFMELicensingManager.LicenseFileType.dynlic.
		    IFMELicenseStatus status = conn_.installLicenseFile(tempFile.getAbsolutePath(), IFMELicensingManager.LicenseFileType.valueOf(fileType.toString()));
		    return Response.ok(LicenseStatus.create(status)).build();
		}
		finally 
		{
			// This runs after try-with-resources has closed the output stream, so the temp file is
			// already closed when it is deleted. Cleanup happens whether installation succeeds or
			// throws, and the result of delete is ignored.
			IOUtils.closeQuietly(stream);
			tempFile.delete();
		}
	}

	@ApiOperation(value = "Install a license file from Safe Software", notes = "Installs a license file from Safe Software.")
	@ApiResponses(@ApiResponse(code = HttpServletResponse.SC_ACCEPTED, message="Success. The request to install a license file has been accepted."))
	@POST
	@Path("/request")
	@Consumes(APPLICATION_FORM_URLENCODED)
	public Response installLicense(@ApiParam(value = "License catgegory") @FormParam("category") @DefaultValue("") String sCategory,
		                           @ApiParam(value = "Sales source") @FormParam("salesSource") @DefaultValue("") String sSalesSource,
								   @ApiParam(value = "First name", required = true) @FormParam("firstName") String sFirstName,
								   @ApiParam(value = "Last name", required = true) @FormParam("lastName") String sLastName,
								   @ApiParam(value = "Email address", required = true) @FormParam("email") String sEmail,
		                           @ApiParam(value = "Serial number") @FormParam("serialNumber") @DefaultValue("") String sSerialNumber,
		                           @Context UriInfo uriinfo,     
		                           @Context AnonymousConfigConnection configConnection) throws FMEServerException
	{
	    // Passes the form fields, the service base URI and the proxy settings to the connection,
	    // then returns 202 without waiting. Progress is read from GET /request/status. Optional
	    // fields arrive as empty strings when absent; required fields have no default and arrive
	    // as null.
	    conn_.installLicenseFileFromLicenseServer(sCategory, sSalesSource, sFirstName, sLastName, sEmail, sSerialNumber, uriinfo.getBaseUri().toString(), configConnection.getProxyConfig());
	    return Response.status(Status.ACCEPTED).build();
	}

	@ApiOperation(value = "Retrieve capabilities of installed FME Server license", notes = "Retrieves capabilities from the installed FME Server license.", response=LicenseCapabilities.class)
	@ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The FME Server license capabilities are rendered in the response."))
	@GET
	@Path("/license/capabilities")
	public Response getLicenseCapabilities() throws FMEServerException
	{
	    // The capabilities come back as a string map, which LicenseCapabilities.create turns into
	    // the response bean.
	    Map<String,String> capabilities = conn_.getLicenseCapabilities();
	    return Response.ok(LicenseCapabilities.create(capabilities)).build();
	}

	@ApiOperation(value = "Generate a JSON file for requesting a FME Server license", notes = "Generates a JSON file for requesting a FME Server license file.")
    @ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The license request file is downloaded."))
    @POST
    @Path("/requestfile")
    @Consumes(APPLICATION_FORM_URLENCODED)
    @Produces(APPLICATION_OCTET_STREAM)
    public Response getLicenseRequest(@ApiParam(value = "License catgegory") @FormParam("category") @DefaultValue("") String sCategory,
                                      @ApiParam(value = "Sales source") @FormParam("salesSource") @DefaultValue("") String sSalesSource,
                                      @ApiParam(value = "First name", required = true) @FormParam("firstName") String sFirstName,
                                      @ApiParam(value = "Last name", required = true) @FormParam("lastName") String sLastName,
                                      @ApiParam(value = "Email address", required = true) @FormParam("email") String sEmail,
                                      @ApiParam(value = "Serial number") @FormParam("serialNumber") @DefaultValue("") String sSerialNumber,
                                      @Context UriInfo uriinfo,     
                                      @Context AnonymousConfigConnection configConnection) throws FMEServerException
    {
        // Takes the same inputs as installLicense, but here the connection returns the license
        // request as JSON text, which is then offered as a file download.
        final java.lang.String request = conn_.getLicenseServerJsonRequest(sCategory, sSalesSource, sFirstName, sLastName, sEmail, sSerialNumber, uriinfo.getBaseUri().toString(), configConnection.getProxyConfig());
        // Parsing and then calling toString(3) re-indents the JSON with three spaces per level.
        // Text that is not a JSON object makes the JSONObject constructor throw JSONException
        // before any response is built.
        JSONObject json = new JSONObject(request);
        final java.lang.String jsonString = json.toString(3);
        // The text is fully prepared before streaming starts, so write sends exactly the string
        // whose length is declared below.
        ResponseBuilder rspec = Response.ok(new StreamingOutput() {
            @Override
            public void write(OutputStream output) throws IOException, WebApplicationException {
                IOUtils.write(jsonString, output, StandardCharsets.UTF_8);
            }
        });
        // Content-Length counts UTF-8 bytes, not chars, so it matches what write sends: a name
        // containing é is one char but two bytes.
        rspec.header(HttpHeaders.CONTENT_LENGTH, jsonString.getBytes(StandardCharsets.UTF_8).length);
        // With attachment, browsers save the body under the fixed file name instead of showing it.
        rspec.header("Content-Disposition", "attachment; filename=\"fme_server_license_request.json\"");
        return rspec.build();
    }

    @ApiOperation(value = "Retrieve status of installed FME Server license", notes = "Retrieves status of the installed FME Server license.", response=LicenseStatus.class)
    @ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The FME Server license capabilities are rendered in the response."))
    @GET
    @Path("/license/status")
    public Response getLicenseStatus() throws FMEServerException
    {
        IFMELicenseStatus status = conn_.getLicenseStatus();
        return Response.ok(LicenseStatus.create(status)).build();
    }

    @ApiOperation(value = "Retrieve status of license file installation", notes = "Retrieves the status of a license file installation.", response=LicenseServerRequestStatus.class)
    @ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The status of license file installation is rendered in the response."))
    @GET
    @Path("/request/status")
    public Response getLicenseInstallStatus() throws FMEServerException
    {
        // Reports the progress of the install started by POST /request.
        IFMELicenseServerRequestStatus status = conn_.getLicenseServerRequestStatus();
        return Response.ok(LicenseServerRequestStatus.create(status)).build();
    }

    @ApiOperation(value = "Retrieve machine key", notes = "Retrieves machine key of the machine running FME Server.", response=MachineKey.class)
    @ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The FME Server machine key is rendered in the response."))
    @GET
    @Path("/machinekey")
    public Response getMachineKey() throws FMEServerException
    {
        String machineKey = conn_.getMachineKey();
        return Response.ok(MachineKey.create(machineKey)).build();
    }

    @ApiOperation(value = "Retrieve system code", notes = "Retrieves system code of the machine running FME Server.", response=SystemCode.class)
    @ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The FME Server system code is rendered in the response."))
    @GET
    @Path("/systemcode")
    public Response getSystemCode() throws FMEServerException
    {
        String machineKey = conn_.getSystemCode();
        return Response.ok(SystemCode.create(machineKey)).build();
    }

    @ApiOperation(value = "Refresh a license file from license server", notes = "Refreshes the installed license file with a current license from Safe Software.")
    @ApiResponses(@ApiResponse(code = HttpServletResponse.SC_ACCEPTED, message="Success. The request to refresh the license has been accepted."))
    @POST
    @Path("/refresh")
	public Response refreshLicense()  throws FMEServerException 
	{
	      // Starts the refresh and answers 202 at once; GET /refresh/status reports how it went.
	      conn_.refreshLicenseFileFromLicenseServer();
	      return Response.status(Status.ACCEPTED).build();
	}

    @ApiOperation(value = "Retrieve the status of a license file refresh", notes = "Retrieves the status of a license file refresh.", response=LicenseServerRequestStatus.class)
    @ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success. The status of license file refresh is rendered in the response."))
	@GET
	@Path("/refresh/status")
    public Response getLicenseRefreshStatus() throws FMEServerException
    {
        // Uses the same LicenseServerRequestStatus bean as /request/status, filled from the
        // refresh status.
        IFMELicenseServerRequestStatus status = conn_.getLicenseServerRefreshStatus();		
        return Response.ok(LicenseServerRequestStatus.create(status)).build();		
    }
    
    @GET
    @Path("/payg/status")
    public Response getPAYGStatus() throws FMEServerException
    {	        
        // Pay-as-you-go status is rendered with the same LicenseServerRequestStatus bean as the
        // install and refresh status endpoints.
        IFMELicenseServerRequestStatus status = conn_.getPAYGRequestStatus();    
        return Response.ok(LicenseServerRequestStatus.create(status)).build();
    }
    
    @GET
    @Path("/payg/config")
    public Response getPAYGConfig(@Context CoreConnection conn) throws FMEServerException
    {   
        // This and the credit endpoint below read from the CoreConnection passed as a parameter,
        // not from the conn_ field.
        IFMEDynamicEngineConfig config = conn.getDynamicEngineConfig();
        return Response.ok(DynamicEngineConfig.create(config)).build();
    }
    
    @GET
    @Path("/payg/credit")
    public Response getPAYGCredit(@Context CoreConnection conn) throws FMEServerException
    {
        IFMEDynamicEngineCredit credit = conn.getDynamicEngineCredit();
        return Response.ok(DynamicEngineCredit.create(credit)).build();
    }
    
    @GET
    @Path("/payg/usage")
    @Produces(APPLICATION_OCTET_STREAM)
    public Response download(
            @Context CoreConnection conn,
            @ApiParam(
                value="Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  " +
                "This query parameter is usually used to download a file without having to set the HTTP 'Accept' header." 
            )
            @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format
    ) throws FMEServerException
    {
    	// Each call asks the connection to generate a fresh usage file before anything is sent.
    	IFMEDynamicEngineUsageFileInfo usageFile = conn.generateDynamicEngineUsageFile();
    	String kUsageFileName = "fme_dynamicengine_usage.fmedyn"; 
        // FileSystemManager.download builds the response from the usage file's resource, path and
        // size, and offers it under the fixed file name above.
        ResponseBuilder rspec = FileSystemManager.download(usageFile.getResource(), usageFile.getPath(), kUsageFileName, usageFile.getSize());
    	return rspec.build();
    }
}
