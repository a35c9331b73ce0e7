/*
 * Exposes a time-to-live unique resource as a marshalled bean. It adds the TTL value to the name,
 * namespace, ID, URI and size properties that the base wrapper reads from the same object.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tempstore.beans;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.upload.temp.TTLUniqueResource;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 *
 * A wrapper class for a unique resource
*/
@ApiModel(value = "TTL Unique Resource", description = "A time-to-live unique resource representing a temporary file")
@Marshal
public class TTLUniqueResourceWrapper extends UniqueResourceWrapper<Long>
{
	/**
	 * Kept alongside the base class's reference because that field is private and typed as
	 * UniqueResource<Long>, while getTTL needs the TTLUniqueResource type.
	 */
	private final TTLUniqueResource original;
	
	protected TTLUniqueResourceWrapper(TTLUniqueResource original) {
		super(original);
		this.original = original;
	}
	
	public static TTLUniqueResourceWrapper create(TTLUniqueResource resource) {
		// A null resource yields null rather than a wrapper, so callers can pass an absent
		// resource straight through.
		return resource == null ? null : new TTLUniqueResourceWrapper(resource);
	}
	
	@ApiModelProperty(value = "The timeout after which the temporary file will be automatically removed", required = true)
	@CharCase(CharacterCase.LowerCase)
	public long getTTL() {
		// Delegates on every call; the wrapper caches nothing.
		return original.getTTL();
	}
}
