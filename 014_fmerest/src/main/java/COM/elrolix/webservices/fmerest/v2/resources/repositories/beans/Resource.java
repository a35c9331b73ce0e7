/*
 * Wraps one resource of a repository item and exposes its name, description and size from the
 * wrapped resource. ResourcesList builds one for each element when the detail beans answer
 * getResources.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Bean wrapping a single resource file of a repository item.
 */
@Marshal(name = "resource")
public class Resource {
	private final IFMEResource original;

	protected Resource(IFMEResource original) {
		this.original = original;
	}

	@ApiModelProperty(value = "Unique name of the resource", required = true)
	public String getName() {
		return original.getName();
	}

	@ApiModelProperty(value = "Human-readable description of the resource", required = true)
	public String getDescription() {
		return original.getDescription();
	}

	@ApiModelProperty(value = "Amount of storage on the server the resource file occupies", required = true)
	public long getSize() {
		// Reported under the name size, though the value comes from the wrapped resource's
		// getFileSize.
		return original.getFileSize();
	}

	public static Resource create(IFMEResource original) {
		// Null in gives null out.
		return null == original ? null : new Resource(original);
	}
}
