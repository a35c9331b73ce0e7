/*
 * Exposes the server's version control settings and its local Git history under /versioncontrol,
 * passing every operation to the injected core connection. The settings calls read, reset, toggle
 * or partly overwrite the configuration. update reads the current configuration, changes only the
 * fields sent and writes the whole object back. The commit listing pages with one directives map
 * shared by the list and count queries, and push and fetch forward a force flag. download has the
 * connection write a commit's item into a temporary file from a request-scoped file store, then
 * streams that file back under the item's name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.versioncontrol;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEVersionControl;
import COM.elrolix.fmeserver.api.IFMECommit;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.RepositoryTemporaryFileStore;
import COM.elrolix.webservices.fmerest.v3.resources.versioncontrol.beans.CommitsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.versioncontrol.beans.VersionControl;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * Resource for version control management.
 * @ref /versioncontrol
 */
@Path("/versioncontrol")
@Produces("application/json")
@Consumes("application/json")
@Api(value = "/versioncontrol" , description = "Version Control Manager",position=99)
public class VersionControlResource
{
   /**
    * Every endpoint goes through this connection; the resource holds no version control state of
    * its own.
    */
   @Context private CoreConnection conn_;
   /**
    * Used only by download, to obtain the temporary file store.
    */
   @Context private ResourceContext context_;


   /**
    * Returns the version control configuration.
    *
    * @return the version control configuration.
    */
   @ApiOperation(value="Retrieve information about version control", notes=
         "Retrieves the version control settings for FME Server.", response=VersionControl.class)
   @ApiResponses(value =
         { @ApiResponse(code = 200, message = "Success. The configured settings for FME Server version control are rendered in the response body.") }
         )
   @GET
   public Response get()
         throws FMEServerException
   {
      // Reads the current configuration and converts it into the response bean in one step.
      return Response.ok(VersionControl.create(conn_.getVersionControl())).build();
   }


   /**
    * Resets the settings through the connection and answers with no body.
    */
   @ApiOperation(value="Reset version control settings", notes=
         "Resets the version control settings for FME Server.")
   @ApiResponses(value =
      { @ApiResponse(code = 204, message = "Success. The configured settings for FME Server version control have been reset.") }
      )
   @DELETE
   public Response delete()
         throws FMEServerException
   {
      // The reset happens on the server side; this handler neither reads nor returns the resulting
      // settings.
      conn_.resetVersionControl();
      // 204 carries no entity, so clients must call GET to see the settings after the reset.
      return Response.noContent().build();
   }


   /**
    * Toggles only the enabled state, leaving the remote URL and token as they are.
    */
   @ApiOperation(value="Enable/Disable version control", notes=
         "Enable/Disable version control for FME Server.")
   @ApiResponses(value =
      { @ApiResponse(code = 204, message = "Success. The FME Server version control enable/disable state was updated.") }
      )
   @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
   @PUT
   @Path("/enabled")
   public Response enable
      (@ApiParam(value="Whether FME Server version control is enabled (true) or disabled (false)",required=true,defaultValue="false") @FormParam("isEnabled") @DefaultValue("false") Boolean enabled)
            throws FMEServerException
   {
      // Because of the form default, a request that omits isEnabled disables version control
      // instead of leaving it unchanged.
      conn_.enableVersionControl(enabled);
      // No body is returned; the new state is visible through GET.
      return Response.noContent().build();
   }


   /**
    * Performs a partial update: the handler starts from the stored configuration and overrides
    * only the form fields that were sent.
    */
   @ApiOperation(value="Update version control settings", notes=
         "Sets or replaces the version control settings for FME Server. " +
               "The settings provided will override the settings in the existing Version Control configuration. " +
               "Note that not all fields are required, only supply the fields to override.")
   @ApiResponses(value =
      { @ApiResponse(code = 204, message = "Success. The FME Server version control settings were updated.") }
      )
   @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
   @PUT
   public Response update
               (@ApiParam(value="Whether version control is enabled (true) or disabled (false)") @FormParam("isEnabled") Boolean isEnabled,
                @ApiParam(value="URL of remote Git repository") @FormParam("remoteUrl") String remoteUrl,
                @ApiParam(value="Access token for remote Git repository") @FormParam("token") String remoteToken
             )
         throws FMEServerException
   {
      // The current settings are read first, so fields the client omits keep their stored values.
      // The cast gives access to the setters used below.
      FMEVersionControl versionControl = (FMEVersionControl) conn_.getVersionControl();
      // Absent form fields arrive as null. A request sending only token therefore keeps the stored
      // URL and enabled flag and replaces just the token.
      if(remoteUrl != null)
         versionControl.setRemoteUrl(remoteUrl);
      // A non-null token overwrites the stored one; null means the token was not sent.
      if(remoteToken != null)
         versionControl.setRemoteToken(remoteToken);
      // isEnabled is a boxed Boolean with no default, so an absent field (null) can be told apart
      // from an explicit false.
      if(isEnabled != null)
         versionControl.setEnabled(isEnabled);

      // The whole object is written back, including the untouched fields as they were read earlier
      // in this method.
      conn_.updateVersionControl(versionControl);
      // 204 with no body; GET shows the merged settings.
      return Response.noContent().build();
   }


   /**
    * Retrieves commits from the local Git repository.
    *
    * @param nOffset fetch start index
    * @param nLimit amount per fetch
    * @param repository name of repository to filter by, optional
    * @param item repository item to filter by, optional
    * @return the page of commits
    * @throws FMEServerException
    */
   @ApiOperation(value="Retrieve commits", notes=
         "Retrieves commits from the FME Server local Git repository.", response=CommitsPaginationContainer.class)
   @ApiResponses(value = {
         @ApiResponse(code = 200, message = "Success. The commits are rendered in the response body."),
         @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.")})
   @GET
   @Path("/local/commits")
   public Response commits
         (@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") @DefaultValue("-1") @QueryParam("offset") int nOffset,
          @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @DefaultValue("-1")  @QueryParam("limit") int nLimit,
          @ApiParam("If specified, only commits for this repository are returned.")  @QueryParam("repository") String repository,
          @ApiParam("If specified along with repository, only commits for this item in the specified repository are returned.")  @QueryParam("item") String item)
          throws FMEServerException
   {
      // repository and item are passed as received and may be null. Offset and limit default to
      // -1.
      Map<String, String> directives =
            DirectivesBuilder.start().commitLimit(nOffset, nLimit).commitRepository(repository).commitRepositoryItem(item).build();
      // Fetches one page of commits using the filters and paging in the directives.
      List<IFMECommit> commits = conn_.getCommits(directives);
      // The total is counted with the same directives, so it reflects the same repository and item
      // filters as the page.
      long numCommits = conn_.getNumCommits(directives);

      // As in the other paged listings, the container receives limit before offset.
      return Response.
            ok(CommitsPaginationContainer.create(commits, numCommits, nLimit, nOffset))
            .build();
   }


   /**
    * Pushes local commits to the configured remote repository.
    *
    * @param force true if push is forced
    * @throws FMEServerException
    */
   @ApiOperation(value="Push commits for FME Server", notes=
         "Pushes the commits for the FME Server local Git repository to the configured remote repository.")
   @ApiResponses(value = {
         @ApiResponse(code = 204, message = "Success. The remote repository was successfully updated."),
         @ApiResponse(code = 404, message = "The remote Git repository does not exist"),
         @ApiResponse(code = 409, message = "The remote repository ref update was rejected, as it would cause a non fast-forward update.")})
   @POST
   @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
   @Path("/remote/push")
   public Response pushCommits
      (@ApiParam(value="Whether the push operation is forced (true) or not (false)",required=true,defaultValue="false") @FormParam("force") @DefaultValue("false")Boolean force
      )
            throws FMEServerException
   {
      // The force flag defaults to false when the form field is absent and is forwarded unchanged
      // to the connection.
      conn_.pushCommitsToRemote(force);
      // 204 with no body when the push call returns without throwing.
      return Response.noContent().build();
   }


   /**
    * Fetches commits from the configured remote repository.
    *
    * @param force true if fetch is forced
    * @throws FMEServerException
    */
   @ApiOperation(value="Fetch commits for FME Server", notes=
         "Fetches commits for the FME Server local Git repository from the configured remote repository.")
   @ApiResponses(value = {
         @ApiResponse(code = 204, message = "Success. The local repository was successfully updated."),
         @ApiResponse(code = 404, message = "The remote Git repository does not exist"),
         @ApiResponse(code = 409, message = "The locale repository ref update was rejected, as it would cause a non fast-forward update.")})
   @POST
   @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
   @Path("/remote/fetch")
   public Response fetchCommits(
         @ApiParam(required=true, value="Whether the fetch operation is forced (true) or not (false)", defaultValue="false") @FormParam("force") @DefaultValue("false")Boolean force
         )
            throws FMEServerException
   {
      // Same handling as push, in the other direction: force defaults to false and is passed
      // straight to the connection.
      conn_.fetchCommitsFromRemote(force);
      // 204 with no body when the fetch call returns without throwing.
      return Response.noContent().build();
   }


   /**
    * Downloads the contents of an item in a commit from the local Git repository.
    *
    * @return specified item as octet stream
    * @throws FMEServerException
    * @throws IOException
    */
   @ApiOperation(value="Retrieve item from commit", notes=
         "Downloads an item from the FME Server local Git repository from the commit sha."  +
               "This web page will only display the response body instead of downloading the file. REST clients should inspect the Content-Disposition header and handle the download.")
   @ApiResponses(value = {
         @ApiResponse(code=404, message="The commit does not exist.", response=ResourceCentricResponseNode.class),
         @ApiResponse(code = 200, message = "Success.  The repository item is downloaded.")})
   @Produces(MediaType.APPLICATION_OCTET_STREAM)
   @GET
   @Path("/local/commits/{commitsha}")
   public Response download(
         @ApiParam("Commit sha for which to retrieve item.")   @PathParam("commitsha") String commit,
         @ApiParam(value="Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.")
         @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format
         )
         throws IOException, FMEServerException
   {
      // The store is obtained through the resource context for each request, not held as a field.
      final RepositoryTemporaryFileStore repostore =
            context_.getResource(RepositoryTemporaryFileStore.class);

      // The temporary file is keyed by the "download-item" label and the commit sha.
      final UniqueResource frsrc = repostore.acquireResource("download-item", commit);
      // The connection writes the commit's item into the temporary file's absolute path and
      // returns the item name, which becomes the download filename.
      String itemName = conn_.getItemFromCommit(commit, frsrc.getFile().getAbsolutePath());
      // The stream is opened before the response is built, so a missing file raises an IOException
      // from this method instead of failing while the body is being written.
      final FileInputStream fin = new FileInputStream(frsrc.getFile());

      // The body is not produced here. The container calls write after this method returns, and
      // the response is named after the item.
      return IOHelper.filename(itemName, Response.ok(new StreamingOutput()
      {
         // Runs when the response body is serialized, after download has already returned.
         public void write(OutputStream output) throws IOException, WebApplicationException
         {
            // The try/finally ties closing the input stream to the end of the copy, whether it
            // succeeds or fails.
            try
            {
               // copyLarge copies until end of stream and counts bytes in a long, so files over 2
               // GB are copied in full.
               IOUtils.copyLarge(fin, output);
            }
            finally
            {
               // Closes the file stream even when the copy throws, for example when the client
               // disconnects mid-transfer.
               IOHelper.closeNoisily(fin);
            }
         }
      })).build();
   }
   /**
    * Downloads the contents of an item in a commit from the local Git repository.
    * @return specified item as octet stream
    * @throws FMEServerException
    * @throws IOException
    */
   @ApiOperation(value="Retrieve item from commit", notes=
         "Downloads an item from the FME Server local Git repository from the commit sha."  +
               "This web page will only display the response body instead of downloading the file. REST clients should inspect the Content-Disposition header and handle the download.")
   @ApiResponses(value = {
         @ApiResponse(code=404, message="The commit does not exist.", response=ResourceCentricResponseNode.class),
         @ApiResponse(code = 200, message = "Success.  The repository item is downloaded.")})
   @POST
   @Path("/local/commits/{commitsha}")
   @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
   @Produces(MediaType.APPLICATION_OCTET_STREAM)
   public Response postDownload(
         @ApiParam("Commit sha for which to retrieve item.")  @PathParam("commitsha") String commit,
         @ApiParam(value="Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.")
         @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format
         )
         throws IOException, FMEServerException
   {
      // The POST form variant reuses download, so both verbs produce the same file, name and
      // streaming. The form body is not read.
      return download(commit, format);
   }
}
