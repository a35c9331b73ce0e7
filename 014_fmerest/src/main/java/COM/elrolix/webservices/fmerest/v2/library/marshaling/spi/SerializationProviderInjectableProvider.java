/*
 * Builds one SerializationProvider when the container creates this provider, scanning the packages
 * named in a servlet context init parameter, and hands that same instance to every @Context target
 * of type SerializationProvider. The container injects the ServletContext before calling the
 * @PostConstruct method, so the scan and compile run once, before any getValue call. Scan or
 * compile failures are logged rather than thrown, so startup goes on.
 */
package COM.elrolix.webservices.fmerest.v2.library.marshaling.spi;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.SerializationProvider;

import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.beans.IntrospectionException;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

//this class provides a single SerializationProvider as @Context injection for jax-rs resources,
//handling serialization/deserialization from JSON / XML for the scanned packages
@Provider
public class SerializationProviderInjectableProvider implements InjectableProvider<Context, Type>, Injectable<SerializationProvider>
{
   @PostConstruct
   public void constructor()
   {
      String sPackages = context.getInitParameter(kInitParamName_ProviderPackageList);
      // An absent or empty init parameter skips scanning entirely.
      if (sPackages != null && !sPackages.isEmpty())
      {
         // Names may be separated by semicolons, colons or commas, and whitespace around each
         // separator is dropped; e.g. "a.b ; c.d,e" gives a.b, c.d and e.
         String[] vsPackages = sPackages.split("\\s*[;:,]\\s*");
         if( vsPackages != null)
         {
            try
            {
               provider.scanPackages(vsPackages);
               provider.compile();
            }
            catch(IntrospectionException e)
            {
               Logger.getLogger(SerializationProviderInjectableProvider.class.getName()).log(Level.SEVERE,"Failure compiling serialization properties",e);
            }
            catch(NullPointerException e)
            {
               Logger.getLogger(SerializationProviderInjectableProvider.class.getName()).log(Level.SEVERE,"Failure collecting / compiling serialization properties",e);
            }
         }
         else
            Logger.getLogger(SerializationProviderInjectableProvider.class.getName()).warning("Specified no packages to scan for serialization");
      }
   }

   @Override
   public ComponentScope getScope()
   {
      // Singleton scope matches the single provider field: every injection receives the same
      // instance.
      return ComponentScope.Singleton;
   }

   @Override
   public Injectable getInjectable(ComponentContext componentContext, Context context, Type type)
   {
      // Matches by exact class identity, so subclasses and parameterized types are not served;
      // returning null tells the container this provider does not handle the type.
      if (type == SerializationProvider.class)
         return this;
      else
         return null;
   }

   @Override
   public SerializationProvider getValue()
   {
      return provider;
   }

   private static final String kInitParamName_ProviderPackageList = "com.safe.webservices.entity-marshaling.config.property.packages";
   @Context
   private ServletContext context;
   private final SerializationProvider provider = new SerializationProvider(new SerializationProps.SyntaxTypes[]{SerializationProps.SyntaxTypes.Methods,SerializationProps.SyntaxTypes.Fields});
}
