/*
 * The API view of a temporary file in the TTL store, marshalled as "tempfile". Nothing is copied:
 * each getter reads the wrapped resource when it is called, so the values are those at marshalling
 * time. Instances come only from create, or from a subclass, since the constructor is protected.
 * create gives null for a null resource.
 */
package COM.elrolix.webservices.fmerest.v2.resources.tempstore.beans;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.upload.temp.TTLUniqueResource;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A temporary file of the TTL store as the API shows it. Every getter reads through to the
 * resource, so the values are those it has when marshalled.
 */
@ApiModel(value = "TTL Unique Resource", description = "A time-to-live unique resource representing a temporary file")
@Marshal(name = "tempfile")
public class TTLUniqueResourceWrapper
{
	/**
	 * Final, so the wrapper stays bound to one resource for its whole life.
	 */
	private final TTLUniqueResource original;

	protected TTLUniqueResourceWrapper(TTLUniqueResource original) {
		this.original = original;
	}

	/**
	 * A null resource gives null.
	 */
	public static TTLUniqueResourceWrapper create(TTLUniqueResource resource) {
		return resource == null ? null : new TTLUniqueResourceWrapper(resource);
	}

	@ApiModelProperty(value = "The base filename for the temporary file", required = true)
	public String getName() {
		return original.getName();
	}

	@ApiModelProperty(value = "The namespace name within which the file is organized", required = true)
	public String getNamespace() {
		return original.getNamespace();
	}

	@ApiModelProperty(value = "The ID for this resource that makes-up a unique index compound with namespace and name", required = true)
	@CharCase(CharacterCase.LowerCase)
	public long getID() {
		// The ID, namespace and name together form the resource's unique key.
		return original.getID();
	}

	@ApiModelProperty(value = "A scheme-specific identifier for this resource that is recognized by certain APIs", required = true)
	@CharCase(CharacterCase.LowerCase)
	public String getURI() {
		// The URI is rendered with toString, so a null URI would throw here rather than marshal as
		// empty.
		return original.getURI().toString();
	}

	@ApiModelProperty(value = "The size of the temporary file in bytes", required = true)
	public long getSize() {
		return original.getSize();
	}

	@ApiModelProperty(value = "The timeout after which the temporary file will be automatically removed", required = true)
	@CharCase(CharacterCase.LowerCase)
	public long getTTL() {
		// Read on each call, so the marshalled value is the resource's TTL at that moment. Only
		// the ID, URI and TTL getters carry the lower-case marking.
		return original.getTTL();
	}
}
