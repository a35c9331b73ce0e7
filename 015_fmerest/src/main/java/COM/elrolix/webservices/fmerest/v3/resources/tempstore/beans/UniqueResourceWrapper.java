/*
 * Presents a temporary-file resource as a read-only bean, marshalled under the name "tempfile",
 * whose getters delegate to the wrapped UniqueResource each time they are called. Subclasses pass
 * their resource to the protected constructor, and the Swagger model lists the TTL wrapper as its
 * subtype. Namespace and URI are reduced to strings, so the bean exposes only plain values.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tempstore.beans;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * 
 * A wrapper class for a unique resource
*/
@Marshal(name = "tempfile")
@ApiModel(value = "Unique Resource", description = "A unique resource representing a temporary file", subTypes = TTLUniqueResourceWrapper.class)
public abstract class UniqueResourceWrapper<PARAMTYPE>
{
	/**
	 * Set once by the constructor and never exposed directly; all output goes through the
	 * delegating properties below.
	 */
	private final UniqueResource<PARAMTYPE> original;
	
	@ApiModelProperty(value = "The base filename for the temporary file", required = true)
	public String getName() {
		return original.getName();
	}
	
	@ApiModelProperty(value = "The namespace name within which the file is organized", required = true)
	public String getNamespace() {
		// Returns only the namespace's name, not the namespace object itself.
		return original.getNamespace().getName();
	}
	
	@ApiModelProperty(value = "The ID for this resource that makes-up a unique index compound with namespace and name", required = true)
	@CharCase(CharacterCase.LowerCase)
	public long getID() {
		return original.getID();
	}
	
	@ApiModelProperty(value = "A scheme-specific identifier for this resource that is recognized by certain APIs", required = true)
	@CharCase(CharacterCase.LowerCase)
	public String getURI() {
		// Clients receive the string form produced by toString.
		return original.getURI().toString();
	}
	
	@ApiModelProperty(value = "The size of the temporary file in bytes", required = true)
	public long getSize() {
		return original.getSize();
	}
	
	/**
	 * Protected so that only subclasses build instances; null filtering happens in subclass
	 * factories such as TTLUniqueResourceWrapper.create, not here.
	 */
	protected UniqueResourceWrapper(UniqueResource<PARAMTYPE> original) {
		this.original = original;
	}
}
