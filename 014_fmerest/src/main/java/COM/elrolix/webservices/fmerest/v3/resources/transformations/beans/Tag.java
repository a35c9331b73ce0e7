/*
 * Snapshot of an IFMEJobRouterTag, taken once at construction, with getters returning the copied
 * fields. A full tag copies name, default flag, description, engine list and repository list. A
 * summary copies only name and default flag, leaving the other three null. The no-argument
 * constructor leaves everything null or false.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value="Tag", description="A job routing tag")
@Marshal( name="tag" )
public class Tag {
	
	// Values copied from the original tag, simply passed out on marshalling.
	private String name_;
	private String description_;
	private List<String> engines_;
	private List<String> repositories_;
	private boolean isDefault_;
	
	/**
	 * Java bean constructor.
	 */
	public Tag() { };
	
	/**
	 * Copies relevant data from original API.
	 * 
	 * @param original
	 * @param isSummary
	 */
	public Tag(IFMEJobRouterTag original, boolean isSummary) {
		// The name and default flag are copied in both modes.
		name_       = original.getName();
		isDefault_  = original.isDefaultTag();
		// For summaries these three fields stay null, and their getters return null even though
		// the annotations mark them required.
		if ( ! isSummary ) {
			description_  = original.getDescription();
			// The list reference is stored as given; Tag makes no copy of its own, so changes to
			// that list show through getEngines.
			engines_      = original.getEngineAssociations();
			repositories_ = original.getRepositoryAssociations();
		}
	}
	
	/**
	 * Factory methods; return null if original is null.
	 * 
	 * @param original
	 * @return
	 */
	public static Tag create(IFMEJobRouterTag original) {
		return (original == null) ? null : new Tag(original, false);
	}
	/**
	 * Same null rule as create, but builds the summary form, for example for listings that need
	 * only the name and default flag.
	 */
	public static Tag createSummary(IFMEJobRouterTag original) {
		return (original == null) ? null : new Tag(original, true);
	}

	@ApiModelProperty( value = "Unique name of the tag", required = true )
	public String getName() {
		return name_;
	}

	@ApiModelProperty( value = "Description of the tag", required = true )
	public String getDescription() {
		return description_;
	}

	@ApiModelProperty( value = "List of engine assignments for tag", required = true )
	public List<String> getEngines() {
		return engines_;
	}

	@ApiModelProperty( value = "List of repository assignments for tag", required = true )
	public List<String> getRepositories() {
		return repositories_;
	}

	@ApiModelProperty( value = "Indicates if tag is specified as the default tag", required = true )
	public boolean getIsDefault() {
		return isDefault_;
	}

}
