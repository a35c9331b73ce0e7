/*
 * Lets Jersey turn parameter strings into java.net.URL values. A malformed value becomes an
 * UnprocessableEntityException with a message naming the bad input, rather than a
 * MalformedURLException. Types other than URL get a null reader.
 */
package COM.elrolix.webservices.fmerest.v3.library.spi;

import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;

import com.sun.jersey.spi.StringReader;
import com.sun.jersey.spi.StringReaderProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.ws.rs.ext.Provider;

@Provider
public class URLStringReaderProvider implements StringReaderProvider< URL >
{
	public StringReader< URL > getStringReader( Class< ? > type, Type type1, Annotation[] antns )
	{
		if( type == URL.class )
	    	return new StringReader< URL >()
	    			{
	    				public URL fromString( String s )
	    				{
	    					try
                            {
	                            return new URL( s );
                            }
                            catch( MalformedURLException e )
                            {
                    	        // Maps the parse failure to the 422-style exception; the original
                    	        // MalformedURLException is not attached.
                    	        throw new UnprocessableEntityException( MessageFormat.format( "The value \"{0}\" is not a valid URL.", s ) );
                            }
	    				}
	    			};
		else
			return null;
	}
}
