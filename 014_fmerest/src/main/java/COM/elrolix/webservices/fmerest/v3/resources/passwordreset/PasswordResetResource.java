/*
 * Exposes password reset over REST under /passwordreset: a status flag, the two subscription
 * properties PUBLIC_URL and EMAIL_SUBJECT, an enable switch, a direct password reset and a request
 * for a reset email. Each operation takes its connection as a @Context parameter and forwards to
 * it. Each returns either a JSON body or 204 No Content. The status check and the reset-email
 * request take an AnonymousCoreConnection, while the other operations take a CoreConnection.
 * Operations that accept form fields declare application/x-www-form-urlencoded in place of the
 * class-level JSON @Consumes.
 */
package COM.elrolix.webservices.fmerest.v3.resources.passwordreset;

import COM.elrolix.fmeserver.api.FMEPasswordReset;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPasswordReset;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PropertiesList;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This class exposes the password reset settings and the ability to reset a password.
 */
@Path("/passwordreset")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "/passwordreset", description = "Reset Password Manager", position = 99)
public class PasswordResetResource
{
	/**
	 * The flag read from the anonymous connection is wrapped by FieldContainer.of and returned as
	 * the 200 body of GET /passwordreset/status.
	 */
	@ApiOperation(
		value = "Retrieve information about password reset", 
		notes = "Retrieves the reset password settings for FME Server.",
		response=FieldContainer.class
	)
	@ApiResponses(
		value = {
			@ApiResponse(
				code = 200,
				message = "Success. The configured settings for FME Server password reset are rendered in the response body."
			)
		}
	)
	@GET
	@Path("/status")
	@SuppressWarnings(
		"boxing"
	)
	public Response isEnabled(
			final @Context AnonymousCoreConnection conn_
		) throws FMEServerException
	{
		return Response
			.ok(FieldContainer.of(conn_.isPasswordResetEnabled()))
			.build();
	}

	/**
	 * Reads the current settings once and copies the two values into a map keyed by the same names
	 * that update accepts as form fields. PropertiesList.create receives the entry set, and
	 * because a HashMap is used the two entries have no guaranteed order.
	 */
	@ApiOperation(
		value = "Retrieve information about password reset subscription", 
		notes = "Retrieves the reset password subscription properties for FME Server.", 
        response = StringProperty.class, responseContainer = "List"
	)
	@ApiResponses(
		value = {
			@ApiResponse( 
				code = 200,
				message = "Success. The properties for FME Server password reset subscription are rendered in the response body."
			)
		}
	)

	@GET
	@Path("/properties")
	public Response getProperties(
			final @Context CoreConnection conn_
		) 
		throws FMEServerException
	{
		IFMEPasswordReset passwordReset = conn_.getPasswordReset();
		Map<String, Object> properties = new  HashMap<>();
		properties.put("PUBLIC_URL", passwordReset.getPublicUrl());
		properties.put("EMAIL_SUBJECT", passwordReset.getEmailSubject());
		
        return Response.ok(PropertiesList.create(properties.entrySet())).build();
	}

    @ApiOperation(
		value = "Enable/Disable password reset",
		notes = "Enable/Disable password reset for FME Server."
	)
    @ApiResponses(
		value = {
			@ApiResponse(
				code = 204,
				message = "Success. The FME Server password reset enable/disable state was updated."
			)
		}
	)
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/enabled")
    public Response enable(
    		final @Context CoreConnection conn_,
    		@ApiParam(
				value = "Whether FME Server password reset is enabled (true) or disabled (false)",
				required = true,
				defaultValue = "false"
			) @FormParam("isEnabled") @DefaultValue("false") Boolean enabled
    	) throws FMEServerException
    {
		conn_.enablePasswordReset(enabled);
    	return Response.noContent().build();
    }
    
    @ApiOperation(
		value = "Update password reset subscription properties", 
		notes = "Update password reset subscription properties for FME Server."
	)
	@ApiResponses(
		value = {
			@ApiResponse(
				code = 404,
				message = "The property does not exist.",
				response = BaseResponseNode.class
			),
			@ApiResponse(
				code = 422,
				message = "Some or all of the input parameters are invalid.",
				response = ValidationResponseNode.class
			),
			@ApiResponse( 
				code = 204,
				message = "Success.  The password reset subscription properties were updated."
			)
		}
	)    
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/properties")
    public Response update(
    		final @Context CoreConnection conn_,
    		final @Context NotifierConnection notifierConn_,
    		final @ApiParam("Email Subject") @FormParam("EMAIL_SUBJECT") String emailSubject,
    		final @ApiParam("Public URL") @FormParam("PUBLIC_URL") String publicUrl
		) throws FMEServerException
	{
		// The object from getPasswordReset must be an FMEPasswordReset, or the cast throws
		// ClassCastException. It is changed in place and then passed to updatePasswordReset, so
		// the new values reach the connection only through that final call.
		FMEPasswordReset passwordReset = (FMEPasswordReset)conn_.getPasswordReset();
		// Both setters are always called: a form field missing from the request arrives as null
		// and is passed on as null.
		passwordReset.setPublicUrl(publicUrl);
		passwordReset.setEmailSubject(emailSubject);
		conn_.updatePasswordReset(passwordReset);
		
    	return Response.noContent().build();
	}

    /**
     * The new password goes straight to the connection. This method does no checking of its own,
     * so any rejection comes from resetPassword.
     */
    @ApiOperation(
    	value="Reset password", 
    	notes="Reset the account password for FME Server."
   	)
	@ApiResponses(
		value={
			@ApiResponse(
				code=204,
				message="Success. The FME Server account password has been reset."
			),
			@ApiResponse(
				code=422,
				message="The input parameters are invalid."
			)
		}
	)
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/reset")
    public Response resetPassword(
			final @Context CoreConnection conn_, 
			final @ApiParam(value="New password.", required=true) @FormParam("newPassword") String newPassword
		) throws FMEServerException
    {
    	conn_.resetPassword(newPassword);
		return Response.noContent().build();
    }
    
    @ApiOperation(
    		value="Send email to reset password", 
    		notes="Send an email to reset account password."
    	)
    	@ApiResponses(
    		value={
    			@ApiResponse(
    				code=204,
    				message="Success. The email to reset password was sent."
    			),
    			@ApiResponse(
    				code=422,
    				message="The input parameters are invalid."
    			)
    		}
    	)
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response emailResetEmail(
			final @Context AnonymousCoreConnection conn_, 
			final @ApiParam(value="Username of account to send password reset email to", required=true) @FormParam("username") String username
		) throws FMEServerException
    {
    	conn_.emailPasswordReset(username);
		return Response.noContent().build();
    }
}
