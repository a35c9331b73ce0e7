package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserAccount;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Account;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.LdapUser;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api (value = "", description = "Individual Account Management")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class AccountResource {
  // Every operation acts on the account held in name; it carries no injection annotation, so it
  // must be assigned before a request reaches these methods.
  String name;
  @Context private ResourceContext context;

  // ~ Public Operations ======================================================

  /**
   * Retrieves details about an account.
   * @param conn the context core connection, injected
   * @return {@link Response.Status#OK} if the account exists
   * @throws FMEServerException if anything went wrong
   */
  @ApiOperation(
    value = "Retrieve an account",
    notes = "Retrieves information about an account.",
    response = Account.class
  )
  @ApiResponses({
    @ApiResponse (code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
    @ApiResponse (code = 200, message = "Success.  The account is rendered in the response body.")
  })
  @GET
  public Response get(@Context CoreConnection conn) throws FMEServerException {
    return Response.ok(Account.create(conn.getUserAccount(name))).build();
  }

  /**
   * Replaces the metadata/properties of an existing account.
   * @param sName the non-null name of the account
   * @param sFullName the full name of the account
   * @param sEmail the email of the account
   * @param sPassword the new password of the account
   * @param vsRoles the list of roles to assign to the account
   * @param bEnabled a switch to set whether the account is enabled
   * @param vdtor the parameter validator, injected
   * @param conn the parent core connection, injected
   * @return {@link Status#NO_CONTENT} if the account was replaced
   * @throws FMEServerException if the account does not exist
   */
  @ApiOperation(
    value = "Replace an account",
    notes = "Completely replaces an existing account with new metadata."
  )
  @ApiResponses({
    @ApiResponse (code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
    @ApiResponse (code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
    @ApiResponse (code = 204, message = "Success.  The account was replaced.")
  })
  @PUT
  @Consumes (MediaType.APPLICATION_FORM_URLENCODED)
  public Response put(
    @ApiParam (value = "Name of the account being replaced. Must match 'account'.", required = true) @FormParam("name") String sName,
    @ApiParam ("Full name of the account.") @FormParam("fullName") String sFullName,
    @ApiParam ("Email of the account user.") @FormParam("email") String sEmail,
    @ApiParam ("New password for the account.") @FormParam("password") String sPassword,
    @ApiParam ("New set of roles to assign to the account.") @FormParam("roles") List<String> vsRoles,
    @ApiParam ("Specifies whether the account is enabled or not.") @FormParam("enabled") @DefaultValue("true") final Boolean bEnabled,
    @ApiParam ("Specifies whether the account is allowed to share items with other users and roles.") @FormParam("sharingEnabled") @DefaultValue("true") final Boolean bSharingEnabled,
    @ApiParam ("Specifies whether a password is required to be changed on the next login. Note that this only applies to System accounts.") @FormParam("passwordChangeNeeded") @DefaultValue("false") final Boolean bPasswordChangeNeeded,
    @Context SecurityValidators vdtor,
    @Context CoreConnection conn
  ) throws FMEServerException {
    // The account bean is built from name and the new password and filled from the form values
    // below; omitted booleans take their defaults: enabled and sharing true, password change
    // false.
    Account account = Account.create(conn.createUserAccount(name, sPassword));
    account.setFullName(sFullName);
    account.setRoles(vsRoles);
    account.setEmail(sEmail);
    account.setEnabled(bEnabled);
    account.setSharingEnabled(bSharingEnabled);
    account.setIsPasswordChangeNeeded(bPasswordChangeNeeded);
    // Validation runs after the bean is filled, since bean(account) checks it, and before anything
    // is sent to the server; sName is only checked for presence.
    vdtor.required("name", sName).roleset(vsRoles).bean(account).assertValid();
    // The password is set again only when one was given, so a null password is not written to the
    // account.
    if (sPassword != null) { account.setPassword(sPassword); }
    // The update sends the wrapped server object, not the bean.
    conn.updateUserAccount(account.original);
    return Response.noContent().build();
  }

  /**
   * Removes an existing account from the management context.
   * @param newOwner the parameter specifying a new owner for the items currently
   *        owned by the account being removed
   * @param conn the parent context, injected
   * @return {@link Status#NO_CONTENT} if the account was removed
   * @throws FMEServerException if anything went wrong, like {@link NotFoundException} if the account does not exist
   */
  @ApiOperation(
    value = "Remove an account",
    notes = "Removes an existing account from the FME Server instance."
  )
  @ApiResponses({
    @ApiResponse (code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
    @ApiResponse (code = 204, message = "Success.  The account was removed. The response body is empty.")
  })
  @DELETE
  public Response remove(
    @ApiParam ("The account that will own the items originally owned by this account. If not specified, then all items originally owned by this account will be owned by the current user.") @QueryParam("newOwner") String newOwner,
    @Context CoreConnection conn
  ) throws FMEServerException {
    // A false result means no account had this name and becomes a 404.
    if (! conn.removeUserAccount(name, newOwner)) {
      throw new NotFoundException(MessageFormat.format("The account \"{0}\" does not exist", name), name);
    }
    return Response.noContent().build();
  }

  @ApiOperation(
    value = "User Roles",
    response = AccountRolesResource.class
  )
  @ApiResponses(
    @ApiResponse (code = 404, message = "The account does not exist.", response = BaseResponseNode.class)
  )
  @Path("/roles")
  public AccountRolesResource roles(@Context CoreConnection conn) throws FMEServerException {
    // The sub-resource is obtained from ResourceContext so it receives its own injections, then is
    // given the loaded account.
    AccountRolesResource resource = context.getResource(AccountRolesResource.class);
    resource.account = Account.create(conn.getUserAccount(name));
    return resource;
  }

  /**
   * Updates the password of an account.
   * @param sPass0 the account's current password
   * @param sPassN the new desired password
   * @param conn the parent core connection, injected
   * @return {@link Status#NO_CONTENT} if the password was changed
   * @throws FMEServerException if anything went wrong
   */
  @ApiOperation(
    value = "Update user password",
    notes = "Updates the password of an account."
  )
  @ApiResponses({
    @ApiResponse (code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
    @ApiResponse (code = 422, message = "The password is invalid.", response = ValidationResponseNode.class),
    @ApiResponse (code = 204, message = "Success.  The password was updated. The response body is empty.")
  })
  @PUT
  @Consumes (MediaType.APPLICATION_FORM_URLENCODED)
  @Path("/password")
  public Response updatePassword(
    @ApiParam (value = "Current password of the account.", required = true) @FormParam("current") String sPass0,
    @ApiParam (value = "New password.", required = true) @FormParam("new") String sPassN,
    @Context CoreConnection conn
  ) throws FMEServerException {
    // The argument order is new password, account name, current password; a false result is
    // reported as an invalid "new" field.
    if (! conn.updateUserAccountPassword(sPassN, name, sPass0)) {
      throw new IllegalFieldsException(Problem.of("new", Reason.password));
    }
    return Response.noContent().build();
  }

  /**
   * Updates the email of an account.
   * @param sEmail the new desired email
   * @param password current password of the account
   * @param conn the parent core connection, injected
   * @return {@link Status#NO_CONTENT} if the email was changed
   * @throws FMEServerException if anything went wrong
   */
  @ApiOperation(
    value = "Update email of an account",
    notes = "Updates the email of an account."
  )
  @ApiResponses({
    @ApiResponse (code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
    @ApiResponse (code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
    @ApiResponse (code = 204, message = "Success.  The email was updated. The response body is empty.")
  })
  @PUT
  @Consumes (MediaType.APPLICATION_FORM_URLENCODED)
  @Path("/email")
  public Response updateEmail(
    @ApiParam (value = "New email.", required = true) @FormParam("email") String sEmail,
    @ApiParam (value = "Current password of the account.", required = true) @FormParam("password") String password,    
    @Context CoreConnection conn
  ) throws FMEServerException {
    // A false result is reported against the "password" field, the current password given for
    // confirmation.
    if (! conn.updateUserAccountEmail(name, sEmail, password)) {
      throw new IllegalFieldsException(Problem.of("password", Reason.password));
    }
    return Response.noContent().build();
  }

  /**
   * Updates the enable/disable state of an account.
   * @param bEnabled whether to enable ({@code true}) or disable ({@code false}) the account
   * @param vdtor the parameter validator, injected
   * @param conn the parent core connection, injected
   * @return {@link Status#NO_CONTENT} if the account was enabled/disabled
   * @throws FMEServerException if anything went wrong
   */
  @ApiOperation(
    value = "Enable/disable account",
    notes = "Enable or disable an account."
  )
  @ApiResponses({
    @ApiResponse (code = 404, message = "The account does not exist.", response = BaseResponseNode.class),
    @ApiResponse (code = 204, message = "Success.  The account enable/disable state was updated. The response body is empty.")
  })
  @PUT
  @Consumes (MediaType.APPLICATION_FORM_URLENCODED)
  @Path("/enabled")
  public Response updateEnabled(
    @ApiParam (value = "Whether the account is currently enabled (true) or disabled (false)", required = true)
    @FormParam("value") Boolean bEnabled,
    @Context SecurityValidators vdtor,
    @Context CoreConnection conn
  ) throws FMEServerException {
    // The presence check must come before the if, since unboxing a null Boolean throws
    // NullPointerException.
    vdtor.required("value", bEnabled).assertValid();
    if (bEnabled) {
      conn.enableUserAccount(name);
    } else {
      conn.disableUserAccount(name);
    }
    return Response.noContent().build();
  }

  /**
   * Updates the user account passwordChangeNeeded attribute
   * @param passwordChangeNeeded whether to enable ({@code true}) or disable ({@code false})
   * @param vdtor the parameter validator, injected
   * @param conn the parent core connection, injected
   * @return {@link Status#NO_CONTENT} if the account was updated
   */
  @ApiOperation(
    value = "Require password change for account",
    notes = "Forces a user to change their password on next login. This only applies to System accounts and does not affect the user invoking this API."
  )
  @ApiResponses({
    @ApiResponse (code = 204, message = "Success. The specified user account was updated. The response body is empty.")
  })
  @Path("/passwordChangeNeeded")
  @PUT
  @Consumes (MediaType.APPLICATION_FORM_URLENCODED)
  public Response updatePasswordChangeNeeded(
    @ApiParam (value = "Whether the user account is required to change their password on the next login", required = true)
    @FormParam ("passwordChangeNeeded") Boolean passwordChangeNeeded,
    @Context SecurityValidators vdtor,
    @Context CoreConnection conn
  ) throws FMEServerException {
    // The required check keeps a null flag from reaching the server call.
    vdtor.required("passwordChangeNeeded", passwordChangeNeeded).assertValid();
    conn.updateUserAccountPasswordChangeNeeded(name, passwordChangeNeeded);
    return Response.noContent().build();
  }

  @ApiOperation(
    value = "Retrieve linked LDAP user",
    notes = "Retrieve linked LDAP user",
    response = LdapUser.class
  )
  @ApiResponses({
    @ApiResponse(code = 404, message = "The FME Server account or LDAP user link does not exist.", response = BaseResponseNode.class),
    @ApiResponse(code = 200, message = "Success.  The linked LDAP user is rendered in the response body.")
  })
  @GET
  @Path("/ldap")
  public Response ldapUser(@Context CoreConnection conn) throws FMEServerException {
    IFMELdapUserAccount ldapUser = conn.getLinkedUserAccount(name);
    return Response.ok(LdapUser.create(ldapUser)).build();
  }
 
  /**
   * Reset expired user password
   * @param anonConn the parent anonymous core connection, injected
   * @param vdtor the parameter validator, injected
   * @return {@link Status#NO_CONTENT} if the account was reset
   * @throws FMEServerException if anything went wrong
   */
  @Consumes (MediaType.APPLICATION_FORM_URLENCODED)
  @PUT
  @Path("/password/reset")
  public Response resetExpiredPassword(
    @FormParam("currentPassword") String currentPassword,
    @FormParam("newPassword") String newPassword,
    @Context AnonymousCoreConnection anonConn,
    @Context Validators vdtor
  ) throws FMEServerException {
    // Both passwords must be present and non-empty; the reset then goes through the anonymous
    // connection rather than the caller's core connection.
    vdtor.required("currentPassword", currentPassword).isNotEmpty("currentPassword", currentPassword)
         .required("newPassword", newPassword).isNotEmpty("newPassword", newPassword).assertValid();
    anonConn.resetPassword(name, currentPassword, newPassword);
    return Response.noContent().build();
  }
}
