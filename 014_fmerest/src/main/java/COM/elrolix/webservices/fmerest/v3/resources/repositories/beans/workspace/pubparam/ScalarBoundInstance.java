/*
 * Binds one string value to the parameter metadata it was created from.
 * ParameterFactory.createInstance picks this class for any metadata that is not a
 * MultiOptionsParameter. The plain value is kept as given, and conversion to and from the raw
 * form, as well as validation, are delegated to the metadata.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Represents a single value associated with an instance of a published parameter.
 *
 */

@Hide
@ApiModel( parent = IInstance.class, value ="Primitive Form" )
public class ScalarBoundInstance extends AbstractBoundInstance {

    /* package */ ScalarBoundInstance( final IParameter meta ) {
        // The constructor is package-private, so only code in this package, such as
        // ParameterFactory.createInstance, can create instances.
        super( meta );
    }

    private String value = null;

    @Marshal
    @ApiModelProperty( value = "Primitive value (text, number, true/false, ...) of the published parameter",
                   required = true )
    public String getValue() {
        return this.value;
    }
    public void setValue( final String value ) {
        this.value = value;
    }

    @Override
    public String getRawValue() {
        // Encodes on every call rather than caching, so a later setValue shows up at once.
        return this.meta.encode( this.value);
    }
    @Override
    public void setRawValue( final String raw ) {
        // The cast requires meta.decode to return a String or null; any other type throws
        // ClassCastException here.
        this.value = (String) this.meta.decode( raw );
    }

    @Override
    public void clearValue() {
        // Resets to null, not to an empty string as RawInstance does.
        this.value = null;
    }

    @Override
    public void validate( List<Problem> results, final String sFieldName ) {
	meta.validate( this.value, results, sFieldName );
    }

    @Override
    public String toString() {
        return "SCALAR( "
               + getName() + '=' + this.value
               + " )";
    }

}
