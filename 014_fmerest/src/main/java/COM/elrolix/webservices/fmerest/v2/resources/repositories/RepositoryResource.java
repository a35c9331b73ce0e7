/*
 * Serves the REST calls for one repository: it returns the repository bean, lists its items with
 * an optional type filter, publishes uploaded items, deletes the repository, and hands
 * `/items/{item}` paths to an `ItemResource`. Each upload takes the file name from the
 * Content-Disposition header and writes the body to a temp file through
 * `RepositoryTemporaryFileStore`. It then checks the name against the repository and publishes
 * with `addItem` using the temp file's absolute path. The multipart upload records an outcome for
 * each part in a `MultiStatus` and keeps going past failures, while the single upload throws and
 * ends the request. All state comes from the constructor and is shared with the sub-resources
 * built here.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.AbstractMultiStatusOperationNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.FilteredItemSummariesList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.IItem;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ItemSummariesList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ItemSummary;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.examples.RepositoryExampler;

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
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Repository Contents")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class RepositoryResource {
  // Used to delete the whole repository and passed on to each `ItemResource` this class creates.
  private final CoreConnection conn;
  // Lookup point for the temp store, the `URIBuilder` and `ItemResource` instances, so these come
  // from the framework rather than being built here.
  private final ResourceContext context;
  private final HttpContext reqctx;
  // Bean for the repository this resource serves; its `original` field does the item queries and
  // publishing.
  private final ConstRepository repo;

  // Stores the collaborators without checks; `repo`, `context` and `conn` are dereferenced by the
  // request methods, so they must be non-null.
  public RepositoryResource(ConstRepository repo,
                            ResourceContext context,
                            CoreConnection conn,
                            HttpContext reqctx) {
    this.repo = repo;
    this.context = context;
    this.conn = conn;
    this.reqctx = reqctx;
  }

  @ApiOperation(value = "Retrieve information about a repository",
                notes = "Retrieves information about a repository.",
                response = ConstRepository.class,
                exampleGenerator = RepositoryExampler.class
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404,
                       message = "The repository does not exist.",
                       response = BaseResponseNode.class
          ),
          @ApiResponse(code = 200,
                       message = "Success.  The topic was replaced and is rendered in the response body."
          )
  })
  @GET
  public Response get() {
    // Renders the bean held since construction without querying the repository again.
    return Response.ok(repo).build();
  }

  @ApiOperation(value = "Retrieve list of items",
                notes = "Retrieves a list of items in the repository.  The list can be filtered using the 'type' parameter.",
                response = ItemSummary.class,
                responseContainer = "List",
                exampleGenerator = RepositoryExampler.class
  )
  @ApiResponses(value = {
          @ApiResponse(code = 200,
                       message = "Success.  The list of repository items is rendered in the response body."
          )
  })
  @GET
  @Path("/items")
  public Response items(@ApiParam(value="The type of items to retrieve from the repository.") @QueryParam("type") IFMEItem.ItemType type) throws FMEServerException {
    // Fetches every summary with a null argument, so type filtering happens here in memory; with
    // no `type` query parameter the full list is returned.
    List<IFMEItemSummary> summaries = repo.original.getItemSummaries(null);
    return Response.ok(type != null ? FilteredItemSummariesList.create(summaries,type) : ItemSummariesList.create(summaries)).build();
  }


  @ApiOperation(value = "Publish multiple items to a repository",
                notes = "Publishes items to a repository.  Each multipart part contains the item contents, and specifies the file name in its 'Content-Disposition' header.",
                response = AbstractMultiStatusOperationNode.class,
                responseContainer = "List",
                exampleGenerator = RepositoryExampler.class
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404,
                       message = "The repository does not exist.",
                       response = BaseResponseNode.class
          ),
          @ApiResponse(code = 207,
                       message = "The response contains information about the publish operation, including a status code for each item indicating whether it was successfully published or not."
          ),
          @ApiResponse(code = 200,
                       message = "All items were published successfully."
          )
  })
  @ApiImplicitParams(
          {@ApiImplicitParam(name = "body",
                             value = "Set of items to publish to the repository. Repository item must be of format .fmw, .fds, .fmx, or .fmwt.",
                             required = true,
                             cardinality=Cardinality.multiple,
                             paramType=ParamType.file)})
  @POST
  @Path("/items")
  @Consumes({"multipart/form-data", "multipart/mixed"})
  public Response add(MultiPart mpartmsg) throws IOException {
    // Collects one entry per part; the final status comes from `results.spec()`, documented as 200
    // when every part succeeds and 207 otherwise.
    MultiStatus results = new MultiStatus();

    List<BodyPart> bodyParts = mpartmsg.getBodyParts();
    for(BodyPart bp: bodyParts){
      // re-decode the header file name as UTF-8; a part may carry no file name at all
      String sRawFileName = bp.getContentDisposition() == null ? null : bp.getContentDisposition().getFileName();
      // Servers hand header text over as Latin-1 characters, so taking those chars back to bytes
      // and decoding as UTF-8 restores multibyte names: bytes C3 85 first read as two chars, and
      // re-decoding yields "Å".
      String sFileName = sRawFileName == null ? null : new String(sRawFileName.getBytes("iso-8859-1"),"UTF-8");

      // Each part's entity is taken to be a `BodyPartEntity`; this cast is outside the try, so any
      // other entity type would abort the whole request rather than one part.
      BodyPartEntity entity = (BodyPartEntity) bp.getEntity();
      InputStream in = entity.getInputStream();

      // Every exception caught below becomes a per-part result, so one bad part does not stop the
      // remaining parts from being processed.
      try{
        /* Check the temporary filename. */
        // first make sure the name is valid
        if(sFileName == null || sFileName.trim().isEmpty()) {
          throw new IllegalParameterException("File name must be specified in the part content-disposition header","filename");
        }

        // store it in the temp directory
        UniqueResource frsrc = store(in, sFileName);

        /* Check the repository for the item name. */
        if(repo.original.itemExists(sFileName)) {
          throw new ConflictException(MessageFormat.format("File ''{0}'' already exists", sFileName),sFileName,ResourceCentricResponseNode.Reason.exists);
        }

        // Here the type check runs after storing and after the conflict check, the reverse of the
        // single-item upload. An existing name with an unknown extension therefore reports a
        // conflict, not an invalid name.
        if(FMEItem.getItemType(sFileName) == IFMEItem.ItemType.UNKNOWN) {
          throw new IllegalParameterException(MessageFormat.format("The filename \"{0}\" is not a valid and recognized file type for repository items", sFileName), "filename");
        }

        /* Repository Publish. */
        repo.original.addItem(sFileName, frsrc.getFile().getAbsolutePath());
        // The entry holds the item bean read back from the repository after `addItem`, not data
        // built from the request.
        results.addSuccess(sFileName, repo.item(sFileName));
      } catch (IOException e) {
        // IOException here comes from writing the temp file; the name in the log and in the result
        // may be null when the part had no file name.
        Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Failure uploading file ''{0}'': {1}", sFileName, e.getMessage()));
        results.addIOFailure(sFileName);
      } catch (ConflictException e) {
        // Only the name and reason are kept; the exception's message is not carried into the
        // result.
        results.addConflict(sFileName, AbstractFailedNode.Reason.exists);
      } catch (IllegalParameterException e) {
        // A missing or blank name and an unrecognized extension both land here, so neither is told
        // apart in the response.
        results.addInvalid(sFileName);
      }  catch (FMEServerException e) {
        // Server errors from `itemExists`, `addItem` or `item` are reported as invalid parts, the
        // same as bad names.
        results.addInvalid(sFileName);
      } finally {
        // Closes the part's entity on success and on every caught failure, so part streams are
        // released before the next part.
        IOHelper.closeNoisily(entity);
      }
    }
    // With an empty multipart body the loop does nothing and the response reflects an empty
    // `MultiStatus`.
    return results.spec().build();
  }


  @ApiOperation(value = "Publish a single item to a repository",
                notes = "Publishes a single item to a repository.  The file name must be specified in the 'Content-Disposition' header.",
                response = IItem.class,
                exampleGenerator = RepositoryExampler.class
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404,
                       message = "The repository does not exist.",
                       response = BaseResponseNode.class
          ),
          @ApiResponse(code = 422,
                       message = "The file has an unrecognized extension, or the file name was not specified.",
                       response = RequiredParameterResponseNode.class
          ),
          @ApiResponse(code = 409,
                       message = "An item already exists with that name in the repository.",
                       response = ResourceCentricResponseNode.class
          ),
          @ApiResponse(code = 201,
                       message = "Success.  The item was published to the repository.  A URI and information about the item is rendered in the response."
          )
  })


  @POST
  @Path("/items")
  @Consumes("application/octet-stream")
  public Response add(@ApiParam(value = "Identifies the item to publish specified as 'attachment; filename=\"< your file name >\"'." +
                                        "  For example: 'Content-Disposition: attachment; filename=\"workspace.fmw\"'." +
                                        " For filename with international characters, please specify percent encoded file name as " +
                                        "'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent encoded file name >\"'. " +
                                        "For example: 'attachment; filename*=UTF-8''\"%C3%85raksb%C3%B8.fmw\"'.",
                                         required = true)
                      @HeaderParam("Content-Disposition") String sContentDisposition,
                      @ApiParam(required = true,
                                value = "The raw repository item file data to send. Repository item must be of format .fmw, .fds, .fmx, or .fmwt.")
                      InputStream stream) throws IOException, FMEServerException {
    // The raw header goes to `IOHelper` to pull out the name; the annotation text allows both
    // plain `filename` and percent-encoded `filename*` forms.
    String sItemName = IOHelper.acquireFilename(sContentDisposition);

    /* Temp Persist. */
    // first make sure the name is valid
    if(sItemName == null || sItemName.trim().isEmpty()) {
      // Rejected before anything is written to temp storage; the annotations document this as a
      // 422.
      throw new IllegalParameterException("The 'filename' parameter is required", "filename");
    }

    // Unlike the multipart path, the extension is validated before the body is stored, so an
    // unknown type never reaches the temp store.
    if(FMEItem.getItemType(sItemName) == IFMEItem.ItemType.UNKNOWN) {
      throw new IllegalParameterException(MessageFormat.format("The filename \"{0}\" is not a valid and recognized file type for repository items", sItemName), "filename");
    }


    // Only try/finally: exceptions thrown inside are not caught here and leave the request as
    // error responses, with the stream closed either way.
    try {
      // store it in the temporary directory
      UniqueResource frsrc = store(stream, sItemName);

      /* Check the repository for the item name. */
      if(repo.original.itemExists(sItemName)) {
        // Checked after storing, so the body has already been written to a temp file when a
        // conflict is found; documented as a 409.
        throw new ConflictException(MessageFormat.format("File ''{0}'' already exists", sItemName),sItemName,ResourceCentricResponseNode.Reason.exists);
      }

      /* Repository Publish. */
      repo.original.addItem(sItemName, frsrc.getFile().getAbsolutePath());
      // Answers 201 with a Location built by `URIBuilder` from the item name and the repository's
      // view of the new item as the body.
      return Response.created(context.getResource(URIBuilder.class).created(sItemName).build()).entity(repo.item(sItemName)).build();
    } finally{
      IOHelper.closeNoisily(stream);
    }
  }


  @ApiOperation(value = "Remove a repository",
                notes = "Removes a repository and all of its contents.",
                exampleGenerator = RepositoryExampler.class
  )
  @ApiResponses(value = {
          @ApiResponse(code = 404,
                       message = "The repository does not exist.",
                       response = BaseResponseNode.class
          ),
          @ApiResponse(code = 204,
                       message = "Success.  The repository and its contents were removed. The response body is empty."
          )
  })
  @DELETE
  public Response remove() throws FMEServerException {
    // A false return from `removeRepository` is read as the repository being absent and becomes a
    // 404; success gives 204 with no body.
    if(conn.removeRepository(repo.getName())) return Response.noContent().build();
    else throw new NotFoundException(MessageFormat.format("The repository \"{0}\" does not exist", repo.getName()),repo.getName());
  }

  // Writes the stream into the "repositories" container of the temp store, under the label "item"
  // and the given name. It returns a `UniqueResource` whose file path is what `addItem` publishes.
  private UniqueResource store(InputStream in, String sFileName) throws IOException {
      return context.getResource(RepositoryTemporaryFileStore.class).dump(in, "item", sFileName);
  }

  @ApiOperation(value = "Item Management",
                response = ItemResource.class,
                exampleGenerator = RepositoryExampler.class
  )
  @Path("/items/{item}")
  public ItemResource item(@ApiParam(value = "Name of the repository item to work with") @PathParam("item") String sName, @Context HttpContext reqctx) throws FMEServerException {

    // The name is checked for illegal characters before any sub-resource exists; the error lists
    // the forbidden characters.
    if(!IOHelper.isValidFilename(sName)) {
      throw new IllegalParameterException(MessageFormat.format("The item name \"{0}\" must not contain any of the following characters: {1}", sName,IOHelper.kConst_IllegalFilenameCharacters), "item", sName);
    }

    // The `ItemResource` comes from the resource context, then its fields are set directly; they
    // must be set before returning, since the framework dispatches the rest of the path to it.
    ItemResource resource = context.getResource(ItemResource.class);
    resource.repository = this.repo;
    resource.name = sName;
    resource.conn = conn;
    return resource;
  }
}
