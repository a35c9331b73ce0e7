/*
 * Converts parameter strings into java.net.URL for Jersey. Malformed input becomes an
 * UnprocessableEntityException whose message quotes the offending value. Other target classes get
 * null so other readers apply.
 */
package COM.elrolix.webservices.fmerest.v2.library.spi;

import COM.elrolix.webservices.fmerest.v2.library.except.UnprocessableEntityException;

import com.sun.jersey.spi.StringReader;
import com.sun.jersey.spi.StringReaderProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.ws.rs.ext.Provider;

@Provider
public class URLStringReaderProvider implements StringReaderProvider<URL>
{
   @Override //implements StringReaderProvider<URL>
   public StringReader<URL> getStringReader(final Class<?> aClass, final Type type, final Annotation[] annotations)
   {
      if (aClass == URL.class)
      {
         return new StringReader<URL>()
         {
            @Override //implements StringReader
            public URL fromString(String s)
            {
               try
               {
                  // A string with no scheme, e.g. "host/path", or with an unknown protocol throws
                  // MalformedURLException and is reported as an unprocessable entity.
                  return new URL(s);
               }
               catch (MalformedURLException exc)
               {
                  throw new UnprocessableEntityException(
                     MessageFormat.format(
                         "The value \"{0}\" is not a valid URL."
                        ,  s
                     )
                  );
               }
            }
         };
      }
      return null;
   }
}
