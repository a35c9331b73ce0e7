/*
 * Holds a subset of an app suite's data: name, description, links, styling and the authentication
 * flag. It lacks the roles, owner, save details and sharable flag that ServerAppSuite carries. The
 * constructor assigns each argument directly, and description is the only field left non-final, so
 * it alone can change after construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name = "serverAppSuite")
public class InternalServerAppSuite {

	@ApiModelProperty(value = "Server App Suite name.", required = true)
	public final String name;

	@ApiModelProperty(value = "Server App Suite description.")
	public String description;

	@ApiModelProperty(value = "Server App Suite links.")
	public final List<ServerAppSuiteLink> links;

	@ApiModelProperty(value = "Server App Suite styling.")
	public final ServerAppSuiteStyling styling;

	@ApiModelProperty(value = "Whether the Server App Suite requires user authentication.", required = true)
	public final boolean requireAuth;

	public InternalServerAppSuite(String name, String description, List<ServerAppSuiteLink> links, ServerAppSuiteStyling styling,
			boolean requireAuth) {
		this.name = name;
		this.description = description;
		this.links = links;
		this.styling = styling;
		this.requireAuth = requireAuth;
	}

}
