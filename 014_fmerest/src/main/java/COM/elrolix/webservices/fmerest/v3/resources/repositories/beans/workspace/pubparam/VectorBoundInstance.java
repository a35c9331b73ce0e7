/*
 * Binds a collection of values to the metadata of a multi-valued parameter.
 * ParameterFactory.createInstance uses this class when the metadata is a MultiOptionsParameter.
 * The collection is turned into a single raw string and back through the metadata's encode and
 * decode. Validation is also left to the metadata, so the exact format and rules live there.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.List;

/**
 * Represents a list of values associated with an instance of a multi-valued published parameter.
 *
 */

@Hide
@ApiModel( parent = IInstance.class, value ="List-like Form" )
public class VectorBoundInstance extends AbstractBoundInstance {

    /**
     * Null until it is set or decoded. clearValue also returns it to null, unlike
     * RawVectorInstance, which clears to an empty list.
     */
    private Collection<CharSequence> value = null;

    /* package */ VectorBoundInstance( final IParameter meta ) {
        super( meta );
    }

    @Marshal
    @Wrapped( child="item", dialect = SyntaxDialect.CollectionWrapped )
    @ApiModelProperty( value = "List of values for the published parameter",
                   required = true )
    public Collection<CharSequence> getValue() {
        return this.value;
    }
    public void setValue( final Collection<CharSequence> value ) {
        this.value = value;
    }

    @Override
    public String getRawValue() {
        // Hands the whole collection, which may be null, to meta.encode and returns the resulting
        // string.
        return this.meta.encode( this.value );
    }
    @Override
    public void setRawValue( final String raw ) {
        // Unchecked cast: whatever collection meta.decode returns is stored without checking its
        // element type, and a result that is not a Collection throws ClassCastException.
        this.value = (Collection) this.meta.decode( raw );
    }

    @Override
    public void clearValue() {
        this.value = null;
    }

    @Override
    public void validate( List<Problem> results, final String sFieldName ) {
	// Passes the collection itself, not an encoded string, so the metadata sees the individual
	// items.
	meta.validate( this.value,results, sFieldName );
    }

    @Override
    public String toString() {
        // For a list holding a and b this prints LIST( <name>: [a, b] ), and LIST( <name>: null )
        // when no value is set.
        return "LIST( "
               + getName() + ": " + this.value
               + " )";
    }
    
}
