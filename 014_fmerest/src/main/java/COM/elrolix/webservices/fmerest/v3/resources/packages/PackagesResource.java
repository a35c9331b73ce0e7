/*
 * Accepts a package file as a raw octet-stream PUT on /packages and stores it through
 * FileSystemResource. The request first passes a permission check on the injected CoreConnection.
 * Next, the file name taken from the Content-Disposition header is checked for presence and legal
 * characters. Only then is the stream handed to the file system resource. The stream is closed
 * whether or not the upload succeeds, and success answers 204 with no body.
 */
package COM.elrolix.webservices.fmerest.v3.resources.packages;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemResource;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/packages")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "/packages", description = "Packages Manager", position = 99)
/**
 * @exclude
 * 
 * This class exposes the ability to upload packages.
 *
 */
public class PackagesResource
{
	/**
	 * Supplies the upload permission check.
	 */
	@Context
	private CoreConnection core_;
	
	@Context
	private ResourceContext context_;

	@ApiOperation(
		value = "Upload a package", 
		notes = "Uploads a package to FME Server." ) 
	@ApiResponses(
		value = {
			@ApiResponse( 
				code = 204,
				message = "Success. The package was successfully uploaded to FME Server."
			)
		}
	)
	@PUT
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	public Response add(
			@ApiParam(
					value = "Identifies the package to publish specified as 'attachment; filename=\"< your file name >\"'.  For example: 'Content-Disposition: attachment; filename=\"package.fpkg\"'. For a filename with international characters, specify percent-encoded file name as 'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent-encoded file name >\"'. For example: 'attachment; filename*=UTF-8''\"%C3%85raksb%C3%B8.fpkg\"'.",
					required = true
				) @HeaderParam("Content-Disposition") String sContentDisposition, 
				
				@ApiParam(
						required = true,
						value = "The raw file data to publish. Package must be of format .fpkg"
					) InputStream stream 
		) throws FMEServerException, IOException
	{
		Map<String, String> directives = new HashMap<String, String>();
		// The check asks for UPLOAD_PACKAGES with a CATEGORY permission type. A refusal raises an
		// AUTHORIZATION exception before the header or the stream is touched.
		directives.put("PERMISSION_TYPE", "CATEGORY");
		if (!core_.isPermitted("UPLOAD_PACKAGES", directives))
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION, "Unauthorized request by user due to lack of proper permissions.");
	
		String sName = IOHelper.acquireFilename(sContentDisposition);
		
		// A null or whitespace-only name is rejected first, so the character check runs only on a
		// non-empty name.
		if (sName == null || sName.trim().isEmpty())
			throw new IllegalParameterException("File name must be specified", "filename");
		else if (!IOHelper.isValidFilename(sName))
			throw new IllegalParameterException(MessageFormat.format("File names must not contain any of the following characters: {0}", IOHelper.kConst_IllegalFilenameCharacters), "filename", sName);
	
		FileSystemResource fileSystem = this.context_.getResource(FileSystemResource.class);

		try
		{
			fileSystem.uploadPackage(stream, sName);
		}
		finally
		{
			// Closing in finally releases the request stream even when uploadPackage throws.
			IOHelper.closeNoisily(stream);
		}
		return Response.noContent().build();
	}
}
