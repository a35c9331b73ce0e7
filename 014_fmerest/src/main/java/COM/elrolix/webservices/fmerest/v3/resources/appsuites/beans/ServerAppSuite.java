/*
 * Outgoing model of one app suite, marshalled as serverAppSuite. When suites are listed,
 * ServerAppSuitePaginationContainer builds these through ServerAppSuiteUtils.toRestModel. The
 * constructor stores its arguments as given, except the save date, which it turns into a string.
 * All fields except description are final.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

@Marshal(name = "serverAppSuite")
public class ServerAppSuite {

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

	@Wrapped(child = "authorizedRoles", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Roles that are authorized to use this server app suite.")
	public final List<String> authorizedRoles;

	/**
	 * Owner and last save user exist only on this output model. AddServerAppSuite and
	 * UpdateServerAppSuite have no such fields, so clients cannot set them through those beans.
	 */
	@ApiModelProperty(value = "Owner of the Server App Suite", required = true)
	public final String owner;

	@ApiModelProperty(value = "User that last saved the Server App Suite.", required = true)
	public final String lastSaveUser;

	/**
	 * Kept as the already formatted string rather than a Date, so the marshaller emits whatever
	 * formatDateOutput produced.
	 */
	@ApiModelProperty(value = "Date/time when the Server App Suite was last saved.", required = true)
	public final String lastSaveDate;

	@ApiModelProperty(value = "Whether the Server App Suite is sharable or not", required = true)
	public final boolean sharable;

	public ServerAppSuite(String name, String description, List<ServerAppSuiteLink> links, ServerAppSuiteStyling styling, boolean requireAuth,
			List<String> authorizedRoles, String owner, String lastSaveUser, Date lastSaveDate, boolean sharable) {
		this.name = name;
		this.description = description;
		this.links = links;
		this.styling = styling;
		this.requireAuth = requireAuth;
		this.authorizedRoles = authorizedRoles;
		this.owner = owner;
		this.lastSaveUser = lastSaveUser;
		// The Date argument is converted once, here. The formatted text stays fixed for the
		// object's lifetime, and the Date itself is not kept.
		this.lastSaveDate = FMEServerUtils.formatDateOutput(lastSaveDate);
		this.sharable = sharable;
	}

}
