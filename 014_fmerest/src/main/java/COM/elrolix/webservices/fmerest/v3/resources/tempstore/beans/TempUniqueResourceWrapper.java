/*
 * Exposes a TempUniqueResource as a marshalled JSON model with name, namespace, URI and size. Each
 * getter reads the wrapped resource at the moment it is called, so the output reflects the
 * resource's state at marshalling time, not its state at wrapping time. The static create method
 * is the only way to build an instance.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tempstore.beans;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.TempUniqueResource;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(
        value = "Unique Resource",
        description = "A unique resource representing a temporary file"
)
@Marshal
public class TempUniqueResourceWrapper {

    /**
     * The wrapped resource. It is never null in a built instance, because create returns null
     * instead of wrapping a null.
     */
    private final TempUniqueResource original;

    private TempUniqueResourceWrapper(TempUniqueResource original) {
        this.original = original;
    }

    /**
     * Returns null for a null resource and otherwise a new wrapper, so callers never get a wrapper
     * whose getters would dereference null.
     */
    public static TempUniqueResourceWrapper create(TempUniqueResource resource) {
        return resource == null ? null : new TempUniqueResourceWrapper(resource);
    }

    @ApiModelProperty(
            value = "The base filename for the temporary file",
            required = true
    )
    public String getName() {
        return original.getName();
    }

    @ApiModelProperty(
            value = "The namespace name within which the file is organized",
            required = true
    )
    public String getNamespace() {
        return original.getNamespace();
    }

    @ApiModelProperty(
            value = "A scheme-specific identifier for this resource that is recognized by certain APIs",
            required = true
    )
    @CharCase(CharacterCase.LowerCase)
    public String getURI() {
        // Converts the resource's URI object to its string form for marshalling.
        return original.getURI().toString();
    }

    @ApiModelProperty(
            value = "The size of the temporary file in bytes",
            required = true
    )
    public long getSize() {
        // Reads the size from the resource on every call; nothing is cached in the wrapper.
        return original.getSize();
    }
}
