/*
 * Serves one automation app as a JAX-RS sub-resource: reading, replacing and deleting it, and
 * uploading, downloading and removing its image files. The id_ field is assigned by
 * RootAutomationAppsResource's locator before any handler runs, and every handler uses it to
 * address the app through the injected connection. Update checks the body, re-checks the name only
 * when it changes, optionally mints a user token for the app owner, and removes that token again
 * if the update throws. File transfers pass through a SystemTempFile that is deleted in finally
 * blocks. Downloads stream that temp file and fall back to a default icon when the app has none.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.apps.AppsResource;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppToken;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.ServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.UpdateServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.utils.ServerAutomationAppUtils;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.SystemTempFile;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.RootTokensResource;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * The actual service methods for a single Server Automation App of
 * {@linkplain RootAutomationAppsResource}.
 */
@Api(value = "", description = "Server Automation App")
public class AutomationAppsResource
{
    /**
     * Values arrive as the {filetype} path segment, which JAX-RS converts with valueOf, so the
     * lower-case constant names are the exact accepted segments. Each value is mapped to the
     * server API type by ServerAutomationAppUtils.toJavaApi, and its toString names both the temp
     * file and the download filename.
     */
    public enum ServerAutomationAppFileType
    {
        icon,
        headingimage,
        banner,
        footer,
        footerbanner;
    }

    /**
     * Package-private so the parent resource can set it right after obtaining the instance; it is
     * null until then, and no handler here checks it.
     */
    String id_;

    /**
     * Public and argument-free so ResourceContext.getResource can build the instance; the id is
     * supplied afterwards through id_.
     */
    public AutomationAppsResource() { }

    /**
     * Loads the app addressed by id_ and converts it with toRestModel into the JSON bean sent with
     * status 200.
     */
    @ApiOperation(value = "Retrieve FME Server Automation App",
                  notes = "Retrieves an FME Server Automation App.",
                  response = ServerAutomationApp.class )
    @ApiResponses({
           @ApiResponse( code = 200, message = "Success. The FME Server Automation App is rendered in the response." ),
           @ApiResponse( code = 404, message = "The requested FME Server Automation App does not exist.",
                         response = ResourceCentricResponseNode.class )
        })
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get(@Context CoreConnection conn)
                   throws FMEServerException
    {
        final ServerAutomationApp automationApp =
            ServerAutomationAppUtils.toRestModel(conn.getServerAutomationApp(id_));

        return Response.ok(automationApp).build();
    }


    /**
     * Replaces the app's definition, then re-reads the stored app and returns it with status 200.
     */
    @ApiOperation(value = "Update an FME Server Automation App",
                  notes = "Updates an existing FME Server Automation App." )
    @ApiResponses({
           @ApiResponse( code = 204, message = "Success. The FME Server Automation App was replaced.",
                         response = ResourceCentricResponseNode.class ),
           @ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.",
                         response = ValidationResponseNode.class ),
           @ApiResponse( code = 404, message = "The requested FME Server Automation App does not exist.",
                         response = ResourceCentricResponseNode.class )
        })
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response update(@ApiParam(value = "Definition of the FME Server Automation App.", required = true) final UpdateServerAutomationApp automationApp,
                           @Context CoreConnection conn, @Context Validators vdtor, @Context ResourceContext context)
                   throws FMEServerException
    {
        // The checks are gathered on vdtor and asserted together, before the existing app is read
        // or any token is created.
        vdtor.isNotEmpty("name", automationApp.name)
             .isNotEmpty("automationID", automationApp.automationID)
             .required("runImmediately", automationApp.runImmediately)
             .assertValid();

        // check id and name
        final IFMEServerAutomationApp existingApp = conn.getServerAutomationApp(id_);
        // The comparison is case-sensitive, so a rename that changes only letter case still goes
        // through the name check. Keeping the current name skips the check, so the app cannot
        // clash with its own name. id_ is passed along with the new name.
        if (!existingApp.getName().equals(automationApp.name))
        {
            conn.checkNewServerAutomationAppNameValid(id_, automationApp.name);
        }

        // handle the token
        final ServerAppToken inputToken = automationApp.token;
        // These defaults are used only when the body has no token. tokenUser stays null in that
        // case, and the cleanup below reads it only when a token was supplied.
        String tokenUser = null;
        String tokenValue = "";
        if (inputToken != null)
        {
            RootTokensResource.assertValidInputToken(vdtor, inputToken.getName(),
                                                     inputToken.getEnabled(), inputToken.getExpirationTimeout(),
                                                     inputToken.getExpirationDate());
            // The resolved user is dereferenced on the next line, so it must be non-null whenever
            // a token is supplied.
            tokenUser = RootTokensResource.lookupTokenUserIfNotSupplied(context, inputToken.getUser());

            // Only the owner's token is accepted. For example, if the app is owned by user A and
            // the token names user B, the request fails here and no token is created.
            if (!tokenUser.equals(existingApp.getOwner()))
                throw new UnprocessableEntityException("Token must be from the owner of this Server Automation App.");

            // A missing timeout becomes -1 in the createToken call. A timeout of 3600 is unboxed
            // and passed as 3600.
            final Long expirationTimeout = inputToken.getExpirationTimeout();
            tokenValue = RootTokensResource.createToken(conn, inputToken.getName(), tokenUser,
                                                        inputToken.getDescription(), inputToken.getEnabled(),
                                                        inputToken.getRestricted(), (expirationTimeout == null)
                                                                                    ? -1
                                                                                    : expirationTimeout,
                                                        inputToken.expirationDate(), FMETokenType.USER);
        }

        // call update
        try
        {
            // If the update throws, the token just created for tokenUser is removed by name so it
            // is not left behind. The exception is then rethrown. Because e is never reassigned,
            // the catch (Exception) rethrow stays within the method's declared FMEServerException
            // plus unchecked exceptions.
            conn.updateServerAutomationApp(id_, automationApp, tokenValue);
        }
        catch (Exception e)
        {
            if (inputToken != null)
                 conn.removeUserToken(tokenUser, inputToken.getName());
            
            throw e;
        }

        // Re-read after the update so the response shows what the server stored, not the request
        // body.
        final ServerAutomationApp app =
            ServerAutomationAppUtils.toRestModel(conn.getServerAutomationApp(id_));

        return Response.ok(app).build();
    }

    /**
     * Deletes the app addressed by id_ and answers 204 with no body.
     */
    @ApiOperation(value = "Delete an FME Server Automation App",
                  notes = "Deletes an existing FME Server Automation App." )
    @ApiResponses({
           @ApiResponse( code = 204, message = "Success. The FME Server Automation App was removed" ),
           @ApiResponse( code = 404, message = "The FME Server Automation App does not exist.",
                         response = ResourceCentricResponseNode.class )
        })
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response remove(@Context CoreConnection conn)
                   throws FMEServerException
    {
        conn.removeServerAutomationApp(id_);
        return Response.noContent().build();
    }

    /**
     * Uploads the request body as the app's file of the given type. The body is written to a temp
     * file first, and the server reads that file through a shared resource.
     */
    @ApiOperation(value = "Update file for FME Server Automation App",
                  notes = "Updates a file of the specified type for an existing FME Server Automation App.")
    @ApiResponses({
           @ApiResponse( code = 204, message = "Success. The FME Server Automation App file was replaced." )
        })
    @PUT
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Path("/files/{filetype}")
    public Response uploadFile(@ApiParam("Type of file")
                               @PathParam("filetype") ServerAutomationAppFileType fileType,
                               @ApiParam(value = "The FME Server Automation App file.", required = true) InputStream stream,
                               @Context CoreConnection conn)
                   throws FMEServerException, IOException
    {
        // The temp file is named after the file type, for example "banner".
        final SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());
        try
        {
            AppsResource.saveRequestBodyToFile(stream, systemTempFile);
            // The server is given the FME_SHAREDRESOURCE_SYSTEM resource name and the temp file's
            // resource path, so the file must be fully written by the preceding call.
            conn.updateServerAutomationAppFile(id_, ServerAutomationAppUtils.toJavaApi(fileType),
                                               "FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
        }
        finally
        {
            // Runs whether or not the server call succeeds, so a failed upload still cleans up its
            // temp folder.
            systemTempFile.deleteTempFolder();
        }

        return Response.noContent().build();
    }

    /**
     * Fetches the file into a temp file through an anonymous connection, then streams it back with
     * a filename taken from the file type.
     */
    @ApiOperation(value = "Download file for FME Server Automation App",
                  notes = "Downloads a file of the specified type for an existing FME Server Automation App." )
    @ApiResponses({
           @ApiResponse( code = 200, message = "Success. The FME Server Automation App  file is rendered in the response." ),
           @ApiResponse( code = 404, message = "The requested FME Server Automation App file does not exist.",
                         response = ResourceCentricResponseNode.class )
        })
    @GET
    @Path("/files/{filetype}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response downloadFile(@ApiParam("Type of file")
                                 @PathParam("filetype") ServerAutomationAppFileType fileType,
                                 @Context AnonymousCoreConnection conn,
                                 @Context ServletContext servletContext)
                   throws FMEServerException, IOException
    {
        final SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());
        try
        {
            // Only the icon goes through getServerAutomationAppIcon; the other types call the
            // server directly and keep its errors.
            if (fileType == ServerAutomationAppFileType.icon)
            {
                // the icon is special; it may need to be replaced with the default one
                getServerAutomationAppIcon(servletContext, conn, id_, "FME_SHAREDRESOURCE_SYSTEM", systemTempFile);
            }
            else
            {
                conn.getServerAutomationAppFile(id_, ServerAutomationAppUtils.toJavaApi(fileType),
                                                "FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
            }

            // The stream is opened before returning, but it is read only later, when the container
            // runs the StreamingOutput to write the body after this method has returned.
            final FileInputStream fin = new FileInputStream(systemTempFile.getTempFile());
            return IOHelper.filename(fileType.toString(),
                                     Response.ok((StreamingOutput) os ->
                                                        {
                                                            try
                                                            {
                                                                // copying through 2GB is not a problem
                                                                IOUtils.copyLarge(fin, os);
                                                            }
                                                            finally
                                                            {
                                                                // After copying, the stream is closed and the temp
                                                                // folder deleted. A deletion IOException is ignored
                                                                // because the response is already being written.
                                                                IOHelper.closeNoisily(fin);

                                                                try
                                                                {
                                                                    systemTempFile.deleteTempFolder();
                                                                }
                                                                catch (IOException e) { }
                                                            }
                                                        })).build();
        }
        finally
        {
            // Runs as soon as the method returns, which is before the StreamingOutput writes. Both
            // this block and the one inside the lambda call deleteTempFolder, and failures in
            // either are ignored.
            try
            {
                systemTempFile.deleteTempFolder();
            }
            catch (IOException e) { }
        }
    }

    /**
     * Public and static so other resources can reuse it with their own shared resource name and
     * temp file. It writes the app's icon into tempFile, or the default icon when the app exists
     * but has none.
     */
    public static void getServerAutomationAppIcon(final ServletContext context, final AnonymousCoreConnection conn,
                                                  final String id, final String sharedResourceName,
                                                  final SystemTempFile tempFile)
                      throws FMEServerException, IOException
    {
        try
        {
            // A successful fetch leaves the icon at tempFile's resource path and skips the
            // fallback.
            conn.getServerAutomationAppFile(id, IFMEServerAutomationApp.FileType.ICON, sharedResourceName,
                                            tempFile.getResourcePath());
        }
        catch (FMEServerException e)
        {
            // the server automation app exists but has no icon file, so the default icon is used instead
            if ((e.getExceptionType() != FMEServerException.FMEServerExceptionType.NOT_FOUND) ||
                !conn.serverAutomationAppExists(id))
                throw e;

            // Reached only for NOT_FOUND on an existing app. If the app itself is missing,
            // serverAutomationAppExists is false and the original NOT_FOUND is rethrown above.
            AppsResource.loadDefaultServerIcon(context, tempFile);
        }
    }

    /**
     * Deletes the app's file of the given type and answers 204 with no body.
     */
    @ApiOperation(value = "Remove file for FME Server Automation App",
                  notes = "Removes a file of the specified type from an existing FME Server Automation App." )
    @ApiResponses({
           @ApiResponse( code = 204, message = "Success. The FME Server Automation App file was removed." ),
           @ApiResponse( code = 404, message = "The requested FME Server Automation App file does not exist.",
                         response = ResourceCentricResponseNode.class )
        })
    @DELETE
    @Path("/files/{filetype}")
    public Response removeFile(@ApiParam("Type of file")
                               @PathParam("filetype") ServerAutomationAppFileType fileType,
                               @Context CoreConnection conn)
                    throws FMEServerException
    {
        conn.removeServerAutomationAppFile(id_, ServerAutomationAppUtils.toJavaApi(fileType));
        return Response.noContent().build();
    }
}
