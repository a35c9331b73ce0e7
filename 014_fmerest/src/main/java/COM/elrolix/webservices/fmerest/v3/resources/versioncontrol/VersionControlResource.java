/*
 * Exposes version control under /versioncontrol: reading, resetting, enabling and partially
 * updating the settings; listing and committing items in the local repository; pushing to and
 * fetching from the configured remote; and downloading an item from a commit. Every operation
 * delegates to the injected CoreConnection, and the write operations answer 204 No Content with an
 * empty body. The settings update reads the current settings, overwrites only the form fields that
 * were sent, and writes the whole object back. Downloads stage the item in a temporary file from
 * RepositoryTemporaryFileStore and stream that file into the response; the POST download delegates
 * to the GET one.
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
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * JSON is the class default for both request and response; the form-based methods and the
 * octet-stream downloads override it per method.
 */
@Path(value = "/versioncontrol")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(
    value = "/versioncontrol",
    description = "Version Control Manager",
    position = 99)
public class VersionControlResource {
	
	@Context private CoreConnection conn_;
    /**
     * Jersey resource context, used only by download to obtain the RepositoryTemporaryFileStore
     * instance.
     */
    @Context private ResourceContext context_;
    
    @ApiOperation(value = "Retrieve information about version control",
                  notes = "Retrieves the version control settings for FME Server.",
                  response = VersionControl.class)
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success. The configured settings for FME Server version control are rendered in the response body.")
    })
    @GET
    public Response get() throws FMEServerException {
    	// The settings object from the connection is converted into the VersionControl bean, so
    	// the JSON shape is the bean's, not the API type's.
    	return Response.ok(VersionControl.create(conn_.getVersionControl())).build();
    }
    
    @ApiOperation(value = "Reset version control settings",
                  notes = "Resets the version control settings for FME Server.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success. The configured settings for FME Server version control have been reset.")
    })
    @DELETE
    public Response delete() throws FMEServerException {
    	// This DELETE removes nothing addressable; it restores the settings through
    	// resetVersionControl and replies without a body.
    	conn_.resetVersionControl();
    	return Response.noContent().build();
    }
    
    @ApiOperation(value = "Enable/Disable version control",
                   notes = "Enable/Disable version control for FME Server.")
     @ApiResponses({
         @ApiResponse(code = 204, message = "Success. The FME Server version control enable/disable state was updated.")
     })
     @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
     @Path("/enabled")
     @PUT
     public Response enable(
         @ApiParam(
             value = "Whether FME Server version control is enabled (true) or disabled (false)",
             required = true,
             defaultValue = "false")
         @FormParam("isEnabled")
         @DefaultValue("false")
         Boolean enabled) throws FMEServerException {
    		 // A form without isEnabled arrives as false because of @DefaultValue, so omitting the
    		 // field disables version control instead of leaving it unchanged.
    		 conn_.enableVersionControl(enabled);
    		 return Response.noContent().build();
    }

    @ApiOperation(value = "Update version control settings",
                  notes = "Sets or replaces the version control settings for FME Server. The settings provided will override the settings in the existing Version Control configuration. Note that not all fields are required, only supply the fields to override.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success. The FME Server version control settings were updated.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    public Response update(
    		@ApiParam(
    				value = "Whether version control is enabled (true) or disabled (false)"
    				) @FormParam("isEnabled") Boolean isEnabled,
    		@ApiParam(
    				value = "URL of remote Git repository"
    				) @FormParam("remoteUrl") String remoteUrl,
    		@ApiParam(
    				value = "Access token for remote Git repository"
    				) @FormParam("token") String remoteToken
    		) throws FMEServerException {
    	
    	// Read-modify-write: the stored settings are fetched first so that fields the client
    	// leaves out keep their current values; the cast gives access to the setters used below.
    	FMEVersionControl versionControl = (FMEVersionControl) conn_.getVersionControl();
    	// Each field is applied only when present. Unlike /enabled, isEnabled has no default here,
    	// so leaving it out keeps the stored state. An empty form value such as remoteUrl= is not
    	// null and is written as the empty string.
    	if (remoteUrl != null) {
    		versionControl.setRemoteUrl(remoteUrl);
    	}
    	if (remoteToken != null) {
    		versionControl.setRemoteToken(remoteToken);
    	}
    	if (isEnabled != null) {
    		versionControl.setEnabled(isEnabled);
    	}
    	// The whole object goes back, so a request with no fields still rewrites the settings with
    	// their current values.
    	conn_.updateVersionControl(versionControl);
    	return Response.noContent().build();
	
    }
    
    @ApiOperation(value = "Retrieve commits", 
            notes = "Retrieves commits from the FME Server local Git repository.", 
            response = CommitsPaginationContainer.class)
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success. The commits are rendered in the response body."),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.")
    })
    @GET
    @Path(value = "/local/commits")
    public Response commits(
        @ApiParam(
            value = "Specifies the offset to start the result, which is useful for iterative results paging.  " +
                    "If specified, 'limit' must also be specified.")
        @QueryParam("offset")
        @DefaultValue("-1")
        final int nOffset,
        
        @ApiParam(
            value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  " +
                    "If specified, 'offset' must also be specified.")
        @QueryParam("limit")
        @DefaultValue("-1")
        final int nLimit,
        
        @ApiParam(
	            value = "If specified, only commits for this repository are returned."
              )
         @QueryParam("repository")
         final String repository,
        
        @ApiParam(
	            value = "If specified along with repository, only commits for this item in the specified repository are returned."
	          )
     	 @QueryParam("item")
         final String item
        	) throws FMEServerException {
    	
    	//  Build directives
        Map<String, String> directives = DirectivesBuilder.start()
            .commitLimit(nOffset, nLimit)
            .commitRepository(repository)
            .commitRepositoryItem(item)
            .build();

        // With no offset or limit, the builder receives -1 for each, the @DefaultValue marker for
        // an absent parameter, while an omitted repository or item reaches it as null. The list
        // and the count share this map, so both apply the same repository and item filters.
        List<IFMECommit> commits = conn_.getCommits(directives);
        long numCommits = conn_.getNumCommits(directives);
        
        // The argument order here is limit then offset, the reverse of commitLimit(nOffset,
        // nLimit) above, and both keep their raw values; for example, ?limit=10 alone passes limit
        // 10 and offset -1.
        return Response.ok(CommitsPaginationContainer.create(commits, numCommits, nLimit, nOffset)).build();
    }
    
    @ApiOperation(value = "Commit item to FME Server Version Control", 
            notes = "Commits the specified item to the FME Server local Git repository.")
    @ApiResponses({
    	@ApiResponse(code = 204, message = "Success. The specified item has been committed to FME Server Version Control"),
    	@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
        @ApiResponse(code = 409, message = "FME Server Version Control is already up to date for the specified item.")
    })
    
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
	@Path(value = "/local/commit/{repository}/{item}")
    public Response commitItem(
    	@ApiParam(
                value = "The repository which contains the item to be committed to FME Server Version Control")
            @PathParam("repository")
            final String repository,
            
        @ApiParam(
                value = "The item to be committed to FME Server Version Control")
            @PathParam("item")
            final String item,
       
        @ApiParam(
                value = "The commit message. If not specified, FME Server will auto generate a commit message")
            @FormParam("commitMessage")
            final String commitMessage

        ) throws FMEServerException {
    		
    		// Repository and item come from single path segments; when the form omits
    		// commitMessage, null is passed on.
    		conn_.commitItem(repository, item, commitMessage);
    		return Response.noContent().build();
    }
    
    @ApiOperation(value = "Push commits for FME Server",
    						notes = "Pushes the commits for the FME Server local Git repository to the configured remote repository.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success. The remote repository was successfully updated."),
        @ApiResponse(code = 404, message = "The remote Git repository does not exist"),
        @ApiResponse(code = 409, message = "The remote repository ref update was rejected, as it would cause a non fast-forward update.")
    })
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/remote/push")
    public Response pushCommits(
            @ApiParam(
                value = "Whether the push operation is forced (true) or not (false)",
                required = true,
                defaultValue = "false")
            @FormParam("force")
            @DefaultValue("false")
            Boolean force
    ) throws FMEServerException {
    	
    	// force defaults to false when the form omits it, so a bare POST requests a non-forced
    	// push.
    	conn_.pushCommitsToRemote(force);
        return Response.noContent().build();
    }
    
    @ApiOperation(value = "Fetch commits for FME Server",
    						notes = "Fetches commits for the FME Server local Git repository from the configured remote repository.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success. The local repository was successfully updated."),
        @ApiResponse(code = 404, message = "The remote Git repository does not exist"),
        @ApiResponse(code = 409, message = "The locale repository ref update was rejected, as it would cause a non fast-forward update.")
    })
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/remote/fetch")
    public Response fetchCommits(
            @ApiParam(
                value = "Whether the fetch operation is forced (true) or not (false)",
                required = true,
                defaultValue = "false")
            @FormParam("force")
            @DefaultValue("false")
            Boolean force
    ) throws FMEServerException {
    	
    	// Same default as pushCommits: without a force field, the fetch is not forced.
    	conn_.fetchCommitsFromRemote(force);
        return Response.noContent().build();
    }
    
    @ApiOperation(
            value = "Retrieve item from commit",
            notes = "Downloads an item from the FME Server local Git repository from the commit " +
                    "sha.This web page will only display the response body instead of " +
                    "downloading the file. REST clients should inspect the Content-Disposition " +
                    "header and handle the download."
    )
    @ApiResponses({
        @ApiResponse(
                code = 404,
                message = "The commit does not exist.",
                response = ResourceCentricResponseNode.class
        ),
        @ApiResponse(code = 200, message = "Success.  The repository item is downloaded.")
    })
    @GET
    @Path("/local/commits/{commitsha}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response download(
        @ApiParam(value = "Commit sha for which to retrieve item.")
        @PathParam("commitsha")
        final String commit,
        
        @ApiParam(
            value = "Specifies the response content-type.  Use this query parameter when it is " +
                    "not possible to control the response format in the HTTP 'Accept' header.  " +
                    "This query parameter is usually used to download a file without having to " +
                    "set the HTTP 'Accept' header.")
        @QueryParam("accept")
        final AcceptMIMEAdapterFilterV3.AcceptExtension format
    ) throws IOException, FMEServerException {
       
    	// The store is looked up through the Jersey ResourceContext, and the temporary resource is
    	// acquired under the commit sha as its key.
    	RepositoryTemporaryFileStore repostore = context_.getResource(RepositoryTemporaryFileStore.class);
    	UniqueResource frsrc = repostore.acquireResource(commit);
    	
    	// The item is written to the temporary file's absolute path, and the returned item name
    	// later becomes the download filename.
    	String itemName = conn_.getItemFromCommit(commit,frsrc.getFile().getAbsolutePath());
    	
		// Opening the stream here means a missing file fails with an IOException before any
		// response is built, not during streaming.
		final FileInputStream fin = new FileInputStream(frsrc.getFile());
		 
		// StreamingOutput defers the copy until the runtime writes the body. copyLarge counts
		// bytes in a long, so files over 2 GB are copied whole, and the finally block closes the
		// stream whether or not the copy succeeds.
		ResponseBuilder r =  Response.ok(new StreamingOutput() {
			@Override
			public void write(OutputStream output) throws IOException, WebApplicationException {
				try {
					IOUtils.copyLarge(fin, output);
				} finally {
					IOHelper.closeNoisily(fin);
				}
			}
		});
		
        // IOHelper.filename receives the item name and the builder, and the response is built from
        // the builder it returns.
        r = IOHelper.filename(itemName, r);
        return r.build();
    }
    
    @ApiOperation(
            value = "Retrieve item from commit",
            notes = "Downloads an item from the FME Server local Git repository from the commit " +
                    "sha.This web page will only display the response body instead of " +
                    "downloading the file. REST clients should inspect the Content-Disposition " +
                    "header and handle the download."
    )
    @ApiResponses({
        @ApiResponse(
                code = 404,
                message = "The commit does not exist.",
                response = ResourceCentricResponseNode.class
        ),
        @ApiResponse(code = 200, message = "Success.  The repository item is downloaded.")
    })
    @POST
    @Path("/local/commits/{commitsha}")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response postDownload(
        @ApiParam(value = "Commit sha for which to retrieve item.")
        @PathParam("commitsha")
        final String commit,
        
        @ApiParam(
            value = "Specifies the response content-type.  Use this query parameter when it is " +
                    "not possible to control the response format in the HTTP 'Accept' header.  " +
                    "This query parameter is usually used to download a file without having to " +
                    "set the HTTP 'Accept' header.")
        @QueryParam("accept")
        final AcceptMIMEAdapterFilterV3.AcceptExtension format
    ) throws IOException, FMEServerException {
       // Delegates to the GET handler with the same commit and format, so both verbs yield the
       // same response for a given commit.
       return download(commit, format);
    }
}
