/*
 * Describes one shared-resource type for marshaling. It holds the type translated from the type's
 * name, its description, and its parameters converted to a ParametersList. All three values are
 * read once in the constructor, and the bean has no setters.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceType;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.ResourceConstants;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParametersList;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public class ResourceTypeInfo {

	private ResourceConstants.ResourceType type_;
	private String typeDescription_;
	private ParametersList properties_;

	private ResourceTypeInfo(IFMESharedResourceType orig) {
		// The type comes from the name through ResourceConstants.translateStringToResourceType,
		// not from a separate type field.
		type_ = ResourceConstants.translateStringToResourceType(orig.getName());
		typeDescription_ = orig.getDescription();
		properties_ = ParametersList.create(orig.getParameters());
	}

	@ApiModelProperty(value = "Type of the resource connection", required = true)
	public ResourceConstants.ResourceType getType() {
		return type_;
	}

	@ApiModelProperty(value = "Description of the resource type", required = true)
	public String getDescription() {
		return typeDescription_;
	}

	@ApiModelProperty(value = "Properties of the resource type", required = true)
	public ParametersList getProperties() {
		return properties_;
	}

	/**
	 * The only way to build the bean; a null type gives null.
	 */
	public static ResourceTypeInfo create(IFMESharedResourceType type) {
		if (type == null)
			return null;
		return new ResourceTypeInfo(type);
	}
}
