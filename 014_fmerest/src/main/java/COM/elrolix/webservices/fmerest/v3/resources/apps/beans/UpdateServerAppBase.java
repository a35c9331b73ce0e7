/*
 * Holds the Server App properties a client may change, as a plain mutable bean that the marshaling
 * layer reads and writes under the name "serverApp" through its getter/setter pairs. The Swagger
 * annotations only describe each property for the API docs. Setters store the given reference with
 * no checks or copying, so null or shared values pass straight through. Parameter entries are
 * typed by an interface, and AppParamObjectFactory picks their concrete class when the parent
 * being read is this bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Java Bean class that represents FME Server App properties that can be updated.
 */
@Marshal(name = "serverApp")
public class UpdateServerAppBase {

	/**
	 * ###############################
	 * INSTANCE FIELDS
	 * ###############################
	 */

	private String description_;

	private String repository_;

	private String workspace_;

	private String service_;

	/**
	 * A boxed Boolean, so a property left out of the request stays null rather than becoming
	 * false; nothing in this class enforces the required flag.
	 */
	private Boolean requireAuth_;

	private Boolean runImmediately_;

	private java.util.List<String> authorizedRoles_;

	/**
	 * While reading, each element becomes a list or a scalar parameter, depending on the shape of
	 * its "value".
	 */
	private java.util.Collection<IServerAppParameter> parameters_;

	private UpdateServerAppStyling styling_;


	/**
	 * GetDescription
	 */

	@ApiModelProperty(value="Server App description.")
	public String getDescription() {
		return description_;
	}

	public void setDescription(String description) {
		this.description_ = description;
	}


	/**
	 * GetRepository
	 */

	@ApiModelProperty(value="Repository containing the workspace to run.", required=true)
	public String getRepository() {
		return repository_;
	}

	public void setRepository(String repository) {
		this.repository_ = repository;
	}


	/**
	 * GetWorkspace
	 */

	@ApiModelProperty(value="Workspace to run.", required=true)
	public String getWorkspace() {
		return workspace_;
	}

	public void setWorkspace(String workspace) {
		this.workspace_ = workspace;
	}


	/**
	 * GetService
	 */

	@ApiModelProperty(value="Service used to run the workspace.", required=true)
	public String getService() {
		return service_;
	}

	public void setService(String service) {
		this.service_ = service;
	}


	/**
	 * GetRequireAuth
	 */

	@ApiModelProperty(value="Whether the Server App requires user authentication to run.", required=true)
	public Boolean getRequireAuth() {
		return requireAuth_;
	}

	public void setRequireAuth(Boolean requireAuth) {
		this.requireAuth_ = requireAuth;
	}


	/**
	 * GetRunImmediately
	 */

	@ApiModelProperty(value="Whether the Server App runs immediately without showing the parameter form or description.", required=true)
	public Boolean getRunImmediately() {
		return runImmediately_;
	}

	public void setRunImmediately(Boolean runImmediately) {
		this.runImmediately_ = runImmediately;
	}


	/**
	 * GetAuthorizedRoles
	 */

	@Wrapped(child="authorizedRoles", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value="Roles that are authorized to run this server app.")
	public java.util.List<String> getAuthorizedRoles() {
		return authorizedRoles_;
	}

	public void setAuthorizedRoles(java.util.List<String> authorizedRoles) {
		this.authorizedRoles_ = authorizedRoles;
	}


	/**
	 * GetParameters
	 */

	@Wrapped(child="parameter", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value="Parameters configured for running the workspace.")
	public java.util.Collection<IServerAppParameter> getParameters() {
		// Returns the stored collection itself, so a caller that changes it also changes this
		// bean.
		return parameters_;
	}

	public void setParameters(java.util.Collection<IServerAppParameter> parameters) {
		this.parameters_ = parameters;
	}

	/**
	 * GetStyling
	 */

	@ApiModelProperty(value="Server App styling.")
	public UpdateServerAppStyling getStyling() {
		return styling_;
	}

	public void setStyling(UpdateServerAppStyling styling) {
		this.styling_ = styling;
	}

}
