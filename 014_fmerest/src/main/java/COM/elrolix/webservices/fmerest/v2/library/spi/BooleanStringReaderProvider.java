/*
 * Supplies Jersey with a converter from parameter strings to Boolean, parsed through BooleanEnum;
 * for any other target class it returns null so other readers can handle it.
 */
package COM.elrolix.webservices.fmerest.v2.library.spi;

import COM.elrolix.web.util.BooleanEnum;

import com.sun.jersey.spi.StringReader;
import com.sun.jersey.spi.StringReaderProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.ext.Provider;

@Provider
public class BooleanStringReaderProvider implements StringReaderProvider<Boolean>
{
   @Override //implements StringReaderProvider<Boolean>
   public StringReader<Boolean> getStringReader(final Class<?> aClass, final Type type, final Annotation[] annotations)
   {
      // Compared by identity, so primitive boolean targets are not matched here.
      if (aClass == Boolean.class)
      {
         return new StringReader<Boolean>()
         {
            @Override //implements StringReader
            public Boolean fromString(String s)
            {
               //null stays null, anything else is parsed via BooleanEnum
               if (s == null)
                  return null;
               else
                  return BooleanEnum.enumOf(s).toBool();
            }
         };
      }
      return null;
   }
}
