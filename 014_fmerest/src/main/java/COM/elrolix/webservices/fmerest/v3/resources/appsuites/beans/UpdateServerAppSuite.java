/*
 * Request body for changing an app suite, marshalled as serverAppSuite like AddServerAppSuite but
 * with no name field. Its links and styling use the Update bean types, which omit the image flags,
 * and authorizedRoles is wrapped as a collection under its own element.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name = "serverAppSuite")
public class UpdateServerAppSuite {

	@ApiModelProperty(value = "Server App Suite description.")
	public String description;

	@ApiModelProperty(value = "Server App Suite links.")
	public List<UpdateServerAppSuiteLink> links;

	@ApiModelProperty(value = "Server App Suite styling.")
	public UpdateServerAppSuiteStyling styling;

	/**
	 * As a primitive it can never be null, and a value the unmarshaller does not set stays false.
	 */
	@ApiModelProperty(value = "Whether the Server App Suite requires user authentication.", required = true)
	public boolean requireAuth;

	@Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Roles that are authorized to use this server app suite.")
	public List<String> authorizedRoles;

}
