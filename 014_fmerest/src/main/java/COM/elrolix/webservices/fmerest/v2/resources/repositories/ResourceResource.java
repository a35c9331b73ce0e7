/*
 * Serves the files attached to one item of a repository over REST: list, download, upload (one at
 * a time or multipart), replace and delete. Nothing in this class assigns repository or item, so
 * they must be set before any handler runs, and every handler calls through repository.original
 * with item as the first argument. Uploaded bodies are first written to a temporary file obtained
 * from RepositoryTemporaryFileStore through the injected ResourceContext, and that file's absolute
 * path is handed to the server call. Downloads run the other way: the server writes into a
 * temporary file, which is then streamed to the client.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.AbstractMultiStatusOperationNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ResourcesList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.examples.RepositoryExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiImplicitParam;
import com.wordnik.swagger.annotations.ApiImplicitParams;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.Cardinality;
import com.wordnik.swagger.interfaces.ParamType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * Sub-resource for managing the resources of a repository item
 *
 */
@Api(value = "", description = "Resources Resource")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class ResourceResource {

    // Handlers reach the server through its original field; if this is still null when a request
    // arrives, every handler fails with a NullPointerException.
    ConstRepository repository;
    // Name of the repository item whose resources are handled; it is also used in the
    // NotFoundException messages and identifiers.
    String item;

    // Injected per request by Jersey and used to look up RepositoryTemporaryFileStore and
    // URIBuilder, so store() and the handlers depend on injection having happened.
    @Context
    private ResourceContext context;

    // No-arg constructor lets the container instantiate the class; the two package-private fields
    // are filled in afterwards from outside this class.
    public ResourceResource() {
    }

    @ApiOperation(value = "Retrieve resources", notes = "Returns a list of resources belonging to a repository item.",
            responseContainer = "List", response = Resource.class, exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value = {
        @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Success.  The list of repository item resources is rendered in the response body.")
    })
    @GET
    public Response resources() throws FMEServerException {
        // Passes null as the second argument to getResources and wraps whatever list comes back in
        // a ResourcesList for a 200 response.
        return Response.ok(ResourcesList.create(repository.original.getResources(item, null))).build();
    }

    @ApiOperation(value = "Remove resource", notes = "Removes a resource from a repository item.", exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value = {
        @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The repository, item, or resource does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = HttpURLConnection.HTTP_NO_CONTENT, message = "Success.  The repository item resource was removed. The response body is empty.")
    })
    @DELETE
    @Path("/{resource}")
    public Response deleteResource(
            @ApiParam(value = "Name of the resource to remove from the repository item.") @PathParam("resource") String sResourceName)
            throws FMEServerException {
        // The boolean from removeResource picks the outcome: true gives 204 with an empty body,
        // false gives a NotFoundException whose identifier is just the resource name.
        if (repository.original.removeResource(item, sResourceName)) {
            return Response.noContent().build();
        }
        throw new NotFoundException(MessageFormat.format(
                "The repository item resource \"{0}\" does not belong to repository item \"{1}\" of \"{2}\"",
                sResourceName, item, repository.getName()), sResourceName);
    }

    @ApiOperation(value = "Replace resource", notes = "Replaces a repository item resource with a new resource.", response = Resource.class,
            exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value = {
        @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The specified repository, item, or resource does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Success.  The repository item resource was replaced and its details is rendered in the response body.")
    })
    @PUT
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Path("/{resource}")
    public Response updateResource(
            @ApiParam(value = "Name of the resource being replaced.") @PathParam("resource") String sResourceName,
            @ApiParam(value = "The resource file contents.", required = true) InputStream stream)
            throws FMEServerException, IOException {
        // The try/finally closes the request stream on every path, including the NotFoundException
        // thrown below and any failure while storing.
        try {

            // The body is written to a temporary file before the existence check, so a request
            // naming a missing resource still has its whole upload written to disk first.
            UniqueResource frsrc = store(stream, sResourceName);
            if (repository.original.resourceExists(item, sResourceName)) {
                // replace the old resource
                repository.original.updateResource(item, sResourceName, frsrc.getFile().getAbsolutePath());
            } else {
                // Unlike deleteResource, the identifier here is item and resource joined with a
                // slash, for example "roads/cadastral.shp".
                throw new NotFoundException(MessageFormat.format(
                        "The repository item resource \"{0}\" does not belong to \"{1}\" of \"{2}\"",
                        sResourceName, item, repository.getName()), item + '/' + sResourceName);
            }
        } finally {
            IOHelper.closeNoisily(stream);
        }
        // Runs only after the stream is closed and the update succeeded, and re-reads the
        // resource's details from the server for the response body.
        return Response.ok(Resource.create(repository.original.getResource(item, sResourceName))).build();
    }

    @ApiOperation(value = "Add resources", notes = "Adds resources to a repository item.  "
            + "Each multipart part contains the resource contents and specifies the file name in its 'Content-Disposition' header.",
            response = AbstractMultiStatusOperationNode.class, responseContainer = "List",
            exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value = {
        @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 207, message = "The response contains information about the upload operation, including a status to indicate whether each resource was uploaded successfully or not."),
        @ApiResponse(code = HttpURLConnection.HTTP_OK, message = "All resources were uploaded successfully for the repository item.")
    })
    @ApiImplicitParams({
        @ApiImplicitParam(name = "body", value = "Set of resources to upload to the repository item.", required = true, cardinality = Cardinality.multiple, paramType = ParamType.file)})
    @POST
    @Consumes({
        MediaType.MULTIPART_FORM_DATA,
        "multipart/mixed"
    })
    public Response addResources(com.sun.jersey.multipart.MultiPart mpartmsg) throws IOException {
        // Collects one outcome per body part; a failing part is recorded and the loop moves on to
        // the next part.
        final MultiStatus results = new MultiStatus();
        for (com.sun.jersey.multipart.BodyPart bp : mpartmsg.getBodyParts()) {
            // Either a missing Content-Disposition header or a header without a filename leaves
            // the name null, and that null goes straight into the validation below.
            String sRawFileName = bp.getContentDisposition() == null ? null : bp.getContentDisposition().getFileName();
            // Re-reads the name's characters as ISO-8859-1 bytes and decodes those bytes as UTF-8;
            // for example the two characters U+00C3 U+0085 become the single character "Å".
            String sFileName = sRawFileName == null ? null : new String(sRawFileName
                    .getBytes("iso-8859-1"), "UTF-8");
            final com.sun.jersey.multipart.BodyPartEntity entity
                    = (com.sun.jersey.multipart.BodyPartEntity) bp.getEntity();
            // This stream is never closed directly; the finally block closes the part entity
            // instead.
            InputStream in = entity.getInputStream();
            try {
                // before doing anything, check the name is acceptable
                if (!IOHelper.isValidFilename(sFileName)) {
                    throw new IllegalParameterException(MessageFormat.format(
                            "The resource name \"{0}\" must not contain any of the following characters: {1}",
                            sFileName, IOHelper.kConst_IllegalFilenameCharacters), "resource", sFileName);
                }
                // dump the file, if this succeeds its accepted.
                UniqueResource frsrc = store(in, sFileName);

                // The conflict check runs after the part is stored, so an existing name still has
                // its data written to a temporary file before being reported as a conflict.
                if (repository.original.resourceExists(item, sFileName)) {
                    throw new ConflictException(MessageFormat.format("File \'\'{0}\'\' already exists", sFileName), sFileName, ResourceCentricResponseNode.Reason.exists);
                }
                // Success is recorded only after addResource returns, with details fetched fresh
                // from the server; a failure in either call is caught by the FMEServerException
                // branch.
                repository.original.addResource(item, sFileName, frsrc.getFile().getAbsolutePath());
                results.addSuccess(sFileName, Resource.create(repository.original.getResource(item, sFileName)));
            } catch (IOException e) {
                // Read or write failures while storing are logged and reported as an I/O failure
                // for this file name. The logger is named after RepositoryResource rather than
                // this class.
                Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Failure uploading file \'\'{0}\'\': {1}", sFileName, e.getMessage()));
                results.addIOFailure(sFileName);
            } catch (IllegalParameterException e) {
                Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Uploaded filename is illegal \'\'{0}\'\'", sFileName));
                // An illegal name is reported as invalid for this part only; the other parts are
                // still processed.
                results.addInvalid(sFileName);
            } catch (ConflictException e) {
                // The conflict is recorded without logging, unlike the other failure branches.
                results.addConflict(sFileName, AbstractFailedNode.Reason.exists);
            } catch (FMEServerException e) {
                Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Failure querying FME Server about resource file \'\'{0}\'\': {1}", sFileName, e.getMessage()));
                // Server errors end up in the same I/O-failure bucket as disk errors, so the
                // per-part result does not tell them apart. Exceptions not caught here leave the
                // loop and fail the whole request, even though earlier parts may already have been
                // added on the server.
                results.addIOFailure(sFileName);
            } finally {
                // Closes the part entity after every part, whether it succeeded or failed.
                IOHelper.closeNoisily(entity);
            }
        }

        // Turns the collected outcomes into the HTTP response.
        return results.spec().build();
    }

    @ApiOperation(value = "Add a resource", notes = "Uploads a single resource to a repository item.  "
            + "The filename must be specified in the 'Content-Disposition' header.", response = Resource.class,
            exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value = {
        @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = HttpURLConnection.HTTP_CONFLICT, message = "A resource with the same name already exists for this repository item.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 422, message = "The resource name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = HttpURLConnection.HTTP_CREATED, message = "Success.  The resource was uploaded.  A URI and information about the resource is rendered in the response.")
    })
    @POST
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response addResource(@ApiParam(value = "Identifies the resource being uploaded, specified as "
            + "'attachment; filename=\"< your file name >\"'.  For example: 'Content-Disposition: attachment; filename=\"cadastral.shp\"'. "
            + "For filename with international characters, please specify percent encoded file name as "
            + "'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent encoded file name >\"'. "
            + "For example: 'attachment; filename*=UTF-8''\"%C3%85raksb%C3%B8.shp\"'.", required = true) @HeaderParam("Content-Disposition") String sContentDisposition, @ApiParam(value = "The raw resource file data to send", required = true) InputStream stream)
            throws FMEServerException, IOException {

        // The name is parsed before the try block, so an exception from acquireFilename leaves the
        // stream unclosed by this method, while any failure after this point still reaches the
        // finally.
        String sResourceName = IOHelper.acquireFilename(sContentDisposition);
        try {

            // Null and whitespace-only names are rejected before the character check; for example
            // "  " trims to "" and is refused.
            if (sResourceName == null || sResourceName.trim().isEmpty()) {
                throw new IllegalParameterException("Resource name must be specified in the 'filename' matrix parameter", "filename");
            }
            if (!IOHelper.isValidFilename(sResourceName)) {
                throw new IllegalParameterException(MessageFormat.format(
                        "The resource name \"{0}\" must not contain any of the following characters: {1}",
                        sResourceName, IOHelper.kConst_IllegalFilenameCharacters), "filename", sResourceName);
            }
            // As in the other upload paths, the body is stored before the conflict check, so a
            // duplicate name still writes a temporary file.
            UniqueResource frsrc = store(stream, sResourceName);
            if (repository.original.resourceExists(item, sResourceName)) {
                throw new ConflictException(MessageFormat.format("Resource \'\'{0}\'\' already exists", sResourceName), sResourceName, ResourceCentricResponseNode.Reason.exists);
            }
            repository.original.addResource(item, sResourceName, frsrc.getFile().getAbsolutePath());
        } finally {
            IOHelper.closeNoisily(stream);
        }
        // Builds a 201 response whose Location comes from URIBuilder.created with the resource
        // name, and whose body holds the resource details read back from the server.
        return Response.created(context.getResource(URIBuilder.class).created(sResourceName).build())
                .entity(Resource.create(repository.original.getResource(item, sResourceName)))
                .build();
    }

    /**
     * <p>
     * Helper function to get a file resource from the repository temporary file store to stream input data to,
     * with a preferred name if possible. </p>
     *
     * @param in The data stream to write to disk.
     * @param sFileName The preferred name for the file.
     * @return The file resource.
     * @throws IOException Error storing the file
     * @see RepositoryTemporaryFileStore
     */
    private UniqueResource store(InputStream in, String sFileName) throws IOException {
        // The store is looked up through the request context on each call rather than being kept
        // in a field, and it is always passed "upload" together with the preferred name.
        return (context.getResource(RepositoryTemporaryFileStore.class).dump(in, "upload", sFileName));
    }

    @ApiOperation(value = "Download resource", notes = "Downloads a repository item resource. This web page will only display the "
            + "response body instead of downloading the file, REST clients should inspect the Content-Disposition header and handle the download.",
            exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value = {
        @ApiResponse(code = HttpURLConnection.HTTP_NOT_FOUND, message = "The repository, item, or resource does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = HttpURLConnection.HTTP_OK, message = "Success.  The repository item resource is downloaded.")
    })
    @GET
    @Path("/{resource}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response downloadResource(
            @ApiParam(value = "Name of the repository item resource to download.") @PathParam("resource") String sResourceName)
            throws IOException, FMEServerException {
        // The temporary file is requested before the server is asked about the resource, so a
        // download of a missing resource still acquires a temporary file.
        RepositoryTemporaryFileStore repostore = context.getResource(RepositoryTemporaryFileStore.class);
        UniqueResource frsrc = repostore.acquireResource("download-resource", sResourceName);

        // The three-argument getResource writes the resource into the temporary file and returns
        // false when the item has no resource by that name, which becomes a 404 with an
        // item/resource identifier.
        if (!repository.original.getResource(item, sResourceName, frsrc.getFile().getAbsolutePath())) {
            throw new NotFoundException(MessageFormat.format(
                    "The resource \"{0}\" does not belong to \"{1}\" of \"{2}\"",
                    sResourceName, item, repository.getName()), item + '/' + sResourceName);
        }
        // The file is opened before the response is built, so an unreadable file surfaces here as
        // an IOException instead of failing partway through the response.
        final InputStream fin = new FileInputStream(frsrc.getFile());
        // IOHelper.filename receives the resource name along with the 200 builder and returns the
        // builder that is finally built; the body itself is produced later by the StreamingOutput.
        return IOHelper.filename(sResourceName, Response.ok(new StreamingOutput() {
            public void write(OutputStream output) throws IOException,
                    WebApplicationException {
                try {
                    // The copy runs when the container writes the response body, after this method
                    // has returned. copyLarge counts bytes with a long, so files over 2 GB are
                    // copied.
                    IOUtils.copyLarge(fin, output);
                } finally {
                    // Closes the file stream whether or not the copy succeeds, for example when
                    // the client disconnects during the download.
                    IOHelper.closeNoisily(fin);
                }
            }
        })).build();
    }

}
