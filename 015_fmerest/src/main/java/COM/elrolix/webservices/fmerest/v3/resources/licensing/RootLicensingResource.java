/*
 * Exposes FME Server license management as REST endpoints under /licensing, each a thin adapter
 * that calls the injected CoreConnection and wraps its answer in a marshalable bean or a bare
 * status code. Uploading a license spools the request body to a temporary file, installs it from
 * that path, and answers with the license status read afterwards. The two license-server actions,
 * POST /request and POST /refresh, answer 202 Accepted with no body, and the matching GET
 * endpoints /request/status and /refresh/status return the connection's status objects for them.
 * The form-based endpoints also send the request's base URI along with the applicant details.
 */
package COM.elrolix.webservices.fmerest.v3.resources.licensing;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseServerRequestStatus;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseStatus;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.LicenseCapabilities;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.LicenseServerRequestStatus;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.LicenseStatus;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.MachineKey;
import COM.elrolix.webservices.fmerest.v3.resources.licensing.beans.SystemCode;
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
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

@Api (
    value = "/licensing",
    description = "FME Server Licensing",
    position = 4)
@Path("/licensing")
@Produces ("application/json")
@Consumes ("application/json")
public class RootLicensingResource
{        
    // Supplied by the runtime through @Context; every endpoint delegates its work to this
    // connection, so the resource holds no license state of its own.
    @Context
    private CoreConnection conn_;
    
    @Context
    private ResourceContext context_;

    // The public no-argument constructor lets the JAX-RS runtime create the resource before it
    // fills the @Context fields.
    public RootLicensingResource()
    {
    }
    
    // The license arrives as a raw octet-stream body, but installLicenseFile takes a file path, so
    // the bytes are written to a temporary file first. The response reflects the status read back
    // after installation, not anything parsed from the upload.
    @ApiOperation(
        value = "Install a license file",
        notes = "Installs a license file to FME Server.",
        response = LicenseStatus.class)
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The license file is uploaded. The FME Server license capabilities are rendered in the response.")})
    @POST
    @Path("/license")
    @Consumes ("application/octet-stream")
    public Response uploadLicense(@ApiParam (value = "The license file.", required = true ) InputStream is)
        throws
            FMEServerException,
            IOException
    {
        // The file is placed in the JVM temporary directory, with the given name passed to the
        // helper that creates it.
        File tmpfile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"), 
                "licenseFile.fmelic"); 
        OutputStream os = null;
        try
        {
            // os is assigned inside the try so that the finally block still runs if opening the
            // file fails.
            os = new FileOutputStream(tmpfile);
            // copyLarge copies the whole stream regardless of size, so the file holds the complete
            // upload before installation reads it.
            IOUtils.copyLarge(is, os);
            // Installation must happen inside the try, before the finally block deletes the file
            // it reads from.
            conn_.installLicenseFile(tmpfile.getAbsolutePath());
        }
        finally
        {
            // closeQuietly does nothing for a null stream and swallows close errors, so cleanup
            // and deletion still run even after a failed open or copy.
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
            if (tmpfile != null)
            {
                tmpfile.delete();
            }
        }
        // Reached only when installation succeeded; any exception thrown above propagates after
        // cleanup, so no status body is produced.
        IFMELicenseStatus status = conn_.getLicenseStatus();
        return Response.ok(LicenseStatus.create(status)).build();
    }

    @ApiOperation(
        value = "Install a license file from Safe Software",
        notes = "Installs a license file from Safe Software.")
    @ApiResponses ({
        @ApiResponse (
            code = 202,
            message = "Success. The request to install a license file has been accepted.")})
    @POST
    @Path("/request")
    @Consumes ("application/x-www-form-urlencoded")
    public Response installLicense(
            @ApiParam (value = "License catgegory",                             required = false, defaultValue = "") @FormParam ("category")     @DefaultValue("") String sCategory,
            @ApiParam (value = "Sales source",                                  required = false, defaultValue = "") @FormParam ("salesSource")  @DefaultValue("") String sSalesSource,
            @ApiParam (value = "First name",                                    required = true                    ) @FormParam ("firstName")     String sFirstName,
            @ApiParam (value = "Last name",                                     required = true                    ) @FormParam ("lastName")      String sLastName,
            @ApiParam (value = "Email address",                                 required = true                    ) @FormParam ("email")         String sEmail,
            @ApiParam (value = "Serial number",                                 required = false,  defaultValue = "") @FormParam ("serialNumber")@DefaultValue("") String sSerialNumber,
            @Context UriInfo uriinfo)                  
    throws FMEServerException
    {
        // Missing category, salesSource and serialNumber fields arrive as empty strings because of
        // @DefaultValue, while missing firstName, lastName or email arrive as null, since nothing
        // here enforces the Swagger required flags.
        conn_.installLicenseFileFromLicenseServer(sCategory, sSalesSource, 
                sFirstName, sLastName, sEmail, sSerialNumber,
                uriinfo.getBaseUri().toString());
        // Returns 202 with no body; the outcome is read later through GET /request/status.
        return Response.status(Status.ACCEPTED).build();
    }

    @ApiOperation(
        value = "Retrieve capabilities of installed FME Server license",
        notes = "Retrieves capabilities from the installed FME Server license.",
        response = LicenseCapabilities.class)
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The FME Server license capabilities are rendered in the response.")})
    @GET 
    @Path("/license/capabilities")
    public Response getLicenseCapabilities()
    throws FMEServerException
    {
        // The connection returns capabilities as a string-to-string map, which the bean wraps for
        // marshalling.
        Map<String, String> capabilities = conn_.getLicenseCapabilities();
        return Response.ok(LicenseCapabilities.create(capabilities)).build();
        
    }
    
    @ApiOperation(
        value = "Generate a JSON file for requesting a FME Server license",
        notes = "Generates a JSON file for requesting a FME Server "
                + "license file.")
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The license request file is downloaded.")})
    @POST 
    @Path("/requestfile")
    @Consumes ("application/x-www-form-urlencoded")
    @Produces ("application/octet-stream")
    public Response getLicenseRequest(
            @ApiParam (value = "License catgegory",                             required = false, defaultValue = "") @FormParam ("category")     @DefaultValue("") String sCategory,
            @ApiParam (value = "Sales source",                                  required = false, defaultValue = "") @FormParam ("salesSource")  @DefaultValue("") String sSalesSource,
            @ApiParam (value = "First name",                                    required = true                    ) @FormParam ("firstName")     String sFirstName,
            @ApiParam (value = "Last name",                                     required = true                    ) @FormParam ("lastName")      String sLastName,
            @ApiParam (value = "Email address",                                 required = true                    ) @FormParam ("email")         String sEmail,
            @ApiParam (value = "Serial number",                                 required = false,  defaultValue = "") @FormParam ("serialNumber")@DefaultValue("") String sSerialNumber,
            @Context UriInfo uriinfo)
    throws FMEServerException
    {
      // Takes the same form fields and base URI as POST /request, but asks the connection for the
      // request document as a JSON string instead of sending it.
      String request = conn_.getLicenseServerJsonRequest(sCategory, sSalesSource, 
              sFirstName, sLastName, sEmail, sSerialNumber, uriinfo.getBaseUri().toString());
      // The string is parsed and re-serialized so the download is indented by three spaces; a
      // string that is not a JSON object makes the JSONObject constructor throw a runtime
      // JSONException.
      JSONObject json = new JSONObject(request);
      // Declared final so the anonymous StreamingOutput can capture it, and formatted once so the
      // body and the Content-Length header come from the same text.
      final String jsonString = json.toString(3);
      ResponseBuilder rspec = Response.ok(new StreamingOutput()
      {
          public void write(OutputStream output) throws IOException, WebApplicationException
          {
            // Writes the already formatted text as the response body when the runtime streams the
            // entity.
            IOUtils.write(jsonString, output);
          }
      });
      // Byte length in the same default encoding used when writing the body
      rspec.header("Content-Length", jsonString.getBytes().length);
      // The attachment disposition tells browsers to save the body as a file with this name rather
      // than display it.
      rspec.header("Content-Disposition", "attachment; filename=\"fme_server_license_request.json\"");
      return rspec.build();
    }

    @ApiOperation(
            value = "Retrieve status of installed FME Server license",
            notes = "Retrieves status of the installed FME Server license.",
            response = LicenseStatus.class)
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The FME Server license capabilities are rendered in the response.")})
    @GET 
    @Path("/license/status")
    public Response getLicenseStatus()
    throws FMEServerException
    {
        // Gives the same status bean that a successful upload returns, without installing
        // anything.
        IFMELicenseStatus status = conn_.getLicenseStatus();
        return Response.ok(LicenseStatus.create(status)).build();
        
    }
    
    @ApiOperation(
            value = "Retrieve status of license file installation",
            notes = "Retrieves the status of a license file installation.",
            response = LicenseServerRequestStatus.class)
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The status of license file installation is rendered in the response.")})
    @GET 
    @Path("/request/status")
    public Response getLicenseInstallStatus()
    throws FMEServerException 
    {
        // Pairs with POST /request, which reports nothing beyond 202, so clients call this to
        // learn how that request went.
        IFMELicenseServerRequestStatus status = conn_.getLicenseServerRequestStatus();
        return Response.ok(LicenseServerRequestStatus.create(status)).build();
    }
    
    @ApiOperation(
            value = "Retrieve machine key",
            notes = "Retrieves machine key of the machine running FME Server.",
            response = MachineKey.class)
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The FME Server machine key is rendered in the response.")})
    @GET 
    @Path("/machinekey")
    public Response getMachineKey()
    throws FMEServerException
    {
        // The connection's machine key string is wrapped in its own bean so it marshals as a JSON
        // object rather than a bare string.
        String machineKey = conn_.getMachineKey();
        return Response.ok(MachineKey.create(machineKey)).build();
        
    }   

    @ApiOperation(
            value = "Retrieve system code",
            notes = "Retrieves system code of the machine running FME Server.",
            response = SystemCode.class)
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The FME Server system code is rendered in the response.")})
    @GET 
    @Path("/systemcode")
    public Response getSystemCode()
    throws FMEServerException
    {
        // The variable is named machineKey, but it holds the result of getSystemCode, which is
        // wrapped in a SystemCode bean.
        String machineKey = conn_.getSystemCode();
        return Response.ok(SystemCode.create(machineKey)).build();
        
    }   

    @ApiOperation(
        value = "Refresh a license file from license server",
        notes = "Refreshes the installed license file with a current license from Safe Software.")
    @ApiResponses ({
    @ApiResponse (
        code = 202,
        message = "Success. The request to refresh the license has been accepted.")})
    @POST
    @Path("/refresh")
    public Response refreshLicense()
        throws FMEServerException
    {
        // The refresh takes no input here; the connection refreshes the installed license from the
        // license server, and the response is 202 with no body.
        conn_.refreshLicenseFileFromLicenseServer();
        return Response.status(Status.ACCEPTED).build();
    }
    
    @ApiOperation(
            value = "Retrieve the status of a license file refresh",
            notes = "Retrieves the status of a license file refresh.",
            response = LicenseServerRequestStatus.class)
    @ApiResponses ({
        @ApiResponse (
            code = 200,
            message = "Success. The status of license file refresh is rendered in the response.")})
    @GET 
    @Path("/refresh/status")
    public Response getLicenseRefreshStatus()
    throws FMEServerException 
    {
        // Uses the same bean type as /request/status, so clients can read install and refresh
        // progress the same way.
        IFMELicenseServerRequestStatus status = conn_.getLicenseServerRefreshStatus();
        return Response.ok(LicenseServerRequestStatus.create(status)).build();
    }
}
