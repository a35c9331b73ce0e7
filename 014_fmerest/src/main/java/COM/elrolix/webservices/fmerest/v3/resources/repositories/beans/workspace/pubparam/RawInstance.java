/*
 * Holds a published parameter's name and one unprocessed string value, with no parameter metadata
 * attached. The value is stored and returned exactly as given and is never checked, and getValue
 * and getRawValue both read the same field.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Serialized;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * A value bearer for a raw input value associated with an instance of a published parameter.
 */

@Serialized
public class RawInstance implements IInstance {

    public final String name;
    /**
     * Public and mutable, so code can also change it directly without going through either setter.
     */
    public String value;

    public RawInstance( final String sName ) {
        this.name = sName;
    }
    public RawInstance( final String sName, final String sRawValue ) {
        this.name = sName;
        this.value = sRawValue;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @ApiModelProperty( value = "Raw unboxed value of the published parameter",
                       required = true )
    public String getValue() {
        return this.value;
    }
    /**
     * A null argument becomes an empty string, whereas setRawValue stores null as given: after
     * setValue(null) getRawValue returns "", but after setRawValue(null) it returns null.
     */
    public void setValue( final String value ) {
        this.value = value == null ? "" : value;
    }

    @Override @Marshal( name = "raw" )
    public String getRawValue() {
        return this.value;
    }
    @Override
    public void setRawValue( final String raw ) {
        this.value = raw;
    }

    /**
     * Clears to an empty string rather than null, matching what setValue(null) produces.
     */
    @Override
    public void clearValue() {
        this.value = "";
    }

    /**
     * Adds nothing to results, so every raw value passes.
     */
    @Override
    public void validate( List<Problem> results, final String sFieldName ) {
    	// nothing to validate here..
    }

    @Override
    public String toString() {
        return "RAW( "
               + this.name + '=' + this.value
               + " )";
    }

}
