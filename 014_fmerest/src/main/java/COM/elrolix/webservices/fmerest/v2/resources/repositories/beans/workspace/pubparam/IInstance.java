/*
 * A published parameter bound to a value, one scalar and one vector kind. It is marshalled as
 * "parameter". Its value is read and written as a raw string or cleared. Validation appends
 * problems under a given field name.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Serialized;
import COM.elrolix.web.marshaling.def.AccessType;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * A parameter bound to a value, either scalar or vector. The name can be both read and written
 * when marshalling.
 */
@Serialized(name="parameter")
@Hide
@ApiModel(description="This provides the basis for all types of published parameters of which there are two supported: scalar and vector",
	subTypes={ScalarBoundInstance.class, VectorBoundInstance.class },
	value="Published Parameter")
public interface IInstance
{
    @Marshal(access={AccessType.Readable, AccessType.Writable})
    @ApiModelProperty(value="Unique name of the published parameter", required=true)
    String getName();
        
    // The raw value is the string form of the bound value. setRawValue replaces it, and clearValue
    // removes it.
    String getRawValue();
    void setRawValue(String value);

    void clearValue();

    // Adds any problems found to results rather than throwing.
    void validate(List<Problem> results, String fieldName);
}
