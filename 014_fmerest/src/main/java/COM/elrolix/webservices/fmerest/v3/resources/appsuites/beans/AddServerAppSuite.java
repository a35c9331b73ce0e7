/*
 * Request body for creating an app suite, marshalled as serverAppSuite. Links and styling use the
 * Update bean types, so a client cannot send the link-image or styling image flags. Name and
 * requireAuth are the fields create validates, and authorizedRoles is wrapped as a collection
 * under its own element.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name = "serverAppSuite")
public class AddServerAppSuite {

	@ApiModelProperty(value = "Server App Suite name.", required = true)
	public String name;

	@ApiModelProperty(value = "Server App Suite description.")
	public String description;

	@ApiModelProperty(value = "Server App Suite links.")
	public List<UpdateServerAppSuiteLink> links;

	@ApiModelProperty(value = "Server App Suite styling.")
	public UpdateServerAppSuiteStyling styling;

	@ApiModelProperty(value = "Whether the Server App Suite requires user authentication.", required = true)
	public boolean requireAuth;

	@Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Roles that are authorized to use this server app suite.")
	public List<String> authorizedRoles;

}
