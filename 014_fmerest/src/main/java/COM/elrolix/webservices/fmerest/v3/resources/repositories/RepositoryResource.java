/*
 * Serves one repository over REST: it reads the repository bean, lists item summaries (optionally
 * by type), publishes items from a multipart or raw upload, deletes the repository, updates its
 * description, and hands item paths to ItemResource. Each instance is built around a single
 * repository, the JAX-RS resource context and the server connection, and every method acts only on
 * that repository. Both publish paths write the upload to a temporary store, pass the stored
 * file's absolute path to the repository's addItem, then read the item back through repo.item for
 * the response. The multipart path records each part's outcome in a MultiStatus instead of failing
 * the whole request; the single-item path throws on the first problem.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractMultiStatusOperationNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.FilteredItemSummariesList;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.IItem;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ItemSummariesPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.RepositoryItemSummariesPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.examples.RepositoryExampler;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.multipart.BodyPart;
import com.sun.jersey.multipart.BodyPartEntity;
import com.sun.jersey.multipart.MultiPart;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiImplicitParam;
import com.wordnik.swagger.annotations.ApiImplicitParams;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.Cardinality;
import com.wordnik.swagger.interfaces.ParamType;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * API Resource for managing repositories.
 */
@Api(value = "", description = "Repository Contents")  // top-level doc for this resource: tags all operations of this resource class
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class RepositoryResource {
	/** Remember the connection to FME Server. */
	private final CoreConnection conn;
	
	/** Need the web context so we can forward back into JAX-RS, to make other resource instances. */
	private final ResourceContext context;
	
	/** Target repository of all methods in this instance. */
	private final ConstRepository repo;
	
	// The three values are kept for the instance's lifetime and are not checked for null here, so
	// a caller must supply all of them.
	public RepositoryResource(final ConstRepository repo, final ResourceContext context, final CoreConnection conn) {
		this.repo    = repo;
		this.context = context;
		this.conn    = conn;
	}
	
	@GET
	@ApiOperation(value = "Retrieve information about a repository", notes = "Retrieves information about a repository.", response = ConstRepository.class, exampleGenerator = RepositoryExampler.class)
	@ApiResponses({ 
		@ApiResponse(code = 404, message = "The repository does not exist.", response = BaseResponseNode.class), 
		@ApiResponse(code = 200, message = "Success.  Information about the repository is rendered in the response body.")
	})
	public Response get() {
		// No server call is made here; the bean given to the constructor is rendered as it stands.
		return Response.ok(repo).build();
	}

	@GET
	@Path("/items")
	@ApiOperation(value = "Retrieve list of items", notes = "Retrieves a list of items in the repository.  The list can be filtered using the 'type' parameter.", response = ItemSummariesPaginationContainer.class, exampleGenerator = RepositoryExampler.class)
	@ApiResponses({ 
		@ApiResponse(code = 200, message = "Success.  The list of repository items is rendered in the response body.")
	})
	public Response items(
			@ApiParam(value = "The type of items to retrieve from the repository.") 
			@QueryParam("type")
			IFMEItem.ItemType type
			)
			throws FMEServerException {
		
		// Summaries are fetched once with no ordering and are reused by both branches below.
		List<IFMEItemSummary> summaries = repo.original.getItemSummaries( /* order: */ null);
		RepositoryItemSummariesPaginationContainer list;
		// JAX-RS leaves an absent 'type' query parameter null, which selects the unfiltered
		// listing.
		if (type != null) {
			FilteredItemSummariesList filteredList = FilteredItemSummariesList.create(summaries, type);
			// The filtered list is passed without a separate total, unlike the unfiltered branch.
			list = RepositoryItemSummariesPaginationContainer.create(filteredList);
		}
		else {
			// The total comes from a second server call rather than from the size of the list
			// already fetched.
			list = RepositoryItemSummariesPaginationContainer.create(summaries, repo.original.getNumItemSummaries( /* order: */ null));
		}
		return Response.ok(list).build();
	}

	@POST
	@Path("/items")
	@ApiOperation(value = "Publish multiple items to a repository", notes = "Publishes multiple items to a repository.  Each multipart part contains the item contents, and specifies the file name in its 'Content-Disposition' header. " +
			"Note: This version of the FME Server REST API does not replicate all of the functionality available in the Publish to FME Server wizard of FME Workbench. " +
			"For more information, see \"Publishing to FME Server\" in the FME Desktop Help (https://docs.safe.com/fme/html/FME_Desktop_Documentation/FME_Workbench/Workbench/publishing_to_fme_server.htm).",
				response=AbstractMultiStatusOperationNode.class, responseContainer="List", exampleGenerator = RepositoryExampler.class)
	@ApiResponses({ 
		@ApiResponse(code = 404, message = "The repository does not exist.", response = BaseResponseNode.class), 
		@ApiResponse(code = 207, message = "The response contains information about the publish operation, including a status code for each item indicating whether it was successfully published or not."),
		@ApiResponse(code = 200, message = "All items were published successfully.")
	})
	@ApiImplicitParams({
		@ApiImplicitParam(name = "body", value = "Set of items to publish to the repository. Repository items must be of format .fmw, .fds, .fmx, or .fmwt.", required = true, cardinality = Cardinality.multiple, paramType = ParamType.file)
	})
    @Consumes( { 
    	MediaType.MULTIPART_FORM_DATA, 
    	"multipart/mixed" } )
	public Response add(
			MultiPart mpartmsg)
			throws IOException {
	
		// Collects one success or failure entry per body part, so one bad part does not stop the
		// others.
		MultiStatus results = new MultiStatus();
		for (BodyPart bp: mpartmsg.getBodyParts()) {
			String sRawFileName = bp.getContentDisposition().getFileName();
			// Re-encodes the header file name by turning its characters back into ISO-8859-1 bytes
			// and decoding those bytes as UTF-8. For example, "Å" sent as the UTF-8 bytes C3 85
			// arrives as two Latin-1 characters; getBytes restores C3 85, which decodes to "Å". A
			// missing name becomes "" and is rejected just below.
			String sFileName = sRawFileName == null ? "" : new String( sRawFileName.getBytes("iso-8859-1"), "UTF-8");
			// Each part's entity must be a BodyPartEntity for this cast; the stream read below
			// belongs to it.
			BodyPartEntity entity = (BodyPartEntity) bp.getEntity();
			InputStream in = entity.getInputStream();
			try { // always close the input stream
				// A blank name throws inside the try, so the catch below records it as invalid and
				// the loop moves on to the next part.
				if (sFileName.trim().isEmpty())
					throw new IllegalParameterException("File name must be specified in the part content-disposition header", "filename");
				
				// The data is written to the temporary store before the type check, so a part with
				// an unknown extension is still stored.
				final UniqueResource frsrc = store(in, sFileName);
				
				// Check the item type before adding to the repo.
				if (FMEItem.getItemType(sFileName) == IFMEItem.ItemType.UNKNOWN) {
					throw new IllegalParameterException(MessageFormat.format("The filename \"{0}\" is not a valid and recognized file type for repository items", sFileName), "filename");
				}
				// The server receives the path of the stored file, not the stream, so the
				// temporary file must exist when this call runs.
				repo.original.addItem(sFileName, frsrc.getFile().getAbsolutePath());
				
				// Present the item as status in multi-status
				results.addSuccess(sFileName, repo.item(sFileName));
				
			} catch (IOException e) {
				// The doubled quotes are MessageFormat's escape for a literal single quote around
				// the file name.
				Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Failure uploading file ''{0}'': {1}", sFileName, e.getMessage()));
				results.addIOFailure(sFileName);
			}
			catch (ConflictException e) {
				// A ConflictException from storing, adding or reading back the item is reported as
				// a conflict with reason 'exists'.
				results.addConflict(sFileName, AbstractFailedNode.Reason.exists);
			}
			catch (IllegalParameterException e) {
				// Blank names and unrecognised extensions both end up here and are reported as
				// invalid.
				results.addInvalid(sFileName);
			} catch (FMEServerException e) {
				// Server errors during the add or the read-back are reported the same way as
				// invalid input.
				results.addInvalid(sFileName);
			}finally {
				// Runs after success and after every caught failure, closing the entity that
				// supplied the part's stream.
				IOHelper.closeNoisily( entity);
			}
		}
		// The collected entries decide the final response; the annotations declare 207 for mixed
		// results and 200 when every item succeeds.
		return results.spec().build();
	}
	
	@POST
	@Path("/items")
	@ApiOperation(value = "Publish a single item to a repository", notes = "Publishes a single item to a repository.  The file name must be specified in the 'Content-Disposition' header. "
			+ "Note: This version of the FME Server REST API does not replicate all of the functionality available in the Publish to FME Server wizard of FME Workbench. "
			+ "For more information, see \"Publishing to FME Server\" in the FME Desktop Help (https://docs.safe.com/fme/html/FME_Desktop_Documentation/FME_Workbench/Workbench/publishing_to_fme_server.htm).", response = IItem.class, exampleGenerator = RepositoryExampler.class)
	@ApiResponses({ 
		@ApiResponse(code = 404, message = "The repository does not exist.", response = BaseResponseNode.class), 
		@ApiResponse(code = 422, message = "The file has an unrecognized extension, or the file name was not specified.", response = RequiredParameterResponseNode.class),
		@ApiResponse(code = 409, message = "An item already exists with that name in the repository.", response = ResourceCentricResponseNode.class),
		@ApiResponse(code = 201, message = "Success.  The item was published to the repository.  A URI and information about the item is rendered in the response.")
	})
	@Consumes({ MediaType.APPLICATION_OCTET_STREAM })
	public Response add(
			@ApiParam(required = true, value = "Identifies the item to publish specified as 'attachment; filename=\"< your file name >\"'.  "
					+ "For example: 'Content-Disposition: attachment; filename=\"workspace.fmw\"'. For a filename with international characters, "
					+ "specify percent-encoded file name as 'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent-encoded file name >\"'. "
					+ "For example: 'attachment; filename*=UTF-8''\"%C3%85raksb%C3%B8.fmw\"'.") 
			@HeaderParam("Content-Disposition") 
			String sContentDisposition,
			
			@ApiParam(required = true, value = "The raw file data to publish. Repository item must be of format .fmw, .fds, .fmx, or .fmwt.") 
			InputStream stream)
			throws IOException, FMEServerException {
		
		// Parses the file name from the Content-Disposition header; a null result or a blank name
		// falls through to the else branch below.
		String sItemName = IOHelper.acquireFilename(sContentDisposition);

		if (sItemName != null && !sItemName.trim().isEmpty()) {
			// Check the item type before adding to the repo.
			IFMEItem.ItemType itemType = FMEItem.getItemType(sItemName);
			// Here the extension is checked before anything is stored, so unrecognised types are
			// rejected without writing a temporary file.
			if (itemType == IFMEItem.ItemType.UNKNOWN) {
				throw new IllegalParameterException(MessageFormat.format("The filename \"{0}\" is not a valid and recognized file type for repository items", sItemName), "filename");
			}
			try {				
				// Add the item.
				final UniqueResource frsrc = store(stream, sItemName);
				repo.original.addItem(sItemName, frsrc.getFile().getAbsolutePath());
				
				// The Location URI is built by a URIBuilder obtained from the resource context,
				// and the body is the item as read back from the repository after the add.
				return Response.created(context.getResource(URIBuilder.class).created(sItemName).build()).entity(repo.item(sItemName)).build();
				
			} finally {
				// Closes the uploaded stream whether storing or adding succeeds or throws.
				IOHelper.closeNoisily( stream);
			}
		} else {
			// A missing or blank name is rejected with an error that names the 'filename'
			// parameter.
			throw new IllegalParameterException("The 'filename' parameter is required", "filename");
		}
		
	}
	
    @DELETE
    @ApiOperation(value = "Remove a repository", notes = "Removes a repository and all of its contents.", exampleGenerator = RepositoryExampler.class)
	@ApiResponses({ 
		@ApiResponse(code = 404, message = "The repository does not exist.", response = BaseResponseNode.class), 
		@ApiResponse(code = 204, message = "Success.  The repository and its contents were removed. The response body is empty.")
		})
    public Response remove() throws FMEServerException {
		// The connection reports false when no repository of that name was removed, and that case
		// is turned into a not-found error naming the repository.
		if (!this.conn.removeRepository(repo.getName())) {
			throw new NotFoundException(
				MessageFormat.format("The repository \"{0}\" does not exist", repo.getName()), repo.getName());
		}

		return Response.noContent().build();
	}
    
    @PUT
    @ApiOperation(value = "Update a repository", notes = "Updates the description of a repository.", exampleGenerator = RepositoryExampler.class)
	@ApiResponses({ 
		@ApiResponse(code = 404, message = "The repository does not exist.", response = BaseResponseNode.class), 
		@ApiResponse(code = 204, message = "Success. The repository was updated.", response = ResourceCentricResponseNode.class)
		})
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
	public Response replace(
        	@ApiParam(required = true, value = "Description of the repository")
        	@FormParam("description")
        	String sDescription
			) throws FMEServerException {
    	// The form value is passed as received; if the 'description' field is absent it is null.
    	this.conn.updateRepository(repo.getName(), sDescription);
    	return Response.noContent().build();
	}
    
    /**
     * Writes the uploaded item data to the repository temporary file store.
     */
	private UniqueResource store(final InputStream in, final String sFileName) throws IOException {
		// The store is obtained from the resource context on each call; dump writes the stream and
		// returns a handle whose file path is later given to addItem.
		return context.getResource(RepositoryTemporaryFileStore.class).dump(in, sFileName);
	}

	@Path("/items/{item}")
    @ApiOperation(value = "Item Management", response = ItemResource.class, exampleGenerator = RepositoryExampler.class)
	public ItemResource item(
                @ApiParam(value = "Name of the repository item")
                @PathParam("item") String sName,
                @Context HttpContext reqctx
                )
            throws FMEServerException {
		// Rejects names containing any of the illegal file name characters before a sub-resource
		// is created, and lists those characters in the error.
		if (!IOHelper.isValidFilename(sName))
			throw new IllegalParameterException(
					MessageFormat.format("The item name \"{0}\" must not contain any of the following characters: {1}", sName, IOHelper.kConst_IllegalFilenameCharacters),
					"item",
					sName);
		
		// Obtained through the resource context so that JAX-RS builds it; its fields are then set
		// directly so it targets this repository, item name and connection before request matching
		// continues in it.
		final ItemResource resource = context.getResource(ItemResource.class);
		resource.repository = repo;
		resource.name = sName;
		resource.conn = conn;
		return resource;
	}
}
