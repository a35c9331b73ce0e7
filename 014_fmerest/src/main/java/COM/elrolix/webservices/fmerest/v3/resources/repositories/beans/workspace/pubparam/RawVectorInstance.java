/*
 * Holds a parameter's name and a collection of unprocessed values for a multi-valued parameter.
 * Unlike RawInstance it has no single-string form, so the raw-string methods of IInstance throw
 * instead of converting, and the values are reached only through getValue and setValue.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Serialized;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A vector of raw values associated with an instance of a multi-valued published parameter.
 */

@Serialized
public class RawVectorInstance implements IInstance {

    public final String name;
    /**
     * Starts null; setValue stores the caller's collection reference itself, so later changes the
     * caller makes to that collection show through getValue.
     */
    public Collection<CharSequence> value = null;

    public RawVectorInstance( final String sName ) {
        this.name = sName;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Wrapped( child="item", dialect = SyntaxDialect.CollectionWrapped )
    @ApiModelProperty( value = "Raw unboxed value of the published parameter",
                       required = true )
    public Collection<CharSequence> getValue() {
        return this.value;
    }
    public void setValue( final Collection<CharSequence> value ) {
        this.value = value;
    }

    /**
     * Throws UnsupportedOperationException on every call, so code handling a generic IInstance
     * cannot read a string from this type.
     */
    @Override
    public String getRawValue() {
        throw new UnsupportedOperationException( "Raw vector value cannot be converted to a string." );
    }
    /**
     * Also throws on every call; values can only be supplied as a collection through setValue.
     */
    @Override
    public void setRawValue( final String raw ) {
        throw new UnsupportedOperationException( "Raw vector value cannot be assigned from a string." );
    }

    /**
     * After clearing, getValue returns an empty modifiable ArrayList, so toString prints RAWLIST(
     * name: [] ) rather than showing null.
     */
    @Override
    public void clearValue() {
        // Note that clearing means resetting to an empty collection... not just nullifying.
        this.value = new ArrayList<CharSequence>();
    }

    /**
     * Reports no problems, so any collection, including null, passes.
     */
    @Override
    public void validate( List<Problem> results, final String sFieldName ) {
        // nothing to validate
    }

    /**
     * For an ArrayList holding red and blue named colors this prints RAWLIST( colors: [red, blue]
     * ).
     */
    @Override
    public String toString() {
        return "RAWLIST( "
               + this.name + ": " + this.value
               + " )";
    }

}
