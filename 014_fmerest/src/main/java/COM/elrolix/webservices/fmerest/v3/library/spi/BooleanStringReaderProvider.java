/*
 * Lets Jersey turn parameter strings into Boolean by parsing them through BooleanEnum rather than
 * Boolean.valueOf. It returns a reader only for the Boolean class and null for every other type.
 */
package COM.elrolix.webservices.fmerest.v3.library.spi;

import COM.elrolix.web.util.BooleanEnum;

import com.sun.jersey.spi.StringReader;
import com.sun.jersey.spi.StringReaderProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.ext.Provider;

/**
 * Specialized boolean string reader that parses values as boolean enumerations.
 */
@Provider
public class BooleanStringReaderProvider implements StringReaderProvider< Boolean >
{
	public StringReader< Boolean > getStringReader( Class< ? > type, Type type1, Annotation[] antns )
    {
	    if( type == Boolean.class )
	    	return new StringReader< Boolean >()
	    			{
	    				public Boolean fromString( String s )
	    				{
	    					// A missing parameter gives a null Boolean rather than false; any
	    					// non-null text is handed to BooleanEnum.enumOf.
	    					return s == null ? null : (Boolean)BooleanEnum.enumOf( s ).toBool();
	    				}
	    			};
		else
			return null;
    }
}
